package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.fight.ClientFightState;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigInstance;
import com.dorbefen.wannaboss.core.client.rig.RigRenderer;
import com.dorbefen.wannaboss.core.client.tempo.ClientBreath;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;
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

/**
 * Draws Varyn with the rig for his current form and a per-entity {@link AnimController}
 * driven by movement, look target, hurt flinches and the synced clip.
 */
public class VarynRenderer extends EntityRenderer<VarynEntity> {

    /** Degrees to radians. */
    private static final float DEG = (float) (Math.PI / 180.0);

    /** The rig plus its controller. One display, one controller. */
    static final class State {
        final RigDisplay display;
        final AnimController controller;
        final AnimController.Frame frame = new AnimController.Frame();
        final VarynLook look = new VarynLook();
        float alpha = 1.0f;
        int lastHurtTime;

        State(RigDisplay display) {
            this.display = display;
            this.controller = display.newController();
            // Start without the display's additive layers.
            this.controller.clearAdditives();
        }
    }

    public VarynRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 1.0f;
    }

    /** The rig display for the given form. */
    static RigDisplay displayFor(int form) {
        return switch (form) {
            case 1 -> VarynDisplays.cracked;
            case 2 -> VarynDisplays.unmasked;
            default -> VarynDisplays.masked;
        };
    }

    @Override
    public void m_7392_(VarynEntity entity, float entityYaw, float partial,
                        PoseStack stack, MultiBufferSource buffers, int light) {
        RigDisplay display = displayFor(entity.form());
        if (display == null) return;

        State state = entity.clientState instanceof State s && s.display == display ? s : null;
        if (state == null) {
            state = new State(display);
            entity.clientState = state;
            state.controller.onMarker(marker -> VarynClientFx.onMarker(entity, marker));
        }

        var frame = state.frame;
        frame.gameTime = entity.m_9236_().m_46467_();
        frame.partialTick = partial;
        frame.ageTicks = entity.f_19797_ + partial;
        frame.actionClip = entity.clipIndex();
        frame.actionStart = entity.clipStart();
        frame.moveFullSpeed = 0.055f;

        // Movement direction and intensity, straight from the move delta.
        float bodyYaw = Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_);
        double vx = entity.m_20185_() - entity.f_19854_;
        double vy = entity.m_20186_() - entity.f_19855_;
        double vz = entity.m_20189_() - entity.f_19856_;
        double yr = Math.toRadians(bodyYaw);
        double fx = -Math.sin(yr), fz = Math.cos(yr);    // forward unit (yaw 0 = +Z)
        frame.fwd = (float) (vx * fx + vz * fz);
        frame.right = (float) (vx * -fz + vz * fx);
        frame.up = (float) vy;
        frame.speed = (float) Math.sqrt(vx * vx + vz * vz);
        frame.yawRate = Mth.m_14177_(entity.f_20883_ - entity.f_20884_) * DEG;

        // Head tracking toward the synced look target, clamped relative to the body.
        Entity target = entity.lookTargetId() < 0 ? null
                : entity.m_9236_().m_6815_(entity.lookTargetId());
        if (target != null) {
            double dx = target.m_20185_() - entity.m_20185_();
            double dz = target.m_20189_() - entity.m_20189_();
            double dy = target.m_20188_() - (entity.m_20186_() + 2.7);   // approximate head height
            float yawWant = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0f;
            frame.lookYaw = Mth.m_14036_(Mth.m_14177_(yawWant - bodyYaw), -55.0f, 55.0f) * DEG;
            frame.lookPitch = Mth.m_14036_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))), -30.0f, 30.0f) * DEG;
        } else {
            frame.lookPitch = 0;
            frame.lookYaw = 0;
        }

        // A flinch on any new hurt, played as an overlay; half weight while a clip is playing.
        if (entity.f_20916_ > state.lastHurtTime) {
            AnimClip flinch = display.library.get("flinch");
            if (flinch != null) {
                state.controller.overlay(flinch, frame.gameTime + partial, entity.clipIndex() >= 0 ? 0.5f : 1f);
            }
        }
        state.lastHurtTime = entity.f_20916_;

        state.controller.update(frame);

        // Shader inputs for this frame, read from the breath and fight state under this entity's scope.
        VarynLook look = state.look;
        String scope = entity.slot() >= 0
                ? FalseSkyRealm.scope(entity.slot())
                : "varyn#cmd" + entity.m_19879_();
        ClientBreath.Moment breath = ClientBreath.at(scope, "breath", frame.gameTime, partial);
        float full = breath == null ? 0.5f : breath.fullness();
        boolean holding = breath != null && breath.stage() == ClientBreath.Stage.HOLD;
        look.breath = holding ? 1.0f : 0.3f + 0.7f * full;
        look.breathWhite = holding ? 1.0f : 0.0f;
        look.eyes = ClientFightState.get(scope, "v.eyes", 1f, partial);
        look.anchor = ClientFightState.get(scope, "v.anchor", 0f, partial);
        look.star = ClientFightState.get(scope, "v.star", 0.25f, partial);
        // A slow throb so the cracks never hold still.
        look.crack = ClientFightState.get(scope, "v.crack", 1f, partial)
                * (0.85f + 0.15f * Mth.m_14031_(frame.ageTicks * 0.31f));
        look.panel = 0.35f + 0.5f * full;
        look.blade = ClientFightState.get(scope, "v.blade", 1f, partial);
        look.bladeAway = entity.vis(1);

        breathe(state.controller, full, holding);
        if (look.bladeAway) hideBlade(state.controller);

        // Fade out while visibility flag 8 is set, and back in when it clears.
        float targetAlpha = entity.vis(8) ? 0f : 1f;
        state.alpha += (targetAlpha - state.alpha) * 0.4f;
        if (state.alpha < 0.01f) return;
        this.f_114477_ = display.shadow * state.alpha;

        stack.m_85836_();
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));
        // Mirror X and Y into the rig's model space.
        stack.m_85841_(-display.scale, -display.scale, display.scale);
        stack.m_252880_(0.0f, -1.501f, 0.0f);
        // No overlay while dying; otherwise the red tint while hurt.
        int overlay = entity.f_20919_ > 0
                ? OverlayTexture.f_118083_
                : OverlayTexture.m_118093_(OverlayTexture.m_118088_(0), OverlayTexture.m_118096_(entity.f_20916_ > 0));
        VarynLook.current = look;
        try {
            RigRenderer.draw(display, stack, buffers, light, overlay, frame.ageTicks, state.alpha);
        } finally {
            VarynLook.current = null;
        }
        stack.m_85849_();
        VarynBladeTrail.draw(entity, state.controller, display, stack, buffers, partial, look, bodyYaw);
        super.m_7392_(entity, entityYaw, partial, stack, buffers, light);
    }

    /**
     * Breath: additive pitch on chest, spine and head and a lift of both shoulders,
     * scaled by the breath fullness (slightly over full while holding).
     */
    private static void breathe(AnimController controller, float full, boolean holding) {
        RigInstance rig = controller.rig;
        int chest = rig.bone("chest"), spine = rig.bone("spine"),
                head = rig.bone("head"),
                shoulderR = rig.bone("shoulder_r"), shoulderL = rig.bone("shoulder_l");
        float amount = holding ? 1.05f : full;
        rig.parts[chest].f_104203_ += -1.6f * DEG * amount;
        rig.parts[spine].f_104203_ += -0.4f * DEG * amount;
        rig.parts[head].f_104203_ += 1.3f * DEG * amount;
        rig.parts[shoulderR].f_104201_ += -0.3f * amount;
        rig.parts[shoulderL].f_104201_ += -0.3f * amount;
    }

    /**
     * Zeroes the hilt's three scale terms after the controller update, so the blade
     * is hidden for this frame.
     */
    private static void hideBlade(AnimController controller) {
        RigInstance rig = controller.rig;
        int h = rig.bone("hilt");
        if (h >= 0) {
            rig.parts[h].f_233553_ = 0;
            rig.parts[h].f_233554_ = 0;
            rig.parts[h].f_233555_ = 0;
        }
    }

    @Override
    public ResourceLocation m_5478_(VarynEntity entity) {
        RigDisplay display = displayFor(entity.form());
        return display == null ? VarynDisplays.tex("varyn") : display.texture;
    }

    @Override
    protected boolean m_6512_(VarynEntity entity) {
        return false;
    }

    /** Never frustum-culled. */
    @Override
    public boolean m_5523_(VarynEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        return true;
    }
}
