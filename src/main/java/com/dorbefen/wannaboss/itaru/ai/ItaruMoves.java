/*
 * Builds Itaru's move set by adding one new move instance after another to the given selector,
 * each constructed with this same boss, so every registered move reads and drives that boss. The
 * moves are grouped as form-one techniques, Susanoo strikes, defenses and the boss's own strain
 * reactions.
 */
package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.boss.MoveSelector;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

/** Registers all of Itaru's moves. */
public final class ItaruMoves {
    /**
     * Never instantiated; the class only exposes the static register method.
     */
    private ItaruMoves() {}

    public static void register(ItaruEntity boss, MoveSelector s) {
        s.add(new ReverseGripCadence(boss));
        s.add(new ShadowShuriken(boss));
        s.add(new KatonGokakyou(boss));
        s.add(new EmberPetals(boss));
        s.add(new CinderRing(boss));
        s.add(new CrowFlockMove(boss));
        s.add(new BodyFlicker(boss));
        s.add(new AfterimageFeint(boss));
        s.add(new KunaiFan(boss));
        // Registered again further down with the flag set to true; the two instances differ only
        // in that constructor argument.
        s.add(new TheGaze(boss, false));
        s.add(new AmaterasuMove(boss));
        s.add(new CrowClone(boss));
        // Susanoo strikes
        s.add(new SusanooStrikes.RibCradle(boss));
        s.add(new SusanooStrikes.CrimsonPalm(boss));
        s.add(new SusanooStrikes.ClawRake(boss));
        s.add(new SusanooStrikes.CrimsonCrows(boss));
        s.add(new SusanooStrikes.SpectralShuriken(boss));
        s.add(new SusanooStrikes.SkullBreath(boss));
        s.add(new SusanooStrikes.TotsukaThrust(boss));
        s.add(new SusanooStrikes.MirrorBash(boss));
        s.add(new SusanooStrikes.YataGuard(boss));
        s.add(new SusanooStrikes.BlackTide(boss));
        // Second instance of the same move type, this time with the flag true.
        s.add(new TheGaze(boss, true));
        s.add(new DreamWithoutEnd(boss));
        // defense
        s.add(new Substitution(boss));
        s.add(new ReadCounter(boss));
        // Itaru's own strain
        s.add(new StrainMoves.Cough(boss));
        s.add(new StrainMoves.Stumble(boss));
        s.add(new StrainMoves.Collapse(boss));
        s.add(new SusanooRepel(boss));
    }
}
