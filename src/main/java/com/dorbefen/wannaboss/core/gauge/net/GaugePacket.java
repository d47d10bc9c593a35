/*
 * Carries one gauge update, or a clear-all for an arena, across a FriendlyByteBuf. of builds an
 * update from a GaugeBoard.Gauge and clear builds the clear variant, and encode and decode must
 * keep the same field order.
 */
package com.dorbefen.wannaboss.core.gauge.net;

import com.dorbefen.wannaboss.core.gauge.GaugeBoard;

import net.minecraft.network.FriendlyByteBuf;

public record GaugePacket(String arenaId, String gaugeId, float value, String label,
                          int color, boolean visible, boolean personal, boolean clearAll) {

    public static GaugePacket of(String arenaId, GaugeBoard.Gauge g, boolean personal) {
        // A null label becomes "" so encode always has a string to write.
        return new GaugePacket(arenaId, g.id, g.value, g.label == null ? "" : g.label,
                g.color, g.visible, personal, false);
    }

    public static GaugePacket clear(String arenaId) {
        return new GaugePacket(arenaId, "", 0f, "", 0, false, false, true);
    }

    public static void encode(GaugePacket p, FriendlyByteBuf b) {
        b.m_130070_(p.arenaId);
        b.writeBoolean(p.clearAll);
        // A clear packet stops after the arena and the flag, so decode reads the flag first and
        // rebuilds the packet through clear.
        if (p.clearAll) return;
        b.m_130070_(p.gaugeId);
        b.writeFloat(p.value);
        b.m_130070_(p.label);
        b.writeInt(p.color);
        b.writeBoolean(p.visible);
        b.writeBoolean(p.personal);
    }

    public static GaugePacket decode(FriendlyByteBuf b) {
        String arena = b.m_130277_();
        if (b.readBoolean()) return clear(arena);
        return new GaugePacket(arena, b.m_130277_(), b.readFloat(), b.m_130277_(),
                b.readInt(), b.readBoolean(), b.readBoolean(), false);
    }
}
