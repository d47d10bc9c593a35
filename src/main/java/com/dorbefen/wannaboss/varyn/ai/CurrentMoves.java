/*
 * Builds Varyn's current-themed moves. Factory methods return configured BladeMove objects whose
 * extra callbacks react to animation marker keys, and nested VarynMove subclasses reset per-use
 * state in onBegin, act on markers in onMarker and drive per-tick motion in step. Damage goes
 * through c.arena.hazards: add returns an integer id, which ComeToMe and Kneel keep so they can
 * remove that hazard early. Entities spawned here (debris segments, hands) are bound to the boss's
 * arena and run, and are discarded when their move ends or stops.
 */
package com.dorbefen.wannaboss.varyn.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.registry.CoreRegistries;
import com.dorbefen.wannaboss.core.segment.SegmentEntity;
import com.dorbefen.wannaboss.varyn.block.VarynBlocks;
import com.dorbefen.wannaboss.varyn.entity.VarynEntities;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynProps;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * ACT I — CURRENT : Varyn's current-themed moves.
 *
 *   STOMP — SHOCK OF DOMINION : ground ring expanding from Varyn.
 *   FAULT — FAULT LINES : telegraphed fault lines open outward in front of Varyn.
 *   HOOK — COME TO ME (ComeToMe) : tether pull; a sidestep or broken sight snaps the tether.
 *   THROW — HURLED DEBRIS : orbiting debris thrown at the players.
 *   JAB — REPULSE : short shove blast in a cone.
 *   BRIDGE — KNEEL : rotating lanes and hands around the arena.
 *   UTILITY — DRAW BREATH, RIPOSTE.
 */
public final class CurrentMoves {
    /**
     * Holds only static factories and nested move classes and is never instantiated.
     */
    private CurrentMoves() {}

    /**
     * Damage-type key passed to every hazard damage(...) call in this class; REPULSE damages
     * through boss.hurtTarget with VarynEntity.DMG_CURRENT instead.
     */
    static final String CURRENT = "wannaboss:varyn_current";

    // ============================================================================
    // STOMP — SHOCK OF DOMINION
    // ============================================================================

    /** One stomp: a ring of current expanding outward from Varyn. */
    public static BladeMove shock(VarynEntity boss) {
        // The weight is 0.5 solo; with more than one player it adds 0.3 per player nearCount finds
        // within 6, so 3 players with 2 close gives 0.5 + 0.6 = 1.1.
        return new BladeMove(
            boss, "shock_of_dominion", Move.Role.VERSE, 200, 7, "shock_of_dominion",
            new float[]{0f}, 0.5, 0, 0, 7,
            (c, t) -> 0.5f + (c.playerCount() > 1 ? 0.3f * nearCount(boss, c, 6) : 0f))
            .lock(10).bare().extra((c, key) -> {
                // Only the "stomp" marker spawns the ring, so the clip decides how many rings a
                // single use produces.
                if (!key.equals("stomp")) return;
                Vec3 p = boss.m_20182_();
                // The ring sits at floor height under p's horizontal coordinates, so a boss
                // standing on a ledge still rings the arena floor.
                c.arena.hazards.add(c.level,
                    Hazard.ring(p.f_82479_, c.floorY(), p.f_82481_, 1.5f, 16, 1.4f, 2f)
                        .timing(1, 22, 4).damage(6, CURRENT).flags(5)
                        .knockback(0.5f).style("varyn:shock").color(0xFFFF2A2A));
                CoreFx.shake(c.level, p, 20, 0.5f, 10);
                VarynSounds.play(c.level, p.f_82479_, p.f_82480_, p.f_82481_, "shock_ring", SoundSource.HOSTILE, 1.6f, 1f);
            });
    }

    /**
     * Counts players in c.players strictly closer than r by m_20270_; an empty player list gives
     * 0.
     */
    static int nearCount(VarynEntity boss, MoveContext c, double r) {
        int n = 0;
        for (ServerPlayer p : c.players) if (p.m_20270_(boss) < r) n++;
        return n;
    }

