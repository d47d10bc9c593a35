// Stand-in for Minecraft 1.20.1 (not the real game): a head/body/arms/legs model built from named child parts.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head, hat, body, rightArm, leftArm;
    public final ModelPart f_102813_, f_102814_;
    public boolean f_102817_;

    public HumanoidModel(ModelPart root) { this(root, RenderType::m_110458_); }

    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        head = root.m_171324_("head");
        hat = root.m_171324_("hat");
        body = root.m_171324_("body");
        rightArm = root.m_171324_("right_arm");
        leftArm = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
    }

    protected List<ModelPart> parts() { return List.of(head, hat, body, rightArm, leftArm, f_102813_, f_102814_); }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
        // Every part is drawn at full size even when young is set, while the game's
        // AgeableListModel scales the head and body for young models.
        for (ModelPart p : parts()) p.m_104306_(pose, out, light, overlay, r, g, b, a);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        for (ModelPart p : parts()) p.m_233569_();
        head.f_104204_ = netHeadYaw * ((float) Math.PI / 180f);
        head.f_104203_ = headPitch * ((float) Math.PI / 180f);
        hat.copyFrom(head);
        // Only the walking swing is applied here, while the game also adds idle arm sway, the
        // attack swing and held-item arm poses.
        float swing = (float) Math.cos(limbSwing * 0.6662f) * limbSwingAmount;
        rightArm.f_104203_ += (float) Math.cos(limbSwing * 0.6662f + Math.PI) * 2f * limbSwingAmount * 0.5f;
        leftArm.f_104203_ += swing;
        f_102813_.f_104203_ += swing * 1.4f;
        f_102814_.f_104203_ += (float) Math.cos(limbSwing * 0.6662f + Math.PI) * 1.4f * limbSwingAmount;
        if (f_102609_) {
            f_102813_.f_104203_ = -1.4137f;
            f_102814_.f_104203_ = -1.4137f;
        }
        if (f_102817_) body.f_104203_ += 0.5f;
    }

    /** Copies the pose and flags onto another humanoid model (what the armor layer does before drawing). */
    public void copyPropertiesTo(HumanoidModel<?> other) {
        super.copyPropertiesTo(other);
        other.f_102817_ = f_102817_;
        other.head.copyFrom(head);
        other.hat.copyFrom(hat);
        other.body.copyFrom(body);
        other.rightArm.copyFrom(rightArm);
        other.leftArm.copyFrom(leftArm);
        other.f_102813_.copyFrom(f_102813_);
        other.f_102814_.copyFrom(f_102814_);
    }
}
