// Stand-in for Minecraft 1.20.1 (not the real game): a fireball-like projectile pushed by a constant power each tick.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double f_36813_, f_36814_, f_36815_;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) { super(type, level); }

    @Override protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        moveAndHit();
        if (m_213877_()) return;
        Vec3 v = m_20184_();
        faceMotion(v);
        // This stub always keeps 0.95 of the motion, unlike Minecraft, where the projectile keeps
        // only 0.8 in water.
        m_20334_(v.f_82479_ * 0.95 + f_36813_, v.f_82480_ * 0.95 + f_36814_, v.f_82481_ * 0.95 + f_36815_);
        if (f_19797_ > 1200) m_146870_();
    }

    @Override public boolean m_6087_() { return true; }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("PowerX", f_36813_);
        tag.m_128347_("PowerY", f_36814_);
        tag.m_128347_("PowerZ", f_36815_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_36813_ = tag.m_128459_("PowerX");
        f_36814_ = tag.m_128459_("PowerY");
        f_36815_ = tag.m_128459_("PowerZ");
    }
}
