package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.fx.ScreenPacket;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Convenience base: every Itaru move gets the boss and a handful of stage checks. */
public abstract class ItaruMove extends Move<ItaruEntity> {

    public static final String DMG       = "wannaboss:itaru";
    public static final String FIRE      = "wannaboss:itaru_fire";
    public static final String BLACK     = "wannaboss:itaru_black_flame";
    public static final String SEAL      = "wannaboss:itaru_seal";
    public static final String ILLUSION  = "wannaboss:itaru_illusion";

    protected ItaruMove(ItaruEntity boss, String id, Move.Role role, int cd) {
        super(boss, id, role, cd);
    }

    /** Form one in stage P1. */
    protected boolean formOne()   { return boss.form() == 0 && boss.stage() == ItaruEntity.Stage.P1; }
    /** Form two in P2 or FINAL, with the Susanoo standing at stage ≥ {@code stage}. */
    protected boolean formTwo(int stage) { return boss.form() == 1 && (boss.stage() == ItaruEntity.Stage.P2 || boss.stage() == ItaruEntity.Stage.FINAL) && boss.susanooStage() >= stage && boss.susanooStanding(); }

    protected boolean inFinal()   { return boss.stage() == ItaruEntity.Stage.FINAL; }

    /**
     * Reactive hook: called when the boss is hurt. Return the amount to let
     * through. Default passes everything.
     */
    public float onBossHurt(MoveContext ctx, ServerPlayer attacker,
                            DamageSource source, float amount) { return amount; }

    /** Susanoo animation marker hook; does nothing by default. */
    public void onSusanooMarker(MoveContext ctx, String marker) {}

    /** Called when the gourd breaks; does nothing by default. */
    public void onGourdBroken(MoveContext ctx, ServerPlayer by) {}

    /** Current clip time in ticks. */
    protected float elapsed() { return boss.clipElapsed(); }

    /** True when there is no clip or the current clip has finished. */
    protected boolean clipDone() {
        AnimClip c = boss.currentClip();
        // A missing clip counts as done, so a tick that returns clipDone() ends instead of waiting
        // forever.
        return c == null || c.isFinished(boss.clipElapsed());
    }

    /** Tick time of a named event marker in the current clip (-1 with no clip). */
    protected float markerTick(String marker) {
        AnimClip c = boss.currentClip();
        // -1 is the only result when there is no clip.
        return c == null ? -1f : c.markerTick(marker);
    }

    /** Turn the body toward the target and hold that facing. */
    protected void lockOnTarget(MoveContext ctx) {
        if (ctx.target != null) boss.faceToward(ctx.target.m_20182_(), 180f);
        // Facing is held even without a target; the boss then keeps its current yaw.
        boss.holdFacing(true);
    }

    /** Committed sector strike along the boss's facing. */
    protected int strikeSector(MoveContext ctx, float radius, float halfDeg, float damage, float knockback) {
        // Every strike uses the yaw at the moment of the call, so lock the facing first to aim it.
        boss.noteStrike(ctx, boss.m_146908_());
        return ctx.arena.hazards.add(ctx.level, Hazard.sector(
                    boss.m_20185_(), ctx.floorY(), boss.m_20189_(), boss.m_146908_(),
                    radius, halfDeg, 0f, 3.5f)
                .timing(0, 2, 0).damage(boss.hit(damage), DMG).knockback(knockback)
                .flags(36)
                .style("itaru:strike"));
    }

    /** Committed line strike along the boss's facing. */
    protected int strikeLine(MoveContext ctx, float len, float halfW, float damage, float knockback) {
        boss.noteStrike(ctx, boss.m_146908_());
        return ctx.arena.hazards.add(ctx.level, Hazard.line(
                    boss.m_20185_(), ctx.floorY(), boss.m_20189_(), boss.m_146908_(),
                    len, halfW, 3.5f)
                .timing(0, 2, 0).damage(boss.hit(damage), DMG).knockback(knockback)
                .flags(36)
                .style("itaru:strike"));
    }

    /** Committed circle strike around the boss. */
    protected int strikeCircle(MoveContext ctx, float radius, float damage, float knockback) {
        boss.noteStrike(ctx, boss.m_146908_());
        return ctx.arena.hazards.add(ctx.level, Hazard.circle(
                    boss.m_20185_(), ctx.floorY(), boss.m_20189_(),
                    radius, 3.5f)
                .timing(0, 2, 0).damage(boss.hit(damage), DMG).knockback(knockback)
                .flags(36)
                .style("itaru:strike"));
    }

    /**
     * Spawn a thrown weapon (moving sphere hazard) travelling until it reaches the
     * arena rim or {@code maxTicks} expire. The flight length in ticks is
     * written to {@code outTicks} when given.
     */
    protected int throwHazard(MoveContext ctx, String style, Vec3 from, Vec3 dir,
                              double speed, float radius, float damage, String dmgType, int maxTicks,
                              int[] outTicks) {
        // Flight ends at whichever comes first: the rim or maxTicks.
        int ticks = Math.min(maxTicks, ticksToRim(ctx, from, dir, speed));
        if (outTicks != null) outTicks[0] = ticks;
        Vec3 v = dir.m_82490_(speed);
        return ctx.arena.hazards.add(ctx.level, Hazard
                .sphere(from.f_82479_, from.f_82480_, from.f_82481_, radius)
                .drift((float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_)
                .timing(0, Math.max(1, ticks), 0)
                .damage(damage <= 0 ? 0 : boss.hit(damage), dmgType)
                .flags(4)
                .style(style)
                .spin((float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_))));
    }

