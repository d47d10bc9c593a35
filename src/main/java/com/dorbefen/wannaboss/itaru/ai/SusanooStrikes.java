/*
 * Holds Itaru's Susanoo attacks. Each is a SusanooMove subclass that picks a Susanoo clip in
 * susanooClip and then reacts to that clip's named markers in onSusanooMarker. The reactions add
 * hazards to c.arena.hazards, queue delayed actions through boss.later, or play effects. Warning
 * windows are the ticks left until the clip's hit marker, raised to a per-move floor, so the
 * telegraph ends as the animation lands. YataGuard and SpectralShuriken also act from tick, and
 * BlackTide returns null from susanooClip and reacts to the rider's own clip through onMarker
 * instead. Fields such as low, at and yaw carry a value chosen at one marker to a later one in the
 * same cast.
 */
package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.affliction.Afflictions;
import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.hazard.HazardManager;
import com.dorbefen.wannaboss.core.sequence.PlayerSequences;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruFlockEntity;
import com.dorbefen.wannaboss.itaru.entity.SusanooEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Attacks performed by Itaru's Susanoo. Most of them place their hazards
 * from the animation markers of the clip Susanoo plays behind the boss.
 */
public final class SusanooStrikes {
    private SusanooStrikes() {}

    /**
     * Seal length in ticks, stepped by the preset's telegraph scale. Below 0.8 gives 120, from 0.8
     * up to below 1.0 gives 100, and 1.0 or more gives 80, so 0.9 yields 100. TotsukaThrust passes
     * the result to the seal affliction.
     */
    static int sealTicks(MoveContext c) {
        return c.preset.telegraph < 0.8 ? 120 : c.preset.telegraph < 1.0 ? 100 : 80;
    }

    /** Horizontal sweep at knee or head height over a 120° arc. */
    public static final class RibCradle extends SusanooMove {
        /**
         * Set when the clip is chosen and read at both the tell and hit markers, so the warning
         * effect, hazard shape, flags, colour and style all match the sweep that plays.
         */
        private boolean low;
        public RibCradle(ItaruEntity boss) { super(boss, "rib_cradle", Move.Role.VERSE, 110, 1, 8f); }
        @Override protected boolean extraGate(MoveContext c) { return c.targetDistance(boss) < 13; }
        @Override public float weight(MoveContext c) {
            int near = 0;
            // The weight is one plus the number of players whose p.m_20270_(boss) is under 11.
            // With three such players the weight is 4.
            for (ServerPlayer p : c.players) if (p.m_20270_(boss) < 11) near++;
            return 1f + near;
        }
        /**
         * Choosing the clip also fixes low for this cast from a random boolean, so the later
         * markers see the same choice.
         */
        @Override protected String susanooClip(MoveContext c) { low = c.random.m_188499_(); return low ? "sweep_low" : "sweep_high"; }
        @Override public void onSusanooMarker(MoveContext c, String marker) {
            switch (marker) {
                case "tell" -> fx(c, low ? "itaru:cradle_low" : "itaru:cradle_high", boss.m_20182_());
                // The sector is placed at hit time from the boss's current position and facing
                // with a warning of 0, so the tell effect is the only warning. Low and high differ
                // only in the last shape argument (1.6 or 4.5), the extra flag bit (1 or 2 on top
                // of 4), the colour and the style.
                case "hit" -> c.arena.hazards.add(c.level,
                    Hazard.sector(boss.m_20185_(), c.floorY(), boss.m_20189_(), boss.m_146908_(), 12.5f, 120f,
                            1.5f, low ? 1.6f : 4.5f).timing(0, 3, 0)
                        .damage(boss.hit(24), "wannaboss:itaru").knockback(0.6f)
                        .flags(4 | (low ? 1 : 2))
                        .color(low ? 0xFFFF3B3B : 0xFFFF9AA2).style(low ? "itaru:cradle_low" : "itaru:cradle_high"));
            }
        }
    }

