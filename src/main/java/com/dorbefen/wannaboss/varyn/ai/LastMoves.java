/*
 * Defines the boss's late-fight attacks: static factories configure BladeMove instances with
 * marker callbacks, and nested VarynMove subclasses override canStart, onBegin, onMarker, step and
 * stop. Animation markers trigger onMarker, which places timed floor hazards through
 * ctx.arena.hazards or spawns helper entities. Per-tick step calls then apply damage, pushes,
 * pulls and entity motion before deferring to super.step, which decides when the move ends.
 * Per-cast state such as hit sets, chunks and counters lives in instance fields, and several moves
 * reset it in onBegin. Several moves also discard spawned entities or release grips in stop.
 */
package com.dorbefen.wannaboss.varyn.ai;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.segment.SegmentEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Varyn's late-fight moves. */
public final class LastMoves {
    private LastMoves() {}

    /**
     * Damage tag passed to every hazard in this class that sets damage, so hazard hits from all
     * these moves share one damage identity.
     */
    static final String CURRENT = "wannaboss:varyn_current";

    /** Melee flurry — five hits; the stumble exposes him briefly. */
    public static BladeMove emberFlurry(VarynEntity b) {
        // The distance lambda returns 2.0 when d is under 3.4 and 0 otherwise, so at d = 5 the
        // flurry scores nothing. The five-value array lines up with the five hits, and the last
        // value is twice the others. The extra callback reacts only to the "stumble" marker and
        // calls b.expose(28, 0.3f) at that point in the clip.
        return new BladeMove(b, "ember_flurry", Move.Role.VERSE, 170, 4,
            "ember_flurry", new float[]{2f, 2f, 2f, 2f, 4f}, 0.6, 0.35, 0.0, 4.0,
            (c, d) -> d < 3.4 ? 2.0f : 0.0f)
            .lock(6).track(9f)
            .extra((c, m) -> { if (m.equals("stumble")) b.expose(28, 0.3f); });
    }

    /** A straight charge along a telegraphed lane; only starts over solid floor. */
    public static final class DesperateCharge extends VarynMove {
        public DesperateCharge(VarynEntity b) {
            // Role VERSE with the two numeric settings 300 and 4, passed unchanged to VarynMove.
            super(b, "desperate_charge", Move.Role.VERSE, 300, 4);
            // The charge only considers targets between 6 and 16 away; lockAt and trackRate are
            // the superclass's aim settings for this move.
            minRange = 6.0; maxRange = 16.0; lockAt = 10; trackRate = 14f;
        }
        @Override protected String clipId() { return "desperate_charge"; }
        @Override public float weight(MoveContext c) { return 1.1f; }
        /**
         * Runs the superclass checks first, then vetoes the charge if the floor is missing
         * anywhere along the lane it would run.
         */
        @Override public boolean canStart(MoveContext c) {
            if (!super.canStart(c)) return false;
            // dir is the direction from the boss to the target with its vertical part zeroed, so
            // the floor probes follow a level line even when the target stands higher or lower.
            Vec3 dir = c.target.m_20182_().m_82546_(boss.m_20182_())
                    .m_82542_(1, 0, 1).m_82541_();
            // Probes twelve points at i = 1..12 along dir, each one step further out; a single
            // failed probe returns false, so the lane must be solid for its full length.
            for (int i = 1; i <= 12; i++) {
                Vec3 p = boss.m_20182_().m_82549_(dir.m_82490_(i));
                // Each probe asks SafeGround.floorBelow at half a unit above the boss's height,
                // with a search depth argument of 2.
                if (!com.dorbefen.wannaboss.core.realm.SafeGround.floorBelow(
                        c.level, p.f_82479_, boss.m_20186_() + 0.5, p.f_82481_, 2))
                    return false;
            }
            return true;
        }

        /**
         * UUIDs already damaged during this charge; cleared in onBegin so each target is hurt at
         * most once per cast.
         */
        private final Set<UUID> hit = new HashSet<>();

