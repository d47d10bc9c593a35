package com.dorbefen.wannaboss.core.telekinesis;

import com.dorbefen.wannaboss.core.realm.SafeGround;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Small motion helpers. Everything here is a bounded velocity edit.
 */
public final class Forces {
  /** Hard ceilings on the applied velocity. */
  public static final double MAX_HORIZONTAL = 1.6;
  public static final double MAX_VERTICAL = 0.9;
  /** Approximate distance travelled per unit of horizontal speed. */
  private static final double TRAVEL_PER_SPEED = 7.5;

  private Forces() {
  }

  /**
   * Sets an entity's velocity along the horizontal part of {@code dir}, with
   * {@code up} as the vertical component. On the server the horizontal speed is
   * reduced so the expected travel stays over floor and clear of blocks.
   * Returns the horizontal speed actually applied (for VFX scaling).
   *
   * @param floorDepth depth handed to {@link SafeGround#floorBelow} when checking
   *                   the path for floor
   */
  public static double push(Entity e, Vec3 dir, double speed, double up, int floorDepth) {
    Vec3 h = new Vec3(dir.f_82479_, 0, dir.f_82481_);
    // A direction with no horizontal part can't be normalised, so nothing is applied and 0 is
    // returned.
    if (h.m_82556_() < 1.0E-6) return 0;
    h = h.m_82541_();
    // Negative speeds become 0, so a push never reverses. Anything above MAX_HORIZONTAL is cut to
    // 1.6.
    double s = Math.min(MAX_HORIZONTAL, Math.max(0, speed));
    // The path is only checked on the server. Elsewhere the clamped speed is applied as is.
    if (e.m_9236_() instanceof ServerLevel level) {
      s = safeSpeed(level, e.m_20182_(), h, s, floorDepth);
    }
    // Vertical speed is clamped to ±0.9 on its own and is never lowered by the path check.
    Vec3 v = new Vec3(h.f_82479_ * s, Math.min(MAX_VERTICAL, Math.max(-MAX_VERTICAL, up)), h.f_82481_ * s);
    e.m_20256_(v);
    e.f_19864_ = true;
    if (e instanceof ServerPlayer p) p.f_19864_ = true;
    return s;
  }

  /**
   * Highest speed up to {@code speed} whose travel stays over floor and clear of
   * blocks at body height. Walks the path in half-block steps and keeps a
   * one-block margin before the first bad step.
   */
  public static double safeSpeed(ServerLevel level, Vec3 from, Vec3 dirH, double speed, int floorDepth) {
    double travel = speed * TRAVEL_PER_SPEED;
    double ok = 0;
    // The walk runs 0.75 past the expected travel so the one-block margin can still allow nearly
    // full speed. Speed 1.0 gives travel 7.5, with steps 0.5 to 8.0.
    for (double d = 0.5; d <= travel + 0.75; d += 0.5) {
      Vec3 p = from.m_82549_(dirH.m_82490_(d));
      if (!SafeGround.floorBelow(level, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, floorDepth)) break;
      if (blocked(level, p)) break;
      ok = d;
    }
    // Say the first bad step is at 4.0. Then ok = 3.5, safe travel = 2.5, and speed ≤ 2.5 / 7.5 ≈
    // 0.33. If the very first step fails, the speed is 0.
    double safeTravel = Math.max(0, ok - 1.0);
    return Math.min(speed, safeTravel / TRAVEL_PER_SPEED);
  }

  /** Whether a block with collision sits at body height at {@code p}. */
  private static boolean blocked(ServerLevel level, Vec3 p) {
    // Body height is sampled 0.6 above the position.
    BlockPos b = BlockPos.m_274561_(p.f_82479_, p.f_82480_ + 0.6, p.f_82481_);
    return !level.m_8055_(b).m_60812_(level, b).m_83281_();
  }

  /**
   * Steers an entity toward a point: acceleration toward it, ramping down near
   * the goal (spring), horizontal speed capped. Adds to the existing motion
   * instead of replacing it.
   */
  public static void pull(Entity e, Vec3 to, double accel, double maxSpeed) {
    Vec3 d = to.m_82546_(e.m_20182_());
    Vec3 h = new Vec3(d.f_82479_, 0, d.f_82481_);
    double dist = h.m_82553_();
    if (dist < 0.3) return; // arrived
    // Acceleration is at most 0.25 and at most a fifth of the distance, so at 1 block away it is ≤
    // 0.2. This is the spring ramp.
    double a = Math.min(accel, Math.min(0.25, dist * 0.2));
    // Scaling by a / dist turns the offset into a step of length a toward the target.
    Vec3 v = e.m_20184_().m_82549_(h.m_82490_(a / dist));
    double hs = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
    double cap = Math.min(maxSpeed, MAX_HORIZONTAL);
    // Only the horizontal part is rescaled, so vertical motion passes through untouched.
    if (hs > cap) v = new Vec3(v.f_82479_ * cap / hs, v.f_82480_, v.f_82481_ * cap / hs);
    e.m_20256_(v);
    e.f_19864_ = true;
  }

  /**
   * Factor a push should be scaled by so the target does not end up over a
   * missing floor: walks outward along the direction and, at the first step
   * without floor, returns the fraction of {@code reach} that was safe, but at
   * least {@code min}. Returns 1 when the whole reach has floor.
   */
  public static double edgeScale(ServerLevel level, Vec3 pos, Vec3 dirH, double reach, double min, int floorDepth) {
    if (dirH.m_82556_() < 1.0E-6) return 1;
    Vec3 h = new Vec3(dirH.f_82479_, 0, dirH.f_82481_).m_82541_();
    for (double d = 0.5; d <= reach; d += 0.5) {
      Vec3 p = pos.m_82549_(h.m_82490_(d));
      if (!SafeGround.floorBelow(level, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, floorDepth)) {
        // With reach 4 and the first floorless step at 2.5, the result is max(min, 2.0 / 4 = 0.5).
        // If reach < 0.5, no step is taken and 1 is returned.
        return Math.max(min, (d - 0.5) / reach);
      }
    }
    return 1;
  }
}
