/*
 * Renders the anchor entity with the shared kunai rig display. The display is drawn raised, turned
 * by the entity's yaw and tilted forward. A single controller and frame belong to the renderer and
 * are shared by every anchor. They are advanced with each entity's age before drawing. While the
 * entity glints, the tilt wobbles and the rig is drawn at the constant brightness instead of the
 * world light.
 */
package com.dorbefen.wannaboss.itaru.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigRenderer;
import com.dorbefen.wannaboss.itaru.entity.FlickerAnchorEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Draws the kunai anchor, full-bright and shaking while it glints. */
public class FlickerAnchorRenderer extends EntityRenderer<FlickerAnchorEntity> {
    /**
     * Created from the current display and replaced whenever ItaruDisplays.kunai points at a
     * different instance.
     */
    private AnimController controller;
    private RigDisplay display;
    /**
     * One frame object is reused across every call and entity and is overwritten before each
     * update.
     */
    private final AnimController.Frame frame = new AnimController.Frame();

    public FlickerAnchorRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Set to 0 so the anchor casts no shadow radius.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(FlickerAnchorEntity e, float entityYaw, float partial, PoseStack stack,
                      MultiBufferSource buffers, int light) {
        RigDisplay d = ItaruDisplays.kunai;
        // Until the kunai display exists, nothing is drawn, not even the base renderer's part.
        if (d == null) return;

        if (display != d) {
            display = d;
            controller = d.newController();
        }

        frame.gameTime = e.m_9236_().m_46467_();
        frame.partialTick = partial;
        frame.ageTicks = e.f_19797_ + partial;
        controller.update(frame);

        boolean glint = e.glinting();
        // When glinting, the oscillation times 3 is added to the 62-degree tilt, giving a swing of
        // up to 3 degrees either way. Otherwise the term is 0 and the tilt is fixed.
        float shake = glint ? Mth.m_14031_((e.f_19797_ + partial) * 2.4F) * 3.0F : 0.0F;

        stack.m_85836_();
        stack.m_85837_(0.0, 0.35, 0.0);
        // turn with the entity's yaw and tilt the blade forward
        stack.m_252781_(Axis.f_252436_.m_252977_(-e.m_146908_()));
        stack.m_252781_(Axis.f_252529_.m_252977_(62.0F + shake));
        // The negative x and y scale flips the rig into this renderer's orientation at 1.3 size.
        // The translate that follows is measured in those scaled units.
        stack.m_85841_(-1.3F, -1.3F, 1.3F);
        stack.m_252880_(0.0F, -1.251F, 0.0F);
        RigRenderer.draw(d, stack, buffers, glint ? 15728880 : light,
                OverlayTexture.f_118083_, frame.ageTicks, 1.0F);
        stack.m_85849_();

        // Called after the pose is restored, so the base renderer sees the untouched stack.
        super.m_7392_(e, entityYaw, partial, stack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(FlickerAnchorEntity e) {
        return WannabeBosses.id("textures/entity/itaru/itaru_kunai.png");
    }
}