        /**
         * Fixes the charge's aim and telegraph once at the start, so the lane does not turn
         * afterwards.
         */
        @Override protected void onBegin(MoveContext ctx) {
            hit.clear();
            Vec3 me = boss.m_20182_();
            // Aim where the target will be.
            if (victim != null) fixedAim = boss.lead(ctx, victim, 24, 7.0);
            // Converts the aim point into a yaw with atan2(-dx, dz): an aim straight along +z
            // gives 0 degrees and one straight along +x gives -90. Without an aim point it falls
            // back to the boss's current facing.
            float yaw = fixedAim == null ? boss.m_146908_()
                    : (float) Math.toDegrees(Math.atan2(-(fixedAim.f_82479_ - me.f_82479_),
                    fixedAim.f_82481_ - me.f_82481_));
            // The stride scales the lane length.
            stride = closeOn(ctx, 10.8, -1, 1f, 1.6f);
            // The lane starts at the boss's feet and its length is 11.5 times the stride, so a
            // stride of 1.2 gives 13.8. The first timing value, 14, matches the first tick on
            // which step starts dealing contact damage.
            ctx.arena.hazards.add(ctx.level, Hazard.line(me.f_82479_, ctx.floorY(), me.f_82481_,
                            yaw, 11.5f * stride, 1.4f, 3.0f)
                    .timing(14, 28, 4).style("varyn:lane").color(0xFFFF8A2A));
        }

        @Override protected boolean step(MoveContext c, int tick) {
            // Contact damage only applies on ticks 14 through 44 inclusive; outside that window
            // the charge only animates.
            if (tick >= 14 && tick <= 44) {
                for (LivingEntity t : ((VarynEntity) boss).targetsNear(c, boss.m_20182_(), 1.9, 2.5)) {
                    // HashSet.add returns false for a UUID already present, which skips targets
                    // this charge has already hit.
                    if (!hit.add(t.m_20148_())) continue;
                    // The knockback only follows a hit that hurtTarget reports as landed, so
                    // blocked or rejected hits do not also shove.
                    if (((VarynEntity) boss).hurtTarget(t, 12.0f, VarynEntity.DMG_BLADE))
                        boss.push(t, boss.m_20182_(), 1.2, 0.5);
                }
            }
            // The end of the move is left to the superclass.
            return super.step(c, tick);
        }
    }

    /** A fist falls onto where they stand. Shadow first. */
    public static final class CrushingHand extends VarynMove {
        /**
         * Spawned on the "tell" marker and dropped in stop; while it is null, the "crush" marker
         * and the step easing do nothing.
         */
        private com.dorbefen.wannaboss.varyn.entity.VarynProps.Hand hand;
        /**
         * Impact point at floor height, chosen on "tell" and used for the shadow, the hand's
         * descent and the crush shake.
         */
        private Vec3 at;

        public CrushingHand(VarynEntity b) {
            super(b, "crushing_hand", Move.Role.VERSE, 280, 12);
            // Starts against targets up to 24 away; cost 12 is charged through the superclass.
            maxRange = 24.0; cost = 12;
        }
        @Override protected String clipId() { return "crushing_hand"; }
        @Override public float weight(MoveContext c) { return 1.0f; }

        @Override public void onMarker(MoveContext ctx, String m) {
            // Needs a victim; without one no shadow is placed and no hand is spawned for this
            // cast.
            if (m.equals("tell") && victim != null) {
                // Leads the victim by 26, the same value as the shadow's first timing argument, so
                // the predicted spot and the shadow's resolution line up.
                Vec3 under = boss.lead(ctx, victim, 26, 7.0);
                at = new Vec3(under.f_82479_, ctx.floorY(), under.f_82481_);
                ctx.arena.hazards.add(ctx.level,
                        Hazard.circle(at.f_82479_, at.f_82480_, at.f_82481_, 3.6f, 4f)
                                .timing(26, 3, 8).damage(10, CURRENT).flags(4)
                                .style("varyn:hand_shadow").color(0xFF8A4DFF));
                // Creates the hand from the registered entity type and casts it; the null check
                // below covers a failed creation.
                hand = (com.dorbefen.wannaboss.varyn.entity
                        .VarynProps.Hand) com.dorbefen.wannaboss.varyn
                        .entity.VarynEntities.HAND.get().m_20615_(ctx.level);
                if (hand != null) {
                    hand.bindArena(boss.arenaId(), boss.runId());
                    // Starts the hand 6 above the impact point; step lowers it from there.
                    hand.m_6027_(at.f_82479_, at.f_82480_ + 6, at.f_82481_);
                    hand.m_146922_(boss.m_146908_());
                    // Gives the hand a life of 80 and plays its "open" animation before adding it
                    // to the level.
                    hand.setLife(80);
                    hand.play("open");
                    ctx.level.m_7967_(hand);
                }
            }
            // The crush only animates and shakes; the damage comes from the shadow hazard placed
            // on "tell".
            if (m.equals("crush") && hand != null) {
                hand.play("close");
                com.dorbefen.wannaboss.core.fx.CoreFx.shake(ctx.level, at, 20, 0.7f, 10);
            }
        }
        @Override protected boolean step(MoveContext ctx, int tick) {
            // Ease the fist down over 30 ticks, then fade it out after tick 50.
            if (hand != null && !hand.m_213877_() && at != null) {
                // f = min(1, tick / 30), so the drop is 5.2·f² and the hand slows in at the start.
                // At tick 15, f = 0.5 and the hand is 4.7 above the impact point; from tick 30 on
                // it stays 0.8 above.
                double f = Math.min(1, tick / 30.0);
                hand.m_6034_(at.f_82479_, at.f_82480_ + 6 - 5.2 * f*f, at.f_82481_);
                // Alpha falls linearly after tick 50: at tick 57 it is 0.5 and at tick 64 it
                // reaches 0.
                if (tick > 50) hand.setAlpha(1f - (tick - 50) / 14f);
            }
            return super.step(ctx, tick);
        }
        @Override public void stop(MoveContext ctx, boolean i) {
            // Calls the superclass stop first, then removes the hand and nulls it so a stale
            // reference cannot be moved or reused by the next cast.
            super.stop(ctx, i);
            if (hand != null) hand.m_146870_();
            hand = null;
        }
    }

