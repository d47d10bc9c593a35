package com.dorbefen.wannaboss.core.affliction.net;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Server → clients: sets ({@code on}) or clears affliction {@code id} on the entity {@code entityId}.
 * {@code ticks} is sent alongside as the affliction's duration.
 */
public record AfflictionPacket(int entityId, String id, boolean on, int ticks) {
    /**
     * This order is the wire format. decode must read the same four fields in exactly this order.
     */
    public static void encode(AfflictionPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.entityId);
        buf.m_130070_(p.id);
        buf.writeBoolean(p.on);
        buf.m_130130_(p.ticks);
    }

    public static AfflictionPacket decode(FriendlyByteBuf buf) {
        return new AfflictionPacket(buf.m_130242_(), buf.m_130277_(), buf.readBoolean(), buf.m_130242_());
    }
}
