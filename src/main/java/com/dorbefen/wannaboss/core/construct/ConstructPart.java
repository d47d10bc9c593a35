/*
 * One hittable volume of a construct, whose bone name and lx, ly, lz offset
 * ConstructEntity.placeParts feeds to the bone probe each tick before centring this hitbox
 * vertically on the resulting point. Hits on a part are forwarded to the parent's hurtPart, which
 * applies the guard, invulnerability and integrity rules; resize and setActive change the volume
 * at runtime.
 */
package com.dorbefen.wannaboss.core.construct;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.entity.PartEntity;

/**
 * One hittable volume of a construct, parked on a bone each tick by
 * {@link ConstructEntity#placeParts}. Parts carry their own size, and
 * {@link #resize} changes it at runtime.
 */
public class ConstructPart extends PartEntity<ConstructEntity> {
    /** Part name; {@link ConstructEntity#part} looks parts up by it. */
    public final String name;
    /** Bone the part follows. */
    public final String bone;
    /**
     * Offset from the bone in model space, before the parent's displayScale is applied.
     */
    public final float lx, ly, lz;
    private EntityDimensions size;
    private boolean active = true;

    public ConstructPart(ConstructEntity parent, String name, String bone,
                         float lx, float ly, float lz, float width, float height) {
        super(parent);
        this.name = name;
        this.bone = bone;
        this.lx = lx;
        this.ly = ly;
        this.lz = lz;
        this.size = EntityDimensions.m_20395_(width, height);
        // Runs after size is stored because m_6972_ reads size back; resize keeps the same order.
        m_6210_();
    }

    public boolean isActive() { return active; }

    public void setActive(boolean on) { this.active = on; }

    public void resize(float width, float height) {
        this.size = EntityDimensions.m_20395_(width, height);
        m_6210_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() { return active && !getParent().m_213877_(); }

    @Nullable
    @Override
    public ItemStack m_142340_() { return getParent().m_142340_(); }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // An inactive part refuses every hit before the parent sees it, so setActive(false)
        // disables just this volume.
        if (!active || m_6673_(source)) return false;
        return getParent().hurtPart(this, source, amount);
    }

    /**
     * Treats the parent as the same entity as this part.
     */
    @Override
    public boolean m_7306_(Entity e) { return this == e || getParent() == e; }

    @Override
    public EntityDimensions m_6972_(Pose pose) { return size; }

    @Override
    public boolean m_142391_() { return false; }
}
