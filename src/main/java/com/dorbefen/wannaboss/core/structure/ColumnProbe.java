package com.dorbefen.wannaboss.core.structure;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Shared world-reading helper for terrain-fitting placement hooks. A hook asks the generator
 * for a whole base column and this caches it as AIR/SOLID/FLUID cells, so a hook can test many
 * candidate positions without re-running noise.
 */
public final class ColumnProbe {
    /**
     * Cell codes, one byte per Y in a cached column.
     */
    public static final byte AIR = 0, SOLID = 1, FLUID = 2;

    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final LevelHeightAccessor heights;
    /**
     * Supplied by the caller and never evicted here, so its lifetime bounds how long columns are
     * reused.
     */
    private final Map<Long, byte[]> cache;

    public ColumnProbe(ChunkGenerator generator, RandomState randomState, LevelHeightAccessor heights,
                       Map<Long, byte[]> cache) {
        this.generator = generator;
        this.randomState = randomState;
        this.heights = heights;
        this.cache = cache;
    }

    private static long key(int x, int z) {
        // x fills the high 32 bits and z is masked so a negative z cannot sign-extend over x; (1,
        // -1) gives 0x00000001FFFFFFFF.
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }

    public int minY() {
        return heights.m_141937_();
    }

    public byte[] column(int wx, int wz) {
        long k = key(wx, wz);
        byte[] c = cache.get(k);
        if (c != null) return c;
        NoiseColumn col = generator.m_214184_(wx, wz, heights, randomState);
        int min = heights.m_141937_();
        int h = heights.m_141928_();
        // Index 0 is the minimum build Y, with one entry per level of height.
        c = new byte[h];
        for (int i = 0; i < h; i++) {
            BlockState s = col.m_183556_(min + i);
            // The AIR test comes first and the FLUID test second, so a block holding fluid is
            // never stored as SOLID.
            c[i] = s.m_60795_() ? AIR : (!s.m_60819_().m_76178_() ? FLUID : SOLID);
        }
        cache.put(k, c);
        return c;
    }

    public byte at(int wx, int wy, int wz) {
        byte[] c = column(wx, wz);
        int i = wy - heights.m_141937_();
        // Anything outside the build range reads as AIR.
        return (i < 0 || i >= c.length) ? AIR : c[i];
    }

    /**
     * Highest viable floor-block Y in [lo, hi] for column (wx, wz): a solid block with
     * {@code headroom} AIR cells directly above. {@link Integer#MIN_VALUE} if none.
     */
    public int standable(int wx, int wz, int lo, int hi, int headroom) {
        byte[] c = column(wx, wz);
        int min = heights.m_141937_();
        for (int y = hi; y >= lo; y--) {
            int i = y - min;
            // A floor whose headroom would run past the top of the column never qualifies.
            if (i < 0 || i + headroom >= c.length) continue;
            if (c[i] != SOLID) continue;
            boolean free = true;
            for (int k = 1; k <= headroom; k++) if (c[i + k] != AIR) { free = false; break; }
            // The scan runs downward, so the first hit is the highest floor.
            if (free) return y;
        }
        return Integer.MIN_VALUE;
    }

    /** Fraction of SOLID cells in [y0, y1] -- how buried vs. floating a candidate level is. */
    public float solidity(int wx, int wz, int y0, int y1) {
        byte[] c = column(wx, wz);
        int min = heights.m_141937_();
        int n = 0, s = 0;
        for (int y = y0; y <= y1; y++) {
            int i = y - min;
            if (i < 0 || i >= c.length) continue;
            n++;
            if (c[i] == SOLID) s++;
        }
        // A span lying entirely outside the column gives 0 instead of NaN; 3 solid cells out of 4
        // in range gives 0.75.
        return n == 0 ? 0f : (float) s / n;
    }

    public static BlockPos.MutableBlockPos pos(BlockPos.MutableBlockPos m, int x, int y, int z) {
        return m.m_122178_(x, y, z);
    }
}
