package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.arena.ArenaBound;
import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.realm.SafeGround;
import com.dorbefen.wannaboss.core.sequence.PlayerSequences;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.itaru.entity.SusanooEntity;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Susanoo repulse. The incarnation plays its {@code surge} clip, the floor shows a short circular
 * warning, and then every player and every other living entity nearby is thrown away from the boss,
 * as far as the floor ahead allows and no further than the arena rim (minus a margin). Other bosses
 * only get a fixed push; entities bound to this boss's own run are left alone.
 */
public final class SusanooRepel extends SusanooMove {

    /** Keep every victim this far inside the rim. */
    private static final double EDGE_MARGIN = 3.5;
    /** Reach of the repulse around the boss. */
    private static final double THROW_RADIUS = 16;
    /** Throw distance in blocks used in battle arenas. */
    private static final double BATTLE_THROW = 12;
    /** Blocks travelled per unit of horizontal speed. */
    private static final double TRAVEL_PER_SPEED = 7.5;
    /** Hard cap on the throw speed. */
    private static final double MAX_SPEED = 2.2;

    private int surgeAt;
    private boolean blasted;

    public SusanooRepel(ItaruEntity b) { super(b, "susanoo_repel", Move.Role.UTILITY, 0, /*minStage*/1, 0f); }

    @Override public float weight(MoveContext c) { return 0f; } // never picked by weight
    @Override protected String susanooClip(MoveContext c) { return null; } // the surge clip is played from tick()

    /**
     * Per-run state is reset here because the same instance is started again and again; surgeAt =
     * -1 means the surge has not begun.
     */
    @Override protected void begin(MoveContext c) { blasted = false; surgeAt = -1; boss.noteRepel(c.now); }

    @Override public boolean tick(MoveContext c, int t) {
        stay(c);
        SusanooEntity s = sus();
        if (s == null) return true; // incarnation gone — end cleanly
        if (surgeAt < 0) {
            // Wait for the current clip to finish, but never longer than 50 ticks.
            if (susDone() || t > 50) {
                surgeAt = t;
                s.playClip("surge"); // a "surge" marker, if the clip has one, lands the throw early
                // …and the floor warns.
                c.arena.hazards.add(c.level, Hazard.circle(
                        boss.m_20185_(), c.floorY(), boss.m_20189_(), 8f, 1.0f).timing(12, 1, 0).color(0xFFC8102E));
            }
        }
        // This is the fallback if no "surge" marker arrives. The blasted flag makes the blast fire
        // exactly once, whichever path comes first.
        if (surgeAt >= 0 && !blasted && t >= surgeAt + 14) blast(c);
        // The move ends 30 ticks after the surge, and never before the blast has happened.
        return blasted && t >= surgeAt + 30; // let the throw land before control returns
    }

    @Override public void onSusanooMarker(MoveContext c, String marker) {
        if ("surge".equals(marker) && surgeAt >= 0 && !blasted) blast(c);
    }