    /** Grip the victim and hurl a chunk at a second player, or at the victim when alone. */
    public static final class TwinGrip extends VarynMove {
        /**
         * First other living player found in onBegin; null when the victim is alone.
         */
        private ServerPlayer second;

        public TwinGrip(VarynEntity b) {
            // CHORUS role; costs 25 and needs the target 4 to 24 away.
            super(b, "twin_grip", Move.Role.CHORUS, 520, 4);
            minRange = 4.0; maxRange = 24.0; cost = 25;
        }
        @Override protected String clipId() { return "twin_grip"; }
        /**
         * Requires a target player and no active grip counted for this arena, so two grips never
         * overlap in one arena through this move.
         */
        @Override public boolean canStart(MoveContext c) {
            return super.canStart(c) && c.targetPlayer() != null
                    && com.dorbefen.wannaboss.core.telekinesis.Grip.count(boss.arenaId()) == 0;
        }
        @Override public float weight(MoveContext c) { return 1.3f; }

        @Override protected void onBegin(MoveContext ctx) {
            second = null;
            // Picks the first player in ctx.players that is not the victim (compared by reference)
            // and passes m_6084_().
            for (ServerPlayer p : ctx.players) if (p != victim && p.m_6084_()) { second = p; break; }
            // Resetting throwAt and chunk keeps step from flying a chunk left over from an earlier
            // cast.
            throwAt = -1;
            chunk = null;
        }

        /**
         * Where the victim stood at "tell"; the grip only lands if the victim is still near this
         * spot.
         */
        private Vec3 ring;
        private SegmentEntity chunk;
        private Vec3 chunkTo;
        /**
         * Tick at which the chunk's 12-tick flight begins; -1 means no throw is scheduled.
         */
        private long throwAt = -1;

