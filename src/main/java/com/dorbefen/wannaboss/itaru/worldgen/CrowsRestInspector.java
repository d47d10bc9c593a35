/*
 * Rebuilds the Crow's Rest plan on a dry-run StructureWriter with the same builder, probe and
 * bridge parameters the placed piece uses, then checks the live level against it in four passes:
 * planned blocks present and matching, stray blocks and fluid in the dome, how each planned
 * column's lowest block meets what lies beneath it, and walkability from the bridge landing to
 * five goals. Each pass appends one summary line to the report. Some counts clear pass, while
 * others are only reported.
 */
package com.dorbefen.wannaboss.itaru.worldgen;

import com.dorbefen.wannaboss.core.structure.ColumnProbe;
import com.dorbefen.wannaboss.core.structure.StructureWriter;
import com.dorbefen.wannaboss.core.structure.WalkCheck;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * The Crow's Rest self-check: builds the palace on a dry-run writer, then
 * compares the plan against the world and reports missing or wrong blocks,
 * foreign blocks, columns that do not rest on ground, and whether the key
 * spots can be walked to from the landing.
 */
public final class CrowsRestInspector {

    private CrowsRestInspector() {}

    /**
     * pass is true only when every gating count is zero and every walk succeeded; lines holds one
     * summary line per pass, in the order plan, foreign, ground, walk.
     */
    public record Report(boolean pass, List<String> lines) {}

