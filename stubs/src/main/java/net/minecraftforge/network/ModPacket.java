// Stand-in for Forge 47 (not the real thing): a mod channel message as the game packet that carries it to a player (kept on the player's connection).
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;

public record ModPacket(ResourceLocation channel, int index, Object message, int bytes) implements Packet<ClientGamePacketListener> {
}
