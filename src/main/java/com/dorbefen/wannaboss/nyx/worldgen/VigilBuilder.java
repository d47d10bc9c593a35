/*
 * Generates a floating-isle structure in local coordinates, writing every block through a
 * StructureWriter and reading ground heights from a TerrainProbe. The constructor plans the floor
 * constellations and sizes the stair from the ground along its route, so landing() can answer
 * before build(). build() samples the terrain over VigilLayout.EXTENTS, clears terrain above the
 * planned footprint, raises the isle and spire pedestals, then lays each feature in a fixed order
 * in which later writes replace earlier ones at shared positions. Most features first ask the
 * writer whether their box touches its clip, and many loops visit only clipped columns. All
 * variation comes from writer.rand and writer.noise, keyed by coordinates and an integer salt.
 */
package com.dorbefen.wannaboss.nyx.worldgen;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.structure.StructureWriter;
import com.dorbefen.wannaboss.core.structure.TerrainProbe;
import com.dorbefen.wannaboss.nyx.block.InscriptionBlock;
import com.dorbefen.wannaboss.nyx.block.MuralBlock;
import com.dorbefen.wannaboss.nyx.block.NyxBlocks;
import com.dorbefen.wannaboss.nyx.block.StarBrazierBlockEntity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Builds the Vigil: the floating isle, arena, gate, stair, throne, chapel, moonwell, reliquary,
 * bridges and spires.
 */
public final class VigilBuilder {

    /**
     * Every block goes through this writer, and its clip bounds limit the loops. Its rand and
     * noise calls, keyed by coordinates and a salt, supply the random and noisy choices.
     */
    private final StructureWriter writer;
    /**
     * Ground lookups under the structure; every caller here treats Integer.MIN_VALUE from them as
     * "no ground".
     */
    private final TerrainProbe terrain;
    /**
     * Packed (x, z) keys from key() for the constellation stars. They are filled once by
     * planConstellations in the constructor and read by floorAt, where they win over the lines
     * set.
     */
    private final Set<Long> stars = new HashSet<>();
    /**
     * Packed keys of every column on the Bresenham lines joining the stars; floorAt lays these as
     * inlay unless the column is also a star.
     */
    private final Set<Long> lines = new HashSet<>();
    // stair length in rows, the landing's position, and whether the landing rock reaches the ground
    private final int stairRows;
    /**
     * Centre of the round landing, seven blocks beyond the stair's last row at z = -47 -
     * stairRows. The two-row path at z = -48 - stairRows and -49 - stairRows joins the stair to
     * it.
     */
    private final int landingZ;
    /**
     * Half the row count below y = 0, which is where row stairRows would walk: 20 rows end with
     * row 19 at y = -9, and the landing sits at -10.
     */
    private final int landingY;
    /**
     * True when the landing's ground lies within 21 blocks below it; stair() then roots the
     * landing rock, otherwise it adds a moonbeam.
     */
    private final boolean landingRooted;

    // ---- Palette ----
    private static final BlockState NIGHTSTONE = NyxBlocks.NIGHTSTONE.get().m_49966_();
    private static final BlockState INLAY = NyxBlocks.NIGHTSTONE_INLAY.get().m_49966_();
    private static final BlockState TRACE = NyxBlocks.NIGHTSTONE_TRACE.get().m_49966_();
    private static final BlockState STARLIT = NyxBlocks.STARLIT_NIGHTSTONE.get().m_49966_();
    private static final BlockState RIM = NyxBlocks.VIGIL_RIM.get().m_49966_();
    private static final BlockState INSCRIPTION = NyxBlocks.VIGIL_INSCRIPTION.get().m_49966_();
    private static final BlockState MOONBEAM = NyxBlocks.MOONBEAM.get().m_49966_();

    private static final BlockState BRICKS = Blocks.f_50735_.m_49966_();
    private static final BlockState CRACKED = Blocks.f_50736_.m_49966_();
    private static final BlockState POLISHED = Blocks.f_50734_.m_49966_();
    private static final BlockState CHISELED = Blocks.f_50737_.m_49966_();
    private static final BlockState GILDED = Blocks.f_50706_.m_49966_();
    private static final BlockState DTILES = Blocks.f_152559_.m_49966_();
    private static final BlockState QPILLAR = Blocks.f_50283_.m_49966_();
    private static final BlockState QBRICKS = Blocks.f_50714_.m_49966_();
    private static final BlockState CHQ = Blocks.f_50282_.m_49966_();
    private static final BlockState SMQ = Blocks.f_50472_.m_49966_();
    private static final BlockState CALCITE = Blocks.f_152497_.m_49966_();
    private static final BlockState GOLD = Blocks.f_50074_.m_49966_();
    private static final BlockState AMETHYST = Blocks.f_152490_.m_49966_();
    private static final BlockState INDIGO = Blocks.f_50501_.m_49966_();
    private static final BlockState VIOLET = Blocks.f_50500_.m_49966_();
    private static final BlockState END_STONE = Blocks.f_50259_.m_49966_();
    private static final BlockState END_BRICKS = Blocks.f_50443_.m_49966_();
    private static final BlockState BLACKSTONE = Blocks.f_50730_.m_49966_();
    private static final BlockState DEEPSLATE = Blocks.f_152550_.m_49966_();
    private static final BlockState OBSIDIAN = Blocks.f_50080_.m_49966_();
    private static final BlockState CRYING = Blocks.f_50723_.m_49966_();
    private static final BlockState GLASS = Blocks.f_50210_.m_49966_();
    private static final BlockState WATER = Blocks.f_49990_.m_49966_();
    private static final BlockState SEA_LANTERN = Blocks.f_50386_.m_49966_();
    private static final BlockState TEAL = Blocks.f_50692_.m_49966_();
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();
    private static final BlockState SLAB = Blocks.f_50738_.m_49966_();

