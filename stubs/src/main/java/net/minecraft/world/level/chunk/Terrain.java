// Stand-in only (not in the real game): the plain deterministic terrain under a level's placed blocks, one simple function per dimension kind.
package net.minecraft.world.level.chunk;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

public abstract class Terrain {
    protected static final BlockState AIR = Blocks.f_50016_.m_49966_();
    public final String name;
    public final DimensionType dimensionType;

    protected Terrain(String name, DimensionType dimensionType) { this.name = name; this.dimensionType = dimensionType; }

    /** The terrain block at a position (inside the build range). */
    public abstract BlockState at(int x, int y, int z);
    /** The highest y in this column that may hold a non-air terrain block, or minY - 1 when there is none. */
    public abstract int topY(int x, int z);
    public abstract ResourceKey<Biome> biome(int x, int y, int z);
    public int seaLevel() { return 63; }
    public int minY() { return dimensionType.minY(); }
    public int height() { return dimensionType.height(); }

    /** Overworld: rolling ground around y 63 (60..66, dry at the origin) with shallow water up to sea level 63; stone, deepslate below 0, bedrock at the bottom. */
    public static Terrain overworld() { return new Overworld(); }
    /** Nether: netherrack ridges (floor around y 40, 20 wide, every 128 blocks along x and z, one through the origin) between
     *  square basins whose floor falls to y 18 under a lava sea up to y 31; open cave up to a netherrack ceiling, bedrock at 0 and 127. */
    public static Terrain nether() { return new Nether(); }
    /** End: an end stone island (radius 160, y 40..59) round the origin and an end stone plateau beyond 800 blocks. */
    public static Terrain end() { return new End(); }
    /** Nothing but air (the mod builds its own realms). */
    public static Terrain empty() { return new Empty(); }

    private static final class Overworld extends Terrain {
        private static final BlockState BEDROCK = Blocks.BEDROCK.m_49966_(), DEEPSLATE = Blocks.f_152550_.m_49966_(),
                STONE = Blocks.f_50069_.m_49966_(), DIRT = Blocks.f_50493_.m_49966_(), GRASS = Blocks.f_50440_.m_49966_(),
                MUD = Blocks.f_220864_.m_49966_(), WATER = Blocks.f_49990_.m_49966_();
        Overworld() { super("overworld", new DimensionType(false, true, -64, 384)); }

        /** First y above the ground in this column. */
        static int ground(int x, int z) {
            return 63 + (int) Math.round(3 * Math.sin(x * 2 * Math.PI / 96) * Math.cos(z * 2 * Math.PI / 80));
        }
        @Override public BlockState at(int x, int y, int z) {
            int g = ground(x, z);
            if (y == -64) return BEDROCK;
            if (y < 0) return DEEPSLATE;
            if (y < g - 4) return STONE;
            if (y < g - 1) return DIRT;
            if (y == g - 1) return g - 1 >= 62 ? GRASS : MUD;
            return y < seaLevel() ? WATER : AIR;
        }
        @Override public int topY(int x, int z) { return Math.max(ground(x, z) - 1, seaLevel() - 1); }
        @Override public ResourceKey<Biome> biome(int x, int y, int z) {
            int g = ground(x, z);
            return g <= 61 ? Biomes.f_220595_ : g == 62 ? Biomes.SWAMP : Biomes.PLAINS;
        }
    }

    private static final class Nether extends Terrain {
        private static final BlockState BEDROCK = Blocks.BEDROCK.m_49966_(), RACK = Blocks.f_50134_.m_49966_(),
                NYLIUM = Blocks.f_50699_.m_49966_(), LAVA = Blocks.f_49991_.m_49966_();
        Nether() { super("nether", new DimensionType(true, false, 0, 256)); }

        static final int RIDGE_EVERY = 128, RIDGE_HALF = 10, LAVA_TOP = 31, BASIN_FLOOR = 18;

        /** First y above the ground: around 40 on a ridge, falling 2 a block off its edge down to the basin floor. */
        static int floor(int x, int z) {
            int land = 40 + (int) Math.round(2 * Math.sin(x * 2 * Math.PI / 52) * Math.cos(z * 2 * Math.PI / 68));
            int off = Math.min(fromRidge(x), fromRidge(z)) - RIDGE_HALF;
            return off <= 0 ? land : Math.max(BASIN_FLOOR, land - 2 * off);
        }
        static int fromRidge(int v) {
            int m = Math.floorMod(v, RIDGE_EVERY);
            return Math.min(m, RIDGE_EVERY - m);
        }
        @Override public BlockState at(int x, int y, int z) {
            if (y == 0 || y == 127) return BEDROCK;
            int f = floor(x, z);
            if (y < f - 1) return RACK;
            if (y == f - 1) return y > LAVA_TOP && biome(x, y, z) == Biomes.CRIMSON_FOREST ? NYLIUM : RACK;
            if (y <= LAVA_TOP) return LAVA;
            return y >= 108 && y < 127 ? RACK : AIR;
        }
        @Override public int topY(int x, int z) { return 127; }
        @Override public int seaLevel() { return 32; }
        @Override public ResourceKey<Biome> biome(int x, int y, int z) {
            return ((Math.floorDiv(x, 128) + Math.floorDiv(z, 128)) & 1) == 0 ? Biomes.NETHER_WASTES : Biomes.CRIMSON_FOREST;
        }
    }

    private static final class End extends Terrain {
        private static final BlockState END_STONE = Blocks.f_50259_.m_49966_();
        End() { super("end", new DimensionType(false, false, 0, 256)); }

        static boolean land(int x, int z) {
            long r2 = (long) x * x + (long) z * z;
            return r2 < 160L * 160 || r2 > 800L * 800;
        }
        @Override public BlockState at(int x, int y, int z) { return land(x, z) && y >= 40 && y < 60 ? END_STONE : AIR; }
        @Override public int topY(int x, int z) { return land(x, z) ? 59 : minY() - 1; }
        @Override public int seaLevel() { return 0; }
        @Override public ResourceKey<Biome> biome(int x, int y, int z) {
            return (long) x * x + (long) z * z > 800L * 800 ? Biomes.END_HIGHLANDS : Biomes.THE_END;
        }
    }

    private static final class Empty extends Terrain {
        Empty() { super("empty", new DimensionType(false, true, 0, 256)); }
        @Override public BlockState at(int x, int y, int z) { return AIR; }
        @Override public int topY(int x, int z) { return minY() - 1; }
        @Override public int seaLevel() { return 0; }
        @Override public ResourceKey<Biome> biome(int x, int y, int z) { return Biomes.THE_VOID; }
    }
}
