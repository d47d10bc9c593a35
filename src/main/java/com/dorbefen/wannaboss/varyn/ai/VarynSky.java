package com.dorbefen.wannaboss.varyn.ai;

import com.dorbefen.wannaboss.core.fight.FightState;

/**
 * Drives the arena sky through the stages of the fight by setting blended
 * sky values and events on the fight state.
 */
public final class VarynSky {

    private static final String[] ALL = {
            "sky.dim", "sky.debris", "sky.red", "sky.lightning", "sky.tears",
            "sky.tear_ember", "sky.final", "sky.newstar", "sky.heal",
            "sky.embers", "sky.stardead", "sky.con.lamp", "sky.con.ladder",
            "sky.con.crown"};

    // Last brightness sent for each constellation; -1 until first sent.
    private float lamp = -1, ladder = -1, crown = -1;
    private long starDeadAt = -1;

    public void calm(FightState fs, int blend) {
        for (String k : ALL) fs.set(k, 0, blend);
        for (int i = 0; i < 4; i++) fs.mark("sky.nail." + i, -1L);
        crown = ladder = lamp = -1;
        starDeadAt = -1;
    }

    /** Dims the arena for the dais. */
    public void dais(FightState fs) {
        fs.set("sky.dim", 0.45f, 60);
    }

    public void firstAct(FightState fs, float health) {
        float t = Math.max(0, Math.min(1, (1f - health) / 0.34f));
        float lampBright = clamp(0.25f + t * 2.2f);
        float ladderBright = clamp((t - 0.25f) * 2.2f);
        float crownBright = clamp((t - 0.60f) * 2.6f);
        if (Math.abs(lampBright - lamp) > 0.02f) {
            lamp = lampBright;
            fs.set("sky.con.lamp", lamp, 40);
        }
        if (Math.abs(ladderBright - ladder) > 0.02f) {
            ladder = ladderBright;
            fs.set("sky.con.ladder", ladder, 40);
        }
        if (Math.abs(crownBright - crown) > 0.02f) {
            crown = crownBright;
            fs.set("sky.con.crown", crown, 40);
        }
        fs.set("sky.dim", 0.3f, 120);
    }

    /** Star death: lights every constellation, fires the event and schedules the dead sky. */
    public void starDeath(FightState fs, long now) {
        fs.set("sky.con.lamp", 1, 40);
        fs.set("sky.con.ladder", 1, 60);
        fs.set("sky.con.crown", 1, 80);
        fs.event("sky.stardeath", now, 0, 0);
        starDeadAt = now + 44;
        fs.set("sky.debris", 1, 900);
    }

    public void secondAct(FightState fs) {
        fs.set("sky.lightning", 0.7f, 60);
        fs.set("sky.tears", 0.45f, 160);
        fs.set("sky.tear_ember", 0, 0);
    }

    /** Turns the sky red, strengthens the tears and marks the second nail. */
    public void bleed(FightState fs, long now) {
        fs.set("sky.red", 1, 220);
        fs.set("sky.tears", 0.8f, 160);
        fs.set("sky.tear_ember", 1, 200);
        fs.set("sky.lightning", 0.25f, 80);
        fs.mark("sky.nail.1", now);
    }

    public void thirdAct(FightState fs) {
        fs.set("sky.red", 1, 40);
        fs.set("sky.embers", 1, 120);
        fs.set("sky.tears", 1, 120);
        fs.set("sky.tear_ember", 1, 60);
        fs.set("sky.lightning", 0, 60);
    }

    public void finalStand(FightState fs) {
        fs.set("sky.final", 1, 100);
    }

    /** Clears the ruined sky and brings up the new star. */
    public void newStar(FightState fs) {
        fs.set("sky.final", 0, 120);
        fs.set("sky.newstar", 1, 140);
        fs.set("sky.heal", 1, 240);
        fs.set("sky.red", 0, 260);
        fs.set("sky.embers", 0, 160);
        fs.set("sky.dim", 0, 120);
        fs.set("sky.debris", 0, 300);
        fs.set("sky.lightning", 0, 60);
    }

    /** Switches to the dead sky once the scheduled star-death delay has passed. */
    public void tick(FightState fs, long now) {
        if (starDeadAt >= 0 && now >= starDeadAt) {
            fs.set("sky.stardead", 1, 30);
            starDeadAt = -1;
        }
    }

    private static float clamp(float v) {
        return Math.max(0, Math.min(1, v));
    }
}
