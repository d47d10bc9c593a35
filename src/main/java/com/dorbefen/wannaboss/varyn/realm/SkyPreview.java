package com.dorbefen.wannaboss.varyn.realm;

import com.dorbefen.wannaboss.core.fight.FightState;
import com.dorbefen.wannaboss.core.tempo.BreathTempo;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

/**
 * Drives the sky preview: named stages set the False Sky's shader values, with an
 * optional auto-cycle through all stages and an optional breath tempo per slot.
 */
public final class SkyPreview {

    /** Stage names, in cycle order. */
    public static final String[] STAGES = {
            "calm", "intro", "p1", "p1end", "stardeath", "p2", "bleed", "p3", "final", "newstar"
    };

    /**
     * start is the game tick the cycle began, and seconds is how long each stage holds.
     */
    private record Cycle(long start, int seconds) {
    }

    private static final Map<Integer, Cycle> CYCLES = new HashMap<>();
    private static final Map<Integer, BreathTempo> BREATH = new HashMap<>();
    /**
     * Per slot, a map from key to {due tick, value}. Both numbers are stored as floats.
     */
    private static final Map<Integer, Map<String, float[]>> LATER = new HashMap<>();

    private SkyPreview() {
    }

    /**
     * Bend the sky to a named stage. Returns false for an unknown stage name.
     */
    public static boolean stage(ServerLevel level, int slot, String name) {
        FightState fs = FightState.of(FalseSkyRealm.scope(slot));
        long now = level.m_46467_();
        // A manual stage stops any running auto-cycle.
        CYCLES.remove(slot);
        switch (name) {
            case "calm" -> {
                for (String k : new String[]{"sky.dim", "sky.debris", "sky.red", "sky.lightning",
                        "sky.tears", "sky.tear_ember", "sky.final", "sky.newstar", "sky.heal",
                        "sky.embers", "sky.stardead", "sky.con.lamp", "sky.con.ladder",
                        "sky.con.crown"}) {
                    fs.set(k, 0.0f, 40);
                }
                for (int i = 0; i < 4; i++) {
                    fs.mark("sky.nail." + i, -1);
                }
            }
            case "intro" -> fs.set("sky.dim", 1.0f, 60);
            case "p1" -> {
                fs.set("sky.dim", 0.3f, 60);
                fs.set("sky.con.lamp", 1.0f, 120);
                fs.set("sky.con.ladder", 0.5f, 160);
            }
            case "p1end" -> {
                fs.set("sky.con.lamp", 1.0f, 60);
                fs.set("sky.con.ladder", 1.0f, 100);
                fs.set("sky.con.crown", 1.0f, 140);
            }
            case "stardeath" -> {
                fs.event("sky.stardeath", now, 0.0f, 0.0f);
                // The dead constellation is scheduled 44 ticks after the stardeath event.
                later(slot, "sky.stardead", now + 44, 1.0f); // dead constellation after the flash
                fs.set("sky.debris", 1.0f, 900);
            }
            case "p2" -> {
                fs.set("sky.stardead", 1.0f, 0); // the dead constellation stays on
                fs.set("sky.debris", 1.0f, 200);
                fs.set("sky.lightning", 0.7f, 60);
                fs.set("sky.tears", 0.45f, 160);
                fs.set("sky.tear_ember", 0.0f, 0);
            }
            case "bleed" -> {
                fs.set("sky.red", 1.0f, 220);
                fs.set("sky.tears", 0.8f, 160);
                fs.set("sky.tear_ember", 1.0f, 200);
                fs.set("sky.lightning", 0.25f, 80);
                fs.mark("sky.nail.1", now);
            }
            case "p3" -> {
                fs.set("sky.red", 1.0f, 40);
                fs.set("sky.embers", 1.0f, 120);
                fs.set("sky.tears", 1.0f, 120);
                fs.set("sky.tear_ember", 1.0f, 60);
                fs.set("sky.lightning", 0.0f, 60);
            }
            case "final" -> fs.set("sky.final", 1.0f, 100);
            case "newstar" -> {
                fs.set("sky.final", 0.0f, 120);
                fs.set("sky.newstar", 1.0f, 140);
                fs.set("sky.heal", 1.0f, 240);
                fs.set("sky.red", 0.0f, 260);
                fs.set("sky.embers", 0.0f, 160);
                fs.set("sky.dim", 0.0f, 120);
                fs.set("sky.debris", 0.0f, 300);
                fs.set("sky.lightning", 0.0f, 60);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Start the auto-cycle from calm; each stage holds at least three seconds. */
    public static void cycle(ServerLevel level, int slot, int seconds) {
        stage(level, slot, "calm");
        // Stage hold time is clamped to at least 3 s. For example, asking for 1 s gives 60 ticks
        // per stage.
        CYCLES.put(slot, new Cycle(level.m_46467_(), Math.max(3, seconds)));
    }

    /** Attach or remove the breath tempo for a slot. */
    public static void breath(int slot, boolean on) {
        if (on) {
            BREATH.put(slot, new BreathTempo());
        } else {
            BREATH.remove(slot);
        }
    }

    private static void later(int slot, String key, long due, float value) {
        // A second schedule for the same key replaces the pending one.
        LATER.computeIfAbsent(slot, k -> new HashMap<>()).put(key, new float[]{due, value});
    }

    /** Called from the ticker before the FightState sync. */
    static void tick(ServerLevel level, int slot, FightState fs) {
        long now = level.m_46467_();
        // Scheduled value changes that are now due.
        Map<String, float[]> due = LATER.get(slot);
        if (due != null) {
            due.entrySet().removeIf(e -> {
                if (now < (long) e.getValue()[0]) {
                    return false;
                }
                // Due entries are applied and then removed, so each fires only once.
                fs.set(e.getKey(), e.getValue()[1], 30);
                return true;
            });
        }
        Cycle c = CYCLES.get(slot);
        if (c != null) {
            long into = now - c.start();
            int per = c.seconds * 20;
            // Fires only on exact multiples of the stage length. With 5 s (100 ticks), into = 300
            // gives stage 3 ("p1end"), and into = 1000 wraps back to index 0.
            if (into % per == 0) {
                int i = (int) (into / per) % STAGES.length;
                if (i == 0 && into > 0) {
                    stage(level, slot, "calm"); // each loop restarts from calm
                } else {
                    stage(level, slot, STAGES[i]);
                }
                // stage() removed this slot's cycle, so it is put back with its original start
                // tick to keep the schedule running.
                CYCLES.put(slot, c);
            }
        }
        BreathTempo b = BREATH.get(slot);
        if (b != null) {
            // The base is reset every tick before ticking the tempo.
            b.setBase(80.0f, now);
            b.tick(now);
            // On a beat in the first 80 ticks of every other 400-tick window, hold briefly.
            if (b.beat() && ((now / 400L) % 2 == 0) && (now % 400L) < 80L) {
                b.hold(now, 35);
            }
            b.publish(fs, "breath");
        }
    }

    /** Per-slot wipe, called from the realm cleanup hook. */
    public static void clear(int slot) {
        // Drops the cycle, scheduled values and breath tempo, so a reused slot starts with none of
        // them.
        CYCLES.remove(slot);
        LATER.remove(slot);
        BREATH.remove(slot);
    }
}
