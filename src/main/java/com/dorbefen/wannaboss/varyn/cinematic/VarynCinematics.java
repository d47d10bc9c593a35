/*
 * Builds the boss's camera scripts when init() is called: for each id constant it opens a builder
 * with a total length, lays down back-to-back moves with shot(), returns to the player's view with
 * home(), then adds letterbox, shake, flash, tint, dialogue and title events before registering
 * the built script. Poses are placed in the boss or arena frame, and LAMP is computed once when
 * the class loads.
 */
package com.dorbefen.wannaboss.varyn.cinematic;

import com.dorbefen.wannaboss.core.anim.Ease;
import com.dorbefen.wannaboss.core.cinematic.CinematicScript;

/**
 * The boss's five scripted camera sequences. Each move is a step-hold keyframe
 * path: the start pose is emitted STEP, echoed LINEAR 0.5 later, then the end
 * pose lands with the move's Ease and is held LINEAR at the end time.
 */
public final class VarynCinematics {

    private VarynCinematics() {}

    public static final String INTRO  = "varyn_intro";
    public static final String BREAK  = "varyn_break";
    public static final String CRACK  = "varyn_crack";
    public static final String PANEL  = "varyn_panel";
    public static final String DEATH  = "varyn_death";

    private static final String VARYN = "speaker.wannaboss.varyn";

    /** Look target 30 blocks out along azimuth 214 deg, elevation 41 deg, with X mirrored. */
    private static final float[] LAMP = lampDir();

    /**
     * Spherical to Cartesian: 214 and 41 degrees give a unit direction of about (-0.626, 0.656,
     * -0.422), and scaling by 30 with X negated yields LAMP of about (18.8, 19.7, -12.7).
     */
    private static float[] lampDir() {
        double az = Math.toRadians(214.0);
        double el = Math.toRadians(41.0);
        double wx = Math.cos(el) * Math.cos(az);
        double wy = Math.sin(el);
        double wz = Math.cos(el) * Math.sin(az);
        return new float[]{(float) (-wx * 30.0), (float) (wy * 30.0), (float) (wz * 30.0)};
    }

    // ---------------------------------------------------------------------
    //  Low-level helpers
    // ---------------------------------------------------------------------

    /** A camera pose: position and look target, each in its own frame, plus field of view. */
    record Pose(CinematicScript.Space ps, float px, float py, float pz,
                CinematicScript.Space ls, float lx, float ly, float lz, float fov) {}

    /**
     * Position and look target both use BOSS space; the helpers never mix frames within one pose,
     * though Pose allows it.
     */
    static Pose boss(float px, float py, float pz, float lx, float ly, float lz, float fov) {
        return new Pose(CinematicScript.Space.BOSS, px, py, pz, CinematicScript.Space.BOSS, lx, ly, lz, fov);
    }

    /** Arena-frame pose. */
    static Pose arena(float px, float py, float pz, float lx, float ly, float lz, float fov) {
        return new Pose(CinematicScript.Space.ARENA, px, py, pz, CinematicScript.Space.ARENA, lx, ly, lz, fov);
    }

    /** Emit one move: STEP hold at {@code from}, echo, then eased arrive at {@code to}. */
    static void shot(CinematicScript.Builder c, float t0, float t1, Pose from, Pose to, Ease ease) {
        // For shot(in, 0, 58, ...) the keys fall at 0, 0.5, 57.5 and 58, and the next move's STEP
        // key also sits at 58. A move needs t1 - t0 of at least 1, or its third key would come
        // before its second; every move here spans at least 18.
        key(c, t0, from, Ease.STEP);
        key(c, t0 + 0.5f, from, Ease.LINEAR);
        key(c, t1 - 0.5f, to, ease);
        key(c, t1, to, Ease.LINEAR);
    }

    private static void key(CinematicScript.Builder c, float t, Pose p, Ease e) {
        // Copies every Pose field into one builder key; the 0f after fov is passed for every key
        // in this file.
        c.shot(t, p.ps, p.px, p.py, p.pz, p.ls, p.lx, p.ly, p.lz, p.fov, 0f, e);
    }

