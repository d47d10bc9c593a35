package com.dorbefen.wannaboss.core.tempo;

import com.dorbefen.wannaboss.core.fight.FightState;

/**
 * A boss's breathing rhythm: each cycle inhales for a fixed fraction, then exhales, and the
 * start of the exhale is the beat. The breath can be held, and the cycle can be made ragged.
 */
public final class BreathTempo {

    /** Fraction of every cycle spent inhaling. */
    public static final float INHALE = 0.45F;

    /** Cycle length in ticks at quicken 1.0. */
    private float basePeriod = 80.0F;
    /** Divides the period: <1.0 holds the breath longer, >1.0 hurries the next. */
    private float quicken = 1.0F;
    /** 0 = even breathing; 1 = the cycle flexes up to ±35%, floored at 12 ticks. */
    private float ragged = 0.0F;

    /** Start tick of the current cycle; rebased on every tempo change. */
    private long origin;
    /** While set, the breath holds until this tick. */
    private long holdUntil = -1L;
    /**
     * Tick the current hold began, or -1 with no hold; an extended hold keeps it.
     */
    private long holdStart = -1L;
    private int cycleIndex;
    private long seed = 1L;
    private boolean beatThisTick;
    /**
     * Guards the beat. now >= exhale stays true for the rest of the cycle, so without this the
     * beat would fire every tick.
     */
    private int lastBeatCycle = -1;
    /**
     * Starts set so the first publish writes the full state.
     */
    private boolean dirty = true;

    /** Set the base period (at least 16 ticks), carrying the current phase over. */
    public void setBase(float ticks, long now) {
        float p = Math.max(16.0F, ticks);
        // An unchanged period skips the rebase, which would otherwise round the origin again.
        if (p == basePeriod) {
            return;
        }
        // rebase must run before basePeriod changes, because it reads the old period() to find the
        // current phase.
        rebase(now, p / quicken);
        basePeriod = p;
        dirty = true;
    }

    /** Set the quicken factor, clamped to 0.5..3.0; above 1.0 shortens the cycle. */
    public void setQuicken(float factor, long now) {
        float q = Math.max(0.5F, Math.min(3.0F, factor));
        // The tolerance keeps float noise from rebasing the cycle.
        if (Math.abs(q - quicken) < 0.001F) {
            return;
        }
        // Same order as setBase: rebase with the old quicken still in place.
        rebase(now, basePeriod / q);
        quicken = q;
        dirty = true;
    }

    /** The ragged variant: every cycle's length is hashed from the seed and the cycle index. */
    public void setRagged(float r, long seed) {
        this.ragged = Math.max(0.0F, Math.min(1.0F, r));
        this.seed = seed;
        this.dirty = true;
    }

    /** The current cycle's period in ticks. */
    public float period() {
        return basePeriod / quicken;
    }

    /** A cycle's total length under the ragged profile, nominal when even. */
    public static float cycleLength(float period, float ragged, long seed, int index) {
        if (ragged <= 0.0F) {
            return period;
        }
        // The same seed and index always give the same length, so tick and ticksToBeat agree on
        // every cycle.
        long h = seed * -7046029254386353131L + index * -4417276706812531889L;
        h ^= h >>> 29;
        h *= -4658895280553007687L;
        h ^= h >>> 32;
        // 16 bits mapped onto -1..1. At ragged 1 and period 80 the cycle runs from 52 to 108
        // ticks.
        float u = ((h >>> 40) & 0xFFFFL) / 65535.0F * 2.0F - 1.0F;
        return Math.max(12.0F, period * (1.0F + u * 0.35F * ragged));
    }

    /** Hold the breath for {@code ticks} from {@code now}. Extends a hold already running. */
    public void hold(long now, int ticks) {
        if (ticks <= 0) {
            return;
        }
        // Only a fresh hold records its start; extending one keeps the first.
        if (holdUntil < 0L) {
            holdStart = now;
        }
        // A shorter request never cuts a running hold short. The -1 of no hold loses to any
        // non-negative end tick.
        holdUntil = Math.max(holdUntil, now + ticks);
        dirty = true;
    }

