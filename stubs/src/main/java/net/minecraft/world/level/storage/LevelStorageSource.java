// Stand-in for Minecraft 1.20.1 (not the real game): the saves folder: one directory per world, its settings in a plain properties file.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import javax.annotation.Nullable;

public class LevelStorageSource {
    /**
     * The game keeps world settings in an NBT level.dat, while this stub reads and writes a plain
     * properties file.
     */
    public static final String SETTINGS_FILE = "level.properties";
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) { this.baseDir = baseDir; }

    public Path worldDir(String levelName) { return baseDir.resolve(levelName); }

    /** levelExists */
    public boolean m_78255_(String levelName) { return Files.isRegularFile(worldDir(levelName).resolve(SETTINGS_FILE)); }

    @Nullable public Properties readSettings(String levelName) {
        Path file = worldDir(levelName).resolve(SETTINGS_FILE);
        if (!Files.isRegularFile(file)) return null;
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file)) { p.load(r); } catch (IOException e) { return null; }
        return p;
    }

    public void writeSettings(String levelName, Properties settings) throws IOException {
        Path dir = worldDir(levelName);
        Files.createDirectories(dir);
        try (Writer w = Files.newBufferedWriter(dir.resolve(SETTINGS_FILE))) { settings.store(w, "world settings"); }
    }
}
