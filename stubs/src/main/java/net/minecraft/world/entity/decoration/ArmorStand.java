// Stand-in for Minecraft 1.20.1 (not the real game): an armour stand: a living entity that wears and holds items and does nothing.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ArmorStand extends LivingEntity {
    private boolean invisible, small, showArms, noBasePlate, marker;
    private CompoundTag pose = new CompoundTag();

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
        this.maxUpStep = 0f;
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.f_20529_, level);
        this.m_6034_(x, y, z);
    }

    public boolean isShowArms() { return showArms; }
    public CompoundTag poseTag() { return pose; }

    @Override public boolean m_6094_() { return false; }
    @Override protected void m_7324_(Entity entity) {}
    @Override protected void pushEntities() {}
    @Override public boolean m_6087_() { return super.m_6087_() && !marker; }
    @Override public boolean m_6097_() { return !marker; }

    /** A player's hit knocks the stand over (drops its items); anything else is ignored except the void and kills. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_213877_()) return false;
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) {
            removeStand();
            return false;
        }
        if (m_6673_(source) || invisible || marker) return false;
        // One player hit breaks the stand here and drops only its equipment. In the game a
        // survival player's first hit only shakes the stand, and a second hit within five ticks
        // breaks it and also drops the stand item. Arrows and explosions break it too, and players
        // who may not build cannot break it.
        if (source.m_7639_() instanceof Player) {
            dropContents();
            removeStand();
            return true;
        }
        return false;
    }

    private void removeStand() { m_142687_(RemovalReason.KILLED); }

    private void dropContents() {
        for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
            net.minecraft.world.item.ItemStack s = m_6844_(slot);
            if (!s.m_41619_()) {
                m_9236_().m_7967_(new net.minecraft.world.entity.item.ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.0, m_20189_(), s.m_41777_()));
                m_8061_(slot, net.minecraft.world.item.ItemStack.f_41583_);
            }
        }
    }

    @Override public void m_7023_(Vec3 input) { if (!m_20068_()) super.m_7023_(Vec3.f_82478_); }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        saveEquipment(tag);
        tag.m_128379_("Invisible", invisible);
        tag.m_128379_("Small", small);
        tag.m_128379_("ShowArms", showArms);
        tag.m_128379_("NoBasePlate", noBasePlate);
        if (marker) tag.m_128379_("Marker", true);
        tag.m_128365_("Pose", pose.copy());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        loadEquipment(tag);
        invisible = tag.m_128471_("Invisible");
        m_6842_(invisible);
        small = tag.m_128471_("Small");
        showArms = tag.m_128471_("ShowArms");
        noBasePlate = tag.m_128471_("NoBasePlate");
        marker = tag.m_128471_("Marker");
        if (marker) f_19794_ = true;
        pose = tag.m_128469_("Pose");
    }
}
