// Stand-in for Minecraft 1.20.1 (not the real game): a model posed from an entity each frame.
package net.minecraft.client.model;

import java.util.function.Function;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> extends Model {
    public float attackTime;
    public boolean f_102609_;
    public boolean young;

    protected EntityModel() { this(RenderType::m_110458_); }

    protected EntityModel(Function<ResourceLocation, RenderType> renderType) { super(renderType); }

    /** Poses the model: walk cycle, age in ticks, head turn and pitch (degrees). */
    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    public void copyPropertiesTo(EntityModel<?> other) {
        other.attackTime = attackTime;
        other.f_102609_ = f_102609_;
        other.young = young;
    }
}
