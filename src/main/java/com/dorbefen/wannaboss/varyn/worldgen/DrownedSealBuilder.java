package com.dorbefen.wannaboss.varyn.worldgen;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.structure.StructureWriter;
import com.dorbefen.wannaboss.core.structure.TerrainProbe;
import com.dorbefen.wannaboss.varyn.block.DrownedInscriptionBlock;
import com.dorbefen.wannaboss.varyn.block.DrownedMuralBlock;
import com.dorbefen.wannaboss.varyn.block.VarynBlocks;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Builds the Drowned Seal through a {@link StructureWriter}, in structure-local coordinates
 * centred on the lock altar at the origin: floor at y=0, platform out to about ±11, shrine steps
 * running south to z=-11.
 */
public final class DrownedSealBuilder {

    private static final BlockState AIR = Blocks.f_50016_.m_49966_();
    private static final BlockState WATER = Blocks.f_49990_.m_49966_();
    private static final BlockState BRICKS = Blocks.f_50222_.m_49966_();
    private static final BlockState MOSSY = Blocks.f_50223_.m_49966_();
    private static final BlockState CRACKED = Blocks.f_50224_.m_49966_();
    private static final BlockState CHISELED = Blocks.f_50225_.m_49966_();
    private static final BlockState MOSSY_COBBLE = Blocks.f_50079_.m_49966_();
    private static final BlockState COBBLE = Blocks.f_50652_.m_49966_();
    private static final BlockState PACKED_MUD = Blocks.f_220843_.m_49966_();
    private static final BlockState MUD_BRICKS = Blocks.f_220844_.m_49966_();
    private static final BlockState DEEP_POLISHED = Blocks.f_152555_.m_49966_();
    private static final BlockState DEEP_TILES = Blocks.f_152559_.m_49966_();
    private static final BlockState DEEP_CHISELED = Blocks.f_152593_.m_49966_();
    private static final BlockState DEEP_SLAB = Blocks.f_152557_.m_49966_();
    private static final BlockState BRICK_SLAB = Blocks.f_50411_.m_49966_();
    private static final BlockState MOSSY_SLAB = Blocks.f_50645_.m_49966_();
    private static final BlockState COBBLE_SLAB = Blocks.f_50647_.m_49966_();
    private static final BlockState BRICK_STAIRS = Blocks.f_50194_.m_49966_();
    private static final BlockState MOSSY_STAIRS = Blocks.f_50631_.m_49966_();
    private static final BlockState MOSSY_WALL = Blocks.f_50607_.m_49966_();
    private static final BlockState MOSS_CARPET = Blocks.f_152543_.m_49966_();
    private static final BlockState VINE = Blocks.f_50191_.m_49966_();
    private static final BlockState LICHEN = Blocks.f_152475_.m_49966_();
    private static final BlockState MUSHROOM = Blocks.f_50072_.m_49966_();
    private static final BlockState LILY = Blocks.f_50196_.m_49966_();
    private static final BlockState CHAIN = Blocks.f_50184_.m_49966_();
    private static final BlockState SOUL_LANTERN = Blocks.f_50682_.m_49966_();
    /**
     * Hanging variant, used in the cell just below the chain at (0, 7, 5).
     */
    private static final BlockState SOUL_LANTERN_HANGING = Blocks.f_50682_.m_49966_()
            .m_61124_(LanternBlock.f_153459_, true);

    /** Structure-local position of the lock altar. */
    public static final BlockPos ALTAR = new BlockPos(0, 1, 0);

    /**
     * Loot table given to the alcove chest.
     */
    public static final ResourceLocation ALCOVE_LOOT = WannabeBosses.id("chests/drowned_seal");

    static final double SKIRT = 5.0; // how far beyond the rim the hummock reaches

    private final StructureWriter w;
    private final TerrainProbe terrain;
    private final boolean blind; // skips terrain sampling, clearing, foundations and hummock

    @FunctionalInterface
    private interface ColX {
        int x(int col);
    }

    /**
     * Probes terrain through this writer, the generator and the shared noise cache, with blind
     * off.
     */
    public DrownedSealBuilder(StructureWriter w, ChunkGenerator generator, Map<Long, Integer> noiseCache) {
        this(w, TerrainProbe.of(w, generator, noiseCache), false);
    }