        @Override public void onMarker(MoveContext ctx, String m) {
            // Every marker needs a victim; without one the whole grip-and-hurl sequence is
            // skipped.
            if (victim == null) return;
            switch (m) {
                case "tell" -> {
                    ring = victim.m_20182_();
                    ctx.arena.hazards.add(ctx.level,
                            Hazard.circle(ring.f_82479_, ctx.floorY(), ring.f_82481_, 1.7f, 3f)
                                    .style("varyn:grip_ring").timing(20, 2, 4).color(0xFF8A4DFF));
                }
                case "grip" -> {
                    // The grip fails if the victim's m_82557_ against the ring centre exceeds 4.0,
                    // or if the victim no longer passes m_6084_().
                    if (ring == null || victim.m_20182_().m_82557_(ring) > 4.0) break;
                    if (!victim.m_6084_()) break;
                    var spec = new com.dorbefen.wannaboss.core.telekinesis.Grip.Spec();
                    // The hold lasts at most 44, pulses on ticks 18 and 32, and crushes every 30
                    // for a quarter fraction.
                    spec.maxTicks = 44; spec.pulses = new int[]{18, 32};
                    spec.crushEvery = 30; spec.crushFraction = 0.25f;
                    spec.damage = VarynEntity.DMG_CRUSH;
                    // Only a ServerPlayer victim can be gripped; the listener overrides nothing,
                    // so grip events get the interface defaults.
                    if (victim instanceof net.minecraft.server.level.ServerPlayer sp)
                        com.dorbefen.wannaboss.core.telekinesis.Grip.start(sp,
                                ctx.arena, boss, com.dorbefen.wannaboss.core.registry
                                        .CoreRegistries.HOLD.get(), spec,
                                new com.dorbefen.wannaboss.core.telekinesis.Grip.Listener() {});
                }
                case "hurl" -> {
                    // The second player is checked again at hurl time, so one who dropped out
                    // since onBegin makes the throw fall back on the victim.
                    boolean alone = second == null || !second.m_6084_();
                    LivingEntity hurl = alone ? victim : second;
                    // A lone victim gets a longer warning.
                    chunkTo = new Vec3(hurl.m_20185_(), ctx.floorY(), hurl.m_20189_());
                    // The thrown chunk spawns 3.5 above the boss, the same point step uses as the
                    // start of the arc.
                    chunk = BreakerMoves.chunk(ctx, boss, 2,
                            boss.m_20182_().m_82520_(0, 3.5, 0), "twin");
                    int warn = alone ? 40 : 12;
                    // The flight lasts 12, so it starts 12 before the warning ends. Alone: warn 40
                    // puts throwAt 28 after now, landing at 40. With a second player: warn 12 puts
                    // throwAt at now, so the chunk leaves at once.
                    throwAt = ctx.now + warn - 12;
                    ctx.arena.hazards.add(ctx.level,
                            Hazard.circle(chunkTo.f_82479_, chunkTo.f_82480_, chunkTo.f_82481_, 2f, 3f)
                                    .timing(warn, 3, 6).damage(8, CURRENT)
                                    .flags(4).style("varyn:impact").color(0xFFFF8A2A));
                }
                case "release" -> {
                    // Releases the grip only if the victim is still held, which avoids ending a
                    // grip that already finished on its own.
                    if (com.dorbefen.wannaboss.core.telekinesis.Grip.held(victim.m_20148_()))
                        com.dorbefen.wannaboss.core.telekinesis.Grip.release(
                                victim.m_20148_(), com.dorbefen
                                        .wannaboss.core.telekinesis.Grip.End.RELEASED);
                }
            }
        }

        @Override protected boolean step(MoveContext ctx, int tick) {
            if (chunk != null && !chunk.m_213877_() && throwAt >= 0) {
                // f runs 0 to 1 over the 12 ticks after throwAt and is clamped, so before the
                // throw the chunk waits at the start point.
                double f = Math.max(0, Math.min(1, (ctx.now - throwAt) / 12.0));
                Vec3 a = boss.m_20182_().m_82520_(0, 3.5, 0);
                // Position is a straight interpolation from start to target plus sin(f·π)·2 of
                // height, giving a peak 2 above the midpoint at f = 0.5 and no lift at either end.
                Vec3 c = a.m_82549_(chunkTo.m_82546_(a).m_82490_(f))
                        .m_82520_(0, Math.sin(f * Math.PI) * 2.0, 0);
                chunk.m_6034_(c.f_82479_, c.f_82480_, c.f_82481_);
                // The chunk is removed on arrival; the landing damage comes from the impact
                // hazard, not from the chunk.
                if (f >= 1) chunk.discardFromArena();
            }
            // The move cannot end while a chunk is still in the world, unless the tick passes 120.
            return super.step(ctx, tick) && (chunk == null || chunk.m_213877_() || tick > 120);
        }

        /**
         * Covers interrupted casts: releases a grip still held and discards a chunk still in
         * flight.
         */
        @Override public void stop(MoveContext ctx, boolean i) {
            super.stop(ctx, i);
            if (victim != null && com.dorbefen.wannaboss.core.telekinesis.Grip
                    .held(victim.m_20148_()))
                com.dorbefen.wannaboss.core.telekinesis.Grip.release(victim.m_20148_(),
                        com.dorbefen.wannaboss.core.telekinesis.Grip.End.RELEASED);
            if (chunk != null && !chunk.m_213877_()) chunk.discardFromArena();
        }
    }

