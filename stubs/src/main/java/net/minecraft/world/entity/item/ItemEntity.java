// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): a dropped item stack: falls, ages, and is picked up by players that touch it.
package net.minecraft.world.entity.item;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.m_135353_(ItemEntity.class, EntityDataSerializers.f_135033_);
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private static final int INFINITE_LIFETIME = -32768;

    private int age;
    private int pickupDelay;
    private int health = 5;
    @Nullable private UUID thrower;
    @Nullable private UUID target;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.f_46441_.m_188500_() * 0.2 - 0.1, 0.2, level.f_46441_.m_188500_() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        m_20334_(dx, dy, dz);
        setItem(stack);
        m_146922_(level.f_46441_.m_188501_() * 360.0f);
    }

    @Override protected void m_8097_() { f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_); }

    public ItemStack m_32055_() { return f_19804_.m_135370_(DATA_ITEM); }
    public void setItem(ItemStack stack) { f_19804_.m_135381_(DATA_ITEM, stack); }

    public void m_32010_(int ticks) { pickupDelay = ticks; }
    public void m_32061_() { pickupDelay = 0; }
    public void m_149678_() { age = INFINITE_LIFETIME; }

    public void m_266426_(@Nullable UUID target) { this.target = target; }
    public void setThrower(@Nullable UUID thrower) { this.thrower = thrower; }
    @Nullable public UUID getTarget() { return target; }

    /** The entity that threw the item, if it is still around. */
    @Nullable public Entity m_19749_() {
        if (thrower != null && m_9236_() instanceof ServerLevel level) return level.m_8791_(thrower);
        return null;
    }

    @Override
    public void m_8119_() {
        if (m_32055_().m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        if (!m_20096_() || m_20184_().m_165925_() > 1.0E-5 || (f_19797_ + m_19879_()) % 4 == 0) {
            m_6478_(MoverType.SELF, m_20184_());
            // Ground friction is fixed at 0.6 here; the game multiplies 0.98 by the friction of
            // the block below.
            float friction = m_20096_() ? 0.6f * 0.98f : 0.98f;
            m_20256_(m_20184_().m_82542_(friction, 0.98, friction));
            if (m_20096_()) {
                Vec3 v = m_20184_();
                if (v.f_82480_ < 0.0) m_20256_(v.m_82542_(1.0, -0.5, 1.0));
            }
        }
        if (age != INFINITE_LIFETIME) age++;
        if (!m_9236_().f_46443_) {
            // The item is simply discarded here; Forge first posts an ItemExpireEvent, which can
            // extend the lifespan instead.
            if (age != INFINITE_LIFETIME && age >= lifespan) {
                m_146870_();
                return;
            }
            // Pickup runs from the item's own tick here. In the game, each player's movement step
            // calls playerTouch on entities within its box grown by these margins, and items also
            // merge with nearby equal stacks, which never happens here.
            for (Player p : m_9236_().m_6443_(Player.class, m_20191_().m_82377_(1.0, 0.5, 1.0), p -> !p.m_5833_() && p.m_6084_())) {
                playerTouch(p);
                if (m_213877_()) break;
            }
        }
    }

    /** A player touches the item: it goes into their inventory when allowed (no delay, no other target). */
    public void playerTouch(Player player) {
        if (m_9236_().f_46443_ || pickupDelay != 0) return;
        if (target != null && !target.equals(player.m_20148_())) return;
        ItemStack stack = m_32055_();
        int before = stack.m_41613_();
        if (player.m_150109_().m_36054_(stack)) {
            player.take(this, before);
            m_146870_();
            stack.m_41764_(before);
        } else if (stack.m_41613_() < before) {
            player.take(this, before - stack.m_41613_());
            setItem(stack);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Skips the game's item immunities: nether stars ignore explosions and fire-resistant
        // items ignore fire. The item's onDestroyed hook also never runs here.
        if (m_6673_(source)) return false;
        if (m_9236_().f_46443_ || m_213877_()) return false;
        markHurtNow();
        health = (int) (health - amount);
        if (health <= 0) m_146870_();
        return true;
    }

    private void markHurtNow() { f_19864_ = true; }

    @Override public boolean m_6097_() { return false; }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.putShort("Health", (short) health);
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        tag.m_128405_("Lifespan", lifespan);
        if (thrower != null) tag.m_128362_("Thrower", thrower);
        if (target != null) tag.m_128362_("Owner", target);
        if (!m_32055_().m_41619_()) tag.m_128365_("Item", m_32055_().m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        health = tag.getShort("Health");
        age = tag.getShort("Age");
        if (tag.m_128441_("PickupDelay")) pickupDelay = tag.getShort("PickupDelay");
        if (tag.m_128441_("Lifespan")) lifespan = tag.m_128451_("Lifespan");
        if (tag.m_128403_("Thrower")) thrower = tag.m_128342_("Thrower");
        if (tag.m_128403_("Owner")) target = tag.m_128342_("Owner");
        setItem(ItemStack.m_41712_(tag.m_128469_("Item")));
        if (m_32055_().m_41619_()) m_146870_();
    }
}
