/*
 * Describes a timed cinematic as camera waypoints plus typed timeline events, assembled through a
 * Builder and optionally kept in a static registry keyed by id. Builder methods append to two
 * lists, and build hands both lists to the private constructor, which orders and wraps them. Each
 * event reuses one generic set of payload fields whose meaning depends on its Type, so a single
 * Event class serves every kind of cue.
 */
package com.dorbefen.wannaboss.core.cinematic;

import com.dorbefen.wannaboss.core.anim.Ease;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An immutable, time-keyed cinematic script. All times are in ticks since start; shots and
 * events are sorted by tick when the script is built.
 *
 * <p>Shot positions and look targets are tagged with the {@link Space} they are relative to.
 */
public final class CinematicScript {

    /**
     * Each shot carries one Space for its position and another for its look target, so a camera
     * can sit relative to one frame while aiming relative to another.
     */
    public enum Space { ARENA, BOSS, PLAYER }

    /** What a timeline event does. */
    public enum Type { LETTERBOX_IN, LETTERBOX_OUT, TITLE, LINE, FADE, FLASH, SHAKE, SOUND, CLIENT, SERVER, TINT }

    /** One camera waypoint. */
    public static final class Shot {
        /**
         * A float, so waypoints may fall between whole ticks; the constructor orders shots by this
         * value with Float.compare.
         */
        public final float tick;
        public final Space posSpace; public final float px, py, pz;
        public final Space lookSpace; public final float lx, ly, lz;
        public final float fov; public final float roll;
        /**
         * The ten-argument shot overload fills roll with 0 and this with Ease.IN_OUT_SINE.
         */
        public final Ease ease;

        Shot(float tick, Space posSpace, float px, float py, float pz,
             Space lookSpace, float lx, float ly, float lz, float fov, float roll, Ease ease) {
            this.tick = tick; this.posSpace = posSpace; this.px = px; this.py = py; this.pz = pz;
            this.lookSpace = lookSpace; this.lx = lx; this.ly = ly; this.lz = lz;
            this.fov = fov; this.roll = roll; this.ease = ease;
        }
    }

    /** A timeline event. Unused fields hold neutral defaults (see {@link Builder}). */
    public static final class Event {
        public final float tick;
        public final Type type;
        /** Payload A: key / soundId / clientHook / serverCue. */
        public final String text;
        /** Payload B: subtitle or speaker key, sound pitch, or extra arg string. */
        public final String text2;
        /** Color, 0xAARRGGBB — TITLE/FADE/FLASH/TINT. */
        public final int color;
        /** volume / intensity / alpha — SOUND/SHAKE/FADE/FLASH/TINT. */
        public final float value;
        /** Ticks — LETTERBOX_IN/OUT, TITLE, LINE, FADE, FLASH, TINT, SHAKE. */
        public final int duration;

        Event(float tick, Type type, String text, String text2, int color, float value, int duration) {
            this.tick = tick; this.type = type; this.text = text; this.text2 = text2;
            this.color = color; this.value = value; this.duration = duration;
        }
    }

    public final String id;
    public final int duration;      // total length in ticks
    public final boolean skippable;
    private final List<Shot> shots;
    private final List<Event> events;

    private CinematicScript(Builder b) {
        this.id = b.id; this.duration = b.duration; this.skippable = b.skippable;
        // Sorting happens at build time, so builder calls may add items in any order; List.sort is
        // stable, so entries sharing a tick keep the order they were added.
        b.shots.sort((x, y) -> Float.compare(x.tick, y.tick));
        b.events.sort((x, y) -> Float.compare(x.tick, y.tick));
        // Wrapped read-only, so callers of shots() and events() cannot add, remove or reorder
        // entries.
        this.shots = Collections.unmodifiableList(b.shots);
        this.events = Collections.unmodifiableList(b.events);
    }

    public List<Shot> shots() { return shots; }
    public List<Event> events() { return events; }

    // ------------------------------------------------------------------ registry

    private static final Map<String, CinematicScript> REGISTRY = new HashMap<>();

