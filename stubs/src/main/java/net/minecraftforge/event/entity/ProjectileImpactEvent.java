// Stand-in for Forge 47 (not the real thing): posted when a projectile hits something; the impact result says how the hit resolves.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ProjectileImpactEvent extends EntityEvent {
    public enum ImpactResult {
        /** The hit resolves as usual. */
        DEFAULT,
        /** An entity hit is skipped: the projectile flies on as if the entity were not there. */
        SKIP_ENTITY,
        /** The projectile stops where it is, and the hit resolves. */
        STOP_AT_CURRENT,
        /** The projectile stops where it is, and nothing is hurt. */
        STOP_AT_CURRENT_NO_DAMAGE
    }

    private final HitResult ray;
    private final Projectile projectile;
    private ImpactResult result = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.ray = ray;
        this.projectile = projectile;
    }

    public HitResult getRayTraceResult() { return ray; }
    public Projectile getProjectile() { return projectile; }
    public void setImpactResult(ImpactResult value) { result = value; }
    public ImpactResult getImpactResult() { return isCanceled() ? ImpactResult.SKIP_ENTITY : result; }
}
