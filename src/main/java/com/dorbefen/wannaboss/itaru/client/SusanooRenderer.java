/*
 * Draws the Susanoo rig chosen by stage, facing along the owner's interpolated body yaw when the
 * owner is a LivingEntity and along its own yaw otherwise. It keeps per-entity State in
 * clientState in the same way as the boss renderer: rebuilt when the display changes, with alpha
 * carried over and markers sent to onSusanooMarker. Alpha eases toward form(), flickering under
 * flag 1. Parts tagged "mirror" are hidden for a single draw when the mirror is broken.
 */
package com.dorbefen.wannaboss.itaru.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigRenderer;
import com.dorbefen.wannaboss.itaru.entity.SusanooEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Renders the Susanoo with a rig chosen by its stage, facing along its owner's body yaw. */
public class SusanooRenderer extends EntityRenderer<SusanooEntity> {
    private static final float DEG = 0.017453292F;

    /**
     * Alpha defaults to 0, so a Susanoo with no earlier state fades in.
     */
    static final class State {
        final RigDisplay display;
        final AnimController controller;
        final AnimController.Frame frame = new AnimController.Frame();
        float alpha;
        State(RigDisplay display) {
            this.display = display;
            this.controller = display.newController();
        }
    }

    public SusanooRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    /**
     * Stage 1 or lower picks susanoo1, 2 picks susanoo2, and 3 or higher picks susanoo.
     */
    static RigDisplay displayFor(int stage) {
        return stage <= 1 ? ItaruDisplays.susanoo1
                : stage == 2 ? ItaruDisplays.susanoo2 : ItaruDisplays.susanoo;
    }

    @Override
    public void m_7392_(SusanooEntity e, float entityYaw, float partial, PoseStack stack,
                       MultiBufferSource buffers, int light) {
        RigDisplay d = displayFor(e.stage());
        if (d == null) return;

        State st = (e.clientState instanceof State s && s.display == d) ? s : null;
        if (st == null) {
            // Read before the new state replaces clientState; with no earlier state the fade
            // starts at 0.
            float carried = (e.clientState instanceof State prev) ? prev.alpha : 0f;
            st = new State(d);
            st.alpha = carried;
            e.clientState = st;
            st.controller.onMarker(m -> ItaruClientFx.onSusanooMarker(e, m));
        }

        Entity owner = e.owner();
        float bodyYaw = owner instanceof LivingEntity lo
                ? Mth.m_14189_(partial, lo.f_20884_, lo.f_20883_) : e.m_146908_();

        AnimController.Frame f = st.frame;
        f.gameTime = e.m_9236_().m_46467_();
        f.partialTick = partial;
        f.ageTicks = e.f_19797_ + partial;
        f.actionClip = e.clipIndex();
        f.actionStart = e.clipStart();
        // ride along with the owner; face body yaw
        double vx = e.m_20185_() - e.f_19854_, vz = e.m_20189_() - e.f_19856_;
        double br = Math.toRadians(bodyYaw);
        // Same forward and right projection as the boss renderer; vertical movement is not used,
        // and speed is forced to 0 whatever the displacement.
        f.fwd = (float)(vx * -Math.sin(br) + vz * Math.cos(br));
        f.right = (float)(vx * -Math.cos(br) + vz * -Math.sin(br));
        f.speed = 0f;
        // The yaw rate comes from the owner and is 0 without a living owner.
        f.yawRate = owner instanceof LivingEntity lo ? Mth.m_14177_(lo.f_20883_ - lo.f_20884_)
                * DEG : 0f;
        f.lookPitch = 0f;
        f.lookYaw = 0f;

        st.controller.update(f);

        // fade in/out; flag 1 makes it flicker
        float want = e.form();
        if (e.flag(1))
            want *= 0.18f + 0.08f * Mth.m_14031_((e.f_19797_ + partial) * 0.9f);
        // Closes 20% of the gap per call, slower than the boss's 35%.
        st.alpha += (want - st.alpha) * 0.2f;
        if (st.alpha < 0.01f) return;

        boolean mirrorGone = e.mirrorBroken();
        // Hidden on the display's instance only for this draw and restored right after, so the
        // hiding does not carry into later draws of that instance.
        if (mirrorGone) d.instance().hideTagged("mirror", true);

        stack.m_85836_();
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        stack.m_85841_(-d.scale, -d.scale, d.scale);
        stack.m_252880_(0.0F, -1.501F, 0.0F);
        // Draws with a fixed light constant and the default overlay instead of the light argument.
        RigRenderer.draw(d, stack, buffers, 15_728_880, OverlayTexture.f_118083_, f.ageTicks, st.alpha);
        stack.m_85849_();
        if (mirrorGone) d.instance().hideTagged("mirror", false);
        super.m_7392_(e, entityYaw, partial, stack, buffers, light);
    }

    @Override
    public boolean m_5523_(SusanooEntity e, Frustum frustum, double x, double y, double z) {
        // Always true, so the frustum and position arguments have no effect.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(SusanooEntity e) {
        return WannabeBosses.id("textures/entity/itaru/itaru_susanoo.png");
    }

}
