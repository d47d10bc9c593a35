/*
 * Constant string ids that name Itaru's intro, transform and death cinematics.
 */
package com.dorbefen.wannaboss.itaru.entity;

/** Ids of Itaru's cinematics. */
public final class ItaruCinematicIds {
    private ItaruCinematicIds() {}
    public static final String INTRO = "wannaboss:itaru_intro";
    public static final String TRANSFORM = "wannaboss:itaru_transform";
    public static final String DEATH = "wannaboss:itaru_death";
}
