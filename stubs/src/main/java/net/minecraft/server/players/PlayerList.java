// Stand-in for Minecraft 1.20.1 (not the real game): the players on the server: login, logout, respawn, lookup, operators.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> byUuid = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    // placeNewPlayer: gives the player its connection, puts it in its level and posts PlayerLoggedInEvent
    public void m_11261_(Connection connection, ServerPlayer player) {
        player.f_8906_ = new ServerGamePacketListenerImpl(server, connection, player);
        player.revive(); // a player logging back in as the same object is no longer unloaded
        players.add(player);
        byUuid.put(player.m_20148_(), player);
        getPlayerAdvancements(player).setPlayer(player);
        player.m_284548_().addNewPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logs a player in on a connection that only records. */
    public void login(ServerPlayer player) { m_11261_(new Connection(PacketFlow.SERVERBOUND), player); }

    // remove: posts PlayerLoggedOutEvent, then takes the player out of its level and the list
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        player.m_284548_().removePlayerImmediately(player);
        players.remove(player);
        if (byUuid.get(player.m_20148_()) == player) byUuid.remove(player.m_20148_());
    }

    // getPlayer
    public ServerPlayer m_11259_(UUID id) { return byUuid.get(id); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    /**
     * Replaces a dead (or returning) player with a fresh ServerPlayer at the overworld spawn, keeping its
     * connection; posts PlayerEvent.Clone and then PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.m_142687_(Entity.RemovalReason.DISCARDED);
        old.m_284548_().removePlayerImmediately(old);
        ServerLevel level = server.m_129783_();
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_36316_());
        fresh.f_8906_ = old.f_8906_;
        if (fresh.f_8906_ != null) fresh.f_8906_.player = fresh;
        fresh.restoreFrom(old, keepEverything);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        BlockPos spawn = level.m_220360_();
        fresh.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0f, 0f);
        players.add(fresh);
        byUuid.put(fresh.m_20148_(), fresh);
        getPlayerAdvancements(fresh).setPlayer(fresh);
        level.addNewPlayer(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.m_20148_(), id -> new PlayerAdvancements(server, player));
    }

    public void op(GameProfile profile) { ops.add(profile.getId()); }
    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }

    /** Sends a system message to every player and to the server console. */
    public void broadcastSystemMessage(Component message) {
        server.sendSystemMessage(message);
        for (ServerPlayer p : new ArrayList<>(players)) p.m_213846_(message);
    }
}
