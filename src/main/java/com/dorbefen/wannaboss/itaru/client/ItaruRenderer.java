/*
 * Draws the boss avatar with a rig picked from its form and the reduced-blood setting, and keeps
 * per-entity animation state in the entity's clientState slot. On each call it rebuilds a frame of
 * movement, look and action-clip inputs and passes it to the controller, whose clip markers go to
 * ItaruClientFx. It adds a flinch overlay when the hurt counter rises, eases alpha toward the
 * visibility flag, and draws the rig through RigRenderer. State is rebuilt whenever the chosen
 * display changes, and its alpha carries over.
 */
package com.dorbefen.wannaboss.itaru.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigRenderer;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Rigged render of the P1/P2 avatar. The {@link AnimController} drives the body; cast effects
 * come from {@link ItaruClientFx} through clip markers.
 */
public class ItaruRenderer extends EntityRenderer<ItaruEntity> {
    private static final float DEG = 0.017453292F;

    /**
     * Per-entity cache holding the display it was built for, a controller of its own, a reused
     * frame object, the current fade alpha and the last hurt counter seen.
     */
    static final class State {
        final RigDisplay display;
        final AnimController controller;
        final AnimController.Frame frame = new AnimController.Frame();
        float alpha = 1f;
        int lastHurtTime;
        State(RigDisplay display) {
            this.display = display;
            this.controller = display.newController();
        }
    }

    public ItaruRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.5f;
    }

    /**
     * Form 0 picks a P1 variant and any other form picks a P2 variant; the result may be null,
     * which the caller checks.
     */
    static RigDisplay displayFor(int form) {
        boolean reduced = CoreConfig.reducedBlood();
        if (form == 0) return reduced ? ItaruDisplays.p1Reduced : ItaruDisplays.p1;
        return reduced ? ItaruDisplays.p2Reduced : ItaruDisplays.p2;
    }

    @Override
    public void m_7392_(ItaruEntity e, float entityYaw, float partial, PoseStack stack,
                       MultiBufferSource buffers, int light) {
        RigDisplay d = displayFor(e.form());
        if (d == null) return;            // no model available for this form

        // A stored state is reused only if it was built for this exact display, so a form change
        // or a reduced-blood toggle builds a fresh controller.
        State st = (e.clientState instanceof State s && s.display == d) ? s : null;
        if (st == null) {
            st = new State(d);
            // A replaced state hands over its alpha; a first state starts at 0 when vis(1) is set,
            // so a boss that spawns hidden does not pop in.
            float carried = (e.clientState instanceof State prev) ? prev.alpha
                    : (e.vis(1) ? 0f : 1f);
            st.alpha = carried;           // survive form-model swap without flicker
            e.clientState = st;
            // The marker listener is attached once per new controller and binds effects to this
            // entity.
            st.controller.onMarker(m -> ItaruClientFx.onMarker(e, m));
        }

        // ---- build state frame ----
        AnimController.Frame f = st.frame;
        f.gameTime = e.m_9236_().m_46467_();
        f.partialTick = partial;
        f.ageTicks = e.f_19797_ + partial;
        f.actionClip = e.clipIndex();
        f.actionStart = e.clipStart();
        float bodyYaw = Mth.m_14189_(partial, e.f_20884_, e.f_20883_);
        // locomotion relative to body facing
        double vx = e.m_20185_() - e.f_19854_, vy = e.m_20186_() - e.f_19855_, vz = e.m_20189_() - e.f_19856_;
        double bodyRad = Math.toRadians(bodyYaw);
        // Example: bodyYaw 0 gives forward (0, 1) and right (-1, 0), so moving 0.1 along +z yields
        // fwd 0.1, and 0.1 along +x yields right -0.1.
        double fwdX = -Math.sin(bodyRad), fwdZ = Math.cos(bodyRad);
        double rightX = -fwdZ, rightZ = fwdX;
        f.fwd = (float)(vx * fwdX + vz * fwdZ);
        f.right = (float)(vx * rightX + vz * rightZ);
        f.up = (float) vy;
        float planar = (float) Math.sqrt(vx * vx + vz * vz);
        f.speed = planar;
        f.moveFullSpeed = 0.16f;
        f.yawRate = Mth.m_14177_(e.f_20883_ - e.f_20884_) * DEG;
        // A negative id means there is no look target.
        Entity target = e.lookTargetId() < 0 ? null : e.m_9236_().m_6815_(e.lookTargetId());
        if (target != null) {
            double dx = target.m_20185_() - e.m_20185_(), dz = target.m_20189_() - e.m_20189_();
            double dy = target.m_20188_() - (e.m_20186_() + e.m_20206_() * 0.9);
            // Uses the same yaw convention as bodyYaw: a target straight along +z gives atan2(1,
            // 0) = 90°, minus 90 = 0.
            float wantYaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;   // world yaw toward the target
            // The yaw offset from the body is clamped to ±60 and pitch below to ±35, both before
            // scaling by DEG.
            f.lookYaw = Mth.m_14036_(Mth.m_14177_(wantYaw - bodyYaw), -60f, 60f) * DEG;
            double pitch = Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
            f.lookPitch = Mth.m_14036_((float) -pitch, -35f, 35f) * DEG;
        } else {
            f.lookPitch = 0f;
            f.lookYaw = 0f;
        }

        // ---- hit reaction ----
        if (e.f_20916_ > st.lastHurtTime) {
            AnimClip flinch = d.library.get(d.library.index("flinch"));
            if (flinch != null)
                st.controller.overlay(flinch, f.gameTime + partial, e.clipIndex() >= 0 ? 0.5f : 1.0f);
        }
        // Stored on every call, so a falling counter never triggers a flinch.
        st.lastHurtTime = e.f_20916_;

        st.controller.update(f);

        // ---- visibility ----
        float want = e.vis(1) ? 0f : 1f;
        // Closes 35% of the gap per call: from 1 toward 0 it goes 0.65, 0.42, … and drops under
        // 0.01 after 11 calls. The controller has already updated, so animation keeps advancing
        // while hidden.
        st.alpha += (want - st.alpha) * 0.35f;     // smooth fade in & out
        if (st.alpha < 0.01f) return;

        this.f_114477_ = d.shadow * st.alpha;
        stack.m_85836_();
        // Because Y is negated by the scale, the -1.501 shift that follows raises the model by
        // 1.501 × scale.
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        // flip the rig upright
        stack.m_85841_(-d.scale, -d.scale, d.scale);
        stack.m_252880_(0.0F, -1.501F, 0.0F);
        // vis(2) takes priority, then a positive f_20919_ gives the default overlay, and otherwise
        // the overlay combines 0 with whether the hurt counter is positive.
        int overlay = e.vis(2) ? OverlayTexture.m_118093_(OverlayTexture.m_118088_(1.0F), OverlayTexture.m_118096_(false))
                : e.f_20919_ > 0 ? OverlayTexture.f_118083_
                : OverlayTexture.m_118093_(OverlayTexture.m_118088_(0.0F), OverlayTexture.m_118096_(e.f_20916_ > 0));
        RigRenderer.draw(d, stack, buffers, light, overlay, f.ageTicks, st.alpha);
        stack.m_85849_();
        // Called after the pop, so the base renderer sees the untransformed pose.
        super.m_7392_(e, entityYaw, partial, stack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(ItaruEntity e) {
        RigDisplay d = displayFor(e.form());
        // Falls back to a fixed texture when no display exists for the form.
        return d != null ? d.texture : WannabeBosses.id("textures/entity/itaru/itaru.png");
    }

    @Override
    protected boolean m_6512_(ItaruEntity e) {
        return false;
    }

}
