// Stand-in for Minecraft 1.20.1 (not the real game): the client side that receives game packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
