/*
 * Defines the boss attacks used by the Varyn entity: VarynMove subclasses plus factory methods
 * that configure BladeMove instances, and a shared helper that spawns a rounded cube segment. Each
 * move reacts to named animation markers in onMarker, where it places hazards on c.arena.hazards,
 * spawns props or plays effects. Moves that carry a segment store its start point and a tick
 * stamp, then reposition it on every tick in step. When a move ends, stop discards any segment
 * still present and resets per-run state, so the same instance can start again cleanly.
 */
package com.dorbefen.wannaboss.varyn.ai;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.realm.SafeGround;
import com.dorbefen.wannaboss.core.registry.CoreRegistries;
import com.dorbefen.wannaboss.core.segment.ArenaSegments;
import com.dorbefen.wannaboss.core.segment.SegmentEntity;
import com.dorbefen.wannaboss.varyn.block.VarynBlocks;
import com.dorbefen.wannaboss.varyn.entity.VarynEntities;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynProps;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyLayout;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Varyn's breaker moves: blade, lightning, floor and falling-stone attacks.
 */
public final class BreakerMoves {
    /**
     * Only static nested types and factory methods live here, so instances are never made.
     */
    private BreakerMoves() {}

    /**
     * Passed as the second argument of every hazard damage call below; DarkLightning hurts targets
     * directly with VarynEntity.DMG_CURRENT instead.
     */
    static final String CURRENT = "wannaboss:varyn_current";
    static final String BLADE = "wannaboss:varyn_blade";

