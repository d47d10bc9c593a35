// Stand-in for Minecraft 1.20.1 (not the real game): a player's server-side connection end; it keeps every packet sent to the player.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Connection connection;
    public ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
    }

    // send
    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
        connection.m_129512_(packet);
    }

    /** Every packet sent to this player, oldest first. */
    public List<Packet<?>> sentPackets() { return sent; }

    public MinecraftServer server() { return server; }
}
