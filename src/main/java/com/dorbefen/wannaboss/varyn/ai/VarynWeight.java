package com.dorbefen.wannaboss.varyn.ai;

import com.dorbefen.wannaboss.core.gauge.GaugeBoard;
import com.dorbefen.wannaboss.core.gauge.Meters;

/**
 * Varyn's poise and current (stamina). Each landed blow dents her POISE until it breaks open; her
 * CURRENT decides when she is exhausted and when she may use her ultimate.
 *
 * <p>Both meters are {@link com.dorbefen.wannaboss.core.gauge.Meters}: poise drains, current refills
 * on an exhale. Two named bars are mirrored in the shared {@link GaugeBoard}.</p>
 */
public final class VarynWeight {

    /**
     * Base max poise for one player; party() scales max poise up from this value.
     */
    public static final float POISE = 180f;

    public final Meters.Poise poise = new Meters.Poise(POISE, 50, 2.0f, 300);
    public final Meters.Stamina stamina = new Meters.Stamina(100f);
    private int party = 1;

    /** Raises max poise by half its base value for every player beyond the first. */
    public void party(int players) {
        // Unchanged player count skips setMax. Counts below 1 are stored as 1, so any input gives
        // at least the base maximum.
        if (players == party) return;
        party = Math.max(1, players);
        // Example: 3 players gives 180 × (1 + 0.5 × 2) = 360.
        poise.setMax(POISE * (1f + 0.5f * (party - 1)));
    }

    /**
     * Soft cap on poise damage: raw values up to 8 pass untouched (negatives clamp to 0), anything
     * above is compressed as {@code 8 + K·(√(1+d/J)−1)}, so it keeps growing but with diminishing gains.
     */
    public static float chip(float raw) {
        if (raw <= 8f) return Math.max(0f, raw);
        final float K = 4f, J = 2f;
        // Example: raw 26 gives 8 + 4 × (√(1 + 18/2) − 1) = 8 + 4 × 2.162 ≈ 16.65.
        return 8f + K * ((float) Math.sqrt(1f + (raw - 8f) / J) - 1f);
    }

    /**
     * A landed blow. {@code raw} goes through {@link #chip}, then is scaled ×1.5 on a crit and ×4 on a
     * clash before it reaches the poise meter.
     *
     * @return true when this blow broke her POISE open.
     */
    public boolean hit(float raw, boolean crit, boolean clash, long now) {
        // Crit and clash stack to ×6. Example: raw 8 on a critical clash reaches the meter as 8 ×
        // 1.5 × 4 = 48.
        float a = chip(raw) * (crit ? 1.5f : 1f) * (clash ? 4f : 1f);
        return poise.hit(a, now);
    }

    /** True while her current is below 20%. */
    public boolean exhausted() { return stamina.fraction() < 0.20f; }

    /** The ultimate is only available at 60% current or more. */
    public boolean canUlt() { return stamina.fraction() >= 0.60f; }

    public boolean has(float amount) { return stamina.has(amount); }

    public void spend(float amount) { stamina.spend(amount); }

    /** Each exhale refills a little current. */
    public void onExhale() { stamina.refill(7f); }

    public void tick(long now, GaugeBoard gauges, boolean show) {
        // Poise ticks before the visibility check, so it keeps advancing while the bars are
        // hidden.
        poise.tick(now);
        if (!show) {
            gauges.hide("varyn.poise");
            gauges.hide("varyn.current");
            return;
        }
        gauges.set("varyn.poise", poise.fraction(), "gauge.wannaboss.varyn.poise",
                poise.broken() ? 0xFFFFD27A : 0xFFCFE6FF);
        // The colour switches at the same 20% threshold as exhausted().
        gauges.set("varyn.current", stamina.fraction(), "gauge.wannaboss.varyn.current",
                exhausted() ? 0xFFFF5A5A : 0xFF8A4DFF);
    }

    public void reset() {
        poise.reset();
        stamina.set(1f);
    }
}