    /** A sector to his side that shoves targets out. */
    public static BladeMove shiftingGround(VarynEntity b) {
        // A single zero value and a distance lambda that always returns 0.6, so distance never
        // changes this move's score.
        return new BladeMove(b, "shifting_ground", Move.Role.VERSE, 300, 4,
                "shifting_ground", new float[]{0}, 0.5, 0, 0, 10.5, (c,d) -> 0.6f)
                .extra((c, m) -> {
                    // All effects happen on the "shift" marker; other markers are ignored.
                    if (!m.equals("shift")) return;
                    Vec3 me = b.m_20182_();
                    // Subtracting 90 turns the sector to the boss's side instead of his front.
                    float base = b.m_146908_() - 90f;
                    c.arena.hazards.add(c.level, Hazard.sector(me.f_82479_, c.floorY(), me.f_82481_,
                            base, 11, 70, 1.5f, 3.0f)
                            .timing(8, 4, 4).damage(5, CURRENT)
                            .flags(4).style("varyn:repulse").color(0xFFFF8A2A));
                    // Push every nearby target along the sector's facing.
                    for (LivingEntity t : b.targetsNear(c, me, 11, 3.0)) {
                        // Bosses are excluded so the push only moves non-boss targets.
                        if (t instanceof BossEntity) continue;
                        double r = Math.toRadians(base);
                        com.dorbefen.wannaboss.core.telekinesis.Forces.push(t,
                                new Vec3(-Math.sin(r), 0, Math.cos(r)), 1.0, 0.3, 4);
                    }
                });
    }

    /** Collapse Wave — an expanding ring from his position, with a screen shake. */
    public static BladeMove collapseWave(VarynEntity b) {
        // The distance lambda always returns 1.0; the only effect is the ring placed on the "wave"
        // marker.
        return new BladeMove(b, "collapse_wave", Move.Role.VERSE, 200, 8,
                "collapse_wave", new float[]{0}, 0.5, 0, 0, 40, (c,d) -> 1.0f)
                .extra((c, m) -> {
                    if (!m.equals("wave")) return;
                    Vec3 me = b.m_20182_();
                    // The ring grows from radius 2 to 30 with damage 8, and flags 5 where the
                    // other damaging hazards here use 4.
                    c.arena.hazards.add(c.level, Hazard.ring(me.f_82479_, c.floorY(), me.f_82481_,
                            2.0f, 30.0f, 1.4f, 2.0f)
                            .timing(2, 22, 4).damage(8, CURRENT)
                            .flags(5)
                            .style("varyn:wave").color(0xFFFFD27A));
                    // Camera shake centred on the boss, placed together with the ring on the same
                    // marker.
                    com.dorbefen.wannaboss.core.fx.CoreFx.shake(c.level, me, 30, 0.5f, 16);
                });
    }

    /** Gravity Well — a damaging floor circle that pulls in targets who aren't starlit. */
    public static final class GravityWell extends VarynMove {
        public GravityWell(VarynEntity b) {
            // VERSE role; usable at ranges up to 40.
            super(b, "gravity_well", Move.Role.VERSE, 260, 8);
            maxRange = 40.0;
        }
        @Override protected String clipId() { return "gravity_well"; }
        @Override public float weight(MoveContext c) { return 1.0f; }
        @Override public void onMarker(MoveContext ctx, String m) {
            // The "well" marker places a damaging circle of radius 5 on the boss that ticks damage
            // every 10.
            if (m.equals("well")) {
                Vec3 me = boss.m_20182_();
                ctx.arena.hazards.add(ctx.level, Hazard.circle(me.f_82479_, ctx.floorY(), me.f_82481_,
                        5.0f, 4.0f)
                        .timing(8, 46, 6).damage(2, CURRENT).interval(10)
                        .style("varyn:well").color(0xFFFFD27A));
            }
        }
        @Override protected boolean step(MoveContext ctx, int tick) {
            // Pulls only during ticks 16 to 64. It affects every living non-boss target that is
            // not starlit at ctx.now, whether or not it stands inside the circle.
            if (tick >= 16 && tick <= 64) {
                for (LivingEntity t : ((VarynEntity) boss).targets(ctx)) {
                    if (t.m_6084_() && !((VarynEntity) boss).star.starlit(t.m_20148_(), ctx.now)
                            && !(t instanceof BossEntity))
                        com.dorbefen.wannaboss.core.telekinesis.Forces.pull(t, boss.m_20182_(), 0.03, 0.18);
                }
            }
            return super.step(ctx, tick);
        }
    }

