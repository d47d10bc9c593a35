/*
 * Sweeps the arena with three waves of a lane-split ring hazard, each leaving three two-lane gaps
 * that shift one lane per wave. tick moves through the raise clip, then replays "vesper_wave"
 * until three waves are out, then plays the end clip and finishes. Each "wave" marker builds the
 * lane mask, adds the damaging ring and a matching tell hazard that share one warning time, and
 * increments waves.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

/** Nyx arcs a great wave of gap-lane scythes across the arena. Find the gap and walk into it. */
public final class VesperTide extends NyxMove {
    /**
     * stage 0 is the raise clip, 1 the repeating wave clips, and 2 the end clip; gap is the
     * starting lane, and turn (+1 or -1) is the direction the gaps move with each wave.
     */
    private int stage, waves, gap, turn;
    private static final int LANES = 24, GAP_LANES = 2, WAVES = 3;

    public VesperTide(NyxEntity boss) { super(boss, "vesper_tide", Move.Role.VERSE, 240); }

    @Override public boolean canStart(MoveContext c) { return formOne() && c.target != null; }
    @Override public float weight(MoveContext c) {
        double d = c.targetDistance(boss);
        float w = d > 6 ? 1.6f : 0.9f;
        var pr = c.targetProfile();
        if (pr != null && pr.campsRim()) w += 1f; // it sweeps the perimeter
        return w;
    }
    @Override public String clip() { return "vesper_raise"; }
    @Override public void start(MoveContext c) {
        stage = 0; waves = 0;
        gap = c.random.m_188503_(LANES);
        turn = c.random.m_188499_() ? 1 : -1;
    }

    @Override public boolean tick(MoveContext c, int t) {
        stay(c);
        if (!clipDone()) return false;
        switch (stage) {
            case 0 -> { stage = 1; boss.playClip("vesper_wave"); }
            case 1 -> {
                if (waves < WAVES) boss.playClip("vesper_wave");
                else { stage = 2; boss.playClip("vesper_end"); }
            }
            default -> { return true; }
        }
        return false;
    }

    @Override public void onMarker(MoveContext c, String m) {
        if (!"wave".equals(m) || stage != 1 || waves >= WAVES) return;
        // All 24 lane bits are set, then two adjacent lanes are cleared at three points 8 lanes
        // apart, leaving 18 live lanes. Example: with gap 22, turn 1 and waves 1, g is 23, and
        // lanes 23, 0, 7, 8, 15 and 16 are cleared.
        int mask = (1 << LANES) - 1;
        int g = Math.floorMod(gap + turn * waves, LANES); // the gap marches around the ring
        for (int k = 0; k < WAVES; k++) for (int j = 0; j < GAP_LANES; j++)
            mask &= ~(1 << Math.floorMod(g + k * (LANES / WAVES) + j, LANES));
        int warn = warnToBeat(c, c.telegraph(14, 10));
        double x = boss.m_20185_(), z = boss.m_20189_(), y = c.floorY();
        double ox = x - c.center().f_82479_, oz = z - c.center().f_82481_;
        // The ring reaches the boss's offset from the arena center plus the arena radius plus 2,
        // so it covers the far rim from anywhere. Example: 4 from the center with radius 20 gives
        // reach 26 and live = round(26 / 0.75) = 35.
        float reach = (float) (Math.sqrt(ox * ox + oz * oz) + c.radius() + 2.0);
        int live = Math.round(reach / 0.75f);
        c.arena.hazards.add(c.level, Hazard.ring(x, y, z, 1.5f, reach, 1.6f, 1.8f)
            .lanes(LANES, mask)
            .timing(warn, live, 4)
            .damage(boss.hit(14f), "wannaboss:nyx_void").flags(4)
            .style("nyx:vesper").color(0xFFA9B4FF));
        c.arena.hazards.add(c.level, Hazard.lanes(x, y, z, 0, LANES, mask, 1.5f, reach, 1.8f)
            .timing(warn, 0, 6).style("nyx:vesper_tell").color(0x80A9B4FF));
        waves++;
    }
    @Override public int recovery(MoveContext c) { return 28; }
}
