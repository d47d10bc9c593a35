/*
 * Draws a prop entity using the rig display looked up from the entity's display key; if there is
 * no match, nothing is drawn. The entity's clientState holds the animation controller. Each render
 * fills a shared frame with the synced clip, leaves every motion and look input at zero, and
 * updates the controller. It then rotates, scales and offsets the pose stack and draws the rig
 * with the entity's alpha.
 */
package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigRenderer;
import com.dorbefen.wannaboss.varyn.entity.VarynPropEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders Varyn's props ({@link VarynPropEntity}) with the rig named by the
 * entity's display, animated by the entity's synced clip.
 */
public class VarynPropRenderer<T extends VarynPropEntity> extends EntityRenderer<T> {

    /**
     * Shared by every prop and every call; each render rewrites the fields set below before the
     * controller reads them.
     */
    private static final AnimController.Frame FRAME = new AnimController.Frame();

    public VarynPropRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partial,
                        PoseStack stack, MultiBufferSource buffers, int light) {
        RigDisplay display = RigDisplay.get(entity.display());
        if (display == null) return;

        // Rebuild the controller when the slot holds something else, or holds a controller for
        // another rig instance, as after the entity's display key changes.
        if (!(entity.clientState instanceof AnimController ctl) || ctl.rig != display.instance()) {
            entity.clientState = display.newController();
        }
        var ctl = (AnimController) entity.clientState;
        var frame = FRAME;
        frame.gameTime = entity.m_9236_().m_46467_();
        frame.partialTick = partial;
        frame.ageTicks = entity.f_19797_ + partial;
        frame.actionClip = entity.clipIndex();
        frame.actionStart = entity.clipStart();
        // Props are not driven by movement or look, so those inputs stay zero.
        frame.speed = 0;
        frame.lookPitch = 0;
        frame.lookYaw = 0;
        frame.yawRate = 0;
        frame.up = 0;
        frame.right = 0;
        frame.fwd = 0;
        ctl.update(frame);

        // Interpolates from last tick's yaw to this tick's yaw by the partial tick.
        float yaw = Mth.m_14189_(partial, entity.f_19859_, entity.m_146908_());
        float s = entity.scale();
        stack.m_85836_();
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0f - yaw));
        // Mirror X and Y into the rig's model space, scaled by the display and the entity.
        stack.m_85841_(-display.scale * s, -display.scale * s, display.scale * s);
        // Applied after the scale, so this offset is in scaled rig units.
        stack.m_252880_(0.0f, -1.501f, 0.0f);
        RigRenderer.draw(display, stack, buffers, light, OverlayTexture.f_118083_, frame.ageTicks, entity.alpha());
        // Popped before the base call so it sees the caller's unmodified pose.
        stack.m_85849_();
        super.m_7392_(entity, entityYaw, partial, stack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        RigDisplay display = RigDisplay.get(entity.display());
        // Falls back to a fixed texture when the display key has no rig.
        return display == null ? VarynDisplays.tex("varyn") : display.texture;
    }

    @Override
    protected boolean m_6512_(T entity) {
        return false;
    }
}
