package com.dorbefen.wannaboss.core.dev.audit;

import com.dorbefen.wannaboss.core.hazard.Hazard;

/**
 * HazardManager's tick posts here around each hazard hit on a player while {@code active}, so the
 * audit can tag hits with the hazard that was thrown and its telegraph age.
 */
public final class AuditHooks {
    public static volatile boolean active;
    public static String label;
    private AuditHooks() {}
    public static int telegraph = -1;

    public static void hazard(Hazard h, long now) {
        if (!active) {
            return;
        }
        // A hazard with an empty style is named by its shape, lower-cased.
        String style = h.style.isEmpty() ? h.shape.name().toLowerCase() : h.style;
        label = "hazard " + style + " " + h.damage;
        // Ticks since the hazard started: now 1200 and start 1180 give 20.
        telegraph = (int) (now - h.start);
    }

    public static void clear() {
        if (!active) {
            return;
        }
        // Until this runs, every hit the recorder sees carries the last hazard's label.
        label = null;
        telegraph = -1;
    }
}
