/*
 * Draws an animated, textured wall around each entity that implements BarrierSource and whose
 * style id has a registered Style. onRender acts only at the after-particles stage, walks the
 * level's entities, fetches one buffer source on the first match and flushes it once after the
 * loop. draw splits the ring into 96 equal slices of a full turn around the barrier centre and
 * stacks rows of quads on each slice. Each quad gets its own texture frame, slice of the tile and
 * alpha. STYLES is static state filled through register and read every frame.
 */
package com.dorbefen.wannaboss.core.client.arena;

import com.dorbefen.wannaboss.core.arena.BarrierSource;
import com.dorbefen.wannaboss.core.client.fx.FxDraw;
import com.dorbefen.wannaboss.core.client.fx.FxRenderTypes;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The arena containment wall: a ring of animated texture tiles drawn around
 * every live {@link BarrierSource} whose style is registered, fading from the
 * floor toward the top.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class ArenaBarrier {

    /** Look of a barrier, registered under its style id. */
    public record Style(ResourceLocation texture, int frames, float fps, int color,
                        float tileBlocks) {}

    /**
     * Keyed by style id; register replaces any earlier style under the same id, and barriers whose
     * id has no entry are skipped at render time.
     */
    private static final Map<String, Style> STYLES = new HashMap<>();
    /**
     * Also reused by draw as the extra distance, in blocks, of its range check.
     */
    private static final int SEGMENTS = 96;

    private ArenaBarrier() {}

    public static void register(String id, Style s) {
        STYLES.put(id, s);
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || STYLES.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        MultiBufferSource.BufferSource buffers = null;
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (!(e instanceof BarrierSource b) || !e.m_6084_()) {
                continue;
            }
            Style st = STYLES.get(b.barrierStyle());
            if (st == null || b.barrierRadius() <= 0f) {
                continue;
            }
            // The buffer source is fetched only once a barrier qualifies, so frames without one
            // also skip the flush after the loop.
            if (buffers == null) {
                buffers = mc.m_91269_().m_110104_();
            }
            // The time passed is in ticks, with the partial tick added so the animation moves
            // smoothly between ticks.
            draw(event.getPoseStack(), buffers, event.getCamera().m_90583_(),
                    b, st, mc.f_91073_.m_46467_() + event.getPartialTick());
        }
        if (buffers != null) {
            buffers.m_109911_();
        }
    }

    private static void draw(PoseStack stack, MultiBufferSource buffers, Vec3 cam,
                             BarrierSource b, Style st, float time) {
        double cx = b.barrierCenterX() - cam.f_82479_;
        double cz = b.barrierCenterZ() - cam.f_82481_;
        // Coordinates are relative to the camera, and the wall starts half a block below the
        // barrier floor.
        double y0 = b.barrierFloorY() - 0.5 - cam.f_82480_;
        float r = b.barrierRadius();
        float h = b.barrierHeight();
        // skip barriers farther from the camera than their radius plus 96 blocks
        if (cx * cx + cz * cz > (r + SEGMENTS) * (r + SEGMENTS)) {
            return;
        }
        VertexConsumer vc = buffers.m_6299_(FxRenderTypes.translucent(st.texture()));
        PoseStack.Pose pose = stack.m_85850_();
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // This is the arc length of one slice. For r = 16 it is about 1.047 blocks, so with
        // tileBlocks 4 segsPerTile = round(3.82) = 4 and one tile spans four slices. With height
        // 12 there are 3 rows.
        float segLen = 6.2831855f * r / SEGMENTS;
        int segsPerTile = Math.max(1, Math.round(st.tileBlocks() / segLen));
        int rows = Math.max(1, Math.round(h / st.tileBlocks()));
        // Frames lie side by side along U, each du wide; a frame count of zero is treated as one.
        float du = 1f / Math.max(1, st.frames());
        // The time is divided by 20 to turn ticks into seconds. For example, at time 100 and fps
        // 10 this gives frame 50 before the modulo.
        int baseFrame = (int) (time * st.fps() / 20f);
        float base = CoreConfig.reducedVisuals() ? 0.45f : 0.7f;

        for (int i = 0; i < SEGMENTS; i++) {
            float a0 = 6.2831855f * i / SEGMENTS;
            float a1 = 6.2831855f * (i + 1) / SEGMENTS;
            float x0 = (float) (cx + Mth.m_14089_(a0) * r), z0 = (float) (cz + Mth.m_14031_(a0) * r);
            float x1 = (float) (cx + Mth.m_14089_(a1) * r), z1 = (float) (cz + Mth.m_14031_(a1) * r);
            // segments within 10 blocks of the camera get extra opacity
            float mx = (x0 + x1) * 0.5f, mz = (z0 + z1) * 0.5f;
            float near = Mth.m_14036_(1f - Mth.m_14116_(mx * mx + mz * mz) / 10f, 0f, 1f);
            // lu0 and lu1 give this slice's share of its tile, so neighbouring slices continue the
            // texture across the tile.
            int inTile = i % segsPerTile;
            float lu0 = (float) inTile / segsPerTile;
            float lu1 = (float) (inTile + 1) / segsPerTile;
            int tileIndex = i / segsPerTile;
            for (int k = 0; k < rows; k++) {
                // offset per tile and row so the frames don't animate in lockstep
                int frame = Math.floorMod(baseFrame + tileIndex * 5 + k * 3,
                        Math.max(1, st.frames()));
                float fu = frame * du;
                float f0 = (float) k / rows, f1 = (float) (k + 1) / rows;
                float ya = (float) (y0 + h * f0), yb = (float) (y0 + h * f1);
                // opacity fades quadratically from the floor to the top
                float aa = base * (1f - f0) * (1f - f0) + near * 0.25f * (1f - f0);
                // With base 0.7 and 3 rows, row 0 runs from 0.7 + 0.25·near at the floor to about
                // 0.311 + 0.167·near. The top edge of the last row reaches zero.
                float ab = base * (1f - f1) * (1f - f1) + near * 0.25f * (1f - f1);
                int ca = FxDraw.alpha(st.color(), Mth.m_14036_(aa, 0f, 1f));
                int cb = FxDraw.alpha(st.color(), Mth.m_14036_(ab, 0f, 1f));
                // V goes from 1 at a row's bottom to 0 at its top, so every row shows the full
                // texture height.
                FxDraw.vertex(vc, m, n, x0, ya, z0, ca, fu + du * lu0, 1f);
                FxDraw.vertex(vc, m, n, x1, ya, z1, ca, fu + du * lu1, 1f);
                FxDraw.vertex(vc, m, n, x1, yb, z1, cb, fu + du * lu1, 0f);
                FxDraw.vertex(vc, m, n, x0, yb, z0, cb, fu + du * lu0, 0f);
            }
        }
    }
}
