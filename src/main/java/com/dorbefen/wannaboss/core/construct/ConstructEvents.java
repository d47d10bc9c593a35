package com.dorbefen.wannaboss.core.construct;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Reflective-shield wiring: catch projectiles before they resolve against the
 * part hitbox and, when the construct is guarding and the strike comes from
 * inside the guard arc, skip the hit and hand the projectile to {@link ConstructEntity#reflect}.
 *
 * The arc is checked against the projectile's shooter position, or, without a
 * shooter, a point four velocity steps back along its flight.
 */
@Mod.EventBusSubscriber(modid = "wannaboss")
public final class ConstructEvents {
    private ConstructEvents() {}

    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent event) {
        // Only entity hits on construct parts are handled.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        Entity target = hit.m_82443_();
        if (!(target instanceof ConstructPart part)) return;
        ConstructEntity c = (ConstructEntity) part.getParent();
        Projectile proj = event.getProjectile();
        // Runs only on the server and not for a removed construct.
        if (proj.m_9236_().f_46443_ || c.m_213877_()) return;
        if (!c.flag(ConstructEntity.FLAG_GUARD)) return;

        // With no shooter, at (10,64,10) moving (1,0,0) the origin is taken as (6,64,10).
        Vec3 from = proj.m_19749_() != null ? proj.m_19749_().m_20182_()
                : proj.m_20182_().m_82546_(proj.m_20184_().m_82490_(4.0));
        double dx = from.f_82479_ - c.m_20185_(), dz = from.f_82481_ - c.m_20189_();
        // Same angle rule as ConstructEntity.guards, but measured from the shooter rather than the
        // damage source; the two must agree.
        float toward = (float) (Math.atan2(dz, dx) * 57.29577951308232) - 90f;
        if (Math.abs(Mth.m_14177_(toward - c.guardYaw())) > c.guardArc()) return;

        // Skip the entity hit so no damage lands on the part.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
        if (c.reflect(proj, part)) {
            // Aim back at the strike origin (raised 1.2) instead of reversing the
            // incoming vector, at no less than 0.6 speed and 10% faster.
            Vec3 v = proj.m_20184_();
            Vec3 back = from.m_82520_(0, 1.2, 0).m_82546_(proj.m_20182_());
            // Speed 0.3 leaves at 0.66; speed 2 leaves at 2.2.
            double speed = Math.max(0.6, v.m_82553_());
            proj.m_20256_(back.m_82541_().m_82490_(speed * 1.1));
            proj.f_19864_ = true;
        } else {
            // A projectile that is not reflected bounces back at 15%: (2,0,0) becomes (-0.3,0,0).
            proj.m_20256_(proj.m_20184_().m_82490_(-0.15));
            proj.f_19864_ = true;
        }
    }
}
