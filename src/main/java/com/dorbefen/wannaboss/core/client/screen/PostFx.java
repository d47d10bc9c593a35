package com.dorbefen.wannaboss.core.client.screen;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.arena.ClientArenas;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Full-screen post-processing through the vanilla post-chain system. A requested chain
 * eases in and out and is released once it is idle. Every frame the uniforms
 * "Intensity" and "Reduced", plus any extras set through {@link #setExtra}, are pushed to
 * all passes of the chain.
 *
 * <p>Disabled while a shader pack is active (Oculus/Iris owns the framebuffer the chain
 * writes to), unless the config forces it on. Iris is detected by reflection so it is
 * never hard-linked.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class PostFx {
    private static final String PASSES_SRG = "f_110009_";

    @Nullable private static PostChain chain;
    @Nullable private static ResourceLocation loaded;
    @Nullable private static ResourceLocation wanted;

    private static float intensity;       // current, smoothed
    private static float target;          // requested strength
    private static int width;
    private static int height;

    /** Extra uniform floats applied to every pass: name → value. */
    private static final Map<String, Float> EXTRA = new HashMap<>();

    private PostFx() {}

    // Drop the effect when the local player leaves an arena.
    static {
        // Leaving an arena sets the target to 0 but keeps the wanted chain, so it fades out here
        // and is released in onRender rather than cut off.
        ClientArenas.onLeave((id, reason) -> request(null, 0f));
    }

    /**
     * Request that {@code chainId} run at {@code strength} (0..1). Intensity eases in/out.
     * Null fades it out and releases it.
     */
    public static void request(@Nullable ResourceLocation chainId, float strength) {
        // A null request keeps the previous wanted id, so the same chain keeps rendering during
        // the fade-out.
        if (chainId != null) wanted = chainId;
        // Strength is clamped to 0..1; for example 1.5 becomes 1 and -0.2 becomes 0.
        target = chainId == null ? 0f : Math.max(0f, Math.min(1f, strength));
    }

    /** True while a chain is loaded and visibly running. */
    public static boolean active() {
        return chain != null && intensity > 0.01f;
    }

    /** Set a named uniform that is applied to every pass of the active chain. */
    public static void setExtra(String uniform, float value) {
        EXTRA.put(uniform, value);
    }

    /** Whether the chain may run at all right now. */
    public static boolean allowed() {
        if (brokenForSession) return false; // an earlier render threw
        CoreConfig.PostMode mode = CoreConfig.safe(CoreConfig.POST_PROCESSING, CoreConfig.PostMode.AUTO);
        if (mode == CoreConfig.PostMode.NEVER) return false;
        if (mode == CoreConfig.PostMode.ALWAYS) return true;
        return !shaderPackActive();
    }

    /** True only when Oculus/Iris is installed AND a shader pack is in use. */
    public static boolean shaderPackActive() {
        if (!ModList.get().isLoaded("oculus") && !ModList.get().isLoaded("iris")) return false;
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object inst = api.getMethod("getInstance").invoke(null);
            return (Boolean) api.getMethod("isShaderPackInUse").invoke(inst);
        } catch (Throwable t) {
            return true; // if Iris is present but its API changed, stay safe — assume pack in use
        }
    }

    // Set once a render throws; post-processing then stays off for the rest of the session.
    private static boolean brokenForSession;

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;

        // Ease intensity toward the target. At 0 with no request, the chain is released
        // entirely so nothing is paid in normal play.
        intensity += (target - intensity) * 0.08f;
        // Easing is 8% of the gap per rendered frame, so it depends on frame rate; from 1 to below
        // 0.01 takes about 56 frames.
        if (target <= 0f && intensity < 0.01f) {
            intensity = 0f;
            release();
            return;
        }
        // Releasing here frees the chain as soon as it is disallowed; the next allowed frame loads
        // it again.
        if (!allowed() || wanted == null) {
            release();
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // A zero-sized window is skipped so the chain is never resized to 0.
        if (mc.m_91268_().m_85441_() <= 0 || mc.m_91268_().m_85442_() <= 0) return;

        try {
            // A changed wanted id reloads, and load() releases the old chain first.
            if (chain == null || !wanted.equals(loaded)) load(mc, wanted);
            if (chain == null) return;

            if (mc.m_91268_().m_85441_() != width || mc.m_91268_().m_85442_() != height) {
                chain.m_110025_(mc.m_91268_().m_85441_(), mc.m_91268_().m_85442_());
                width = mc.m_91268_().m_85441_();
                height = mc.m_91268_().m_85442_();
            }

            // "Intensity" is the master strength (scaled down under reduced visuals);
            // "Reduced" exposes the reduced-visuals switch itself so a shader can tone
            // itself down. Then any extras.
            setUniform("Intensity", intensity * (CoreConfig.reducedVisuals() ? 0.4f : 1f));
            setUniform("Reduced", CoreConfig.reducedVisuals() ? 1f : 0f);
            // Extras are never removed, so a value stays applied to every later chain.
            for (Map.Entry<String, Float> e : EXTRA.entrySet()) setUniform(e.getKey(), e.getValue());

            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            RenderSystem.resetTextureMatrix();
            chain.m_110023_(event.getPartialTick());
        } catch (Throwable t) {
            WannabeBosses.LOGGER.error("Post-processing failed; using the overlay fallback for this session", t);
            // allowed() now returns false until restart, so the chain never reloads this session.
            brokenForSession = true;
            release();
        } finally {
            // The finally block also runs on the early return above and after a failure, so this
            // state reset happens on every path past the window check.
            mc.m_91385_().m_83947_(false);
            RenderSystem.enableDepthTest();
            RenderSystem.defaultBlendFunc();
        }
    }

    private static void load(Minecraft mc, ResourceLocation id) throws Exception {
        release();
        chain = new PostChain(mc.m_91097_(), mc.m_91098_(), mc.m_91385_(), id);
        // -1 never matches a real window size, which forces a resize on the first frame.
        width = -1;
        height = -1;
        loaded = id;
    }

    private static void setUniform(String name, float value) {
        if (chain == null) return;
        @SuppressWarnings("unchecked")
        List<PostPass> passes = (List<PostPass>) ObfuscationReflectionHelper.getPrivateValue(PostChain.class, chain, PASSES_SRG);
        if (passes == null) return;
        for (PostPass p : passes) p.m_110074_().m_108960_(name).m_5985_(value);
    }

    public static void release() {
        if (chain != null) {
            // Close errors are ignored; the references are cleared anyway so a failed chain is
            // never reused.
            try { chain.close(); } catch (Throwable ignored) {}
        }
        chain = null;
        loaded = null;
    }

}
