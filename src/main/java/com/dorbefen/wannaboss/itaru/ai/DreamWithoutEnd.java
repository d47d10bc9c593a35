/*
 * Runs a long channel that ends in one of two ways: an arena-wide damage and seal, or a cancel
 * when the gourd breaks. begin lays a sigil hazard over the whole arena, and tick fires release at
 * CHANNEL ticks and ends 30 ticks later. onGourdBroken cancels the channel if it comes first. The
 * released and broken flags keep the two outcomes apart, since each path returns early once either
 * flag is set. The sigil id is kept so the hazard can be removed later.
 */
package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.affliction.Afflictions;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.damage.CoreDamage;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.fx.ScreenPacket;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.sequence.PlayerSequences;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.itaru.entity.SusanooEntity;

import net.minecraft.server.level.ServerPlayer;

/**
 * The Dream Without End. Susanoo channels over an arena-wide sigil; on release every
 * player takes heavy damage and is sealed. Breaking the gourd before the release
 * cancels it, and Itaru is left exposed and collapses.
 */
public final class DreamWithoutEnd extends SusanooMove {

    private static final int CHANNEL = 140;

    private int sigil = -1;
    private boolean broken;
    private boolean released;

    public DreamWithoutEnd(ItaruEntity boss) {
        super(boss, "dream_without_end", Move.Role.CHORUS, 560, 3, 20f);
    }

    @Override protected boolean extraGate(MoveContext c) {
        SusanooEntity s = sus();
        // Needs the final phase, a present Susanoo with its gourd intact, and a target player.
        return inFinal() && s != null && !s.gourdBroken() && c.targetPlayer() != null;
    }

    @Override public float weight(MoveContext c) { return 3.0f; }
    @Override public String clip() { return "p2_channel"; }
    @Override protected String susanooClip(MoveContext c) { return "dream_channel"; }

    @Override protected void begin(MoveContext c) {
        released = broken = false;
        boss.setTurnRate(2.0f);
        // The hazard covers the full arena radius, and its timing uses CHANNEL, the same tick
        // count at which release fires.
        sigil = c.arena.hazards.add(c.level, Hazard.circle(
                c.center().f_82479_, c.floorY(), c.center().f_82481_, (float) c.radius(), 1.0f)
                .timing(CHANNEL, 2, 10).style("itaru:dream_sigil"));
        // on-screen hint for the channel
        screen(c, ScreenPacket.line("hint.wannaboss.itaru.dream", "", 60));
    }

    @Override public boolean tick(MoveContext c, int t) {
        stay(c);
        // After a break, the move waits only for the Susanoo clip, not for the channel length.
        if (broken) return t > 2 && susDone();
        if (!released && t >= CHANNEL) release(c);
        // Ends at tick 170, which leaves 30 ticks after the release.
        return released && t >= CHANNEL + 30;
    }

    private void release(MoveContext c) {
        released = true;
        if (System.getProperty("wannaboss.capture") != null)
            WannabeBosses.LOGGER
                    .info("[itaru] dream released on {} players", c.playerCount());
        SusanooEntity s = sus();
        if (s != null) s.playClip("dream_release");
        boss.playClip("p2_gaze");
        CoreFx.shake(c.level, boss.m_20182_(), 48, 1.0f, 20);
        if (!c.level.f_46443_) screen(c, ScreenPacket.impact(2));

        int seal = SusanooStrikes.sealTicks(c);
        for (ServerPlayer p : c.players) {
            if (PlayerSequences.in(p) || !p.m_6084_()) continue;
            // Health within 0.01 of max counts as full.
            boolean full = p.m_21223_() >= p.m_21233_() - 0.01f;
            float dmg = p.m_21233_() * 0.6f;
            // The cap only binds when 60% of max exceeds health minus one. A full player with max
            // 2 takes 1.0 instead of 1.2. With max 20, a full player takes 12, and a player at 5
            // health also takes 12 and can die.
            if (full) dmg = Math.min(dmg, p.m_21223_() - 1.0f);   // never kills from full health
            // A full player with max health 1 gets 0 damage here and is sealed without being hurt.
            if (dmg > 0f) p.m_6469_(CoreDamage.source(c.level, CoreDamage.key("itaru_seal"), boss), dmg);
            Afflictions.apply(p, "itaru_seal", seal, boss.arenaId());
        }
    }

    /** Breaking the gourd before the release cancels the dream. */
    @Override public void onGourdBroken(MoveContext c, ServerPlayer by) {
        // A break after the release, or a second break, does nothing.
        if (released || broken) return;
        broken = true;
        if (System.getProperty("wannaboss.capture") != null)
            WannabeBosses.LOGGER
                    .info("[itaru] dream broken by {}", by.m_36316_().getName());
        if (sigil >= 0) c.arena.hazards.remove(c.level, sigil);
        SusanooEntity s = sus();
        if (s != null) s.playClip("dream_break");
        fx(c, "itaru:dream_break", boss.m_20182_().m_82520_(0, 4, 0));

        // shortly after, he is left exposed and collapses
        boss.later(20, cc -> {
            boss.expose(100);
            boss.forceMoveNow("strain_collapse");
        });
    }

    @Override public void stop(MoveContext c, boolean interrupted) {
        super.stop(c, interrupted);
        if (interrupted && sigil >= 0) c.arena.hazards.remove(c.level, sigil);
        sigil = -1;
    }

    @Override public int recovery(MoveContext c) { return 30; }
}
