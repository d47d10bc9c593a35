package com.dorbefen.wannaboss.core.client.fx;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * A strip (or sheet) of animation frames on ONE texture, plus its blend mode. The animation is a
 * per-instance frame index into the sheet, not a texture switch.
 *
 * @param cols   columns in the sheet
 * @param rows   rows in the sheet (1 for a horizontal strip)
 * @param frames total frame count; read row-major left→right, top→bottom
 * @param fps    playback speed, when animating over time
 * @param loop   wrap after the last frame vs. hold on it
 */
public record SpriteSheet(
        ResourceLocation texture, int cols, int rows, int frames, float fps, boolean loop, SpriteSheet.Blend blend) {

    public enum Blend { ADDITIVE, TRANSLUCENT, DECAL, DECAL_ADDITIVE }

    /** A single horizontal strip. */
    public static SpriteSheet strip(ResourceLocation tex, int frames, float fps, boolean loop, Blend blend) {
        // A strip is one row, with one column per frame.
        return new SpriteSheet(tex, frames, 1, frames, fps, loop, blend);
    }

    /** A one-frame texture. */
    public static SpriteSheet single(ResourceLocation tex, Blend blend) {
        return new SpriteSheet(tex, 1, 1, 1, 1f, true, blend);
    }

    public RenderType renderType() {
        return switch (blend) {
            case ADDITIVE -> FxRenderTypes.additive(texture);
            case TRANSLUCENT -> FxRenderTypes.translucent(texture);
            case DECAL -> FxRenderTypes.decal(texture);
            case DECAL_ADDITIVE -> FxRenderTypes.decalAdditive(texture);
        };
    }

    /** Frame for an animation that plays over an instance's age in ticks. */
    public int frameForAge(float ageTicks) {
        // Age in ticks is divided by 20 to get seconds, then multiplied by fps. At 30 ticks and 10
        // fps this gives frame 15.
        int f = (int) (ageTicks * fps / 20f);
        // floorMod keeps negative ages inside 0..frames-1. A non-looping sheet clamps to its first
        // and last frames.
        return loop ? Math.floorMod(f, frames) : Math.min(frames - 1, Math.max(0, f));
    }

    /** Frame driven by a 0..1 progress. */
    public int frameForProgress(float p) {
        // A progress of exactly 1 would index one past the end, so it is clamped to the last
        // frame.
        return Math.min(frames - 1, Math.max(0, (int) (p * frames)));
    }

    /**
     * Frames are row-major. With 4 columns, frame 5 is column 1, row 1.
     */
    public float u0(int frame) { return (frame % cols) / (float) cols; }
    public float v0(int frame) { return (frame / cols) / (float) rows; }
    public float du() { return 1f / cols; }
    public float dv() { return 1f / rows; }
}