    /** Nova — an expanding ring; raised cover chunks shade players standing behind them. */
    public static final class Nova extends VarynMove {
        /**
         * Cover chunks, kept index-aligned with shade: both are appended together and only for a
         * chunk that spawned.
         */
        private final List<SegmentEntity> cover = new java.util.ArrayList<>();
        /**
         * Each entry is the spoke angle in radians, the distance 8 and the half-width 1.8 used by
         * shaded.
         */
        private final List<double[]> shade = new java.util.ArrayList<>(); // angle, distance, half-width
        /**
         * Tick of the "nova" marker; -1 means the ring has not started, so step does not test for
         * hits.
         */
        private long novaAt = -1;

        public Nova(VarynEntity b) {
            super(b, "nova", Move.Role.CHORUS, 500, 4);
            maxRange = 40.0; cost = 20;
        }
        @Override protected String clipId() { return "nova"; }
        @Override public float weight(MoveContext c) { return 1.3f; }

        /**
         * Resets all per-cast lists and the ring start so a reused instance begins empty.
         */
        @Override protected void onBegin(MoveContext ctx) { cover.clear(); shade.clear(); hit.clear(); novaAt = -1; }
        private final java.util.Set<UUID> hit = new HashSet<>();

        @Override public void onMarker(MoveContext ctx, String m) {
            if (m.equals("tell")) {
                // Cover: four chunks on evenly spaced spokes around him.
                int n = 4;
                // A random starting angle rotates the layout each cast; spokes sit a quarter turn
                // apart, so a0 = 0 gives 0, π/2, π and 3π/2.
                double a0 = ctx.random.m_188500_() * Math.PI * 2;
                for (int i = 0; i < n; i++) {
                    double a = a0 + i * Math.PI * 2 / n, r = 8.0;
                    Vec3 p = boss.m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
                    // Chunks spawn 2 below the spoke point and are raised by step.
                    SegmentEntity s = BreakerMoves.chunk(ctx, boss, 3,
                            p.m_82520_(0, -2, 0), "cover_" + i);
                    if (s != null) { cover.add(s); shade.add(new double[]{a, r, 1.8}); }
                }
            }
            if (m.equals("nova")) {
                novaAt = ctx.now;
                Vec3 me = boss.m_20182_();
                ctx.arena.hazards.add(ctx.level, Hazard.ring(me.f_82479_, ctx.floorY(), me.f_82481_,
                        2.0f, 30.0f, 1.6f, 4.0f)
                        .timing(0, 24, 4).style("varyn:nova").color(0xFFFF8A2A));
                com.dorbefen.wannaboss.varyn.sound.VarynSounds.play(ctx.level,
                        me.f_82479_, me.f_82480_, me.f_82481_, "nova",
                        net.minecraft.sounds.SoundSource.HOSTILE, 2.0f, 1.0f);
            }
        }

        /**
         * A target counts as shaded when it is farther than a chunk's distance and within the
         * angular half-width atan(1.8 / 8) ≈ 0.221 rad (about 12.7°) of that chunk's spoke.
         */
        private boolean shaded(LivingEntity t) {
            double dx = t.m_20185_() - boss.m_20185_(), dz = t.m_20189_() - boss.m_20189_();
            double a = Math.atan2(dz, dx), d = Math.sqrt(dx*dx + dz*dz);
            for (double[] s : shade) {
                if (d <= s[1]) continue;
                // Wrapping through atan2(sin, cos) keeps the difference within ±π, so angles of
                // 350° and 10° differ by 20°, not 340°.
                double diff = Math.abs(Math.atan2(Math.sin(a - s[0]), Math.cos(a - s[0])));
                if (diff < Math.atan(s[2] / s[1])) return true;
            }
            return false;
        }

