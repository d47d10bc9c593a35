package com.dorbefen.wannaboss.nyx.cinematic;

import com.dorbefen.wannaboss.core.anim.Ease;
import com.dorbefen.wannaboss.core.cinematic.CinematicScript;

/**
 * Nyx's cutscene scripts, registered through {@link CinematicScript#register}.
 */
public final class NyxCinematics {

    public static final String INTRO = "nyx:intro";
    public static final String DOMAIN_BREAK = "nyx:domain_break";
    public static final String REVEAL = "nyx:reveal";
    public static final String DEATH = "nyx:death";

    /**
     * Speaker key shared by every dialogue line in all four scripts.
     */
    private static final String NYX = "speaker.wannaboss.nyx";

    private NyxCinematics() {}

    public static void init() {
        // Builds and registers four cutscene scripts under the ids above, with lengths of 220,
        // 120, 130 and 160 ticks. Each builder chain mixes timed camera shots, given as points in
        // ARENA, BOSS or PLAYER space, with overlays (letterbox, lines, titles, flash, shake,
        // fade) and named server events. In every script the last shot sits two ticks before the
        // length (218, 118, 128, 158) and returns the camera to player space. In this intro,
        // "descend" fires at tick 0 and "aggro" at 150, just after the third line starts at 145,
        // and the letterbox leaves at 200 for 20 ticks, ending exactly at 220.
        CinematicScript.register(CinematicScript.builder(INTRO, 220)
                .shot(0, CinematicScript.Space.ARENA, 0, 2.2F, -14, CinematicScript.Space.ARENA, 0, 15, 7, 62)
                .shot(50, CinematicScript.Space.ARENA, -5, 4, -6, CinematicScript.Space.BOSS, 0, 2.6F, 0, 55)
                .shot(90, CinematicScript.Space.BOSS, 0.5F, 3, 3.4F, CinematicScript.Space.BOSS, 0, 2.9F, 0, 38)
                .shot(130, CinematicScript.Space.BOSS, -2.5F, 2.2F, 4.2F, CinematicScript.Space.BOSS, 0, 2.6F, 0, 46)
                .shot(170, CinematicScript.Space.BOSS, -4, 0.6F, 7.5F, CinematicScript.Space.BOSS, 0, 2.8F, 0, 60,
                        0, Ease.IN_OUT_SINE)
                // Ends at the player's eye height.
                .shot(218, CinematicScript.Space.PLAYER, 0, 1.62F, 0,
                        CinematicScript.Space.PLAYER, 0, 1.62F, 5, 70, 0, Ease.IN_OUT_CUBIC)
                .letterboxIn(0, 20)
                .server(0, "descend")
                .line(25, "line.wannaboss.nyx.intro_1", NYX, 55)
                .line(88, "line.wannaboss.nyx.intro_2", NYX, 55)
                .line(145, "line.wannaboss.nyx.intro_3", NYX, 45)
                .server(150, "aggro")
                .title(172, "boss.wannaboss.nyx.f1", "subtitle.wannaboss.nyx.f1", 0xA9B4FF, 40)
                .letterboxOut(200, 20)
                .build());

        // Flash and shake both start at tick 56, and "open_sky" goes to the server four ticks
        // later, at 60. The letterbox leaves at 100 for 18 ticks, ending at 118, the same tick as
        // the final player-space shot rather than the length of 120.
        CinematicScript.register(CinematicScript.builder(DOMAIN_BREAK, 120)
                .shot(0, CinematicScript.Space.BOSS, 0, 3.3F, 5.5F, CinematicScript.Space.BOSS, 0, 3.4F, 0, 50)
                .shot(28, CinematicScript.Space.BOSS, 0.7F, 5.2F, 3.8F, CinematicScript.Space.BOSS, 0, 4, 0, 38)
                .shot(56, CinematicScript.Space.BOSS, 0.6F, 5.1F, 3.6F, CinematicScript.Space.BOSS, 0, 4, 0, 36)
                .shot(80, CinematicScript.Space.BOSS, 0, 7, 15, CinematicScript.Space.BOSS, 0, 3, 0, 72, 0, Ease.OUT_CUBIC)
                .shot(118, CinematicScript.Space.PLAYER, 0, 1.62F, 0,
                        CinematicScript.Space.PLAYER, 0, 1.62F, 5, 70, 0, Ease.IN_OUT_CUBIC)
                .letterboxIn(0, 14)
                .line(14, "line.wannaboss.nyx.domain_1", NYX, 45)
                .flash(56, 0xC9B8FF, 6)
                .shake(56, 0.8F, 14)
                .server(60, "open_sky")
                .line(85, "line.wannaboss.nyx.domain_2", NYX, 40)
                .letterboxOut(100, 18)
                .build());

        // The shake at 50 comes just before the line at 55. The second-form title at 92 follows
        // the last boss-space shot at 75, and letterboxOut at 112 plus 18 ends on the length 130.
        CinematicScript.register(CinematicScript.builder(REVEAL, 130)
                .shot(0, CinematicScript.Space.ARENA, 0, 13, -24, CinematicScript.Space.BOSS, 0, 3, 0, 66)
                .shot(40, CinematicScript.Space.BOSS, -5, 1.2F, 9, CinematicScript.Space.BOSS, 0, 4.5F, 0, 56)
                .shot(75, CinematicScript.Space.BOSS, 0, 5.4F, 6.2F, CinematicScript.Space.BOSS, 0, 5.2F, 0, 42)
                .shot(128, CinematicScript.Space.PLAYER, 0, 1.62F, 0,
                        CinematicScript.Space.PLAYER, 0, 1.62F, 5, 70, 0, Ease.IN_OUT_CUBIC)
                .letterboxIn(0, 12)
                .shake(50, 0.9F, 18)
                .line(55, "line.wannaboss.nyx.form2", NYX, 55)
                .title(92, "title.wannaboss.nyx.f2", "subtitle.wannaboss.nyx.f2", 0xC23BFF, 34)
                .letterboxOut(112, 18)
                .build());

        // The second fade starts at 152, the tick where the first fade's 14 ticks end.
        // letterboxOut at 150 plus 10 ends on the length 160, and the arena-space shot at 125
        // lines up with the second death line.
        CinematicScript.register(CinematicScript.builder(DEATH, 160)
                .shot(0, CinematicScript.Space.BOSS, 0, 4.8F, 8, CinematicScript.Space.BOSS, 0, 4.4F, 0, 50)
                .shot(50, CinematicScript.Space.BOSS, 6, 3.5F, 5, CinematicScript.Space.BOSS, 0, 4.5F, 0, 52)
                .shot(95, CinematicScript.Space.BOSS, -5, 6.5F, 5, CinematicScript.Space.BOSS, 0, 5, 0, 55)
                .shot(125, CinematicScript.Space.ARENA, 0, 9, -22, CinematicScript.Space.ARENA, 0, 7, 2, 72)
                .shot(158, CinematicScript.Space.PLAYER, 0, 1.62F, 0,
                        CinematicScript.Space.PLAYER, 0, 1.62F, 5, 70, 0, Ease.IN_OUT_CUBIC)
                .letterboxIn(0, 16)
                .shake(20, 1.0F, 20)
                .line(60, "line.wannaboss.nyx.death_1", NYX, 60)
                .line(125, "line.wannaboss.nyx.death_2", NYX, 50)
                // Fade in, then back out.
                .fade(138, 0xFFE9B0, 0.45F, 14)
                .fade(152, 0xFFE9B0, 0F, 20)
                .letterboxOut(150, 10)
                .build());
    }
}
