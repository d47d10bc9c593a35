package com.dorbefen.wannaboss.core.structure;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Cached <b>terrain probing</b> for scene assemblers. Two sampling modes:
 * <ul>
 *   <li>{@link #of} — probes ({@link #ground}/{@link #top}) read the real world in one batched
 *       {@linkplain #sample sample}.</li>
 *   <li>{@link #blind} — {@link #sample} does nothing, so {@link #ground}/{@link #top} stay {@link #NONE};
 *       {@link #noiseGround} is the one raw-noise query still answered.</li>
 * </ul>
 */
public final class TerrainProbe {

    /** No ground / surface found for the column. */
    public static final int NONE = Integer.MIN_VALUE;

    /**
     * sample() reads at most this many cells downward per column.
     */
    private static final int GROUND_SCAN = 40;

    private final StructureWriter w;
    @Nullable private final ChunkGenerator generator;
    @Nullable private final RandomState randomState;
    @Nullable private final Map<Long, Integer> noiseCache;
    /**
     * Keyed by planned-local column. The NONE default makes unsampled columns report NONE.
     */
    private final Long2IntOpenHashMap ground = new Long2IntOpenHashMap();
    private final Long2IntOpenHashMap top = new Long2IntOpenHashMap();
    private final boolean blind;

    private TerrainProbe(StructureWriter w, @Nullable ChunkGenerator generator,
            @Nullable RandomState randomState, @Nullable Map<Long, Integer> noiseCache,
            boolean blind) {
        this.w = w;
        this.generator = generator;
        this.randomState = randomState;
        this.noiseCache = noiseCache;
        this.blind = blind;
        ground.defaultReturnValue(NONE);
        top.defaultReturnValue(NONE);
    }

    /** A live probe: {@link #ground}/{@link #top} read the real world after {@link #sample}. */
    public static TerrainProbe of(StructureWriter w, ChunkGenerator generator,
            @Nullable Map<Long, Integer> noiseCache) {
        var rs = w.level.m_6018_().m_7726_().m_214994_();
        return new TerrainProbe(w, generator, rs, noiseCache, false);
    }

    /** A blind probe: {@link #ground}/{@link #top} always {@link #NONE}; {@link #noiseGround}
     *  sampled from the chunk generator. */
    public static TerrainProbe blind(StructureWriter w, ChunkGenerator generator,
            @Nullable Map<Long, Integer> noiseCache) {
        var rs = w.level.m_6018_().m_7726_().m_214994_();
        // Differs from of() only in the blind flag. noiseGround answers the same for both.
        return new TerrainProbe(w, generator, rs, noiseCache, true);
    }

    private static long key(int x, int z) {
        // z is masked so a negative z does not sign-extend over x. Example: key(1, -1) =
        // 0x00000001FFFFFFFF. Keys are planned-local, so a shared noiseCache only lines up between
        // writers with the same origin and rotation.
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    /** Batch-sample surface and ground over the planned-local column rect
     *  {@code [cx0..cx1] × [cz0..cz1]}, clamped to the writer's clip box. Call once per pass before
     *  {@link #ground}/{@link #top}. */
    public void sample(int cx0, int cz0, int cx1, int cz1) {
        if (blind) {
            return;
        }
        // A rect entirely outside the clip leaves both loops empty.
        final int ax = w.clipX0(cx0), bx = w.clipX1(cx1);
        final int az = w.clipZ0(cz0), bz = w.clipZ1(cz1);
        boolean region = w.level instanceof WorldGenRegion;
        // Inside a WorldGenRegion the _WG heightmap is read, otherwise the live one.
        Heightmap.Types type = region ? Heightmap.Types.WORLD_SURFACE_WG : Heightmap.Types.WORLD_SURFACE;
        int minY = w.level.m_141937_();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = ax; x <= bx; x++) {
            for (int z = az; z <= bz; z++) {
                BlockPos p = w.world(x, 0, z);
                // Called with chunk coordinates, block >> 4. Example: block x = -1 gives chunk -1.
                if (!region && w.level instanceof ServerLevel sl) {
                    sl.m_6325_(p.m_123341_() >> 4, p.m_123343_() >> 4);
                }
                int h = w.level.m_6924_(type, p.m_123341_(), p.m_123343_());
                // An empty column leaves both top and ground at NONE.
                if (h <= minY) {
                    continue;
                }
                // The heightmap gives the y above the top block, so t is the top block itself.
                int t = h - 1;
                // rebased into origin-relative planned-local y, like every other coordinate here.
                top.put(key(x, z), t - w.origin.m_123342_());
                // Example: t = 70 scans y = 70 down to 31, and never down to minY itself.
                for (int y = t; y > Math.max(minY, t - GROUND_SCAN); y--) {
                    BlockState s = w.level.m_8055_(m.m_122178_(p.m_123341_(), y, p.m_123343_()));
                    // m still holds the position just read, which this check takes as its
                    // position.
                    if (s.m_60804_(w.level, m)) {
                        ground.put(key(x, z), y - w.origin.m_123342_());
                        break;
                    }
                }
            }
        }
    }

    /** The first solid block at or below the surface at planned-local {@code (x, z)}, scanning at most
     *  {@code GROUND_SCAN} blocks down, relative to the origin; {@link #NONE} when unsampled, not found,
     *  or blind. */
    public int ground(int x, int z) {
        return ground.get(key(x, z));
    }

    /** The topmost block at planned-local {@code (x, z)} relative to the origin, or
     *  {@link #NONE} when unsampled / blind. */
    public int top(int x, int z) {
        return top.get(key(x, z));
    }

    /**
     * The generator's surface y at planned-local {@code (x, z)} (topmost block), relative to the origin,
     * or {@link #NONE} when there is none. Memoised per column in {@code noiseCache} when one is given.
     */
    public int noiseGround(int x, int z) {
        // Both factories always supply a generator and a RandomState, so this guards only against
        // nulls.
        if (generator == null || randomState == null) {
            return NONE;
        }
        long k = key(x, z);
        if (noiseCache != null) {
            Integer c = noiseCache.get(k);
            if (c != null) {
                // NONE is cached too, so columns without a surface are not recomputed.
                return c;
            }
        }
        BlockPos p = w.world(x, 0, z);
        int h = generator.m_214096_(p.m_123341_(), p.m_123343_(),
                Heightmap.Types.WORLD_SURFACE_WG, w.level, randomState);
        // Same minY cut and h - 1 rebase as sample(), so both report the topmost block.
        int v = h <= w.level.m_141937_() ? NONE : h - 1 - w.origin.m_123342_();
        if (noiseCache != null) {
            noiseCache.put(k, v);
        }
        return v;
    }

}
