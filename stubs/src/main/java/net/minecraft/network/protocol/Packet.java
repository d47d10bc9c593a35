// Stand-in for Minecraft 1.20.1 (not the real game): a message to one side; here a plain record of what it carries.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
