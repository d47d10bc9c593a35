// Stand-in for Minecraft 1.20.1 (not the real game): the local player's movement input for this tick, in plain fields.
package net.minecraft.client.player;

import net.minecraft.world.phys.Vec2;

public class Input {
    /** leftImpulse, forwardImpulse */
    public float f_108566_, f_108567_;
    /** up, down, left, right (the movement keys held) */
    public boolean f_108568_, f_108569_, f_108570_, f_108571_;
    /** jumping, shiftKeyDown */
    public boolean f_108572_, f_108573_;

    /** Reads the input for this tick; sneaking scales the impulses by sneakFactor. */
    public void tick(boolean slowDown, float sneakFactor) {}

}
