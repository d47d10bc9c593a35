/*
 * Renders the crow rig from ItaruDisplays.crow and feeds its animation controller with motion
 * measured each frame. Each entity keeps its own State in clientState, so crows animate
 * independently. That state is rebuilt only when the display instance changes. Movement, body-yaw
 * change and the synced action clip fill the frame before the update, and the rig is drawn
 * afterwards. The shadow radius is switched off while the crow flies.
 */
package com.dorbefen.wannaboss.itaru.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigRenderer;
import com.dorbefen.wannaboss.itaru.entity.HideoutCrowEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Draws the crow from {@link ItaruDisplays#crow} driven by its movement. */
public class HideoutCrowRenderer extends EntityRenderer<HideoutCrowEntity> {
    /**
     * Equals pi/180 and converts degrees to radians.
     */
    private static final float DEG = 0.017453292F;

    /** Per-entity animation state; held on the entity so each crow animates on its own. */
    static final class State {
        final RigDisplay display;
        final AnimController controller;
        final AnimController.Frame frame = new AnimController.Frame();

        State(RigDisplay display) {
            this.display = display;
            this.controller = display.newController();
        }
    }

    public HideoutCrowRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.15F;
    }

    @Override
    public void m_7392_(HideoutCrowEntity e, float entityYaw, float partial, PoseStack stack,
                      MultiBufferSource buffers, int light) {
        RigDisplay d = ItaruDisplays.crow;
        if (d == null) return;

        // A new State is made when none is cached or when the cached one was built for an older
        // display. Otherwise the existing controller keeps its progress.
        if (!(e.clientState instanceof State cached && cached.display == d)) {
            e.clientState = new State(d);
        }
        State st = (State) e.clientState;
        AnimController.Frame f = st.frame;

        f.gameTime = e.m_9236_().m_46467_();
        f.partialTick = partial;
        f.ageTicks = e.f_19797_ + partial;

        // action clip and its start time from the synced entity data
        f.actionClip = e.clipIndex();
        f.actionStart = e.clipStart();

        // The body yaw is blended between the previous and current tick by partial. This keeps
        // turning smooth between ticks.
        float bodyYaw = Mth.m_14189_(partial, e.f_20884_, e.f_20883_);
        double vx = e.m_20185_() - e.f_19854_;
        double vy = e.m_20186_() - e.f_19855_;
        double vz = e.m_20189_() - e.f_19856_;
        // While flying, the speed is the horizontal distance moved since the last tick, but never
        // below 0.3. For example, a vx of 0.1 and vz of 0 gives 0.1, raised to 0.3. On the ground
        // the speed is 0.
        f.speed = e.flying() ? Math.max(0.3F, (float) Math.sqrt(vx * vx + vz * vz)) : 0.0F;
        double yr = Math.toRadians(bodyYaw);
        // Projects the motion onto the body's facing. At yaw 0 this gives fwd = vz, and at yaw 90
        // it gives fwd = -vx.
        f.fwd = (float) (vx * -Math.sin(yr) + vz * Math.cos(yr));
        f.up = (float) vy;
        // The yaw change over one tick, passed through the helper and turned into radians.
        f.yawRate = Mth.m_14177_(e.f_20883_ - e.f_20884_) * DEG;

        st.controller.update(f);

        // The shadow field belongs to the renderer, not the entity, so it is set again for every
        // crow drawn.
        this.f_114477_ = e.flying() ? 0.0F : d.shadow;

        stack.m_85836_();
        // The 180-degree offset plus the mirrored x and y scale line the rig up with the entity's
        // facing.
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        stack.m_85841_(-d.scale, -d.scale, d.scale);
        stack.m_252880_(0.0F, -1.501F, 0.0F); // entity-local feet to rig origin
        RigRenderer.draw(d, stack, buffers, light, OverlayTexture.f_118083_, f.ageTicks, 1.0F);
        stack.m_85849_();

        super.m_7392_(e, entityYaw, partial, stack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(HideoutCrowEntity e) {
        // Falls back to a fixed texture path until the crow display has loaded.
        return ItaruDisplays.crow != null ? ItaruDisplays.crow.texture
                : WannabeBosses.id("textures/entity/itaru/itaru_crow.png");
    }

    @Override
    protected boolean m_6512_(HideoutCrowEntity e) {
        // Always false for every crow, whatever the entity's state.
        return false;
    }
}