    /** Three fanned fault lines opening outward in front of Varyn. */
    public static BladeMove faultLines(VarynEntity boss) {
        // Constant weight of 0.8, unlike STOMP and REPULSE, which weigh the current situation.
        return new BladeMove(
            boss, "fault_lines", Move.Role.VERSE, 240, 7, "fault_lines",
            new float[]{7}, 0.6, 0.4, 4, 15,
            (c, t) -> 0.8f)
            .lock(10)
            .extra((c, key) -> {
                // All 24 line hazards are laid out at once on the "drag" marker; other keys do
                // nothing here.
                if (!key.equals("drag")) return;
                // Yaw is read once, so every segment follows the facing at the drag marker even if
                // the boss turns while the lines open.
                double yaw = Varyn(boss);
                Vec3 p = boss.m_20182_();
                double floor = c.floorY();
                // Three lines fanned 24 degrees apart, each made of eight segments going forward.
                for (int lane = -1; lane <= 1; lane++) {
                    // lane -1, 0, 1 gives yaw - 24, yaw, yaw + 24 degrees.
                    double a = Math.toRadians(yaw + lane * 24);
                    // Forward is (-sin, cos) of the yaw, the same convention the debris orbit and
                    // REPULSE use.
                    double dx = -Math.sin(a), dz = Math.cos(a);
                    for (int k = 0; k < 8; k++) {
                        // Segments sit 2.5, 4.5, ... 16.5 from the boss (k = 7 gives 2.5 + 14).
                        double dist = 2.5 + k * 2.0;
                        double x = p.f_82479_ + dx * dist, z = p.f_82481_ + dz * dist;
                        // open grows by one per segment: 24 for the nearest, 31 for the farthest.
                        int open = 24 + k; // wave travels outward
                        // Each segment is oriented along its lane's yaw, so the three lines stay
                        // straight rays from the boss.
                        c.arena.hazards.add(c.level,
                            Hazard.line(x, floor, z, (float) (yaw + lane * 24), 2.1f, 0.75f, 2.2f)
                                .timing(open, 4, 6).damage(7, CURRENT).flags(4)
                                .style("varyn:fault").color(0xFFFF2A2A));
                    }
                }
            });
    }

    /**
     * Returns boss.m_146908_() unchanged; faultLines treats it as a yaw in degrees.
     */
    private static double Varyn(VarynEntity boss) {
        return boss.m_146908_();
    }

    /** "Come to me" — a tether that pulls the victim in to the blade unless it is snapped. */
    public static final class ComeToMe extends VarynMove {
        /**
         * Sideways offset captured at the "flash" marker; the pull compares against it to detect a
         * sidestep.
         */
        private double lateral0;
        private boolean snapped;
        private boolean pulling;
        /**
         * Counts pull ticks; step allows nine.
         */
        private int pullT;
        /**
         * Hazard id of the tether, or -1 when none has been added.
         */
        private int tether = -1;

        public ComeToMe(VarynEntity boss) {
            super(boss, "come_to_me", Move.Role.VERSE, 300, 7);
            // Set after super(...) so these values replace whatever VarynMove sets by default.
            minRange = 12; maxRange = 30; lockAt = 30; cost = 10;
        }

        @Override protected String clipId() { return "come_to_me"; }

        @Override public float weight(MoveContext c) {
            BehaviorTracker.Profile p = c.targetProfile();
            // Kiting or ranged targets get 2.2, everyone else 0.7; a null profile also gives 0.7.
            return p != null && (p.isKiting() || p.isRanged()) ? 2.2f : 0.7f;
        }

        @Override protected void onBegin(MoveContext c) {
            // Clears the previous use, so an old tether id is never removed twice and the pull
            // counter starts again at zero.
            pulling = false; snapped = false; pullT = 0; tether = -1; lateral0 = 0;
        }

