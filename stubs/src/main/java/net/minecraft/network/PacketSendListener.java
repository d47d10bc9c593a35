// Stand-in for Minecraft 1.20.1 (not the real game): told when a packet was sent.
package net.minecraft.network;

public interface PacketSendListener {
    default void onSuccess() { }
}
