package com.dorbefen.wannaboss.core.arena;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An arena definition — where a domed room sits and what it's for.
 *
 * <p>The floor sits at {@code center.y + 1}. Membership is a dome: a horizontal disc of {@code radius}
 * over a vertical slab of {@code domeHeight}.
 */
public record ArenaDef(
        ResourceLocation bossType,
        BlockPos center,
        int radius,
        int domeHeight,
        float facingYaw) {

    /** The world position at the center of the floor. */
    public Vec3 centerVec() {
        // Block-center example: center (10, 64, -3) gives (10.5, 65.0, -2.5), so the returned
        // point stands on the floor and not inside the center block.
        return new Vec3(center.m_123341_() + 0.5, center.m_123342_() + 1.0, center.m_123343_() + 0.5);
    }

    /** Y of the room floor in world space. */
    public double floorY() {
        return center.m_123342_() + 1.0;
    }

    /** Horizontal distance squared from the center. */
    public double dist2(double x, double z) {
        double dx = x - (center.m_123341_() + 0.5);
        double dz = z - (center.m_123343_() + 0.5);
        return dx * dx + dz * dz;
    }

    public boolean contains(Vec3 p) {
        return contains(p.f_82479_, p.f_82480_, p.f_82481_, 0.0D);
    }

    /** @param margin added to the radius and vertical limits; negative values shrink the test volume */
    public boolean contains(double x, double y, double z, double margin) {
        // A negative margin shrinks the disc. With radius 10 and margin -0.8, only points within
        // 9.2 blocks pass.
        double r = radius + margin;
        if (dist2(x, z) > r * r) {
            return false;
        }
        // Up to six blocks below the floor still counts as inside; the ceiling is the dome height.
        return y >= floorY() - 6.0D - margin && y <= floorY() + domeHeight + margin;
    }

    /** Bounding box around the dome, expanded by {@code margin}. */
    public AABB bounds(double margin) {
        double cx = center.m_123341_() + 0.5;
        double cz = center.m_123343_() + 0.5;
        // Reaches 8 blocks below the floor, two more than contains allows, so this box always
        // encloses the contains volume for the same margin.
        return new AABB(cx - radius - margin, floorY() - 8.0D - margin, cz - radius - margin,
                cx + radius + margin, floorY() + domeHeight + margin, cz + radius + margin);
    }

    /**
     * Rotate an arena-LOCAL offset (x right, z forward relative to {@code facingYaw}) into world space,
     * measured from {@link #centerVec()}.
     */
    public Vec3 toWorld(double lx, double ly, double lz) {
        double yaw = Math.toRadians(facingYaw);
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        // Example: at yaw 0, local (lx, lz) maps to world (-lx, +lz). At yaw 90 it maps to (-lz,
        // -lx).
        double wx = -sin * lz - cos * lx;
        double wz = cos * lz - sin * lx;
        Vec3 c = centerVec();
        return new Vec3(c.f_82479_ + wx, c.f_82480_ + ly, c.f_82481_ + wz);
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("boss", bossType.toString());
        t.m_128365_("center", NbtUtils.m_129224_(center));
        t.m_128405_("radius", radius);
        t.m_128405_("dome", domeHeight);
        t.m_128350_("yaw", facingYaw);
        return t;
    }

    public static ArenaDef load(CompoundTag t) {
        return new ArenaDef(
                ResourceLocation.parse(t.m_128461_("boss")),
                NbtUtils.m_129239_(t.m_128469_("center")),
                t.m_128451_("radius"), t.m_128451_("dome"), t.m_128457_("yaw"));
    }

    /** Stable id derived from the boss type path plus the center position. */
    public static String idFor(ResourceLocation bossType, BlockPos center) {
        // Only the path is used, not the namespace, so two boss types sharing a path at one center
        // get the same id. Example: path "golem" at (3, 64, -7) gives "golem@3,64,-7".
        return bossType.m_135815_() + "@" + center.m_123341_() + "," + center.m_123342_() + "," + center.m_123343_();
    }
}