    /** Palm slam on the target's predicted position. */
    public static final class CrimsonPalm extends SusanooMove {
        /**
         * Point chosen at the tell marker. The hit marker reuses it for the shake and slam effect,
         * so they land where the circle was drawn.
         */
        private Vec3 at = Vec3.f_82478_;
        public CrimsonPalm(ItaruEntity boss) { super(boss, "crimson_palm", Move.Role.VERSE, 100, 1, 10f); }
        @Override protected boolean extraGate(MoveContext c) { return c.targetDistance(boss) < 20; }
        @Override public float weight(MoveContext c) { return 1.6f; }
        @Override protected String susanooClip(MoveContext c) { return "palm"; }
        @Override public void onSusanooMarker(MoveContext c, String marker) {
            switch (marker) {
                case "tell" -> {
                    if (c.target == null) return;
                    at = lead(c, c.target, 8); // predicted position at impact
                    // The warning lasts until the clip's hit marker. With hit at tick 30 and 10
                    // ticks elapsed it is 20; if only 5 remain it is raised to 12, so the circle
                    // can outlast the animation's impact.
                    int warn = Math.max(12, Math.round(susMarkerTick("hit") - susElapsed()));
                    c.arena.hazards.add(c.level, Hazard.circle(at.f_82479_, at.f_82480_, at.f_82481_, 4.6f, 3f)
                        .timing(warn, 2, 12).damage(boss.hit(28), "wannaboss:itaru")
                        .knockback(0.9f).flags(4).color(0xFFC8102E).style("itaru:palm"));
                }
                case "hit" -> { CoreFx.shake(c.level, at, 24, 0.8f, 10); fx(c, "itaru:palm_slam", at); }
            }
        }
    }

    /** Three parallel rake lines toward the target. */
    public static final class ClawRake extends SusanooMove {
        public ClawRake(ItaruEntity boss) { super(boss, "claw_rake", Move.Role.VERSE, 90, 1, 8f); }
        @Override protected boolean extraGate(MoveContext c) { return c.targetDistance(boss) < 18; }
        @Override public float weight(MoveContext c) { return 1.5f; }
        @Override protected String susanooClip(MoveContext c) { return "rake"; }
        @Override public void onSusanooMarker(MoveContext c, String marker) {
            // Everything is built at the tell marker, and the hit marker adds nothing, because the
            // warning delay already lines the damage up with it. Without a target no rake is
            // placed.
            if (!"tell".equals(marker) || c.target == null) return;
            // Called before the boss yaw is read, so the lines use the facing as it stands after
            // locking.
            lockOnTarget(c);
            float yaw = boss.m_146908_();
            // Sideways unit vector in the XZ plane, built from the yaw's cosine and sine. Offsets
            // of -2.3, 0 and 2.3 along it give three parallel starting points.
            Vec3 right = new Vec3(-Math.cos(Math.toRadians(yaw)), 0, -Math.sin(Math.toRadians(yaw)));
            int warn = Math.max(14, Math.round(susMarkerTick("hit") - susElapsed()));
            // All three lines of length 18 share the same yaw, so they stay parallel rather than
            // fanning out.
            for (int i = -1; i <= 1; i++) {
                Vec3 o = boss.m_20182_().m_82549_(right.m_82490_(i * 2.3));
                c.arena.hazards.add(c.level, Hazard.line(o.f_82479_, c.floorY(), o.f_82481_, yaw, 18f, 0.8f, 2.5f)
                    .timing(warn, 3, 6).damage(boss.hit(22), "wannaboss:itaru")
                    .flags(4).color(0xFFC8102E).style("itaru:rake"));
            }
        }
    }

    /** Up to four crows released from Susanoo's hand, each diving a different player. */
    public static final class CrimsonCrows extends SusanooMove {
        public CrimsonCrows(ItaruEntity boss) { super(boss, "crimson_crows", Move.Role.VERSE, 170, 1, 10f); }
        @Override protected boolean extraGate(MoveContext c) { return c.targetPlayer() != null; }
        @Override public float weight(MoveContext c) {
            BehaviorTracker.Profile pr = c.targetProfile();
            return pr != null && (pr.isKiting() || pr.isRanged()) ? 2.2f : 1.1f;
        }
        @Override protected String susanooClip(MoveContext c) { return "cast"; }
        @Override public void onSusanooMarker(MoveContext c, String marker) {
            if (!"cast".equals(marker)) return;
            SusanooEntity s = sus();
            // Crows start from Susanoo's right hand, or from 6 blocks above the boss when there is
            // no Susanoo. The position is taken once here and captured by every delayed dive.
            Vec3 hand = s != null ? s.partPos("hand_r") : boss.m_20182_().m_82520_(0, 6, 0);
            int n = 0;
            // Players are taken in c.players order. Those in a player sequence are skipped without
            // using one of the four slots.
            for (ServerPlayer p : c.players) {
                if (n >= 4) break;
                if (PlayerSequences.in(p)) continue;
                int delay = n * 6;
                // Dives are staggered 6 ticks apart. The delays 0, 6, 12 and 18 become 1, 6, 12
                // and 18, because later gets at least 1. Each closure captures its own player p.
                boss.later(Math.max(1, delay), cc ->
                    ItaruFlockEntity.dive(cc.level, boss, hand, p, 8, 5f));
                n++;
            }
        }
    }