        @Override protected boolean step(MoveContext ctx, int tick) {
            // Each tick re-places every cover chunk at its spoke offset from the boss's current
            // position, so the cover and the shade test follow him if he moves.
            for (int i = 0; i < cover.size(); i++) {
                SegmentEntity s = cover.get(i);
                if (s.m_213877_()) continue;
                // The chunks rise from 2.6 below the floor to 1.0 above over 18; at tick 9 they
                // sit 0.8 below.
                double f = Math.min(1, tick / 18.0);
                double[] sh = shade.get(i);
                s.m_6034_(boss.m_20185_() + Math.cos(sh[0]) * sh[1],
                        ctx.floorY() - 2.6 + 3.6 * f,
                        boss.m_20189_() + Math.sin(sh[0]) * sh[1]);
                // Cover is removed after tick 70 even if the move is still running.
                if (tick > 70) s.discardFromArena();
            }
            if (novaAt >= 0) {
                // R = 2 + 28·min(1, elapsed / 24) matches the ring hazard's growth; 12 after the
                // marker R is 16.
                double R = 2 + 28 * Math.min(1, (ctx.now - novaAt) / 24.0);
                for (LivingEntity t : ((VarynEntity) boss).targets(ctx)) {
                    // The distance uses the target's own height for the boss point, so it is
                    // horizontal only.
                    double d = t.m_20182_().m_82554_(new Vec3(boss.m_20185_(), t.m_20186_(), boss.m_20189_()));
                    // A target is hit when within 1.4 of the front; it is recorded even when
                    // shaded, so a shaded target is not hit later by the same ring.
                    if (Math.abs(d - R) > 1.4 || hit.contains(t.m_20148_())) continue;
                    hit.add(t.m_20148_());
                    if (!shaded(t)) ((VarynEntity) boss).hurtTarget(t, 9.0f, VarynEntity.DMG_CURRENT);
                }
            }
            return super.step(ctx, tick);
        }

        /**
         * Discards any cover still present, which covers a cast cut short before tick 70.
         */
        @Override public void stop(MoveContext ctx, boolean i) {
            super.stop(ctx, i);
            for (SegmentEntity s : cover) if (!s.m_213877_()) s.discardFromArena();
            cover.clear();
        }
    }

    /** Last Breath — the inhale pulls everyone in; three frontal hits choke it, otherwise a frontal exhale blasts. */
    public static final class LastBreath extends VarynMove {
        private int blows;              // 3 hits from the front and he chokes
        /**
         * exhaled is set by both endings, choke and exhale, so each one-shot branch in step runs
         * only once.
         */
        private boolean choked, exhaled;
        /**
         * Length of the inhale; also the exhale telegraph's first timing value, so the telegraph
         * resolves as the inhale ends.
         */
        private static final int INHALE = 100;

        public LastBreath(VarynEntity b) {
            // BRIDGE role; holdBreath is set to 30 and cost to 40.
            super(b, "last_breath", Move.Role.BRIDGE, 1700, 4);
            holdBreath = 30;
            maxRange = 40;
            cost = 40;
        }
        @Override protected String clipId() { return "lastbreath_inhale"; }
        // Needs the ultimate to be ready.
        @Override public boolean canStart(MoveContext c) {
            // Only starts when the boss's weight meter reports the ultimate ready.
            return super.canStart(c) && ((VarynEntity) boss).weight.canUlt();
        }
        @Override public float weight(MoveContext c) { return 3.0f; }

        /**
         * Resets the choke state and places a frontal sector telegraph along the current facing;
         * the sector has no damage, since the blast is applied in step.
         */
        @Override protected void onBegin(MoveContext ctx) {
            blows = 0; exhaled = false; choked = false;
            boss.fs().set("v.crack", 2.2f, 20);
            Vec3 me = boss.m_20182_();
            ctx.arena.hazards.add(ctx.level, Hazard.sector(me.f_82479_, ctx.floorY(), me.f_82481_,
                            boss.m_146908_(), 22, 90, 0, 5.0f)
                    .timing(INHALE, 4, 6).style("varyn:exhale").color(0xFFFFD27A));
        }

        /**
         * Counts a hit only while the move has started and neither ending has happened.
         */
        public void onBossHit(ServerPlayer by) {
            if (!started || choked || exhaled) return;
            Vec3 side = by.m_20182_().m_82546_(boss.m_20182_()).m_82542_(1,0,1);
            double r = Math.toRadians(boss.m_146908_());
            Vec3 f = new Vec3(-Math.sin(r), 0, Math.cos(r));
            // A hit counts as frontal when the attacker's horizontal direction has a dot product
            // above 0.2 with the facing, about 78° either side. A zero-length offset is ignored,
            // and the third frontal hit sets choked.
            if (side.m_82556_() > 1e-4 && side.m_82541_().m_82526_(f) > 0.2)
                if (++blows >= 3) choked = true;
        }

