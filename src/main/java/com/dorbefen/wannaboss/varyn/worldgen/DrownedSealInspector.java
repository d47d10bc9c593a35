/*
 * Builds the seal a second time into a dry-run StructureWriter, then reads the live level to judge
 * how the real build turned out. The recorded plan map and decor set drive six checks in turn:
 * planned hard blocks, unplanned blocks inside the platform columns, the ground beneath each
 * column, rim columns covered at local y 1, a walk search to two goals, and the altar. Each check
 * appends one text line and ANDs its outcome into a single pass flag, so a failure never stops
 * later checks and the report always holds six lines. Local x and z run from -11 to 11 and become
 * world positions through plan.world.
 */
package com.dorbefen.wannaboss.varyn.worldgen;

import com.dorbefen.wannaboss.core.structure.StructureWriter;
import com.dorbefen.wannaboss.core.structure.TerrainProbe;
import com.dorbefen.wannaboss.core.structure.WalkCheck;
import com.dorbefen.wannaboss.varyn.block.VarynBlocks;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Compares a built drowned seal in the world against a dry-run of its
 * builder and reports plan coverage, leftover terrain, ground support,
 * sunk rim columns, walkability and the lock altar.
 */
public final class DrownedSealInspector {

    /**
     * Outcome of one inspection: pass is true only when every check passed, and lines holds one
     * summary per check in check order.
     */
    public record Report(boolean pass, List<String> lines) {}

    private DrownedSealInspector() {}