        /** Victim's signed lateral offset from Varyn's facing. */
        private double lateral() {
            // Dot product of the boss-to-victim offset with (cos yaw, sin yaw), a direction
            // perpendicular to forward (-sin, cos); at yaw 0 a victim 3 blocks along +x reads 3,
            // one straight ahead reads 0.
            Vec3 c = boss.m_20182_(), v = victim.m_20182_();
            double yaw = Math.toRadians(boss.m_146908_());
            return (v.f_82479_ - c.f_82479_) * Math.cos(yaw) + (v.f_82481_ - c.f_82481_) * Math.sin(yaw);
        }

        @Override public void onMarker(MoveContext c, String key) {
            // Every marker uses the victim, so with no victim the move plays its clip without
            // tether, pull or hit.
            if (victim == null) return;
            switch (key) {
                case "tell" -> {
                    // The tether runs from 2.4 above the boss to 1.0 above the victim and is given
                    // both entity ids through anchor and anchor2.
                    Hazard th = Hazard.tether(boss.m_20185_(), boss.m_20186_() + 2.4, boss.m_20189_(),
                            victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), 0.25f)
                        .anchor(boss.m_19879_()).anchor2(victim.m_19879_())
                        .timing(23, 4, 2).style("varyn:tether").color(0xFF8A4DFF);
                    // Kept so a snap can remove the tether before it finishes.
                    tether = hazard(c, th);
                }
                case "flash" -> {
                    // A baseline of exactly 0 counts as unset, so a later "flash" marker would
                    // capture it again.
                    if (lateral0 == 0) lateral0 = lateral();
                    VarynSounds.play(c.level, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                        "tether", SoundSource.HOSTILE, 1.2f, 1f);
                }
                case "pull" -> {
                    // Sidestepping more than 2.5 breaks the tether; a baseline of 1.0 and a
                    // current offset of 4.0 differ by 3.0 and snap it.
                    boolean strafed = Math.abs(lateral() - lateral0) > 2.5;
                    // Line of sight is a block-collider ray from 2.6 above the boss to
                    // victim.m_146892_(), ignoring fluids; MISS means nothing blocked it.
                    boolean sighted = c.level.m_45547_(new ClipContext(
                        boss.m_20182_().m_82520_(0, 2.6, 0), victim.m_146892_(),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, boss)
                    ).m_6662_() == HitResult.Type.MISS;
                    // Any of a sidestep, a blocked ray or victim.m_6084_() being false snaps the
                    // tether; otherwise step starts pulling.
                    snapped = strafed || !sighted || !victim.m_6084_();
                    if (snapped) {
                        // The tether is removed only if "tell" actually added one.
                        if (tether >= 0) c.arena.hazards.remove(c.level, tether);
                        VarynSounds.play(c.level, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                            "deflect", SoundSource.HOSTILE, 1.2f, 0.8f);
                    } else pulling = true;
                }
                // bladeHit runs on "hit" whether or not the tether snapped; snapping only cancels
                // the drag toward the blade.
                case "hit" -> bladeHit(c, 8, 3, 0.6, "cut", 0.4);
                default -> {}
            }
        }

