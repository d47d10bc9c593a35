// Stand-in host (not the real game): loads the mod, starts the stand-in server with one operator player and runs commands as that player.
package standin;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;

public final class Host {
    public final ModLoader loader;
    public final MinecraftServer server;
    public final ServerPlayer player;

    private Host(ModLoader loader, MinecraftServer server, ServerPlayer player) {
        this.loader = loader;
        this.server = server;
        this.player = player;
    }

    /** Loads the @Mod class the way Forge does, then starts the server from the mod's data and logs in "Dev" as an operator in the overworld. */
    public static Host start(Class<?> modClass, Dist dist, Path runDir) {
        ModLoader loader = ModLoader.load(modClass, dist, runDir.resolve("config"));
        MinecraftServer server = new MinecraftServer();
        server.setServerDirectory(runDir.toFile());
        DataPacks.load(server);
        StructureRunner.install(server);
        ModLoader.loadServerConfigs(runDir.resolve("serverconfig"));
        server.start();
        ServerLevel overworld = server.m_129783_();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev");
        ServerPlayer player = new ServerPlayer(server, overworld, profile);
        var spawn = overworld.m_220360_();
        player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0f, 0f);
        server.m_6846_().op(profile);
        server.m_6846_().login(player);
        return new Host(loader, server, player);
    }

    public CommandSourceStack source() { return CommandSourceStack.forEntity(player); }

    /** Runs a command line (with or without the leading slash) as the player; returns the command's result. */
    public int command(String line) {
        return server.m_129892_().m_230957_(source(), line.startsWith("/") ? line : "/" + line);
    }

    public void stop() {
        server.stop();
        ModLoader.unloadServerConfigs();
    }
}
