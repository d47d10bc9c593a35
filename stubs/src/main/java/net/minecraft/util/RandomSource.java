// Stand-in for Minecraft 1.20.1 (not the real game): a seeded random source (a 48-bit LCG, like java.util.Random).
package net.minecraft.util;

public interface RandomSource {
    /**
     * The seed comes from nanoTime mixed with an identity hash, while the game draws it from its
     * own unique-seed generator. Either way the sequence is not reproducible.
     */
    static RandomSource m_216327_() { return new Seeded(System.nanoTime() ^ 0x5DEECE66DL * System.identityHashCode(new Object())); }
    static RandomSource m_216335_(long seed) { return new Seeded(seed); }
    static RandomSource create(long seed) { return new Seeded(seed); }

    void m_188584_(long seed);
    int m_188502_();
    int m_188503_(int bound);
    long m_188505_();
    boolean m_188499_();
    float m_188501_();
    double m_188500_();
    double nextGaussian();
    RandomSource fork();

    default int nextInt(int bound) { return m_188503_(bound); }
    default int nextInt() { return m_188502_(); }
    default float nextFloat() { return m_188501_(); }
    default double nextDouble() { return m_188500_(); }
    default boolean nextBoolean() { return m_188499_(); }
    default long nextLong() { return m_188505_(); }
    /** a value around mode, spread up to deviation either way (triangular distribution) */
    default double triangle(double mode, double deviation) { return mode + deviation * (m_188500_() - m_188500_()); }
    /** nextInt in [lo, hi) */
    default int nextInt(int lo, int hi) { if (lo >= hi) throw new IllegalArgumentException("empty range"); return lo + m_188503_(hi - lo); }

    /**
     * The seed is a plain long. The game's legacy source notices use from two threads at once and
     * throws, but here concurrent calls just interleave without any error.
     */
    final class Seeded implements RandomSource {
        private static final long MUL = 0x5DEECE66DL, ADD = 0xBL, MASK = (1L << 48) - 1;
        private long seed;
        private double nextNextGaussian;
        private boolean haveNextNextGaussian;

        public Seeded(long seed) { m_188584_(seed); }

        @Override public void m_188584_(long s) { seed = (s ^ MUL) & MASK; haveNextNextGaussian = false; }
        private int next(int bits) { seed = (seed * MUL + ADD) & MASK; return (int) (seed >>> (48 - bits)); }
        @Override public int m_188502_() { return next(32); }
        @Override public int m_188503_(int bound) {
            if (bound <= 0) throw new IllegalArgumentException("the bound is not positive");
            if ((bound & -bound) == bound) return (int) ((long) bound * next(31) >> 31);
            int bits, val;
            do { bits = next(31); val = bits % bound; } while (bits - val + (bound - 1) < 0);
            return val;
        }
        @Override public long m_188505_() { return ((long) next(32) << 32) + next(32); }
        @Override public boolean m_188499_() { return next(1) != 0; }
        @Override public float m_188501_() { return next(24) * 0x1.0p-24f; }
        @Override public double m_188500_() { return (((long) next(26) << 27) + next(27)) * 0x1.0p-53; }
        @Override public double nextGaussian() {
            if (haveNextNextGaussian) { haveNextNextGaussian = false; return nextNextGaussian; }
            double v1, v2, s;
            do { v1 = 2 * m_188500_() - 1; v2 = 2 * m_188500_() - 1; s = v1 * v1 + v2 * v2; } while (s >= 1 || s == 0);
            double m = StrictMath.sqrt(-2 * StrictMath.log(s) / s);
            nextNextGaussian = v2 * m; haveNextNextGaussian = true;
            return v1 * m;
        }
        @Override public RandomSource fork() { return new Seeded(m_188505_()); }
    }
}
