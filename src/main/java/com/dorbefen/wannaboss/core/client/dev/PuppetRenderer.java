package com.dorbefen.wannaboss.core.client.dev;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigRenderer;
import com.dorbefen.wannaboss.core.dev.RigPuppetEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders a {@link RigPuppetEntity} through the shared {@link RigRenderer}
 * and {@link AnimController}.
 */
public class PuppetRenderer extends EntityRenderer<RigPuppetEntity> {
    public PuppetRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(RigPuppetEntity e, float yaw, float partial, PoseStack stack,
                       MultiBufferSource buffers, int light) {
        RigDisplay d = RigDisplay.get(e.rig());
        if (d == null) return; // no display for this rig

        // A new controller is built when none exists or when the current one belongs to a
        // different rig instance than this display.
        if (!(e.clientState instanceof AnimController c) || c.rig != d.instance()) {
            e.clientState = d.newController();
        }
        AnimController ctl = (AnimController) e.clientState;

        // One shared Frame serves every puppet. Each call reassigns all its fields before update,
        // so no state carries over from another entity.
        AnimController.Frame f = FRAME;
        f.gameTime = e.m_9236_().m_46467_();
        f.partialTick = partial;
        f.ageTicks = e.f_19797_ + partial;
        /* Loop flag (1): wrap the clip start so a non-looping clip replays
         * from the top every cycle. */
        int clip = e.clip();
        long start = e.clipStart();
        AnimClip c1 = d.library.get(clip);
        if (c1 != null && e.has(1)
                && !c1.loop && c1.length > 0) {
            long cycle = (long) c1.length + 20L; // clip length + a one-second rest
            // Example: length 40 gives cycle 60. With gameTime - start = 130, start moves forward
            // 120, so the clip plays at tick 10.
            start += ((f.gameTime - start) / cycle) * cycle;
        }
        // A negative freeze value means no freeze.
        if (e.freeze() >= 0) {
            /* Freeze: pin the clip at an exact time, no global clock. */
            f.gameTime = e.clipStart() + (long) Math.floor(e.freeze());
            f.partialTick = e.freeze() - (float) Math.floor(e.freeze());
            f.ageTicks = e.freeze();
            start = e.clipStart();
        }
        f.actionClip = clip;
        f.actionStart = start;
        f.speed = 0f;
        f.lookPitch = 0f;
        f.lookYaw = 0f;
        f.yawRate = 0f;
        // No movement input drives the blend layers.
        f.up = 0f;
        f.right = 0f;
        f.fwd = 0f;

        ctl.update(f);

        // Report the playhead time relative to the clip start.
        PuppetTimelineHud.observe(e, d, c1, f.gameTime - start + f.partialTick);

        stack.m_85836_();
        stack.m_252781_(Axis.f_252436_.m_252977_(180f - e.m_146908_()));
        // Negating X and Y turns the model over. In that space, the -1.501 shift that follows
        // moves it up by 1.501 × scale in the world.
        stack.m_85841_(-d.scale, -d.scale, d.scale);
        stack.m_252880_(0f, -1.501f, 0f); // feet on the entity origin
        RigRenderer.draw(d, stack, buffers, light, OverlayTexture.f_118083_,
                f.ageTicks, 1f);
        stack.m_85849_();
        // Called after the pop, so the base renderer draws with the unscaled stack.
        super.m_7392_(e, yaw, partial, stack, buffers, light);
    }

    private static final AnimController.Frame FRAME = new AnimController.Frame();

    @Override
    public ResourceLocation m_5478_(RigPuppetEntity e) {
        RigDisplay d = RigDisplay.get(e.rig());
        // Without a display, nothing is drawn in m_7392_, so this texture is never used for the
        // rig.
        return d == null ? ResourceLocation.withDefaultNamespace("textures/misc/white.png")
                : d.texture;
    }
}