    /** Ticks for a point travelling {@code dir*speed} per tick from {@code from} to the arena rim. */
    protected static int ticksToRim(MoveContext ctx, Vec3 from, Vec3 dir, double speed) {
        Vec3 o = ctx.center();
        // Solve in the x/z plane only.
        double ux = dir.f_82479_, uz = dir.f_82481_;
        double l = Math.sqrt(ux * ux + uz * uz);
        // A direction with no horizontal part never reaches the rim; it gets a fixed 40 ticks.
        if (l < 1e-6) return 40;
        ux /= l; uz /= l;
        double qx = from.f_82479_ - o.f_82479_, qz = from.f_82481_ - o.f_82481_;
        // One block inside the rim, so throws stop short of the edge.
        double r = ctx.radius() - 1.0;
        double bq = qx * ux + qz * uz;
        double cq = qx * qx + qz * qz - r * r;
        double disc = bq * bq - cq;
        // Far root of |q + t·u| = r, which lies ahead of a start inside the circle. With no
        // intersection t = 0, which yields 1 tick.
        double t = disc < 0 ? 0 : (-bq + Math.sqrt(disc));
        // For a horizontal unit dir this is ceil(t / speed). Example: from the center of a
        // radius-20 arena, r = 19 and t = 19; at speed 0.5 that is 38 ticks. The 0.001 floor
        // guards against division by zero at zero speed.
        return (int) Math.max(1, Math.ceil(t / Math.max(0.001, speed * l)));
    }

    /** Yaw (degrees) from a horizontal delta. */
    protected static float yawOf(double dx, double dz) {
        // Yaw 0 faces +z and yaw 90 faces -x; this inverts dirOfYaw.
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    /** Horizontal unit vector for a yaw. */
    protected static Vec3 dirOfYaw(float yaw) {
        double r = Math.toRadians(yaw);
        return new Vec3(-Math.sin(r), 0, Math.cos(r));
    }

    /** Point at {@code radius} from center at the given yaw. */
    protected static Vec3 arenaPoint(MoveContext ctx, double yawDeg, double radius) {
        double r = Math.toRadians(yawDeg);
        Vec3 o = ctx.center();
        // Uses the same yaw convention as dirOfYaw, with y set to the arena floor.
        return new Vec3(o.f_82479_ - Math.sin(r) * radius, ctx.floorY(), o.f_82481_ + Math.cos(r) * radius);
    }

    /** Point is inside the arena circle (with margin). */
    protected static boolean inside(MoveContext ctx, Vec3 p, double margin) {
        Vec3 o = ctx.center();
        double dx = p.f_82479_ - o.f_82479_, dz = p.f_82481_ - o.f_82481_;
        double r = ctx.radius() - margin;
        // Compares squared distances, so no square root is taken; the margin shrinks the circle.
        return dx * dx + dz * dz <= r * r;
    }

    protected static void screen(MoveContext ctx, ScreenPacket pkt) {
        CoreFx.screen(ctx.players, pkt);
    }

    protected void fx(MoveContext ctx, String id, Vec3 at) {
        CoreFx.play(ctx.level, id, at);
    }

    /** Approach to roughly {@code dist} from the target at {@code speed} (0 = stand). */
    protected void approach(MoveContext ctx, double dist, double speed) {
        if (ctx.target == null) return;
        Vec3 t = ctx.target.m_20182_();
        Vec3 from = boss.m_20182_();
        // Points from the target toward the boss, so the goal sits on the boss's side of the
        // target.
        Vec3 dir = new Vec3(from.f_82479_ - t.f_82479_, 0, from.f_82481_ - t.f_82481_);
        double d = dir.m_82553_();
        // With the boss on the target, the fallback is +z.
        dir = d < 0.001 ? new Vec3(0, 0, 1) : dir.m_82490_(1 / d);
        Vec3 g = t.m_82549_(dir.m_82490_(dist)); // goal sits on the arena floor
        boss.moveGoal(new Vec3(g.f_82479_, ctx.floorY(), g.f_82481_), speed);
    }

    /** Hold position. */
    protected void stay(MoveContext ctx) { boss.moveGoal(new Vec3(boss.m_20185_(), ctx.floorY(), boss.m_20189_()), 0); }

    /** Where the player will be {@code ticks} ahead, clamped to the circle. */
    protected static Vec3 lead(MoveContext ctx, LivingEntity p, int ticks) {
        Vec3 v = p.m_20184_();
        // Straight-line extrapolation of horizontal velocity; vertical motion is ignored.
        Vec3 g = p.m_20182_().m_82520_(v.f_82479_ * ticks, 0, v.f_82481_ * ticks);
        Vec3 o = ctx.center();
        double dx = g.f_82479_ - o.f_82479_, dz = g.f_82481_ - o.f_82481_;
        double r = Math.sqrt(dx * dx + dz * dz);
        double max = ctx.radius() - 1.5;
        // Pulled back onto a circle 1.5 blocks inside the rim. Only reached when r > max, so r is
        // never zero here.
        if (r > max) g = new Vec3(o.f_82479_ + dx * max / r, g.f_82480_, o.f_82481_ + dz * max / r);
        return new Vec3(g.f_82479_, ctx.floorY(), g.f_82481_);
    }
}
