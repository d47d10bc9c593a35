/*
 * Gives a barrier's style, centre, floor height, radius and height.
 */
package com.dorbefen.wannaboss.core.arena;

public interface BarrierSource {
    String barrierStyle();

    double barrierCenterX();

    double barrierCenterZ();

    double barrierFloorY();

    float barrierRadius();

    float barrierHeight();
}
