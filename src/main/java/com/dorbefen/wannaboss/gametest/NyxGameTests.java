package com.dorbefen.wannaboss.gametest;

import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.boss.MoveSelector;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxArena;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.dorbefen.wannaboss.nyx.item.NyxItems;
import com.dorbefen.wannaboss.nyx.item.VigilLanternItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * What the Vigil leans on:
 *
 * <ul>
 *   <li><b>Lantern kindling</b> — four braziers kindle the lantern, the
 *       same brazier never counts twice, a new Vigil starts over, a new
 *       epoch too;</li>
 *   <li><b>Hazard geometry</b> — ring, lane and line against their writ:
 *       gaps are gaps, ranges are ranges, the low lash is jumped and the
 *       high one ducked;</li>
 *   <li><b>A phase opens with a verse</b> — whatever the whim, she starts
 *       gently;</li>
 *   <li><b>The arena's lifecycle</b> — one Nyx at a time, and after a reset
 *       she is gone, nothing of the fight is left and the seal rises.</li>
 * </ul>
 */
@GameTestHolder("wannaboss")
@PrefixGameTestTemplate(false)
public final class NyxGameTests {
    private NyxGameTests() {}

    @GameTest(m_177046_ = "empty")
    public static void lanternKindling(GameTestHelper h) {
        ItemStack lantern = new ItemStack(NyxItems.VIGIL_LANTERN.get());
        BlockPos altar = new BlockPos(0, 100, 0);

        // Four distinct braziers at x = 0, 10, 20 and 30 share one altar and epoch 0, which is
        // what kindling needs.
        for (int i = 0; i < 4; i++) {
            VigilLanternItem.kindle(lantern, altar, 0, new BlockPos(i * 10, 140, 0));
        }
        h.m_246336_(VigilLanternItem.isKindled(lantern), "four braziers kindle the lantern");

        // (0, 140, 0) is the first brazier again, so the lit count must stay at four.
        VigilLanternItem.kindle(lantern, altar, 0, new BlockPos(0, 140, 0)); // again, not a 5th
        h.m_246336_(VigilLanternItem.lit(lantern).size() == 4, "the same brazier twice doesn't count twice");

        // A different altar with the same epoch wipes the lit set: only this brazier remains, and
        // the lantern is no longer kindled.
        VigilLanternItem.kindle(lantern, new BlockPos(500, 100, 0), 0, new BlockPos(500, 140, 0));
        h.m_246336_(!VigilLanternItem.isKindled(lantern) && VigilLanternItem.lit(lantern).size() == 1,
                "another Vigil starts over");

        // The altar from the step above with epoch 1 and a fresh brazier: a count of 1 shows the
        // epoch change cleared it.
        VigilLanternItem.kindle(lantern, new BlockPos(500, 100, 0), 1, new BlockPos(510, 140, 0));
        h.m_246336_(VigilLanternItem.lit(lantern).size() == 1 && VigilLanternItem.epoch(lantern) == 1,
                "a new epoch starts over");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void hazardGeometry(GameTestHelper h) {
        // A ring 5 blocks out, gap in lane 1.
        Hazard ring = Hazard.ring(0, 0, 0, 5, 5, 1, 2).lanes(4, 5).timing(0, 10, 0);
        h.m_246336_(ring.contains(0, 0, 5, .3, 5, null, false, false), "ring: solid lane 0 (south) hits");
        h.m_246336_(!ring.contains(-5, 0, 0, .3, 5, null, false, false), "ring: lane 1 (west… MC yaw 90) is a gap");
        h.m_246336_(!ring.contains(0, 0, 2, .3, 5, null, false, false), "ring: inside the band misses");

        // Eight lanes: lane 0 lies at 22.5°, lane 1 at 67.5°.
        Hazard lanes = Hazard.lanes(0, 0, 0, 0, 8, 85, 0, 20, 4).timing(0, 10, 0);
        // Points 10 blocks out along each lane's angle; the -sin/cos pair puts angle 0 along +z,
        // the same side as the ring's lane 0.
        double a0 = Math.toRadians(22.5), a1 = Math.toRadians(67.5);
        h.m_246336_(lanes.contains(-Math.sin(a0) * 10, 0, Math.cos(a0) * 10, 0, 5, null, false, false),
                "lanes: starred lane 0 hits");
        h.m_246336_(!lanes.contains(-Math.sin(a1) * 10, 0, Math.cos(a1) * 10, 0, 5, null, false, false),
                "lanes: starless lane 1 misses");

        // A line: hits on its axis, misses two blocks to the side.
        Hazard line = Hazard.line(0, 0, 0, 0, 10, 1, 3).timing(0, 10, 0);
        h.m_246336_(line.contains(0, 0, 5, .3, 5, null, false, false)
                && !line.contains(2, 0, 5, .3, 5, null, false, false), "line: width");

        // Lashes that must be read: the low one is jumped, the high one ducked.
        Hazard low = Hazard.sector(0, 0, 0, 0, 9, 100, 0, 1.5f).flags(1).timing(0, 10, 0);
        // The same point must hit a player standing still and miss only when the first of the two
        // trailing flags is set.
        h.m_246336_(low.contains(0, 0, 4, .3, 5, null, false, false)
                && !low.contains(0, 0, 4, .3, 5, null, true, false), "low lash: jump it");
        Hazard high = Hazard.sector(0, 0, 0, 0, 9, 100, 0, 4).flags(2).timing(0, 10, 0);
        // Here the second trailing flag is set instead, so only crouching clears the high lash.
        h.m_246336_(!high.contains(0, 0, 4, .3, 5, null, false, true), "high lash: sneak under it");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void songOpensWithVerse(GameTestHelper h) {
        // 50 fresh phases: the opening move is a verse, whatever the whim rolls.
        for (int trial = 0; trial < 50; trial++) {
            // A fresh selector each trial, so no history carries from one trial into the next.
            MoveSelector sel = new MoveSelector();
            sel.add(new Dummy("verse", Move.Role.VERSE, 1));
            // The chorus weighs 50 to the verse's 1, so if weight alone chose, the verse would
            // almost never open.
            sel.add(new Dummy("chorus", Move.Role.CHORUS, 50));
            MoveContext c = new MoveContext();
            c.now = 100;
            // Seeding with the trial number gives 50 different but repeatable rolls.
            c.random = RandomSource.m_216335_(trial);
            c.preset = CoreConfig.Preset.NORMAL;

            Move<?> first = sel.pick(c);
            h.m_246336_(first != null && first.role() == Move.Role.VERSE, "the opening move is a verse");
            // Marking the first move as started gives the restart below real history to clear.
            sel.onStarted(first, c, 1);

            // …and a new phase opens with a verse too.
            sel.restartSong();
            Move<?> again = sel.pick(c);
            h.m_246336_(again != null && again.role() == Move.Role.VERSE, "a new phase opens with a verse");
        }
        h.m_177412_();
    }

    /** Just enough Move for the selector: a whim with a weight. */
    private static final class Dummy extends Move<BossEntity> {
        private final float w;

        Dummy(String id, Role role, float w) {
            super(null, id, role, 0);
            this.w = w;
        }

        @Override
        public boolean canStart(MoveContext ctx) {
            return true;
        }

        @Override
        public float weight(MoveContext ctx) {
            return w;
        }

        @Override
        public boolean tick(MoveContext ctx, int t) {
            return true;
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 200)
    public static void arenaLifecycle(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        BlockPos c = h.m_177449_(new BlockPos(1, 1, 1));
        ArenaDef def = new ArenaDef(NyxEntity.TYPE, c, 25, 30, 0);

        StringBuilder why = new StringBuilder();
        NyxEntity nyx = NyxArena.summon(level, def, true, why);
        h.m_246336_(nyx != null, "summon: " + why);
        // The def used for the summon also looks up the arena, so this should be the arena the
        // summon sealed.
        ArenaInstance a = ArenaManager.get(level).getOrCreate(def);
        h.m_246336_(a.state().sealed(), "the arena is sealed once she rises");

        // A second Nyx, same arena: no.
        StringBuilder why2 = new StringBuilder();
        h.m_246336_(NyxArena.summon(level, def, true, why2) == null, "no second Nyx while a fight is on");

        // The reset waits 20 ticks after the summon, and its checks wait 2 more instead of running
        // in the reset's own tick.
        h.m_177306_(20L, () -> {
            ArenaManager.get(level).reset(level, a, "gametest");

            h.m_177306_(2L, () -> {
                h.m_246336_(nyx.m_213877_(), "reset removes her");
                h.m_246336_(!a.state().sealed(), "reset unseals the arena");

                // Nothing of the fight left behind.
                List<NyxEntity> left = level.m_45976_(NyxEntity.class, def.bounds(32));
                h.m_246336_(left.isEmpty(), "nothing of the fight is left behind");
                h.m_177412_();
            });
        });
    }
}
