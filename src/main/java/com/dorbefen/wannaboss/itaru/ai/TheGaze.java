/*
 * Runs Itaru's gaze as a chorus move. In the ten ticks before the gaze frame it samples players
 * through a GazeCheck, resolves the check on the frame, and sends the strongest caught players
 * into IllusionWorld. Catches still pending keep resolving for up to 40 ticks. Attacks on the boss
 * before resolution are reported to the check, and stop restores the turn rate and clears the
 * check. The second form also plays Susanoo's gaze clip and effect.
 */
package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.gaze.GazeCheck;
import com.dorbefen.wannaboss.core.sequence.PlayerSequences;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.itaru.entity.SusanooEntity;
import com.dorbefen.wannaboss.itaru.item.VeilOfAsh;
import com.dorbefen.wannaboss.itaru.sound.ItaruSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * Itaru's gaze. Players sampled looking at the eyes before the gaze frame
 * are pulled into an illusion, strongest catch first. The second form
 * (tsukuyomi) is also cast through Susanoo.
 */
public final class TheGaze extends ItaruMove {
    private final boolean form2;
    private final GazeCheck check = new GazeCheck(22f, 0.5f);
    private int gazeAt;          // the gaze frame
    private boolean resolved;
    private int deferUntil;      // last tick on which pending catches are resolved

    public TheGaze(ItaruEntity boss, boolean form2) {
        super(boss, form2 ? "tsukuyomi" : "gaze", Move.Role.CHORUS, form2 ? 520 : 480);
        this.form2 = form2;
    }

    @Override public boolean canStart(MoveContext c) {
        if (c.targetPlayer() == null || boss.gazeBlocked() || boss.strain() > 88f) return false;
        if (PlayerSequences.count(boss.arenaId()) > 0) return false;
        return form2 ? formTwo(2) : formOne();
    }

    @Override public float weight(MoveContext c) { return 1.6f; }

    @Override public String clip() { return form2 ? "p2_gaze" : "gaze"; }

    @Override public void start(MoveContext c) {
        check.reset();
        gazeAt = Math.round(markerTick("gaze"));
        // A marker tick of zero or below falls back to frame 28.
        if (gazeAt <= 0) gazeAt = 28;
        resolved = false;
        deferUntil = -1;
        boss.holdFacing(false);
        boss.setTurnRate(4f); // slow turning while the gaze builds
        if (form2 && boss.susanoo() != null) boss.susanoo().playClip("gaze");
        SusanooEntity sus = boss.susanoo();
        if (form2 && sus != null) {
            // Susanoo's own gaze effect starts a few ticks after the rider's
            fx(c, "itaru:gaze_hush", boss.gazeEyes());
            // Susanoo's effect length is max(12, gazeAt - 8 + 8); with gazeAt at 28 it runs 28
            // ticks.
            int at = 8;
            boss.later(at, cc -> {
                SusanooEntity s2 = boss.susanoo();
                if (s2 != null) CoreFx.play(cc.level, "itaru:susanoo_gaze", s2.eyes(), s2.bodyYaw(),
                        Math.max(12, gazeAt - at + 8), 0f, 0f, -1, -1);
            });
        } else {
            fx(c, "itaru:gaze_hush", boss.m_146892_());
        }
    }

    @Override public boolean tick(MoveContext c, int t) {
        stay(c);
        Vec3 eyes = boss.gazeEyes();
        // Sampling covers ticks gazeAt - 10 through gazeAt - 1, so with gazeAt at 28 that is ticks
        // 18 to 27.
        if (!resolved && t >= gazeAt - 10 && t < gazeAt) check.sample(eyes, c.players, this::immune);
        if (!resolved && t >= gazeAt) {
            resolved = true;
            take(c, check.resolve());
            // The 40-tick window opens only if some catches are still pending.
            if (check.hasPending()) deferUntil = t + 40;
        }
        // pending catches keep resolving for up to 40 ticks after the gaze frame
        if (deferUntil > 0 && t <= deferUntil && check.hasPending()) {
            take(c, check.resolvePending(eyes, c.players, this::immune));
        }
        // Ends no earlier than 12 ticks after the gaze frame, and only once the pending window has
        // closed or emptied and the rider clip is done.
        return t >= gazeAt + 12 && (deferUntil < 0 || t > deferUntil || !check.hasPending()) && clipDone();
    }

    private boolean immune(ServerPlayer p) {
        // Players with MobEffects.f_19610_, in a player sequence, or with VeilOfAsh active are
        // passed to the check as immune.
        return p.m_21023_(MobEffects.f_19610_)
                || PlayerSequences.in(p) || VeilOfAsh.active(p);
    }

    private void take(MoveContext c, List<GazeCheck.Result> results) {
        List<GazeCheck.Result> caught = new ArrayList<>();
        for (GazeCheck.Result r : results) if (r.caught()) caught.add(r);
        // strongest catch first; at most one victim plus one per three players
        caught.sort(Comparator.comparingDouble(r -> -r.ratio()));
        // Cap per call: 2 players give 1, 3 give 2 and 6 give 3. A catch counts only when
        // IllusionWorld.begin returns true.
        int max = 1 + c.playerCount() / 3;
        int taken = 0;
        for (GazeCheck.Result r : caught) {
            if (taken >= max) break;
            ServerPlayer p = player(c, r.player());
            if (p == null) continue;
            if (IllusionWorld.begin(boss, p)) {
                taken++;
                if (TRACE) WannabeBosses.LOGGER.info("[itaru] gaze caught {} (ratio {})", p.m_36316_().getName(), r.ratio());
            }
        }
        if (taken > 0) {
            ItaruSounds.play(c.level, boss.gazeEyes(), "genjutsu", 3f, 1f);
            if (TRACE) WannabeBosses.LOGGER.info("[itaru] genjutsu cast on {}", taken);
        }
        // Strain is added on every call, including each tick that resolves pending catches: 30, or
        // 36 in form two, on a catch and 12 otherwise.
        boss.addStrain(taken > 0 ? (form2 ? 36f : 30f) : 12f);
    }

    /**
     * Maps a result's UUID back to a player still in c.players. A null here drops that catch.
     */
    private static ServerPlayer player(MoveContext c, UUID id) {
        for (ServerPlayer p : c.players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    // attacks on the boss before the gaze resolves are reported to the check
    @Override public float onBossHurt(MoveContext c, ServerPlayer attacker, DamageSource source, float amount) {
        if (!resolved) check.noteAttack(attacker.m_20148_());
        // The damage passes through unchanged.
        return amount;
    }

    @Override public void stop(MoveContext c, boolean interrupted) {
        // Restores the turn rate that start lowered to 4, whether the move finished or was
        // interrupted.
        boss.setTurnRate(9f);
        check.reset();
    }

    @Override public int recovery(MoveContext c) { return 30; }

    // Debug logging, enabled by the wannaboss.capture system property.
    static final boolean TRACE = System.getProperty("wannaboss.capture") != null;
}
