package com.dorbefen.wannaboss.varyn.ai;

import com.dorbefen.wannaboss.core.fight.FightState;
import com.dorbefen.wannaboss.core.tempo.BreathTempo;

/**
 * Varyn's acts expressed through the shared breath tempo. The act sets the base beat,
 * {@code health} quickens it beneath that.
 */
public final class VarynBreath {
    public final BreathTempo tempo = new BreathTempo();

    /**
     * Starting at -1 guarantees the first act call always applies.
     */
    private int act = -1;

    /** Set the act's base beat; repeated calls for the same act do nothing. */
    public void act(int phase, long now) {
        if (phase == act) return;
        act = phase;
        switch (phase) {
            case 0 -> {
                tempo.setBase(80f, now);
                tempo.setRagged(0f, 1L);
            }
            case 1 -> {
                tempo.setBase(60f, now);
                tempo.setRagged(0f, 2L);
            }
            case 2 -> { // tighter, and her rhythm turns ragged
                tempo.setBase(48f, now);
                tempo.setRagged(0.8f, now);
            }
            // Every act past 2 shares this beat.
            default -> {
                tempo.setBase(30f, now);
                tempo.setRagged(0.25f, now + 7L);
            }
        }
    }

    /** A step quicker per 15% health lost. */
    public void health(float fraction, long now) {
        // Steps count whole 15% losses of health, e.g. half health gives 3 steps and a quicken of
        // 1.3. Fractions of 1 or more give no steps.
        int steps = (int) Math.floor(Math.max(0f, 1f - fraction) / 0.15f);
        tempo.setQuicken(1f + 0.10f * steps, now);
    }

    /** Once per server tick: the tempo advances and its state is published. */
    public void tick(long now, FightState state) {
        tempo.tick(now);
        tempo.publish(state, "breath");
    }

    // --- thin passthroughs: the move library asks in these words ----------------------

    public boolean beat() { return tempo.beat(); }
    public int ticksToBeat(long now) { return tempo.ticksToBeat(now); }
    public float period() { return tempo.period(); }

    /** Hold the tempo for at least one tick. */
    public void hold(long now, int extraTicks) { tempo.hold(now, Math.max(1, extraTicks)); }

    public void release(long now) { tempo.release(now); }

    public boolean holding(long now) { return tempo.holding(now); }

    public void restart(long now) { tempo.restart(now); }
}
