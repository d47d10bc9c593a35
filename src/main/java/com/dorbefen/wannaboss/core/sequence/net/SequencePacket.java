/*
 * Carries one sequence event to the client; STOP packets fill duration, seed and start with zeros.
 */
package com.dorbefen.wannaboss.core.sequence.net;

import net.minecraft.network.FriendlyByteBuf;

/** Server-to-client sync of a player's lock-in sequence (start, stop, heartbeat). */
public record SequencePacket(Op op, int entityId, String id, int duration, int seed, long start) {
    public enum Op { START, STOP, BEAT }

    public static void encode(SequencePacket p, FriendlyByteBuf buf) {
        buf.m_130068_(p.op); buf.m_130130_(p.entityId); buf.m_130070_(p.id);
        buf.m_130130_(p.duration); buf.writeInt(p.seed); buf.writeLong(p.start);
    }

    /**
     * Reads fields in exactly the order encode writes them, so changing one side alone misaligns
     * every later field.
     */
    public static SequencePacket decode(FriendlyByteBuf buf) {
        return new SequencePacket(buf.m_130066_(Op.class), buf.m_130242_(), buf.m_130277_(),
                buf.m_130242_(), buf.readInt(), buf.readLong());
    }
}
