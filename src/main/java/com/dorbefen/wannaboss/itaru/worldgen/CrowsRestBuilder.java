/*
 * Places a floating plaza structure through a StructureWriter, working in coordinates local to the
 * writer's origin and limited to its current clip. build() first checks the clip against the
 * layout extents. It then carves the spans from span() and CrowsRestLayout, places the plaza,
 * walkway, dais, islets, shrine, tea house and bridge, and finishes with pillars, a rooting fill,
 * feature cleanup and crow spawns. Most placements go through put(), which records the lowest
 * non-air block per column in a map that rootDown() reads later, so the order of the steps in
 * build() matters. The deck profile is computed once in the constructor and shared by span(),
 * bridge(), supports() and crows().
 */
package com.dorbefen.wannaboss.itaru.worldgen;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.structure.ColumnProbe;
import com.dorbefen.wannaboss.core.structure.StructureWriter;
import com.dorbefen.wannaboss.itaru.block.ClosedEyeAltarBlock;
import com.dorbefen.wannaboss.itaru.block.HideoutInscriptionBlock;
import com.dorbefen.wannaboss.itaru.block.HideoutMuralBlock;
import com.dorbefen.wannaboss.itaru.block.ItaruBlocks;
import com.dorbefen.wannaboss.itaru.entity.HideoutCrowEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntities;
import com.dorbefen.wannaboss.itaru.item.ItaruItems;
import com.dorbefen.wannaboss.itaru.item.LoreBookItem;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Builds the Crow's Rest realm: a round plaza floating over lava with a
 * walkway and petals, a dais, two side islets with a shrine and a tea house,
 * and a bridge out to the shore.
 */
public final class CrowsRestBuilder {
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();
    private static final BlockState ASHEN = ItaruBlocks.ASHEN_TILE.get().m_49966_();
    private static final BlockState EMBER = ItaruBlocks.EMBER_TILE.get().m_49966_();
    private static final BlockState BONE = ItaruBlocks.BONE_TILE.get().m_49966_();
    private static final BlockState EYE = ItaruBlocks.EYE_GLASS.get().m_49966_();
    private static final BlockState PARAPET = ItaruBlocks.CROW_PARAPET.get().m_49966_();
    private static final BlockState PERCH = ItaruBlocks.CROW_PERCH.get().m_49966_();
    private static final BlockState BASIN = ItaruBlocks.LOTUS_BASIN.get().m_49966_();
    private static final BlockState BLACKSTONE = Blocks.f_50730_.m_49966_();
    private static final BlockState POLISHED = Blocks.f_50734_.m_49966_();
    private static final BlockState BRICKS = Blocks.f_50735_.m_49966_();
    private static final BlockState CRACKED = Blocks.f_50736_.m_49966_();
    private static final BlockState CHISELED = Blocks.f_50737_.m_49966_();
    private static final BlockState GILDED = Blocks.f_50706_.m_49966_();
    private static final BlockState BASALT = Blocks.f_50137_.m_49966_();
    private static final BlockState PBASALT = Blocks.f_50138_.m_49966_();
    private static final BlockState SMOOTH_BASALT = Blocks.f_152597_.m_49966_();
    private static final BlockState PLANKS = Blocks.f_50655_.m_49966_();
    private static final BlockState STEM = Blocks.f_50696_.m_49966_();
    private static final BlockState FENCE = Blocks.f_50661_.m_49966_();
    private static final BlockState WALL = Blocks.f_50711_.m_49966_();
    private static final BlockState BRICK_WALL = Blocks.f_50740_.m_49966_();
    private static final BlockState RED_BRICKS = Blocks.f_50452_.m_49966_();
    private static final BlockState ROOF_SLAB = Blocks.f_152561_.m_49966_();
    private static final BlockState ROOF = Blocks.f_152559_.m_49966_();
    private static final BlockState CHAIN = Blocks.f_50184_.m_49966_();
    private static final BlockState LANTERN = Blocks.f_50681_.m_49966_();
    /**
     * Lantern with LanternBlock.f_153459_ set to true; it is used for lanterns hanging from chains
     * or ceilings.
     */
    private static final BlockState HANGING_LANTERN = Blocks.f_50681_.m_49966_()
            .m_61124_(LanternBlock.f_153459_, true);
    private static final BlockState SHROOMLIGHT = Blocks.f_50701_.m_49966_();
    private static final BlockState RED_GLASS = Blocks.f_50214_.m_49966_();

    /**
     * Every placement, read and clip test goes through this writer; coordinates given to it are
     * local, and w.world and w.toLocal convert to and from world positions.
     */
    private final StructureWriter w;
    /**
     * Only minY() is read, in pillar, to keep supports above the probed floor.
     */
    private final ColumnProbe probe;
    /**
     * Local z of the bridge's shore end; it sizes the deck profile, the carved corridor, the gate
     * rows and the landing.
     */
    private final int bridgeEnd;
    /**
     * Local y of the shore landing; twice this value is the ramp target of the deck profile.
     */
    private final int shoreDy;
    /** Deck top y at z = 27..bridgeEnd+3, measured in HALF-blocks. Odd
     *  value = the top is a bottom slab. */
    private final int[] deckHalf;

    public CrowsRestBuilder(StructureWriter w, ColumnProbe probe, int bridgeEnd, int shoreDy) {
        this.w = w;
        this.probe = probe;
        this.bridgeEnd = bridgeEnd;
        this.shoreDy = shoreDy;
        // Computed once here so that span, bridge, supports and crows all read the same profile.
        this.deckHalf = deckProfile(bridgeEnd, shoreDy);
    }

    /** Linear ramp from 0 to {@code 2*dy} half-steps over z [31, end-3],
     *  then limited so neighbouring entries differ by at most one half-step. */
    static int[] deckProfile(int end, int dy) {
        int start = 27;
        // One entry per z from 27 to end+3; end must be at least 23, otherwise the size is
        // negative and the array creation throws.
        int[] h = new int[end - start + 4];
        int s0 = 31;
        // s1 is kept above s0, so the division below never divides by zero, even for very short
        // bridges.
        int s1 = Math.max(s0 + 1, end - 3);
        int target = dy * 2;
        for (int z = start; z < start + h.length; z++) {
            // The profile is flat at 0 up to z 31, at full height from s1 on, and linear in
            // between. Example with end 60 and dy 5: the target is 10 and s1 is 57, so z 44 gives
            // t = 13/26 = 0.5 and h = 5, which is deck y 2 with a slab on top.
            double t = z <= s0 ? 0 : z >= s1 ? 1 : (double) (z - s0) / (s1 - s0);
            h[z - start] = (int) Math.round(target * t);
        }
        // A forward pass limits each entry to one half-step from its predecessor. A steep ramp
        // such as end 40 with dy 20 (a target of 40 over six steps) is flattened to +1 per z, so
        // the profile can end below its target.
        for (int i = 1; i < h.length; i++) {
            if (h[i] > h[i - 1] + 1) h[i] = h[i - 1] + 1;
            if (h[i] < h[i - 1] - 1) h[i] = h[i - 1] - 1;
        }
        return h;
    }

    /** Local y of the deck top at local z (clamped to the profile). */
    int deckY(int z) {
        // Clamping makes any z before 27 read the first entry and any z past end+3 read the last.
        // floorDiv keeps negative profiles correct: -3 half-steps gives y -2 with a slab, a top at
        // -1.5.
        int i = Math.max(0, Math.min(deckHalf.length - 1, z - 27));
        return Math.floorDiv(deckHalf[i], 2);
    }

    /** True when the deck top at z is a bottom slab (half step up). */
    boolean deckSlab(int z) {
        int i = Math.max(0, Math.min(deckHalf.length - 1, z - 27));
        // floorMod is used rather than % so that negative odd entries such as -3 still count as
        // slabs.
        return Math.floorMod(deckHalf[i], 2) == 1;
    }

    // ---- lowest placed block per column (for the rooting pass) ----