        @Override protected boolean step(MoveContext c, int age) {
            // The post-increment lets the body run while pullT goes from 0 to 8, so the pull lasts
            // nine ticks and pullT reads 1 to 9 inside.
            if (pulling && victim != null && victim.m_6084_() && pullT++ < 9) {
                // Drag the victim toward the cut point in front of Varyn, arriving by the end of the pull.
                Vec3 cut = forward(2.6);
                Vec3 v = cut.m_82546_(victim.m_20182_());
                double d = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
                // Within 0.6 of the cut point the victim is left alone, which also keeps the
                // division by d away from zero.
                if (d > 0.6) {
                    // Divisor 10 - pullT shrinks from 9 to 1, so the last tick tries to cover all
                    // remaining distance; d = 9 on the first tick gives speed 1.0, and the cap is
                    // 1.5 per tick.
                    double spd = Math.min(1.5, d / Math.max(1, 9 - pullT + 1));
                    victim.m_20334_(v.f_82479_ / d * spd, 0.18, v.f_82481_ / d * spd);
                    victim.f_19864_ = true;
                }
            }
            // The pull never ends the move by itself; completion is left to VarynMove.step.
            return super.step(c, age);
        }
    }

    // ============================================================================
    // THROW — HURLED DEBRIS
    // ============================================================================

    /** Lifts debris chunks around Varyn and throws them at the players. */
    public static final class HurledDebris extends VarynMove {
        /**
         * Debris in the order it was lifted; thrown indexes into this list.
         */
        private final java.util.List<SegmentEntity> pieces = new java.util.ArrayList<>();
        /**
         * Each entry holds the piece, start position, landing point, start tick and flight length,
         * read back by step through casts.
         */
        private final java.util.List<Object[]> flights = new java.util.ArrayList<>(); // {seg, from, to, t0, ticks}
        /**
         * Number of pieces used so far; it advances even when a throw finds no target.
         */
        private int thrown;

        public HurledDebris(VarynEntity boss) {
            super(boss, "hurled_debris", Move.Role.VERSE, 280, 7);
            needsBlade = false;
            minRange = 7; maxRange = 26; lockAt = -1; trackRate = 5; cost = 10;
        }

        @Override protected String clipId() { return "hurled_debris"; }
        @Override public float weight(MoveContext c) { return 0.8f; }

        /**
         * Only the lists are cleared; pieces of an earlier use are discarded in stop.
         */
        @Override protected void onBegin(MoveContext c) { pieces.clear(); flights.clear(); thrown = 0; }

        @Override public void onMarker(MoveContext c, String key) {
            if (key.equals("lift")) {
                // debris can return null, so pieces may hold fewer than count.
                int count = c.scaled(3, 0.5f, 4);
                for (int i = 0; i < count; i++) {
                    SegmentEntity s = debris(c, i);
                    if (s != null) pieces.add(s);
                }
            }
            // Each "throw" marker uses the next piece; markers after the last piece are ignored.
            if (key.equals("throw") && thrown < pieces.size()) {
                SegmentEntity s = pieces.get(thrown++);
                LivingEntity tgt = c.players.isEmpty() ? null
                    : c.players.get(c.random.m_188503_(c.players.size()));
                // thrown is already incremented, so the 1st, 3rd, ... throws go at the victim
                // while it is alive and m_6084_() is true; the others pick a random player.
                if (victim != null && victim.m_6084_() && thrown % 2 == 1) tgt = victim;
                // With no target the piece is used up but never flies, so it keeps orbiting until
                // stop discards it.
                if (tgt == null) return;
                // Predictive throw: land where the target is heading.
                Vec3 land = new Vec3(tgt.m_20185_() + tgt.m_20184_().f_82479_ * 8, c.floorY(),
                    tgt.m_20189_() + tgt.m_20184_().f_82481_ * 8);
                // Lands 8 ticks of current velocity ahead, for example 1.6 blocks ahead at 0.2 per
                // tick; the same 12 sets both the arc length and the circle's first timing value.
                int flight = 12;
                // The start position is taken from the piece at throw time, so the arc begins
                // wherever the orbit had it.
                flights.add(new Object[]{s, s.m_20182_(), land, c.now, flight});
                c.arena.hazards.add(c.level,
                    Hazard.circle(land.f_82479_, land.f_82480_, land.f_82481_, 1.9f, 3).timing(flight, 3, 6)
                        .damage(6, CURRENT).flags(4).style("varyn:impact")
                        .color(0xFFFF2A2A));
            }
        }

        private SegmentEntity debris(MoveContext c, int i) {
            // A null spawn skips this piece and leaves the others unchanged.
            SegmentEntity s = (SegmentEntity) CoreRegistries.SEGMENT.get().m_20615_(c.level);
            if (s == null) return null;
            java.util.List<BlockPos> voxels = new java.util.ArrayList<>();
            java.util.List<BlockState> palette = new java.util.ArrayList<>();
            // Cells whose (x + y + z + i) % 4 == 3 are skipped: i = 0 drops only (1,1,1) for 7
            // voxels, i = 1 drops the three cells with sum 2 for 5 voxels.
            for (int x = 0; x < 2; x++) for (int y = 0; y < 2; y++) for (int z = 0; z < 2; z++) {
                if ((x + y + z + i) % 4 == 3) continue; // chunks, not cubes
                voxels.add(new BlockPos(x, y, z));
                palette.add(((x + z) % 2 == 0
                    ? VarynBlocks.STARSTONE.get() : VarynBlocks.METAL.get()).m_49966_());
            }
            // Same angle, radius and height as the orbit in step at age 0, so the piece barely
            // moves on its first tick.
            double yaw = Math.toRadians(boss.m_146908_() + 70 + i * 22);
            Vec3 at = boss.m_20182_().m_82520_(-Math.sin(yaw) * 2.5, 4.2 + i * 0.7, Math.cos(yaw) * 2.5);
            s.fill(voxels, palette, new Vec3(1, 1, 1), "debris_" + i);
            s.m_6027_(at.f_82479_, at.f_82480_, at.f_82481_);
            // Tied to the boss's arena and run like the Kneel hands.
            s.bindArena(boss.arenaId(), boss.runId());
            s.setGlow(0.4f);
            c.level.m_7967_(s);
            return s;
        }

        @Override protected boolean step(MoveContext c, int age) {
            for (int i = 0; i < pieces.size(); i++) {
                SegmentEntity s = pieces.get(i);
                // Pieces with m_213877_() true, such as landed ones, are skipped.
                if (s.m_213877_()) continue;
                boolean flying = false;
                for (Object[] f : flights) {
                    if (f[0] != s) continue;
                    flying = true;
                    Vec3 a = (Vec3) f[1], b = (Vec3) f[2];
                    // Progress is elapsed ticks over flight length, clamped to 1; 6 ticks into 12
                    // gives t = 0.5.
                    float t = Math.min(1f, (float) (c.now - (long) f[3]) / (int) f[4]);
                    // Straight interpolation plus a sine hump of height 3; at t = 0.5 the piece is
                    // 3 above the midpoint.
                    Vec3 pos = a.m_82549_(b.m_82546_(a).m_82490_(t)).m_82520_(0, Math.sin(t * Math.PI) * 3, 0);
                    s.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                    s.setPose(t * 540, t * 300, 0); // tumble in the air
                    // On arrival the piece is discarded, so the next step skips it.
                    if (t >= 1f) {
                        CoreFx.play(c.level, "varyn:debris_break", b.m_82520_(0, 0.5, 0));
                        VarynSounds.play(c.level, b.f_82479_, b.f_82480_, b.f_82481_, "debris_land", SoundSource.HOSTILE, 1.4f, 1f);
                        s.discardFromArena();
                    }
                }
                if (!flying) { // orbit Varyn
                    // The orbit advances 2 degrees per age tick and bobs by up to 0.2 out of phase
                    // per piece.
                    double yaw = Math.toRadians(boss.m_146908_() + 70 + i * 22 + age * 2);
                    s.m_6034_(boss.m_20185_() - Math.sin(yaw) * 2.5, boss.m_20186_() + 4.2 + i * 0.7 + Math.sin(age * 0.2 + i) * 0.2,
                        boss.m_20189_() + Math.cos(yaw) * 2.5);
                    s.setPose(age * 3 + i * 40, age * 2, 0);
                }
            }
            // Ends only when the base step is done and every thrown piece is gone; with no flights
            // allMatch is true.
            return super.step(c, age) && flights.stream().allMatch(f -> ((SegmentEntity) f[0]).m_213877_());
        }

        @Override public void stop(MoveContext c, boolean interrupted) {
            super.stop(c, interrupted);
            // Discards pieces that never landed, including orbiting ones that were never thrown.
            for (SegmentEntity s : pieces) if (!s.m_213877_()) s.discardFromArena();
            pieces.clear();
        }
    }

    // ============================================================================
    // REPULSE
    // ============================================================================

    /** Short shove blast that pushes targets in front of Varyn away. */
    public static BladeMove repulse(VarynEntity boss) {
        // 1.6 when the target hugs Varyn, 0.6 otherwise, including when there is no profile.
        return new BladeMove(
            boss, "repulse", Move.Role.VERSE, 160, 7, "repulse",
            new float[]{0}, 0.5, 0, 0, 4.5,
            // Favoured when the target is hugging Varyn.
            (c, t) -> c.targetProfile() != null && c.targetProfile().isHugging() ? 1.6f : 0.6f)
            .lock(8).bare().extra((c, key) -> {
                // Short cone right in front.
                if (key.equals("tell")) {
                    // The "tell" marker only draws the warning sector; damage waits for "hit".
                    Vec3 p = boss.m_20182_();
                    c.arena.hazards.add(c.level,
                        Hazard.sector(p.f_82479_, c.floorY(), p.f_82481_, boss.m_146908_(),
                                7f, 55f, 0f, 3f)
                            .timing(12, 2, 4).style("varyn:repulse").color(0xFF8A4DFF));
                }
                if (!key.equals("hit")) return;
                double yaw = Math.toRadians(boss.m_146908_());
                Vec3 f = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
                for (LivingEntity e : boss.targets(c)) {
                    // The offset's vertical part is zeroed, so height difference does not affect
                    // range or angle.
                    Vec3 out = e.m_20182_().m_82546_(boss.m_20182_()).m_82542_(1, 0, 1);
                    double d = out.m_82553_();
                    // Beyond 7.3 the target is out of reach; below 0.001 the offset cannot be
                    // normalised.
                    if (d > 7.3 || d < 0.001) continue;
                    // Keeps targets within 58 degrees either side of forward (dot product at least
                    // cos 58).
                    if (out.m_82541_().m_82526_(f) < Math.cos(Math.toRadians(58))) continue;
                    // The push is applied only when hurtTarget reports that the damage landed.
                    if (boss.hurtTarget(e, 4, VarynEntity.DMG_CURRENT)) {
                        boss.push(e, boss.m_20182_(), 1.3, 0.35);
                    }
                }
                VarynSounds.play(c.level, boss.m_20185_(), boss.m_20186_() + 2, boss.m_20189_(), "repulse", SoundSource.HOSTILE, 1.4f, 1f);
            });
    }

    // ============================================================================
    // KNEEL
    // ============================================================================

    /** Varyn kneels and holds rotating lanes of current with three hands; three hits end it early. */
    public static final class Kneel extends VarynMove {
        private final java.util.List<VarynProps.Hand> hands = new java.util.ArrayList<>();
        /**
         * Hazard id of the rotating lanes, -1 until plant adds them.
         */
        private int lanes = -1;
        /**
         * Ticks since planting; drives the hold clip, hand rotation and the natural end at HOLD.
         */
        private int holdT;
        /**
         * Hits taken while kneeling; three end the kneel early.
         */
        private int struck3;
        private boolean planted;
        private boolean ending;
        private static final int HOLD = 170;

        public Kneel(VarynEntity boss) {
            super(boss, "kneel", Move.Role.BRIDGE, 1500, 1);
            holdBreath = 40; lockAt = 10; cost = 40;
        }

        @Override protected String clipId() { return "kneel_cast"; }

        @Override public boolean canStart(MoveContext c) {
            // Requires weight.canUlt() and m_21223_() below 90% of m_21233_().
            return super.canStart(c) && ((VarynEntity) boss).weight.canUlt() && boss.m_21223_() < boss.m_21233_() * 0.9f;
        }

        @Override public float weight(MoveContext c) { return 3f; }

        @Override protected void onBegin(MoveContext c) {
            // Resets everything, so a new use must reach "plant" again before step does anything.
            ending = false; planted = false; struck3 = 0; holdT = 0; hands.clear(); lanes = -1;
        }

        @Override public void onMarker(MoveContext c, String key) {
            if (key.equals("plant") && !planted) plant(c);
            // Only after the kneel has ended; a kneel broken by three hits closes with 4 damage
            // instead of 8.
            if (key.equals("ring") && ending) {
                Vec3 p = boss.m_20182_();
                // Weaker closing ring if the kneel was broken by hits.
                c.arena.hazards.add(c.level,
                    Hazard.ring(p.f_82479_, c.floorY(), p.f_82481_, 1.5f, 14, 1.4f, 2f).timing(1, 16, 4)
                        .damage(struck3 >= 3 ? 4 : 8, CURRENT).flags(5).style("varyn:shock")
                        .color(0xFFFF2A2A));
            }
        }

        private void plant(MoveContext c) {
            planted = true;
            Vec3 ctr = c.center();
            CoreFx.shake(c.level, ctr, 40, 0.8f, 16);
            VarynSounds.play(c.level, boss.m_20185_(), boss.m_20186_(), boss.m_20189_(), "stomp", SoundSource.HOSTILE,
                1.8f, 0.9f);
            for (ServerPlayer p : c.players) {
                // Duration 180 ticks, amplifier 1, not ambient, particles hidden, icon shown.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 180, 1, false, false, true));
            }
            int mask = 16781313;
            // Random start angle from 0 to 360 degrees, shared by the lanes and the hands.
            float yaw0 = c.random.m_188501_() * 360f;
            lanes = c.arena.hazards.add(c.level,
                Hazard.lanes(ctr.f_82479_, c.floorY(), ctr.f_82481_, yaw0, 36, mask, 5.6f, 30f, 1.5f).spin(1.4f)
                    .timing(24, 146, 6).damage(8, CURRENT).interval(20).flags(1)
                    .style("varyn:verdict_hands").color(0xFFFF2A2A));
            // Failed spawns are skipped, so fewer than three hands may exist; placeHands iterates
            // over whatever is in the list.
            for (int i = 0; i < 3; i++) {
                VarynProps.Hand h = (VarynProps.Hand) VarynEntities.HAND.get().m_20615_(c.level);
                if (h != null) {
                    h.bindArena(boss.arenaId(), boss.runId());
                    h.setLife(190);
                    h.play("sweep");
                    c.level.m_7967_(h);
                    hands.add(h);
                }
            }
            placeHands(c, yaw0);
        }

        /** Spaces the hands 120 degrees apart on a circle that turns with the lanes. */
        private void placeHands(MoveContext c, float yaw0) {
            Vec3 ctr = c.center();
            // The base yaw turns 1.4 degrees per hold tick after tick 24; holdT 34 adds 14
            // degrees.
            float spun = yaw0 + 1.4f * Math.max(0, holdT - 24);
            for (int i = 0; i < hands.size(); i++) {
                // Hands sit 120 degrees apart plus a 5-degree offset, on a radius of 17 around the
                // arena centre, each facing 90 degrees off its own angle.
                double a = Math.toRadians(spun + i * 120 + 5f);
                double r = 17.0;
                double x = ctr.f_82479_ - Math.sin(a) * r;
                double z = ctr.f_82481_ + Math.cos(a) * r;
                VarynProps.Hand h = hands.get(i);
                h.m_6034_(x, c.floorY() + 0.2, z);
                h.m_146922_((float) Math.toDegrees(a) + 90f);
            }
        }

        private float yaw0Of(MoveContext c) {
            // Reads the lanes hazard's yaw; without an id, or once the hazard is gone, it falls
            // back to 0.
            Hazard h = lanes < 0 ? null : c.arena.hazards.get(lanes);
            return h == null ? 0f : h.yaw;
        }

        /**
         * Counted only between plant and ending, so hits before planting or during the end clip do
         * nothing.
         */
        public void onBossHit(MoveContext c) {
            if (planted && !ending && ++struck3 >= 3) endEarly(c);
        }

        private void endEarly(MoveContext c) {
            ending = true;
            // Early end removes the lanes and the players' effect at once, unlike the natural end
            // in step.
            if (lanes >= 0) c.arena.hazards.remove(c.level, lanes);
            for (VarynProps.Hand h : hands) h.m_146870_();
            for (ServerPlayer p : c.players) p.m_21195_(MobEffects.f_19597_);
            boss.playClip("kneel_end");
        }

        @Override protected boolean step(MoveContext c, int age) {
            // The move stays active but idle until the "plant" marker has fired.
            if (!planted) return false;
            // Once ending, it finishes 36 into the kneel_end clip.
            if (ending) return boss.clipElapsed() >= 36f;
            holdT++;
            if (holdT == 18) boss.playClip("kneel_hold");
            placeHands(c, yaw0Of(c));
            // A natural end after 170 ticks removes only the hands; the lanes and the player
            // effect run out on their own.
            if (holdT >= HOLD) {
                ending = true;
                for (VarynProps.Hand h : hands) h.m_146870_();
                boss.playClip("kneel_end");
            }
            return false;
        }

        @Override public void stop(MoveContext c, boolean interrupted) {
            super.stop(c, interrupted);
            for (VarynProps.Hand h : hands) h.m_146870_();
            hands.clear();
            // The lanes are removed only on interruption, since a natural end leaves them to their
            // own timing.
            if (lanes >= 0 && interrupted) c.arena.hazards.remove(c.level, lanes);
        }

        /**
         * True only between planting and ending.
         */
        public boolean kneeling() { return planted && !ending; }

        @Override public int recovery(MoveContext c) { return 30; }
    }

    // ============================================================================
    // UTILITY
    // ============================================================================

    /** Refills stamina once it is spent; Varyn is exposed while drawing breath. */
    public static final class DrawBreath extends VarynMove {
        public DrawBreath(VarynEntity boss) {
            super(boss, "draw_breath", Move.Role.UTILITY, 200, 15);
        }
        @Override protected String clipId() { return "draw_breath"; }

        @Override public boolean canStart(MoveContext c) {
            // Ignores range and target; the only conditions are being in the act and
            // weight.exhausted().
            return inAct() && ((VarynEntity) boss).weight.exhausted();
        }
        @Override public float weight(MoveContext c) { return 0f; } // selector never picks it

        @Override protected void onBegin(MoveContext c) {
            boss.expose(44, 0.30f); // exposed for the whole breath
            VarynSounds.play(c.level, boss.m_20185_(), boss.m_20186_() + 2.6, boss.m_20189_(),
                "breath_in", SoundSource.HOSTILE, 1.8f, 0.85f);
        }

        @Override protected boolean step(MoveContext c, int age) {
            // After 44 ticks, the same length as the expose call, stamina is set to full and the
            // move ends.
            if (age >= 44) { ((VarynEntity) boss).weight.stamina.set(1f); return true; }
            return false;
        }

        /**
         * Not committed, unlike the attack moves.
         */
        @Override public boolean committed() { return false; }
        @Override public int recovery(MoveContext c) { return 4; }
    }

    /** Blocks one attack, then a short counter swing. */
    public static final class Riposte extends VarynMove {
        private int hitIndex;

        public Riposte(VarynEntity boss) {
            super(boss, "riposte", Move.Role.UTILITY, 160, 7);
            maxRange = 5; lockAt = 10; trackRate = 14;
        }

        @Override protected String clipId() { return "riposte"; }

        @Override public boolean canStart(MoveContext c) {
            // Needs a target closer than 5, matching maxRange.
            return inAct() && c.target != null && c.targetDistance(boss) < 5;
        }

        @Override public float weight(MoveContext c) { return 0f; } // never picked by weight

        /**
         * Reset at each start of the move.
         */
        @Override protected void onBegin(MoveContext c) { hitIndex = 0; }

        @Override public void onMarker(MoveContext c, String key) {
            // The counter swing is a bladeHit on the "hit" marker; blocking is read from
            // guarding().
            if (key.equals("hit")) bladeHit(c, 9, 3, 0.6, "riposte", 0.5);
        }

        /** Block window: the first 9 ticks of the clip. */
        public boolean guarding() { return started && clipT <= 9; }
    }
}