    private void blast(MoveContext c) {
        blasted = true;
        Vec3 o = boss.m_20182_();
        CoreFx.play(c.level, "itaru:susanoo_repel", new Vec3(o.f_82479_, c.floorY(), o.f_82481_));
        CoreFx.shake(c.level, o, 40, 0.7f, 12);

        Vec3 centre = c.arena.def.centerVec();
        // With an arena radius of 30, victims are kept within 26.5 of the centre.
        double rim = c.arena.def.radius() - EDGE_MARGIN;

        for (ServerPlayer p : c.players) {
            if (!p.m_6084_() || p.m_5833_() || PlayerSequences.in(p)) continue; // skip players inside a sequence
            Vec3 away = new Vec3(p.m_20185_() - o.f_82479_, 0, p.m_20189_() - o.f_82481_);
            // Victims within 0.3 blocks of the boss (0.09 = 0.3²) are thrown along the flattened
            // m_20154_() instead. If that is also near zero they are skipped.
            if (away.m_82556_() < 0.09) away = boss.m_20154_().m_82542_(1, 0, 1);
            if (away.m_82556_() < 1.0E-6) continue;
            away = away.m_82541_();
            // Battle arenas use a fixed 12 blocks and ignore the rim; elsewhere the throw is the
            // room left along the line to the rim circle.
            double want = c.arena.battle() ? BATTLE_THROW : roomTo(p.m_20185_() - centre.f_82479_, p.m_20189_() - centre.f_82481_, away, rim);
            if (want < 1.0) continue; // no room left before the rim
            p.m_8127_(); // dismount before the throw
            double sp = throwSpeed(c.level, p.m_20182_(), away, want);
            p.m_20334_(away.f_82479_ * sp, 0.6, away.f_82481_ * sp);
            // The player's connection is sent the new motion directly.
            p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p));
            if (ItaruEntity.TRACE)
                WannabeBosses.LOGGER.info("[itaru] repulse {} room={} speed={} from {}",
                        p.m_36316_().getName(), String.format("%.1f", want),
                        String.format("%.2f", sp), p.m_20182_());
        }
        // Every other living entity nearby, except armor stands and entities bound to this boss's run.
        for (LivingEntity e : c.level.m_6443_(LivingEntity.class,
                boss.m_20191_().m_82377_(THROW_RADIUS, 8, THROW_RADIUS),
                x -> x != boss && x.m_6084_() && !(x instanceof Player) && !(x instanceof ArmorStand)
                        && (!(x instanceof ArenaBound ab)
                                || !boss.runId().equals(ab.runId())))) {
            // The box query is square, so this trims its corners to a horizontal radius of 16 at
            // the entity's own height.
            if (e.m_20275_(o.f_82479_, e.m_20186_(), o.f_82481_) > THROW_RADIUS * THROW_RADIUS) continue;
            Vec3 away = new Vec3(e.m_20185_() - o.f_82479_, 0, e.m_20189_() - o.f_82481_);
            if (away.m_82556_() < 0.09) away = boss.m_20154_().m_82542_(1, 0, 1);
            if (away.m_82556_() < 1.0E-6) continue;
            away = away.m_82541_();
            double want = c.arena.battle() ? BATTLE_THROW : roomTo(e.m_20185_() - centre.f_82479_, e.m_20189_() - centre.f_82481_, away, rim);
            if (want < 1.0) continue; // no room left before the rim
            if (e.m_20159_()) e.m_8127_();
            if (e instanceof BossEntity) {
                // Another boss gets a fixed push instead of a launch.
                e.m_5997_(away.f_82479_ * 0.9, 0.2, away.f_82481_ * 0.9);
                e.f_19864_ = true;
                continue;
            }
            // Non-boss entities get at least 0.6 speed even when throwSpeed finds no floor ahead.
            double sp = Math.max(0.6, throwSpeed(c.level, e.m_20182_(), away, want));
            e.m_20334_(away.f_82479_ * sp, 0.6, away.f_82481_ * sp);
            e.f_19864_ = true; // mark so the new velocity is sent to clients
            if (ItaruEntity.TRACE) WannabeBosses.LOGGER.info("[itaru] repulse throws {} speed={}", e.m_7755_().getString(), String.format("%.2f", sp));
        }
    }

    // Speed that carries the body along dir as far as there is floor, up to want blocks.
    static double throwSpeed(ServerLevel level, Vec3 from, Vec3 dir, double want) {
        double ok = 0.0;
        // Floor is probed every 0.5 blocks up to 0.75 past the target and stops at the first gap,
        // so ok is the last reachable sample.
        for (double d = 0.5; d <= want + 0.75; d += 0.5) {
            Vec3 q = from.m_82549_(dir.m_82490_(d));
            if (!SafeGround.floorBelow(level, q.f_82479_, q.f_82480_ + 0.5, q.f_82481_, 4)) break;
            ok = d;
        }
        // Stops 1 block short of the last floor sample and is capped at 2.2 (16.5 blocks).
        // Example: with floor to 6 and want 12, min(12, 5) / 7.5 ≈ 0.67.
        return Math.min(MAX_SPEED, Math.max(0, Math.min(want, ok - 1.0)) / TRAVEL_PER_SPEED);
    }

    /** The distance from ({@code x},{@code z}) — centre-relative — along {@code dir} to the circle of
     *  radius {@code r}; 0 if there is no crossing ahead. */
    static double roomTo(double x, double z, Vec3 dir, double r) {
        // This treats dir as unit length and solves |p + t·dir| = r, giving t = -b ± √(b² - cc).
        // Only the far root is kept. Example: x=3, z=0, dir=(1,0,0), r=10 gives b=3, cc=-91,
        // disc=100, and room = 7.
        double b = x * dir.f_82479_ + z * dir.f_82481_;
        double cc = x * x + z * z - r * r;
        double disc = b * b - cc;
        if (disc < 0) return 0; // the line misses the circle
        // A point outside the circle and heading away gets a negative root, which is clamped to 0.
        return Math.max(0, -b + Math.sqrt(disc));
    }
}
