/*
 * Describes one screen effect for a single player. Each factory picks an Op and packs its
 * parameters into the shared value, ticks, color and two text fields. encode and decode carry
 * those six fields in a fixed order.
 */
package com.dorbefen.wannaboss.core.fx;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Screen effect for one player.
 */
public record ScreenPacket(Op op, float value, int ticks, int color,
                           String text, String text2) {

    public enum Op {
        SHAKE, FLASH, TINT, IMPACT,
        VIGNETTE, LETTERBOX, TITLE, LINE, FADE, DARKNESS
    }

    public static ScreenPacket shake(float intensity, int ticks) {
        // Fields an op does not use are sent as 0 or as empty strings.
        return new ScreenPacket(Op.SHAKE, intensity, ticks, 0, "", "");
    }

    public static ScreenPacket flash(int rgb, int ticks) {
        return new ScreenPacket(Op.FLASH, 1f, ticks, rgb, "", "");
    }

    public static ScreenPacket tint(int rgb, float alpha, int ticks) {
        return new ScreenPacket(Op.TINT, alpha, ticks, rgb, "", "");
    }

    public static ScreenPacket impact(int frames) {
        // For IMPACT the ticks field carries a frame count and value is unused.
        return new ScreenPacket(Op.IMPACT, 0f, frames, 0, "", "");
    }

    /** Edge vignette towards `target`; sent with ticks=0. */
    public static ScreenPacket vignette(float target, int rgb) {
        return new ScreenPacket(Op.VIGNETTE, target, 0, rgb, "", "");
    }

    /** Screen darkness at `level`. */
    public static ScreenPacket darkness(float level, int ticks) {
        return new ScreenPacket(Op.DARKNESS, level, ticks, 0, "", "");
    }

    /** Fade to a colour over `ticks` with opacity `alpha`. */
    public static ScreenPacket fade(int rgb, float alpha, int ticks) {
        return new ScreenPacket(Op.FADE, alpha, ticks, rgb, "", "");
    }

    public static ScreenPacket title(String titleKey, String subKey, int color, int holdTicks) {
        // Only TITLE and LINE use the text fields; TITLE puts its hold time in ticks.
        return new ScreenPacket(Op.TITLE, 0f, holdTicks, color, titleKey, subKey);
    }

    public static ScreenPacket line(String key, String speakerKey, int ticks) {
        return new ScreenPacket(Op.LINE, 0f, ticks, 0, key, speakerKey);
    }

    public static void encode(ScreenPacket p, FriendlyByteBuf buf) {
        buf.m_130068_(p.op);
        buf.writeFloat(p.value);
        buf.m_130130_(p.ticks);
        buf.writeInt(p.color);
        buf.m_130070_(p.text);
        buf.m_130070_(p.text2);
    }

    public static ScreenPacket decode(FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so the reads follow the order encode
        // writes: op, value, ticks, color, text, text2.
        return new ScreenPacket(buf.m_130066_(Op.class), buf.readFloat(), buf.m_130242_(),
                buf.readInt(), buf.m_130277_(), buf.m_130277_());
    }
}
