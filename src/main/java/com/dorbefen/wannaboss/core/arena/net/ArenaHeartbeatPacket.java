/*
 * Carries an arena id and a server time between sides, encoded and decoded field by field.
 */
package com.dorbefen.wannaboss.core.arena.net;

import net.minecraft.network.FriendlyByteBuf;

public record ArenaHeartbeatPacket(String arenaId, long serverTime) {

    public static void encode(ArenaHeartbeatPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.arenaId);
        buf.writeLong(packet.serverTime);
    }

    public static ArenaHeartbeatPacket decode(FriendlyByteBuf buf) {
        // Reads must follow encode's order: the id string first, then the long.
        return new ArenaHeartbeatPacket(buf.m_130277_(), buf.readLong());
    }
}