    /**
     * With blind set, build never samples terrain, but stepY still queries it.
     */
    public DrownedSealBuilder(StructureWriter w, TerrainProbe terrain, boolean blind) {
        this.w = w;
        this.terrain = terrain;
        this.blind = blind;
    }

    /**
     * Rim noise sampled by the angle of (x, z), so the platform outline wobbles around the circle.
     * Static for callers outside the builder; instance delegate for the builder body.
     */
    private static float rim(StructureWriter w, int x, int z) {
        // The noise is sampled on a circle of radius 2.2 around (10, 10), chosen by angle. So the
        // value depends only on direction, and every column along one ray shares it. The circle
        // has no seam where atan2 jumps from pi to -pi. The origin gives atan2(0, 0) = 0, the same
        // sample as the +x axis.
        double a = Math.atan2(z, x);
        return w.noise((float) (Math.cos(a) * 2.2 + 10.0), (float) (Math.sin(a) * 2.2 + 10.0), 7);
    }

    private float rim(int x, int z) {
        return rim(w, x, z);
    }

    /** True if the column lies on the seal's platform, as decided by {@link DrownedSealLayout}. */
    public static boolean onPlatform(StructureWriter w, int x, int z) {
        // Static so callers outside the builder test columns against the same rim noise the
        // builder uses.
        return DrownedSealLayout.onPlatform(x, z, rim(w, x, z));
    }

    private boolean platform(int x, int z) {
        return onPlatform(w, x, z);
    }

    private double rimDistance(int x, int z) {
        double r = Math.sqrt(x * x + z * z);
        // Signed distance to a wobbly rim of nominal radius 8.3. It is positive inside the rim and
        // negative outside. For rim noise in 0..1 the rim moves by up to 0.8 either way. With
        // noise 0.5, a column at radius 6 gives 2.3 and one at radius 10 gives -1.7.
        return 8.3 + (rim(x, z) * 2.0f - 1.0f) * 0.8 - r;
    }

    public void build() {
        int[] e = DrownedSealLayout.EXTENTS;
        if (!blind) {
            // Runs before clearVolume writes anything. foundations, hummock and stepY all query
            // terrain.ground afterwards. Only elements 0, 2, 3 and 5 of EXTENTS are passed.
            terrain.sample(e[0], e[2], e[3], e[5]);
            clearVolume();
            foundations();
            hummock();
        }
        // Order matters. pool overwrites floor cells at y=0. The murals and inscriptions inside
        // walls replace wall stones placed just before them. alcove runs after walls so its vine
        // curtain replaces back-wall stones.
        floor();
        pool();
        lock();
        pillarsAndArches();
        walls();
        alcove();
        lights();
        w.decor(true); // steps and overgrowth are placed in decor mode
        // overgrowth runs last and only fills cells that are still air, so it never displaces the
        // pieces placed before it.
        steps();
        overgrowth();
        w.decor(false);
    }

    // ---- 0. clear the space above the platform ----
    private void clearVolume() {
        for (int x = -11; x <= 11; x++) {
            for (int z = -11; z <= 11; z++) {
                // Only platform columns are cleared, from y=1 to 11. The floor at y=0 and
                // everything below it are left alone.
                if (w.inClipXZ(x, z) && platform(x, z)) {
                    for (int y = 1; y <= 11; y++) {
                        w.clear(x, y, z);
                    }
                }
            }
        }
    }

    // ---- 1. foundations: fill under the platform down to the ground ----
    private void foundations() {
        for (int x = -11; x <= 11; x++) {
            for (int z = -11; z <= 11; z++) {
                if (!w.inClipXZ(x, z) || !platform(x, z)) {
                    continue;
                }
                int ground = terrain.ground(x, z);
                // unknown ground: fill down to a fixed depth of y=-14
                int bottom = ground == Integer.MIN_VALUE ? -14 : Math.max(-14, ground + 1);
                // stepY is also used here, so the fill under a step follows the same
                // ground-adjusted height the steps get later.
                int top = DrownedSealLayout.onSteps(x, z) ? stepY(x, z) - 1 : -1; // under a step, stop just below it
                boolean edge = rimDistance(x, z) < 1.6 || DrownedSealLayout.onSteps(x, z);
                // If the ground already reaches top, bottom is above top and nothing is written.
                // Ground -5 with top -1 fills y=-1 down to -4.
                for (int y = top; y >= bottom; y--) {
                    // Columns within 1.6 of the rim or under a step get rubble. Inner columns get
                    // core fill.
                    w.set(x, y, z, edge ? rubble(x, y, z) : core(x, y, z));
                }
            }
        }
    }

