package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.fx.ScreenPacket;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Base class for every Nyx {@link Move}. Carries no state; subclasses share the form gates, strike helpers,
 * geometry helpers and movement helpers defined here.
 *
 * <p>Timing is <b>clip-first</b>: a move holds until its animation's marked points, so the hitbox drops where
 * the swing lands. {@link #markerTick} searches the ACTIVE clip; a marker missing from it yields {@code -1}.</p>
 */
public abstract class NyxMove extends Move<NyxEntity> {

    /** Damage source id for every standard Nyx hazard/strike. */
    public static final String DMG = "wannaboss:nyx";
    /** Damage source id for void damage. */
    public static final String VOID = "wannaboss:nyx_void";

    protected NyxMove(NyxEntity boss, String id, Role role, int cooldownTicks) {
        super(boss, id, role, cooldownTicks);
    }

    /** Stage flags. */
    protected boolean formOne() { return boss.form() == 0; }
    /**
     * formTwo excludes the FINAL stage; formTwoOrFinal includes it.
     */
    protected boolean formTwo() { return boss.form() == 1 && boss.stage() == NyxEntity.Stage.F2; }
    protected boolean formTwoOrFinal() {
        return boss.form() == 1 && (boss.stage() == NyxEntity.Stage.F2 || boss.stage() == NyxEntity.Stage.FINAL);
    }
    protected boolean inFinal() { return boss.stage() == NyxEntity.Stage.FINAL; }

    /** Every player in the fight, plus the target when it is not a player. */
    protected static List<LivingEntity> marked(MoveContext c) {
        // Copied so that adding the target never changes c.players.
        List<LivingEntity> out = new ArrayList<>(c.players);
        // Only a target that is not a player is added.
        if (c.target != null && c.targetPlayer() == null) out.add(c.target);
        return out;
    }

    /** Turn to the target and lock facing while the cast winds up. */
    protected void lockOnTarget(MoveContext c) {
        if (c.target != null) boss.faceToward(c.target.m_20182_(), 180f);
        boss.holdFacing(true);
    }

    /** Time elapsed in the current clip. */
    protected float elapsed() { return boss.clipElapsed(); }

    /** True once the current clip has played to its end. Moves hold their phases on THIS rather than fixed tick
     *  counts. Returns true immediately if no clip is playing. */
    protected boolean clipDone() {
        AnimClip c = boss.currentClip();
        // A missing clip counts as finished, so a phase never waits on an animation that is not
        // playing.
        return c == null || c.isFinished(boss.clipElapsed());
    }

    /** Tick in the CURRENT clip at which {@code marker} is authored, or {@code -1} if no clip is playing or it
     *  has no such marker. */
    protected float markerTick(String marker) {
        AnimClip c = boss.currentClip();
        // Callers that round this get -1 when the marker or the clip is missing.
        return c == null ? -1f : c.markerTick(marker);
    }

    /** Tick in a SPECIFIC clip (not necessarily the one playing) at which {@code marker} is authored, or
     *  {@code fallback} if that clip is unknown or lacks it. */
    protected float markerTickOf(String clip, String marker, float fallback) {
        AnimLibrary lib = boss.animLibrary();
        int i = lib.index(clip);
        AnimClip c = i < 0 ? null : lib.get(i);
        float m = c == null ? -1f : c.markerTick(marker);
        // Any negative marker tick is treated as missing and replaced by the fallback.
        return m < 0f ? fallback : m;
    }

    /** Fire a standard Nyx sector hazard with the fast lock-in (~0.1s) — damaging, style-keyed. */
    protected int strikeSector(MoveContext c, float radius, float halfAngle, float damage, float knockback) {
        return c.arena.hazards.add(c.level, Hazard.sector(boss.m_20185_(), c.floorY(), boss.m_20189_(),
                boss.m_146908_(), radius, halfAngle, 0f, 4.5f)
                .timing(0, 2, 0).damage(boss.hit(damage), DMG).knockback(knockback)
                .flags(36).style("nyx:strike"));
    }

    /** Standard line strike, fast lock-in. */
    protected int strikeLine(MoveContext c, float length, float halfWidth, float damage, float knockback) {
        return c.arena.hazards.add(c.level, Hazard.line(boss.m_20185_(), c.floorY(), boss.m_20189_(),
                boss.m_146908_(), length, halfWidth, 4.5f)
                .timing(0, 2, 0).damage(boss.hit(damage), DMG).knockback(knockback)
                .flags(36).style("nyx:strike"));
    }

    /** Standard circle strike, fast lock-in. */
    protected int strikeCircle(MoveContext c, float radius, float damage, float knockback) {
        return c.arena.hazards.add(c.level, Hazard.circle(boss.m_20185_(), c.floorY(), boss.m_20189_(), radius, 4.5f)
                .timing(0, 2, 0).damage(boss.hit(damage), DMG).knockback(knockback)
                .flags(36).style("nyx:strike"));
    }

    /** Warning ticks so the hit lands on the next beat at least {@code minWarn} ticks from now. Falls back to
     *  {@code minWarn} when there is no beat. */
    protected int warnToBeat(MoveContext c, int minWarn) {
        float beat = boss.beatTicks();
        // With no beat, or a negative one, the hit lands exactly minWarn ticks out.
        if (beat <= 0f) return minWarn;
        double since = (c.now + minWarn) - boss.beatOrigin();
        // With beat 10, origin 0, now 23 and minWarn 5: since = 28, ceil(2.8) = 3, so hitAt = 30
        // and the warning is 7.
        long hitAt = boss.beatOrigin() + Math.round(Math.ceil(since / beat) * beat);
        // The ceil keeps hitAt at or after now + minWarn. The max covers the rounding of
        // fractional beats.
        return (int) Math.max(minWarn, hitAt - c.now);
    }

    // ---- geometry & screen effects ------------------------------------------------

    /** Look yaw that points along (dx, dz) — the vanilla convention ({@code atan2(-x, z)}). */
    protected static float yawOf(double dx, double dz) {
        // yawOf(0, 1) = 0, yawOf(1, 0) = -90 and yawOf(-1, 0) = 90.
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    /** Where the line {@code p + t·(ux,uz)} crosses the arena circle widened by {@code extra}: returns the near
     *  crossing's x and z and the chord length. */
    protected static double[] chord(MoveContext c, double px, double pz, double ux, double uz, double extra) {
        Vec3 o = c.center();
        double r = c.radius() + extra;
        double qx = px - o.f_82479_, qz = pz - o.f_82481_;
        // Expects (ux, uz) to be a unit vector; then the crossings solve t² + 2bt + cc = 0.
        double b = qx * ux + qz * uz;
        double cc = qx * qx + qz * qz - r * r;
        // A line that misses the circle is clamped to zero discriminant. It returns the closest
        // point on the line and a zero chord.
        double disc = Math.max(0, b * b - cc);
        // t0 ≤ t1. When p lies inside the circle, t0 is negative, so the near crossing lies behind
        // p.
        double t0 = -b - Math.sqrt(disc), t1 = -b + Math.sqrt(disc);
        // With centre at the origin, r 10, p (-20, 0) and u (1, 0): t0 = 10 and t1 = 30, giving
        // (-10, 0) and a chord of 20.
        return new double[] { px + ux * t0, pz + uz * t0, t1 - t0 };
    }

    /** A point on the arena floor at the given yaw and {@code radius} from centre (yaw 0 = +Z). */
    protected static Vec3 arenaPoint(MoveContext c, double yawDeg, double radius) {
        double r = Math.toRadians(yawDeg);
        Vec3 o = c.center();
        // Yaw 90 at radius 10 gives (ox - 10, oz), matching yawOf's convention.
        return new Vec3(o.f_82479_ - Math.sin(r) * radius, c.floorY(), o.f_82481_ + Math.cos(r) * radius);
    }

    /** Send a screen effect to every player in the fight. */
    protected static void screen(MoveContext c, ScreenPacket pkt) {
        CoreFx.screen(c.players, pkt);
    }

    // ---- movement -----------------------------------------------------------------

    /** Walk toward a point {@code dist} blocks out from the target, on the boss's side of it. */
    protected void approach(MoveContext c, double dist, double speed) {
        if (c.target == null) return;
        Vec3 t = c.target.m_20182_();
        Vec3 from = boss.m_20182_();
        Vec3 dir = new Vec3(from.f_82479_ - t.f_82479_, 0, from.f_82481_ - t.f_82481_);
        double d = dir.m_82553_();
        // If the boss stands on the target, the goal falls back to the target's +Z side.
        dir = d < 0.001 ? new Vec3(0, 0, 1) : dir.m_82490_(1.0 / d);
        Vec3 g = t.m_82549_(dir.m_82490_(dist));
        boss.moveGoal(new Vec3(g.f_82479_, c.floorY(), g.f_82481_), speed, 0.05);
    }

    /** Hold the current position on the arena floor. */
    protected void stay(MoveContext c) {
        boss.moveGoal(new Vec3(boss.m_20185_(), c.floorY(), boss.m_20189_()), 0.02, 0.05);
    }
}
