package com.dorbefen.wannaboss.nyx.client;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigRenderer;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Renders Nyx from the current form's rig: the animation controller is fed each frame, the head
 * looks toward the target, a flinch is overlaid on hurt, the body fades while hidden, and the
 * weapon group is hidden while the glaive is away. Animation markers are forwarded to NyxClientFx.
 */
public class NyxRenderer extends EntityRenderer<NyxEntity> {
    /**
     * Degrees to radians, which is π/180.
     */
    private static final float DEG = 0.017453292F;

    static final class State {
        final RigDisplay display;
        final AnimController controller;
        final AnimController.Frame frame = new AnimController.Frame();
        float alpha = 1f;
        long lastAlphaTick;
        int lastHurtTime;

        State(RigDisplay display) {
            this.display = display;
            this.controller = display.newController();
        }
    }

    public NyxRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Starting shadow radius. Each frame it becomes the display's shadow scaled by the fade
        // alpha.
        this.f_114477_ = 1.0f;
    }

    @Override
    public void m_7392_(NyxEntity e, float entityYaw, float partial, PoseStack stack,
                       MultiBufferSource buffers, int light) {
        RigDisplay d = e.form() == 0 ? NyxDisplays.f1 : NyxDisplays.f2;
        if (d == null) return;

        // The state lives on the entity and is rebuilt when the form switches the display. This
        // keeps the controller and marker hook tied to the rig that is actually drawn.
        State st = e.clientState instanceof State s && s.display == d ? s : null;
        if (st == null) {
            st = new State(d);
            e.clientState = st;
            st.controller.onMarker(m -> NyxClientFx.onMarker(e, m));
        }
        AnimController.Frame f = st.frame;
        f.gameTime = e.m_9236_().m_46467_();
        f.partialTick = partial;
        f.ageTicks = e.f_19797_ + partial;
        f.actionClip = e.clipIndex();
        f.actionStart = e.clipStart();

        // per-tick velocity in the body frame
        float bodyYaw = Mth.m_14189_(partial, e.f_20884_, e.f_20883_);
        double vx = e.m_20185_() - e.f_19854_, vy = e.m_20186_() - e.f_19855_, vz = e.m_20189_() - e.f_19856_;
        double yr = Math.toRadians(bodyYaw);
        double fwdX = -Math.sin(yr), fwdZ = Math.cos(yr);
        // Horizontal motion is projected onto the body's forward and right axes. For example, at
        // yaw 0, moving 0.2 toward +Z gives fwd 0.2 and right 0.
        f.fwd = (float) (vx * fwdX + vz * fwdZ);
        f.right = (float) (vx * -fwdZ + vz * fwdX);
        f.up = (float) vy;
        f.speed = (float) Math.sqrt(vx * vx + vz * vz);
        // The wrapped difference makes a turn across ±180 degrees read as small, not as nearly a
        // full circle. It is in radians per tick.
        f.yawRate = Mth.m_14177_(e.f_20883_ - e.f_20884_) * DEG;

        // look toward the target, clamped relative to the body
        Entity target = e.lookTargetId() < 0 ? null : e.m_9236_().m_6815_(e.lookTargetId());
        if (target != null) {
            double dx = target.m_20185_() - e.m_20185_(), dz = target.m_20189_() - e.m_20189_();
            // The look is aimed from 85% of the body height.
            double dy = target.m_20188_() - (e.m_20186_() + e.m_20206_() * 0.85);
            // atan2 measures from +X, so subtracting 90 degrees converts it to the game's yaw,
            // where 0 faces +Z.
            float want = (float) (Mth.m_14136_(dz, dx) * (180F / Math.PI)) - 90F;
            // Head yaw is limited to 60 degrees either side of the body and pitch to 35 degrees.
            f.lookYaw = Mth.m_14036_(Mth.m_14177_(want - bodyYaw), -60F, 60F) * DEG;
            f.lookPitch = Mth.m_14036_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))),
                    -35F, 35F) * DEG;
        } else {
            f.lookPitch = 0f;
            f.lookYaw = 0f;
        }

        // flinch overlay when newly hurt, weaker during an action
        if (e.f_20916_ > st.lastHurtTime) {
            AnimClip data = d.library.get(d.library.index("flinch"));
            if (data != null) st.controller.overlay(data, f.gameTime + partial,
                    e.clipIndex() >= 0 ? 0.6f : 1f);
        }
        st.lastHurtTime = e.f_20916_;

        st.controller.update(f);

        // fade out while hidden, fade back in otherwise; nothing is drawn once fully faded
        float want = e.vis(2) ? 0f : 1f;
        // Each frame closes a quarter of the gap, so the fade depends on frame rate. Going from 1
        // to 0, alpha drops below 0.01 after 17 frames.
        st.alpha += (want - st.alpha) * Math.min(1f, 0.25f);
        // Returning here skips the shadow, the base rendering and the weapon hiding below, so
        // nothing is left hidden.
        if (st.alpha < 0.01f) return;
        this.f_114477_ = d.shadow * st.alpha;

        // the weapon group is hidden while the glaive is away
        boolean glaiveAway = e.vis(1);
        // The hiding changes the shared display instance, so it must be undone after drawing.
        // Otherwise every later draw of this display would lose the weapon.
        if (glaiveAway) d.instance().hideTagged("weapon", true);

        stack.m_85836_();
        stack.m_252781_(Axis.f_252436_.m_252977_(180F - bodyYaw)); // face along the body yaw
        stack.m_85841_(-d.scale, -d.scale, d.scale);               // flip into rig space
        stack.m_252880_(0f, -1.501f, 0f);                           // shift to the rig origin
        // While dying, a fixed overlay replaces the hurt-based one.
        int overlay = e.f_20919_ > 0 ? OverlayTexture.f_118083_
                : LivingEntityRenderer.m_115338_(e, 0f);
        RigRenderer.draw(d, stack, buffers, light, overlay, f.ageTicks, st.alpha);
        stack.m_85849_();
        if (glaiveAway) d.instance().hideTagged("weapon", false);

        // The base renderer still runs after the rig is drawn. Its name tag is suppressed below.
        super.m_7392_(e, entityYaw, partial, stack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(NyxEntity e) {
        RigDisplay d = e.form() == 0 ? NyxDisplays.f1 : NyxDisplays.f2;
        // The white texture is a fallback used while the form's display is not loaded.
        return d == null ? ResourceLocation.withDefaultNamespace("textures/misc/white.png") : d.texture;
    }

    /** No name tag is shown. */
    @Override
    protected boolean m_6512_(NyxEntity e) {
        return false;
    }
}