    // ---- 1b. hummock: an earth mound sloping from the rim down to the surrounding terrain ----
    private void hummock() {
        for (int x = -14; x <= 14; x++) {
            for (int z = -14; z <= 14; z++) {
                if (!w.inClipXZ(x, z) || platform(x, z)) {
                    continue;
                }
                double out = -rimDistance(x, z);
                // Only columns outside the rim and no more than SKIRT past it get a mound.
                if (out <= 0.0 || out > SKIRT) {
                    continue;
                }
                int ground = terrain.ground(x, z);
                if (ground == Integer.MIN_VALUE) {
                    continue; // unknown ground: leave the column alone
                }
                // t runs from just above 0 at the rim to 1 at SKIRT. The 5.0 in sink is separate
                // from SKIRT, so changing SKIRT stretches the slope without changing its full
                // depth.
                double t = out / SKIRT;
                double sink = t * t * 5.0;
                float n = w.noise(x * 0.31f, z * 0.31f, 77);
                // Depth grows with the square of the distance past the rim. With zero noise, out =
                // 2.5 gives t = 0.5, sink = 1.25 and top = floor(-1.85) = -2. At out = SKIRT, sink
                // reaches 5 and top = floor(-5.6) = -6.
                int top = (int) Math.floor(-1.0 - sink - n * 1.4 + 0.4);
                if (top > -1) {
                    top = -1; // never rise above the layer under the floor
                }
                if (top <= ground) {
                    continue; // the terrain already reaches this high
                }
                boolean mangrove = isMangrove(x, z);
                for (int y = ground + 1; y < top; y++) {
                    w.set(x, y, z, mangrove ? Blocks.f_220864_.m_49966_() : Blocks.f_50493_.m_49966_());
                }
                float c = w.rand(x, top, z, 78);
                BlockState cap;
                if (out < 2.2) {
                    // close to the rim: a stony collar
                    cap = c < 0.45f ? MOSSY_COBBLE : (c < 0.75f ? (mangrove ? PACKED_MUD : COBBLE) : MOSSY);
                } else if (mangrove) {
                    cap = c < 0.75f ? Blocks.f_220864_.m_49966_() : Blocks.f_152544_.m_49966_();
                } else {
                    cap = c < 0.8f ? Blocks.f_50440_.m_49966_()
                            : (c < 0.9f ? Blocks.f_50546_.m_49966_() : Blocks.f_152544_.m_49966_());
                }
                w.set(x, top, z, cap);
                if (out < 2.2 && w.rand(x, top + 1, z, 79) < 0.07f && w.get(x, top + 1, z).m_60795_()) {
                    w.set(x, top + 1, z, MOSSY_COBBLE); // scattered loose stones on the collar
                }
            }
        }
    }

    /** True if the column sits in a mangrove swamp biome. */
    private boolean isMangrove(int x, int z) {
        if (w.isDryRun()) {
            return false; // no level to query on a dry run
        }
        BlockPos p = w.world(x, 0, z);
        return w.level.m_204166_(p).m_203565_(Biomes.f_220595_);
    }

    // Edge fill: mostly mossy cobble and cobble, some mossy and cracked bricks.
    private BlockState rubble(int x, int y, int z) {
        float r = w.rand(x, y, z, 11);
        return r < 0.5f ? MOSSY_COBBLE : (r < 0.8f ? COBBLE : (r < 0.92f ? MOSSY : CRACKED));
    }

    // Core fill: packed mud, cobble and mud bricks.
    private BlockState core(int x, int y, int z) {
        float r = w.rand(x, y, z, 12);
        return r < 0.55f ? PACKED_MUD : (r < 0.8f ? COBBLE : MUD_BRICKS);
    }

