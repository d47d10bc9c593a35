/*
 * Intercepts projectile impacts on Varyn on the server and asks Deflection whether the shot lands,
 * is sent back at its shooter, or is knocked aside. Any outcome other than HIT cancels the entity
 * impact, redirects the projectile, and tells the boss whether it was a return.
 */
package com.dorbefen.wannaboss.varyn.entity;

import com.dorbefen.wannaboss.core.duel.Deflection;
import com.dorbefen.wannaboss.varyn.ai.VarynMove;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wannaboss")
public final class VarynEvents {

    private VarynEvents() {}

    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent event) {
        // Block hits and hits on any other entity fall through untouched.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.m_82443_() instanceof VarynEntity varyn)) return;
        if (varyn.m_9236_().f_46443_) return;
        // In the final, death and intro stages, or when vis(1) holds, the projectile resolves as a
        // normal hit.
        if (varyn.stage() == VarynEntity.Stage.FINAL || varyn.stage() == VarynEntity.Stage.DEATH) return;
        if (varyn.vis(1) || varyn.stage() == VarynEntity.Stage.INTRO) return;

        Projectile proj = event.getProjectile();
        // True only when the current move is a VarynMove reporting itself committed; judge also
        // receives the duel's return count and the world game time.
        boolean committed = varyn.currentMove() instanceof VarynMove m && m.committed();
        Deflection.Outcome outcome = Deflection.judge(varyn, proj, 150.0,
                committed, varyn.duel.returns, varyn.m_9236_().m_46467_());
        if (outcome == Deflection.Outcome.HIT) return;   // let normal damage resolution run

        // Set before redirecting, so the projectile does no entity damage to Varyn for both RETURN
        // and aside outcomes.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
        if (outcome == Deflection.Outcome.RETURN) {
            Deflection.returnToSender(varyn, proj, 0.7);
        } else {
            Deflection.deflectAside(varyn, proj);
        }
        varyn.onDeflect(outcome == Deflection.Outcome.RETURN);
    }
}