    /** Shuriken thrown at the target, followed by a second one thrown back from where the first ended. */
    public static final class SpectralShuriken extends SusanooMove {
        public SpectralShuriken(ItaruEntity boss) { super(boss, "spectral_shuriken", Move.Role.VERSE, 150, 2, 12f); }
        @Override public float weight(MoveContext c) { return c.targetDistance(boss) > 8 ? 1.8f : 1f; }
        @Override protected String susanooClip(MoveContext c) { return "shuriken_throw"; }
        @Override public void onSusanooMarker(MoveContext c, String marker) {
            switch (marker) {
                case "tell" -> lockOnTarget(c);
                case "throw" -> {
                    if (c.target == null) return;
                    Vec3 from = boss.m_20182_().m_82520_(0, 1.4, 0);
                    // The aim is the flat direction from a point 1.4 above the boss toward the
                    // target. Y is zeroed before normalising, so the shuriken flies level.
                    Vec3 aim = c.target.m_20182_().m_82546_(from).m_82542_(1, 0, 1).m_82541_();
                    // One-element array that throwHazard fills in. The code below reads out[0]
                    // both for the far point and for the delay of the return throw, so it must be
                    // written before throwHazard returns.
                    int[] out = new int[1];
                    throwHazard(c, "itaru:spectral_shuriken", from, aim, 0.65, 2.3f, 24,
                        "wannaboss:itaru_fire", 60, out);
                    // second shuriken: from the end of the first one's path, back at 30° off the return direction
                    Vec3 far = from.m_82549_(aim.m_82490_(0.65 * out[0]));
                    // Reverse of aim, turned 30 degrees to one side chosen at random. For an aim
                    // toward positive X, the return heads back toward negative X, tilted 30
                    // degrees.
                    float back = yawOf(-aim.f_82479_, -aim.f_82481_) + (c.random.m_188499_() ? 30 : -30);
                    // Delayed by out[0] + 6 ticks, so it follows the first throw. null is passed
                    // because its count is not read.
                    boss.later(out[0] + 6, cc -> throwHazard(cc, "itaru:spectral_shuriken",
                        far, dirOfYaw(back), 0.7, 2.3f, 24, "wannaboss:itaru_fire", 60, null));
                }
            }
        }
        /**
         * Holds position until Susanoo's clip is done and t is over 8. The delayed return throw is
         * not waited for.
         */
        @Override public boolean tick(MoveContext c, int t) { stay(c); return susDone() && t > 8; }
    }

    /** Narrow fire-breath cone ahead of the boss that damages at intervals. */
    public static final class SkullBreath extends SusanooMove {
        public SkullBreath(ItaruEntity boss) { super(boss, "skull_breath", Move.Role.VERSE, 160, 2, 12f); }
        @Override protected boolean extraGate(MoveContext c) { return c.targetDistance(boss) < 16; }
        @Override public float weight(MoveContext c) { return 1.4f; }
        @Override protected String susanooClip(MoveContext c) { return "skull_breath"; }
        @Override public void onSusanooMarker(MoveContext c, String marker) {
            switch (marker) {
                case "tell" -> {
                    lockOnTarget(c);
                    // The warning runs to the hit marker with a floor of 14 ticks. The narrow 30
                    // degree cone of radius 15 then stays active, with damage repeating on
                    // interval 7.
                    int warn = Math.max(14, Math.round(susMarkerTick("hit") - susElapsed()));
                    c.arena.hazards.add(c.level,
                        Hazard.sector(boss.m_20185_(), c.floorY(), boss.m_20189_(), boss.m_146908_(), 15f, 30f,
                                2.0f, 5.0f).timing(warn, 20, 6)
                            .damage(boss.hit(8), "wannaboss:itaru_fire").interval(7)
                            .color(0xFFFF3B3B).style("itaru:breath"));
                }
                // The breath effect comes from Susanoo's eyes, falling back to the boss's own when
                // Susanoo is gone.
                case "hit" -> fx(c, "itaru:skull_breath", sus() != null ? sus().eyes() : boss.m_146892_());
            }
        }
    }