    // ---- 2. floor: deepslate centre, seal ring, weathered paving ----
    private void floor() {
        for (int x = -11; x <= 11; x++) {
            for (int z = -11; z <= 11; z++) {
                if (!platform(x, z) || DrownedSealLayout.onSteps(x, z)) {
                    continue;
                }
                double r = Math.sqrt(x * x + z * z);
                BlockState s;
                // r < 1.5 covers the 3x3 centre, since (1, 1) has r of about 1.41. The band
                // 2.5..3.5 holds (3, 0) at 3, (2, 2) at about 2.83 and (3, 1) at about 3.16. Cells
                // such as (2, 0) and (2, 1) fall between the two and get paving.
                if (r < 1.5) {
                    s = DEEP_CHISELED; // centre under the altar
                } else if (r >= 2.5 && r <= 3.5) {
                    s = sealRing(x, z) ? ((Block) VarynBlocks.SEAL_STONE.get()).m_49966_() : DEEP_POLISHED;
                } else {
                    s = paving(x, z, rimDistance(x, z));
                }
                w.set(x, 0, z, s);
            }
        }
    }

    // Eight seal stones on the ring: the four axis points at radius 3 and the four diagonals at (±2, ±2).
    private static boolean sealRing(int x, int z) {
        return (Math.abs(x) == 3 && z == 0) || (x == 0 && Math.abs(z) == 3) || (Math.abs(x) == 2 && Math.abs(z) == 2);
    }

    // Paving: slabs and mossy cobble near the rim, mossy patches where the noise is high,
    // otherwise a mix of stone bricks.
    private BlockState paving(int x, int z, double rimDist) {
        float r = w.rand(x, 0, z, 13);
        if (rimDist < 0.9) { // band along the rim
            if (r < 0.35f) return COBBLE_SLAB;
            if (r < 0.55f) return MOSSY_SLAB;
            return r < 0.8f ? MOSSY_COBBLE : MOSSY;
        }
        float n = w.noise(x * 0.35f, z * 0.35f, 14);
        if (n > 0.62f) {
            return r < 0.7f ? MOSSY : MOSSY_COBBLE;
        }
        return r < 0.42f ? MOSSY : (r < 0.7f ? BRICKS : (r < 0.88f ? CRACKED : CHISELED));
    }

    // ---- 3. the pool: two blocks of water over a tiled bottom ----
    private void pool() {
        for (int x = -2; x <= 2; x++) {
            for (int z = -7; z <= -4; z++) {
                // Water fills y=0 and y=-1 over x=-2..2, z=-7..-4, replacing the floor laid there.
                // The lilies at y=1 rest on the top water layer.
                w.set(x, 0, z, WATER);
                w.set(x, -1, z, WATER);
                w.set(x, -2, z, w.rand(x, -2, z, 15) < 0.7f ? DEEP_TILES : Blocks.f_220864_.m_49966_());
            }
        }
        w.set(-1, 1, -6, LILY);
        w.set(2, 1, -4, LILY);
    }

