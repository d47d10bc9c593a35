/*
 * Builds the Nyx move list by constructing each move once against the given boss and adding it to
 * the selector, which then decides what runs.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.MoveSelector;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

/**
 * Registers every Nyx move with the selector, once. Selection is by each move's {@code canStart} and
 * {@code weight}.
 */
public final class NyxMoves {

    /**
     * The class is final and the constructor private, so only the static register method is ever
     * used.
     */
    private NyxMoves() {
    }

    /**
     * Call once per boss: moves such as Moonpath and MawWhip keep per-cast fields, so each boss
     * needs its own instances.
     */
    public static void register(NyxEntity boss, MoveSelector s) {
        s.add(new CrescentCadence(boss));
        s.add(new UmbralStep(boss));
        s.add(new Moonpath(boss));
        s.add(new StarfallMeasure(boss));
        s.add(new GloamingSeekers(boss));
        s.add(new VesperTide(boss));
        s.add(new ReturningCrescent(boss));
        s.add(new ConstellationLattice(boss));
        s.add(new PenumbralEmbrace(boss));
        s.add(new GleamOrGloom(boss));
        s.add(new Gravemoon(boss));
        s.add(new TidesOfVeil(boss));

        s.add(new Orrery(boss));
        s.add(new HourOfNoStars(boss));
        s.add(new Veilward(boss));
        s.add(new UnmakingLash(boss));
        s.add(new MawWhip(boss));
        s.add(new EclipseRend(boss));
        s.add(new FallOfTheUnmade(boss));
        s.add(new VoidBlossoms(boss));

        s.add(new Voidlings(boss));
        s.add(new HungeringStars(boss));
        s.add(new DevouringTide(boss));
        s.add(new Remembrance(boss));

        s.add(new InvertedHeaven(boss));
        // Refuses to start while a Hymn mechanic is still running.
        s.add(new MournersHymn(boss));
        s.add(new RewoundHour(boss));
    }
}