    /** Long line thrust; players hit are sealed for a time that depends on the preset's telegraph. */
    public static final class TotsukaThrust extends SusanooMove {
        public TotsukaThrust(ItaruEntity boss) { super(boss, "totsuka_thrust", Move.Role.VERSE, 210, 3, 15f); }
        @Override public float weight(MoveContext c) { return 1.4f; }
        @Override protected String susanooClip(MoveContext c) { return "totsuka_thrust"; }
        @Override public void onSusanooMarker(MoveContext c, String marker) {
            switch (marker) {
                case "glow" -> {
                    lockOnTarget(c);
                    // The floor here is 10 ticks, so the 27-long line can trigger soon after glow
                    // when the hit marker is near.
                    int warn = Math.max(10, Math.round(susMarkerTick("hit") - susElapsed()));
                    // The arena id and seal length are read now and captured by the listener, so a
                    // later hit uses the values from the glow marker.
                    String arena = boss.arenaId();
                    int seal = sealTicks(c);
                    c.arena.hazards.add(c.level,
                        Hazard.line(boss.m_20185_(), c.floorY(), boss.m_20189_(), boss.m_146908_(),
                                27f, 1.3f, 4f).timing(warn, 3, 8)
                            .damage(boss.hit(26), "wannaboss:itaru_seal").flags(4)
                            .color(0xFFFF9AA2).style("itaru:totsuka"), new HazardManager.Listener() {
                                // Called for each struck player; it applies itaru_seal for the
                                // captured seal ticks, tied to this arena.
                                @Override public void onHit(ServerLevel level, Hazard h, ServerPlayer target) {
                                    Afflictions.apply(target, "itaru_seal", seal, arena);
                                }
                            });
                    fx(c, "itaru:seal_glyph_big", sus() != null ? sus().partPos("gourd") : boss.m_20182_());
                }
                // The hit marker only shakes; damage comes from the line placed at glow.
                case "hit" -> CoreFx.shake(c.level, boss.m_20182_(), 32, 0.5f, 8);
            }
        }
    }

    /** Forward mirror shove with heavy knockback. */
    public static final class MirrorBash extends SusanooMove {
        public MirrorBash(ItaruEntity boss) { super(boss, "mirror_bash", Move.Role.VERSE, 130, 3, 10f); }
        @Override protected boolean extraGate(MoveContext c) {
            // Needs the target closer than 12 and a Susanoo whose mirror is not broken, so without
            // Susanoo the move cannot start.
            SusanooEntity s = sus(); return c.targetDistance(boss) < 12 && s != null && !s.mirrorBroken();
        }
        @Override public float weight(MoveContext c) { return 1.5f; }
        @Override protected String susanooClip(MoveContext c) { return "mirror_bash"; }
        @Override public void onSusanooMarker(MoveContext c, String marker) {
            switch (marker) {
                case "tell" -> lockOnTarget(c);
                // The same sector as the YataGuard finisher: radius 9.5, 50 degrees, no warning,
                // knockback 1.3 and flags 36, which include the 4 bit the other strikes set.
                case "hit" -> c.arena.hazards.add(c.level,
                    Hazard.sector(boss.m_20185_(), c.floorY(), boss.m_20189_(), boss.m_146908_(), 9.5f, 50f,
                            1.0f, 5.0f).timing(0, 3, 0)
                        .damage(boss.hit(22), "wannaboss:itaru").knockback(1.3f)
                        .flags(36).style("itaru:strike"));
            }
        }
    }