    /** Hand the camera back to the player's eye view at {@code t1}. */
    static void home(CinematicScript.Builder c, float t0, float t1) {
        // One key at t1 in PLAYER space, at height 1.62 with the look target 5 along Z at the same
        // height and fov 70; the span before it runs from the preceding move's last key at t0, for
        // example 198 to 212 in INTRO.
        c.shot(t1, CinematicScript.Space.PLAYER, 0, 1.62f, 0, CinematicScript.Space.PLAYER,
               0, 1.62f, 5f, 70f, 0f, Ease.IN_OUT_CUBIC);
    }

    // ---------------------------------------------------------------------
    //  init
    // ---------------------------------------------------------------------

    public static void init() {
        // ---------- INTRO ----------
        CinematicScript.Builder in = CinematicScript.builder(INTRO, 214);
        // INTRO moves chain back to back from 0 to 198, each ending where the next begins; home's
        // key at 212 sits inside the script length of 214.
        shot(in,   0,  58, arena(0, 2.0f, -15, 0, 17, 0, 70), arena(0, 1.8f, -13, 0, 6, 0, 62), Ease.IN_OUT_SINE);
        shot(in,  58,  90, arena(5.5f, 1.6f, -8.5f, 0, 3.6f, 0, 56), arena(4.8f, 1.7f, -7.6f, 0, 2.2f, 0, 52), Ease.IN_OUT_SINE);
        shot(in,  90, 118, boss(-2.2f, 1.5f, 5.6f, 0, 1.8f, 0, 52), boss(-1.8f, 1.9f, 5.0f, 0, 2.2f, 0, 48), Ease.IN_OUT_SINE);
        shot(in, 118, 142, boss(0.0f, 2.7f, 3.4f, 0, 2.65f, 0, 40), boss(0.0f, 2.7f, 3.0f, 0, 2.65f, 0, 38), Ease.IN_OUT_SINE);
        shot(in, 142, 166, boss(2.8f, 2.4f, 3.8f, 0, 2.5f, 0, 46), boss(2.4f, 2.3f, 4.0f, 0, 2.3f, 0, 48), Ease.IN_OUT_SINE);
        shot(in, 166, 198, boss(0.8f, 1.9f, 7.0f, 0, 1.9f, 0, 54), boss(0.5f, 1.9f, 6.4f, 0, 1.9f, 0, 50), Ease.IN_OUT_SINE);
        home(in, 198, 212);
        // The flash at 144 uses the title's colour; letterboxOut starts at 198, when the last move
        // ends and home begins.
        CinematicScript.register(in
            .letterboxIn(0f, 20)
            .shake(66f, 0.6f, 14)
            .flash(144f, 0xFF2A2A, 5)
            .line(120f, "line.wannaboss.varyn.intro1", VARYN, 46)
            .line(178f, "line.wannaboss.varyn.intro2", VARYN, 34)
            .title(196f, "title.wannaboss.varyn.p1", "subtitle.wannaboss.varyn.p1", 0xFF2A2A, 40)
            .letterboxOut(198f, 16)
            .build());

        // ---------- BREAK ----------
        CinematicScript.Builder br = CinematicScript.builder(BREAK, 140);
        shot(br,   0,  20, boss(0, 2.5f, 6.0f, 0, 2.3f, 0, 50), boss(0.2f, 2.5f, 5.2f, 0, 2.4f, 0, 46), Ease.IN_OUT_SINE);
        shot(br,  20,  48, boss(1.6f, 2.0f, 4.0f, 0, 2.8f, 0, 44), boss(1.4f, 1.9f, 3.8f, 0, 3.0f, 0, 42), Ease.IN_OUT_SINE);
        // Both keys look at the fixed arena point LAMP while the camera drifts from Z -6.0 to -6.5
        // and fov narrows from 66 to 56; the flash and shake at 97 fall inside this 48 to 108
        // move.
        shot(br,  48, 108, arena(0, 3.4f, -6.0f, LAMP[0], LAMP[1], LAMP[2], 66), arena(0, 3.0f, -6.5f, LAMP[0], LAMP[1], LAMP[2], 56), Ease.IN_OUT_SINE);
        shot(br, 108, 130, arena(0, 19.0f, -32.0f, 0, 1.0f, 0, 74), arena(4.0f, 21.0f, -30.0f, 0, 3.0f, 0, 76), Ease.IN_OUT_SINE);
        home(br, 130, 138);
        // The title at 116 and letterboxOut at 124 both start before home's key at 138, within the
        // length of 140.
        CinematicScript.register(br
            .letterboxIn(0f, 12)
            .line(20f,  "line.wannaboss.varyn.lookup", VARYN, 70)
            .flash(97f, 0xFFF6D0, 6)
            .shake(97f, 0.9f, 30)
            .title(116f, "title.wannaboss.varyn.p2", "subtitle.wannaboss.varyn.p2", 0xC9A6FF, 36)
            .letterboxOut(124f, 14)
            .build());

        // ---------- CRACK ----------
        CinematicScript.Builder cr = CinematicScript.builder(CRACK, 180);
        shot(cr,   0,  20, boss(0.4f, 2.5f, 4.2f,  0, 2.4f, 0, 44), boss(0.3f, 2.5f, 4.0f, 0, 2.4f, 0, 42), Ease.IN_OUT_SINE);
        // From here most CRACK boss-frame moves look at points off the X = Z = 0 axis, with Z
        // between 0.4 and 0.9, rather than at (0, y, 0).
        shot(cr,  20,  62, boss(-1.9f, 2.3f, 4.2f,  0, 2.25f, 0.4f, 42), boss(-1.6f, 2.25f, 3.9f, 0, 2.2f, 0.4f, 40), Ease.IN_OUT_SINE);
        shot(cr,  62,  84, boss(0.0f, 2.35f, 3.8f,  0, 2.25f, 0.6f, 36), boss(0.0f, 2.35f, 3.6f, 0, 2.25f, 0.6f, 34), Ease.IN_OUT_SINE);
        shot(cr,  84, 108, boss(2.3f, 2.1f, 3.9f,  0.4f, 2.0f, 0.4f, 42), boss(2.1f, 1.3f, 4.1f,  0.5f, 0.5f, 0.9f, 48), Ease.IN_OUT_SINE);
        // The only arena-frame move in CRACK; the shake at 110 starts two units into it.
        shot(cr, 108, 126, arena(-12.0f, 10.0f, -20.0f, 0, 1.0f, 0, 70), arena(-10.0f, 9.0f, -18.0f, 0, 1.0f, 0, 68), Ease.IN_OUT_SINE);
        shot(cr, 126, 168, boss(0.3f, 2.25f, 3.5f,  0.15f, 2.2f, 0.4f, 34), boss(0.2f, 2.25f, 3.8f,  0.15f, 2.2f, 0.4f, 36), Ease.IN_OUT_SINE);
        home(cr, 168, 178);
        // Flash and shake share time 4 at the opening; the tint at 64 begins two units after the
        // 62 move boundary.
        CinematicScript.register(cr
            .letterboxIn(0f, 8)
            .flash(4f, 0xFFFFFF, 4)
            .shake(4f, 0.7f, 10)
            .tint(64f, 0x0A0A12, 0.25f, 30)
            .shake(110f, 0.6f, 20)
            .line(130f, "line.wannaboss.varyn.cansee", VARYN, 40)
            .title(160f, "title.wannaboss.varyn.p3", "subtitle.wannaboss.varyn.p3", 0xFF8A2A, 30)
            .letterboxOut(164f, 14)
            .build());

        // ---------- PANEL ----------
        CinematicScript.Builder pa = CinematicScript.builder(PANEL, 140);
        shot(pa,   0,  48, boss(0, 2.0f, 6.2f, 0, 1.4f, 0, 50), boss(0.4f, 2.0f, 5.6f, 0, 1.7f, 0, 48), Ease.IN_OUT_SINE);
        shot(pa,  48,  74, boss(1.9f, 2.2f, 4.4f, 0, 2.0f, 0, 44), boss(1.7f, 2.2f, 4.2f, 0, 2.0f, 0, 42), Ease.IN_OUT_SINE);
        // The one IN_OUT_CUBIC move: the camera backs out from Z 4.4 to 9.0 while fov widens from
        // 46 to 60, and the flash and shake at 74 coincide with its start.
        shot(pa,  74, 102, boss(0, 2.1f, 4.4f, 0, 2.0f, 0, 46), boss(0, 2.6f, 9.0f, 0, 2.4f, 0, 60), Ease.IN_OUT_CUBIC);
        shot(pa, 102, 128, boss(0, 2.6f, 3.8f, 0, 2.5f, 0, 38), boss(0, 2.6f, 4.1f, 0, 2.5f, 0, 40), Ease.IN_OUT_SINE);
        home(pa, 128, 138);
        CinematicScript.register(pa
            .letterboxIn(0f, 12)
            .flash(74f, 0xFFF6D0, 10)
            .shake(74f, 0.7f, 20)
            .line(104f, "line.wannaboss.varyn.notagain", VARYN, 30)
            .title(120f, "title.wannaboss.varyn.final", "subtitle.wannaboss.varyn.final", 0xFFD27A, 30)
            .letterboxOut(124f, 14)
            .build());

        // ---------- DEATH ----------
        CinematicScript.Builder de = CinematicScript.builder(DEATH, 420);
        // DEATH runs nine moves from 0 to 408, then home at 418, within its length of 420.
        shot(de,   0,  36, boss(0, 2.1f, 7.0f, 0, 1.6f, 0, 50), boss(0.5f, 1.9f, 6.0f, 0, 1.3f, 0, 48), Ease.IN_OUT_SINE);
        shot(de,  36,  74, boss(2.6f, 1.5f, 4.8f, 0, 1.55f, 0, 52), boss(2.4f, 1.5f, 4.5f, 0, 1.6f, 0, 50), Ease.IN_OUT_SINE);
        shot(de,  74, 130, boss(-1.6f, 1.9f, 4.0f, 0, 1.85f, 0, 42), boss(-1.3f, 1.95f, 3.7f, 0, 1.9f, 0, 40), Ease.IN_OUT_SINE);
        shot(de, 130, 212, boss(0, 1.95f, 3.4f, 0, 1.95f, 0, 36), boss(0, 1.95f, 3.2f, 0, 1.95f, 0, 34), Ease.IN_OUT_SINE);
        // The only boss-frame pose with negative Z in this file, where every other boss-frame
        // camera position has positive Z; it looks up at (-3, 16, 12).
        shot(de, 212, 230, boss(1.8f, 0.8f, -3.6f, -3.0f, 16.0f, 12.0f, 66), boss(1.6f, 0.9f, -3.4f, -3.0f, 16.0f, 12.0f, 64), Ease.IN_OUT_SINE);
        shot(de, 230, 288, boss(0, 2.0f, 3.2f, 0, 2.05f, 0, 34), boss(0, 2.05f, 3.4f, 0, 2.1f, 0, 36), Ease.IN_OUT_SINE);
        // Looks up to height 40 in arena space; the flash at 300 falls twelve units into this
        // move.
        shot(de, 288, 338, arena(0, 3.0f, -12.0f, 0, 40.0f, 2.0f, 76), arena(0, 3.0f, -11.0f, 0, 40.0f, 2.0f, 70), Ease.IN_OUT_SINE);
        shot(de, 338, 378, boss(1.6f, 1.6f, 4.2f, 0, 1.5f, 0, 42), boss(1.4f, 1.7f, 4.5f, 0, 1.4f, 0, 44), Ease.IN_OUT_SINE);
        shot(de, 378, 408, arena(0, 6.0f, -14.0f, 0, 2.0f, 0, 66), arena(0, 7.0f, -16.0f, 0, 2.5f, 0, 68), Ease.IN_OUT_SINE);
        home(de, 408, 418);
        // Each dialogue line starts just after a move begins: elin at 232 in the move from 230,
        // keptlit at 342 in the move from 338.
        CinematicScript.register(de
            .letterboxIn(0f, 16)
            .flash(4f, 0xFFF6D0, 8)
            .line(232f, "line.wannaboss.varyn.elin", VARYN, 50)
            .flash(300f, 0xFFF6D0, 12)
            .line(342f, "line.wannaboss.varyn.keptlit", VARYN, 44)
            .title(392f, "title.wannaboss.varyn.victory", "subtitle.wannaboss.varyn.victory", 0xFFD27A, 40)
            .letterboxOut(400f, 16)
            .build());
    }
}
