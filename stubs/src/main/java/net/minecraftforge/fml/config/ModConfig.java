// Stand-in for Forge 47 (not the real thing): one registered config file of a mod (type, spec, file name).
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

import java.nio.file.Path;
import java.util.Locale;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() { return name().toLowerCase(Locale.ROOT); }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;
    private Path fullPath;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() { return type; }
    public String getModId() { return modId; }
    public String getFileName() { return fileName; }

    /** Reads (or creates) the file under dir; values become readable. */
    public void load(Path dir) {
        fullPath = dir.resolve(fileName);
        spec.load(fullPath);
    }

    /** Values go back to unreadable (get() throws) until the next load. */
    public void unload() {
        spec.unload();
        fullPath = null;
    }
}
