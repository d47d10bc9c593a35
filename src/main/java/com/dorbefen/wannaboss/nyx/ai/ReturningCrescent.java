/*
 * Runs a glaive throw that the boss turns to aim during the windup, throws on the clip's "throw"
 * marker and catches with a second clip timed to the glaive's return. The throw builds three
 * drifting sphere hazards in sequence, out to a tip, sideways to a side point and back to the
 * hand, plus ground lines along the last two legs. tick records when the throw happened and starts
 * the catch clip early enough for its "catch" marker to land as the glaive returns. The move ends
 * when the catch clip finishes. stop restores visibility, facing and turn rate however the cast
 * ends.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

/*
 * Returning crescent: the boss throws its glaive straight ahead, it swings
 * out to a random side and flies back to be caught. Each flight leg is a
 * moving hazard; the two return legs get a ground telegraph.
 */
import net.minecraft.world.phys.Vec3;

public final class ReturningCrescent extends NyxMove {

    /**
     * Ticks for the outward leg; the two later legs take BACK ticks each, 32 ticks in all.
     */
    private static final int OUT = 16;
    private static final int BACK = 8;

    /**
     * 0 until the catch clip starts, then 1.
     */
    private int stage;
    /**
     * Cast time of the first tick after the throw marker, or -1 before the throw.
     */
    private int thrownT = -1;
    private boolean thrown;

    public ReturningCrescent(NyxEntity boss) {
        super(boss, "returning_crescent", Move.Role.VERSE, 170);
    }

    @Override
    public boolean canStart(MoveContext ctx) {
        return formOne() && ctx.target != null && ctx.targetDistance(boss) > 4;
    }

    @Override
    public float weight(MoveContext ctx) {
        double d = ctx.targetDistance(boss);
        // Targets farther than 7 blocks double the base weight, and kiting adds 1 more.
        float w = d > 7 ? 2f : 1f;
        BehaviorTracker.Profile p = ctx.targetProfile();
        if (p != null && p.isKiting()) w += 1f;
        return w;
    }

    @Override
    public String clip() {
        return "glaive_throw";
    }

    @Override
    public void start(MoveContext ctx) {
        stage = 0;
        thrownT = -1;
        thrown = false;
        boss.holdFacing(false); // turn freely until the throw
        boss.setTurnRate(9f);
    }

    @Override
    public boolean tick(MoveContext ctx, int time) {
        stay(ctx);
        // Recorded on the first tick after the marker, so catch timing counts from here and not
        // from the marker itself.
        if (thrown && thrownT < 0) thrownT = time;
        // Start the catch clip so its "catch" marker lands as the glaive returns.
        int catchAt = thrownT + OUT + BACK + BACK - (int) markerTickOf("glaive_catch", "catch", 4f);
        if (stage == 0 && thrownT >= 0 && time >= catchAt) {
            stage = 1;
            boss.playClip("glaive_catch");
        }
        // The move cannot end during the throw clip; it ends only after the catch clip has started
        // and finished.
        return stage == 1 && clipDone();
    }

    @Override
    public void onMarker(MoveContext ctx, String marker) {
        switch (marker) {
            case "throw" -> {
                // Guards against a second throw within one cast.
                if (thrown) return;
                thrown = true;
                // Lock facing for the rest of the cast.
                boss.holdFacing(true);
                boss.setVis(1, true);
                Vec3 c = boss.m_20182_();
                double fx = -Math.sin(Math.toRadians(boss.m_146908_()));
                double fz = Math.cos(Math.toRadians(boss.m_146908_()));
                // Right-hand axis perpendicular to the forward vector; `side` then picks left or
                // right at random.
                double rx = -fz; // sideways axis
                double rz = fx;
                double y = ctx.floorY() + 1.3; // chest height

                Vec3 hand = new Vec3(c.f_82479_ + fx * 1.2, y, c.f_82481_ + fz * 1.2);
                // The tip lies 15 blocks beyond the hand, clamped into the arena and flattened to
                // chest height.
                Vec3 tip = flat(boss.clampToArena(
                        hand.m_82520_(fx * 15.0, 0, fz * 15.0), 1.5, 0), y);
                double side = ctx.random.m_188499_() ? 1 : -1;
                Vec3 mid = hand.m_82549_(tip).m_82490_(0.5);
                // The side point is 4.5 blocks sideways from the midpoint of hand and tip, also
                // clamped and flattened.
                Vec3 back = flat(boss.clampToArena(
                        mid.m_82520_(rx * 4.5 * side, 0, rz * 4.5 * side), 1.5, 0), y);

                long t0 = ctx.now;
                leg(ctx, hand, tip, t0, OUT);                        // out
                leg(ctx, tip, back, t0 + OUT, BACK);                 // swing out to the side
                leg(ctx, back, hand, t0 + OUT + BACK, BACK);         // sweep to the catch
                // Each line's timing value, the leg's start plus 8, is the tick that leg ends: 24
                // for the side swing and 32 for the return.
                path(ctx, tip, back, OUT);                           // telegraph the side swing
                path(ctx, back, hand, OUT + BACK);                   // and the return
            }
            case "catch" -> boss.setVis(1, false);
            default -> {}
        }
    }

    private static Vec3 flat(Vec3 v, double y) {
        return new Vec3(v.f_82479_, y, v.f_82481_);
    }

    private void leg(MoveContext ctx, Vec3 from, Vec3 to, long start, int ticks) {
        // The sphere drifts (to - from) / ticks per tick with no vertical drift; an unclamped
        // 15-block out leg moves about 0.94 blocks per tick.
        Hazard h = Hazard.sphere(from.f_82479_, from.f_82480_, from.f_82481_, 1.4f)
                .drift((float) ((to.f_82479_ - from.f_82479_) / ticks), 0, (float) ((to.f_82481_ - from.f_82481_) / ticks))
                .timing(0, ticks, 0)
                .damage(boss.hit(16f), "wannaboss:nyx").knockback(0.4f)
                .flags(4).style("nyx:glaive").color(0xFFE8EEFF)
                .seed(boss.m_19879_());
        // Start is set on the hazard itself so later legs wait for the earlier ones.
        h.start = start;
        ctx.arena.hazards.add(ctx.level, h);
    }

    /** Ground telegraph along one leg of the glaive's return. */
    private void path(MoveContext ctx, Vec3 from, Vec3 to, int until) {
        double dx = to.f_82479_ - from.f_82479_, dz = to.f_82481_ - from.f_82481_;
        // The line runs from `from` along its yaw for the full leg length.
        float len = (float) Math.sqrt(dx * dx + dz * dz);
        ctx.arena.hazards.add(ctx.level,
                Hazard.line(from.f_82479_, ctx.floorY(), from.f_82481_, yawOf(dx, dz), len, 0.9f, 3)
                        .timing(until + 8, 0, 4)
                        .style("nyx:glaive_path").color(0x80E8EEFF));
    }

    @Override
    public void stop(MoveContext ctx, boolean interrupted) {
        // Runs on interruption too, so an interrupted throw does not leave the glaive visible or
        // facing locked.
        boss.setVis(1, false);
        boss.holdFacing(false);
        boss.setTurnRate(6f);
    }

    @Override
    public int recovery(MoveContext ctx) {
        return 22;
    }
}
