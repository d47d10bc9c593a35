package com.dorbefen.wannaboss.gametest;

import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruArena;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntities;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.nyx.entity.NyxArena;
import com.dorbefen.wannaboss.nyx.entity.NyxEntities;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynEntities;
import com.dorbefen.wannaboss.varyn.entity.VarynFight;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Free battles: bosses summoned or placed anywhere fight in an ad-hoc arena of their
 * own, are kept as they are, and are taken away by a reset.
 */
@GameTestHolder("wannaboss")
@PrefixGameTestTemplate(false)
public final class FreeBattleGameTests {
    private FreeBattleGameTests() { }

    /**
     * Two of each boss summoned into free battles at the same spot; a reset takes them away.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "free_battles", m_177042_ = 200)
    public static void freeBattles(final GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        BlockPos c = h.m_177449_(new BlockPos(1, 1, 1));
        ArenaManager m = ArenaManager.get(level);

        // Collects the reasons each summon call gives, so a failed summon shows them in the
        // message below.
        StringBuilder why = new StringBuilder();
        // two of each, side by side
        List<BossEntity> bosses = new ArrayList<>();
        // All six go to the same spot c, so a separate arena for each has to come from the summon
        // and not from the place.
        for (int i = 0; i < 2; i++) {
            bosses.add(NyxArena.summonBattle(level, new ArenaDef(NyxEntity.TYPE, c, 25, 30, 0f), why));
            bosses.add(ItaruArena.summonBattle(level, new ArenaDef(ItaruEntity.TYPE, c, 26, 34, 0f), why));
            bosses.add(VarynFight.beginBattle(level, new Vec3(
                    c.m_123341_() + 0.5, c.m_123342_() + 1, c.m_123343_() + 0.5), 0f, why));
        }
        // A failed check throws, so from here on every entry in the list is non-null.
        h.m_246336_(!bosses.contains(null), "all six summoned: " + why);

        // Each comes with an arena of its own, and every one knows it is in a fight
        Set<ArenaInstance> arenas = new HashSet<>();
        for (BossEntity b : bosses) {
            h.m_246336_(b.battle(), b.m_7755_().getString() + " is in a free battle");
            ArenaInstance a = b.arena();
            h.m_246336_(a != null && a.battle() && a.adHoc(),
                    b.m_7755_().getString() + " has a free-battle arena");
            arenas.add(a);
        }
        // Two bosses sharing one arena would leave fewer than six entries in the set.
        h.m_246336_(arenas.size() == 6, "each has an arena of its own");

        // And not one of them rules the spot they stand on
        ArenaInstance ruled = m.ruledAt(Vec3.m_82512_(c), 0d);
        // Null passes, and so does an arena ruling the spot that is not one of these six.
        h.m_246336_(ruled == null || !arenas.contains(ruled), "a free battle rules nothing");

        // A mob beside them is not the boss and must be left standing
        Zombie z = EntityType.f_20501_.m_20615_(level);
        // A failed check throws, so the zombie is non-null on the lines below.
        h.m_246336_(z != null, "a zombie");
        z.m_7678_(c.m_123341_() + 3.5, c.m_123342_() + 1, c.m_123343_() + 0.5, 0f, 0f);
        z.m_20331_(true);
        level.m_7967_(z);

        // First confirms that nothing ended the fights on its own, then resets every arena.
        h.m_177306_(40, () -> {
            h.m_246336_(!z.m_213877_(), "a zombie beside them is kept");
            for (BossEntity b : bosses) {
                h.m_246336_(!b.m_213877_(), b.m_7755_().getString() + " is still fighting");
            }
            for (ArenaInstance a : arenas) {
                // Each boss has its own arena, so this is one reset per boss.
                m.reset(level, a, "gametest");
            }
            // Removal is checked on a later tick, not straight after the reset calls.
            h.m_177306_(2, () -> {
                for (BossEntity b : bosses) {
                    h.m_246336_(b.m_213877_(), "a reset takes " + b.m_7755_().getString() + " away");
                }
                // No reset covers the zombie, so the test removes it before passing.
                z.m_146870_();
                h.m_177412_();
            });
        });
    }

    /**
     * Placing one on his own keeps him and his name and his tags — not a substitute
     * of the same name.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "free_battles", m_177042_ = 100)
    public static void summonKeepsTheBoss(final GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        BlockPos c = h.m_177449_(new BlockPos(1, 1, 1));

        // Spawned straight from their types rather than through a summon call, so the free battle
        // has to come from adding them to the level.
        List<BossEntity> bosses = new ArrayList<>();
        bosses.add(NyxEntities.NYX.get().m_20615_(level));
        bosses.add(ItaruEntities.ITARU.get().m_20615_(level));
        bosses.add(VarynEntities.VARYN.get().m_20615_(level));
        for (int i = 0; i < bosses.size(); i++) {
            BossEntity b = bosses.get(i);
            h.m_246336_(b != null, "created");
            // Spaced 4 blocks apart along x, at 0.5, 4.5 and 8.5 past the corner, so they do not
            // overlap.
            b.m_7678_(c.m_123341_() + 0.5 + 4 * i, (double) c.m_123342_(), c.m_123343_() + 0.5, 0f, 0f);
            // identify it by more than its type
            b.m_6593_(Component.m_237113_("Red " + i));
            // Name and tag are set before the boss is added, so a replacement made at spawn would
            // lack them.
            b.m_20049_("team_red");
            level.m_7967_(b);
        }

        h.m_177306_(5, () -> {
            for (BossEntity b : bosses) {
                String who = b.m_6095_().m_20675_();
                h.m_246336_(!b.m_213877_(), who + " is kept, not replaced");
                h.m_246336_(b.battle() && b.arena() != null && b.arena().battle(),
                        who + " is in a free battle");
                h.m_246336_(b.m_8077_() && b.m_19880_().contains("team_red"),
                        who + " keeps its name and tags");
            }
            // and there is not a second of any of them standing anywhere near
            List<BossEntity> others = level.m_6443_(BossEntity.class,
                    new AABB(c).m_82400_(16),
                    e -> !bosses.contains(e) && e.m_8077_());
            // The box reaches 16 blocks past c, which covers the farthest boss at 8.5. Only
            // entities outside the list can fail this check.
            h.m_246336_(others.isEmpty(), "no second copy was made");

            for (BossEntity b : bosses) {
                // arena() is non-null here, because the check above would have thrown first.
                ArenaManager.get(level).reset(level, b.arena(), "gametest");
            }
            h.m_177306_(2, () -> {
                for (BossEntity b : bosses) {
                    h.m_246336_(b.m_213877_(),
                            "a reset takes " + b.m_6095_().m_20675_() + " away");
                }
                h.m_177412_();
            });
        });
    }
}
