// Stand-in for Minecraft 1.20.1 (not the real game): levels by dimension, the player list, commands, advancements, difficulty and the tick loop.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.Terrain;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final List<Component> consoleMessages = new ArrayList<>();
    private final RegistryAccess registryAccess;
    private Difficulty difficulty = Difficulty.NORMAL;
    private boolean difficultyLocked;
    private int tickCount;
    private boolean running;
    private File serverDirectory;

    public MinecraftServer() { this(new RegistryAccess()); }

    /** A server with the overworld, the nether and the end; the host adds other dimensions with addLevel. */
    public MinecraftServer(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
        addLevel(new ServerLevel(this, Level.f_46428_, Terrain.overworld()));
        addLevel(new ServerLevel(this, Level.f_46429_, Terrain.nether()));
        addLevel(new ServerLevel(this, Level.f_46430_, Terrain.end()));
    }

    /** Adds (or replaces) the level of its dimension. */
    public ServerLevel addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
        return level;
    }

    /** Becomes the current server, posts RegisterCommandsEvent, then ServerStartedEvent. */
    public void start() {
        running = true;
        ServerLifecycleHooks.setCurrentServer(this);
        commands.postRegisterEvent();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Logs every player out and posts ServerStoppedEvent. */
    public void stop() {
        for (var p : new ArrayList<>(playerList.getPlayers())) playerList.m_11286_(p);
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
    }

    public boolean isRunning() { return running; }

    /** One server tick: ServerTickEvent START, every level's tick, ServerTickEvent END. */
    public void tickOnce() {
        net.minecraftforge.network.simple.SimpleChannel.handleArrived(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        tickCount++;
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tickLevel();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
    }

    public void tick(int n) { for (int i = 0; i < n; i++) tickOnce(); }

    // overworld
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    // getLevel
    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }

    // getAllLevels
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    public Map<ResourceKey<Level>, ServerLevel> levels() { return levels; }

    // getTickCount
    public int m_129921_() { return tickCount; }

    // getPlayerList
    public PlayerList m_6846_() { return playerList; }

    // getCommands
    public Commands m_129892_() { return commands; }

    // getAdvancements
    public ServerAdvancementManager m_129889_() { return advancements; }

    public RegistryAccess registryAccess() { return registryAccess; }

    /** The game rules, shared by every level of this server. */
    public GameRules getGameRules() { return m_129783_().m_46469_(); }

    // setDifficulty: a locked difficulty changes only when forced
    public void m_129827_(Difficulty difficulty, boolean force) {
        if (force || !difficultyLocked) this.difficulty = difficulty;
    }

    public Difficulty difficulty() { return difficulty; }

    // getServerDirectory: a scratch folder made on first use
    public File m_6237_() {
        if (serverDirectory == null) {
            try {
                serverDirectory = Files.createTempDirectory("standin-server").toFile();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return serverDirectory;
    }

    public void setServerDirectory(File dir) { serverDirectory = dir; }

    /** Operators have level 4, everyone else 0. */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }

    /** Console output. */
    @Override
    public void sendSystemMessage(Component message) { consoleMessages.add(message); }

}