    /**
     * Spawn a SegmentEntity built from a cube of the given edge, made of
     * starstone and metal with the corners rounded off. Returns it; the move owns lifecycle.
     */
    static SegmentEntity chunk(MoveContext c, VarynEntity boss, int size, Vec3 at, String id) {
        // The segment type may hand back null, and that null is returned to the caller, which
        // either falls back or skips its spawn.
        SegmentEntity e = CoreRegistries.SEGMENT.get().m_20615_(c.level);
        if (e == null) return null;
        List<BlockPos> bl = new ArrayList<>();
        List<BlockState> st = new ArrayList<>();
        BlockState stone = VarynBlocks.STARSTONE.get().m_49966_();
        BlockState metal = VarynBlocks.METAL.get().m_49966_();
        // Walks every local cell from 0 to size-1 on each axis; a cell is a corner only when all
        // three coordinates sit on an edge.
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) for (int z = 0; z < size; z++) {
            boolean corner = (x == 0 || x == size - 1) && (y == 0 || y == size - 1) && (z == 0 || z == size - 1);
            // Size 3 drops its 8 corners, leaving 27 - 8 = 19 blocks, and size 5 keeps 117 blocks;
            // sizes 1 and 2 keep every block because the size > 2 test fails.
            if (corner && size > 2) continue; // round the chunk off
            bl.add(new BlockPos(x, y, z));
            // Cells whose coordinate sum is divisible by three become metal, giving diagonal
            // stripes; for example (1,1,1) sums to 3 and is metal, while (1,0,1) is stone.
            st.add(((x + y + z) % 3 == 0) ? metal : stone);
        }
        // The vector is the cube's middle in local block units, e.g. (1.5, 1.5, 1.5) for size 3.
        e.fill(bl, st, new Vec3(size / 2.0, size / 2.0, size / 2.0), id);
        // Position and arena binding are applied before the entity is added to the level, so it
        // enters the world already placed and tied to this boss's arena and run.
        e.m_6027_(at.f_82479_, at.f_82480_, at.f_82481_);
        e.bindArena(boss.arenaId(), boss.runId());
        c.level.m_7967_(e);
        return e;
    }

    /* ================================================================ */

    /** Throws the blade on a swerving arc that homes back to the hand. */
    public static final class BladeThrow extends VarynMove {
        public BladeThrow(VarynEntity b) {
            super(b, "blade_throw", Move.Role.VERSE, 400, 6);
            minRange = 5; maxRange = 22;
            lockAt = 12;
            cost = 10f;
        }
        @Override protected String clipId() { return "blade_throw"; }
        /**
         * Flag 1 is set when a blade launches and cleared when it returns, so while a thrown blade
         * is still out this move has zero weight and canStart refuses it; two flights never
         * overlap.
         */
        @Override public float weight(MoveContext c) { return boss.vis(1) ? 0f : 0.9f; }
        @Override public boolean canStart(MoveContext c) { return super.canStart(c) && !boss.vis(1); }

        /**
         * Acts only on the "throw" marker and only with a victim; the flight path is a function of
         * the tick t, which the blade evaluates over len ticks.
         */
        @Override
        public void onMarker(MoveContext c, String m) {
            if (!m.equals("throw") || victim == null) return;
            VarynProps.Blade blade = VarynEntities.BLADE.get().m_20615_(c.level);
            if (blade == null) return;
            Vec3 start = boss.m_20182_().m_82520_(0, 2.2, 0);
            // Multiplying y by 0 flattens the aim to the horizontal plane.
            Vec3 dir = victim.m_20182_().m_82546_(boss.m_20182_()).m_82542_(1, 0, 1);
            // If the victim stands almost straight above or below the boss, the squared length is
            // under 1e-4 and a flattened vector taken from the boss itself is used instead, so dir
            // is never zero before normalising.
            dir = dir.m_82556_() < 1e-4 ? boss.m_20154_().m_82542_(1, 0, 1).m_82541_() : dir.m_82541_();
            // Rotates dir by 90 degrees in the horizontal plane: (x, 0, z) becomes (-z, 0, x).
            Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            // Throw distance is the victim's distance plus 5, capped at 18; a victim 10 blocks
            // away gives 15, and one 16 away gives 18 instead of 21.
            double reach = Math.min(18f, victim.m_20270_(boss) + 5f);
            int len = 56;
            Vec3 d = dir, s = side;
            blade.bindArena(boss.arenaId(), boss.runId());
            blade.m_6027_(start.f_82479_, start.f_82480_, start.f_82481_);
            blade.launch(boss, t -> {
                // k runs from 0 to 1 over the 56 ticks. The forward term sin(pi k) peaks at reach
                // when k = 0.5 and is back to 0 at k = 1. The sideways term 6 sin(2 pi k) swerves
                // +6 at k = 0.25 and -6 at k = 0.75, so the blade curves out on one side and back
                // on the other.
                double k = Math.min(1.0, (double) t / len);
                Vec3 out = start.m_82549_(d.m_82490_(reach * Math.sin(Math.PI * k)))
                        .m_82549_(s.m_82490_(6 * Math.sin(Math.PI * 2 * k)))
                        .m_82520_(0, 0.6 * Math.sin(Math.PI * k), 0);
                // the last fifth of the flight pulls back to the hand
                double home = Math.max(0, (k - 0.8) / 0.2);
                // The hand is read again on every call, so the return follows a boss that moved.
                // From k = 0.8 the blend weight is home squared: at k = 0.9 home is 0.5 and the
                // pull is 0.25, and at k = 1 the point equals the hand.
                Vec3 hand = boss.m_20182_().m_82520_(0, 2.2, 0);
                return out.m_82549_(hand.m_82546_(out).m_82490_(home * home));
            }, len, 8f, done -> {
                // The catch clip plays only when no other move is running, so it never replaces a
                // move's animation.
                boss.setVis(1, false);
                if (boss.currentMove() == null) boss.playClip("blade_catch");
                VarynSounds.play(c.level, boss.m_20185_(), boss.m_20186_() + 2, boss.m_20189_(),
                        "blade_catch", SoundSource.HOSTILE, 1.2f, 1f);
            });
            // The blade is added to the level before flag 1 is set; the done callback later clears
            // that flag.
            c.level.m_7967_(blade);
            boss.setVis(1, true);
            VarynSounds.play(c.level, start.f_82479_, start.f_82480_, start.f_82481_, "blade_throw",
                    SoundSource.HOSTILE, 1.4f, 1f);
        }
    }

    /* ================================================================ */

    /** Stars fall on marked spots on and around each target. */
    public static BladeMove starfall(VarynEntity b) {
        // The weight function ignores its inputs and always returns 0.9; the extra handler does
        // all the work when the "call" marker fires.
        return new BladeMove(b, "starfall_verdict", Move.Role.VERSE, 320, 6,
                "starfall_verdict", new float[]{0}, 0.5, 0, 0, 30,
                (c, d) -> 0.9f)
                .hold(20)
                .extra((c, m) -> {
                    if (!m.equals("call")) return;
                    // The number of stars comes from c.scaled(5, 2f, 11); the loop accepts any
                    // count, including zero.
                    int n = c.scaled(5, 2f, 11);
                    List<LivingEntity> marks = b.targets(c);
                    if (marks.isEmpty()) return;
                    for (int i = 0; i < n; i++) {
                        // Stars are dealt round-robin over the targets; with 2 targets and 7
                        // stars, the first target gets i = 0, 2, 4, 6 and the second gets 1, 3, 5.
                        LivingEntity p = marks.get(i % marks.size());
                        double ang = c.random.m_188500_() * Math.PI * 2;
                        // Each target's first star (i below the target count) lands within 0.5 of
                        // them; later stars scatter 2.5 to 8.5 blocks away at a random angle.
                        double r = i < marks.size() ? 0.5 : 2.5 + c.random.m_188500_() * 6;
                        Vec3 at = new Vec3(p.m_20185_() + Math.cos(ang) * r, c.floorY(), p.m_20189_() + Math.sin(ang) * r);
                        // Warning times cycle 28, 31, 34, 37 by i mod 4, so the strikes land in a
                        // ripple instead of all at once.
                        int warn = 28 + (i % 4) * 3;
                        c.arena.hazards.add(c.level, Hazard.circle(at.f_82479_, at.f_82480_, at.f_82481_, 2.2f, 3f)
                                .timing(warn, 4, 8).damage(8f, CURRENT).flags(4)
                                .style("varyn:starfall").color(0xFFCFE6FF));
                        // The falling-star effect is scheduled warn - 6 ticks ahead (22 for the
                        // first star), 24 blocks above its spot.
                        b.later(warn - 6, cc -> CoreFx.play(cc.level, "varyn:falling_star", at.m_82520_(0, 24, 0)));
                    }
                });
    }

    /* ================================================================ */

    /** Marks every nearby target, then strikes the marks with lightning. */
    public static final class DarkLightning extends VarynMove {
        /**
         * Positions recorded by the latest mark call; strike reads them, so they must be filled
         * before a "bolt" marker.
         */
        private final List<Vec3> marks = new ArrayList<>();
        public DarkLightning(VarynEntity b) {
            super(b, "dark_lightning", Move.Role.VERSE, 260, 6);
            needsBlade = false;
            minRange = 4; maxRange = 22;
            cost = 12f;
        }
        @Override protected String clipId() { return "dark_lightning"; }

        @Override public float weight(MoveContext c) { return 0.9f; }

        @Override
        public void onMarker(MoveContext c, String m) {
            // On "bolt" the strike uses the marks laid at "charge" before mark() clears and
            // rebuilds them; reversing the order would hit the targets' current positions and
            // leave no time to dodge.
            if (m.equals("charge") || m.equals("bolt")) {
                if (m.equals("bolt")) strike(c);
                // marks are laid again at both markers
                mark(c);
            }
        }

        private void mark(MoveContext c) {
            marks.clear();
            for (LivingEntity p : ((VarynEntity) boss).targets(c)) {
                // Targets more than 24 blocks from the boss get no mark.
                if (p.m_20270_(boss) > 24) continue;
                marks.add(p.m_20182_());
                // The mark circle has no damage set; all harm in this move comes from strike.
                c.arena.hazards.add(c.level, Hazard.circle(p.m_20185_(), c.floorY(), p.m_20189_(), 1.6f, 3f)
                        .timing(8, 1, 3).style("varyn:lightning_mark").color(0xFFC9A6FF));
            }
        }

        private void strike(MoveContext c) {
            Vec3 hand = boss.m_20182_().m_82520_(0, 2.4, 0);
            for (Vec3 at : marks) {
                for (LivingEntity p : ((VarynEntity) boss).targets(c)) {
                    // Squared distances are compared, so 5.76 = 2.4 squared. A target standing
                    // inside two overlapping marks is hurt once for each mark.
                    if (p.m_20182_().m_82557_(at) > 5.76) continue; // ~2.4 radius
                    ((VarynEntity) boss).hurtTarget(p, 5f, VarynEntity.DMG_CURRENT);
                }
                CoreFx.play(c.level, "varyn:bolt", at.m_82520_(0, 1, 0), (float) hand.f_82479_, (float) hand.f_82480_,
                        (float) hand.f_82481_, 1f, 0xFFC9A6FF, -1);
            }
            // One sound plays per strike, even when no marks exist.
            VarynSounds.play(c.level, hand.f_82479_, hand.f_82480_, hand.f_82481_, "lightning", SoundSource.HOSTILE, 1f, 1f);
        }
    }

    /* ================================================================ */

    /** A ring expands from the boss with two open lanes to slip through. */
    public static BladeMove stormCrown(VarynEntity b) {
        return new BladeMove(b, "storm_crown", Move.Role.VERSE, 360, 6,
                "storm_crown", new float[]{0}, 0.5, 0, 0, 14,
                (c, d) -> 0.7f + 0.2f * CurrentMoves.nearCount(b, c, 12))
                .extra((c, m) -> {
                    if (!m.equals("ring")) return;
                    Vec3 p = b.m_20182_();
                    // Two of the twelve lanes are left open. gapB is gapA plus 4 to 7, wrapped, so
                    // the gaps are always at least 4 lanes apart in either direction and never
                    // coincide; for example gapA 10 plus 6 gives gapB 4.
                    int lanes = 12, gapA = c.random.m_188503_(lanes), gapB = (gapA + 4 + c.random.m_188503_(4)) % lanes;
                    // Starts from twelve set bits (0xFFF) and clears the two gap bits; gaps 10 and
                    // 4 give 0xBEF.
                    int mask = ((1 << lanes) - 1) & ~(1 << gapA) & ~(1 << gapB);
                    c.arena.hazards.add(c.level, Hazard.ring(p.f_82479_, c.floorY(), p.f_82481_, 2f, 26f, 1.3f, 3.2f)
                            .lanes(lanes, mask).timing(6, 26, 4).damage(6f, CURRENT)
                            .flags(4).style("varyn:storm_ring").color(0xFFC9A6FF));
                });
    }

    /* ================================================================ */

    /** Four floor bands around the centre flare one after another, inner to outer. */
    public static BladeMove collapsingRings(VarynEntity b) {
        return new BladeMove(b, "collapsing_rings", Move.Role.VERSE, 340, 6,
                "collapsing_rings", new float[]{0}, 0.5, 0, 0, 30, (c, d) -> 0.7f)
                .extra(new BiConsumer<MoveContext, String>() {
                    // The ring counter lives in the anonymous handler, so it persists across runs
                    // of the same BladeMove and is reset only by the "tell" marker.
                    int n;
                    // Inner and outer radius of each band, in firing order from the centre
                    // outward.
                    final float[][] bands = {{5.6f, 11f}, {12f, 16.5f},
                            {16.5f, 21f}, {22f, 30f}};
                    @Override public void accept(MoveContext c, String m) {
                        if (m.equals("tell")) n = 0;
                        // A "ring" marker beyond the fourth is ignored, so extra markers cannot
                        // index past the table.
                        if (!m.equals("ring") || n >= bands.length) return;
                        float[] band = bands[n++];
                        Vec3 ctr = c.center();
                        // Each ring is centred on the arena centre, not on the boss, and gets the
                        // band's outer radius plus its width; the first band passes 11 and 11 -
                        // 5.6 = 5.4.
                        c.arena.hazards.add(c.level, Hazard.ring(ctr.f_82479_, c.floorY(), ctr.f_82481_,
                                band[1], band[1], band[1] - band[0], 2.5f)
                                .timing(18, 6, 4).damage(7f, CURRENT).flags(4)
                                .style("varyn:inlay").color(0xFFFF2A2A));
                    }
                });
    }

    /* ================================================================ */

    /** A plate is lifted over the target, its shadow marked, then slammed down. */
    public static final class LiftAndSlam extends VarynMove {
        /**
         * The segment carried by the current run; null when neither an orbiter nor a new cube was
         * available.
         */
        private SegmentEntity plate;
        private Vec3 from, over, ground;
        /**
         * Level time of the "lift" marker; step measures the rise from it.
         */
        private long liftAt;
        private int shadow = -1;
        public LiftAndSlam(VarynEntity b) {
            super(b, "lift_and_slam", Move.Role.VERSE, 300, 6);
            needsBlade = false;
            minRange = 0; maxRange = 26;
            cost = 15f;
        }
        @Override protected String clipId() { return "lift_and_slam"; }

        @Override public float weight(MoveContext c) { return 0.9f; }

        @Override
        public void onMarker(MoveContext c, String m) {
            // Without a victim neither marker does anything, and step has no plate to move.
            if (victim == null) return;
            if (m.equals("lift")) {
                // The slam point is fixed at the victim's x and z when the lift starts, so the
                // shadow does not follow them afterward.
                ground = new Vec3(victim.m_20185_(), c.floorY(), victim.m_20189_());
                // The boss's field is asked for an orbiting segment first, and the ground point is
                // passed to it; a new 3-wide cube above the boss is spawned only when that returns
                // null.
                plate = ((VarynEntity) boss).field.takeOrbiter(ground);
                if (plate == null) {
                    // none orbiting: tear a fresh cube
                    plate = chunk(c, boss, 3, boss.m_20182_().m_82520_(0, 5, 0), "slam");
                }
                // If both sources fail, the move plays out with no plate, so "slam" and step are
                // skipped.
                if (plate == null) return;
                from = plate.m_20182_();
                // The plate hangs 7 blocks above the slam point.
                over = ground.m_82520_(0, 7, 0);
                liftAt = c.now;
                shadow = c.arena.hazards.add(c.level, Hazard.circle(ground.f_82479_, ground.f_82480_, ground.f_82481_, 3.4f, 3f)
                        .timing(20, 3, 6).damage(12f, CURRENT).flags(4)
                        .knockback(0.6f).style("varyn:shadow").color(0xFF5A1A7A));
            }
            // Slam only adds shake, effect and sound; the damage comes from the shadow hazard
            // placed at "lift".
            if (m.equals("slam") && plate != null) {
                CoreFx.shake(c.level, ground, 24, 0.8f, 12);
                CoreFx.play(c.level, "varyn:slam", ground.m_82520_(0, 0.5, 0));
                VarynSounds.play(c.level, ground.f_82479_, ground.f_82480_, ground.f_82481_, "slam", SoundSource.HOSTILE, 2f, 1f);
            }
        }

        /**
         * Three phases: a 14-tick rise timed from liftAt, a hover until move tick 30, then a
         * 3-tick drop. The first phase uses level time and the others use the move's own tick t.
         */
        @Override
        protected boolean step(MoveContext c, int t) {
            if (plate != null && !plate.m_213877_()) {
                long dt = c.now - liftAt;
                Vec3 p;
                if (dt < 14) {
                    // Smoothstep easing: dt 7 gives k 0.5, and dt 3.5 gives k 0.25, eased to about
                    // 0.156.
                    double k = dt / 14.0; k = k * k * (3 - 2 * k);
                    p = from.m_82549_(over.m_82546_(from).m_82490_(k));
                } else if (t < 30) {
                    // hang: slight bob
                    p = over.m_82520_(0, Math.sin(dt * 0.4) * 0.15, 0);
                } else {
                    // The drop eases in with k squared; at t 31, k is 1/3 and the plate has
                    // covered about 11% of the fall. It stops 0.6 above the floor.
                    double k = Math.min(1, (t - 30) / 3.0);
                    p = over.m_82549_(ground.m_82520_(0, 0.6, 0).m_82546_(over).m_82490_(k * k));
                    // The plate stays on the ground until t is past 38 before it is removed.
                    if (k >= 1 && t > 38) plate.discardFromArena();
                }
                plate.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
            }
            return super.step(c, t);
        }

        @Override
        public void stop(MoveContext c, boolean interrupted) {
            super.stop(c, interrupted);
            // Removes a plate that an interrupt left behind, then clears the reference so the next
            // run does not reuse it.
            if (plate != null && !plate.m_213877_()) plate.discardFromArena();
            plate = null;
        }
    }

    /* ================================================================ */

    /** The nearest standing pillar rips free and is hurled down a lane. */
    public static final class PillarToss extends VarynMove {
        private SegmentEntity pillar;
        private Vec3 from, start, end;
        /**
         * Stays -1 until the "hurl" marker; step uses it to choose between the lifting and flying
         * phases.
         */
        private long hurlAt = -1;
        private int lane = -1;
        public PillarToss(VarynEntity b) {
            super(b, "pillar_toss", Move.Role.BRIDGE, 500, 6);
            minRange = 6; maxRange = 30;
            lockAt = 46;
            cost = 18f;
        }
        @Override protected String clipId() { return "pillar_toss"; }
        @Override public float weight(MoveContext c) { return 1.4f; }

        @Override
        public boolean canStart(MoveContext c) {
            // Refused while boss.battle() returns true.
            return !boss.battle() && super.canStart(c);
        }

        @Override
        public void onMarker(MoveContext c, String m) {
            if (m.equals("rip")) {
                // nearest standing pillar
                List<int[]> ps = FalseSkyLayout.pillars();
                // Pillar i is looked up under the segment key "pillar_" + i in the layout's local
                // coordinates, then converted to world positions around the arena centre.
                Map<String, List<BlockPos>> seg = FalseSkyLayout.segments();
                int best = -1; double bd = Double.MAX_VALUE;
                for (int i = 0; i < ps.size(); i++) {
                    List<BlockPos> blocks = VarynField.worldList(c.arena.def.center(), seg.get("pillar_" + i));
                    // Pillars with fewer than half of their blocks standing are skipped; with
                    // integer division, a 21-block pillar needs at least 10.
                    if (ArenaSegments.standing(c.level, c.arena, blocks) < blocks.size() / 2) continue;
                    BlockPos p0 = blocks.get(0);
                    // Distance is measured at the boss's own height, so only horizontal separation
                    // decides which pillar is nearest.
                    double d = boss.m_20275_(p0.m_123341_(), boss.m_20186_(), p0.m_123343_());
                    if (d < bd) { bd = d; best = i; }
                }
                // When no pillar qualifies, the marker returns early with no lift, sound or lane.
                if (best < 0) return;
                List<BlockPos> blocks = VarynField.worldList(c.arena.def.center(), seg.get("pillar_" + best));
                BlockPos p0 = blocks.get(0);
                // The pivot is one block in from the pillar's first block on x and z, and one
                // block above the floor.
                Vec3 pivot = new Vec3(p0.m_123341_() + 1, c.floorY() + 1, p0.m_123343_() + 1);
                pillar = ArenaSegments.lift(c.level, c.arena, CoreRegistries.SEGMENT.get(),
                        blocks, pivot, "pillar_" + best);
                // from is set only if the lift produced an entity; step skips a null pillar.
                if (pillar != null) from = pillar.m_20182_();
                VarynSounds.play(c.level, pivot.f_82479_, pivot.f_82480_, pivot.f_82481_, "lift", SoundSource.HOSTILE, 2f, 1f);

                end = null;
                if (victim != null) {
                    start = boss.m_20182_();
                    Vec3 dir = victim.m_20182_().m_82546_(start).m_82542_(1, 0, 1).m_82541_();
                    // The flight ends 34 blocks from the boss along the flattened aim at the
                    // victim, which matches the 34-long lane hazard.
                    end = start.m_82549_(dir.m_82490_(34));
                    // Converts the direction to yaw degrees with atan2(-x, z); (0,0,1) gives 0 and
                    // (1,0,0) gives -90.
                    float yaw = (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
                    lane = c.arena.hazards.add(c.level,
                            Hazard.line(start.f_82479_, c.floorY(), start.f_82481_, yaw, 34, 1.6f, 4f)
                                    .timing(26, 8, 6).damage(10f, CURRENT)
                                    .flags(4).knockback(0.8f)
                                    .style("varyn:hurl").color(0xFFFF2A2A));
                }
            }
            // The hurl only records its start tick; step moves the pillar from then on.
            if (m.equals("hurl") && end != null) hurlAt = c.now;
        }

        @Override
        protected boolean step(MoveContext c, int t) {
            if (pillar != null && !pillar.m_213877_()) {
                Vec3 over = boss.m_20182_().m_82520_(0, 7, 0);
                Vec3 p;
                if (hurlAt < 0) {
                    // Before the hurl, the pillar waits until t 24 and then rises over 16 ticks
                    // with smoothstep to 7 blocks above the boss's current position, tilting up to
                    // 70 degrees. At t 32, k is 0.5 and the tilt is 35.
                    double k = Math.min(1, Math.max(0, t - 24) / 16.0);
                    p = from.m_82549_(over.m_82546_(from).m_82490_(k * k * (3 - 2 * k)));
                    pillar.setPose(0, (float) (k * 70), 0);
                } else {
                    // The flight is linear over 10 ticks to 1 block above the lane's end, with one
                    // full roll, and the pillar is removed on arrival.
                    double k = Math.min(1, (c.now - hurlAt) / 10.0);
                    p = over.m_82549_(end.m_82520_(0, 1, 0).m_82546_(over).m_82490_(k));
                    pillar.setPose(0, 90, (float) (k * 360));
                    if (k >= 1) pillar.discardFromArena();
                }
                pillar.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
            }
            return super.step(c, t);
        }

        @Override
        public void stop(MoveContext c, boolean interrupted) {
            super.stop(c, interrupted);
            if (pillar != null && !pillar.m_213877_()) pillar.discardFromArena();
            pillar = null;
            // Resetting hurlAt makes the next run start in the lifting phase.
            hurlAt = -1;
        }
    }

    /* ================================================================ */

    /** Chunks dive from the rim across the arena at a random player, one per marker. */
    public static final class RingOfRuin extends VarynMove {
        /**
         * Each entry holds: the segment, its position when taken, the rim start point, the end
         * point, and the level time of its marker.
         */
        private final List<Object[]> dives = new ArrayList<>();
        public RingOfRuin(VarynEntity b) {
            super(b, "ring_of_ruin", Move.Role.CHORUS, 600, 6);
            needsBlade = false;
            maxRange = 40;
            cost = 20f;
        }
        @Override protected String clipId() { return "ring_of_ruin"; }
        @Override public float weight(MoveContext c) { return 1.2f; }
        @Override public boolean canStart(MoveContext c) {
            // Needs at least two segments orbiting in the boss's field.
            return super.canStart(c) && ((VarynEntity) boss).field.orbiting() >= 2;
        }

        /**
         * Clears dives left over from an earlier run before any new marker adds to them.
         */
        @Override
        protected void onBegin(MoveContext c) { dives.clear(); }

        @Override
        public void onMarker(MoveContext c, String m) {
            // Each "dive" marker picks one random player; with no players it does nothing.
            if (!m.equals("dive") || c.players.isEmpty()) return;
            ServerPlayer p = c.players.get(c.random.m_188503_(c.players.size()));
            Vec3 ctr = c.center();
            // Aims from the arena centre toward the player, offset by a random angle between -0.5
            // and 0.5 radians, about 29 degrees either way.
            double a = Math.atan2(p.m_20189_() - ctr.f_82481_, p.m_20185_() - ctr.f_82479_) + (c.random.m_188500_() - 0.5);
            // The dive starts on the rim, 34 blocks from the centre and 5 above the floor.
            Vec3 from = new Vec3(ctr.f_82479_ + Math.cos(a) * 34, c.floorY() + 5, ctr.f_82481_ + Math.sin(a) * 34);
            Vec3 dir = new Vec3(p.m_20185_(), c.floorY(), p.m_20189_()).m_82492_(from.f_82479_, c.floorY(), from.f_82481_).m_82541_();
            // The end point is 62 blocks along the horizontal line through the player and 4 blocks
            // lower, so the chunk crosses the player's spot and keeps going.
            Vec3 to = from.m_82549_(dir.m_82490_(62)).m_82520_(0, -4, 0);

            SegmentEntity s = ((VarynEntity) boss).field.takeOrbiter(from);
            if (s == null) s = chunk(c, boss, 3, from, "ruin");
            // When no segment can be found or made, the dive is dropped along with its lane
            // hazard.
            if (s == null) return;

            float yaw = (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
            c.arena.hazards.add(c.level, Hazard.line(from.f_82479_, c.floorY(), from.f_82481_, yaw, 62, 1.7f, 3.5f)
                    .timing(16, 10, 6).damage(8f, CURRENT).flags(4)
                    .style("varyn:dive").color(0xFFC9A6FF));
            // The segment's current position is recorded so step can glide it from wherever it
            // orbited.
            dives.add(new Object[]{s, s.m_20182_(), from, to, c.now});
        }

        @Override
        protected boolean step(MoveContext c, int t) {
            for (Object[] d : dives) {
                SegmentEntity s = (SegmentEntity) d[0];
                if (s.m_213877_()) continue;
                long dt = c.now - (long) d[4];
                Vec3 p0 = (Vec3) d[1], f = (Vec3) d[2], to = (Vec3) d[3];
                Vec3 p;
                // For the first 16 ticks the chunk eases to the rim start; it then moves in a
                // straight line to the end over 10 ticks and is removed there.
                if (dt < 16) {
                    double k = dt / 16.0; k = k * k * (3 - 2 * k);
                    p = p0.m_82549_(f.m_82546_(p0).m_82490_(k));
                } else {
                    double k = Math.min(1, (dt - 16) / 10.0);
                    p = f.m_82549_(to.m_82546_(f).m_82490_(k));
                    if (k >= 1) s.discardFromArena();
                }
                s.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
            }
            // The move finishes only when super.step agrees and every dive's segment has been
            // removed; an empty list counts as done.
            return super.step(c, t) && dives.stream().allMatch(d -> ((SegmentEntity) d[0]).m_213877_());
        }

        @Override
        public void stop(MoveContext c, boolean interrupted) {
            super.stop(c, interrupted);
            // Removes any chunk that is still mid-flight when the move stops.
            for (Object[] d : dives) if (!((SegmentEntity) d[0]).m_213877_())
                ((SegmentEntity) d[0]).discardFromArena();
            dives.clear();
        }
    }

    /* ================================================================ */

    /** Favoured against kiting or ranged targets: vanish, reappear behind them, slash. */
    public static final class CurrentStep extends VarynMove {
        /**
         * Set when the vanish teleport happened; step reappears the boss only in that case.
         */
        private boolean out;
        public CurrentStep(VarynEntity b) {
            super(b, "current_step", Move.Role.VERSE, 260, 6);
            minRange = 5; maxRange = 40;
            cost = 10f;
        }
        @Override protected String clipId() { return "current_step_out"; }
        @Override public float weight(MoveContext c) {
            BehaviorTracker.Profile pr = c.targetProfile();
            // Favoured at 1.6 when the target profile reports kiting or ranged play; a null
            // profile gives 0.7.
            return (pr != null && (pr.isKiting() || pr.isRanged())) ? 1.6f : 0.7f;
        }

        @Override protected void onBegin(MoveContext c) { out = false; }

        @Override
        public void onMarker(MoveContext c, String m) {
            if (m.equals("vanish") && victim != null) {
                // Flag 8 stays on between the vanish and tick 13, and stop also clears it.
                boss.setVis(8, true);
                // Picks a spot 3 blocks behind the victim, opposite their flattened facing vector;
                // a near-zero vector falls back to +z.
                Vec3 look = victim.m_20154_().m_82542_(1, 0, 1);
                if (look.m_82556_() < 1e-4) look = new Vec3(0, 0, 1);
                Vec3 at = victim.m_20182_().m_82546_(look.m_82541_().m_82490_(3));
                // The nearest safe ground is searched with extents 3, 2, 3 and a filter that
                // accepts every candidate; if none is found, the boss lands on the victim's own
                // position.
                Vec3 safe = SafeGround.nearest(c.level, at, 3, 2, 3, q -> true);
                if (safe == null) safe = victim.m_20182_();
                CoreFx.play(c.level, "varyn:smear", boss.m_20182_().m_82520_(0, 1.5, 0));
                boss.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
                boss.faceToward(victim.m_20182_(), 180);
                out = true;
            }
            // The "hit" marker slashes whether or not the vanish happened.
            if (m.equals("hit")) bladeHit(c, 9f, 3f, 0.6, "step", 0.4);
        }

        @Override
        protected boolean step(MoveContext c, int t) {
            // On tick 13 the boss reappears only if it had vanished, turns to face the victim
            // again, and switches to the "current_step_in" clip.
            if (out && t == 13) {
                boss.setVis(8, false);
                if (victim != null) boss.faceToward(victim.m_20182_(), 180);
                boss.playClip("current_step_in");
                CoreFx.play(c.level, "varyn:smear", boss.m_20182_().m_82520_(0, 1.5, 0));
            }
            // Finishing is decided here without calling super.step: never before tick 13, then
            // once the current clip has run its full length or when no clip is playing.
            if (t < 13) return false;
            AnimClip clip = boss.currentClip();
            return clip == null || boss.clipElapsed() >= clip.length;
        }

        @Override
        public void stop(MoveContext c, boolean interrupted) {
            super.stop(c, interrupted);
            // Clears flag 8 so an interrupted step does not leave it set.
            boss.setVis(8, false);
        }
    }

    /* ================================================================ */

    /** The floor plate under most of the party crumbles away. Bridge. */
    public static final class Collapse extends VarynMove {
        public Collapse(VarynEntity b) {
            super(b, "collapse", Move.Role.BRIDGE, 700, 6);
            needsBlade = false;
            maxRange = 40;
            cost = 15f;
        }
        @Override protected String clipId() { return "collapse"; }
        @Override public boolean canStart(MoveContext c) {
            // Besides the battle and base checks, start is refused when no player stands on an
            // eligible plate.
            return !boss.battle() && super.canStart(c) && plateUnderParty(c) != null;
        }
        @Override public float weight(MoveContext c) { return 1.2f; }

        /**
         * Counts players per plate and returns the plate id with the most of them, or null when no
         * player is on an eligible plate.
         */
        private String plateUnderParty(MoveContext c) {
            Map<String, Integer> count = new HashMap<>();
            BlockPos ctr = c.arena.def.center();
            for (ServerPlayer p : c.players) {
                // Positions are taken relative to the arena centre and floored; a player at x
                // 100.7 with the centre at 90 gives 10.
                int x = (int) Math.floor(p.m_20185_() - ctr.m_123341_()), z = (int) Math.floor(p.m_20189_() - ctr.m_123343_());
                FalseSkyLayout.Zone zn = FalseSkyLayout.zone(x, z);
                // Only the outer and middle zones map to plate ids; players in any other zone are
                // not counted, and the id "outer_12" is never chosen.
                String id = zn == FalseSkyLayout.Zone.OUTER ? "outer_" + FalseSkyLayout.outerPlate(x, z)
                          : zn == FalseSkyLayout.Zone.MIDDLE ? "middle_" + FalseSkyLayout.middlePlate(x, z) : null;
                if (id != null && !id.equals("outer_12")) count.merge(id, 1, Integer::sum);
            }
            // On a tie, the HashMap's iteration order decides which plate wins.
            return count.entrySet().stream().max(Map.Entry.comparingByValue())
                    .map(Map.Entry::getKey).orElse(null);
        }

        @Override
        public void onMarker(MoveContext c, String m) {
            if (!m.equals("crack")) return;
            String plate = plateUnderParty(c);
            if (plate == null) return;
            // The warning time comes from c.telegraph(50, 40); the field's collapse below receives
            // the same warn and the current time, so the crumble marks and the drop share one
            // countdown.
            int warn = c.telegraph(50, 40);
            // mark the plate's top layer before it drops
            List<BlockPos> local = FalseSkyLayout.segments().get(plate);
            BlockPos ctr = c.arena.def.center();
            for (int i = 0; i < local.size(); i += 6) {
                BlockPos p = local.get(i);
                if (p.m_123342_() != 0) continue;
                c.arena.hazards.add(c.level, Hazard.circle(ctr.m_123341_() + p.m_123341_() + 0.5, c.floorY(),
                        ctr.m_123343_() + p.m_123343_() + 0.5, 1.4f, 2f)
                        .timing(warn, 2, 2).style("varyn:crumble").color(0xFFC9A6FF));
            }
            ((VarynEntity) boss).field.collapse(c.level, c.arena, plate, warn, c.now);
        }
    }

    /* ================================================================ */

    /** Ultimate below 60% health: waves of falling worlds, ending in one large impact at the centre. */
    public static final class ElevenWorlds extends VarynMove {
        /**
         * Counts waves already cast; it names the chunks and shifts which target each wave starts
         * on.
         */
        private int wave;
        private int phaseT;
        /**
         * Each entry holds: the segment, its ground point, the spawn time, the warning length, and
         * the impact radius.
         */
        private final List<Object[]> falling = new ArrayList<>();

        public ElevenWorlds(VarynEntity b) {
            super(b, "eleven_worlds", Move.Role.BRIDGE, 1700, 2);
            holdBreath = 40;
            maxRange = 60;
            cost = 40f;
        }
        @Override protected String clipId() { return "eleven_cast"; }
        @Override public boolean canStart(MoveContext c) {
            // Also needs the weight tracker's canUlt() and health below 60% of max; with 400 max
            // health, that means under 240.
            return super.canStart(c)
                    && ((VarynEntity) boss).weight.canUlt()
                    && boss.m_21223_() < boss.m_21233_() * 0.60f;
        }
        @Override public float weight(MoveContext c) { return 3.0f; }

        @Override
        protected void onBegin(MoveContext c) {
            wave = 0; phaseT = 0; falling.clear();
            // Raises "sky.debris" to 1.4 with 40 passed alongside; stop sets it back to 1.0 with
            // 60.
            boss.fs().set("sky.debris", 1.4f, 40);
        }

        private void wave(MoveContext c, int n, boolean last) {
            for (int i = 0; i < n; i++) {
                // Targets are read again for every world, so players who join or drop mid-wave are
                // reflected.
                List<LivingEntity> marks = ((VarynEntity) boss).targets(c);
                Vec3 at; float r;
                // The final world, or any world when no target exists, falls on the arena centre
                // with radius 5.5; target worlds use radius 2.8.
                if (last || marks.isEmpty()) { at = c.center(); r = 5.5f; }
                else {
                    // (i + wave) rotates the starting target from wave to wave. The first world of
                    // each wave lands exactly on its target, and the rest land 3 to 9 blocks away.
                    LivingEntity p = marks.get((i + wave) % marks.size());
                    double ang = c.random.m_188500_() * Math.PI * 2;
                    double d = i == 0 ? 0 : 3 + c.random.m_188500_() * 6;
                    at = new Vec3(p.m_20185_() + Math.cos(ang) * d, c.floorY(), p.m_20189_() + Math.sin(ang) * d);
                    r = 2.8f;
                }
                // The warning length doubles as the fall time in step, so each chunk lands just as
                // its hazard resolves.
                int warn = 30;
                c.arena.hazards.add(c.level, Hazard.circle(at.f_82479_, c.floorY(), at.f_82481_, r, 4f)
                        .timing(warn, 3, 10).damage(last ? 16f : 10f, CURRENT)
                        .flags(4).knockback(0.7f)
                        .style("varyn:world_shadow").color(0xFF3A1A7A));

                // The final world is a 5-wide cube and the others are 3-wide; each spawns 34
                // blocks above its ground point under an id built from the wave and index.
                SegmentEntity s = chunk(c, boss, last ? 5 : 3, new Vec3(at.f_82479_, c.floorY() + 34, at.f_82481_),
                        "world_" + wave + "_" + i);
                // The hazard is placed even when the chunk fails to spawn; only spawned chunks are
                // animated.
                if (s != null) {
                    s.setGlow(0.5f);
                    falling.add(new Object[]{s, new Vec3(at.f_82479_, c.floorY(), at.f_82481_), c.now, warn, r});
                }
            }
            wave++;
        }

        @Override
        protected boolean step(MoveContext c, int t) {
            for (Object[] f : falling) {
                SegmentEntity s = (SegmentEntity) f[0];
                if (s.m_213877_()) continue;
                Vec3 g = (Vec3) f[1];
                // k is the elapsed time over the warning, capped at 1. Height is 34(1 - k squared)
                // + 0.5, so the fall accelerates; 15 of 30 ticks gives 26.
                double k = Math.min(1, (double) (c.now - (long) f[2]) / (int) f[3]);
                s.m_6034_(g.f_82479_, g.f_82480_ + 34 * (1 - k * k) + 0.5, g.f_82481_);
                s.setPose((float) (k * 200), (float) (k * 120), 0);
                // On landing the chunk shakes and plays effects, then passes each arena
                // participant within radius + 0.3 horizontally and under 4 blocks vertically to
                // markWorldStruck; radius 2.8 tests squared distance against 9.61. Damage itself
                // comes from the hazard.
                if (k >= 1) {
                    CoreFx.shake(c.level, g, 26, 0.7f, 10);
                    CoreFx.play(c.level, "varyn:world_impact", g.m_82520_(0, 0.5, 0));
                    boss.markWorldsFell();
                    float rad = (float) f[4];
                    for (ServerPlayer pl : ArenaManager.get(c.level).participants(c.level, c.arena)) {
                        double dx = pl.m_20185_() - g.f_82479_, dz = pl.m_20189_() - g.f_82481_;
                        if (dx * dx + dz * dz <= (rad + 0.3) * (rad + 0.3) && Math.abs(pl.m_20186_() - g.f_82480_) < 4) {
                            boss.markWorldStruck(pl);
                        }
                    }
                    VarynSounds.play(c.level, g.f_82479_, g.f_82480_, g.f_82481_, "world_impact", SoundSource.HOSTILE, 2f, 1f);
                    s.discardFromArena();
                }
            }
            // three waves on the targets, then the final world at the centre
            if (t == 40) { boss.playClip("eleven_wave"); wave(c, 4, false); }
            // Waves fire at ticks 40, 68 and 96 with 4, 4 and 2 worlds, and the single final world
            // at 124, for eleven in total. The final world lands at 154, and the move ends at 176.
            if (t == 68) { boss.playClip("eleven_wave"); wave(c, 4, false); }
            if (t == 96) { boss.playClip("eleven_wave"); wave(c, 2, false); }
            if (t == 124) { boss.playClip("eleven_final"); wave(c, 1, true); }
            return t >= 176;
        }

        @Override
        public void stop(MoveContext c, boolean interrupted) {
            super.stop(c, interrupted);
            // Removes worlds still falling when the move ends early, then restores "sky.debris".
            for (Object[] f : falling) if (!((SegmentEntity) f[0]).m_213877_())
                ((SegmentEntity) f[0]).discardFromArena();
            falling.clear();
            boss.fs().set("sky.debris", 1.0f, 60);
        }

        /**
         * A fixed 30-tick recovery after this move, whatever the context.
         */
        @Override public int recovery(MoveContext c) { return 30; }
    }
}