    /** Mirror guard: up to two crows dive players outside the guarded front, then one mirror bash. */
    public static final class YataGuard extends SusanooMove {
        /**
         * Crows sent in this cast, reset in begin and capped at two.
         */
        private int crows;
        public YataGuard(ItaruEntity boss) { super(boss, "yata_guard", Move.Role.CHORUS, 360, 3, 10f); }
        @Override protected boolean extraGate(MoveContext c) { SusanooEntity s = sus(); return s != null && !s.mirrorBroken(); }
        @Override public float weight(MoveContext c) {
            BehaviorTracker.Profile pr = c.targetProfile();
            return pr != null && pr.isRanged() ? 2.4f : 1.2f;
        }
        @Override protected String susanooClip(MoveContext c) { return "guard"; }
        @Override protected void begin(MoveContext c) { crows = 0; }
        @Override public boolean tick(MoveContext c, int t) {
            stay(c);
            SusanooEntity s = sus();
            // The guard ends at once if Susanoo is gone or its mirror breaks mid-move.
            if (s == null || s.mirrorBroken()) return true;
            // a crow dives the first player standing more than 70° off the guard direction
            if (t % 50 == 25 && crows < 2) {
                for (ServerPlayer p : c.players) {
                    // rel is the absolute value of Mth.m_14177_ applied to the player's bearing
                    // from the boss minus Susanoo's guard yaw. The break limits each check to one
                    // crow.
                    float rel = Math.abs(Mth.m_14177_(
                        yawOf(p.m_20185_() - boss.m_20185_(), p.m_20189_() - boss.m_20189_()) - s.guardYaw()));
                    if (rel > 70 && !PlayerSequences.in(p)) {
                        ItaruFlockEntity.dive(c.level, boss, s.partPos("hand_r"), p, 6, 5f);
                        crows++; break;
                    }
                }
            }
            // The bash is started here from tick rather than through susanooClip; the strike below
            // waits for this clip's hit marker.
            if (t == 120) s.playClip("mirror_bash");
            // strike when the bash clip reaches its hit marker
            if (t > 120 && susMarkerTick("hit") >= 0 && Math.abs(susElapsed() - susMarkerTick("hit")) < 0.5f) {
                lockOnTarget(c);
                c.arena.hazards.add(c.level,
                    Hazard.sector(boss.m_20185_(), c.floorY(), boss.m_20189_(), boss.m_146908_(), 9.5f, 50f,
                            1.0f, 5.0f).timing(0, 3, 0)
                        .damage(boss.hit(22), "wannaboss:itaru").knockback(1.3f)
                        .flags(36).style("itaru:strike"));
            }
            // Ends only once t is past 125 and Susanoo's clip is done.
            return t > 125 && susDone();
        }
    }

    // =====================================================================
    //  Phase-two chorus move
    // =====================================================================

    /** Amaterasu firepath laid along the locked facing. */
    public static final class BlackTide extends SusanooMove {
        /**
         * Facing stored at the focus marker. Ignite uses it, so the fire follows the previewed
         * path even if the boss turns afterwards.
         */
        private float yaw;
        public BlackTide(ItaruEntity boss) { super(boss, "black_tide", Move.Role.CHORUS, 420, 1, 0f); }
        @Override protected boolean extraGate(MoveContext c) {
            return boss.strain() < 92f && c.targetPlayer() != null;
        }
        @Override public float weight(MoveContext c) { return 1.5f; }
        @Override public String clip() { return "p2_amaterasu"; }
        @Override protected String susanooClip(MoveContext c) { return null; } // rider-owned move
        @Override public boolean tick(MoveContext c, int t) {
            stay(c);
            return clipDone() && t > 10;
        }
        /**
         * Markers here come from the rider clip returned by clip(), not from Susanoo.
         */
        @Override public void onMarker(MoveContext c, String marker) {
            switch (marker) {
                case "focus" -> {
                    lockOnTarget(c);
                    yaw = boss.m_146908_();
                    // The preview line is 26 long, with its warning from c.telegraph(16, 12). It
                    // has no damage set.
                    int warn = c.telegraph(16, 12);
                    c.arena.hazards.add(c.level, Hazard.line(boss.m_20185_(), c.floorY(), boss.m_20189_(), yaw,
                            26f, 1.6f, 1.0f).timing(warn, 1, 0).style("itaru:tide_path"));
                }
                case "ignite" -> {
                    boss.addStrain(30f);
                    Vec3 dir = dirOfYaw(yaw);
                    Vec3 o = boss.m_20182_();
                    // Twelve fire points spaced 2.1 apart, from 2.1 out to 25.2 along the stored
                    // yaw, close to the 26-long preview.
                    for (int k = 1; k <= 12; k++) {
                        Vec3 at = o.m_82549_(dir.m_82490_(k * 2.1));
                        // This is return, not continue: the first point outside the arena ends the
                        // loop, so no later point is placed even if the path comes back inside.
                        if (!inside(c, at, 1.0)) return;
                        int delay = k * 2;
                        // Point k ignites after 2k ticks, with a last argument of 160 minus that
                        // delay, so the two always add to 160; point 3 waits 6 and gets 154. The
                        // floor Y is read when the point ignites.
                        boss.later(delay, cc -> AmaterasuMove.ignite(cc, boss,
                            new Vec3(at.f_82479_, cc.floorY(), at.f_82481_), 1.7f, 160 - delay));
                    }
                }
            }
        }
    }
}
