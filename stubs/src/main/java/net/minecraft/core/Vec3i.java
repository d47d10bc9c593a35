// Stand-in for Minecraft 1.20.1 (not the real game): an integer 3D vector.
package net.minecraft.core;

import com.mojang.serialization.Codec;

public class Vec3i implements Comparable<Vec3i> {
    public static final Vec3i f_123288_ = new Vec3i(0, 0, 0);
    public static final Vec3i ZERO = f_123288_;
    protected int x, y, z;

    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    /** offsetCodec: a codec for a vector each of whose components lies within [-max, max]. */
    public static Codec<Vec3i> m_194650_(int max) {
        return Codec.INT.listOf().comapFlatMap(list -> {
            if (list.size() != 3) return com.mojang.serialization.DataResult.error(() -> "Expected 3 ints, got " + list);
            for (int v : list) if (Math.abs(v) > max) return com.mojang.serialization.DataResult.error(() -> "Offset out of range +-" + max + ": " + list);
            return com.mojang.serialization.DataResult.success(new Vec3i(list.get(0), list.get(1), list.get(2)));
        }, v -> java.util.List.of(v.x, v.y, v.z));
    }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public Vec3i m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(x + dx, y + dy, z + dz); }
    public Vec3i m_121955_(Vec3i o) { return m_7918_(o.x, o.y, o.z); }
    public Vec3i m_7494_() { return m_7918_(0, 1, 0); }
    public Vec3i m_7495_() { return m_7918_(0, -1, 0); }

    public double m_123331_(Vec3i o) { return distToLowCornerSqr(o.x, o.y, o.z); }
    public double distToLowCornerSqr(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    public double distToCenterSqr(double px, double py, double pz) { double dx = x + 0.5 - px, dy = y + 0.5 - py, dz = z + 0.5 - pz; return dx * dx + dy * dy + dz * dz; }
    public String m_123344_() { return x + ", " + y + ", " + z; }

    @Override public boolean equals(Object o) { return this == o || (o instanceof Vec3i v && v.x == x && v.y == y && v.z == z); }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public int compareTo(Vec3i o) { return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x); }
    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
