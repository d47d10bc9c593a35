/*
 * Draws each helper entity with the RigDisplay its kind names, keeping a per-entity animation
 * controller on the entity's clientState. Each frame it fills an AnimController.Frame from the
 * entity's tick and motion, advances the controller and eases an alpha toward the entity's fade.
 * It then applies the pose transforms and hands the display to RigRenderer. Nothing is drawn while
 * the kind has no registered display or the eased alpha is below 0.01.
 */
package com.dorbefen.wannaboss.nyx.client;

import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigRenderer;
import com.dorbefen.wannaboss.nyx.entity.NyxHelper;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders Nyx's helper entities through their rig displays, fading them in and out.
 */
public class NyxHelperRenderer extends EntityRenderer<NyxHelper> {
    private static final float DEG = 0.017453292F;

    public NyxHelperRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // This is the starting shadow value; render replaces it with the display's shadow times
        // alpha.
        this.f_114477_ = 0.4F;
    }

    @Override
    public ResourceLocation m_5478_(NyxHelper entity) {
        RigDisplay d = RigDisplay.get(entity.kind.display);
        // A kind without a registered display falls back to a plain white texture.
        return d == null
                ? ResourceLocation.withDefaultNamespace("textures/misc/white.png")
                : d.texture;
    }

    /**
     * One instance per entity: frame is reused on every render, and alpha starts at 0.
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

    @Override
    public void m_7392_(NyxHelper e, float entityYaw, float partial, PoseStack stack,
                        MultiBufferSource buffers, int light) {
        RigDisplay d = RigDisplay.get(e.kind.display);
        if (d == null) {
            return;
        }
        // Cached per-entity state, rebuilt when the display changes.
        Object cs = e.clientState;
        // A new State is built when none is cached or when the cached one belongs to a different
        // RigDisplay instance.
        State st = cs instanceof State known && known.display == d ? known : null;
        if (st == null) {
            st = new State(d);
            e.clientState = st;
        }
        AnimController.Frame f = st.frame;
        f.gameTime = e.m_9236_().m_46467_();
        f.partialTick = partial;
        f.ageTicks = e.f_19797_ + partial;
        f.actionClip = e.clipIndex();
        f.actionStart = e.clipStart();
        // Body yaw is interpolated by partial between the previous tick's value and the current
        // one.
        float bodyYaw = Mth.m_14189_(partial, e.f_20884_, e.f_20883_);
        // Motion since the last tick, in body-local axes.
        double vx = e.m_20185_() - e.f_19854_;
        double vy = e.m_20186_() - e.f_19855_;
        double vz = e.m_20189_() - e.f_19856_;
        double yr = Math.toRadians(bodyYaw);
        double fx = -Math.sin(yr);
        double fz = Math.cos(yr);
        // Projects horizontal motion onto the body's facing; at yaw 0 the forward vector is (0,
        // 1), so fwd is vz and right is -vx.
        f.fwd = (float) (vx * fx + vz * fz);
        f.right = (float) (vx * -fz + vz * fx);
        f.up = (float) vy;
        f.speed = (float) Math.sqrt(vx * vx + vz * vz);
        // The per-tick body yaw change, wrapped and then converted from degrees to radians with
        // DEG.
        f.yawRate = Mth.m_14177_(e.f_20883_ - e.f_20884_) * DEG;
        // Helpers get no head look, so both angles stay zero.
        f.lookPitch = 0.0F;
        f.lookYaw = 0.0F;
        // The controller updates before the alpha check, so animation and springs keep running
        // while the helper is invisible.
        st.controller.update(f);

        // Target alpha: the entity's fade times an 8-tick fade-in; alpha eases toward it.
        float want = e.fade() * Mth.m_14036_((e.f_19797_ + partial) / 8.0F, 0.0F, 1.0F);
        // Each frame closes 30% of the gap, so moving from 0 toward 1 alpha goes 0.3, 0.51, 0.657.
        // Just after spawn, want is near 0, so the first frames are skipped by the 0.01 cut-off.
        st.alpha += (want - st.alpha) * 0.3F;
        if (st.alpha < 0.01F) {
            return;
        }
        this.f_114477_ = d.shadow * st.alpha;

        stack.m_85836_();
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        // The negative x and y scale flip the model; the translation after it works in scaled
        // space, so it lifts the model by 1.501 times the display scale.
        stack.m_85841_(-d.scale, -d.scale, d.scale);
        stack.m_252880_(0.0F, -1.501F, 0.0F);
        int overlay = LivingEntityRenderer.m_115338_(e, 0.0F);
        RigRenderer.draw(d, stack, buffers, light, overlay, f.ageTicks, st.alpha);
        // The push above is always matched here, because both early returns happen before it.
        stack.m_85849_();
        // The base renderer receives the stack after the pop.
        super.m_7392_(e, entityYaw, partial, stack, buffers, light);
    }

    @Override
    protected boolean m_6512_(NyxHelper e) {
        return false;
    }
}