    // ---- 4. the lock: the altar ringed by slabs ----
    private void lock() {
        // Same cell as ALTAR. The eight surrounding cells at y=1 get deep slabs.
        w.set(0, 1, 0, ((Block) VarynBlocks.STARLOCK_ALTAR.get()).m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH));
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    w.set(dx, 1, dz, DEEP_SLAB);
                }
            }
        }
    }

    // ---- 5. pillars and the arch over the back wall ----
    private void pillarsAndArches() {
        for (int[] p : DrownedSealLayout.PILLARS) {
            pillar(p[0], p[1], p[2]);
        }
        // arch beam at y=8 with a chiseled keystone
        for (int x = -4; x <= 4; x++) {
            // The keystone at x=0 sits directly above the chain and hanging lantern that lights
            // places at (0, 7, 5) and (0, 6, 5).
            w.set(x, 8, 5, x == 0 ? CHISELED : (w.rand(x, 8, 5, 21) < 0.5f ? MOSSY : BRICKS));
        }
        w.set(-3, 7, 5, stairs(MOSSY_STAIRS, Direction.WEST, Half.TOP));
        w.set(3, 7, 5, stairs(BRICK_STAIRS, Direction.EAST, Half.TOP));
        // broken slabs on top of the beam
        w.set(-4, 9, 5, slab(MOSSY_SLAB, SlabType.BOTTOM));
        w.set(1, 9, 5, slab(BRICK_SLAB, SlabType.BOTTOM));
        w.set(2, 9, 5, slab(MOSSY_SLAB, SlabType.BOTTOM));
        w.set(7, 5, 0, stairs(MOSSY_STAIRS, Direction.SOUTH, Half.TOP));
        w.set(7, 5, -2, stairs(BRICK_STAIRS, Direction.NORTH, Half.TOP));
        // scattered rubble on the floor
        w.set(7, 1, -1, slab(COBBLE_SLAB, SlabType.BOTTOM));
        w.set(6, 1, -2, stairs(MOSSY_STAIRS, Direction.EAST, Half.BOTTOM));
        w.set(-6, 1, -2, MOSSY_COBBLE);
        w.set(-5, 1, -1, slab(MOSSY_SLAB, SlabType.BOTTOM));
        w.set(-6, 1, 0, stairs(BRICK_STAIRS, Direction.SOUTH, Half.BOTTOM));
    }

    private void pillar(int px, int pz, int h) {
        for (int y = 1; y <= h; y++) {
            BlockState s;
            if (y == 1) {
                s = CHISELED;
            } else if (y == h && h >= 4) {
                s = CHISELED;
            } else {
                float r = w.rand(px, y, pz, 22);
                s = r < 0.48f ? BRICKS : (r < 0.85f ? MOSSY : CRACKED);
            }
            w.set(px, y, pz, s);
        }
        // Below height 4 only y=1 is chiseled. A pillar of height 1 is a single chiseled block
        // with the slab at y=2.
        if (h < 4) { // short, broken pillars get a slab on top
            w.set(px, h + 1, pz, slab(w.rand(px, h, pz, 23) < 0.5f ? MOSSY_SLAB : BRICK_SLAB, SlabType.BOTTOM));
        }
    }

    // ---- 6. the walls ----
    // Back wall at z=7 with a height that rises toward the middle, plus short side walls.
    private void walls() {
        int[] tops = {4, 5, 6, 6, 6, 5, 4};
        for (int x = -3; x <= 3; x++) {
            // tops is indexed by x + 3, and each column may lose one block. The mural columns
            // x=-1..1 stay 5 or 6 tall, above the mural's upper row at y=3.
            int top = tops[x + 3] - (w.rand(x, 0, 7, 31) < 0.3f ? 1 : 0);
            for (int y = 1; y <= top; y++) {
                w.set(x, y, 7, wallStone(x, y, 7));
            }
            if (w.rand(x, top, 7, 32) < 0.5f) {
                w.set(x, top + 1, 7, slab(MOSSY_SLAB, SlabType.BOTTOM));
            }
        }
        // mural on the back wall, rows y=2..3
        mural(0, 2, 7, Direction.NORTH, c -> -c + 1, 2);
        // side walls at x=-6 and x=6
        for (int z = 2; z <= 4; z++) {
            // One column per wall is 3 tall: z=4 on the west wall and z=2 on the east wall. That
            // still reaches the side murals' top row at y=3.
            int tw = 4 - (z == 4 ? 1 : 0);
            int te = 4 - (z == 2 ? 1 : 0);
            for (int y = 1; y <= tw; y++) {
                w.set(-6, y, z, wallStone(-6, y, z));
            }
            for (int y = 1; y <= te; y++) {
                w.set(6, y, z, wallStone(6, y, z));
            }
        }
        // mural on the x=-6 wall, facing east
        mural(3, 2, 0, Direction.EAST, null, 2);
        // mural on the x=6 wall, facing west
        mural(2, 2, 0, Direction.WEST, null, 2);
        inscription(0, -3, 1, -7, Direction.NORTH);
        inscription(1, 3, 1, -7, Direction.NORTH);
        inscription(2, -4, 1, 5, Direction.EAST);
        inscription(3, 4, 1, 5, Direction.WEST);
        inscription(4, -7, 1, 1, Direction.EAST);
        inscription(5, 7, 1, 1, Direction.WEST);
        inscription(6, 0, 0, -8, Direction.SOUTH);
        inscription(9, 3, 2, -7, Direction.NORTH);
        inscription(10, -7, 1, -3, Direction.EAST);
        inscription(11, 7, 1, -3, Direction.WEST);
    }

    private BlockState wallStone(int x, int y, int z) {
        float r = w.rand(x, y, z, 33);
        return r < 0.4f ? MOSSY : (r < 0.72f ? BRICKS : (r < 0.9f ? CRACKED : MOSSY_COBBLE));
    }

    // Places a 3x2 mural. On the north-facing wall colX maps a column to x (default 1 - col);
    // the east- and west-facing murals go on the side walls at fixed positions.
    private void mural(int m, int baseY, int z, Direction facing, ColX colX, int unused) {
        BlockState base = ((Block) VarynBlocks.DROWNED_MURAL.get()).m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, facing).m_61124_(DrownedMuralBlock.MURAL, m);
        for (int row = 0; row < 2; row++) {
            // With baseY = 2, row 0 (tiles 0..2) lands at y=3 and row 1 (tiles 3..5) at y=2.
            int y = baseY + 1 - row; // row 0 is the upper row
            for (int col = 0; col < 3; col++) {
                int tile = row * 3 + col;
                BlockState s = base.m_61124_(DrownedMuralBlock.TILE, tile);
                switch (facing) {
                    // colX == null gives x = 1 - col, that is 1, 0 and -1. z is used only in this
                    // branch. The side-wall murals ignore it and land at x=-6, z=4..2 and at x=6,
                    // z=2..4. Other facings place nothing.
                    case NORTH -> w.set(colX == null ? 1 - col : colX.x(col), y, z, s);
                    case EAST -> w.set(-6, y, 4 - col, s);
                    case WEST -> w.set(6, y, 2 + col, s);
                    default -> {
                    }
                }
            }
        }
    }

    private void inscription(int line, int x, int y, int z, Direction facing) {
        w.set(x, y, z, ((Block) VarynBlocks.DROWNED_INSCRIPTION.get()).m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, facing).m_61124_(DrownedInscriptionBlock.LINE, line));
    }

    // ---- 7. the alcove: a niche behind the back wall holding the loot chest ----
    // Runs x=-3..1 at z=8, closed by a back wall at z=9 and side walls at x=-4 and x=2.
    private void alcove() {
        int az = 8;
        int bz = 9;
        // back wall
        for (int x = -4; x <= 2; x++) {
            for (int y = 1; y <= 3; y++) {
                w.set(x, y, bz, wallStone(x, y, bz));
            }
        }
        // side walls
        for (int y = 1; y <= 3; y++) {
            w.set(2, y, az, wallStone(2, y, az));
            w.set(-4, y, az, wallStone(-4, y, az));
        }
        // vine curtain in front of the entrance
        BlockState curtain = vine(Direction.EAST);
        // These two cells held back-wall stones from walls. Replacing them with vines opens the
        // way into the alcove at x=-3.
        w.set(-3, 1, 7, curtain);
        w.set(-3, 2, 7, curtain);
        for (int x = -3; x <= 1; x++) {
            w.set(x, 1, az, AIR);
            w.set(x, 2, az, AIR);
            w.set(x, 3, az, w.rand(x, 3, az, 41) < 0.5f ? MOSSY : BRICKS);
        }
        // mural on the alcove's back wall
        BlockState m = ((Block) VarynBlocks.DROWNED_MURAL.get()).m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH).m_61124_(DrownedMuralBlock.MURAL, 1);
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 3; col++) {
                w.set(-col, 2 - row, bz, m.m_61124_(DrownedMuralBlock.TILE, row * 3 + col));
            }
        }
        inscription(7, 1, 2, bz, Direction.NORTH);
        inscription(8, -2, 1, 7, Direction.SOUTH);
        // loot chest and two candles
        w.set(1, 1, az, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.WEST));
        // ALCOVE_LOOT is attached only inside the clip and outside a dry run, and only when the
        // level holds a randomizable container there. The seed is derived from w.seed, so a given
        // world seed rolls the same loot.
        if (w.inClip(1, 1, az) && !w.isDryRun()
                && w.level.m_7702_(w.world(1, 1, az)) instanceof RandomizableContainerBlockEntity chest) {
            chest.m_59626_(ALCOVE_LOOT, w.seed ^ 0xa1c0feL);
        }
        w.set(-2, 1, 6, Blocks.f_152482_.m_49966_().m_61124_(CandleBlock.f_152790_, 3));
        w.set(2, 1, 6, Blocks.f_152482_.m_49966_().m_61124_(CandleBlock.f_152790_, 2));
    }

    // ---- 8. the shrine steps ----
    /**
     * Height of the step at (x, z): one block lower per row south of z=-8, raised to sit on
     * higher ground where there is any, but never above 0.
     */
    int stepY(int x, int z) {
        // With no usable ground, z=-9 gives k=1 and want=0, z=-10 gives -1 and z=-11 gives -2.
        int k = -8 - z;
        int want = 1 - k;
        int ground = terrain.ground(x, z);
        // Ground above the nominal step lifts it to ground + 1, capped at 0. At z=-11 with ground
        // -1 the step sits at 0 instead of -2. Lower or unknown ground keeps the nominal height.
        if (ground != Integer.MIN_VALUE && ground + 1 > want) {
            want = Math.min(0, ground + 1);
        }
        return want;
    }

    // Steps at z=-11..-9 descending south: z=-9 at y=0 down to z=-11 at y=-2 on flat ground.
    private void steps() {
        for (int x = -1; x <= 1; x++) {
            for (int z = -11; z <= -9; z++) {
                // Steps never sit above 0, so at least y=1..2 are cleared above each one.
                int y = stepY(x, z);
                w.set(x, y, z, stairs(w.rand(x, y, z, 51) < 0.5f ? MOSSY_STAIRS : BRICK_STAIRS, Direction.SOUTH, Half.BOTTOM));
                for (int yy = y + 1; yy <= 2; yy++) { // clear headroom up to y=2
                    w.clear(x, yy, z);
                }
            }
        }
        // posts flanking the top of the steps
        w.set(-2, 0, -9, MOSSY_COBBLE);
        w.set(-2, 1, -9, MOSSY_WALL);
        w.set(2, 0, -9, MOSSY_COBBLE);
        w.set(2, 1, -9, MOSSY_WALL);
    }

    // ---- 9. lights: soul lanterns ----
    private void lights() {
        w.set(-3, 4, -7, SOUL_LANTERN);
        w.set(3, 4, -7, SOUL_LANTERN);
        w.set(-7, 6, 1, SOUL_LANTERN);
        w.set(0, 7, 5, CHAIN);
        w.set(0, 6, 5, SOUL_LANTERN_HANGING);
    }

    // ---- 10. overgrowth: moss, vines, lichen and mushrooms ----
    private void overgrowth() {
        // moss carpet on the platform floor, away from the steps, the pool and the altar
        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 10; z++) {
                if (!platform(x, z) || DrownedSealLayout.onSteps(x, z) || DrownedSealLayout.inPool(x, z)) {
                    continue;
                }
                if (Math.abs(x) <= 1 && Math.abs(z) <= 1) {
                    continue; // the altar's slab ring stays clean
                }
                // A cell passes only if its roll is at most 0.13, it lies inside the clip, and it
                // is still air. So carpet never replaces the altar ring, rubble or walls.
                if (w.rand(x, 1, z, 61) > 0.13f || !w.inClip(x, 1, z) || !w.get(x, 1, z).m_60795_()) {
                    continue;
                }
                BlockState under = w.get(x, 0, z);
                if (under.m_60734_() instanceof SlabBlock || under.m_60713_(Blocks.f_49990_)) {
                    continue; // no carpet on slabs or water
                }
                w.set(x, 1, z, MOSS_CARPET);
            }
        }
        // vines hanging from the tops of the tall pillars
        for (int[] p : DrownedSealLayout.PILLARS) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (w.rand(p[0], p[2], p[1], 62 + d.ordinal()) > 0.42f || p[2] < 4) {
                    continue;
                }
                int top = p[2] - (w.rand(p[0], 0, p[1], 70 + d.ordinal()) < 0.5f ? 0 : 1);
                int len = 1 + (int) (w.rand(p[0], 1, p[1], 75 + d.ordinal()) * 3.0f); // 1..3
                // The vine goes in the cell beside the pillar in direction d and faces back toward
                // the pillar. Only pillars at least 4 tall get vines. The run starts at the pillar
                // height or one below it.
                hangVine(p[0] + d.m_122429_(), top, p[1] + d.m_122431_(), d.m_122424_(), len);
            }
        }
        // vines on both sides of the arch beam, lichen under it
        for (int x = -4; x <= 4; x++) {
            if (w.rand(x, 8, 4, 81) < 0.4f) {
                hangVine(x, 8, 4, Direction.SOUTH, 1 + (int) (w.rand(x, 8, 4, 82) * 3.0f));
            }
            if (w.rand(x, 8, 6, 83) < 0.4f) {
                hangVine(x, 8, 6, Direction.NORTH, 1 + (int) (w.rand(x, 8, 6, 84) * 3.0f));
            }
            // x=0 is skipped because the chain from lights hangs at (0, 7, 5). x=±3 hold the upper
            // stairs placed by pillarsAndArches.
            if (Math.abs(x) <= 2 && x != 0 && w.rand(x, 7, 5, 85) < 0.55f) {
                w.setIfAir(x, 7, 5, LICHEN.m_61124_(MultifaceBlock.m_153933_(Direction.UP), true));
            }
        }
        // lichen patches on the pillar sides
        for (int[] p : DrownedSealLayout.PILLARS) {
            if (w.rand(p[0], 2, p[1], 91) > 0.55f) {
                continue;
            }
            int y = 2 + (int) (w.rand(p[0], 3, p[1], 92) * 2.0f); // y=2..3
            // y is 2 or 3. Skipping when it exceeds the pillar height keeps the lichen beside
            // stone.
            if (y > p[2]) {
                continue;
            }
            // Seeding from w.seed and the pillar's x and z keeps the chosen side fixed for a given
            // seed and pillar. The lichen goes in the neighbour in direction d, with its face
            // toward the pillar.
            Direction d = Direction.Plane.HORIZONTAL.m_235690_(RandomSource.m_216335_(w.seed ^ (p[0] * 31L + p[1])));
            BooleanProperty face = MultifaceBlock.m_153933_(d.m_122424_());
            if (w.inClip(p[0] + d.m_122429_(), y, p[1] + d.m_122431_()) && w.get(p[0] + d.m_122429_(), y, p[1] + d.m_122431_()).m_60795_()) {
                w.set(p[0] + d.m_122429_(), y, p[1] + d.m_122431_(), LICHEN.m_61124_(face, true));
            }
        }
        // a few mushrooms near the walls
        int[][] shrooms = {{-5, 6}, {5, 6}, {-5, 3}, {5, 2}, {-3, 6}};
        for (int[] s : shrooms) {
            if (w.rand(s[0], 1, s[1], 95) < 0.6f && w.inClip(s[0], 1, s[1]) && w.get(s[0], 1, s[1]).m_60795_()
                    && !(w.get(s[0], 0, s[1]).m_60734_() instanceof SlabBlock)) {
                w.set(s[0], 1, s[1], MUSHROOM);
            }
        }
    }

    /** Hang a vine run from a ceiling cell downward; stops at the first occupied cell. */
    private void hangVine(int x, int top, int z, Direction toward, int len) {
        BooleanProperty face = VineBlock.m_57883_(toward);
        for (int i = 0; i < len; i++) {
            int y = top - i;
            // y < 1 keeps every vine above the floor layer, whatever len is.
            if (y < 1 || !w.inClip(x, y, z) || !w.get(x, y, z).m_60795_()) {
                return;
            }
            w.set(x, y, z, VINE.m_61124_(face, true));
        }
    }

    // ---- helpers ----
    private static BlockState vine(Direction toward) {
        return VINE.m_61124_(VineBlock.m_57883_(toward), true);
    }

    private static BlockState stairs(BlockState base, Direction facing, Half half) {
        return base.m_61124_(StairBlock.f_56841_, facing).m_61124_(StairBlock.f_56842_, half);
    }

    private static BlockState slab(BlockState base, SlabType type) {
        return base.m_61124_(SlabBlock.f_56353_, type);
    }

    /** The structure's key blocks: the altar and the seal stone. */
    static Block[] keyBlocks() {
        // Returns a new array on each call, with the altar first and the seal stone second.
        return new Block[]{VarynBlocks.STARLOCK_ALTAR.get(), VarynBlocks.SEAL_STONE.get()};
    }
}
