package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.itaru.entity.SusanooEntity;

import javax.annotation.Nullable;

/**
 * Base for everything Susanoo does. A Susanoo move is <b>two animations woven together</b>:
 *
 * <ol>
 *   <li>the <b>Itaru commander</b> clip ({@link #clip()}) played on the boss; and</li>
 *   <li>the <b>Susanoo</b> clip played <i>on the incarnation</i> ({@link #susanooClip}).</li>
 * </ol>
 *
 * The move ends when the incarnation's clip has finished.
 */
public abstract class SusanooMove extends ItaruMove {

    private final int minStage;
    private final float strainCost;

    protected SusanooMove(ItaruEntity b, String id, Move.Role role, int cooldown, int minStage, float strainCost) {
        super(b, id, role, cooldown);
        this.minStage = minStage;
        this.strainCost = strainCost;
    }

    /** The incarnation, if it's summoned. */
    protected @Nullable SusanooEntity sus() { return boss.susanoo(); }

    /** The clip the incarnation performs for {@code c}, or null for none. */
    protected abstract @Nullable String susanooClip(MoveContext c);

    @Override public String clip() { return "p2_command"; }

    // Needs a target, the required form-two stage and a live incarnation.
    @Override public boolean canStart(MoveContext c) {
        // Short-circuits left to right, so extraGate() only runs once target, stage and
        // incarnation all pass.
        return c.target != null && formTwo(minStage) && sus() != null && extraGate(c);
    }

    /** Subclass gate beyond phase/incarnation. */
    protected boolean extraGate(MoveContext c) { return true; }

    @Override public void start(MoveContext c) {
        SusanooEntity s = sus();
        String sc = susanooClip(c);
        if (s != null && sc != null) s.playClip(sc);
        // Only 60% of the cost is charged at start; a cost of 10 adds 6 strain.
        boss.addStrain(strainCost * 0.6f);
        boss.holdFacing(false); // don't glue him to the lock
        // stop() always sets 9, not whatever rate was in effect before the move.
        boss.setTurnRate(4f); // slow turning while the move runs; stop() restores it
        begin(c);
    }

    /** Subclass hook to seed the move. */
    protected void begin(MoveContext c) {}

    /** The incarnation finished its clip (or doesn't exist). */
    protected boolean susDone() {
        SusanooEntity s = sus();
        if (s == null) return true;
        AnimClip c = s.currentClip();
        // A missing clip counts as finished, so a move whose susanooClip() returns null relies on
        // the t > 4 floor in tick().
        return c == null || c.isFinished(s.clipElapsed());
    }

    /** Tick of {@code marker} within the incarnation's current clip (-1 if absent). */
    protected float susMarkerTick(String marker) {
        SusanooEntity s = sus();
        AnimClip c = s == null ? null : s.currentClip();
        return c == null ? -1 : c.markerTick(marker);
    }

    /** How far the incarnation's current clip has played. */
    protected float susElapsed() { SusanooEntity s = sus(); return s == null ? 0 : s.clipElapsed(); }

    // End on the construct's clip — the thing the player is watching.
    @Override public boolean tick(MoveContext c, int t) { stay(c); return susDone() && t > 4; }

    @Override public void stop(MoveContext c, boolean interrupted) {
        boss.holdFacing(false);
        boss.setTurnRate(9f);
        SusanooEntity s = sus();
        // Only an interrupted move cuts the incarnation's clip, and not while its flag 1 is set.
        if (interrupted && s != null && !s.flag(1)) s.stopClip();
    }

    /**
     * Recovery is 14 ticks in the FINAL stage and 22 otherwise.
     */
    @Override public int recovery(MoveContext c) { return boss.stage() == ItaruEntity.Stage.FINAL ? 14 : 22; }
}
