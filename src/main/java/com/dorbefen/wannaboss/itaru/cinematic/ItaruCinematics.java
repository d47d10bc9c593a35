package com.dorbefen.wannaboss.itaru.cinematic;

import com.dorbefen.wannaboss.core.anim.Ease;
import com.dorbefen.wannaboss.core.cinematic.CinematicScript;

/** Itaru's three cinematic scripts. */
public final class ItaruCinematics {

    /**
     * Speaker for every line in all three scripts. Changing it changes them all.
     */
    private static final String ITARU = "speaker.wannaboss.itaru";

    /**
     * Holds only static registration and is never instantiated.
     */
    private ItaruCinematics() {}

    /**
     * In every script, letterboxOut ends on the tick of the closing PLAYER shot: 228+20=248,
     * 220+16=236 and 242+16=258. The bars clear as the camera is handed back, a few ticks before
     * the length passed to builder (250, 240, 262). Shots mostly come in pairs. An IN_OUT_SINE key
     * ends a move, and a STEP key 2 to 4 ticks later (96→100, 138→142) opens the next framing as a
     * hard cut, so retime the pair together. Events are keyed to those cuts. The intro's "glance"
     * fires at 100 on a cut, and intro_2 starts at 146, just after the 142 cut. The transform's
     * shakes land on the STEP keys at 70, 110 and 150, and its flash at 40 comes just before the
     * 44 close-up. That flash and the phase-two title share 0xFF3B3B. In the death script, the
     * darkening fade starts at 236 and the clearing fade starts at 250, both while letterboxOut
     * runs from 242.
     */
    public static void init() {

        // ── INTRO: gather → glance → turn → aggro → title card ──
        CinematicScript.register(CinematicScript.builder("wannaboss:itaru_intro", 250)
                // overview of the arena, then close shots on the boss
                .shot(0,   CinematicScript.Space.ARENA, 0, 15, 24,  CinematicScript.Space.ARENA, 0, 2,    0,    64)
                .shot(40,  CinematicScript.Space.ARENA, 0, 9,  14,  CinematicScript.Space.ARENA, 0, 1.6f, 0, 58, 0, Ease.IN_OUT_SINE)
                .shot(62,  CinematicScript.Space.BOSS,  -1.4f, 1.9f, -4.2f, CinematicScript.Space.BOSS, 0, 1.9f, 0, 50, 0, Ease.STEP)
                .shot(96,  CinematicScript.Space.BOSS,  -1.1f, 1.95f,-3.4f, CinematicScript.Space.BOSS, 0, 1.9f, 0, 46, 0, Ease.IN_OUT_SINE)
                .shot(100, CinematicScript.Space.BOSS,   2.4f, 1.95f, 1.0f, CinematicScript.Space.BOSS, 0, 1.85f,0,  40, 0, Ease.STEP)
                .shot(138, CinematicScript.Space.BOSS,   2.1f, 1.9f,  1.3f, CinematicScript.Space.BOSS, 0, 1.85f,0,  36, 0, Ease.IN_OUT_SINE)
                .shot(142, CinematicScript.Space.BOSS,   0.5f, 1.75f, 3.4f, CinematicScript.Space.BOSS, 0, 1.7f, 0,  50, 0, Ease.STEP)
                .shot(180, CinematicScript.Space.BOSS,   0.3f, 1.8f,  2.6f, CinematicScript.Space.BOSS, 0, 1.75f,0,  44, 0, Ease.IN_OUT_SINE)
                .shot(184, CinematicScript.Space.BOSS,   0.0f, 1.88f, 1.35f,CinematicScript.Space.BOSS, 0, 1.86f,0,  30, 0, Ease.STEP)
                .shot(212, CinematicScript.Space.BOSS,   0.0f, 1.9f,  1.9f, CinematicScript.Space.BOSS, 0, 1.86f,0,  34, 0, Ease.IN_OUT_SINE)
                // hand the camera back to the player
                .shot(248, CinematicScript.Space.PLAYER, 0, 1.62f, 0, CinematicScript.Space.PLAYER, 0, 1.62f, 5, 70, 0, Ease.IN_OUT_CUBIC)
                .letterboxIn(0, 20)
                .server(4, "gather")
                .line(66,  "line.wannaboss.itaru.intro_1", ITARU, 55)
                .server(100, "glance")
                .server(140, "turn")
                .line(146, "line.wannaboss.itaru.intro_2", ITARU, 52)
                .line(188, "line.wannaboss.itaru.intro_3", ITARU, 46)
                .server(200, "aggro")
                .title(214, "title.wannaboss.itaru.p1", "subtitle.wannaboss.itaru.p1", 0xB3121F, 40)
                .letterboxOut(228, 20)
                .build());

        // ── TRANSFORM: close on the boss, flash, hard cuts out to wide crane shots, title, back to the player ──
        CinematicScript.register(CinematicScript.builder("wannaboss:itaru_transform", 240)
                .shot(0,   CinematicScript.Space.BOSS, 0.3f, 1.6f, 3.6f, CinematicScript.Space.BOSS, 0, 1.5f, 0, 48)
                .shot(26,  CinematicScript.Space.BOSS, 0.2f, 1.55f,3.2f, CinematicScript.Space.BOSS, 0, 1.45f,0,  44, 0, Ease.IN_OUT_SINE) // dolly closer
                .shot(28,  CinematicScript.Space.BOSS, 2.8f, 0.5f, 1.6f, CinematicScript.Space.BOSS, 0, 1.6f, 0, 58, 0, Ease.STEP)       // hard cut: low angle
                .shot(44,  CinematicScript.Space.BOSS, 0, 1.88f, 1.25f,  CinematicScript.Space.BOSS, 0, 1.86f,0,  30, 0, Ease.STEP)      // face up close
                .shot(68,  CinematicScript.Space.BOSS, 0, 1.9f,  1.5f,   CinematicScript.Space.BOSS, 0, 1.86f,0,  32, 0, Ease.IN_OUT_SINE) // hold on the face
                .shot(70,  CinematicScript.Space.BOSS, 0, 2.2f,  11,     CinematicScript.Space.BOSS, 0, 5,    0,  66, 0, Ease.STEP) // hard cut to a wider rising shot
                .shot(108, CinematicScript.Space.BOSS, 3,  5,    15,     CinematicScript.Space.BOSS, 0, 8,    0,  68, 0, Ease.IN_OUT_SINE)                                                 // dolly pull-out…
                .shot(110, CinematicScript.Space.BOSS, -5, 8,    16,     CinematicScript.Space.BOSS, 0, 10,   0,  70, 0, Ease.STEP)   //   …then a crane from the opposite side
                .shot(148, CinematicScript.Space.BOSS, -3, 10,   20,     CinematicScript.Space.BOSS, 0, 11,   0,  72, 0, Ease.IN_OUT_SINE)
                .shot(150, CinematicScript.Space.BOSS, 0,  5,    27,     CinematicScript.Space.BOSS, 0, 11,   0,  76, 0, Ease.STEP)   // final hard cut: straight-on wide
                .shot(196, CinematicScript.Space.BOSS, 0,  7,    30,     CinematicScript.Space.BOSS, 0, 11,   0,  78, 0, Ease.IN_OUT_SINE)
                .shot(198, CinematicScript.Space.BOSS, -6, 2.6f, 12,     CinematicScript.Space.BOSS, 0, 4,    0,  64, 0, Ease.STEP) // settle
                .shot(236, CinematicScript.Space.PLAYER, 0, 1.62f, 0, CinematicScript.Space.PLAYER, 0, 1.62f, 5, 70, 0, Ease.IN_OUT_CUBIC)
                .letterboxIn(0, 12)
                .line(6,   "line.wannaboss.itaru.transform_1", ITARU, 34)
                .flash(40, 0xFF3B3B, 6)
                .line(50,  "line.wannaboss.itaru.transform_2", ITARU, 40)
                .shake(70,  0.7f, 16)      // at the hard cut
                .shake(110, 0.8f, 16)      // …through the crane
                .shake(150, 1.0f, 20)      // …and into the wide
                .title(158, "title.wannaboss.itaru.p2", "subtitle.wannaboss.itaru.p2", 0xFF3B3B, 40)
                .letterboxOut(220, 16)
                .build());

        // ── DEATH: close shots on the boss, a wide pull-out with orbit, then a dark fade back to the player ──
        CinematicScript.register(CinematicScript.builder("wannaboss:itaru_death", 262)
                .shot(0,   CinematicScript.Space.BOSS, 0, 2.4f, 6.5f,  CinematicScript.Space.BOSS, 0, 1.3f,  0, 52)
                .shot(38,  CinematicScript.Space.BOSS, 0.4f, 1.9f, 5,  CinematicScript.Space.BOSS, 0, 1.0f,  0, 48, 0, Ease.IN_OUT_SINE)
                .shot(40,  CinematicScript.Space.BOSS, 0.7f, 0.9f, 2.7f,CinematicScript.Space.BOSS,0,1.0f,0,  46, 0, Ease.STEP) // hard cut: low angle
                .shot(96,  CinematicScript.Space.BOSS, 0.5f, 1.0f, 2.4f,CinematicScript.Space.BOSS,0,1.05f,0, 42, 0, Ease.IN_OUT_SINE) // push in
                .shot(98,  CinematicScript.Space.BOSS, -0.4f,1.2f, 2.3f,CinematicScript.Space.BOSS,0.2f,0.95f,0,40, 0, Ease.STEP) // hard cut: opposite side
                .shot(120, CinematicScript.Space.BOSS, 0.2f, 1.45f,1.9f,CinematicScript.Space.BOSS, 0, 1.3f, 0, 38, 0, Ease.STEP)
                .shot(184, CinematicScript.Space.BOSS, 0.15f,1.5f, 2.2f,CinematicScript.Space.BOSS,0,1.32f,0, 40, 0, Ease.IN_OUT_SINE) // slow push held until t=184
                .shot(186, CinematicScript.Space.BOSS, 0, 2.6f, 9,     CinematicScript.Space.BOSS, 0, 3,    0, 66, 0, Ease.STEP) // hard cut to a wide shot
                .shot(222, CinematicScript.Space.BOSS, 0, 3.2f, 8,     CinematicScript.Space.BOSS, 0, 6,    -26,72, 0, Ease.IN_OUT_SINE) // pull out + orbit
                .shot(258, CinematicScript.Space.PLAYER, 0, 1.62f, 0,  CinematicScript.Space.PLAYER, 0, 1.62f, 5, 70, 0, Ease.IN_OUT_CUBIC)
                .letterboxIn(0, 16)
                .line(72,  "line.wannaboss.itaru.death_1", ITARU, 56)
                .line(140, "line.wannaboss.itaru.death_2", ITARU, 64)
                .fade(236, 0x0A0708, 0.35f, 12)    // darken
                .fade(250, 0x0A0708, 0.0f, 14)     // and clear again
                .letterboxOut(242, 16)
                .build());
    }
}
