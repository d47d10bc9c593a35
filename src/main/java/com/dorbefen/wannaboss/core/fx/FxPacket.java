package com.dorbefen.wannaboss.core.fx;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One named client effect at a point. The four values, colour and entity mean what the effect's
 * spawner makes of them; color and entity are -1 when unused.
 */
public record FxPacket(String id, double x, double y, double z,
                       float a, float b, float c, float d, int color, int entity) {

    /**
     * The field order must match decode: id, x, y, z, a, b, c, d, color, entity.
     */
    public static void encode(FxPacket p, FriendlyByteBuf buf) {
        buf.m_130070_(p.id);
        buf.writeDouble(p.x);
        buf.writeDouble(p.y);
        buf.writeDouble(p.z);
        buf.writeFloat(p.a);
        buf.writeFloat(p.b);
        buf.writeFloat(p.c);
        buf.writeFloat(p.d);
        buf.writeInt(p.color);
        buf.writeInt(p.entity);
    }

    public static FxPacket decode(FriendlyByteBuf buf) {
        // Constructor arguments are evaluated left to right, so the reads follow the encode order.
        return new FxPacket(buf.m_130277_(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readInt(), buf.readInt());
    }
}