    /**
     * origin, rot, seed, bridgeEnd and shoreDy must be those of the piece being checked, or the
     * plan describes a different layout than the one in the world.
     */
    public static Report inspect(ServerLevel level, BlockPos origin, Rotation rot,
                                 long seed, int bridgeEnd, int shoreDy,
                                 Map<Long, byte[]> noiseCache) {
        List<String> out = new ArrayList<>();
        boolean pass = true;
        // The writer collects the build into plan(), softPlan() and decorPlan(), which every pass
        // below reads.
        StructureWriter plan = StructureWriter.dryRun(level, origin, rot, seed);
        ColumnProbe probe = new ColumnProbe(level.m_7726_().m_8481_(),
                level.m_7726_().m_214994_(), level, noiseCache);
        new CrowsRestBuilder(plan, probe, bridgeEnd, shoreDy).build();
        Long2ObjectMap<BlockState> map = plan.plan();
        LongSet soft = plan.softPlan();
        LongSet decor = plan.decorPlan();

        // every planned non-soft block placed, and placed as drawn
        int hard = 0, mismatch = 0;
        List<String> examples = new ArrayList<>();
        // Per column, keyed with y forced to 0, this holds the lowest y of any non-decor, non-air
        // planned block; the MAX_VALUE default means the first block seen in a column always wins
        // the comparison.
        Long2IntOpenHashMap lowest = new Long2IntOpenHashMap();
        lowest.defaultReturnValue(Integer.MAX_VALUE);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (var e : map.long2ObjectEntrySet()) {
            long k = e.getLongKey();
            // m is one mutable position reused for every key, and again in the ground pass.
            m.m_122178_(BlockPos.m_121983_(k), BlockPos.m_122008_(k), BlockPos.m_122015_(k));
            boolean isAir = e.getValue().m_60795_();
            // decor blocks do not count towards a column's lowest block
            if (!decor.contains(k) && !isAir) {
                long col = BlockPos.m_121882_(m.m_123341_(), 0, m.m_123343_());
                if (m.m_123342_() < lowest.get(col)) lowest.put(col, m.m_123342_());
            }
            // Soft and air entries still shape lowest above, but they are not compared against the
            // world.
            if (soft.contains(k)) continue;
            if (isAir) continue;
            hard++;
            BlockState have = level.m_8055_(m);
            // Only blocks are compared, not full states, so the same block with other properties
            // still passes; up to six examples are kept for the line.
            if (have.m_60734_() != e.getValue().m_60734_()) {
                mismatch++;
                if (examples.size() < 6) examples.add(m.m_123344_() + " want "
                        + e.getValue().m_60734_().m_49954_().getString() + " have "
                        + have.m_60734_().m_49954_().getString());
            }
        }
        out.add(String.format("plan: %d blocks (%d terrain-independent), %d missing/wrong%s",
                map.size(), hard, mismatch,
                examples.isEmpty() ? "" : " e.g. " + String.join("; ", examples)));
        pass &= mismatch == 0;

        // ---- foreign blocks -------------------------------------------------
        // non-air blocks where the plan has nothing: inside the dome they fail
        // the check, outside they are counted on the terraces and islets
        int foreignDome = 0, lavaDome = 0, foreignTerraces = 0;
        List<String> fx = new ArrayList<>();
        int R = CrowsRestLayout.ARENA_R;
        // The local square of half-width R+30 is clipped to a circle, r ≤ 56 with ARENA_R 26.
        // Columns within 26.5 are scanned from y 1 up to DOME_H (34), the rest only up to y 6.
        for (int x = -(R + 30); x <= R + 30; x++) {
            for (int z = -(R + 30); z <= R + 30; z++) {
                double r = Math.sqrt(x * x + z * z);
                if (r > R + 30) continue;
                int top = r <= R + 0.5 ? CrowsRestLayout.DOME_H : 6;
                for (int y = 1; y <= top; y++) {
                    BlockPos p = plan.world(x, y, z);
                    BlockState s = level.m_8055_(p);
                    // Fluid is handled before the plan lookup, so inside the dome fluid counts
                    // toward lavaDome even at a planned position, and outside the dome it is
                    // ignored.
                    if (!s.m_60819_().m_76178_()) {
                        if (r <= R + 0.5) lavaDome++;
                        continue;
                    }
                    if (map.containsKey(p.m_121878_())) continue;
                    if (s.m_60795_()) continue;
                    // fx is shared: dome examples stop at four entries, and terrace examples fill
                    // it up to six.
                    if (r <= R + 0.5) {
                        foreignDome++;
                        if (fx.size() < 4) fx.add(p.m_123344_() + " " + s.m_60734_().m_49954_().getString());
                    } else if (onSomething(map, plan, x, z) && (Math.abs(x) > 6 || z <= 27)) {
                        foreignTerraces++;
                        if (fx.size() < 6) fx.add("terrace " + p.m_123344_() + " " + s.m_60734_().m_49954_().getString());
                    }
                }
            }
        }
        out.add(String.format("foreign: %d in the fight dome, %d lava/fluid in the dome,"
                + " %d on terraces/islets%s",
                foreignDome, lavaDome, foreignTerraces,
                fx.isEmpty() ? "" : " e.g. " + String.join("; ", fx)));
        // Terrace strays are reported but do not fail the check.
        pass &= foreignDome == 0 && lavaDome == 0;

        // ---- every column meets ground ---------------------------------------
        // scan down from each column's lowest planned block; fluid directly
        // below counts as lava, short air gaps are slits
        int columns = 0, contact = 0, overLava = 0, hanging = 0, overVoid = 0, slits = 0;
        List<String> slitAt = new ArrayList<>();
        int minY = level.m_141937_();
        for (var e : lowest.long2IntEntrySet()) {
            int x = BlockPos.m_121983_(e.getLongKey());
            int z = BlockPos.m_122015_(e.getLongKey());
            // The scan starts one below the column's lowest planned block and stops at the level's
            // minimum y or after 81 air-like steps.
            int y = e.getIntValue() - 1;
            int air = 0;
            columns++;
            boolean lava = false;
            while (y > minY && air <= 80) {
                BlockState st = level.m_8055_(m.m_122178_(x, y, z));
                if (!st.m_60819_().m_76178_()) {
                    // Fluid counts as lava only directly below the column (air 0); fluid after a
                    // gap just ends the scan, and the column then falls into the slit or hanging
                    // cases.
                    lava = air == 0;
                    break;
                }
                // Replaceable states, and decor positions whose state fails m_60804_, are treated
                // as air, so they never count as support.
                boolean isAir = st.m_60795_() || st.m_247087_()
                        || (decor.contains(m.m_121878_()) && !st.m_60804_(level, m));
                if (!isAir) break;
                air++;
                y--;
            }
            // Example: with the lowest block at y 60 and solid ground at 57, y 59 and 58 are air,
            // so air = 2, a slit; solid ground at 55 gives air 4, hanging. Running past minY or
            // past 80 air blocks counts as the void.
            if (lava) overLava++;
            else if (air == 0) contact++;
            else if (y > minY && air <= 80) {
                if (air <= 3) {
                    slits++;
                    if (slitAt.size() < 4) {
                        // toLocal takes offsets from the origin, and local y is taken relative to
                        // the origin's y, so the slit can be found in layout coordinates.
                        int[] loc = plan.toLocal(x - origin.m_123341_(), z - origin.m_123343_());
                        BlockState low = map.get(BlockPos.m_121882_(x, e.getIntValue(), z));
                        slitAt.add(x + "," + e.getIntValue() + "," + z
                                + " (local " + loc[0] + "," + (e.getIntValue() - origin.m_123342_()) + "," + loc[1]
                                + " " + (low == null ? "?" : low.m_60734_().m_49954_().getString()) + ")"
                                + " over " + level.m_8055_(m.m_122178_(x, y, z)).m_60734_().m_49954_().getString());
                    }
                } else hanging++;
            }
            else overVoid++;
        }
        out.add(String.format("ground: %d columns — %d resting, %d on lava, %d hanging over terrain, %d over the void, %d slits%s",
                columns, contact, overLava, hanging, overVoid, slits,
                slitAt.isEmpty() ? "" : " at " + String.join("; ", slitAt)));
        // Only slits fail here; columns over lava, hanging or over the void are only reported.
        pass &= slits == 0;

        // ---- the walk: landing → the arena and the other key spots ------------
        BoundingBox box = CrowsRestPiece.box(origin, rot, bridgeEnd).m_191961_(4);
        // Ladders, and trapdoors with f_57514_ set, are given to WalkCheck as the climb test.
        Predicate<BlockState> ladder = s -> s.m_60713_(Blocks.f_50155_)
                || (s.m_60734_() instanceof TrapDoorBlock && s.m_61143_(TrapDoorBlock.f_57514_));
        WalkCheck walk = new WalkCheck(level, box, 1.25, ladder);
        // The start is the landing, local (0, shoreDy + 1, bridgeEnd), one above shoreDy at the
        // bridge's end.
        BlockPos start = plan.world(0, shoreDy + 1, bridgeEnd);
        String[] names = {"arena", "altar", "shrine", "teahouse", "cache"};
        int[][] goals = {{0, 1, 0}, {0, 4, -33},
                {47, 1, 0}, {-47, 1, 1}, {-47, -4, 0}};
        StringBuilder sb = new StringBuilder("walk from the landing:");
        for (int i = 0; i < names.length; i++) {
            // Goals are local offsets paired with names by index. Each search is capped at
            // 900_000. Any unreached goal fails the report, and the line then shows the highest
            // position reached.
            WalkCheck.Result r = walk.search(start, near(plan.world(goals[i][0], goals[i][1], goals[i][2])), 900_000);
            sb.append(' ').append(names[i])
              .append(r.reached() ? "=ok(" + r.steps() + ")" : "=NO(highest " + r.highest().m_123344_() + ")");
            pass &= r.reached();
        }
        // Example: bridgeEnd 80 and shoreDy -3 print "bridge 53 blocks to a shore at y-3".
        sb.append(String.format(" · bridge %d blocks to a shore at y%+d",
                bridgeEnd - CrowsRestLayout.BRIDGE_START, shoreDy));
        out.add(sb.toString());
        return new Report(pass, out);
    }

    /**
     * True when the plan has a non-air block at local y 0 in this column.
     */
    private static boolean onSomething(Long2ObjectMap<BlockState> map, StructureWriter plan, int x, int z) {
        BlockState s = map.get(plan.world(x, 0, z).m_121878_());
        return s != null && !s.m_60795_();
    }

    /**
     * Accepts any position within one block of t on every axis, a 3×3×3 cube.
     */
    private static Predicate<BlockPos> near(BlockPos t) {
        return p -> Math.abs(p.m_123341_() - t.m_123341_()) <= 1
                && Math.abs(p.m_123343_() - t.m_123343_()) <= 1
                && Math.abs(p.m_123342_() - t.m_123342_()) <= 1;
    }
}
