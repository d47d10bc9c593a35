/*
 * Carries one grip event (a start, a missed readback or a stop) as a record tagged by Op. The miss
 * and stop factories fill the fields they don't use with zeros and an empty pulses array. Encode
 * and decode must keep the same field order.
 */
package com.dorbefen.wannaboss.core.telekinesis.net;

import net.minecraft.network.FriendlyByteBuf;

/** The grip, in one packet: its start, a missed readback, and its end. */
public record GripPacket(Op op, int source, long start, int maxTicks, int[] pulses, int window,
        int reason) {

    public enum Op { START, MISS, STOP }

    public static GripPacket start(int source, long start, int maxTicks, int[] pulses, int window) {
        // Clones pulses so that later changes to the caller's array cannot alter the packet.
        return new GripPacket(Op.START, source, start, maxTicks, pulses.clone(), window, 0);
    }

    /** The readback missed; {@code time} travels in the start field. */
    public static GripPacket miss(long time) {
        return new GripPacket(Op.MISS, 0, time, 0, new int[0], 0, 0);
    }

    public static GripPacket stop(int reason) {
        return new GripPacket(Op.STOP, 0, 0, 0, new int[0], 0, reason);
    }

    /**
     * Every op writes all seven fields, in exactly the order decode reads them back.
     */
    public static void encode(GripPacket p, FriendlyByteBuf buf) {
        buf.m_130068_(p.op);
        buf.m_130130_(p.source);
        buf.writeLong(p.start);
        buf.m_130130_(p.maxTicks);
        buf.m_130089_(p.pulses);
        buf.m_130130_(p.window);
        buf.m_130130_(p.reason);
    }

    public static GripPacket decode(FriendlyByteBuf buf) {
        // Reads in the same order encode wrote, so reordering either side misreads every field
        // after the change.
        Op op = buf.m_130066_(Op.class);
        int source = buf.m_130242_();
        long start = buf.readLong();
        int max = buf.m_130242_();
        int[] pulses = buf.m_130116_(16);
        int window = buf.m_130242_();
        int reason = buf.m_130242_();
        return new GripPacket(op, source, start, max, pulses, window, reason);
    }
}
