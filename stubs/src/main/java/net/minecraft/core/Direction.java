// Stand-in for Minecraft 1.20.1 (not the real game): the six block faces with their unit steps.
package net.minecraft.core;

import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Gives the six faces with their unit steps, opposites and horizontal yaw; m_122435_ returns 0 for
 * up and down in this stub, unlike the game, which masks the stored 2D value with 3 and so gives
 * 270 for them.
 */
public enum Direction implements StringRepresentable {
    DOWN(1, -1, "down", Axis.Y, 0, -1, 0),
    UP(0, -1, "up", Axis.Y, 0, 1, 0),
    NORTH(3, 2, "north", Axis.Z, 0, 0, -1),
    SOUTH(2, 0, "south", Axis.Z, 0, 0, 1),
    WEST(5, 1, "west", Axis.X, -1, 0, 0),
    EAST(4, 3, "east", Axis.X, 1, 0, 0);

    /** horizontal faces by yaw quarter: south 0, west 90, north 180, east 270 */
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int oppositeIndex, data2d;
    private final String name;
    private final Axis axis;
    private final int sx, sy, sz;

    Direction(int oppositeIndex, int data2d, String name, Axis axis, int sx, int sy, int sz) {
        this.oppositeIndex = oppositeIndex; this.data2d = data2d; this.name = name; this.axis = axis;
        this.sx = sx; this.sy = sy; this.sz = sz;
    }

    public Axis m_122434_() { return axis; }
    public Direction m_122424_() { return values()[oppositeIndex]; }
    public int m_122429_() { return sx; }
    public int m_122430_() { return sy; }
    public int m_122431_() { return sz; }
    @Override public String getSerializedName() { return name; }
    @Override public String toString() { return name; }

    /** yaw of a horizontal face in degrees (south 0, west 90, north 180, east 270); 0 for up and down */
    public float m_122435_() { return data2d < 0 ? 0f : data2d * 90f; }

    /** the next horizontal face counter-clockwise seen from above */
    public Direction m_122428_() {
        return switch (this) {
            case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH;
            default -> throw new IllegalStateException("no counter-clockwise turn for " + this);
        };
    }

    /** the horizontal face nearest to a yaw in degrees */
    public static Direction m_122364_(double yaw) { return BY_2D[(int) Math.floor(yaw / 90.0 + 0.5) & 3]; }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");

        private final String name;
        Axis(String name) { this.name = name; }
        @Override public String getSerializedName() { return name; }
        @Override public boolean test(Direction d) { return d != null && d.m_122434_() == this; }
        @Override public String toString() { return name; }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

        private final Direction[] faces;
        Plane(Direction... faces) { this.faces = faces; }
        public Direction m_235690_(RandomSource r) { return faces[r.m_188503_(faces.length)]; }
        @Override public boolean test(Direction d) { return d != null && List.of(faces).contains(d); }
        @Override public Iterator<Direction> iterator() { return List.of(faces).iterator(); }
    }
}
