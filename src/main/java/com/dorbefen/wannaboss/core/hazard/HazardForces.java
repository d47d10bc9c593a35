/*
 * Gives the push a hazard applies at a point: straight up for FORCE_UP, otherwise horizontal,
 * toward the centre for positive force and away for negative force.
 */
package com.dorbefen.wannaboss.core.hazard;

import net.minecraft.world.phys.Vec3;

public final class HazardForces {

    public static final double MAX_ACCEL = 0.12;
    public static final double MAX_RISE = 0.32;

    private HazardForces() {}

    public static Vec3 forceAt(Hazard h, double px, double py, double pz, double cx, double cy, double cz) {
        if (h.has(Hazard.FORCE_UP)) {
            return new Vec3(0, Math.min(0.2, 0.08 + Math.abs(h.force)), 0);
        }
        double dx = cx - px, dz = cz - pz;
        double d = Math.sqrt(dx * dx + dz * dz);
        // Within 0.35 blocks the direction dx/d has no stable value, so the fixed constant is
        // returned instead.
        if (d < 0.35) return Vec3.f_82478_;
        double reach = h.shape == Hazard.Shape.RING ? Math.max(h.a, h.b) : Math.max(1, h.a);
        // weaker with distance from the centre, signed by the force direction
        double fall = Math.max(0, 1 - d / (reach + 1));
        // E.g. force 0.1, a 5 and distance 3 give reach 5, fall 0.5 and magnitude 0.1 × 0.675 =
        // 0.0675.
        double mag = Math.min(MAX_ACCEL, Math.abs(h.force)) * (0.35 + 0.65 * fall) * Math.signum(h.force);
        return new Vec3(dx / d * mag, 0, dz / d * mag);
    }
}
