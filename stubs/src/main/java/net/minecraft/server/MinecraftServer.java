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
import java.util.UUID;
import javax.annotation.Nullable;
import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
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
    /** Where the world is saved (the server directory's "world" folder); null until a server directory is given. */
    @Nullable private File worldDirectory;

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

    /** Becomes the current server, reads back each level's saved world, posts RegisterCommandsEvent, then ServerStartedEvent. */
    public void start() {
        running = true;
        ServerLifecycleHooks.setCurrentServer(this);
        if (worldDirectory != null) for (ServerLevel level : levels.values()) level.load(levelDirectory(level));
        commands.postRegisterEvent();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Saves every player, logs them out, saves every level (when there is a world directory) and posts ServerStoppedEvent. */
    public void stop() {
        if (worldDirectory != null) for (var p : playerList.getPlayers()) {
            CompoundTag tag = p.saveWithoutId(new CompoundTag());
            tag.m_128359_("Dimension", p.m_9236_().m_46472_().m_135782_().toString());
            NbtIo.write(tag, playerFile(p.m_20148_()));
        }
        for (var p : new ArrayList<>(playerList.getPlayers())) playerList.m_11286_(p);
        if (worldDirectory != null) for (ServerLevel level : levels.values()) level.save(levelDirectory(level));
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

    public void setServerDirectory(File dir) {
        serverDirectory = dir;
        worldDirectory = new File(dir, "world");
    }

    /** The overworld's files are in the world directory, every other level's in dimensions/<namespace>/<path> there. */
    private File levelDirectory(ServerLevel level) {
        var id = level.m_46472_().m_135782_();
        return level.m_46472_() == Level.f_46428_ ? worldDirectory : new File(worldDirectory, "dimensions/" + id.m_135827_() + "/" + id.m_135815_());
    }

    private File playerFile(UUID id) { return new File(worldDirectory, "playerdata/" + id + ".dat"); }

    /** What the last stop saved of the player (with its "Dimension"), or null. */
    @Nullable
    public CompoundTag playerData(UUID id) {
        return worldDirectory != null && playerFile(id).exists() ? NbtIo.read(playerFile(id)) : null;
    }

    /** Operators have level 4, everyone else 0. */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }

    /** Console output. */
    @Override
    public void sendSystemMessage(Component message) { consoleMessages.add(message); }

}
