// Stand-in for Minecraft 1.20.1 (not the real game): an arrow: falls, hits for speed x base damage, sticks in blocks.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    public Pickup f_36705_ = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private byte pierceLevel;
    private boolean inGround;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        m_5602_(shooter);
        if (shooter instanceof Player) f_36705_ = Pickup.ALLOWED;
    }

    @Override protected void m_8097_() {}

    public void m_36781_(double damage) { baseDamage = damage; }
    public void m_36767_(byte level) { pierceLevel = level; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // An arrow stuck here stays stuck until the 1200-tick despawn, even if its block is
        // removed; in Minecraft, an arrow whose block is gone falls free again.
        if (inGround) {
            if (++life >= 1200) m_146870_();
            return;
        }
        moveAndHit();
        if (m_213877_() || inGround) return;
        Vec3 v = m_20184_();
        faceMotion(v);
        // This stub always slows the arrow by 0.99, unlike Minecraft, where the arrow slows by 0.6
        // while in water.
        m_20334_(v.f_82479_ * 0.99, v.f_82480_ * 0.99 - (m_20068_() ? 0.0 : 0.05), v.f_82481_ * 0.99);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.m_82443_();
        int damage = (int) Math.ceil(Math.max(0.0, m_20184_().m_82553_() * baseDamage));
        Entity owner = m_19749_();
        if (target.m_6469_(m_269291_().arrow(this, owner), damage)) {
            if (pierceLevel <= 0) m_146870_();
        } else {
            m_20256_(m_20184_().m_82490_(-0.1));
            m_146922_(m_146908_() + 180.0f);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        inGround = true;
        m_20256_(Vec3.f_82478_);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("damage", baseDamage);
        tag.m_128344_("PierceLevel", pierceLevel);
        tag.m_128344_("pickup", (byte) f_36705_.ordinal());
        tag.m_128379_("inGround", inGround);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("damage")) baseDamage = tag.m_128459_("damage");
        pierceLevel = tag.m_128445_("PierceLevel");
        f_36705_ = Pickup.values()[Math.max(0, Math.min(2, tag.m_128445_("pickup")))];
        inGround = tag.m_128471_("inGround");
    }
}
