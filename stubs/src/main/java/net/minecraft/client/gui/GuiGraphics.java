// Stand-in for Minecraft 1.20.1 (not the real game): records every text, box and image drawn (string, x, y, colour) in a list.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public class GuiGraphics {
    public enum Kind { TEXT, FILL, BLIT }

    /** One draw call. Coordinates are after the pose (x2/y2 are the far corner for boxes and images). */
    public record Drawn(Kind kind, @Nullable String text, int x, int y, int x2, int y2, int color, boolean shadow,
                        @Nullable ResourceLocation texture) {
        @Override public String toString() {
            return switch (kind) {
                case TEXT -> String.format("text \"%s\" at %d,%d colour %08X%s", text, x, y, color, shadow ? " shadow" : "");
                case FILL -> String.format("fill %d,%d..%d,%d colour %08X", x, y, x2, y2, color);
                case BLIT -> String.format("blit %s at %d,%d..%d,%d colour %08X", texture, x, y, x2, y2, color);
            };
        }
    }

    private final int width, height;
    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();
    private float r = 1f, g = 1f, b = 1f, a = 1f;

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.width = guiWidth;
        this.height = guiHeight;
    }

    public int m_280182_() { return width; }
    public int m_280206_() { return height; }
    public PoseStack m_280168_() { return pose; }

    /** setColor: later draws are tinted by these factors (recorded in their colour). */
    public void m_280246_(float r, float g, float b, float a) { this.r = r; this.g = g; this.b = b; this.a = a; }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        int[] p = at(Math.min(x1, x2), Math.min(y1, y2)), q = at(Math.max(x1, x2), Math.max(y1, y2));
        drawn.add(new Drawn(Kind.FILL, null, p[0], p[1], q[0], q[1], tint(color), false, null));
    }

    /** blit of a w×h region at (u, v) of a texW×texH texture */
    public void m_280398_(ResourceLocation texture, int x, int y, int blitOffset, float u, float v, int w, int h, int texW, int texH) {
        // Only the target rectangle and the tint are recorded; u, v, blitOffset and the texture
        // size are ignored, whereas Minecraft uses them to pick the texture region and depth.
        int[] p = at(x, y), q = at(x + w, y + h);
        drawn.add(new Drawn(Kind.BLIT, null, p[0], p[1], q[0], q[1], tint(0xFFFFFFFF), false, texture));
    }

    public int m_280056_(Font font, @Nullable String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        int[] p = at(x, y), q = at(x + font.m_92895_(text), y + font.lineHeight);
        drawn.add(new Drawn(Kind.TEXT, text, p[0], p[1], q[0], q[1], tint(color), shadow, null));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }
    public int m_280430_(Font font, Component text, int x, int y, int color) { return m_280614_(font, text, x, y, color, true); }

    private int[] at(int x, int y) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Vector4f v = m.transform(new Vector4f(x, y, 0, 1));
        return new int[]{Math.round(v.x), Math.round(v.y)};
    }

    /**
     * The setColor factors are folded into the recorded colour, while Minecraft sets a shader
     * colour that is applied at draw time.
     */
    private int tint(int argb) {
        if (r == 1f && g == 1f && b == 1f && a == 1f) return argb;
        int ca = Math.round(((argb >>> 24) & 255) * a), cr = Math.round(((argb >> 16) & 255) * r);
        int cg = Math.round(((argb >> 8) & 255) * g), cb = Math.round((argb & 255) * b);
        return (Math.min(255, ca) << 24) | (Math.min(255, cr) << 16) | (Math.min(255, cg) << 8) | Math.min(255, cb);
    }

    public List<Drawn> drawn() { return drawn; }
    public void clear() { drawn.clear(); }
}