    private final Long2IntOpenHashMap lowest = new Long2IntOpenHashMap();

    private static long col(int x, int z) {
        // x fills the high 32 bits and z, masked to 32 bits, fills the low ones, so the XOR acts
        // as an OR. rootDown recovers x with >> 32 and z with an int cast, negative values
        // included.
        return (long) x << 32 ^ (z & 0xFFFFFFFFL);
    }

    /** Places a block and records the lowest non-air placement per column
     *  inside the clip, so the rooting pass can fill below it. */
    private void put(int x, int y, int z, BlockState s) {
        w.set(x, y, z, s);
        // w.set receives every call, but only non-air placements inside the clip are recorded, so
        // rootDown fills only under blocks this clip placed.
        if (s.m_60795_() || !w.inClip(x, y, z)) return;
        long k = col(x, z);
        // containsKey is needed because get on a missing key returns the map's default of 0;
        // without it, a first placement at y 0 or above would never be stored.
        if (!lowest.containsKey(k) || y < lowest.get(k)) lowest.put(k, y);
    }

    public void build() {
        int[] e = CrowsRestLayout.EXTENTS;
        // EXTENTS is read as min x, y, z followed by max x, y, z, the same order carveInner uses.
        // The z limit is cut to bridgeEnd+8 so a short bridge does not widen the test box.
        if (!w.touches(e[0], e[1], e[2], e[3], e[4], Math.min(e[5], bridgeEnd + 8))) return;
        // Carving clears the spans before any part is placed. rootDown runs after every put so the
        // lowest map is complete, and crows come last because crow only spawns into air.
        carve();
        arena();
        walkwayAndPetals();
        dais();
        sideIslet(1);
        sideIslet(-1);
        shrine();
        teaHouse();
        bridge();
        supports();
        rootDown();
        cleanFeaturesAround();
        crows();
    }

