package com.dorbefen.wannaboss.varyn.worldgen;

import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicIntegerArray;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Single-piece structure placed on a shallow, even, partly flooded site near
 * sea level.
 */
public class DrownedSealStructure extends Structure {
    public static final Codec<DrownedSealStructure> CODEC = m_226607_(DrownedSealStructure::new);

    public DrownedSealStructure(StructureSettings settings) {
        super(settings);
    }

    // candidate sites: the chunk's min corner, then four axis offsets and four diagonals
    private static final int[][] TRIES = {{0, 0}, {12, 0}, {-12, 0}, {0, 12}, {0, -12}, {9, 9}, {-9, 9}, {9, -9}, {-9, -9}};

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        // Index 0 of STATS counts every attempt; indices match STAT_NAMES, so both arrays must
        // change together.
        STATS.incrementAndGet(0);
        int sx = ctx.f_226628_().m_151390_();
        int sz = ctx.f_226628_().m_151393_();
        int sea = ctx.f_226622_().m_6337_();
        // Integer.MIN_VALUE marks that no site passed; siteFloor returns the same value to refuse.
        int x = sx, z = sz, floor = Integer.MIN_VALUE;
        for (int[] t : TRIES) {
            int tx = sx + t[0], tz = sz + t[1];
            // The biome is sampled at sea-level height, since the site is judged near the water
            // line.
            Holder<Biome> biome = ctx.f_226623_().m_203407_(
                QuartPos.m_175400_(tx), QuartPos.m_175400_(sea), QuartPos.m_175400_(tz), ctx.f_226624_().m_224579_());
            if (!ctx.f_226630_().test(biome)) { STATS.incrementAndGet(2); continue; }
            int f = siteFloor(ctx.f_226622_(), ctx.f_226624_(), ctx.f_226629_(), tx, tz);
            // The first passing entry in TRIES wins, so their order sets which site is preferred.
            if (f != Integer.MIN_VALUE) { x = tx; z = tz; floor = f; break; }
        }
        if (floor == Integer.MIN_VALUE) return Optional.empty();
        STATS.incrementAndGet(1);
        BlockPos origin = new BlockPos(x, floor, z);
        Rotation rot = Rotation.m_221990_(ctx.f_226626_());
        // Multiplication binds before XOR, so only the origin term is scaled before mixing.
        long seed = ctx.f_226627_() ^ origin.m_121878_() * 0x5DEECE66DL;
        return Optional.of(new GenerationStub(origin, b -> b.m_142679_(new DrownedSealPiece(origin, rot, seed))));
    }

    /** Largest allowed height difference between ground samples on the inner rings. */
    public static final int MAX_GROUND_SPREAD = 6;
    /** Deepest water allowed at any inner ring sample. */
    public static final int MAX_WATER_DEPTH = 6;

    /** Highest surface allowed above sea level on the inner rings. */
    public static final int MAX_RISE_ABOVE_SEA = 9;
    /** Highest ground allowed above the floor on the outer rings. */
    public static final int MAX_NEAR_RISE = 5;
    /** Fewest outer ring samples that must be covered by water. */
    public static final int MIN_WATER_AROUND = 2;

    // diagnostic tallies
    public static final AtomicIntegerArray STATS = new AtomicIntegerArray(8);
    public static final String[] STAT_NAMES = {
        "candidates", "accepted", "not swamp", "deep water", "uneven", "too high", "cliff near", "dry"};

    /** Checks the centre and two inner rings for shallow water, even ground and
     * low height, then two outer rings for nearby high ground and surrounding
     * water. Returns the floor Y for the piece, or MIN_VALUE to refuse. */
    public static int siteFloor(ChunkGenerator gen, RandomState rs, LevelHeightAccessor h, int x, int z) {
        int sea = gen.m_6337_();
        int crest = Integer.MIN_VALUE, lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        for (int i = -1; i < 16; i++) {
            int px = x, pz = z;
            if (i >= 0) {
                // Samples 0-7 sit every 45 degrees; samples 8-15 are turned a further 22.5
                // degrees. For example, i=9 at radius 9 gives offset (3, 8).
                double a = 2 * Math.PI * (i % 8) / 8 + (i >= 8 ? Math.PI / 8 : 0);
                double r = i < 8 ? 5 : 9;
                px += (int) Math.round(Math.cos(a) * r);
                pz += (int) Math.round(Math.sin(a) * r);
            }
            // Heightmaps give the first free Y, so minus one is the top block's Y.
            int surf = gen.m_214096_(px, pz, Heightmap.Types.WORLD_SURFACE_WG, h, rs) - 1;
            int bed = gen.m_214096_(px, pz, Heightmap.Types.OCEAN_FLOOR_WG, h, rs) - 1;
            // surf minus bed is the water column at this sample; a deeper column refuses the site.
            if (surf - bed > MAX_GROUND_SPREAD) { STATS.incrementAndGet(3); return Integer.MIN_VALUE; }
            crest = Math.max(crest, surf);
            lo = Math.min(lo, bed);
            hi = Math.max(hi, bed);
        }
        if (hi - lo > MAX_GROUND_SPREAD) { STATS.incrementAndGet(4); return Integer.MIN_VALUE; }
        if (crest > sea + MAX_RISE_ABOVE_SEA) { STATS.incrementAndGet(5); return Integer.MIN_VALUE; }
        // floor sits two blocks above the higher of the crest and the water line
        int floor = Math.max(crest, sea - 1) + 2;
        int wet = 0;
        for (int i = 0; i < 16; i++) {
            double a = 2 * Math.PI * (i % 8) / 8 + (i >= 8 ? Math.PI / 8 : 0);
            double r = i < 8 ? 13 : 18;
            int px = x + (int) Math.round(Math.cos(a) * r);
            int pz = z + (int) Math.round(Math.sin(a) * r);
            int surf = gen.m_214096_(px, pz, Heightmap.Types.WORLD_SURFACE_WG, h, rs) - 1;
            int bed = gen.m_214096_(px, pz, Heightmap.Types.OCEAN_FLOOR_WG, h, rs) - 1;
            if (bed > floor + MAX_NEAR_RISE) { STATS.incrementAndGet(6); return Integer.MIN_VALUE; }
            // A surface above the ground means water sits over this sample.
            if (surf > bed) wet++;
        }
        if (wet < 2) { STATS.incrementAndGet(7); return Integer.MIN_VALUE; }
        return floor;
    }

    /** Rotates a local (x, z) offset by the given rotation. */
    public static int[] rotate(Rotation r, int x, int z) {
        // For example, CLOCKWISE_90 turns (1, 0) into (0, 1).
        return switch (r) {
            case NONE -> new int[]{x, z};
            case CLOCKWISE_90 -> new int[]{-z, x};
            case CLOCKWISE_180 -> new int[]{-x, -z};
            case COUNTERCLOCKWISE_90 -> new int[]{z, -x};
        };
    }

    @Override
    public StructureType<?> m_213658_() {
        // Valid only after VarynWorldgen has been registered on the mod bus.
        return VarynWorldgen.DROWNED_SEAL.get();
    }
}