    /**
     * A second script with the same id replaces the first in the map; returning the argument lets
     * a caller write register(builder(...).build()).
     */
    public static CinematicScript register(CinematicScript s) { REGISTRY.put(s.id, s); return s; }
    /**
     * Returns null for an id that was never registered.
     */
    public static CinematicScript get(String id) { return REGISTRY.get(id); }
    public static Collection<CinematicScript> all() { return REGISTRY.values(); }
    public static Builder builder(String id, int durationTicks) { return new Builder(id, durationTicks); }

    // ------------------------------------------------------------------ builder

    public static final class Builder {
        private final String id;
        private final int duration;
        /**
         * Scripts are skippable unless unskippable() is called before build.
         */
        private boolean skippable = true;
        private final List<Shot> shots = new ArrayList<>();
        private final List<Event> events = new ArrayList<>();

        private Builder(String id, int duration) { this.id = id; this.duration = duration; }

        public Builder unskippable() { this.skippable = false; return this; }

        public Builder shot(float tick, Space posSpace, float px, float py, float pz,
                            Space lookSpace, float lx, float ly, float lz, float fov, float roll, Ease ease) {
            shots.add(new Shot(tick, posSpace, px, py, pz, lookSpace, lx, ly, lz, fov, roll, ease));
            return this;
        }

        public Builder shot(float tick, Space posSpace, float px, float py, float pz,
                            Space lookSpace, float lx, float ly, float lz, float fov) {
            return shot(tick, posSpace, px, py, pz, lookSpace, lx, ly, lz, fov, 0F, Ease.IN_OUT_SINE);
        }

        /**
         * Single funnel for every event builder; each public method below maps its arguments onto
         * the shared text, text2, color, value and duration slots.
         */
        private Builder ev(float tick, Type t, String a, String b, int color, float value, int dur) {
            events.add(new Event(tick, t, a, b, color, value, dur));
            return this;
        }

        /**
         * Letterbox events use only tick and duration; the text fields are empty strings and color
         * and value are zero.
         */
        public Builder letterboxIn(float tick, int ticks) { return ev(tick, Type.LETTERBOX_IN, "", "", 0, 0, ticks); }
        public Builder letterboxOut(float tick, int ticks) { return ev(tick, Type.LETTERBOX_OUT, "", "", 0, 0, ticks); }
        public Builder title(float tick, String titleKey, String subtitleKey, int color, int hold) {
            return ev(tick, Type.TITLE, titleKey, subtitleKey, color, 0, hold);
        }
        public Builder line(float tick, String key, String speakerKey, int hold) {
            return ev(tick, Type.LINE, key, speakerKey, 0, 0, hold);
        }
        public Builder fade(float tick, int argb, float alpha, int ticks) {
            return ev(tick, Type.FADE, "", "", argb, alpha, ticks);
        }

        /** Full-strength flash of {@code argb} over {@code ticks}. */
        public Builder flash(float tick, int argb, int ticks) {
            // Value is fixed at 1F here, unlike fade and tint, which take their alpha as an
            // argument.
            return ev(tick, Type.FLASH, "", "", argb, 1F, ticks);
        }

        /** Color tint of {@code argb} at {@code alpha} over {@code inTicks}. */
        public Builder tint(float tick, int argb, float alpha, int inTicks) {
            return ev(tick, Type.TINT, "", "", argb, alpha, inTicks);
        }

        /**
         * Amplitude travels in the value slot, as volume does for sound.
         */
        public Builder shake(float tick, float amplitude, int duration) {
            return ev(tick, Type.SHAKE, "", "", 0, amplitude, duration);
        }
        public Builder sound(float tick, String soundId, float volume, float pitch) {
            // Pitch is kept as text in text2 through Float.toString, so 1.5F is stored as "1.5";
            // volume goes in value and duration is 0.
            return ev(tick, Type.SOUND, soundId, Float.toString(pitch), 0, volume, 0);
        }
        public Builder client(float tick, String hook, String arg) {
            return ev(tick, Type.CLIENT, hook, arg, 0, 0, 0);
        }
        /**
         * Only text carries data for a SERVER cue; every other slot is empty or zero.
         */
        public Builder server(float tick, String cue) {
            return ev(tick, Type.SERVER, cue, "", 0, 0, 0);
        }

        public CinematicScript build() { return new CinematicScript(this); }
    }
}