    private static final BlockState SOUL_LANTERN = Blocks.f_50682_.m_49966_();
    private static final BlockState HANGING_LANTERN =
            Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true);
    private static final BlockState HANGING_SOUL =
            Blocks.f_50682_.m_49966_().m_61124_(LanternBlock.f_153459_, true);
    private static final BlockState CHAIN =
            Blocks.f_50184_.m_49966_().m_61124_(ChainBlock.f_55923_, Direction.Axis.Y);
    private static final BlockState ROD_UP = Blocks.f_50489_.m_49966_()
            .m_61124_(BlockStateProperties.f_61372_, Direction.UP);
    private static final BlockState ROD_DOWN = Blocks.f_50489_.m_49966_()
            .m_61124_(BlockStateProperties.f_61372_, Direction.DOWN);
    private static final BlockState CLUSTER_DOWN = Blocks.f_152492_.m_49966_()
            .m_61124_(AmethystClusterBlock.f_152006_, Direction.DOWN);
    private static final BlockState CLUSTER_UP = Blocks.f_152492_.m_49966_()
            .m_61124_(AmethystClusterBlock.f_152006_, Direction.UP);

    /**
     * Runs planConstellations first so the star and line sets exist before any floor is laid; the
     * stair sizing follows so the landing fields are final before build() or landing() is called.
     */
    public VigilBuilder(StructureWriter writer, TerrainProbe terrain) {
        this.writer = writer;
        this.terrain = terrain;
        planConstellations();

        // The stair runs down until it meets high ground; the row count stays even and is cut back
        // while the ground at the landing would bury it.
        int rows = 44;
        // Scans up to 44 rows outward from z = -48, taking the highest ground of three columns
        // across the stair (x = -3, 0, 3). The first row whose ground is within 9 blocks of its
        // walking height ends the stair. Example: row 10 walks at y = -4, so ground at -13 or
        // higher stops the stair at 10 rows. With no such row, rows stays 44.
        for (int i = 0; i < 44; i++) {
            int z = -48 - i;
            int ground = Math.max(terrain.noiseGround(-3, z),
                    Math.max(terrain.noiseGround(0, z), terrain.noiseGround(3, z)));
            if (ground != Integer.MIN_VALUE && ground >= rowTopY(i) - 9) {
                rows = i;
                break;
            }
        }
        // Rounds down to an even count of at least 2, so the stair ends after a slab row and the
        // landing is one full step below it. Example: 13 becomes 12; 0 or 1 becomes 2.
        rows = Math.max(2, rows & ~1);
        // Shortens the stair two rows at a time while the landing's highest ground reaches the
        // block under the landing floor (landingY - 1). Each cut moves the landing two blocks back
        // toward the isle and one block up. A MIN_VALUE result never triggers a cut.
        while (rows > 2 && landingGround(rows) >= -(rows / 2) - 1) {
            rows -= 2;
        }
        int groundAtLanding = landingGround(rows);
        this.stairRows = rows;
        this.landingY = -(rows / 2);
        this.landingZ = -48 - rows - 7;
        // Example: with landingY = -10 the landing is rooted when any of its five sampled columns
        // has ground at y = -31 or higher.
        this.landingRooted = groundAtLanding != Integer.MIN_VALUE
                && groundAtLanding >= landingY - 21;
    }

    /** [x, y, z, rooted] of the stair's landing. */
    public int[] landing() {
        // The rooted flag is encoded as 1 or 0 in the fourth slot; x is 0 because the stair runs
        // along the z axis.
        return new int[]{0, landingY, landingZ, landingRooted ? 1 : 0};
    }

    public void build() {
        // EXTENTS indices 0 and 3 bound x and indices 2 and 5 bound z for the sampled columns.
        // Elsewhere index 1 sets the lowest rock bottom and index 4 the top of cleared columns.
        int[] ext = VigilLayout.EXTENTS;
        terrain.sample(ext[0], ext[2], ext[3], ext[5]);

        // cleanUp runs first so that clearing cannot erase anything built after it. Later steps
        // override earlier ones where they overlap: the avenue repaves terrace bricks, and
        // reliquary's passage cuts through the shaft wall that moonwell lays.
        cleanUp();
        // Only the isle and the spire pedestals are written with soft set to true; the flag is
        // switched back before the built floors start.
        writer.soft(true);
        island();
        spireIslands();
        writer.soft(false);
        terrace();
        arenaFloor();
        rim();
        colonnade();
        gate();
        avenue();
        stair();
        throne();
        chapel();
        moonwell();
        reliquary();
        bridges();
        spires();
        // The altar goes last at local (0, 1, 0), the same position spires() hands to each
        // brazier.
        altar();

    }

    // ---- Iteration and placement ------------------------------------------------------

    private interface ColumnAction {
        void at(int x, int z);
    }

    /** Visits every column of the rectangle that lies inside the writer's clip. */
    private void forXZ(int x0, int z0, int x1, int z1, ColumnAction action) {
        // Each bound goes through the writer's clip methods; if a clipped start passes its end,
        // the loop body never runs.
        int ax = writer.clipX0(x0), bx = writer.clipX1(x1);
        int az = writer.clipZ0(z0), bz = writer.clipZ1(z1);
        for (int x = ax; x <= bx; x++) for (int z = az; z <= bz; z++) action.at(x, z);
    }

    private static long key(int x, int z) {
        // x fills the high 32 bits and z, masked to 32 unsigned bits, the low ones. Without the
        // mask a negative z would sign-extend and flip x's bits. Example: (1, -1) packs to
        // 0x00000001FFFFFFFF.
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    /** Compass yaw (0 = +Z south, 90 = -X west) of a horizontal offset. */
    private static float yawOf(double x, double z) {
        // atan2(-x, z) measures from +Z toward -X. (0, 5) gives 0, (-5, 0) gives 90, and (5, 0)
        // gives -90, which the next line lifts to 270, so results lie in [0, 360).
        float yaw = (float) Math.toDegrees(Math.atan2(-x, z));
        return yaw < 0 ? yaw + 360 : yaw;
    }

    /** The column on a compass ray at horizontal range r. */
    private static int[] polar(double yawDeg, double r) {
        // Inverse of yawOf, rounded to whole columns: yaw 90 at range 26 gives (-26, 0), and yaw
        // 180 gives (0, -26), the gate side.
        double rad = Math.toRadians(yawDeg);
        return new int[]{(int) Math.round(-Math.sin(rad) * r), (int) Math.round(Math.cos(rad) * r)};
    }

    /** Angular distance (degrees) to the nearest multiple of {@code step}. */
    private static double offGrid(double yaw, double step) {
        // The double modulo keeps negative yaws in [0, step). Examples: 50 and 40 against 45 both
        // give 5; -10 against 90 leaves a remainder of 80 and a distance of 10. Callers turn this
        // into radians and multiply by r to get a sideways distance in blocks from the nearest
        // spoke.
        double rem = ((yaw % step) + step) % step;
        return Math.min(rem, step - rem);
    }

    /** Wraps an angle in degrees into [-180, 180). */
    private static double wrap(double deg) {
        // Adding 540 after the first modulo makes the operand positive for any finite input, so
        // the second modulo is non-negative: 190 maps to -170 and -190 to 170.
        return ((deg % 360.0 + 540.0) % 360.0) - 180.0;
    }

    private static BlockState facing(BlockState state, Direction dir) {
        return state.m_61124_(HorizontalDirectionalBlock.f_54117_, dir);
    }

    /** An inscription block facing {@code front}, showing the given line. */
    private static BlockState inscription(int line, Direction front) {
        return facing(INSCRIPTION, front).m_61124_(InscriptionBlock.LINE, line);
    }

    /** A vertical run, clipped to the writer's bounds. */
    private void column(int x, int y0, int y1, int z, BlockState state) {
        // Both ends are intersected with the writer's vertical clip, so a run entirely outside the
        // clip writes nothing.
        for (int y = Math.max(y0, writer.clipY0(y0)); y <= Math.min(y1, writer.clipY1(y1)); y++) {
            writer.set(x, y, z, state);
        }
    }

    // ---- Shapes ----------------------------------------------------------------------

    private static float smooth(float t) {
        // Clamped smoothstep: 0 at or below 0, 1 at or above 1, 0.5 at 0.5, with zero slope at
        // both ends.
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    /** A smooth radial bump of the given depth at its centre, falling to zero at {@code radius}. */
    private static float bump(int x, int z, int cx, int cz, float radius, float depth) {
        // Depth times (1 - d²)^1.5 for the normalised distance d gives the full depth at the
        // centre, about 0.65 of it at half the radius, and 0 at or beyond the radius.
        float dist = (float) Math.hypot(x - cx, z - cz) / radius;
        return dist >= 1 ? 0 : depth * (float) Math.pow(1 - dist * dist, 1.5);
    }

    /**
     * A one-block-thick crescent standing in the vertical plane that contains the direction
     * (ux, uz): the outer disc minus an inner disc lifted by {@code lift}.
     */
    private void crescent(int cx, int baseY, int cz, double ux, double uz,
            double outer, double inner, double lift, BlockState state) {
        // h pads the scan box one block past the outer radius. cy puts the outer disc's lowest
        // point 0.3 above baseY, so the bottom row starts at baseY.
        int h = (int) Math.ceil(outer) + 1;
        double cy = baseY + outer - 0.3;
        for (int x = cx - h; x <= cx + h; x++) {
            for (int z = cz - h; z <= cz + h; z++) {
                double dx = x - cx;
                double dz = z - cz;
                // The expression is the signed horizontal distance across the plane for a unit
                // (ux, uz). The 0.71 limit keeps a single column on axis-aligned planes and a
                // wider, stepped band on diagonal ones.
                if (Math.abs(-dx * uz + dz * ux) > 0.71) {
                    continue;                      // a one-wide band along the crescent's plane
                }
                double u = dx * ux + dz * uz;      // position along the crescent's plane
                for (int y = baseY; y <= baseY + 2 * h; y++) {
                    double v = y - cy;
                    // Keeps points inside the outer disc but outside the inner one lifted by lift,
                    // leaving a bowl that is thickest at the bottom and opens at the top into two
                    // horns. For the gate (outer 5.2, inner 4.2, lift 1.7, base 22) the centre
                    // column fills y 22 to 24, and the sea lantern set later at 25 sits in the
                    // bowl.
                    if (Math.hypot(u, v) > outer || Math.hypot(u, v - lift) <= inner) {
                        continue;
                    }
                    writer.set(x, y, z, state);
                }
            }
        }
    }

    // ---- Rows, stair ------------------------------------------------------------------

    /** The walking height of stair row i, half a block lower per row. */
    private static int rowTopY(int i) {
        // Rows come in pairs at one height, an even row as a full block and the next odd row as a
        // slab: rows 0 and 1 give 0, rows 2 and 3 give -1, and row 20 would give -10. For even
        // rows t is whole and the result is t - 1; for odd rows t ends in .5 and floor rounds it
        // down, e.g. row 3 has t = -0.5 and walks at -1.
        float t = 1 - 0.5f * i;
        return (i & 1) == 0 ? (int) t - 1 : (int) Math.floor(t);
    }

    private int landingGround(int rows) {
        // Samples the landing centre that this row count would give and points five blocks east,
        // west, south and north of it, returning the highest. The result is MIN_VALUE only if none
        // of the five has ground.
        int cz = -48 - rows - 7;
        int ground = terrain.noiseGround(0, cz);
        ground = Math.max(ground, Math.max(terrain.noiseGround(5, cz), terrain.noiseGround(-5, cz)));
        return Math.max(ground, Math.max(terrain.noiseGround(0, cz + 5), terrain.noiseGround(0, cz - 5)));
    }


    private void cleanUp() {
        int[] ext = VigilLayout.EXTENTS;
        // Columns with no reported terrain top are skipped. Otherwise terrain is cleared from
        // clearFloor up to that top, capped by the extents' top and the clip; ROOT makes the range
        // empty, so terrain outside the footprint stays.
        forXZ(ext[0], ext[2], ext[3], ext[5], (x, z) -> {
            int tp = terrain.top(x, z);
            if (tp == Integer.MIN_VALUE) {
                return;
            }
            int from = clearFloor(x, z);
            for (int y = Math.max(from, writer.clipY0(from)); y <= Math.min(tp, writer.clipY1(ext[4])); y++) {
                writer.clear(x, y, z);
            }
        });
    }

    /** The lowest y cleared in this column: isle, spire islands, stair, landing and bridges. */
    private int clearFloor(int x, int z) {
        // Columns inside the isle, a spire pedestal (with half a block to spare) or a bridge clear
        // from y = 1 up. The stair and landing clear from just above their own walking surface.
        // The stair test comes before the landing test, so columns in both use the row height.
        if (islandEdge(x, z) > 0) return 1;
        for (int i = 0; i < 4; i++) {
            int[] c = VigilLayout.spireCenter(i);
            if (Math.hypot(x - c[0], z - c[1]) <= pedestalR(i, x - c[0], z - c[1]) + 0.5) return 1;
        }
        if (Math.abs(x) <= 4 && z <= -48 && z > -48 - stairRows) {
            // The row index is -48 - z. Example: z = -58 is row 10, which walks at -4, so clearing
            // starts at -3.
            return rowTopY(-48 - z) + 1;            // clear above the stair row
        }
        // Covers the landing disc with a margin past its 6.5 radius, and the strip running to it,
        // wider than the five-wide path; stair columns were already taken by the test above.
        if (Math.hypot(x, z - landingZ) <= 7.5
                || (x >= -3 && x <= 3 && z <= -48 && z > landingZ)) {
            return landingY + 1;
        }
        for (float yaw : VigilLayout.SPIRE_YAWS) {
            double a = Math.toRadians(yaw);
            double fx = -Math.sin(a);
            double fz = Math.cos(a);
            double along = x * fx + z * fz;
            double perp = x * fz - z * fx;
            // Same along/perp projection as bridges(), with the footprint widened half a block
            // each way (38 to 58 along, 3 across).
            if (along >= 38 && along <= 58 && Math.abs(perp) <= 3) return 1;
        }
        return ROOT;
    }

    /**
     * The largest int, so the clearing loop in cleanUp starts above any top and runs zero times.
     */
    private static final int ROOT = Integer.MAX_VALUE;   // nothing is cleared in the column

    // ---- The isle ----------------------------------------------------------------------

    private float islandR(float yaw) {
        double rad = Math.toRadians(yaw);
        // lobe is 1 on the four axes (yaw 0, 90, 180, 270) and 0 on the diagonals. With a noise
        // value of 0.5 the shore lies at radius 49 on the axes and 44 between them.
        double lobe = Math.pow(0.5 + 0.5 * Math.cos(4 * rad), 2);   // four wide lobes
        return 44 + 5 * (float) lobe + 4.5f * (writer.noise(yaw / 14f, 0.5f, 11) - 0.5f);
    }

    /** Signed distance into the isle: positive inside the shore, negative outside. */
    private float islandEdge(int x, int z) {
        // Taking the maximum of signed distances forms a union: the shore plus discs around the
        // throne (0, 38), the chapel (-38, 0) and the moonwell house (44, 0). Those buildings
        // therefore stand on rock even where the shore noise pulls inward.
        float edge = islandR(yawOf(x, z)) - (float) Math.sqrt(x * x + z * z);
        edge = Math.max(edge, 11.5f - (float) Math.hypot(x, z - 38));       // throne
        edge = Math.max(edge, 10f - (float) Math.hypot(x - -38, z));         // chapel
        return Math.max(edge, 10f - (float) Math.hypot(x - 44, z));          // moonwell house
    }

    /** How far the isle's rock hangs below its top at (x, z), for the radial fraction t. */
    private float islandDepth(int x, int z, float t) {
        // cone is the main taper, 42 × (1 - t)^0.85 scaled by 0.74 + 0.30 × noise. lobes adds
        // deeper keels under the throne, chapel, east side and gate side. cliff holds 4 blocks
        // until t = 0.85 and fades to 0 at the lip. The largest of the three wins, and a noise
        // offset of 5 × (noise - 0.5) is added.
        float cone = 42f * (float) Math.pow(Math.max(0, 1 - t), 0.85)
                * (0.74f + 0.30f * writer.noise(x * 0.045f, z * 0.045f, 17));
        float lobes = Math.max(Math.max(bump(x, z, 0, 38, 13, 26), bump(x, z, -38, 0, 13, 24)),
                Math.max(bump(x, z, 40, 0, 14, 26), bump(x, z, 0, -40, 11, 20)));
        float cliff = 4f * (1 - smooth((t - 0.85f) / 0.15f));                        // sheer near its lip
        return Math.max(Math.max(cone, lobes), cliff) + 2.5f * (writer.noise(x * 0.14f, z * 0.14f, 21) - 0.5f) * 2f;
    }

    private void island() {
        int half = 56;
        // Skips all work when the isle's 113 × 113 column footprint, from the very low y bound up
        // to 0, misses the clip.
        if (!writer.touches(-half, -268435456, -half, half, 0, half)) {
            return;
        }
        forXZ(-half, -half, half, half, (x, z) -> {
            float edge = islandEdge(x, z);
            // Columns outside the shore but within 9 blocks of it get a skirt rising from the
            // ground toward the isle; skirt only builds on ground between y = -20 and -2.
            if (edge <= 0) {
                if (edge > -9f) {
                    skirt(x, z, -edge, 9f, -20);
                }
                return;
            }

            float r = (float) Math.sqrt(x * x + z * z);
            float t = Math.min(1, r / islandR(yawOf(x, z)));
            // The outer ring tops out at y = 0, the rest one block lower under the built floors.
            int top = r > 40 ? 0 : -1;
            // The floor of 2 + 1.2 × min(edge, 5) makes the rock at least 2 blocks deep at the
            // shore and 8 deep five blocks inland, whatever the cone gives.
            float depth = Math.max(islandDepth(x, z, t), 2f + 1.2f * Math.min(edge, 5f));
            // The bottom never goes below one block above the extents' lowest y, and at least one
            // block of rock always stays under top.
            int bottom = Math.max(VigilLayout.EXTENTS[1] + 1,
                    top - Math.max(1, Math.round(depth)));
            rockColumn(x, z, t, top, bottom, edge, 14);
        });
        // Chains with soul lanterns hanging under the isle.
        for (int k = 0; k < 9; k++) {
            // Nine chains on bearings 18 + 40k + 14 × rand, at range 17 + 9 × rand from the
            // centre; those outside the clip are skipped.
            int[] p = polar(18 + 40 * k + 14 * writer.rand(k, 0, 0, 65),
                    17 + 9 * writer.rand(k, 1, 0, 66));
            if (!writer.inClipXZ(p[0], p[1])) {
                continue;
            }
            float r = (float) Math.hypot(p[0], p[1]);
            float t = Math.min(1, r / islandR(yawOf(p[0], p[1])));
            int bottom = Math.max(VigilLayout.EXTENTS[1] + 1,
                    -1 - Math.max(1, Math.round(islandDepth(p[0], p[1], t))));
            int g = terrain.ground(p[0], p[1]);
            // A chain hangs only where there is no ground, or ground more than 26 blocks below the
            // rock's bottom, so its at most eight blocks of chain and lantern stay clear of the
            // surface.
            if (g == Integer.MIN_VALUE || g < bottom - 14 - 12) {
                // The lantern sits at bottom - len - 1. The second cap keeps it at or above 77
                // minus the value read from writer.origin, and a chain with fewer than 2 links is
                // dropped.
                int len = Math.min(3 + (int) (5 * writer.rand(k, 2, 0, 67)),
                        bottom - 2 - (76 - writer.origin.m_123342_()));
                if (len < 2) {
                    continue;
                }
                writer.decor(true);
                for (int i = 1; i <= len; i++) {
                    writer.set(p[0], bottom - i, p[1], CHAIN);
                }
                writer.set(p[0], bottom - len - 1, p[1], HANGING_SOUL);
                writer.decor(false);
            }
        }
    }

    /**
     * One column of isle rock from {@code top} down to {@code bottom}. It reaches down to the
     * ground when the ground lies close enough below; otherwise it may get a stalactite.
     */
    private void rockColumn(int x, int z, float t, int top, int bottom, float edge, int reach) {
        // fuzzy is the noisy reach. With reach 14 and noise 0.5 it is 14, so a column whose bottom
        // is -20 roots to ground at -34 or higher. lip stops rooting within 2.5 blocks of the
        // shore when the ground is more than 7 below, keeping the rim overhanging. Ground at or
        // above top never roots.
        int g = terrain.ground(x, z);
        float fuzzy = reach * (0.6f + 0.8f * writer.noise(x * 0.15f, z * 0.15f, 66));
        boolean lip = g != Integer.MIN_VALUE && edge < 2.5f && bottom - g > 7;
        boolean root = g != Integer.MIN_VALUE && g >= bottom - fuzzy && g < top && !lip;
        // A rooted column fills down to the ground and passes that height to rock() for its blend.
        // Otherwise it stops at bottom and may grow a stalactite, written with decor set to true.
        rock(x, z, top, root ? g : bottom, edge, root ? g : Integer.MIN_VALUE);
        if (!root) {
            writer.decor(true);
            stalactite(x, z, t, bottom, g);
            writer.decor(false);
        }
    }

    /**
     * Fills a column from {@code base} to {@code top} with the isle's rock mix: end stone,
     * blackstone, deepslate and obsidian bands, crying obsidian veins and amethyst near the skin.
     * Above a known {@code ground} (MIN_VALUE for none) the lowest blocks use a plainer mix.
     */
    private void rock(int x, int z, int top, int base, float edgeDist, int ground) {
        // blend is ground + 5 + 5 × noise; below it the plainer end stone mix is used, so rooted
        // columns change look near their foot. With no ground, blend is MIN_VALUE and never
        // applies.
        int blend = ground == Integer.MIN_VALUE ? Integer.MIN_VALUE
                : ground + 5 + (int) (5 * writer.noise(x * 0.2f, z * 0.2f, 62));
        for (int y = Math.max(base, writer.clipY0(base)); y <= Math.min(top, writer.clipY1(top)); y++) {
            // skin marks the lowest two blocks and columns within 1.5 of the shore. There crying
            // obsidian is 2.8% likely instead of 1%, and amethyst takes the next 0.8%.
            boolean skin = y - base < 2 || edgeDist < 1.5f;
            float r = writer.rand(x, y, z, 6);
            BlockState block;
            // Only the exposed ring topped at y = 0 gets the surface mix; columns topped at -1 sit
            // under the built floors.
            if (y == top && top == 0) {
                block = r < 0.05f ? CALCITE : r < 0.09f ? END_BRICKS : END_STONE;
            } else if (y < blend) {
                block = r < 0.06f ? BLACKSTONE : r < 0.085f ? OBSIDIAN : END_STONE;
            } else {
                // band blends two noise fields that shift with y, so the strata tilt. Its
                // thresholds give end stone below 0.37, then blackstone, deepslate, obsidian and
                // one more block up to 0.74, and blackstone above that.
                float band = 0.6f * writer.noise(x * 0.09f + y * 0.05f, z * 0.09f - y * 0.04f, 31)
                        + 0.4f * writer.noise(x * 0.05f - y * 0.13f, z * 0.05f + y * 0.11f, 32);
                if (r < (skin ? 0.028f : 0.010f)) {
                    block = CRYING;
                } else if (skin && r < 0.036f) {
                    block = AMETHYST;
                } else if (band < 0.37f) {
                    block = END_STONE;
                } else if (band < 0.50f) {
                    block = BLACKSTONE;
                } else if (band < 0.58f) {
                    block = DEEPSLATE;
                } else if (band < 0.68f) {
                    block = OBSIDIAN;
                } else if (band < 0.74f) {
                    block = Blocks.f_152551_.m_49966_();
                } else {
                    block = BLACKSTONE;
                }
            }
            writer.set(x, y, z, block);
        }
    }

    /**
     * Stalactites under the isle, grouped in 2×2 cells: a rare cell gets one main stalactite
     * tipped with a lightning rod or amethyst cluster, and shorter obsidian-tipped ones beside it.
     */
    private void stalactite(int x, int z, float t, int bottom, int ground) {
        // Only the middle of the underside grows them: t must lie strictly between 0.15 and 0.95.
        if (t <= 0.15f || t >= 0.95f) {
            return;
        }
        // The arithmetic shift groups columns into 2 × 2 cells even for negative coordinates: x =
        // -2 and -1 both give -1, and 0 and 1 give 0. Only cells whose rand falls under 0.02 carry
        // stalactites.
        int cx = x >> 1, cz = z >> 1;
        if (writer.rand(cx, 0, cz, 77) >= 0.02f) {
            return;
        }
        // The main length is 5 + 13 × rand. main picks which of the cell's four columns, indexed
        // (x & 1) + 2 × (z & 1), is the long one. The other three get (0.25 + 0.30 × rand) of its
        // length, at least 2.
        int len = 5 + (int) (writer.rand(cx, 1, cz, 78) * 13);
        int main = (int) (writer.rand(cx, 2, cz, 79) * 4);
        boolean isMain = (x & 1) + 2 * (z & 1) == main;
        if (!isMain) {
            len = Math.max(2, Math.round(len * (0.25f + 0.30f * writer.rand(x, 3, z, 80))));
        }
        // The caps keep the tip above the extents' floor, at least 7 blocks above any ground, and
        // above the same height limit as the chains.
        len = Math.min(len, bottom - (VigilLayout.EXTENTS[1] + 1));
        if (ground != Integer.MIN_VALUE) {
            len = Math.min(len, bottom - ground - 7);
        }
        len = Math.min(len, bottom - (76 - writer.origin.m_123342_()));
        if (len < 2) {
            return;
        }
        // From the top down: end stone for the first two blocks, blackstone, then obsidian over
        // the last 40 percent. The tip is a downward lightning rod (rand under 0.35) or an
        // amethyst cluster on the main stalactite, and obsidian on the others.
        for (int k = 1; k <= len; k++) {
            int y = bottom - k;
            BlockState block;
            if (k == len) {
                block = !isMain ? OBSIDIAN
                        : writer.rand(cx, 4, cz, 81) < 0.35f ? ROD_DOWN : CLUSTER_DOWN;
            } else if (k > len * 0.6f) {
                block = OBSIDIAN;
            } else if (k < 3) {
                block = END_STONE;
            } else {
                block = BLACKSTONE;
            }
            writer.set(x, y, z, block);
        }
    }

    /**
     * A rock slope rising from the ground towards a feature, d blocks out from its edge and fading
     * out at {@code width}. Only ground between {@code minGround} and y = -2 is built up.
     */
    private void skirt(int x, int z, float d, float width, int minGround) {
        // Only builds on ground from minGround up to y = -2; with no ground there is nothing to
        // rest on.
        int g = terrain.ground(x, z);
        if (g == Integer.MIN_VALUE || g < minGround || g >= -1) {
            return;
        }
        // t is 1 at the feature's edge and 0 at width out. The slope rises 0.7 × t^1.5 of the way
        // from the ground toward y = 0, plus noise. Example: ground at -10 right at the edge
        // reaches about -3, and half way out (t = 0.5) about -8.
        float t = 1 - d / width;
        int h = g + Math.round(-g * 0.70f * t * (float) Math.sqrt(t)
                + 3f * (writer.noise(x * 0.25f, z * 0.25f, 61) - 0.5f));
        for (int y = g + 1; y <= Math.min(h, -2); y++) {
            float r = writer.rand(x, y, z, 63);
            writer.set(x, y, z, r < 0.08f ? BLACKSTONE : r < 0.11f ? OBSIDIAN : END_STONE);
        }
    }

    // ---- Spire pedestals ---------------------------------------------------------------

    private float pedestalR(int i, float dx, float dz) {
        // The radius is 7.5 + 3.2 × (noise - 0.5), with the noise sampled by bearing around the
        // spire centre, so each outline is wavy; the index offsets the noise so each pedestal
        // differs.
        return 7.5f + 1.6f * (writer.noise(yawOf(dx, dz) / 20f, i * 3.1f, 13) - 0.5f) * 2f;
    }

    private void spireIslands() {
        for (int i = 0; i < 4; i++) {
            int[] c = VigilLayout.spireCenter(i);
            int half = 14;
            // Each pedestal is tested against the clip on its own, over a 29-column square.
            if (!writer.touches(c[0] - half, -268435456, c[1] - half,
                    c[0] + half, 0, c[1] + half)) {
                continue;
            }
            int si = i;
            forXZ(c[0] - half, c[1] - half, c[0] + half, c[1] + half, (x, z) -> {
                float dx = x - c[0], dz = z - c[1];
                float r = (float) Math.sqrt(dx * dx + dz * dz);
                float rr = pedestalR(si, dx, dz);
                if (r > rr) {
                    // A ring up to 4 blocks outside the pedestal gets a narrower skirt that may
                    // start as low as y = -44.
                    if (r < rr + 4) {
                        skirt(x, z, r - rr, 4f, -44);
                    }
                    return;
                }
                float t = r / rr;
                // Depth is 3 at the rim and up to 3 + 17 × (0.85 + 0.3 × noise) at the centre. A
                // reach of 40 lets these columns root to ground much farther below than the isle's
                // 14.
                float depth = 3f + 17f * (float) Math.pow(1 - t, 0.8)
                        * (0.85f + 0.3f * writer.noise(x * 0.2f, z * 0.2f, 18));
                rockColumn(x, z, t, 0, -Math.max(1, Math.round(depth)), rr - r, 40);
            });
        }
    }

    // ---- Constellations: starlit dots joined by inlay lines ----------------------------

    private void planConstellations() {
        // Four constellations, one per even 45° lane, centred on bearings 22.5, 112.5, 202.5 and
        // 292.5. Each has five stars stepping out from radius 6 to 22.5, jittered by (rand - 0.5)
        // × 28 degrees and (rand - 0.5) × 2.2 in radius, and joined in sequence by lines.
        float[] radii = {6, 10, 14.5f, 18.5f, 22.5f};
        for (int lane = 0; lane < 8; lane += 2) { // even lanes only
            int[][] pts = new int[radii.length][];
            for (int k = 0; k < radii.length; k++) {
                float ang = lane * 45f + 22.5f + (writer.rand(lane, k, 0, 90) - 0.5f) * 28f;
                float r = radii[k] + (writer.rand(lane, k, 1, 91) - 0.5f) * 2.2f;
                pts[k] = polar(ang, r);
                stars.add(key(pts[k][0], pts[k][1]));
            }
            for (int k = 0; k + 1 < pts.length; k++) {
                bresenham(pts[k], pts[k + 1]);
            }
            // One extra star to one side, joined to the lane's middle star.
            int[] extra = polar(lane * 45f + 22.5f + (writer.rand(lane, 9, 2, 92) < 0.5f ? -16 : 16),
                    12 + writer.rand(lane, 9, 3, 93) * 6);
            stars.add(key(extra[0], extra[1]));
            bresenham(pts[2], extra);
        }
    }

    private void bresenham(int[] a, int[] b) {
        // All-octant integer Bresenham line that records both endpoints. Example: (0, 0) to (3, 1)
        // records (0, 0), (1, 0), (2, 1) and (3, 1).
        int x0 = a[0], z0 = a[1], x1 = b[0], z1 = b[1];
        int dx = Math.abs(x1 - x0), dz = -Math.abs(z1 - z0);
        int sx = x0 < x1 ? 1 : -1, sz = z0 < z1 ? 1 : -1;
        int err = dx + dz;
        while (true) {
            lines.add(key(x0, z0));
            if (x0 == x1 && z0 == z1) {
                break;
            }
            int e2 = 2 * err;
            if (e2 >= dz) {
                err += dz;
                x0 += sx;
            }
            if (e2 <= dx) {
                err += dx;
                z0 += sz;
            }
        }
    }

    // ---- The arena (y = 0 floor) --------------------------------------------------------

    private BlockState floorAt(int x, int z, double r) {
        // Checks run in priority order, so constellations override the fixed pattern and the
        // random speckle only touches leftover stone.
        long k = key(x, z);
        if (stars.contains(k)) {
            return STARLIT;
        }
        if (lines.contains(k)) {
            return INLAY;
        }
        // Fixed pattern by radius: a solid centre under 1.6, an inlay ring from 2 to 3, four
        // starlit points on the axes at radius 4, and trace rings at 8 and 16.5 plus an edge band
        // beyond 24.45.
        if (r < 1.6) {
            return NIGHTSTONE;
        }
        if (r >= 2.0 && r < 3.0) {
            return INLAY;
        }
        if (Math.abs(r - 4) < 0.5 && (x == 0 || z == 0)) {
            return STARLIT;
        }
        if (Math.abs(r - 8) < 0.5 || Math.abs(r - 16.5) < 0.5 || r > 24.45) {
            return TRACE;
        }
        double yaw = yawOf(x, z);
        // Spokes every 45°: the angular distance to the nearest spoke, in radians times r, is the
        // sideways distance in blocks. The spoke therefore stays about one block wide at any
        // radius beyond 3.5.
        if (r > 3.5 && Math.toRadians(offGrid(yaw, 45)) * r < 0.5) {
            return TRACE;
        }
        // Columns in lanes flagged by VigilLayout.starredLane have a 2.2% starlit speckle; the
        // others have a 1% trace speckle.
        int lane = VigilLayout.laneOf(x, z);
        if (VigilLayout.starredLane(lane)) {
            if (writer.rand(x, 0, z, 40) < 0.022f) {
                return STARLIT;
            }
        } else if (writer.rand(x, 0, z, 41) < 0.010f) {
            return TRACE;
        }
        return NIGHTSTONE;
    }

    private void arenaFloor() {
        // Lays the disc to radius 25.5 at y = 0 with a tile layer at -1; the kerb and terrace take
        // over beyond it.
        if (!writer.touches(-26, -1, -26, 26, 0, 26)) {
            return;
        }
        forXZ(-26, -26, 26, 26, (x, z) -> {
            double r = Math.sqrt(x * x + z * z);
            if (r > 25.5) {
                return;
            }
            writer.set(x, 0, z, floorAt(x, z, r));
            writer.set(x, -1, z, DTILES);
        });
    }

    // ---- The rim: a kerb with a gap at the gate and lantern posts ----------------------

    private void rim() {
        if (!writer.touches(-27, 0, -27, 27, 3, 27)) {
            return;
        }
        forXZ(-27, -27, 27, 27, (x, z) -> {
            double r = Math.sqrt(x * x + z * z);
            if (r <= 25.5 || r > 26.6) {
                return;   // the kerb only rings the arena
            }
            writer.set(x, 0, z, RIM);
            // The kerb's second course is left out where z < 0 and |x| ≤ 2, the five-wide gap in
            // front of the gate.
            boolean gate = z < 0 && Math.abs(x) <= 2;
            if (!gate) {
                writer.set(x, 1, z, RIM);
            }
        });
        // Posts stand at the eight compass bearings at radius 26. k = 4 is bearing 180, which
        // polar places at (0, -26) in the gate gap.
        for (int k = 0; k < 8; k++) {
            if (k != 4) {                                  // no post in the gate gap
                int[] p = polar(k * 45f, 26);
                writer.set(p[0], 2, p[1], RIM);
                writer.set(p[0], 3, p[1], SOUL_LANTERN);
            }
        }
        // The inscription replaces the kerb block at the south point (0, 26), under the k = 0
        // post, and faces north into the arena.
        writer.set(0, 1, 26, inscription(15, Direction.NORTH));
    }

    // ---- The terrace ring around the arena at y = 0 -------------------------------------

    private void terrace() {
        int half = 48;
        if (!writer.touches(-half, 0, -half, half, 1, half)) {
            return;
        }
        forXZ(-half, -half, half, half, (x, z) -> {
            BlockState block;
            double r = Math.sqrt(x * x + z * z);
            // Bands by radius: the arena inside 26.6 is skipped; 26.6 to 27.7 is tiles; 38.8 to
            // 40.4 is polished with 12% chiseled; beyond 40.4 is the ragged fringe. The bricks in
            // between carry tile spokes every 22.5°, about 1.1 blocks wide.
            if (r <= 26.6) {
                return;                                      // the arena laid its own floor
            } else if (r > 40.4) {
                fringe(x, z, r);                             // ragged outer edge
                return;
            } else if (r < 27.7) {
                block = DTILES;                             // the kerb ring
            } else if (r > 38.8) {
                block = writer.rand(x, 0, z, 51) < 0.12f ? CHISELED : POLISHED; // outer ring
            } else if (Math.toRadians(offGrid(yawOf(x, z), 22.5)) * r < 0.55) {
                block = DTILES;                             // spokes every 22.5°
            } else {
                block = writer.rand(x, 0, z, 50) < 0.07f ? CRACKED : BRICKS;
            }
            writer.set(x, 0, z, block);
        });
    }

    /**
     * The terrace's outer edge: paving that breaks up with distance, with the odd slab or
     * amethyst cluster. Skipped near the isle's shore and around buildings.
     */
    private void fringe(int x, int z, double r) {
        if (islandEdge(x, z) < 1.5f || nearBuilding(x, z)) {
            return;
        }
        // frac is 0 at r = 40 and 1 at 44.5. A column is paved while the noise grain is at least
        // 0.9 × frac + 0.08, so paving thins outward and stops at 44.5. Unpaved columns have a
        // 0.8% chance of an amethyst cluster.
        double frac = (r - 40.0) / 4.5;
        float grain = writer.noise(x * 0.35f, z * 0.35f, 53);
        if (frac < 1 && grain >= frac * 0.9 + 0.08) {
            float k = writer.rand(x, 0, z, 52);
            writer.set(x, 0, z, k < 0.35f ? CRACKED : k < 0.7f ? BRICKS
                    : k < 0.9f ? POLISHED : BLACKSTONE);
            if (writer.rand(x, 1, z, 54) < 0.03f) {
                writer.set(x, 1, z, SLAB);
            }
        } else if (writer.rand(x, 1, z, 55) < 0.008f) {
            writer.set(x, 1, z, CLUSTER_UP);
        }
    }

    /** Whether a column lies near the moonwell, chapel, throne, avenue or a spire bridge. */
    private static boolean nearBuilding(int x, int z) {
        // Discs around the moonwell (36, 0), the chapel and the throne, a rectangle over the house
        // at x 41 to 49, and a strip along the avenue beyond z = -26 toward the gate. Each bridge
        // also counts from 37 blocks out to 3.5 to each side.
        if (Math.hypot(x - 36, z) < 9.5
                || (x >= 41 && x <= 49 && Math.abs(z) <= 4)
                || Math.hypot(x - -38, z) < 8.5
                || Math.hypot(x, z - 38) < 10) return true;
        if (Math.abs(x) <= 5 && z < -26) return true;
        for (float yaw : VigilLayout.SPIRE_YAWS) {
            double a = Math.toRadians(yaw);
            double fx = -Math.sin(a), fz = Math.cos(a);
            if (x * fx + z * fz > 37 && Math.abs(x * fz - z * fx) <= 3.5) return true;
        }
        return false;
    }

    // ---- The colonnade: four quarter arcades ---------------------------------------------

    private static final float[] COLUMN_YAWS = {22.5f, 37.5f, 52.5f, 67.5f}; // column yaws per quadrant

    private void colonnade() {
        int half = 34;
        if (!writer.touches(-half, 1, -half, half, 13, half)) {
            return;
        }
        forXZ(-half, -half, half, half, (x, z) -> {
            double r = Math.sqrt(x * x + z * z);
            if (r < 29.6 || r > 32.4) {
                return;
            }
            float yaw = yawOf(x, z);
            // yawOf's [0, 360) range makes floor(yaw / 90) a quadrant index from 0 to 3.
            float quadrant = (float) (Math.floor(yaw / 90) * 90);
            float local = yaw - quadrant;
            if (local < COLUMN_YAWS[0] || local > COLUMN_YAWS[3]) {
                return; // the gaps around the four axes stay open
            }
            // pos counts column spacings from the first column, and its fraction t drives the
            // arch. The underside sits at y = 9 over a column (t = 0) and rises to 12 at mid-span
            // (t = 0.5), where a chiseled keystone caps it below the tile course at 13.
            float pos = (local - COLUMN_YAWS[0]) / 15f;          // 0..3, integer at full columns
            float t = pos - (float) Math.floor(pos);
            int bottom = 9 + Math.round(3f * (float) Math.sin(Math.PI * t)); // arches between columns
            for (int y = Math.max(bottom, writer.clipY0(bottom)); y <= writer.clipY1(13); y++) {
                writer.set(x, y, z, y == 13 ? DTILES
                        : (t > 0.42f && t < 0.58f && y >= 12 ? CHISELED : BRICKS));
            }
        });
        // The columns with their bases and capitals.
        for (int qd = 0; qd < 4; qd++) {
            for (int j = 0; j < COLUMN_YAWS.length; j++) {
                int[] c = polar(qd * 90f + COLUMN_YAWS[j], 31);
                // Each column has a 3 × 3 chiseled base at y = 1, a chiseled capital at 11 with
                // bricks at 12, and a plus-shaped quartz shaft from 2 to 10 between them.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        writer.set(c[0] + dx, 1, c[1] + dz, CHISELED);
                        writer.set(c[0] + dx, 11, c[1] + dz, CHISELED);
                        writer.set(c[0] + dx, 12, c[1] + dz, BRICKS);
                        if (Math.abs(dx) + Math.abs(dz) <= 1) {
                            column(c[0] + dx, 2, 10, c[1] + dz, QPILLAR);
                        }
                    }
                }
                // A hanging soul lantern under each arch.
                if (j < COLUMN_YAWS.length - 1) {
                    // Arch midpoints lie 7.5° past each column, and only the three gaps inside a
                    // quadrant get a lantern. The chain at 11 hangs under the arch's highest
                    // underside at 12.
                    int[] apex = polar(qd * 90f + COLUMN_YAWS[j] + 7.5f, 31);
                    writer.set(apex[0], 11, apex[1], CHAIN);
                    writer.set(apex[0], 10, apex[1], HANGING_SOUL);
                }
            }
        }
    }

    // ---- The gate ------------------------------------------------------------------------

    private void gate() {
        if (!writer.touches(-9, 0, -35, 9, 31, -27)) {
            return;
        }
        // Two mirrored towers: x runs 3 to 7 on each side, z -33 to -29, y 1 to 21. They have
        // chiseled courses at 1, 7, 13 and 20, quartz pillars on the four corners and a cap at 22.
        // The passage between them is x -2 to 2.
        for (int side = -1; side <= 1; side += 2) {
            for (int ax = 3; ax <= 7; ax++) {
                int x = ax * side;
                for (int z = -33; z <= -29; z++) {
                    boolean corner = (ax == 3 || ax == 7) && (z == -33 || z == -29);
                    for (int y = 1; y <= 21; y++) {
                        BlockState block;
                        if (y == 1 || y == 7 || y == 13 || y == 20) {
                            block = CHISELED;
                        } else if (corner) {
                            block = QPILLAR;
                        } else {
                            block = writer.rand(x, y, z, 60) < 0.06f ? CRACKED : BRICKS;
                        }
                        writer.set(x, y, z, block);
                    }
                    writer.set(x, 22, z, SMQ);
                }
            }
            // A polished plinth at y = 1, one block out from each tower's two z faces and its
            // outer x face.
            for (int ax = 3; ax <= 8; ax++) {
                writer.set(ax * side, 1, -34, POLISHED);
                writer.set(ax * side, 1, -28, POLISHED);
            }
            for (int z = -34; z <= -28; z++) {
                writer.set(8 * side, 1, z, POLISHED);
            }
            for (int ax = 4; ax <= 6; ax++) {
                for (int z = -32; z <= -30; z++) {
                    writer.set(ax * side, 23, z, POLISHED);
                }
            }
            writer.set(5 * side, 24, -31, CHQ);
            writer.set(5 * side, 25, -31, ROD_UP);
            writer.set(5 * side, 9, -34, CHISELED);
            writer.set(5 * side, 10, -34, SOUL_LANTERN);
            writer.set(3 * side, 3, -31, inscription(side > 0 ? 0 : 1, side > 0 ? Direction.WEST : Direction.EAST));
        }
        // The block over the passage between the towers, its underside arched.
        for (int x = -2; x <= 2; x++) {
            // The underside height is 10 + 7 × (1 - (|x|/3)^1.6)^0.7, rounded: 17 at the centre,
            // 16 at |x| = 1 and 14 at |x| = 2. The passage stays open below those heights.
            int yIn = 10 + Math.round(7f * (float) Math.pow(
                    Math.max(0, 1 - Math.pow(Math.abs(x) / 3.0, 1.6)), 0.7));
            for (int z = -33; z <= -29; z++) {
                for (int y = yIn; y <= 19; y++) {
                    boolean face = z == -33 || z == -29;      // quartz trim along the arch on both faces
                    writer.set(x, y, z, face && y <= yIn + 1 ? QBRICKS : BRICKS);
                }
                writer.set(x, 20, z, CHISELED);
                writer.set(x, 21, z, BRICKS);
            }
        }
        // Chiseled quartz marks the arch key on both faces. The lantern at 15 hangs inside the
        // opening, below the centre underside at 17.
        writer.set(0, 17, -33, CHQ);
        writer.set(0, 17, -29, CHQ);
        writer.set(0, 16, -31, CHAIN);
        writer.set(0, 15, -31, HANGING_SOUL);
        // A gold crescent on top of the gate.
        crescent(0, 22, -31, 1, 0, 5.2, 4.2, 1.7, GOLD);
        writer.set(0, 25, -31, SEA_LANTERN);
        writer.set(0, 26, -31, ROD_UP);
        writer.set(-1, 25, -31, Blocks.f_50489_.m_49966_()
                .m_61124_(BlockStateProperties.f_61372_, Direction.WEST));
        writer.set(1, 25, -31, Blocks.f_50489_.m_49966_()
                .m_61124_(BlockStateProperties.f_61372_, Direction.EAST));
    }

    // ---- The avenue outside the gate -----------------------------------------------------

    private void avenue() {
        // Paves from the gate plinth's row at z = -34 to z = -47, just short of the stair's first
        // row at -48, with tile edges.
        if (!writer.touches(-4, 0, -48, 4, 3, -34)) {
            return;
        }
        for (int z = -47; z <= -34; z++) {
            for (int x = -3; x <= 3; x++) {
                // z % 4 is 0 for negative multiples of 4 as well, so the centre marks and the
                // floorMod lantern posts fall on the same rows: -44, -40 and -36.
                writer.set(x, 0, z, Math.abs(x) == 3 ? DTILES
                        : (z % 4 == 0 && x == 0 ? CHISELED : BRICKS));
            }
            if (Math.floorMod(z, 4) == 0) {
                for (int side = -1; side <= 1; side += 2) {
                    writer.set(4 * side, 0, z, DTILES);
                    writer.set(4 * side, 1, z, POLISHED);
                    writer.set(4 * side, 2, z, SOUL_LANTERN);
                }
            }
        }
    }

    // ---- The stair down to the landing ---------------------------------------------------

    private void stair() {
        int cz = landingZ;
        int ly = landingY;
        // The test spans from the stair head back past the landing's far edge (landingZ - 9) and
        // down to the very low y bound, so it covers the piers and the moonbeam.
        if (!writer.touches(-8, -268435456, cz - 9, 8, 8, -48)) {
            return;
        }
        // One row per block southward, each half a block lower, with kerbs, alternating lanterns
        // and a pier or hanging lantern every eighth row.
        for (int i = 0; i < stairRows; i++) {
            int z = -48 - i;
            // Per-row clip test, with one row of margin on each side.
            if (!writer.touches(-4, -268435456, z - 1, 4, 4, z + 1)) {
                continue;
            }
            boolean full = (i & 1) == 0;
            int topY = rowTopY(i);
            for (int x = -3; x <= 3; x++) {
                // The middle five blocks are bricks on even rows and slabs on odd rows, so each
                // pair of rows reads as a full step and a half step. The columns at x = ±3 are
                // polished kerb bases.
                writer.set(x, topY, z, Math.abs(x) <= 2 ? (full ? BRICKS : SLAB) : POLISHED);
                // Support under the row, deeper in the middle.
                int depth = Math.abs(x) <= 1 ? 5 : 3;
                for (int y = topY - 1; y >= topY - depth; y--) {
                    // The lowest support block and the outer columns are tiles, leaving a tile
                    // skin around a brick core.
                    writer.set(x, y, z, Math.abs(x) == 3 || y == topY - depth ? DTILES : BRICKS);
                }
            }
            for (int side = -1; side <= 1; side += 2) {
                writer.set(3 * side, topY + 1, z, POLISHED);          // kerb
                // Lanterns go on the kerb every fourth row from row 2, switching sides each time:
                // row 2 west (x = -3), row 6 east, row 10 west.
                if (i % 4 == 2 && (i / 4 % 2 == 0) == (side < 0)) {
                    writer.set(3 * side, topY + 2, z, SOUL_LANTERN);
                }
            }
            // Every eighth row: a pier down to the ground, or a hanging lantern where none reaches.
            if (i % 8 == 4) {
                // Rows 4, 12, 20 and so on get a 3 × 3 pier from just below the walking surface
                // when ground lies within 44 blocks. Otherwise a three-link chain hangs below the
                // 5-deep support, with a lantern at topY - 9.
                boolean bridged = pier(-1, z - 1, 1, z + 1, topY - 1, 44);
                if (!bridged) {
                    writer.soft(true);
                    for (int k = 1; k <= 3; k++) {
                        writer.set(0, topY - 5 - k, z, CHAIN);
                    }
                    writer.set(0, topY - 9, z, HANGING_LANTERN);
                    writer.soft(false);
                }
            }
        }
        // A path from the end of the stair to the landing.
        for (int z = cz + 6; z <= -48 - stairRows; z++) {
            for (int x = -2; x <= 2; x++) {
                writer.set(x, ly, z, BRICKS);
                writer.set(x, ly - 1, z, DTILES);
            }
        }
        // The landing: a round platform on a rock mass, rooted to the ground when allowed.
        forXZ(-7, cz - 7, 7, cz + 7, (x, z) -> {
            // Rock under the disc runs from ly - 3 at its rim down to ly - 17 at its centre, the
            // same rockBottom that moonbeam() uses.
            double r = Math.hypot(x, z - cz);
            if (r > 6.5) {
                return;
            }
            float t = (float) (r / 6.5);
            int bottom = ly - 1 - Math.round(2f + 14f * (float) Math.pow(1 - t, 1.3));
            int g = terrain.ground(x, z);
            // A column roots only if the landing as a whole is rooted, and its own ground lies no
            // more than 24 blocks under its bottom and below the floor.
            boolean root = landingRooted && g != Integer.MIN_VALUE && g >= bottom - 24 && g < ly;
            writer.soft(true);
            rock(x, z, ly - 1, root ? g : bottom, 6.5f - (float) r,
                    root ? g : Integer.MIN_VALUE);
            writer.soft(false);
            // The top layer is calcite beyond radius 5.4, chiseled quartz under 1.5, and bricks
            // between.
            writer.set(x, ly, z, r > 5.4 ? CALCITE : r < 1.5 ? CHQ : BRICKS);
        });
        // Two posts on the landing, each with an inscription.
        for (int side = -1; side <= 1; side += 2) {
            int ox = 4 * side;
            for (int y = ly + 1; y <= ly + 6; y++) {
                writer.set(ox, y, cz, y == ly + 6 ? GOLD : DTILES);
            }
            writer.set(ox, ly + 7, cz, ROD_UP);
            writer.set(ox - side, ly + 2, cz, inscription(side > 0 ? 2 : 3,
                    side > 0 ? Direction.WEST : Direction.EAST));
        }
        // An unrooted landing gets a moonbeam up to it.
        if (!landingRooted) {
            moonbeam(cz, ly);
        }
    }

    /**
     * Builds a stone pier from {@code y0} down to the ground under the rectangle when the ground
     * lies less than {@code reach} below; returns whether it did.
     */
    private boolean pier(int x0, int z0, int x1, int z1, int y0, int reach) {
        // Decides from the noise ground at the rectangle's centre. There is no pier when that
        // ground is missing, more than reach below y0, or at or above y0. Example: y0 = -10 with
        // reach 44 accepts ground from -54 to -11.
        int groundY = terrain.noiseGround((x0 + x1) / 2, (z0 + z1) / 2);
        if (groundY == Integer.MIN_VALUE || groundY < y0 - reach || groundY >= y0) return false;
        writer.soft(true);
        forXZ(x0, z0, x1, z1, (x, z) -> {
            int groundHere = terrain.ground(x, z);
            // Each column fills from y0 down to just above its own ground, or the centre's ground
            // where its own is missing or not below y0. The lowest two blocks are polished
            // footings and the rim columns are tiles.
            if (groundHere == Integer.MIN_VALUE || groundHere >= y0) groundHere = groundY;
            boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
            for (int y = y0; y > groundHere; y--) {
                writer.set(x, y, z, y - groundHere <= 2 ? POLISHED : edge ? DTILES : BRICKS);
            }
        });
        writer.soft(false);
        return true;
    }

    /**
     * A moonbeam column up to the landing: from a small plaza on the ground when the ground lies
     * within range below, otherwise from a fixed depth.
     */
    private void moonbeam(int cz, int ly) {
        // rockBottom is the bottom of the landing's centre rock. The beam rises from the ground
        // only if that ground lies below it and less than 160 blocks down.
        int rockBottom = ly - 17;
        int groundCz = terrain.noiseGround(0, cz);
        boolean grounded = groundCz != Integer.MIN_VALUE && groundCz < rockBottom
                && groundCz > rockBottom - 160;
        writer.soft(true);
        if (grounded) {
            // A 3 × 3 plaza at the centre's ground height. Lower columns are filled with end stone
            // up to it, four blocks of headroom are cleared above it, and the beam rises from the
            // middle to two blocks above the landing floor.
            forXZ(-1, cz - 1, 1, cz + 1, (x, z) -> {
                int groundHere = terrain.ground(x, z);
                if (groundHere != Integer.MIN_VALUE) {
                    for (int y1 = groundHere + 1; y1 < groundCz; y1++) {
                        writer.set(x, y1, z, END_STONE);    // fill up to the plaza level
                    }
                }
                for (int y1 = groundCz + 1; y1 <= groundCz + 4; y1++) {
                    writer.clear(x, y1, z);                // headroom over the plaza
                }
                if (x == 0 && z == cz) {
                    writer.set(x, groundCz, z, CHQ);
                    for (int y1 = groundCz + 1; y1 <= ly + 2; y1++) {
                        writer.set(0, y1, cz, MOONBEAM);
                    }
                } else {
                    writer.set(x, groundCz, z, x == 0 || z == cz ? CHISELED : CALCITE);
                    // x == z - cz picks the corners (-1, -1) and (1, 1) relative to the plaza
                    // centre.
                    if (Math.abs(x) == 1 && Math.abs(z - cz) == 1 && x == z - cz) {
                        writer.set(x, groundCz + 1, z, SOUL_LANTERN);  // two corner lamps
                    }
                }
            });
        } else if (writer.inClipXZ(0, cz)) {
            // Without ground in range, the beam starts one block above the lower of ly - 34 and 62
            // minus the value read from writer.origin.
            int bottom = Math.min(rockBottom - 17, 62 - writer.origin.m_123342_());
            for (int y = bottom + 1; y <= ly + 2; y++) {
                writer.set(0, y, cz, MOONBEAM);
            }
        }
        writer.soft(false);
    }

    // ---- The throne ---------------------------------------------------------------------

    private void throne() {
        int cz = 38;
        if (!writer.touches(-10, 0, cz - 10, 10, 34, cz + 10)) {
            return;
        }
        // Three stacked discs at y 1, 2 and 3 with radii 8.5, 6.8 and 5 form the dais, each with a
        // lighter edge ring.
        forXZ(-10, cz - 10, 10, cz + 10, (x, z) -> {
            double r = Math.hypot(x, z - cz);
            if (r <= 8.5) {
                writer.set(x, 1, z, r > 7.6 ? CALCITE : POLISHED);
            }
            if (r <= 6.8) {
                writer.set(x, 2, z, r > 6.0 ? CHQ : POLISHED);
            }
            if (r <= 5.0) {
                writer.set(x, 3, z, r > 4.3 ? QBRICKS : SMQ);
            }
            // A calcite dome with deepslate ribs, gold at its base and crown.
            for (int y = Math.max(15, writer.clipY0(15));
                    y <= Math.min(22, writer.clipY1(22)); y++) {
                // The dome is a shell from 6.9 to 7.9 around (0, 15, 38). At y = 15 it is a ring
                // near radius 7.4, and by y = 22 it closes to a cap within about 3.7. The base
                // course and the top two courses are gold.
                double d = Math.sqrt(r * r + (y - 15) * (y - 15));
                if (d < 6.9 || d > 7.9) {
                    continue;
                }
                // Ribs sit every 60° starting at bearing 30, the same bearings as the six columns,
                // and stop below the gold crown.
                boolean rib = y < 21
                        && Math.toRadians(offGrid(yawOf(x, z - cz) - 30, 60)) * r < 0.55;
                writer.set(x, y, z, y == 15 ? GOLD : (y >= 21 ? GOLD : (rib ? DTILES : CALCITE)));
            }
        });
        // Steps at the front, and six quartz columns around the dais.
        BlockState step = Blocks.f_50284_.m_49966_()
                .m_61124_(StairBlock.f_56841_, Direction.SOUTH);
        // Three rows of stair blocks, all set to Direction.SOUTH, climb the dais's north side at z
        // = 29, 31 and 32 for heights 1 to 3.
        for (int x = -2; x <= 2; x++) {
            writer.set(x, 1, cz - 9, step);
            writer.set(x, 2, cz - 7, step);
            writer.set(x, 3, cz - 6, step);
        }
        for (int k = 0; k < 6; k++) {
            // Columns at radius 7.2 run from y = 2 to 14, just under the dome's gold base course.
            int[] p = polar(30 + 60f * k, 7.2);
            column(p[0], 2, 14, cz + p[1], QPILLAR);
        }
        // Lantern under the dome, and a gold crescent on top.
        writer.set(0, 21, cz, HANGING_SOUL);
        // A pillar from 23 to 25 stands on the dome's cap and carries the crescent, whose bowl
        // holds the sea lantern at 28.
        column(0, 23, 25, cz, QPILLAR);
        crescent(0, 26, cz, 1, 0, 3.8, 3.0, 1.3, GOLD);
        writer.set(0, 28, cz, SEA_LANTERN);
        writer.set(0, 29, cz, ROD_UP);
        // Inscriptions flanking the stair.
        writer.set(-3, 2, cz - 6, inscription(4, Direction.NORTH));
        writer.set(3, 2, cz - 6, inscription(5, Direction.NORTH));
        // The statue is written after the dais, so its base at y = 4 rests on the disc at 3.
        statue(cz);
    }

    /** The statue on the throne dais, with a cloak behind it. */
    private void statue(int cz) {
        // Base at y = 4.
        forXZ(-3, cz - 3, 3, cz + 3, (x, z) -> {
            // A base disc of radius 2.8 at y = 4 with a chiseled edge, plus a three-row train
            // toward +z that ends in a single indigo block.
            if (Math.hypot(x, z - cz) <= 2.8) {
                writer.set(x, 4, z, Math.hypot(x, z - cz) > 1.8 ? CHQ : SMQ);
            }
        });
        for (int z = cz + 3; z <= cz + 5; z++) {
            for (int x = -1; x <= 1; x++) if (z != cz + 5 || x == 0) writer.set(x, 4, z, x == 0 ? INDIGO : AMETHYST);
        }
        // The body: rings narrowing upward.
        float[] rad = {2.6f, 2.4f, 2.1f, 1.8f, 1.55f, 1.3f, 1.1f};
        // Seven rings from y 5 to 11 narrow from radius 2.6 to 1.1. A crying obsidian seam runs
        // down the front (negative z) centre line, and the core is obsidian. The bottom ring's
        // skin is amethyst, the diagonals are violet, and the rest is indigo with a 7% crying
        // fleck.
        for (int i = 0; i < rad.length; i++) {
            int y = 5 + i;
            for (int x = -3; x <= 3; x++) {
                for (int z = cz - 3; z <= cz + 3; z++) {
                    int dz = z - cz;
                    double d = Math.hypot(x, dz);
                    if (d > rad[i]) continue;
                    BlockState block;
                    if (dz < 0 && x == 0) block = CRYING;            // a seam down the front
                    else if (d <= rad[i] - 1) block = OBSIDIAN;      // the solid core
                    else if (y == 5) block = AMETHYST;
                    else if (Math.abs(x) == Math.abs(dz)) block = VIOLET;
                    else block = writer.rand(x, y, z, 70) < 0.07f ? CRYING : INDIGO;
                    writer.set(x, y, z, block);
                }
            }
        }
        // A gold cross at y = 12.
        writer.set(0, 12, cz, GOLD); writer.set(-1, 12, cz, GOLD); writer.set(1, 12, cz, GOLD);
        writer.set(0, 12, cz - 1, GOLD); writer.set(0, 12, cz + 1, GOLD);
        for (int x = -1; x <= 1; x++) writer.set(x, 13, cz, INDIGO);
        for (int x = -2; x <= 2; x++) writer.set(x, 14, cz, GOLD);
        writer.set(0, 15, cz, CALCITE); writer.set(0, 16, cz, CALCITE);
        for (int side = -1; side <= 1; side += 2) {
            writer.set(side, 15, cz, OBSIDIAN); writer.set(side, 16, cz, OBSIDIAN);
            writer.set(3 * side, 15, cz, GOLD);
        }
        // A calcite arm on the west side from 11 to 13. The staff on the east is calcite at 16 and
        // 17 above the gold at (3, 15), ending in a sea lantern with rods up, east and north.
        writer.set(-2, 13, cz, CALCITE); writer.set(-2, 12, cz, CALCITE); writer.set(-2, 11, cz, CALCITE);
        writer.set(3, 16, cz, CALCITE); writer.set(3, 17, cz, CALCITE);               // the staff, east
        writer.set(3, 18, cz, SEA_LANTERN); writer.set(3, 19, cz, ROD_UP);
        writer.set(4, 18, cz, Blocks.f_50489_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.EAST));
        writer.set(3, 18, cz - 1, Blocks.f_50489_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.NORTH));
        // The head.
        for (int x = -1; x <= 1; x++) writer.set(x, 17, cz, GOLD);
        writer.set(-2, 18, cz, GOLD); writer.set(2, 18, cz, GOLD);
        writer.set(0, 18, cz, GILDED);
        writer.set(0, 19, cz, ROD_UP);
        // The cloak behind: per row the inner and outer half-width, edged, with sea lantern stars.
        int[][] span = {{4,4},{4,4},{3,4},{2,5},{2,5},{0,5},{0,5},{0,5},{0,4},{2,3}};
        // This local array shadows the stars field inside this method; each entry is an (x, y) on
        // the cloak that becomes a sea lantern.
        int[][] stars = {{-4,16},{-3,14},{-4,12},{4,15},{3,13},{4,17}};
        for (int i = 0; i < span.length; i++) {
            int y = 9 + i;
            for (int x = -span[i][1]; x <= span[i][1]; x++) {
                int ax = Math.abs(x);
                if (ax < span[i][0]) continue;
                // Edge blocks are teal: the outermost column, the top row, any column beyond the
                // row below's outer width, and all of rows 9 and 10.
                boolean edge = ax == span[i][1] || i == span.length - 1
                        || (i > 0 && ax > span[i - 1][1]) || y <= 10;
                BlockState block = edge ? TEAL
                        : writer.rand(x, y, cz, 71) < 0.08f ? CRYING : OBSIDIAN;
                for (int[] st : stars) {
                    if (st[0] == x && st[1] == y) block = SEA_LANTERN;
                }
                writer.set(x, y, cz + 1, block);
                // Rows 13 to 17 within |x| ≤ 3 get a second layer at cz + 2, split between
                // obsidian and blackstone by rand.
                if (y >= 13 && y <= 17 && ax <= 3) writer.set(x, y, cz + 2, writer.rand(x, y, cz + 2, 72) < 0.5f ? OBSIDIAN : BLACKSTONE);
            }
        }
    }

    // ---- The chapel: an octagonal hall with a dome ----------------------------------------

    /** Octagonal distance from the centre. */
    private static double oct(double dx, double dz) {
        // The max of the Chebyshev distance and the Manhattan distance times 1/√2 gives a regular
        // octagon with sides facing the axes and the diagonals. Example: (5, 0) gives 5 and (4, 4)
        // about 5.66.
        return Math.max(Math.max(Math.abs(dx), Math.abs(dz)),
                (Math.abs(dx) + Math.abs(dz)) * 0.7071);
    }

    private void chapel() {
        int cx = -38;
        if (!writer.touches(cx - 8, 0, -8, cx + 8, 14, 8)) {
            return;
        }
        // Floor out to octagonal radius 6.3, walls in the outer band from y 1 to 7, and the dome
        // above.
        forXZ(cx - 8, -8, cx + 8, 8, (x, z) -> {
            int dx = x - cx;
            double o = oct(dx, z);
            if (o > 6.3) {
                return;
            }
            writer.set(x, 0, z, (dx == 0 || z == 0) ? CALCITE : DTILES);
            if (o > 5.3) {
                for (int y = 1; y <= 7; y++) {
                    // The door opens east toward the arena, three wide and four high, with a
                    // chiseled lintel at 5. Windows sit on the four diagonal faces at y 4 and 5.
                    boolean door = dx >= 5 && Math.abs(z) <= 1 && y <= 4;
                    boolean window = Math.abs(dx) > 2 && Math.abs(z) > 2 && (y == 4 || y == 5);
                    writer.set(x, y, z, door ? AIR : (window ? GLASS : (y == 1 || y == 7 ? QBRICKS
                            : (dx >= 5 && Math.abs(z) <= 1 && y == 5 ? CHISELED : BRICKS))));
                }
            }
            for (int y = 8; y <= 13; y++) {
                // ry is an ellipse profile: 6.3 at y = 8, falling to about 3.4 at y = 13. The
                // shell keeps the 1.15 just inside it; the top course is gold within 2.6 and open
                // under 1.5 as the oculus.
                double ry = 6.3 * Math.sqrt(Math.max(0, 1 - Math.pow((y - 7.5) / 6.5, 2)));
                if (y == 13 && o < 1.5) {
                    continue;   // the oculus
                }
                if (o <= ry && o > ry - 1.15) {
                    boolean rib = dx == 0 || z == 0 || Math.abs(dx) == Math.abs(z);
                    writer.set(x, y, z, y == 13 && o < 2.6 ? GOLD : (rib ? CALCITE : DTILES));
                }
            }
        });
        // A sea lantern between amethyst in the middle, with lightning rods in rings around it.
        writer.set(cx, 4, 0, SEA_LANTERN);
        writer.set(cx, 3, 0, AMETHYST);
        writer.set(cx, 5, 0, AMETHYST);
        // Sixteen points at radius 3 around the lantern at (cx, 4, 0) become upward lightning rods
        // on three rings: one horizontal, one in the x–y plane and one in the y–z plane.
        for (int k = 0; k < 16; k++) {
            double a = k * Math.PI / 8;
            int c3 = (int) Math.round(Math.cos(a) * 3);
            int s3 = (int) Math.round(Math.sin(a) * 3);
            writer.set(cx + c3, 4, s3, ROD_UP);
            if (4 + s3 >= 1) {
                writer.set(cx + c3, 4 + s3, 0, ROD_UP);
            }
            if (4 + s3 >= 1) {
                writer.set(cx, 4 + c3, s3 == 0 ? 0 : s3, ROD_UP);
            }
        }
        // Three murals on the inner walls, two inscriptions, and the hymnal on a lectern.
        mural(0, cx - 6, 3, 0, Direction.EAST);
        mural(1, cx, 3, -6, Direction.SOUTH);
        mural(2, cx, 3, 6, Direction.NORTH);
        writer.set(cx - 6, 1, 2, inscription(7, Direction.EAST));
        writer.set(cx - 6, 1, -2, inscription(8, Direction.EAST));
        // The lectern is placed only inside the clip. Its book goes in only on a real run, through
        // the block entity at the lectern's world position.
        if (writer.inClip(cx + 3, 1, 3)) {
            writer.set(cx + 3, 1, 3, Blocks.f_50624_.m_49966_()
                    .m_61124_(LecternBlock.f_54465_, Direction.WEST)
                    .m_61124_(LecternBlock.f_54467_, true));
            if (!writer.isDryRun() && writer.level.m_7702_(writer.world(cx + 3, 1, 3))
                    instanceof LecternBlockEntity lec) {
                lec.m_59536_(hymnPage());
            }
        }
    }

    /** One 3×3 mural with id {@code mural}, centred on (x, yc, z) and facing {@code front}. */
    private void mural(int mural, int x, int yc, int z, Direction front) {
        // The tile index is row × 3 + col, with row 0 at the top (yc + 1). Column 0 sits one step
        // along left and column 2 one step against it.
        Direction left = front.m_122424_().m_122428_();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int off = 1 - col;
                int px = x + left.m_122429_() * off;
                int pz = z + left.m_122431_() * off;
                int py = yc + 1 - row;
                writer.set(px, py, pz, facing(NyxBlocks.VIGIL_MURAL.get().m_49966_(), front)
                        .m_61124_(MuralBlock.MURAL, mural)
                        .m_61124_(MuralBlock.TILE, row * 3 + col));
            }
        }
    }

    /** The hymnal: a written book with three translated pages. */
    private static ItemStack hymnPage() {
        // Builds the book with the written-book tag keys title, author, a pages list and resolved
        // = true. Each page is the serialized text of a translatable component keyed
        // book.wannaboss.vigil_page1 to 3.
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", "Hymnal of the Vigil (I)");
        tag.m_128359_("author", "\u2014");
        ListTag pages = new ListTag();
        for (int i = 1; i <= 3; i++) {
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                    Component.m_237115_("book.wannaboss.vigil_page" + i))));
        }
        tag.m_128365_("pages", pages);
        tag.m_128379_("resolved", true);
        return book;
    }

    // ---- The moonwell ---------------------------------------------------------------------

    private void moonwell() {
        int gx = 36;
        // The clip box reaches x = gx + 13 to cover the house and the ladder shaft east of the
        // well.
        if (!writer.touches(gx - 9, -9, -9, gx + 13, 7, 9)) {
            return;
        }
        forXZ(gx - 9, -9, gx + 9, 9, (x, z) -> {
            int dx1 = x - gx;
            double r = Math.hypot(dx1, z);
            if (r > 8.2) {
                return;
            }
            // A pool of water to radius 3.2 over a calcite bed, lit by four sea lanterns two
            // blocks out on the axes. A calcite curb at y = 1 rings it out to 4.2.
            if (r <= 3.2) {
                writer.set(x, 0, z, WATER);
                writer.set(x, -1, z, (Math.abs(dx1) == 2 && z == 0) || (dx1 == 0 && Math.abs(z) == 2)
                        ? SEA_LANTERN : CALCITE);
            } else {
                // Outside the pool: a calcite ring between 5 and 6, a three-wide brick path
                // running west toward the arena, and polished stone elsewhere.
                writer.set(x, 0, z, r > 5.0 && r <= 6.0 ? CALCITE : (dx1 < 0 && Math.abs(z) <= 1 ? BRICKS : POLISHED));
            }
            if (r > 3.2 && r <= 4.2) {
                writer.set(x, 1, z, CALCITE);
            }
            boolean houseFront = dx1 >= 6 && Math.abs(z) <= 3;
            // A low wall at y = 1 beyond radius 7, open at the house front (dx ≥ 6, |z| ≤ 3) and
            // at the west path (|z| ≤ 1).
            if (r > 7.0 && !houseFront && (dx1 >= 0 || Math.abs(z) > 1)) {
                writer.set(x, 1, z, BRICKS);
            }
        });
        // The centre post overwrites the pool at y = 0.
        column(gx, 0, 1, 0, CALCITE);
        writer.set(gx, 2, 0, CHQ);
        writer.set(gx, 3, 0, ROD_UP);
        // Amethyst clusters on the four sides of the centre post.
        for (Direction d : new Direction[]{Direction.EAST, Direction.WEST, Direction.NORTH, Direction.SOUTH}) {
            // Each cluster sits on the neighbouring column in its direction and faces away from
            // the post.
            writer.set(gx + d.m_122429_(), 2, d.m_122431_(), Blocks.f_152492_.m_49966_()
                    .m_61124_(AmethystClusterBlock.f_152006_, d));
        }
        // A small house to the east, open toward the well.
        for (int dx = 6; dx <= 10; dx++) {
            for (int z = -3; z <= 3; z++) {
                int x = gx + dx;
                writer.set(x, 0, z, DTILES);
                boolean wall = dx == 10 || Math.abs(z) == 3;
                for (int y = 1; y <= 5; y++) {
                    writer.set(x, y, z, wall ? (y == 5 ? CHISELED : BRICKS) : AIR);
                }
                writer.set(x, 6, z, DTILES);
            }
        }
        writer.set(gx + 8, 1, -2, facing(Blocks.f_50739_.m_49966_(), Direction.NORTH));
        writer.set(gx + 9, 1, -2, facing(Blocks.f_50739_.m_49966_(), Direction.NORTH));
        writer.set(gx + 7, 1, -2, Blocks.f_50091_.m_49966_());
        // The barrel takes the moonwell_supplies loot table through container().
        container(gx + 9, 1, 2, Blocks.f_50618_.m_49966_()
                .m_61124_(BarrelBlock.f_49042_, Direction.UP), "chests/moonwell_supplies");
        writer.set(gx + 7, 5, 0, HANGING_SOUL);
        // Veil stones and an inscription in the back wall.
        writer.set(gx + 10, 1, 0, NyxBlocks.VEIL_STONE.get().m_49966_());
        writer.set(gx + 10, 2, 0, NyxBlocks.VEIL_STONE.get().m_49966_());
        writer.set(gx + 10, 3, 1, inscription(6, Direction.WEST));
        // The shaft wall at gx + 11, y = 0 is later replaced by the ladder loop, so that loop has
        // to run after this one.
        for (int dz = -1; dz <= 1; dz++) {          // a walled shaft behind the back wall
            for (int y = 0; y <= 4; y++) {
                boolean inside = dz == 0 && y >= 1 && y <= 3;
                writer.set(gx + 11, y, dz, inside ? AIR : BRICKS);
                writer.set(gx + 12, y, dz, BRICKS);
            }
        }
        writer.set(gx + 11, 4, 0, BRICKS);
        // A ladder down the shaft to the reliquary.
        for (int y = -8; y <= 2; y++) {
            writer.set(gx + 11, y, 0, Blocks.f_50155_.m_49966_()
                    .m_61124_(LadderBlock.f_54337_, Direction.WEST));
            if (y <= 0) {
                writer.set(gx + 12, y, 0, BRICKS);
                writer.set(gx + 11, y, -1, BRICKS);
                writer.set(gx + 11, y, 1, BRICKS);
                writer.set(gx + 10, y, 0, y >= -1 ? DTILES : BRICKS);
            }
        }
    }

    // ---- The reliquary: a vault under the moonwell ----------------------------------------

    private void reliquary() {
        int gx = 36;
        if (!writer.touches(gx - 6, -10, -5, gx + 11, -3, 5)) {
            return;
        }
        // An 11 × 9 vault from y -9 to -4 centred under the well, with a tiled floor and ceiling,
        // brick walls and air inside.
        for (int dx = -5; dx <= 5; dx++) {     // the vault
            for (int z = -4; z <= 4; z++) {
                for (int y = -9; y <= -4; y++) {
                    boolean shell = Math.abs(dx) == 5 || Math.abs(z) == 4 || y == -9 || y == -4;
                    writer.set(gx + dx, y, z, shell ? (y == -9 || y == -4 ? DTILES : BRICKS) : AIR);
                }
            }
        }
        // The passage air replaces the bricks moonwell() laid at gx + 10 and the vault's own east
        // wall at gx + 5, so this must run after moonwell(). It opens y -8 to -6 at z = 0, beside
        // the ladder at gx + 11.
        for (int dx = 5; dx <= 10; dx++) {     // a passage east to the ladder shaft
            for (int y = -8; y <= -6; y++) {
                writer.set(gx + dx, y, 0, AIR);
            }
        }
        // Side walls go only at y = -7; the floor and ceiling are at -9 and -5.
        for (int dx = 5; dx <= 10; dx++) {     // the passage's floor, ceiling and walls
            writer.set(gx + dx, -9, 0, DTILES);
            writer.set(gx + dx, -5, 0, DTILES);
            writer.set(gx + dx, -7, -1, BRICKS);
            writer.set(gx + dx, -7, 1, BRICKS);
        }
        // Mural 3 covers the west wall (gx - 5) from y -8 to -6, flanked by inscriptions 9 and 10.
        mural(3, gx - 5, -7, 0, Direction.EAST);
        writer.set(gx - 5, -7, 3, inscription(9, Direction.EAST));
        writer.set(gx - 5, -7, -3, inscription(10, Direction.EAST));
        // A chest at the vault's west end takes the vigil_reliquary table. Candles stand near
        // three other corners, and a lantern hangs below the ceiling.
        container(gx - 4, -8, 2, Blocks.f_50087_.m_49966_()
                .m_61124_(ChestBlock.f_51478_, Direction.EAST), "chests/vigil_reliquary");
        BlockState candle = Blocks.f_152519_.m_49966_()
                .m_61124_(CandleBlock.f_152790_, 3).m_61124_(CandleBlock.f_152791_, true);
        writer.set(gx - 4, -8, -3, candle);
        writer.set(gx + 4, -8, -3, candle);
        writer.set(gx + 4, -8, 3, candle);
        writer.set(gx, -5, 0, HANGING_SOUL);
    }

    /** A chest (or any container) that takes its loot table. */
    private void container(int x, int y, int z, BlockState state, String lootPath) {
        // Does nothing outside the clip, and on a dry run only the block is set. The loot seed
        // XORs writer.seed with a long derived from the world position, so each position gets its
        // own seed.
        if (!writer.inClip(x, y, z)) {
            return;
        }
        writer.set(x, y, z, state);
        if (writer.isDryRun()) {
            return;
        }
        BlockEntity be = writer.level.m_7702_(writer.world(x, y, z));
        if (be instanceof RandomizableContainerBlockEntity c) {
            c.m_59626_(WannabeBosses.id(lootPath), writer.seed ^ writer.world(x, y, z).m_121878_());
        }
    }

    // ---- The bridges out to the spire islands ---------------------------------------------

    private void bridges() {
        for (int i = 0; i < 4; i++) {
            float yaw = VigilLayout.SPIRE_YAWS[i];
            double rad = Math.toRadians(yaw);
            double fx = -Math.sin(rad);
            double fz = Math.cos(rad);
            int[] far = polar(yaw, 58);
            // The box runs from the origin to 58 blocks out along the bearing, padded by 3, for
            // the clip test and the loop. The deck mask inside then picks out the strip.
            int x0 = Math.min(0, far[0]) - 3, x1 = Math.max(0, far[0]) + 3;
            int z0 = Math.min(0, far[1]) - 3, z1 = Math.max(0, far[1]) + 3;
            if (!writer.touches(x0, -268435456, z0, x1, 1, z1)) {
                continue;
            }
            forXZ(x0, z0, x1, z1, (x, z) -> {
                double along = x * fx + z * fz;   // distance out from the centre along the bridge
                double perp = x * fz - z * fx;
                // The deck runs from 38 to 57.5 blocks out and 2.5 to each side. The outer columns
                // (|perp| > 1.5) are tiles with a polished rail above.
                if (along < 38 || along > 57.5 || Math.abs(perp) > 2.5) {
                    return;
                }
                double ap = Math.abs(perp);
                writer.set(x, 0, z, ap > 1.5 ? DTILES : BRICKS);
                if (ap > 1.5) {
                    writer.set(x, 1, z, POLISHED);           // railings
                }
                // The underside deepens toward the middle of the span.
                double mid = (along - 38) / 19.5;
                // under is 1 at both ends and 4 at mid-span, where 2.5 rounds up to 3.
                int under = 1 + (int) Math.round(2.5 * Math.sin(Math.PI * mid));
                for (int y = -1; y >= -under; y--) {
                    writer.set(x, y, z, ap > 1.5 ? DTILES : BRICKS);
                }
            });
            // Two piers under each bridge.
            for (int along : new int[]{46, 52}) {
                int[] p = polar(yaw, along);
                pier(p[0] - 1, p[1] - 1, p[0] + 1, p[1] + 1, -4, 40);
            }
        }
    }

    // ---- The four spires ----------------------------------------------------------------

    private void spires() {
        // Each brazier is given the world position of local (0, 1, 0), where altar() places the
        // altar, together with its spire index.
        BlockPos altar = writer.world(0, 1, 0);
        for (int i = 0; i < 4; i++) {
            int[] c = VigilLayout.spireCenter(i);
            if (writer.touches(c[0] - 10, 0, c[1] - 10, c[0] + 10, 68, c[1] + 10)) {
                tower(c[0], c[1], i, altar);
            }
        }
    }

    private void tower(int cx, int cz, int index, BlockPos altar) {
        int top = 40;
        float doorYaw = VigilLayout.SPIRE_YAWS[index] + 180;   // faces the centre
        float stairStart = doorYaw + 35;                        // stair starts 35° past the door

        // Spiral stair: one step per 22.5° wedge, half a block higher each, sixteen wedges per turn;
        // full blocks and slabs alternate.
        int lastStep = top * 2 - 1;

        // lastStep is 79. Step k has t = 1 + 0.5 × (k + 1): k = 0 is a slab at y = 1, k = 1 a full
        // block at 1, k = 2 a slab at 2, and k = 79 a full block at 40, the deck height.
        forXZ(cx - 10, cz - 10, cx + 10, cz + 10, (x, z) -> {
            double dx = x - cx;
            double dz = z - cz;
            double r = Math.hypot(dx, dz);
            float yaw = yawOf(dx, dz);
            // rel is the bearing relative to the door, wrapped into [-180, 180), and the doorway
            // spans 38°. Ribs fall 45° off the door axis every 90°, one block wide.
            double rel = wrap(yaw - doorYaw);
            boolean doorway = Math.abs(rel) < 19;
            boolean onRib = Math.toRadians(offGrid(yaw - doorYaw - 45, 90)) * r < 0.5;

            // Pedestal and battlements.
            if (r > 4.6 && r <= pedestalR(index, (float) dx, (float) dz)) {
                writer.set(x, 0, z, r > 6.6 ? POLISHED
                        : (writer.rand(x, 0, z, 73) < 0.08f ? CRACKED : BRICKS));
            }
            if (r > 5.8) {
                return;
            }
            // The outer ring from 4.6 to 5.8 has a chiseled plinth at y = 1 broken by the doorway,
            // rib pilasters up to top - 2, a chiseled course at top - 1, the deck edge and
            // merlons. Merlon sectors use 22.5° of absolute bearing, not bearing relative to the
            // door.
            if (r > 4.6) {
                if (r <= 5.5 && !doorway) {
                    writer.set(x, 1, z, CHISELED);
                }
                if (r <= 5.5 && onRib) {
                    for (int y = Math.max(2, writer.clipY0(2));
                            y <= Math.min(top - 2, writer.clipY1(top - 2)); y++) {
                        writer.set(x, y, z, QPILLAR);
                    }
                }
                if (r <= 5.3) {
                    writer.set(x, top - 1, z, CHISELED);
                }
                writer.set(x, top, z, POLISHED);
                if (r > 5.0 && (int) (yaw / 22.5f) % 2 == 0) {
                    writer.set(x, top + 1, z, BRICKS);   // merlons
                }
                return;
            }
            // Floor.
            writer.set(x, 0, z, r < 1.3 ? CHQ : DTILES);

            // Shell wall beyond r = 3.6.
            if (r > 3.6) {
                for (int y = Math.max(1, writer.clipY0(1));
                        y <= Math.min(top - 1, writer.clipY1(top - 1)); y++) {
                    if (doorway && y <= 3) {
                        writer.set(x, y, z, AIR);
                        continue;
                    }
                    int band = Math.floorMod(y, 8);
                    // Glass slits sit within 8° of the door axis and its three quarter turns, at y
                    // 4 to 6 of each 8-block band (4, 12, 20, 28, 36). The door opening above
                    // clears y 1 to 3 first.
                    boolean slit = offGrid(yaw - doorYaw, 90) < 8 && band >= 4 && band <= 6;
                    BlockState wall;
                    if (slit) {
                        wall = GLASS;
                    } else if (r > 4.0 && band <= 1 && y > 2) {
                        wall = SMQ;         // lintel courses
                    } else {
                        wall = writer.rand(x, y, z, 74) < 0.05f ? CRACKED : BRICKS;
                    }
                    writer.set(x, y, z, wall);
                }
            } else if (r <= 1.3) {
                // The central quartz column.
                for (int y = Math.max(1, writer.clipY0(1));
                        y <= Math.min(top - 1, writer.clipY1(top - 1)); y++) {
                    writer.set(x, y, z, QPILLAR);
                }
            } else {
                // The stair steps, between r = 1.3 and 3.6.
                float relS = ((yaw - stairStart) % 360 + 360) % 360;
                int wedge = (int) (relS / 22.5f);
                for (int k = wedge; k <= lastStep; k += 16) {
                    float t = 1 + 0.5f * (k + 1);
                    boolean full = t == Math.floor(t);
                    int topY = full ? (int) t - 1 : (int) Math.floor(t);
                    if (topY > top) {
                        break;
                    }
                    writer.set(x, topY, z, full ? BRICKS : SLAB);
                    writer.set(x, topY - 1, z, BRICKS);   // support under each step
                }
            }

            // Top deck, left open over the last steps of the stair.
            float relS = ((yaw - stairStart) % 360 + 360) % 360;
            int wedge = (int) (relS / 22.5f);
            boolean hatch = false;
            if (r > 1.3 && r <= 3.6) {
                // Wedges of steps 73 to 78, which are wedges 9 to 14, stay open in the deck so the
                // stair climbs through it. The final step's wedge 15 is decked over at y = top.
                for (int k = lastStep - 6; k < lastStep; k++) {
                    hatch |= wedge == Math.floorMod(k, 16);
                }
            }
            if (!hatch) {
                writer.set(x, top, z, r < 2.2 ? CALCITE : POLISHED);
            }
            if (r > 3.6 && (int) (yaw / 22.5f) % 2 == 0) {
                writer.set(x, top + 1, z, BRICKS);   // merlons
            }
        });

        // A sea lantern in the central column every eight blocks.
        for (int y = 8; y < top; y += 8) {
            writer.set(cx, y, cz, SEA_LANTERN);
        }
        // The star brazier on top, bound to the altar.
        if (writer.inClip(cx, top + 1, cz)) {
            writer.set(cx, top + 1, cz, NyxBlocks.STAR_BRAZIER.get().m_49966_());
            if (!writer.isDryRun()
                    && writer.level.m_7702_(writer.world(cx, top + 1, cz))
                    instanceof StarBrazierBlockEntity b) {
                b.bind(altar, index);
            }
        }

        // Inscription on the door side of the roof.
        int[] insc = polar(doorYaw, 4);
        writer.set(cx + insc[0], top + 1, cz + insc[1], inscription(11 + index, Direction.m_122364_(doorYaw).m_122424_()));
        // Four quartz ribs leaning in toward the centre, each hung with a soul lantern.
        for (int k = 0; k < 4; k++) {
            // Ribs rise on the four diagonals of the door axis: straight from top + 1 to top + 6
            // at radius 4, then one block in and one up at radii 3, 2 and 1. A lantern hangs under
            // the radius-3 block, and gold sits two above the radius-1 block.
            float ry = doorYaw + 45 + 90 * k;
            int[] p4 = polar(ry, 4), p3 = polar(ry, 3), p2 = polar(ry, 2), p1 = polar(ry, 1);
            column(cx + p4[0], top + 1, top + 6, cz + p4[1], QPILLAR);
            writer.set(cx + p3[0], top + 7, cz + p3[1], QPILLAR);
            writer.set(cx + p2[0], top + 8, cz + p2[1], QPILLAR);
            writer.set(cx + p1[0], top + 9, cz + p1[1], QPILLAR);
            writer.set(cx + p3[0], top + 6, cz + p3[1], CHAIN);
            writer.set(cx + p3[0], top + 5, cz + p3[1], HANGING_SOUL);
            writer.set(cx + p1[0], top + 11, cz + p1[1], GOLD);
        }
        // The central spike, topped by a gold crescent standing across the line to the centre.
        column(cx, top + 9, top + 17, cz, QPILLAR);
        writer.set(cx, top + 11, cz, GOLD);
        double len = Math.hypot(cx, cz);
        double fx = -cx / len, fz = -cz / len;      // toward the centre
        crescent(cx, top + 18, cz, fz, -fx, 4.4, 3.5, 1.5, GOLD);
        writer.set(cx, top + 21, cz, SEA_LANTERN);
        writer.set(cx, top + 22, cz, ROD_UP);
    }

    // ---- The altar ------------------------------------------------------------------------

    private void altar() {
        // Placed only inside the clip, facing south toward the throne at z = 38.
        if (!writer.inClip(0, 1, 0)) {
            return;
        }
        writer.set(0, 1, 0, NyxBlocks.SEAM_ALTAR.get().m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.SOUTH));
    }

}