        @Override protected boolean step(MoveContext ctx, int tick) {
            if (exhaled || choked || tick >= INHALE) {
                // Choking ends the blast. It clears every hazard in the arena, which removes the
                // exhale telegraph, and exposes the boss for 60.
                if (choked && !exhaled) {
                    exhaled = true;
                    boss.fs().set("v.crack", 1.0f, 20);
                    boss.playClip("lastbreath_choke");
                    boss.expose(60, 0.3f);
                    ctx.arena.hazards.clear(ctx.level);
                    // Returning false keeps the move alive; the next tick sees exhaled set and
                    // waits for the choke clip to finish.
                    return false;
                }
                if (!exhaled) {
                    exhaled = true;
                    boss.fs().set("v.crack", 1.0f, 20);
                    boss.playClip("lastbreath_exhale");
                    // Hit every target in front of him within 22 blocks.
                    double r = Math.toRadians(boss.m_146908_());
                    Vec3 f = new Vec3(-Math.sin(r), 0, Math.cos(r));
                    for (LivingEntity t : ((VarynEntity) boss).targets(ctx)) {
                        Vec3 to = t.m_20182_().m_82546_(boss.m_20182_()).m_82542_(1, 0, 1);
                        // Only targets within 22 horizontally and in the front half-plane (dot
                        // product not negative) are hit; a target exactly on the boss is skipped.
                        if (to.m_82553_() > 22 || to.m_82556_() < 1e-4 || to.m_82541_().m_82526_(f) < 0) continue;
                        // The knockback follows only a hit that hurtTarget reports as landed.
                        if (((VarynEntity) boss).hurtTarget(t, 16.0f, VarynEntity.DMG_CURRENT))
                            boss.push(t, boss.m_20182_(), 1.0, 0.4);
                    }
                    com.dorbefen.wannaboss.core.fx.CoreFx.play(ctx.level, "varyn:exhale",
                            boss.m_20182_().m_82520_(0, 2.4, 0));
                    com.dorbefen.wannaboss.varyn.sound.VarynSounds.play(ctx.level,
                            boss.m_20185_(), boss.m_20186_() + 2.5, boss.m_20189_(),
                            "exhale_blast",
                            net.minecraft.sounds.SoundSource.HOSTILE, 2.0f, 1.0f);
                    return false;
                }
                // After either ending the move finishes once the current clip has played its full
                // length, or at once if no clip is playing.
                AnimClip clip = boss.currentClip();
                return clip == null || boss.clipElapsed() >= clip.length;
            }
            // Inhale: draw every living target toward him.
            for (LivingEntity t : ((VarynEntity) boss).targets(ctx)) {
                // Pulls every living non-boss target that does not pass m_5833_(); the move never
                // ends during the inhale.
                if (t.m_6084_() && !t.m_5833_() && !(t instanceof BossEntity))
                    com.dorbefen.wannaboss.core.telekinesis.Forces.pull(t, boss.m_20182_(), 0.02, 0.12);
            }
            return false;
        }

        /**
         * A fixed recovery of 30 after the move, whatever the context.
         */
        @Override public int recovery(MoveContext c) { return 30; }
    }

    /** Star Lance — a long damaging line anchored to him. */
    public static final class StarLance extends VarynMove {
        /**
         * Value returned by hazards.add for the lance; -1 until the "aim" marker.
         */
        private int lane = -1;

        public StarLance(VarynEntity b) {
            super(b, "star_lance", Move.Role.VERSE, 160, 8);
            // Aim locks at 12 and turns at rate 8; strikeAt is set to 42.
            maxRange = 40.0; lockAt = 12; trackRate = 8f; strikeAt = 42;
        }
        @Override protected String clipId() { return "star_lance"; }
        @Override public float weight(MoveContext c) { return 1.2f; }
        @Override public void onMarker(MoveContext ctx, String m) {
            // The lance is 36 long along the current facing and is anchored to the boss's
            // m_19879_(), so it moves with him while it is live.
            if (m.equals("aim")) {
                Vec3 me = boss.m_20182_();
                lane = ctx.arena.hazards.add(ctx.level, Hazard.line(me.f_82479_, ctx.floorY(), me.f_82481_,
                        boss.m_146908_(), 36f, 1f, 4f)
                        .timing(30, 10, 6).damage(10, CURRENT).flags(4).anchor(boss.m_19879_())
                        .style("varyn:lance").color(0xFFFFF6D0));
            }
        }
    }

}