    /** Let go of the breath now. */
    public void release(long now) {
        if (holdUntil < 0L) {
            return;
        }
        // Set to now rather than -1, so the next tick takes the hold-over branch and fires the
        // withheld beat.
        holdUntil = now;
        dirty = true;
    }

    public boolean holding(long now) {
        return holdUntil >= 0L && now < holdUntil;
    }

    /** Start breathing from {@code now}, inhaling. */
    public void restart(long now) {
        origin = now;
        cycleIndex = 0;
        lastBeatCycle = -1;
        holdUntil = -1L;
        holdStart = -1L;
        dirty = true;
    }

    /** Advance one boss tick. */
    public void tick(long now) {
        beatThisTick = false;
        if (holdUntil >= 0L) {
            if (now < holdUntil) {
                return;
            }
            // Hold over: fire the withheld beat and resume at the exhale.
            float len = cycleLength(period(), ragged, seed, cycleIndex);
            // Places now exactly at this cycle's exhale. At length 80 the exhale is 36 ticks in,
            // so origin = now - 36.
            origin = now - Math.round(len * INHALE);
            holdUntil = -1L;
            holdStart = -1L;
            beatThisTick = true;
            lastBeatCycle = cycleIndex;
            dirty = true;
            return;
        }
        float len = cycleLength(period(), ragged, seed, cycleIndex);
        long exhale = origin + Math.round(len * INHALE);
        // Fires on the first tick at or after the exhale, even if the exact tick was skipped.
        if (now >= exhale && lastBeatCycle != cycleIndex) {
            beatThisTick = true;
            lastBeatCycle = cycleIndex;
        }
        // At most one cycle rolls over per call. After a long gap the cycle catches up one per
        // tick.
        if (now >= origin + Math.round(len)) {
            origin += Math.round(len);
            cycleIndex++;
            dirty = true;
        }
    }

    /** Whether the exhale starts this very tick. */
    public boolean beat() {
        return beatThisTick;
    }

    /** Ticks until the next beat at {@code now}; while holding, the ticks left in the hold. */
    public int ticksToBeat(long now) {
        if (holdUntil >= 0L) {
            // During a hold this counts down the hold itself, and reads 0 once it has passed.
            return (int) Math.max(0L, holdUntil - now);
        }
        float len = cycleLength(period(), ragged, seed, cycleIndex);
        long exhale = origin + Math.round(len * INHALE);
        if (now <= exhale) {
            return (int) (exhale - now);
        }
        // Past the exhale, the next beat is the next cycle's exhale, measured with that cycle's
        // own length. Even 80, origin 0, now 50: 80 + 36 - 50 = 66.
        float next = cycleLength(period(), ragged, seed, cycleIndex + 1);
        return (int) (origin + Math.round(len) + Math.round(next * INHALE) - now);
    }

    /**
     * Carry the current phase across a period change. Skipped while the breath is held.
     */
    private void rebase(long now, float newPeriod) {
        // While held, tick re-derives the origin from now when the hold ends.
        if (holdUntil >= 0L) {
            return;
        }
        float len = cycleLength(period(), ragged, seed, cycleIndex);
        // Capped at 1 so an overdue cycle does not carry over more than a full phase. Half through
        // 80, then changed to 40: origin = now - 20.
        float frac = len <= 0.0F ? 0.0F : Math.min(1.0F,
                (now - origin) / len);
        // The same cycle index keeps the ragged profile for the cycle in progress.
        float newLen = cycleLength(newPeriod,
                ragged, seed, cycleIndex);
        origin = now - Math.round(frac * newLen);
    }

    /** Publish the cycle state under {@code prefix} to the fight state, only when it changed. */
    public void publish(FightState fs, String prefix) {
        if (!dirty) {
            return;
        }
        // Cleared first; every later change sets it again.
        dirty = false;
        fs.mark(prefix + ".origin", origin);
        fs.mark(prefix + ".cycle", cycleIndex);
        fs.mark(prefix + ".hold_until", holdUntil);
        fs.mark(prefix + ".hold_start", holdStart);
        fs.mark(prefix + ".seed", seed);
        // The float values go through set rather than mark.
        fs.set(prefix + ".period", period(), 0);
        fs.set(prefix + ".ragged", ragged, 0);
    }
}
