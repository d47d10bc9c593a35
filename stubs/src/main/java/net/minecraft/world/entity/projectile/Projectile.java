// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): a flying projectile with an owner; hits are posted as ProjectileImpactEvent.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    @Nullable private UUID ownerUUID;
    @Nullable private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(@Nullable Entity owner) {
        this.ownerUUID = owner == null ? null : owner.m_20148_();
        this.cachedOwner = owner;
    }

    @Nullable
    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        if (ownerUUID != null && m_9236_() instanceof ServerLevel level) {
            cachedOwner = level.m_8791_(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    /** Sets the motion toward a direction with a speed and random spread, and faces it. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0172275 * inaccuracy;
        Vec3 v = new Vec3(x, y, z).m_82541_().m_82520_((f_19796_.m_188501_() - f_19796_.m_188501_()) * spread,
                (f_19796_.m_188501_() - f_19796_.m_188501_()) * spread, (f_19796_.m_188501_() - f_19796_.m_188501_()) * spread).m_82490_(velocity);
        m_20256_(v);
        faceMotion(v);
    }

    protected void faceMotion(Vec3 v) {
        double h = v.m_165924_();
        m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) * (180.0 / Math.PI)));
        m_146926_((float) (Math.atan2(v.f_82480_, h) * (180.0 / Math.PI)));
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.m_5833_() && target.m_6084_() && target.m_6087_()) {
            Entity owner = m_19749_();
            return owner == null || leftOwner || !owner.isPassengerOfSameVehicle(target);
        }
        return false;
    }

    /** Moves one tick along the motion; the first block or entity in the way is a hit, which Forge may skip or stop. */
    protected void moveAndHit() {
        if (!leftOwner) leftOwner = checkLeftOwner();
        Vec3 from = m_20182_(), motion = m_20184_(), to = from.m_82549_(motion);
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        EntityHitResult eh = ProjectileUtil.getEntityHitResult(m_9236_(), this, from, to,
                m_20191_().m_82369_(motion).m_82400_(1.0), this::canHitEntity, 0.3f);
        if (eh != null) hit = eh;
        boolean stop = false;
        if (hit.m_6662_() != HitResult.Type.MISS && !m_9236_().f_46443_) {
            ProjectileImpactEvent event = new ProjectileImpactEvent(this, hit);
            MinecraftForge.EVENT_BUS.post(event);
            switch (event.getImpactResult()) {
                case SKIP_ENTITY -> {
                    if (hit.m_6662_() != HitResult.Type.ENTITY) { onHit(hit); stop = true; }
                }
                case STOP_AT_CURRENT -> { m_20256_(Vec3.f_82478_); onHit(hit); stop = true; }
                case STOP_AT_CURRENT_NO_DAMAGE -> { m_20256_(Vec3.f_82478_); stop = true; }
                default -> { onHit(hit); stop = hit.m_6662_() == HitResult.Type.BLOCK; }
            }
        }
        if (m_213877_()) return;
        Vec3 v = m_20184_();
        if (stop && hit.m_6662_() == HitResult.Type.BLOCK) m_6034_(hit.m_82450_().f_82479_, hit.m_82450_().f_82480_, hit.m_82450_().f_82481_);
        else m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
    }

    private boolean checkLeftOwner() {
        Entity owner = m_19749_();
        if (owner == null) return true;
        // This stub tests only the owner's own box. Minecraft also keeps waiting while any
        // pickable entity with the same root vehicle as the owner is inside that box.
        return !m_20191_().m_82369_(m_20184_()).m_82400_(1.0).m_82381_(owner.m_20191_());
    }

    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult e) onHitEntity(e);
        else if (hit instanceof BlockHitResult b) onHitBlock(b);
    }

    protected void onHitEntity(EntityHitResult hit) {}
    protected void onHitBlock(BlockHitResult hit) {}

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Minecraft also saves a HasBeenShot flag here; this stub saves only the owner and the
        // left-owner flag.
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        if (leftOwner) tag.m_128379_("LeftOwner", true);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner");
        leftOwner = tag.m_128471_("LeftOwner");
    }
}
