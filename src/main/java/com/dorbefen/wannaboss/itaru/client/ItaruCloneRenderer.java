/*
 * Draws each Itaru clone with the phase-1 display. On every render call it fills the cached
 * animation frame from the clone's clip, time, body yaw and horizontal movement, updates the
 * controller, eases an alpha and draws the rig. The per-entity State lives in clientState.
 */
package com.dorbefen.wannaboss.itaru.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigRenderer;
import com.dorbefen.wannaboss.itaru.entity.ItaruCloneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The Itaru clone: the phase-1 Itaru model driven by the clone's current clip. In the
 * afterimage kind it fades to partial transparency and hides the right-hand kunai.
 */
public class ItaruCloneRenderer extends EntityRenderer<ItaruCloneEntity> {
    static final class State {
        final RigDisplay display; // revalidate if the model swaps underneath us
        final AnimController controller;
        final AnimController.Frame frame = new AnimController.Frame();
        /**
         * Starts at 0 in a new State, so a fresh clone fades in: its first frame draws at 0.3 when
         * opaque and at 0.126 as an afterimage.
         */
        float alpha;

        State(RigDisplay display) {
            this.display = display;
            this.controller = display.newController();
        }
    }

    public ItaruCloneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f; // no vanilla shadow disc
    }

    @Override
    public void m_7392_(ItaruCloneEntity e, float entityYaw, float partial, PoseStack stack,
                        MultiBufferSource buffers, int light) {
        var d = ItaruRenderer.displayFor(0);
        if (d == null)
            return;

        // Reuses the stored state only when it is a State built for this same display; anything
        // else, including null, gets a new State, controller and zero alpha.
        var st = e.clientState instanceof State prior && prior.display == d ? prior : null;
        if (st == null)
            e.clientState = st = new State(d);
        var f = st.frame;
        f.gameTime = e.m_9236_().m_46467_();
        f.partialTick = partial;
        f.ageTicks = e.f_19797_ + partial;
        f.actionClip = e.clipIndex();
        f.actionStart = e.clipStart();
        f.moveFullSpeed = 0.16f;

        float yaw = Mth.m_14189_(partial, e.f_20884_, e.f_20883_);
        double vx = e.m_20185_() - e.f_19854_, vz = e.m_20189_() - e.f_19856_;
        double yr = Math.toRadians(yaw);
        // Projects the per-tick horizontal move onto the facing axis (-sin, cos) and the right
        // axis (-cos, -sin), then halves it; at yaw 0 a z move of 0.2 gives fwd 0.1.
        f.fwd = (float) (vx * -Math.sin(yr) + vz * Math.cos(yr)) * 0.5f;
        f.right = (float) (vx * -Math.cos(yr) + vz * -Math.sin(yr)) * 0.5f;
        f.speed = (float) Math.sqrt(vx * vx + vz * vz);
        // The wrapped body-yaw change converted to radians and scaled by 0.4; a 10° turn gives
        // about 0.0698.
        f.yawRate = Mth.m_14177_(e.f_20883_ - e.f_20884_) * DEG * 0.4f;
        f.lookPitch = 0f;
        f.lookYaw = 0f; // head stays fixed, no look tracking

        st.controller.update(f);

        boolean after = e.kind() == 1;
        // ease toward the target alpha: faded for the afterimage, opaque otherwise
        float a = after ? 0.42f : 1f;
        // Closes 30% of the remaining gap on each render call, not each tick; switching from 1 to
        // the afterimage gives 0.826, then 0.704.
        st.alpha += (a - st.alpha) * 0.3f;

        stack.m_85836_();
        stack.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
        stack.m_85841_(-d.scale, -d.scale, d.scale);
        stack.m_252880_(0, -1.501f, 0);

        if (after) { // the afterimage draws without its right-hand kunai
            // The hide is set on the display's shared instance, so it is cleared right after the
            // draw or later draws of this display would lose the kunai too.
            d.instance().hideTagged("kunai_r", true);
        }
        RigRenderer.draw(d, stack, buffers, light, OverlayTexture.f_118083_, f.ageTicks, st.alpha);
        if (after)
            d.instance().hideTagged("kunai_r", false);
        stack.m_85849_();
        super.m_7392_(e, entityYaw, partial, stack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(ItaruCloneEntity e) {
        return WannabeBosses.id("textures/entity/itaru/itaru.png");
    }

    @Override
    protected boolean m_6512_(ItaruCloneEntity e) {
        return false; // no nameplate
    }

    private static final float DEG = (float) (Math.PI / 180);
}
