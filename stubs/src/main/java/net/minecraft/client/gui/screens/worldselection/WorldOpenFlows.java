// Stand-in for Minecraft 1.20.1 (not the real game): opens a saved world or creates a new one: starts the in-process server and joins it.
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.chunk.Terrain;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.LevelStorageSource;
import standin.Host;

public class WorldOpenFlows {
    private final Minecraft minecraft;
    private final LevelStorageSource levelSource;

    public WorldOpenFlows(Minecraft minecraft, LevelStorageSource levelSource) {
        this.minecraft = minecraft;
        this.levelSource = levelSource;
    }

    /** loadLevel: opens the saved world with its stored settings (a missing or unreadable one opens nothing). */
    public void m_233133_(@Nullable Screen lastScreen, String levelName) {
        // Stored settings come from a properties file here, while the game reads the world's
        // level.dat from its folder.
        Properties p = levelSource.readSettings(levelName);
        if (p == null) {
            if (lastScreen != null) minecraft.m_91152_(lastScreen);
            return;
        }
        GameRules rules = new GameRules();
        for (Map.Entry<String, GameRules.Key<GameRules.BooleanValue>> e : GameRules.keys().entrySet()) {
            String v = p.getProperty("rule." + e.getKey());
            if (v != null) rules.m_46170_(e.getValue()).m_46246_(Boolean.parseBoolean(v), null);
        }
        LevelSettings settings = new LevelSettings(levelName, GameType.valueOf(p.getProperty("gameType", "SURVIVAL")),
                Boolean.parseBoolean(p.getProperty("hardcore")), Difficulty.valueOf(p.getProperty("difficulty", "NORMAL")),
                Boolean.parseBoolean(p.getProperty("allowCommands")), rules, WorldDataConfiguration.f_244649_);
        WorldOptions options = new WorldOptions(Long.parseLong(p.getProperty("seed", "0")),
                Boolean.parseBoolean(p.getProperty("generateStructures", "true")), false);
        // A loaded world always gets the dimensions from WorldPresets::m_246552_ here, while the
        // game uses the dimensions saved with the world.
        open(settings, options, WorldPresets::m_246552_);
    }

    /** createFreshLevel: saves the settings under the name, then opens the world. */
    public void m_233157_(String levelName, LevelSettings settings, WorldOptions options, Function<RegistryAccess, WorldDimensions> dimensions) {
        Properties p = new Properties();
        p.setProperty("gameType", settings.gameType().name());
        p.setProperty("hardcore", Boolean.toString(settings.hardcore()));
        p.setProperty("difficulty", settings.difficulty().name());
        p.setProperty("allowCommands", Boolean.toString(settings.allowCommands()));
        p.setProperty("seed", Long.toString(options.seed()));
        p.setProperty("generateStructures", Boolean.toString(options.generateStructures()));
        for (Map.Entry<String, GameRules.Key<GameRules.BooleanValue>> e : GameRules.keys().entrySet())
            p.setProperty("rule." + e.getKey(), Boolean.toString(settings.gameRules().m_46207_(e.getValue())));
        try {
            levelSource.writeSettings(levelName, p);
        } catch (IOException e) {
            // A failed write is thrown here, while the game logs it, shows a world access failure
            // toast and opens no world.
            throw new java.io.UncheckedIOException(e);
        }
        open(settings, options, dimensions);
    }

    /** Starts the server with the world's levels (made with its seed) and rules from the mod's data as standin.Host does; its player joins. */
    private void open(LevelSettings settings, WorldOptions options, Function<RegistryAccess, WorldDimensions> dimensions) {
        RegistryAccess registries = new RegistryAccess();
        IntegratedServer server = new IntegratedServer(minecraft, registries, settings.levelName(),
                levelSource.worldDir(settings.levelName()).toFile());
        for (ResourceKey<Level> key : dimensions.apply(registries).levels()) {
            ServerLevel level = server.m_129880_(key);
            server.addLevel(new ServerLevel(server, key, level != null ? level.terrain() : Terrain.empty(), null, options.seed()));
        }
        server.m_129827_(settings.difficulty(), true);
        GameRules rules = server.getGameRules();
        for (GameRules.Key<GameRules.BooleanValue> key : GameRules.keys().values())
            rules.m_46170_(key).m_46246_(settings.gameRules().m_46207_(key), server);
        Host.open(server, levelSource.worldDir(settings.levelName()), settings.gameType(), settings.allowCommands());
    }
}
