// Stand-in for Minecraft 1.20.1 (not the real game): finds the nearest entity a segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** Nearest entity (among those in {@code area} passing {@code filter}) hit by the segment from..to, within sqrt(maxDistSqr). */
    @Nullable
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, double maxDistSqr) {
        return nearest(shooter.m_9236_(), shooter, from, to, area, filter, maxDistSqr, 0.0f);
    }

    /** The projectile form: the entity boxes are grown by {@code margin}. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, float margin) {
        return nearest(level, projectile, from, to, area, filter, Double.MAX_VALUE, margin);
    }

    @Nullable
    private static EntityHitResult nearest(Level level, Entity self, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, double maxDistSqr, float margin) {
        double best = maxDistSqr;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : level.m_6249_(self, area, filter)) {
            AABB box = e.m_20191_().m_82400_(margin);
            Optional<Vec3> clip = box.m_82371_(from, to);
            if (box.m_82390_(from)) {
                if (best >= 0.0) {
                    hit = e;
                    at = clip.orElse(from);
                    best = 0.0;
                }
            } else if (clip.isPresent()) {
                double d = from.m_82557_(clip.get());
                if (d < best || best == 0.0 && hit == null) {
                    hit = e;
                    at = clip.get();
                    best = d;
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }
}
