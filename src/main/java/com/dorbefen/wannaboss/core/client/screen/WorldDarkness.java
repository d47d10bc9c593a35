package com.dorbefen.wannaboss.core.client.screen;

import com.dorbefen.wannaboss.core.client.arena.ClientArenas;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Darkens the whole view toward near-black with a full-screen quad, easing between
 * levels over a given number of ticks. Runs on its own clock, which stops while the game
 * is paused, and clears when the local player leaves an arena or the client level unloads.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class WorldDarkness {
    private WorldDarkness() {}

    private static float from, to;
    private static long start;
    private static long clock;
    /**
     * Starts at 1 so current() never divides by zero before the first set().
     */
    private static int ticks = 1;

    // Fail-safe: a darkness left over must never strand a player in a dead world.
    static {
        ClientArenas.onLeave((arenaId, reason) -> clear());
    }

    /** Ease the darkness to {@code alpha} (1 = pitch black) over {@code overTicks}. */
    public static void set(float alpha, int overTicks) {
        // Starting from the current eased value (partial 0) lets a new target interrupt a fade
        // without a jump.
        from = current(0f);
        to = Mth.m_14036_(alpha, 0f, 1f);
        start = clock;
        ticks = Math.max(1, overTicks);
    }

    /**
     * With both ends 0 the result is 0 at any progress, so darkness vanishes at once.
     */
    public static void clear() { to = 0f; from = 0f; }

    private static float current(float partial) {
        float p = Mth.m_14036_((clock - start + partial) / ticks, 0f, 1f);
        return Mth.m_14179_(p, from, to);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The clock stops while paused, so a darkness fade waits too.
        if (event.phase == TickEvent.Phase.END && !Minecraft.m_91087_().m_91104_()) clock++;
    }

    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) clear();
    }

    /**
     * Draws an ortho-projected (0,0)-(1,1) quad over the whole view with depth test and
     * depth writes off; weaker under reduced visuals.
     */
    public static void render(float partial) {
        // Peak opacity is 0.88, or 0.6 under reduced visuals; for example, alpha 1 gives an alpha
        // byte of 224.
        float a = current(partial) * (CoreConfig.reducedVisuals() ? 0.6f : 0.88f);
        if (a < 0.003f) return;

        // The ortho 0..1 projection with flipped y lets a unit quad cover the view at any window
        // size; both matrices are restored at the end.
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0f, 1f, 1f, 0f, -1f, 1f), VertexSorting.f_276633_);
        PoseStack mv = RenderSystem.getModelViewStack();
        mv.m_85836_();
        mv.m_166856_();
        RenderSystem.applyModelViewMatrix();

        // Depth test and writes are off so the quad covers all geometry and leaves the depth
        // buffer as it was.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        int alpha = (int) (a * 255f);
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        b.m_5483_(0, 1, 0).m_6122_(2, 2, 9, alpha).m_5752_();
        b.m_5483_(1, 1, 0).m_6122_(2, 2, 9, alpha).m_5752_();
        b.m_5483_(1, 0, 0).m_6122_(2, 2, 9, alpha).m_5752_();
        b.m_5483_(0, 0, 0).m_6122_(2, 2, 9, alpha).m_5752_();
        BufferUploader.m_231202_(b.m_231175_());

        // The state changed above is reset here.
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();

        mv.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }
}
