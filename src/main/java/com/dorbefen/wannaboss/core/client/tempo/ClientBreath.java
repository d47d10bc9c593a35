package com.dorbefen.wannaboss.core.client.tempo;

import com.dorbefen.wannaboss.core.client.fight.ClientFightState;
import com.dorbefen.wannaboss.core.tempo.BreathTempo;

import javax.annotation.Nullable;

/**
 * Client mirror of the breath clocks ({@code BreathTempo}), rebuilt from the synced parameters
 * and markers of a {@link ClientFightState} scope: the same jittered cycle recurrence evaluated
 * against the game clock. Renderer-only.
 */
public final class ClientBreath {
    public enum Stage { INHALE, EXHALE, HOLD }

    /**
     * One evaluated breath reading.
     *
     * @param stage      where in the breath we are
     * @param progress   0→1 within the stage
     * @param cycle      current cycle index
     * @param holdProgress 0→1 of the hold elapsed, {@link Stage#HOLD} only (0 otherwise)
     * @param period     base cycle length in ticks
     */
    public record Moment(Stage stage, float progress, int cycle, float holdProgress, float period) {
        /** How full the breath is right now, 0→1 — rises on the inhale, holds flat, empties on the
         *  exhale. */
        public float fullness() {
            return switch (stage) {
                case INHALE -> progress;
                case EXHALE -> 1f - progress;
                case HOLD -> 1f;
            };
        }
    }

    private ClientBreath() {}

    /**
     * The breath at {@code now} for scope {@code scope} / cue {@code prefix}, or {@code null} when
     * the scope is missing or has no origin marker for the cue.
     */
    public static @Nullable Moment at(String scope, String prefix, long now, float partial) {
        var s = ClientFightState.scope(scope);
        // Without an origin marker the cycle walk has no starting point.
        if (s == null || !s.has(prefix + ".origin")) return null;
        double time = now + partial;
        long holdUntil = s.mark(prefix + ".hold_until", -1L);
        long holdStart = s.mark(prefix + ".hold_start", -1L);
        float period = s.target(prefix + ".period", 80f);
        // An active hold overrides the cycle walk. Its progress is 0 when hold_start is unknown.
        if (holdUntil >= 0 && time < holdUntil) {
            // Span is at least 1 tick, so a hold that starts and ends on the same tick does not
            // divide by zero.
            float span = Math.max(1f, holdUntil - Math.max(holdStart, 0L));
            float hp = holdStart < 0 ? 0f : (float) Math.min(1.0, (time - holdStart) / span);
            return new Moment(Stage.HOLD, hp, (int) s.mark(prefix + ".cycle", 0L), hp, period);
        }
        // Walk whole-tick cycle boundaries from origin, re-sampling the jittered length each
        // cycle, landing in the cycle containing `time`.
        long origin = s.mark(prefix + ".origin", 0L);
        int cycle = (int) s.mark(prefix + ".cycle", 0L);
        float ragged = s.target(prefix + ".ragged", 0f);
        long seed = s.mark(prefix + ".seed", 1L);
        double start = origin;
        float length = BreathTempo.cycleLength(period, ragged, seed, cycle);
        int guard = 0;
        // Lengths are rounded so boundaries fall on whole ticks (79.6 → 80). The guard caps the
        // walk at 64 cycles per call.
        while (time >= start + Math.round(length) && guard++ < 64) {
            start += Math.round(length);
            cycle++;
            length = BreathTempo.cycleLength(period, ragged, seed, cycle);
        }
        double into = Math.max(0, time - start);
        // Inhale takes 45% of the cycle, e.g. length 80 gives 36 inhale ticks and 44 exhale ticks.
        double inhale = Math.round(length * 0.45f);
        if (into < inhale) {
            return new Moment(Stage.INHALE, (float) (into / Math.max(1, inhale)), cycle, 0f, period);
        }
        return new Moment(Stage.EXHALE, (float) ((into - inhale) / Math.max(1, length - inhale)),
                cycle, 0f, period);
    }
}