    /**
     * The origin, rotation and seed feed the dry run, so they must be the ones the structure was
     * built with or the plan describes a different layout; noiseCache is handed to the blind
     * terrain probe.
     */
    public static Report inspect(ServerLevel level, BlockPos origin, Rotation rot, long seed,
                                 Map<Long, Integer> noiseCache) {
        List<String> out = new ArrayList<>();
        boolean pass = true;

        // The builder writes into this dry-run writer, and the plan map and decor set read below
        // come from what it recorded.
        StructureWriter plan = StructureWriter.dryRun(level, origin, rot, seed);
        DrownedSealBuilder builder = new DrownedSealBuilder(plan,
                TerrainProbe.blind(plan, level.m_7726_().m_8481_(), noiseCache), true);
        builder.build();

        Long2ObjectMap<BlockState> map = plan.plan();
        LongSet decor = plan.decorPlan();

        // 1. Plan coverage.
        int hard = 0;
        int mismatch = 0;
        List<String> ex = new ArrayList<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (Long2ObjectMap.Entry<BlockState> e : map.long2ObjectEntrySet()) {
            long k = e.getLongKey();
            if (decor.contains(k) || e.getValue().m_60795_()) continue;
            hard++;
            m.m_122178_(BlockPos.m_121983_(k), BlockPos.m_122008_(k), BlockPos.m_122015_(k));
            BlockState have = level.m_8055_(m);
            // Planned water counts when any fluid is there; one planned block counts when air is there.
            boolean ok = (e.getValue().m_60713_(Blocks.f_49990_) && !have.m_60819_().m_76178_())
                    || (e.getValue().m_60713_(Blocks.f_50196_) && have.m_60795_())
                    || have.m_60734_() == e.getValue().m_60734_();
            if (!ok) {
                mismatch++;
                // Every mismatch is counted, but only the first six are quoted in the report line.
                if (ex.size() < 6) {
                    ex.add(m.m_123344_() + " want " + e.getValue().m_60734_().m_49954_().getString()
                            + " have " + have.m_60734_().m_49954_().getString());
                }
            }
        }
        out.add("plan: " + hard + " blocks, " + mismatch + " missing/wrong"
                + (ex.isEmpty() ? "" : " e.g. " + String.join("; ", ex)));
        // ANDing keeps pass false once any check fails, while the later checks still run and add
        // their lines.
        pass &= mismatch == 0;

        // 2. Blocks inside the shrine volume that the plan does not own:
        //    overgrowth is only counted, terrain fails the check.
        int terrainInside = 0;
        int overgrowth = 0;
        List<String> tx = new ArrayList<>();
        // The loops cover a 23 by 23 square of local columns; only columns the builder's
        // onPlatform accepts are examined, from local y 1 to 10.
        for (int x = -11; x <= 11; x++) {
            for (int z = -11; z <= 11; z++) {
                if (!DrownedSealBuilder.onPlatform(plan, x, z)) continue;
                for (int y = 1; y <= 10; y++) {
                    BlockPos p = plan.world(x, y, z);
                    // Any planned position is skipped here whatever state the plan gives it, so
                    // this check only judges blocks the plan does not own.
                    if (map.containsKey(p.m_121878_())) continue;
                    BlockState s = level.m_8055_(p);
                    // States passing the first test, and water at local y 1 only, are left out of
                    // both counts; water at y 2 or above falls through to the tests below.
                    if (s.m_60795_() || (!s.m_60819_().m_76178_() && s.m_60713_(Blocks.f_49990_) && y <= 1)) {
                        continue;
                    }
                    // Tagged or listed plant-like states only raise overgrowth and never fail the
                    // inspection; this branch is tested first, so such a state is never also
                    // counted as terrain.
                    if (s.m_204336_(BlockTags.f_13035_) || s.m_204336_(BlockTags.f_13106_)
                            || s.m_60713_(Blocks.f_50191_) || s.m_247087_()) {
                        overgrowth++;
                    } else if (s.m_60804_(level, p) || !s.m_60819_().m_76178_()) {
                        terrainInside++;
                        if (tx.size() < 5) tx.add(p.m_123344_() + " " + s.m_60734_().m_49954_().getString());
                    }
                }
            }
        }
        out.add("buried: " + terrainInside + " terrain blocks inside the shrine, "
                + overgrowth + " overgrowth blocks (trees/vines/plants grown in)"
                + (tx.isEmpty() ? "" : " e.g. " + String.join("; ", tx)));
        pass &= terrainInside == 0;

        // 3. Attachment.
        int columns = 0;
        int gaps = 0;
        List<String> gx = new ArrayList<>();
        int minY = level.m_141937_();
        for (int x = -11; x <= 11; x++) {
            for (int z = -11; z <= 11; z++) {
                if (!DrownedSealBuilder.onPlatform(plan, x, z)) continue;
                columns++;
                // On the steps, walk down from the lowest planned block of
                // the column; the pool starts below its floor.
                int start = DrownedSealLayout.inPool(x, z) ? -2
                        : DrownedSealLayout.onSteps(x, z) ? lowestOf(map, plan, x, z, 0)
                        : 0;
                // Start depth per column: pool columns begin at local y -2, step columns at the
                // lowest planned block found by lowestOf (0 when none), and all others at local y
                // 0.
                BlockPos top = plan.world(x, start, z);
                boolean gap = false;
                // The scan probes at most 40 blocks and stops above the level's minimum y; with
                // top at world y 64 and a minimum of -64 it probes 64 down to 25.
                for (int y = top.m_123342_(); y > Math.max(minY, top.m_123342_() - 40); y--) {
                    BlockState s = level.m_8055_(m.m_122178_(top.m_123341_(), y, top.m_123343_()));
                    if (natural(s)) break;
                    // A natural block ends the scan as supported; reaching the scan limit with
                    // every probed block solid also leaves gap false.
                    boolean solid = !s.m_60812_(level, m).m_83281_();
                    // In the pool the starting block itself may be open.
                    if (!solid && (!DrownedSealLayout.inPool(x, z) || y <= top.m_123342_() - 1)) {
                        gap = true;
                        break;
                    }
                }
                if (gap) {
                    gaps++;
                    if (gx.size() < 5) {
                        // m still holds the position where the scan stopped, so the example names
                        // the first open block found below the column.
                        gx.add("local " + x + "," + z + " at y" + m.m_123342_()
                                + " " + level.m_8055_(m));
                    }
                }
            }
        }
        out.add("ground: " + columns + " columns, " + gaps + " with a gap beneath"
                + (gx.isEmpty() ? "" : " at " + String.join("; ", gx)));
        pass &= gaps == 0;

        // 4. Sunk platform: rim columns (steps excluded) must not be covered
        //    by solid terrain that the plan does not own.
        int rim = 0;
        int sunk = 0;
        for (int x = -11; x <= 11; x++) {
            for (int z = -11; z <= 11; z++) {
                if (!DrownedSealBuilder.onPlatform(plan, x, z)) continue;
                if (DrownedSealLayout.onSteps(x, z)) continue;
                // A platform column is on the rim when at least one of its four side neighbours is
                // off the platform; diagonal neighbours do not count.
                boolean edge = !DrownedSealBuilder.onPlatform(plan, x + 1, z)
                        || !DrownedSealBuilder.onPlatform(plan, x - 1, z)
                        || !DrownedSealBuilder.onPlatform(plan, x, z + 1)
                        || !DrownedSealBuilder.onPlatform(plan, x, z - 1);
                if (!edge) continue;
                // rim is counted before the plan-ownership skip, so planned positions add to rim
                // but can never raise sunk.
                rim++;
                BlockPos above = plan.world(x, 1, z);
                BlockState s = level.m_8055_(above);
                if (map.containsKey(above.m_121878_())) continue;
                // Only local y 1 is tested: a state passing the level-aware test that carries
                // neither plant tag counts as covering the rim.
                if (s.m_60804_(level, above) && !s.m_204336_(BlockTags.f_13035_)
                        && !s.m_204336_(BlockTags.f_13106_)) {
                    sunk++;
                }
            }
        }
        out.add("sunk: " + rim + " rim columns, " + sunk + " covered by terrain");
        pass &= sunk == 0;

        // 5. Walk from the foot of the steps to the lock and to the alcove,
        //    one check per destination so a failure names what is out of reach.
        BoundingBox box = DrownedSealPiece.box(origin).m_191961_(3);
        // The walk is bounded by a box derived from the piece bounds, which reach 14 blocks each
        // way horizontally from the origin before the adjustment by 3.
        WalkCheck walk = new WalkCheck(level, box, 1.25, p -> false, 0.07);
        // The start is looked for only along local x 0 at the front of the steps; when none is
        // found both goals are skipped and the inspection fails.
        BlockPos start = findStand(level, plan, 0, -11);
        StringBuilder sb = new StringBuilder("walk from the foot of the steps:");
        if (start == null) {
            sb.append(" NO start found");
            pass = false;
        } else {
            String[] names = {"lock", "alcove"};
            // Goals in local x, y, z, in the same order as names; the lock goal lies two blocks
            // along z from the altar at local (0, 1, 0).
            int[][] goals = {
                    {0, 1, -2},
                    {-1, 1, 8},
            };
            // Each goal gets its own search from the same start with a limit of 400000; a goal is
            // reached once the search meets any position within one block of it, and an unreached
            // goal reports the highest position the search came to.
            for (int i = 0; i < names.length; i++) {
                WalkCheck.Result r = walk.search(start,
                        near(plan.world(goals[i][0], goals[i][1], goals[i][2])), 400_000);
                sb.append(' ').append(names[i]).append(r.reached()
                        ? "=ok(" + r.steps() + ")"
                        : "=NO(highest " + r.highest().m_123344_() + ")");
                pass &= r.reached();
            }
        }
        out.add(sb.toString());

        // 6. The lock exists and has a block entity.
        BlockPos altar = plan.world(0, 1, 0);
        // Both the altar block at local (0, 1, 0) and a block entity there are required; either
        // one alone fails this check.
        boolean lock = level.m_8055_(altar).m_60713_(VarynBlocks.STARLOCK_ALTAR.get())
                && level.m_7702_(altar) != null;
        out.add("lock: " + (lock ? "altar + block entity at " + altar.m_123344_()
                : "MISSING at " + altar.m_123344_()));
        pass &= lock;

        return new Report(pass, out);
    }

