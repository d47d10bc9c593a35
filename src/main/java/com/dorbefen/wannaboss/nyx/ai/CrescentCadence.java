/*
 * Runs a melee boss move as a queue of clips played one after another: start builds the list and
 * plays the first, tick advances to the next clip whenever the current one finishes, and onMarker
 * picks the strike that matches the clip at index. Within each clip the boss turns and closes in
 * until just before the "hit" marker, then holds its facing and stops. stop resets the facing and
 * turn rate set along the way.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Crescent Cadence (Verse): a close-range melee chain of sweep, rise, an occasional feint and a cleave, closing with a spin if the target is
 * still within reach at the end.
 */
public final class CrescentCadence extends NyxMove {

    public CrescentCadence(NyxEntity boss) {
        super(boss, "crescent_cadence", Move.Role.VERSE, 80);
    }

    @Override
    public boolean canStart(MoveContext ctx) {
        return formOne() && ctx.target != null && ctx.targetDistance(boss) < 16;
    }

    @Override

    public float weight(MoveContext ctx) {
        double d = ctx.targetDistance(boss);
        // Example: at distance 8 the weight is 2.2, and a hugging target adds 1.5 for 3.7.
        float w = d < 6 ? 3.5F : d < 10 ? 2.2F : 1.0F;
        BehaviorTracker.Profile p = ctx.targetProfile();
        if (p != null && p.isHugging()) {
            w += 1.5F;
        }
        return w;
    }

    private final List<String> combo = new ArrayList<>();
    private int index;
    private boolean spinAdded;

    @Override public void start(MoveContext ctx) {
        combo.clear();
        combo.add("cadence_sweep");
        combo.add("cadence_rise");
        // The feint is added on about 45% of casts, so the chain holds three or four clips before
        // any spin.
        if (ctx.random.m_188501_() < 0.45F) {
            combo.add("cadence_feint");
        }
        combo.add("cadence_cleave");
        index = 0;
        spinAdded = false;
        boss.playClip(combo.get(0));
        boss.holdFacing(false);
        boss.setTurnRate(12F);
    }

    @Override public boolean tick(MoveContext ctx, int elapsed) {
        // Track through the wind-up so the lunge lands on where the player is, then plant for the swing
        float hit = markerTick("hit");
        float el = elapsed();
        // Example: with the hit marker at tick 20, the boss tracks at turn rate 12 for ticks 0 to
        // 15, at 4 for ticks 16 to 18, and plants from tick 19.
        if (hit >= 0 && el < hit - 1) {
            boss.holdFacing(false);
            boss.setTurnRate(el < hit - 4 ? 12F : 4F);
            approach(ctx, 3.0, 0.32);
        } else {
            boss.holdFacing(true);
            stay(ctx);
        }
        if (clipDone()) {
            index++;
            if (index >= combo.size()) {
                // A single closing spin if the target is still within reach
                if (spinAdded || ctx.target == null || ctx.targetDistance(boss) >= 5) {
                    return true;
                }
                spinAdded = true;
                combo.add("cadence_spin");
            }
            boss.playClip(combo.get(index));
            boss.holdFacing(false);
        }
        return false;
    }

    @Override public void onMarker(MoveContext ctx, String label) {
        // The clamp keeps a marker that fires after index has passed the end of the list reading
        // the last clip.
        String clip = combo.get(Math.min(index, combo.size() - 1));
        switch (label) {
            case "hit" -> {
                switch (clip) {
                    case "cadence_sweep" -> strikeSector(ctx, 5.5F, 80, 20, 0.6f);
                    case "cadence_rise" -> strikeLine(ctx, 6.0F, 1.3F, 18, 0.3f);
                    case "cadence_feint" -> strikeLine(ctx, 7.0F, 1.5F, 24, 0.5f);
                    case "cadence_cleave" -> strikeLine(ctx, 8.0F, 1.5F, 26, 0.7f);
                    case "cadence_spin" -> strikeCircle(ctx, 5.5F, 18, 0.8f);
                    default -> {
                    }
                }
            }
            // "hit2" always gives a circle strike, whatever clip is playing.
            case "hit2" -> strikeCircle(ctx, 5.5F, 18, 0.8f);
            default -> {
            }
        }
    }

    @Override
    public void stop(MoveContext ctx, boolean interrupted) {
        boss.holdFacing(false);
        // The turn rate is left at 6 whether the move finished or was interrupted.
        boss.setTurnRate(6F);
    }

    @Override
    public int recovery(MoveContext ctx) {
        return 26;
    }

}
