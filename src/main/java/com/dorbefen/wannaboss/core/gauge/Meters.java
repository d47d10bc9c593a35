/*
 * Holds two server-side meters with no shared state. Poise drains on hits, breaks at zero, starts
 * its immunity from that tick, and regenerates only after a quiet spell. Stamina is a clamped pool
 * that can be checked, spent, refilled or set by fraction.
 */
package com.dorbefen.wannaboss.core.gauge;

/** Server-side meter holders. */
public final class Meters {

    private Meters() {}

    /** Posture: breaks when it reaches zero, then is immune for a while; regenerates after a delay. */
    public static final class Poise {
        private float max;
        private float value;
        private final int regenDelay;
        private final float regenPerTick;
        private final int immunityTicks;
        /**
         * Starting far in the past lets regeneration begin at once, as long as regenDelay is below
         * the current tick plus 1000.
         */
        private long lastHit = -1000;
        private long immuneUntil;
        private boolean broken;

        public Poise(float max, int regenDelay, float regenPerTick, int immunityTicks) {
            this.value = max;
            this.max = max;
            this.regenDelay = regenDelay;
            this.regenPerTick = regenPerTick;
            this.immunityTicks = immunityTicks;
        }

        /** Set the cap and rescale the current value by the same fraction. */
        public void setMax(float m) {
            // Keeps the same fill: at max 100 and value 50, setMax(200) gives value 100; the new
            // cap is at least 1.
            float pct = max <= 0 ? 1f : value / max;
            max = Math.max(1, m);
            value = max * pct;
        }

        /** True on the hit that broke posture. Ignored while immune or broken. */
        public boolean hit(float amount, long now) {
            // Recorded before the immunity check, so even an ignored hit pushes back regeneration.
            lastHit = now;
            if (now < immuneUntil || broken) return false;
            value = Math.max(0, value - amount);
            if (value <= 0) {
                broken = true;
                immuneUntil = now + immunityTicks;
                return true;
            }
            return false;
        }

        public void recover() {
            broken = false;
            // Unlike reset, recover leaves immuneUntil as it is.
            value = max;
        }

        public void tick(long now) {
            // There is no regeneration while broken; recover or reset must clear the break first.
            if (!broken && now - lastHit > regenDelay) {
                value = Math.min(max, value + regenPerTick);
            }
        }

        public void reset() {
            broken = false;
            value = max;
            immuneUntil = 0;
        }

        public boolean broken() { return broken; }
        public boolean immune(long now) { return now < immuneUntil; }
        public float fraction() { return max <= 0 ? 0 : value / max; }
    }

    /** A spendable, refillable pool. */
    public static final class Stamina {
        private final float max;
        private float value;

        public Stamina(float max) {
            this.value = max;
            this.max = max;
        }

        public boolean has(float amount) { return value >= amount; }

        public void spend(float amount) { value = Math.max(0, value - amount); }

        public void refill(float amount) { value = Math.min(max, value + amount); }

        /**
         * The fraction is clamped to 0..1, so set(1.5) on a pool of 50 gives 50.
         */
        public void set(float fraction) { value = max * Math.max(0, Math.min(1, fraction)); }

        public float fraction() { return max <= 0 ? 0 : value / max; }

        public float value() { return value; }
    }
}
