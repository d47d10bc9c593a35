// Stand-in for Minecraft 1.20.1 (not the real game): which way packets travel on a connection.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND
}