    /** Blocks the ground check accepts as natural footing and stops at. */
    static boolean natural(BlockState s) {
        // Any one listed tag or block qualifies, and a match ends the ground scan as supported.
        return s.m_204336_(BlockTags.f_144274_)
                || s.m_204336_(BlockTags.f_13029_)
                || s.m_60713_(Blocks.f_50129_)
                || s.m_60713_(Blocks.f_49994_)
                || s.m_204336_(BlockTags.f_13061_)
                || s.m_60713_(Blocks.f_220833_)
                || s.m_60713_(Blocks.f_220834_)
                || s.m_60713_(Blocks.f_50546_);
    }

    /** The lowest local y in [-3, 2] the plan places a non-air block at in
     * this column, or {@code fallback} when there is none. */
    private static int lowestOf(Long2ObjectMap<BlockState> map, StructureWriter plan,
                                int x, int z, int fallback) {
        // Only six layers, -3 to 2, are scanned; planned blocks at y -1 and 1 give -1, and a
        // column with none gives fallback.
        int best = Integer.MAX_VALUE;
        for (int y = -3; y <= 2; y++) {
            BlockState s = map.get(plan.world(x, y, z).m_121878_());
            if (s != null && !s.m_60795_()) best = Math.min(best, y);
        }
        return best == Integer.MAX_VALUE ? fallback : best;
    }

    /** A standing spot near the foot of the steps: solid below, open and dry
     * at the feet, open at the head. Searched from the top down. */
    private static BlockPos findStand(ServerLevel level, StructureWriter plan, int x, int z) {
        // Front columns are tried first, z -11 to -8, and in each y runs from 2 down to -6; the
        // first match wins, so a high spot at z -11 beats a lower one at z -10.
        for (int zz = -11; zz <= -8; zz++) {
            for (int y = 2; y >= -6; y--) {
                BlockPos p = plan.world(x, y, zz);
                BlockState below = level.m_8055_(p.m_7495_());
                if (below.m_60812_(level, p.m_7495_()).m_83281_()) continue;
                // The feet block needs an empty shape and no fluid, and the head block an empty
                // shape, so the start never stands in water.
                if (level.m_8055_(p).m_60812_(level, p).m_83281_()
                        && level.m_8055_(p).m_60819_().m_76178_()
                        && level.m_8055_(p.m_7494_()).m_60812_(level, p.m_7494_()).m_83281_()) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * The predicate matches the 3 by 3 by 3 cube of 27 positions centred on t.
     */
    private static Predicate<BlockPos> near(BlockPos t) {
        return p -> Math.abs(p.m_123341_() - t.m_123341_()) <= 1
                && Math.abs(p.m_123343_() - t.m_123343_()) <= 1
                && Math.abs(p.m_123342_() - t.m_123342_()) <= 1;
    }
}
