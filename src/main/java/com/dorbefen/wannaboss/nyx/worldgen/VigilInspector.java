/*
 * Rebuilds the Night Vigil's plan in a dry run from the same origin, rotation and seed, then
 * compares the live level against it. It runs four checks: planned hard blocks are present, no
 * foreign blocks sit inside the dome, the gap under each planned column is not a slit, and walk
 * searches from the landing reach their targets. Each check appends one summary line to the report
 * and ANDs its condition into pass. Foreign blocks above the island, hanging columns and columns
 * over the void are reported but never fail the result.
 */
package com.dorbefen.wannaboss.nyx.worldgen;

import com.dorbefen.wannaboss.core.structure.StructureWriter;
import com.dorbefen.wannaboss.core.structure.TerrainProbe;
import com.dorbefen.wannaboss.core.structure.WalkCheck;
import com.dorbefen.wannaboss.nyx.block.NyxBlocks;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Checks a built Night Vigil against its plan: completeness, foreign blocks, ground contact, and
 * whether the keep can be walked from the landing.
 */
public final class VigilInspector {

    /**
     * pass is true only when every gating check held; lines holds one summary per check, in the
     * order the checks run.
     */
    public record Report(boolean pass, List<String> lines) {}

    private VigilInspector() {}

    public static Report inspect(ServerLevel level, BlockPos origin, Rotation rot, long seed,
                                 Map<Long, Integer> noiseCache) {
        List<String> out = new ArrayList<>();
        boolean pass = true;

        // The plan comes from running the real builder against a dry-run writer and a blind
        // terrain probe, and it is read only after build() has finished.
        StructureWriter plan = StructureWriter.dryRun(level, origin, rot, seed);
        VigilBuilder builder = new VigilBuilder(plan, TerrainProbe.blind(plan, level.m_7726_().m_8481_(), noiseCache));
        builder.build();
        var map = plan.plan();
        LongSet soft = plan.softPlan(), decor = plan.decorPlan();
        // As used below, landing[1] is the landing's layout y, landing[2] its layout z, and
        // landing[3] is 1 when the landing rests on terrain.
        int[] landing = builder.landing();

        // Completeness: every hard (non-ground) planned block is present.
        int hard = 0, mismatch = 0;
        List<String> examples = new ArrayList<>();
        var lowest = new Long2IntOpenHashMap(); // lowest planned non-decor block per column
        // With a default of MAX_VALUE, the first block seen in a column always sets that column's
        // lowest y.
        lowest.defaultReturnValue(Integer.MAX_VALUE);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (var e : map.long2ObjectEntrySet()) {
            long k = e.getLongKey();
            m.m_122178_(BlockPos.m_121983_(k), BlockPos.m_122008_(k), BlockPos.m_122015_(k));
            // The column key packs x and z with y fixed at 0, so every block in one vertical
            // column shares the same key.
            long col = BlockPos.m_121882_(m.m_123341_(), 0, m.m_123343_());
            // Soft blocks still count toward the lowest y because this runs before the soft skip;
            // only decor is left out.
            if (!decor.contains(k) && m.m_123342_() < lowest.get(col)) lowest.put(col, m.m_123342_());
            if (soft.contains(k)) continue;
            hard++;
            BlockState have = level.m_8055_(m);
            // Only Blocks are compared, not full states, so a property difference in the right
            // block is not counted. At most six examples are kept.
            if (have.m_60734_() != e.getValue().m_60734_()) {
                mismatch++;
                if (examples.size() < 6) examples.add(m.m_123344_() + " want "
                        + e.getValue().m_60734_().m_49954_().getString() + " have "
                        + have.m_60734_().m_49954_().getString());
            }
        }
        out.add("plan: " + map.size() + " blocks (" + hard + " terrain-independent), "
                + mismatch + " missing/wrong" + (examples.isEmpty() ? "" : " e.g. " + String.join("; ", examples)));
        pass &= mismatch == 0;

        // Foreign blocks inside the silhouette: count the non-air blocks the plan does not own
        // across the dome's volume.
        int foreignArena = 0, foreignAbove = 0;
        // Local columns within radius 44 are scanned. Those within 27 (the arena) are checked up
        // to y 30 and the rest up to y 12. For example, x=30, z=0 gives r=30, so only y 1..12 is
        // checked and any hit counts as above the island.
        for (int x = -46; x <= 46; x++) for (int z = -46; z <= 46; z++) {
            double r = Math.sqrt(x * x + z * z);
            if (r > 44) continue;
            int yTop = r <= 27 ? 30 : 12;
            for (int y = 1; y <= yTop; y++) {
                BlockPos p = plan.world(x, y, z);
                if (!map.containsKey(p.m_121878_()) && !level.m_8055_(p).m_60795_()) {
                    if (r <= 27) foreignArena++; else foreignAbove++;
                }
            }
        }
        out.add("foreign: " + foreignArena + " in the arena dome, " + foreignAbove + " above the island");
        // Only foreign blocks in the arena fail the check.
        pass &= foreignArena == 0;

        // Ground: below each planned column, does the keep rest on terrain, hang over it, or
        // hang over the void? Gaps of 1-3 blocks count as slits.
        int columns = 0, contact = 0, hanging = 0, overVoid = 0, slits = 0, minHang = Integer.MAX_VALUE;
        List<String> slitAt = new ArrayList<>();
        int minY = level.m_141937_();
        for (var e : lowest.long2IntEntrySet()) {
            int x = BlockPos.m_121983_(e.getLongKey()), z = BlockPos.m_122015_(e.getLongKey());
            // The scan starts one block below the column's lowest planned block.
            int y = e.getIntValue() - 1, air = 0;
            columns++;
            while (y > minY && air <= 96) {
                BlockState st = level.m_8055_(m.m_122178_(x, y, z));
                // A block counts as air when it is air, or when it fails the m_60804_ test and is
                // neither decor nor planned. Decor is stepped over without counting, and anything
                // else stops the scan.
                boolean isAir = st.m_60795_() || (!st.m_60804_(level, m) && !decor.contains(m.m_121878_())
                        && !map.containsKey(m.m_121878_()));
                if (isAir) { air++; y--; continue; }
                if (decor.contains(m.m_121878_())) { y--; continue; }
                break;
            }
            // Example: the lowest block is at y 70, y 69 and 68 are air, and y 67 is stone. That
            // gives air=2 with y ending at 67, so the column is hanging and counts as a slit. A
            // column whose scan runs past 96 air blocks or down to the level floor counts as over
            // the void.
            if (air == 0) contact++;
            else if (y > minY && air <= 96) {
                hanging++;
                minHang = Math.min(minHang, air);
                if (air <= 3) {
                    slits++;
                    if (slitAt.size() < 4) slitAt.add(x + "," + e.getIntValue() + "," + z + " "
                            + level.m_8055_(m.m_122178_(x, e.getIntValue(), z)).m_60734_().m_49954_().getString()
                            + " over " + level.m_8055_(m.m_122178_(x, y, z)).m_60734_().m_49954_().getString());
                }
            }
            else overVoid++;
        }
        out.add("ground: " + columns + " columns — " + contact + " rooted/resting, " + hanging
                + " hanging over terrain (closest " + (minHang == Integer.MAX_VALUE ? "-" : minHang + " blocks") + "), "
                + overVoid + " over the void, " + slits + " slits" + (slitAt.isEmpty() ? "" : " at " + String.join("; ", slitAt)));
        // Only slits fail the check; hanging and void columns are informational.
        pass &= slits == 0;

        // Walkability from the landing, with moonbeam blocks counted as lifts.
        BoundingBox box = NightVigilPiece.box(origin, rot).m_191961_(6); // stand-room above roofs
        Predicate<BlockState> lift = s -> s.m_60713_(NyxBlocks.MOONBEAM.get());
        // A step of 1.25 lets the walker climb full blocks, and moonbeam blocks act as lifts.
        // Every search is confined to the inflated box.
        var walk = new WalkCheck(level, box, 1.25, lift);
        // The start is one block above the landing and three blocks further along layout z.
        BlockPos start = plan.world(0, landing[1] + 1, landing[2] + 3);
        String[] labels = {"gate", "arena", "throne", "chapel", "moonwell", "reliquary"};
        // The targets are layout offsets passed through plan.world, so they follow the rotation.
        // The labels and targets arrays must stay the same length and order.
        int[][] targets = {{0, 1, -31}, {0, 1, 5}, {0, 4, 34}, {-36, 1, 2}, {44, 1, 2}, {33, -8, 2}};
        StringBuilder sb = new StringBuilder("walk from the landing:");
        for (int i = 0; i < labels.length; i++) {
            var r = walk.search(start, near(plan.world(targets[i][0], targets[i][1], targets[i][2])), 900_000);
            sb.append(' ').append(labels[i]).append(r.reached() ? "=ok(" + r.steps() + ")" : "=NO");
            pass &= r.reached();
        }
        // Every brazier from the landing.
        int braziers = 0;
        String stuck = "";
        for (int i = 0; i < 4; i++) {
            int[] b = VigilLayout.brazierPos(i);
            var r = walk.search(start, near(plan.world(b[0], b[1], b[2])), 900_000);
            if (r.reached()) braziers++;
            else if (stuck.isEmpty()) stuck = " (spire " + i + ": highest reached "
                    + r.highest().m_123344_() + ")";
        }
        sb.append(" braziers=").append(braziers).append("/4").append(stuck);
        pass &= braziers == 4;
        out.add(sb.toString());

        // The stair without jumping: from each spire's door, can a walker with the lower
        // 0.6 step reach its brazier?
        var stroll = new WalkCheck(level, box, 0.6, lift);
        int smooth = 0;
        String smoothStuck = "";
        for (int i = 0; i < 4; i++) {
            int[] c = VigilLayout.spireCenter(i);
            int[] b = VigilLayout.brazierPos(i);
            double a = Math.toRadians(VigilLayout.SPIRE_YAWS[i] + 180);
            // The door sits 6 blocks from the spire centre, opposite the spire's yaw. For yaw 0, a
            // is 180°, so the offset rounds to (0, -6).
            BlockPos door = plan.world(c[0] + (int) Math.round(-Math.sin(a) * 6), 1,
                    c[1] + (int) Math.round(Math.cos(a) * 6));
            var r = stroll.search(door, near(plan.world(b[0], b[1], b[2])), 300_000);
            if (r.reached()) smooth++;
            else if (smoothStuck.isEmpty()) smoothStuck = " (spire " + i + " stops at "
                    + r.highest().m_123344_() + ")";
        }
        // The beam: a floating landing must be reachable from the ground below it; a landing
        // resting on terrain needs no beam.
        String beam;
        // A rooted landing skips the beam check and cannot fail it.
        if (landing[3] == 1) beam = "n/a (landing rests on terrain)";
        else {
            int gn = TerrainProbe.blind(plan, level.m_7726_().m_8481_(), noiseCache)
                    .noiseGround(0, landing[2]);
            // noiseGround returns Integer.MIN_VALUE when there is no ground under the landing's
            // column.
            if (gn == Integer.MIN_VALUE) beam = "over the void";
            else {
                // The foot starts one block beside the centre column, one above the sampled
                // ground, and must reach the same spot the earlier walk searches start from.
                BlockPos foot = plan.world(1, gn + 1, landing[2]);
                BlockPos mid = plan.world(0, landing[1] + 1, landing[2] + 3);
                var r = stroll.search(foot, near(mid), 300_000);
                beam = r.reached() ? "lifts to the landing"
                        : "NO (from " + foot.m_123344_() + ", visited " + r.visited()
                        + ", highest " + r.highest().m_123344_() + ")";
                pass &= r.reached();
            }
        }
        // The row count is -2 × landing[1]; a landing at y -8 reports 16 rows.
        out.add("spiral stairs without jumping: " + smooth + "/4" + smoothStuck
                + " · moonbeam: " + beam
                + " · stair " + (-2 * landing[1]) + " rows, landing "
                + (landing[3] == 1 ? "rooted" : "floating") + " at y" + String.format("%+d", landing[1]));
        pass &= smooth == 4;

        return new Report(pass, out);
    }

    /**
     * Accepts any position within one block on every axis of t, a 3×3×3 cube around the target.
     */
    private static Predicate<BlockPos> near(BlockPos t) {
        return p -> Math.abs(p.m_123341_() - t.m_123341_()) <= 1 && Math.abs(p.m_123343_() - t.m_123343_()) <= 1
                && Math.abs(p.m_123342_() - t.m_123342_()) <= 1;
    }
}
