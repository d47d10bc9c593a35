/*
 * Carries one scope's fight state as three lists (keyed float values with a blend int, keyed long
 * marks, and timed events with two floats) plus an op of FULL, DELTA or CLEAR. encode writes the
 * scope and the op, then each list as a count followed by its entries. decode reads the same
 * fields back in the same order, so the two methods must change together.
 */
package com.dorbefen.wannaboss.core.fight.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Fight state for one scope: values, marks and events.
 *  Entry counts are capped when decoding. */
public record FightStatePacket(String scope, Op op,
        List<Value> values, List<Mark> marks, List<Event> events) {

    public enum Op { FULL, DELTA, CLEAR }
    public record Value(String key, float value, int blend) {}
    public record Mark(String key, long value) {}
    public record Event(String id, long time, float a, float b) {}

    /**
     * Upper bound on each list that decode builds; a sent count of 300 still yields at most 256
     * entries.
     */
    private static final int MAX_ENTRIES = 256;

    public static FightStatePacket clear(String scope) {
        // CLEAR carries no entries, so all three lists are empty.
        return new FightStatePacket(scope, Op.CLEAR, List.of(), List.of(), List.of());
    }

    public static void encode(FightStatePacket p, FriendlyByteBuf buf) {
        buf.m_130072_(p.scope, 128);
        buf.m_130068_(p.op);
        buf.m_130130_(p.values.size());
        for (Value v : p.values) { buf.m_130072_(v.key, 64); buf.writeFloat(v.value); buf.m_130130_(v.blend); }
        buf.m_130130_(p.marks.size());
        for (Mark m : p.marks) { buf.m_130072_(m.key, 64); buf.writeLong(m.value); }
        buf.m_130130_(p.events.size());
        for (Event e : p.events) { buf.m_130072_(e.id, 64); buf.writeLong(e.time); buf.writeFloat(e.a); buf.writeFloat(e.b); }
    }

    public static FightStatePacket decode(FriendlyByteBuf buf) {
        String scope = buf.m_130136_(128);
        Op op = buf.m_130066_(Op.class);
        // Each count is read just before its own list: values first, then marks, then events.
        int n = Math.min(MAX_ENTRIES, buf.m_130242_());
        List<Value> values = new ArrayList<>(n);
        for (int i = 0; i < n; i++) values.add(new Value(buf.m_130136_(64), buf.readFloat(), buf.m_130242_()));
        n = Math.min(MAX_ENTRIES, buf.m_130242_());
        List<Mark> marks = new ArrayList<>(n);
        for (int i = 0; i < n; i++) marks.add(new Mark(buf.m_130136_(64), buf.readLong()));
        n = Math.min(MAX_ENTRIES, buf.m_130242_());
        List<Event> events = new ArrayList<>(n);
        for (int i = 0; i < n; i++) events.add(new Event(buf.m_130136_(64), buf.readLong(), buf.readFloat(), buf.readFloat()));
        return new FightStatePacket(scope, op, values, marks, events);
    }
}
