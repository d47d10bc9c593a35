// Stand-in for Minecraft 1.20.1 (not the real game): quarter turns about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    private static final Direction[] HORIZONTAL = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    /** Turns a horizontal direction clockwise (seen from above) by this rotation; up and down stay. */
    public Direction m_55954_(Direction d) {
        if (d == Direction.UP || d == Direction.DOWN) return d;
        int i = java.util.Arrays.asList(HORIZONTAL).indexOf(d);
        return HORIZONTAL[(i + ordinal()) % 4];
    }
    public Rotation m_55952_(Rotation other) { return values()[(ordinal() + other.ordinal()) % 4]; }
    public static Rotation m_221990_(RandomSource random) { return values()[random.m_188503_(4)]; }
}