    /** The ledger as a written book, so the lectern shows its translated pages. */
    private static ItemStack ledgerBook() {
        // The cast requires the registered item to be a LoreBookItem; its key and page count build
        // the page list.
        LoreBookItem ledger = (LoreBookItem) ItaruItems.LEDGER_OF_EMBERS.get();
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", "Ledger of Embers");
        tag.m_128359_("author", "\u2014");
        ListTag pages = new ListTag();
        // Pages are numbered from 1, and each holds a translatable component under
        // book.wannaboss.<key>.<i>, serialised to JSON.
        for (int i = 1; i <= ledger.pages(); i++) {
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                    Component.m_237115_("book.wannaboss." + ledger.key() + "." + i))));
        }
        tag.m_128365_("pages", pages);
        tag.m_128379_("resolved", true);
        return book;
    }

    /** Spawns crows on the perches, on the bridge gates and on the dais lintel. */
    private void crows() {
        // Entities are only added to a real level; a dry run stops here.
        if (w.isDryRun()) return;
        for (int a : CrowsRestLayout.PERCH_ANGLES) {
            // Uses the same rounding as the perch posts in arena, so each crow sits at y 4, just
            // above the perch block at y 3, facing the plaza centre.
            int px = (int) Math.round(Math.cos(Math.toRadians(a)) * 27.0);
            int pz = (int) Math.round(Math.sin(Math.toRadians(a)) * 27.0);
            crow(px, 4, 0.0, pz, yawToward(px, pz, 0, 0));
        }
        // up to six crows on the gate roofs, alternating sides
        int n = 0;
        // The loop matches the bridge gate rows (z 42, 54, and so on, while below bridgeEnd - 4)
        // and is capped at six crows; n both counts the crows and picks the side.
        for (int gz = 42; gz < bridgeEnd - 4 && n < 6; gz += 12, n++) {
            // Adds one when the deck top is a slab, as the gate base in bridge() does. y + 8 is
            // the gate's roof row, so the crow takes the air block above it, lowered half a block
            // onto the slab.
            int y = deckY(gz) + (deckSlab(gz) ? 1 : 0);
            // Even n sits at x -2 with yaw 0; odd n sits at x 2 with yaw 180.
            int x = (n % 2 == 0) ? -2 : 2;
            crow(x, y + 9, -0.5, gz, (n % 2 == 0) ? 0f : 180f);
        }
        // Same lintel top as in dais. The spots at y 22, x ±5 and z -47 are above the lintel, away
        // from its raised centre and end blocks.
        int top = 21;
        crow(-5, top + 1, 0.0, -47, 0f);
        crow(5, top + 1, 0.0, -47, 0f);
    }

    /** Yaw in degrees looking from (x, z) toward (tx, tz); south = 0, west = +90. */
    private static float yawToward(int x, int z, int tx, int tz) {
        // Takes atan2 of (-dx, dz). From (27, 0) toward (0, 0), dx is -27 and dz is 0, so the yaw
        // is atan2(27, 0) = 90, which faces west.
        return (float) Math.toDegrees(Math.atan2(-(tx - x), tz - z));
    }

    private void crow(int x, int y, double dy, int z, float yaw) {
        // Spots outside the clip are skipped, as are spots already holding a block, so a crow
        // never spawns inside a placed block.
        if (!w.inClip(x, y, z)) return;
        if (!w.get(x, y, z).m_60795_()) return;
        ServerLevel level = w.level.m_6018_();
        HideoutCrowEntity c = ItaruEntities.HIDEOUT_CROW.get().m_20615_(level);
        // Entity creation can return null; no crow is added in that case.
        if (c == null) return;
        BlockPos p = w.world(x, y, z);
        // Home is the block centre in x and z, and dy shifts y, e.g. -0.5 onto a slab. The
        // writer's facingYaw is added because the given yaw is in local orientation.
        c.setHome(p.m_123341_() + 0.5, p.m_123342_() + dy, p.m_123343_() + 0.5, yaw + w.facingYaw());
        w.level.m_7967_(c);
    }

    /**
     * Blocks that cleanFeaturesAround removes from the carved spans; the check matches on the
     * block, whatever its state.
     */
    private static final Set<Block> FEATURE_BLOCKS = Set.of(Blocks.f_50451_, Blocks.f_50692_,
            Blocks.f_50702_, Blocks.f_50703_, Blocks.f_50704_, Blocks.f_50653_, Blocks.f_50141_, Blocks.f_50083_,
            Blocks.f_50084_, Blocks.f_50654_, Blocks.f_50693_, Blocks.f_50694_, Blocks.f_50700_, Blocks.f_50691_,
            Blocks.f_50695_, Blocks.f_50686_, Blocks.f_50697_, Blocks.f_50688_, Blocks.f_50701_, Blocks.f_50072_,
            Blocks.f_50073_, Blocks.f_50134_, Blocks.f_50137_, Blocks.f_50450_, Blocks.f_50699_, Blocks.f_50690_,
            Blocks.f_49994_, Blocks.f_50135_, Blocks.f_50136_);

    /** Removes natural feature blocks inside the carved spans of the chunks
     *  around the clip. */
    private void cleanFeaturesAround() {
        // Needs a real level and a clip. The centre chunk comes from the clip's m_162395_ and
        // m_162398_ values shifted right by 4.
        if (w.isDryRun() || w.clip == null) return;
        int ccx = w.clip.m_162395_() >> 4;
        int ccz = w.clip.m_162398_() >> 4;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int oy = w.origin.m_123342_();
        // Walks the 3x3 chunks around that chunk in world coordinates and writes to the level
        // directly. Unlike put, this reaches past the clip, and nothing removed here is recorded
        // in the lowest map.
        for (int cx = ccx - 1; cx <= ccx + 1; cx++) {
            for (int cz = ccz - 1; cz <= ccz + 1; cz++) {
                for (int bx = 0; bx < 16; bx++) {
                    for (int bz = 0; bz < 16; bz++) {
                        int wx = (cx << 4) + bx;
                        int wz = (cz << 4) + bz;
                        // toLocal turns world offsets from the origin back into structure axes, so
                        // r and span are checked in the same frame the builder placed in.
                        int[] l = w.toLocal(wx - w.origin.m_123341_(), wz - w.origin.m_123343_());
                        double r = r(l[0], l[1]);
                        if (r > 56.0) continue;
                        int[] sp = span(l[0], l[1]);
                        if (sp == null) continue;
                        // Within r 27.5, features are cleared up to local y 34; elsewhere only up
                        // to 10. Clearing never goes above the span top, and it starts at y 1, so
                        // the floor row and everything below are left alone.
                        int top = r <= 27.5 ? 34 : 10;
                        for (int y = 1; y <= Math.min(top, sp[1]); y++) {
                            m.m_122178_(wx, oy + y, wz);
                            if (FEATURE_BLOCKS.contains(w.level.m_8055_(m).m_60734_())) {
                                w.level.m_7731_(m, AIR, 2);
                            }
                        }
                    }
                }
            }
        }
    }

    /** Fills bricks below each column's lowest placed block down to ground
     *  found within five blocks; columns with no ground in reach stay as they are. */
    private void rootDown() {
        // Every fill below goes through the writer's soft mode, which is turned off again after
        // the loop.
        w.soft(true);
        // Fills use w.set rather than put, so the map is not changed while it is being iterated.
        for (Long2IntMap.Entry e : lowest.long2IntEntrySet()) {
            int x = (int) (e.getLongKey() >> 32), z = (int) e.getLongKey();
            int m = e.getIntValue();
            int ground = Integer.MIN_VALUE;
            // The search looks at most five blocks down. A fluid block counts as ground, and so
            // does any block that is not air and fails the m_247087_ check.
            for (int y = m - 1; y >= m - 5; y--) {
                BlockState s = w.get(x, y, z);
                if (!s.m_60819_().m_76178_()) { ground = y; break; }
                if (!s.m_60795_() && !s.m_247087_()) { ground = y; break; }
            }
            // Nothing is done when no ground is in reach or the ground is directly below. Example:
            // a lowest y of -10 with ground at -13 gives bricks at -11 and -12.
            if (ground == Integer.MIN_VALUE || ground == m - 1) continue;
            for (int y = m - 1; y > ground; y--) w.set(x, y, z, BRICKS);
        }
        w.soft(false);
    }

    private static double r(double x, double z) {
        return Math.sqrt(x * x + z * z);
    }

    /** The [y0, y1] span carved out of this column, or null where nothing
     *  is carved. The bridge corridor always gets headroom above the deck. */
    @Nullable
    int[] span(int x, int z) {
        double r = r(x, z);
        // carveTop returns Integer.MIN_VALUE at radii where nothing is carved.
        int top = CrowsRestLayout.carveTop(r);
        // Within r 30 (plaza and walkway) the span reaches down to -16, the depth of the plaza
        // underside at its centre; farther out it starts at -3.
        int[] s = top == Integer.MIN_VALUE ? null : new int[]{r <= 30.0 ? -16 : -3, top};
        // The corridor is 13 wide (|x| ≤ 6) and runs from z 27 to bridgeEnd+2; it spans from one
        // block below the deck to nine above.
        boolean corridor = Math.abs(x) <= 6
                && z >= 27 && z <= bridgeEnd + 2;
        if (corridor) {
            int deck = deckY(z);
            if (s == null) s = new int[]{deck - 1, deck + 9};
            else {
                // Beyond r 30, the corridor's bottom replaces the layout's -3, so the carve
                // follows the ramped deck; inside r 30 the deeper bottom is kept.
                if (r > 30.0) s[0] = deck - 1;
                s[1] = Math.max(s[1], deck + 9);
            }
        }
        return s;
    }

    private boolean carved(int x, int y, int z) {
        int[] s = span(x, z);
        return s != null && y >= s[0] && y <= s[1];
    }

    private void carve() {
        // try/finally turns decor mode off even if carving throws.
        w.decor(true);
        try { carveInner(); } finally { w.decor(false); }
    }

    /** Clears each carved span and lines its ceiling and the walls next to
     *  neighbouring spans: fluids become blackstone, natural rock gets the
     *  lining mix, anything else stays. */
    private void carveInner() {
        int[] e = CrowsRestLayout.EXTENTS;
        // The z range runs past the corridor's last carved z (bridgeEnd+2), so the columns just
        // beyond it, whose neighbours are carved, get their walls lined.
        int maxZ = Math.min(e[5], bridgeEnd + 6);
        for (int x = w.clipX0(e[0]); x <= w.clipX1(e[3]); x++) {
            for (int z = w.clipZ0(e[2]); z <= w.clipZ1(maxZ); z++) {
                int[] s0 = span(x, z), n1 = span(x + 1, z), n2 = span(x - 1, z),
                        n3 = span(x, z + 1), n4 = span(x, z - 1);
                // lo and hi cover the column's own span and its four neighbours' spans, plus two
                // rows above each top for the ceiling. Example: an uncarved column whose neighbour
                // spans -3..10 gets lo -3 and hi 12, and is lined from -3 to 10 as wall.
                int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
                for (int[] s : new int[][]{s0, n1, n2, n3, n4}) {
                    if (s == null) continue;
                    lo = Math.min(lo, s[0]);
                    hi = Math.max(hi, s[1] + 2);
                }
                // Lava sealing runs within r 50 even where nothing is carved; it starts at y 1
                // there and just above the own span elsewhere.
                if (r(x, z) <= 50.0) sealLavaAbove(x, z, s0 == null ? 1 : s0[1] + 1);
                // If neither the column nor any neighbour has a span, there is nothing to clear or
                // line.
                if (lo == Integer.MAX_VALUE) continue;
                for (int y = w.clipY0(lo); y <= w.clipY1(hi); y++) {
                    boolean in = s0 != null && y >= s0[0] && y <= s0[1];
                    if (in) {
                        w.clear(x, y, z);
                        continue;
                    }
                    // Ceiling means the two rows just above the own span; wall means any y inside
                    // a neighbour's span but outside the own span.
                    boolean ceiling = s0 != null && (y == s0[1] + 1 || y == s0[1] + 2);
                    boolean wall = inSpan(n1, y) || inSpan(n2, y) || inSpan(n3, y) || inSpan(n4, y);
                    if (!ceiling && !wall) continue;
                    BlockState cur = w.get(x, y, z);
                    // Air stays air, fluids are sealed with blackstone, natural stone is re-rolled
                    // through lining, and any other block is kept.
                    if (cur.m_60795_()) continue;
                    if (!cur.m_60819_().m_76178_()) { w.set(x, y, z, BLACKSTONE); continue; }
                    if (natural(cur)) w.set(x, y, z, lining(x, y, z, ceiling));
                }
            }
        }
    }

    /** Replaces every fluid block above {@code from} in this column: with
     *  blackstone where at least three side neighbours are solid, with air
     *  otherwise. */
    private void sealLavaAbove(int x, int z, int from) {
        // The top is the local y that matches world y 127.
        int top = 127 - w.origin.m_123342_();
        for (int y = w.clipY0(from); y <= w.clipY1(top); y++) {
            BlockState s = w.get(x, y, z);
            // Blocks without fluid are left alone.
            if (s.m_60819_().m_76178_()) continue;
            int solid = 0;
            // A side neighbour counts as solid when it is not air and has no fluid. The column is
            // walked upward and columns are visited in order, so earlier replacements change later
            // counts.
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                BlockState n = w.get(x + d[0], y, z + d[1]);
                if (!n.m_60795_() && n.m_60819_().m_76178_()) solid++;
            }
            // With three or more solid sides the fluid is plugged with blackstone; otherwise it
            // becomes air.
            if (solid >= 3) {
                w.set(x, y, z, BLACKSTONE);
                continue;
            }
            w.set(x, y, z, AIR);
        }
    }

    private static boolean inSpan(@Nullable int[] s, int y) {
        return s != null && y >= s[0] && y <= s[1];
    }

    /**
     * Only states of these blocks are swapped for the lining mix in carveInner; any other block
     * without fluid stays.
     */
    private static boolean natural(BlockState s) {
        return s.m_60713_(Blocks.f_50134_) || s.m_60713_(Blocks.f_50699_) || s.m_60713_(Blocks.f_50690_)
                || s.m_60713_(Blocks.f_50135_) || s.m_60713_(Blocks.f_50136_) || s.m_60713_(Blocks.f_50137_)
                || s.m_60713_(Blocks.f_50730_) || s.m_60713_(Blocks.f_50450_) || s.m_60713_(Blocks.f_49998_)
                || s.m_60713_(Blocks.f_50331_) || s.m_60713_(Blocks.f_49994_) || s.m_60713_(Blocks.f_50141_)
                || s.m_60713_(Blocks.f_50451_) || s.m_60713_(Blocks.f_50701_) || s.m_60713_(Blocks.f_50722_)
                || s.m_60713_(Blocks.f_152597_) || s.m_60713_(Blocks.f_50734_) || s.m_60713_(Blocks.f_50706_);
    }

    /** Deterministic mix of dark stones; ceilings occasionally get a
     *  shroomlight. */
    private BlockState lining(int x, int y, int z, boolean ceiling) {
        // The thresholds are cumulative on one draw. On a ceiling, a draw below 0.012 gives
        // shroomlight; then blackstone up to 0.55, basalt to 0.75, smooth basalt to 0.88, polished
        // to 0.97, and gilded above that.
        float r = w.rand(x, y, z, 11);
        if (ceiling && r < 0.012F) return SHROOMLIGHT;
        if (r < 0.55F) return BLACKSTONE;
        if (r < 0.75F) return BASALT;
        if (r < 0.88F) return SMOOTH_BASALT;
        if (r < 0.97F) return POLISHED;
        return GILDED;
    }

    private BlockState floorTile(int x, int z) {
        // Checks run in order and the first match wins: outer ring, bone band from 24.5 to 25.5,
        // basins, centre eye, ember and bone rosette, veins, dotted ring, then the ashen fill.
        double r = r(x, z);
        if (r > 25.5) return ASHEN;
        if (r > 24.5) return BONE;
        // Each basin is 3x3: the centre tile is the basin block and its eight neighbours are bone.
        for (int[] b : CrowsRestLayout.BASINS) {
            int dx = x - b[0], dz = z - b[1];
            if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) return dx == 0 && dz == 0 ? BASIN : BONE;
        }
        if (r <= 2.0) return EYE;
        if (r <= 4.5) return EMBER;
        if (r <= 5.5) return BONE;
        // three spiral veins running out of the centre rosette
        double ang = Math.atan2(z, x);
        for (int k = 0; k < 3; k++) {
            // The three veins start 120° apart and twist by 1.25 rad between r 6 and r 23.
            double th = k * Math.PI * 2 / 3 + 1.25 * (r - 6) / 17;
            // The angle gap, wrapped to [-π, π] and multiplied by r, gives roughly the arc
            // distance in blocks.
            double d = Math.IEEEremainder(ang - th, Math.PI * 2) * r;
            // The half-width is 2.5; it ramps in from r 5 to 7 and tapers to 0 at r 23.5. Example
            // at r 10: both factors are 1, so half is 2.5, and the k 0 vein centre is at 0.294
            // rad. A d of 0 gives ember, and a d of 2, over 1.5, gives bone.
            double half = 2.5 * Math.min(1.0, (23.5 - r) / 5) * Math.min(1.0, (r - 5) / 2);
            if (half <= 0) continue;
            // Only the side with positive d gets a one-block bone edge.
            if (Math.abs(d) <= half) return d > half - 1 ? BONE : EMBER;
        }
        // dotted ring at r = 13.5
        if (Math.abs(r - 13.5) < 0.5 && Math.floorMod((int) Math.round(ang * 13.5), 3) == 0) return BONE;
        return ASHEN;
    }

    private void arena() {
        final int R = 28;
        // The plaza is skipped when the clip misses the box x, z ±28, y -17 to 4, which holds the
        // deepest underside and the perch tops.
        if (!w.touches(-R, -17, -R, R, 4, R)) return;
        for (int x = w.clipX0(-R); x <= w.clipX1(R); x++) {
            for (int z = w.clipZ0(-R); z <= w.clipZ1(R); z++) {
                double r = r(x, z);
                // The 27.5 cut-off meets the r > 27.5 test in walkwayAndPetals, so the two parts
                // do not overlap.
                if (r > 27.5) continue;
                put(x, 0, z, floorTile(x, z));
                put(x, -1, z, POLISHED);
                put(x, -2, z, POLISHED);
                // underside deepens toward the centre
                int bottom = -3 - (int) ((27.5 - r) * 0.48);
                for (int y = -3; y >= bottom; y--) {
                    // floorMod keeps the bands at y -3, -7, -11 and -15 for negative y; the bottom
                    // row itself is never a band.
                    boolean band = Math.floorMod(y, 4) == 1 && y > bottom;
                    put(x, y, z, band ? CHISELED : (w.rand(x, y, z, 3) < 0.12F ? CRACKED : BRICKS));
                }
                // parapet around the rim, with gaps at the four entrances
                if (r > 26.5) {
                    // Openings: north |x| ≤ 4, south |x| ≤ 3, east and west |z| ≤ 2.
                    boolean gap = (z < 0 && Math.abs(x) <= 4) || (z > 0 && Math.abs(x) <= 3)
                            || Math.abs(z) <= 2;
                    if (!gap) put(x, 1, z, PARAPET);
                }
            }
        }
        // perch posts on the rim
        for (int a : CrowsRestLayout.PERCH_ANGLES) {
            // The same radius-27 rounding that crows uses, so the posts and crows line up.
            int px = (int) Math.round(Math.cos(Math.toRadians(a)) * 27.0);
            int pz = (int) Math.round(Math.sin(Math.toRadians(a)) * 27.0);
            put(px, 1, pz, PARAPET);
            put(px, 2, pz, PARAPET);
            put(px, 3, pz, PERCH);
        }
        // lanterns hanging under the plaza on chains of varying length
        w.decor(true);
        for (int k = 0; k < 16; k++) {
            double a = Math.PI * 2 * (k + 0.5) / 16;
            int cx = (int) Math.round(Math.cos(a) * 25.5);
            int cz = (int) Math.round(Math.sin(a) * 25.5);
            int top = -4;
            // With a draw below 1, len is 2, 3 or 4. Chains fill from y -4 downward, and the
            // lantern hangs below the last link.
            int len = 2 + (int) (w.rand(cx, 0, cz, 7) * 3);
            for (int i = 0; i < len; i++) w.set(cx, top - i, cz, CHAIN);
            w.set(cx, top - len, cz, HANGING_LANTERN);
        }
        w.decor(false);
        // inscriptions beside the north gap
        inscription(4, 1, -27, Direction.SOUTH, 0);
        inscription(-4, 1, -27, Direction.SOUTH, 1);
    }

    private void walkwayAndPetals() {
        final int R = 39;
        // The radius-39 box covers the twelve petals and their lantern posts at radius 35.8.
        if (!w.touches(-R, -9, -R, R, 3, R)) return;
        for (int x = w.clipX0(-R); x <= w.clipX1(R); x++) {
            for (int z = w.clipZ0(-R); z <= w.clipZ1(R); z++) {
                double r = r(x, z);
                // The plaza interior belongs to arena.
                if (r <= 27.5) continue;
                // walkway ring or the nearest petal?
                boolean walk = r <= 29.5;
                int pk = -1;
                double pd = Double.MAX_VALUE;
                // A linear search finds the nearest of the twelve petal centres.
                for (int k = 0; k < 12; k++) {
                    double d = r(x - CrowsRestLayout.petalX(k), z - CrowsRestLayout.petalZ(k));
                    if (d < pd) { pd = d; pk = k; }
                }
                // A tile belongs to a petal when it is within 4.6 of that petal's centre; tiles
                // outside the walkway ring that are on no petal are skipped.
                boolean petal = pd <= 4.6F;
                if (!walk && !petal) continue;
                // petal rims are polished
                BlockState top = (petal && pd > 3.8) ? POLISHED
                        : (w.rand(x, 0, z, 5) < 0.15F ? CRACKED : BRICKS);
                put(x, 0, z, top);
                put(x, -1, z, POLISHED);
                // Petals hang deeper toward their centre: a pd of 0 gives -2 - 5 = -7, and near
                // the rim the bottom is -2.
                int bottom = petal ? -2 - (int) ((4.6F - pd) * 1.2) : -2;
                for (int y = -2; y >= bottom; y--) put(x, y, z, w.rand(x, y, z, 9) < 0.2F ? BLACKSTONE : BRICKS);
            }
        }
        // petal centres and their lanterns
        for (int k = 0; k < 12; k++) {
            double a = CrowsRestLayout.petalAngle(k);
            int cx = (int) Math.round(CrowsRestLayout.petalX(k));
            int cz = (int) Math.round(CrowsRestLayout.petalZ(k));
            // The 2x2 centre grows from the rounded centre toward +x and +z, with red glass over
            // the f_220859_ block.
            for (int dx = 0; dx <= 1; dx++)
                for (int dz = 0; dz <= 1; dz++) {
                    put(cx + dx, 0, cz + dz, RED_GLASS);
                    put(cx + dx, -1, cz + dz, Blocks.f_220859_.m_49966_());
                }
            // The lantern post sits outward along the petal angle at radius 35.8.
            int lx = (int) Math.round(Math.cos(a) * 35.8);
            int lz = (int) Math.round(Math.sin(a) * 35.8);
            put(lx, 1, lz, WALL);
            put(lx, 2, lz, LANTERN);
        }
    }

    /** The raised dais north of the plaza: terrace with stairs, the altar
     *  with lantern posts, two towers joined by a lintel, two steles and
     *  inscriptions. */
    private void dais() {
        final int cz = -41;
        final int R = 9;
        // The box runs from z -56 to -27 and from y -10 to 26, which includes the upturned lintel
        // ends at y 25.
        if (!w.touches(-14, -10, cz - R - 6, 14, 26, -27)) return;
        final int dy = 3; // deck top
        // round terrace
        for (int x = w.clipX0(-R); x <= w.clipX1(R); x++) {
            for (int z = w.clipZ0(cz - R); z <= w.clipZ1(cz + R); z++) {
                double d = r(x, z - cz);
                if (d > R + 0.5) continue;
                // The outer 0.9 of the radius is a chiseled rim, and a three-wide bone path covers
                // z -43 to -34.
                boolean rim = d > R - 0.9;
                put(x, dy, z, rim ? CHISELED : ((Math.abs(x) <= 1 && z > -44 && z < -33) ? BONE_PATH : BRICKS));
                // Rows 0 to 2 fill the terrace body, bricks under the rim and blackstone inside.
                // Row -1 is then polished, and the underside deepens to -2 - 6 = -8 at the centre.
                for (int y = 0; y < dy; y++) put(x, y, z, rim ? BRICKS : BLACKSTONE);
                put(x, -1, z, POLISHED);
                int bottom = -2 - (int) ((R + 0.5 - d) * 0.7);
                for (int y = -2; y >= bottom; y--) put(x, y, z, BRICKS);
            }
        }
        // stairs up from the plaza
        for (int x = -3; x <= 3; x++) {
            for (int s = 0; s < 3; s++) {
                int z = -30 - s;
                put(x, s + 1, z, Blocks.f_50739_.m_49966_()
                        .m_61124_(StairBlock.f_56841_, Direction.NORTH));
                for (int y = 0; y <= s; y++) put(x, y, z, BRICKS); // solid fill under
            }
            put(x, 0, -29, BRICKS);
        }
        // The altar faces the plaza, one block above the deck, with ClosedEyeAltarBlock.BOUND set
        // to false.
        put(0, dy + 1, -35, ItaruBlocks.ALTAR.get().m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.SOUTH)
                .m_61124_(ClosedEyeAltarBlock.BOUND, false));
        // lantern posts flanking the altar
        for (int sx : new int[]{-4, 4}) {
            put(sx, dy + 1, -35, WALL);
            put(sx, dy + 2, -35, WALL);
            put(sx, dy + 3, -35, LANTERN);
        }
        // North-facing stairs at z -44 close the far end of the path.
        for (int x = -1; x <= 1; x++)
            put(x, dy + 1, -44, Blocks.f_50739_.m_49966_()
                    .m_61124_(StairBlock.f_56841_, Direction.NORTH));
        // The towers stand at x ±6..±7 and z -47..-48.
        int az = -47;
        int ax = 6;
        final int top = 21;
        // two 2x2 towers, banded every fifth block
        for (int side : new int[]{-1, 1}) {
            for (int y = dy + 1; y <= top - 2; y++)
                for (int px = 0; px <= 1; px++)
                    for (int pz = 0; pz <= 1; pz++) {
                        int x = side * (ax + px), z = az - pz;
                        // (y - dy) % 5 puts the bands at y 8, 13 and 18. Each tower's inner corner
                        // column (px 0, pz 0) is polished basalt.
                        boolean core = (y - dy) % 5 == 0;
                        put(x, y, z, core ? CHISELED
                                : (px == 0 && pz == 0 ? PBASALT : BLACKSTONE));
                    }
            // upturned lintel ends
            int hx = side * (ax + 3);
            put(hx, top + 1, az, BRICKS);
            put(hx + side, top + 2, az, BRICK_WALL);
            put(hx + side, top + 3, az, BRICK_WALL);
            put(hx + 2 * side, top + 4, az, BRICK_WALL);
        }
        // lintel across the towers
        for (int x = -(ax + 3); x <= ax + 3; x++)
            for (int pz = 0; pz <= 1; pz++) {
                // The lintel spans x -9 to 9 over both tower rows at y 20 and 21, with red bricks
                // in the middle three.
                put(x, top - 1, az - pz, BRICKS);
                put(x, top, az - pz, Math.abs(x) <= 1 ? RED_BRICKS : BRICKS);
            }
        put(0, top + 1, az, CHISELED);
        put(-1, top + 1, az, RED_BRICKS);
        put(1, top + 1, az, RED_BRICKS);
        // lower tie beam between the towers
        for (int x = -(ax - 1); x <= ax - 1; x++) put(x, top - 6, az, RED_BRICKS);
        put(-(ax - 1), top - 7, az, BRICKS);
        put(ax - 1, top - 7, az, BRICKS);
        // paper lanterns hanging under the lintel
        for (int x : new int[]{-3, 3})
            put(x, top - 2, az, ItaruBlocks.PAPER_LANTERN.get().m_49966_()
                    .m_61124_(LanternBlock.f_153459_, true));
        // Each stele occupies x-1 to x+3, so these frames span x 4 to 8 and x -8 to -4 at z -37,
        // backed at z -38.
        stele(5, dy + 1, -37, 3);
        stele(-7, dy + 1, -37, 4);
        inscription(2, dy + 1, -35, Direction.SOUTH, 2);
        inscription(-2, dy + 1, -35, Direction.SOUTH, 8);
        inscription(-6, dy + 2, -46, Direction.SOUTH, 9);
    }

    /**
     * dais uses this field above; as a static field it is set when the class loads, before any
     * builder method runs.
     */
    private static final BlockState BONE_PATH = Blocks.f_50453_.m_49966_();

    /** A round islet east (+1) or west (-1) of the plaza, joined to the
     *  walkway by a fenced plank jetty. */
    private void sideIslet(int side) {
        // The islet centre is at x ±47 on z 0.
        final int cx = side * 47;
        final int R = 7;
        // The touch box spans from the walkway at x ±28 to the far edge of the islet.
        final int x0 = Math.min(side * 28, cx - R), x1 = Math.max(side * 28, cx + R);
        if (!w.touches(x0 - 2, -12, -R - 2, x1 + 2, 10, R + 2)) return;
        // deck disc
        for (int x = w.clipX0(cx - R); x <= w.clipX1(cx + R); x++)
            for (int z = w.clipZ0(-R); z <= w.clipZ1(R); z++) {
                double d = r(x - cx, z);
                if (d > R + 0.5) continue;
                // The rim, beyond 6.2 from the centre, is polished; the rest is bricks with 15%
                // cracked.
                put(x, 0, z, d > R - 0.8 ? POLISHED : (w.rand(x, 0, z, 13) < 0.15F ? CRACKED : BRICKS));
                put(x, -1, z, POLISHED);
                // The underside deepens by 1.1 per block: -10 at the centre and -2 at the rim.
                int bottom = -2 - (int) ((R + 0.5 - d) * 1.1);
                for (int y = -2; y >= bottom; y--) put(x, y, z, w.rand(x, y, z, 17) < 0.25F ? BLACKSTONE : BRICKS);
            }
        // jetty from the walkway to the islet
        int bx0 = side > 0 ? 29 : cx + R - 1;
        int bx1 = side > 0 ? cx - R + 1 : -29;
        for (int x = w.clipX0(bx0); x <= w.clipX1(bx1); x++) {
            // The deck is three planks wide, with brick edges carrying fences and polished blocks
            // under the edges.
            for (int z = -1; z <= 1; z++) put(x, 0, z, PLANKS);
            put(x, 0, -2, BRICKS); put(x, 0, 2, BRICKS);
            put(x, 1, -2, FENCE); put(x, 1, 2, FENCE);
            put(x, -1, -2, POLISHED); put(x, -1, 2, POLISHED);
        }
        // lantern posts on the jetty
        int postX = side * 36;
        for (int z : new int[]{-2, 2}) {
            put(postX, 1, z, FENCE);
            put(postX, 2, z, FENCE);
            put(postX, 3, z, ItaruBlocks.PAPER_LANTERN.get().m_49966_());
        }
    }

    /** Hipped roof of concentric stair rings, closed with bottom slabs. */
    private void roof(int x0, int z0, int x1, int z1, int y) {
        // Each layer moves one block inward on every side and one block up, starting one block
        // outside the walls. For the shrine (x 44..50, z -3..3) the layers span x 43..51, 44..50,
        // 45..49 and 46..48 at y 5 to 8.
        for (int layer = 0; layer < 4; layer++) {
            int ax = x0 - 1 + layer, bx = x1 + 1 - layer;
            int az = z0 - 1 + layer, bz = z1 + 1 - layer;
            // Stops once the footprint has been used up.
            if (ax > bx || az > bz) return;
            int yy = y + layer;
            // A single-row ridge or the fourth layer is capped with bottom slabs, which ends the
            // roof.
            if (ax == bx || az == bz || layer == 3) {
                for (int x = ax; x <= bx; x++)
                    for (int z = az; z <= bz; z++) put(x, yy, z, ROOF_SLAB.m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM));
                return;
            }
            // Edge stairs face inward: south on the low-z side, north on the high-z side, east on
            // the low-x side and west on the high-x side. Corners take the z-side stairs.
            for (int x = ax; x <= bx; x++) {
                put(x, yy, az, roofStair(Direction.SOUTH));
                put(x, yy, bz, roofStair(Direction.NORTH));
            }
            for (int z = az + 1; z <= bz - 1; z++) {
                put(ax, yy, z, roofStair(Direction.EAST));
                put(bx, yy, z, roofStair(Direction.WEST));
            }
            // corner blocks on the eaves
            if (layer == 0) for (int cx : new int[]{ax, bx}) for (int cz : new int[]{az, bz}) put(cx, yy + 1, cz, Blocks.f_152562_.m_49966_());
            // The layer-0 infill is planks, forming the ceiling; higher layers are filled with
            // solid roof blocks.
            for (int x = ax + 1; x <= bx - 1; x++)
                for (int z = az + 1; z <= bz - 1; z++) put(x, yy, z, layer == 0 ? PLANKS : ROOF);
        }
    }

    private static BlockState roofStair(Direction facing) {
        return Blocks.f_152560_.m_49966_()
                .m_61124_(StairBlock.f_56841_, facing)
                .m_61124_(StairBlock.f_56842_, Half.BOTTOM);
    }

    /** The shrine on the east islet: a walled hall with murals, a lectern
     *  holding the ledger and an offerings container. */
    private void shrine() {
        final int x0 = 44, x1 = 50, z0 = -3, z1 = 3;
        if (!w.touches(x0 - 2, 0, z0 - 2, x1 + 2, 10, z1 + 2)) return;
        // Floor planks go only inside the walls; the row under the walls comes from the islet
        // disc.
        for (int x = x0 + 1; x <= x1 - 1; x++)
            for (int z = z0 + 1; z <= z1 - 1; z++) put(x, 0, z, PLANKS);
        // walls, door and windows; the interior is cleared
        for (int y = 1; y <= 4; y++)
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++) {
                    boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                    // The interior is forced to air with w.set, so nothing placed there earlier
                    // remains.
                    if (!edge) { w.set(x, y, z, AIR); continue; }
                    boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
                    // The door is three wide and three high in the west wall, facing the jetty.
                    boolean door = x == x0 && Math.abs(z) <= 1 && y <= 3;
                    boolean window = (z == z0 || z == z1) && x == 47 && (y == 2 || y == 3);
                    if (door) { w.set(x, y, z, AIR); continue; }
                    if (corner) put(x, y, z, STEM);
                    else if (window) put(x, y, z, FENCE);
                    else put(x, y, z, y == 4 ? PLANKS : BRICKS);
                }
        // The roof starts on top of the y 4 ring.
        roof(x0, z0, x1, z1, 5);
        // The murals run three tiles along the east wall (z -1 to 1) and along the north and south
        // walls (x 46 to 48).
        mural(50, 2, -1, Direction.WEST, 0);
        mural(48, 2, 3, Direction.NORTH, 1);
        mural(46, 2, -3, Direction.SOUTH, 2);
        // The lectern state faces west with LecternBlock.f_54467_ set. Its block entity receives
        // the ledger only when the spot is inside the clip and the level is real.
        put(49, 1, 0, Blocks.f_50624_.m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.WEST)
                .m_61124_(LecternBlock.f_54467_, true));
        if (w.inClip(49, 1, 0) && !w.isDryRun()
                && w.level.m_7702_(w.world(49, 1, 0)) instanceof LecternBlockEntity lectern)
            lectern.m_59536_(ledgerBook());
        // Two f_152523_ states stand by the door, differing only in their
        // BlockStateProperties.f_155994_ value.
        put(46, 1, -2, Blocks.f_152523_.m_49966_().m_61124_(BlockStateProperties.f_61443_, true)
                .m_61124_(BlockStateProperties.f_155994_, 3));
        put(46, 1, 2, Blocks.f_152523_.m_49966_().m_61124_(BlockStateProperties.f_61443_, true)
                .m_61124_(BlockStateProperties.f_155994_, 2));
        container(48, 1, 2, Blocks.f_50618_.m_49966_()
                .m_61124_(BlockStateProperties.f_61372_, Direction.UP), "chests/crows_rest_offerings");
        // The lantern hangs from the plank ceiling at y 5, since y 4 inside the walls is air.
        put(47, 4, 0, HANGING_LANTERN);
        // inscriptions beside the door
        inscription(x0, 2, 2, Direction.WEST, 3);
        inscription(x0, 2, -2, Direction.WEST, 4);
    }

    /** The open-sided tea house on the west islet, with a trapdoor and
     *  ladder down to a cellar cache. */
    private void teaHouse() {
        final int x0 = -50, x1 = -44, z0 = -3, z1 = 3;
        // The box reaches down to y -7, which covers the cellar floor at -5.
        if (!w.touches(x0 - 2, -7, z0 - 2, x1 + 2, 10, z1 + 2)) return;
        for (int x = x0 + 1; x <= x1 - 1; x++)
            for (int z = z0 + 1; z <= z1 - 1; z++) put(x, 0, z, PLANKS);
        for (int y = 1; y <= 4; y++)
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++) {
                    boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                    if (!edge) { w.set(x, y, z, AIR); continue; }
                    // Posts stand at the corners and wall midpoints, on x -50, -47 and -44 and z
                    // -3, 0 and 3.
                    boolean post = (x == x0 || x == x1 || x == -47) && (z == z0 || z == z1 || z == 0)
                            && !(x == -47 && z == 0);
                    // The east wall (x -44) is open for |z| ≤ 1, facing the jetty; no post or
                    // fence is placed there.
                    boolean entrance = x == x1 && Math.abs(z) <= 1; // east side is open
                    // Priority order: post, then the plank top ring at y 4, then the fence rail at
                    // y 1, and air for the rest of the edge.
                    if (post && !entrance) put(x, y, z, STEM);
                    else if (y == 4) put(x, y, z, PLANKS);
                    else if (y == 1 && !entrance) put(x, y, z, FENCE);
                    else w.set(x, y, z, AIR); // open sides
                }
        roof(x0, z0, x1, z1, 5);
        put(-47, 1, -1, Blocks.f_50683_.m_49966_().m_61124_(BlockStateProperties.f_61443_, true));
        put(-46, 1, 1, Blocks.f_50657_.m_49966_());
        put(-46, 1, 2, Blocks.f_50739_.m_49966_()
                .m_61124_(StairBlock.f_56841_, Direction.SOUTH));
        put(-49, 1, -2, Blocks.f_50091_.m_49966_());
        container(-49, 1, 2, Blocks.f_50618_.m_49966_()
                .m_61124_(BlockStateProperties.f_61372_, Direction.UP), "chests/crows_rest_supplies");
        put(-47, 4, 1, HANGING_LANTERN);
        // open trapdoor over the cellar ladder
        put(-49, 0, 0, Blocks.f_50663_.m_49966_()
                .m_61124_(TrapDoorBlock.f_57515_, Half.TOP).m_61124_(TrapDoorBlock.f_54117_, Direction.EAST)
                .m_61124_(TrapDoorBlock.f_57514_, true));
        // the cellar: hollow box under the floor
        for (int y = -5; y <= -1; y++)
            for (int x = -50; x <= -44; x++)
                for (int z = -3; z <= 3; z++) {
                    boolean edge = x == -50 || x == -44 || z == -3 || z == 3 || y == -5;
                    w.set(x, y, z, edge ? (y == -5 ? POLISHED : BRICKS) : AIR);
                }
        // The ladder at x -49 faces east, with the cellar's west wall at x -50 behind it.
        for (int y = -4; y <= -1; y++)
            put(-49, y, 0, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.EAST));
        put(-50, -1, 0, BRICKS);
        // The chest at the cellar's east end faces west, toward the ladder.
        container(-45, -4, 0, Blocks.f_50087_.m_49966_()
                .m_61124_(ChestBlock.f_51478_, Direction.WEST), "chests/crows_rest_cache");
        // The cellar mural runs from z -1 to 1 on the east wall.
        mural(-44, -3, -1, Direction.WEST, 5);
        put(-47, -2, -2, HANGING_LANTERN);
        inscription(-50, -3, -2, Direction.EAST, 10);
        inscription(-50, -3, 2, Direction.EAST, 11);
        // This inscription sits on the tea house's east side at z 3.
        inscription(x1, 2, 3, Direction.EAST, 5);
    }

    /** The bridge from the plaza rim to the shore landing: planked deck
     *  following the deck profile, fenced edges, and a roofed gate with
     *  paper lanterns every 12 blocks from z=42. */
    private void bridge() {
        final int z0 = 29, z1 = bridgeEnd;
        if (!w.touches(-7, -20, z0, 7, 24, z1 + 4)) return;
        // Deck rows run up to bridgeEnd + 2; the last five rows, from bridgeEnd - 2, form the
        // landing at shoreDy.
        for (int z = w.clipZ0(z0); z <= w.clipZ1(z1 + 2); z++) {
            boolean landing = z >= z1 - 2;
            int y = landing ? shoreDy : deckY(z);
            boolean slab = !landing && deckSlab(z);
            // The deck is seven wide (|x| ≤ 3) and the landing nine wide (|x| ≤ 4).
            int half = landing ? 4 : 3;
            for (int x = -half; x <= half; x++) {
                boolean edge = Math.abs(x) == half;
                // the deck starts past the walkway and skips petals
                double r = r(x, z);
                // Before the landing, columns on the walkway ring or on a petal are left to those
                // parts.
                if (!landing && r <= 29.5) continue;
                if (!landing && CrowsRestLayout.onPetal(x, z)) continue;
                put(x, y, z, landing ? (edge ? POLISHED : BRICKS) : (edge ? BRICKS : PLANKS));
                // On half-step rows, inner deck blocks get an f_50657_ bottom slab on top.
                if (slab && !edge) put(x, y + 1, z, Blocks.f_50657_.m_49966_()
                        .m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM));
                if (edge && !landing) put(x, y + 1, z, FENCE);
                if (edge) put(x, y - 1, z, POLISHED);
                // clear headroom above the deck, keeping gate parts
                int c = y + (slab && !edge ? 2 : 1) + (edge && !landing ? 1 : 0);
                for (; c <= y + 6; c++) {
                    if (!w.get(x, c, z).m_60795_() && !gatePart(x, c - y, z)) w.set(x, c, z, AIR);
                }
            }
            if (landing && z == z1) { // lantern posts at the shore
                for (int x : new int[]{-4, 4}) {
                    put(x, y + 1, z, WALL);
                    put(x, y + 2, z, LANTERN);
                }
            }
        }
        // gates every 12 blocks from z=42: two posts, a beam with a small roof, two lanterns
        for (int gz = 42; gz < z1 - 4; gz += 12) {
            if (!w.touches(-6, -20, gz - 1, 6, 30, gz + 1)) continue;
            // On a slab row the gate base is raised by one, so the posts start above the slab.
            int y = deckY(gz) + (deckSlab(gz) ? 1 : 0);
            for (int side : new int[]{-1, 1}) {
                // Posts at x ±3 are six blocks of axis-Y pillars.
                for (int c = 1; c <= 6; c++) put(side * 3, y + c, gz,
                        Blocks.f_50696_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y));
            }
            for (int x = -5; x <= 5; x++) {
                // The beam at y+7 runs from x -5 to 5 with upside-down stairs at its ends facing
                // inward. The roof at y+8 is red in the middle three and bottom slabs out to |x|
                // 4.
                put(x, y + 7, gz, Math.abs(x) == 5
                        ? Blocks.f_50739_.m_49966_()
                        .m_61124_(StairBlock.f_56841_, x < 0 ? Direction.EAST : Direction.WEST)
                        .m_61124_(StairBlock.f_56842_, Half.TOP)
                        : PLANKS);
                if (Math.abs(x) <= 4) put(x, y + 8, gz, Math.abs(x) <= 1 ? RED_BRICKS : ROOF_SLAB.m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM));
            }
            put(-1, y + 6, gz, ItaruBlocks.PAPER_LANTERN.get().m_49966_()
                    .m_61124_(LanternBlock.f_153459_, true));
            put(1, y + 6, gz, ItaruBlocks.PAPER_LANTERN.get().m_49966_()
                    .m_61124_(LanternBlock.f_153459_, true));
            // The space between the two lanterns is kept open.
            w.set(0, y + 6, gz, AIR);
        }
        // The inscriptions at z 40 stand just before the first gate row.
        inscription(-3, deckY(40) + 1, 40, Direction.SOUTH, 6);
        inscription(3, deckY(40) + 1, 40, Direction.SOUTH, 7);
    }

    /** True for gate blocks the deck clearing must keep: the side posts and
     *  everything from five blocks above the deck. */
    private boolean gatePart(int x, int dyAbove, int z) {
        // Uses the same row rule as the gate loop in bridge, so only gate rows are protected.
        // dyAbove is measured from the deck y, not from the gate base.
        if (z < 42 || (z - 42) % 12 != 0 || z >= bridgeEnd - 4) return false;
        // Example at z 42: x ±3 keeps the posts, and any x at five or more above the deck keeps
        // the beam and lantern rows.
        return Math.abs(x) == 3 || dyAbove >= 5; // posts | beam + lanterns
    }

    /** Pillars under the plaza, walkway, petals, dais, islets, jetties and
     *  bridge, each running down to solid ground. */
    private void supports() {
        // ring under the plaza
        for (int k = 0; k < 12; k++) {
            // Twelve 3x3 pillars at radius 22 start at -6, just under the plaza underside there at
            // -5.
            double a = Math.PI * 2 * k / 12;
            int px = (int) Math.round(Math.cos(a) * 22.0);
            int pz = (int) Math.round(Math.sin(a) * 22.0);
            pillar(px - 1, pz - 1, px + 1, pz + 1, -6, true);
        }
        // The 5x5 centre pillar starts at -17, just under the plaza's deepest row at -16.
        pillar(-2, -2, 2, 2, -17, true); // under the centre
        // thin pillars under the walkway, thick ones under the petals
        for (int k = 0; k < 12; k++) {
            // Walkway pillars sit between petals, at half-step angles. Petal pillars are 2x2 and
            // start at -8, just under a petal's deepest row at -7.
            double a = Math.PI * 2 * (k + 0.5) / 12;
            int px = (int) Math.round(Math.cos(a) * 28.5);
            int pz = (int) Math.round(Math.sin(a) * 28.5);
            pillar(px, pz, px, pz, -3, false);
            int cx = (int) Math.round(CrowsRestLayout.petalX(k));
            int cz = (int) Math.round(CrowsRestLayout.petalZ(k));
            pillar(cx - 1, cz - 1, cx, cz, -8, true);
        }
        // dais pillars
        int dz = -41;
        // Four 2x2 pillars stand at x ±5 and z -46 and -36, and a 3x3 centre pillar starts at -9,
        // under the terrace's deepest row at -8.
        for (int sx : new int[]{-5, 5})
            for (int sz : new int[]{dz - 5, dz + 5}) pillar(sx, sz, sx + 1, sz + 1, -6, true);
        pillar(-1, dz - 1, 1, dz + 1, -9, true);
        // islet centres and jetty lantern posts
        for (int side : new int[]{-1, 1}) {
            int cx = side * 47;
            // The islet's 3x3 centre pillar starts at -11, under the disc's deepest row at -10;
            // thin posts from -2 carry the jetty lantern posts.
            pillar(cx - 1, -1, cx + 1, 1, -11, true);
            pillar(side * 36, -2, side * 36, -2, -2, false);
            pillar(side * 36, 2, side * 36, 2, -2, false);
        }
        // bridge piers every 8 blocks, skipping petals and the walkway
        for (int z = 33; z < bridgeEnd - 2; z += 8) {
            // The petal test is done at x -3 and the walkway test at x 3, and either one skips
            // both piers of that row.
            if (CrowsRestLayout.onPetal(-3.0, z)) continue;
            if (r(3.0, z) <= 29.5) continue;
            int y = deckY(z) - 2;
            pillar(-3, z, -3, z, y, false);
            pillar(3, z, 3, z, y, false);
        }
        // Four landing piers at x ±4 and z bridgeEnd ± 2 start one below the landing.
        for (int x : new int[]{-4, 4})
            for (int z : new int[]{bridgeEnd - 2, bridgeEnd + 2})
                pillar(x, z, x, z, shoreDy - 1, false);
    }

    private void pillar(int x0, int z0, int x1, int z1, int top, boolean massive) {
        // never build below the probed floor
        int bottomLimit = probe.minY() + 1 - w.origin.m_123342_();
        if (!w.touches(x0, bottomLimit, z0, x1, top, z1)) return;
        for (int x = w.clipX0(x0); x <= w.clipX1(x1); x++)
            for (int z = w.clipZ0(z0); z <= w.clipZ1(z1); z++)
                for (int y = top; y >= bottomLimit; y--) {
                    BlockState cur = w.get(x, y, z);
                    // Open means air, fluid, or a block passing m_247087_; open blocks are
                    // replaced.
                    boolean open = cur.m_60795_() || !cur.m_60819_().m_76178_()
                            || cur.m_247087_();
                    // The top row is always placed, even into a solid block; below it, the first
                    // solid block ends the column.
                    if (!open && y < top) break;          // reached solid ground: column done
                    // Massive pillars are chiseled on multiples of 6 in y, polished basalt along
                    // the x0, z0 corner column, and bricks elsewhere. Thin pillars are chiseled on
                    // multiples of 5 and blackstone elsewhere.
                    BlockState s = massive
                            ? (Math.floorMod(y, 6) == 0 ? CHISELED : ((x == x0 && z == z0) ? PBASALT : BRICKS))
                            : (Math.floorMod(y, 5) == 0 ? CHISELED : BLACKSTONE);
                    // Soft mode wraps each single write. Pillars use w.set, so they are not
                    // recorded for rootDown.
                    w.soft(true);
                    w.set(x, y, z, s);
                    w.soft(false);
                }
    }

    // ---- shared props ----

    private void inscription(int x, int y, int z, Direction facing, int line) {
        put(x, y, z, ItaruBlocks.INSCRIPTION.get().m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, facing)
                .m_61124_(HideoutInscriptionBlock.LINE, line));
    }

    /** A 3x2 mural; tiles run along the wall depending on the facing. */
    private void mural(int x, int y, int z, Direction facing, int scene) {
        for (int row = 0; row < 2; row++)
            for (int col = 0; col < 3; col++) {
                // Row 0 is the lower row, so tiles 3 to 5 go at y and tiles 0 to 2 at y+1.
                int tile = (1 - row) * 3 + col;
                int tx = x, tz = z;
                // The first column sits at (x, z) and later columns step +x for SOUTH, -x for
                // NORTH, +z for WEST, and -z for any other facing.
                switch (facing) {
                    case SOUTH -> tx = x + col;
                    case NORTH -> tx = x - col;
                    case WEST -> tz = z + col;
                    default -> tz = z - col;
                }
                put(tx, y + row, tz, ItaruBlocks.MURAL.get().m_49966_()
                        .m_61124_(HorizontalDirectionalBlock.f_54117_, facing)
                        .m_61124_(HideoutMuralBlock.MURAL, scene)
                        .m_61124_(HideoutMuralBlock.TILE, tile));
            }
    }

    private void stele(int x, int y, int z, int scene) {
        // frame and backing around a south-facing mural
        for (int c = -1; c <= 3; c++) {
            put(x + c, y - 1, z, CHISELED);
            put(x + c, y + 2, z, (c == -1 || c == 3) ? CHISELED : BRICKS);
            put(x + c, y, z - 1, BRICKS);
            put(x + c, y + 1, z - 1, BRICKS);
        }
        for (int yy = y; yy <= y + 1; yy++) { put(x - 1, yy, z, BRICKS); put(x + 3, yy, z, BRICKS); }
        mural(x, y, z, Direction.SOUTH, scene);
    }

    private void container(int x, int y, int z, BlockState state, String lootPath) {
        // Unlike put, nothing is placed outside the clip, and the position is not recorded for
        // rootDown.
        if (!w.inClip(x, y, z)) return;
        w.set(x, y, z, state);
        if (w.isDryRun()) return;
        BlockPos p = w.world(x, y, z);
        ResourceLocation table = WannabeBosses.id(lootPath);
        // The loot seed combines the writer's seed with the world position's m_121878_ value, so
        // containers at different positions get different seeds.
        RandomizableContainerBlockEntity.m_222766_(w.level, RandomSource.m_216335_(w.seed ^ p.m_121878_()), p, table);
    }
}
