package com.dorbefen.wannaboss.itaru.ritual;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.itaru.ItaruAdvancements;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruRewardEntity;
import com.dorbefen.wannaboss.itaru.item.ItaruItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;

/** The drop pile when Itaru falls: a hand of Crimson Ember, the occasional Totsuka Blade and a chance
 #  at the music disc. A player's first kill always yields a Totsuka Blade. The pile is spawned as a
 #  reward entity beside each player. */
public final class ItaruRewards {

    private static final String FIRST_KILL = "wannaboss.itaru_first_kill";

    /** Chance of a Totsuka Blade on later kills. */
    private static final float EXTRA_BLADE = 0.10f;
    /** Chance of the music disc. */
    private static final float DISC = 0.06f;

    private ItaruRewards() {}

    static void grant(ServerLevel level, ArenaInstance arena, ServerPlayer p) {
        RandomSource r = level.getRandom();
        CompoundTag persisted = persisted(p);
        // A missing flag reads as false, so a player with no recorded kill counts as a first kill.
        boolean first = !persisted.m_128471_(FIRST_KILL);

        List<ItemStack> items = roll(first, r);
        // The flag is set before the pile spawns, so only the first grant to this player carries
        // the guaranteed blade.
        persisted.m_128379_(FIRST_KILL, true);

        Vec3 at = spot(level, arena, p);
        ItaruRewardEntity.spawn(level, at, p, items);

        if (ItaruEntity.TRACE) {
            WannabeBosses.LOGGER.info("[itaru] reward for {} at {}: {} (first {})",
                    p.m_36316_().getName(), at, items, first);
        }

        ItaruAdvancements.award(p, "last_ember");

        p.m_213846_(Component.m_237115_(first
                        ? "reward.wannaboss.itaru.left_first"
                        : "reward.wannaboss.itaru.left")
                .m_130940_(ChatFormatting.DARK_RED));
    }

    /** The pile. First kill is generous — one Totsuka Blade guaranteed, then chance. */
    public static List<ItemStack> roll(boolean first, RandomSource r) {
        List<ItemStack> items = new ArrayList<>();
        // On a first kill the blade chance is not drawn at all.
        if (first || r.m_188501_() < EXTRA_BLADE) {
            items.add(new ItemStack(ItaruItems.TOTSUKA_BLADE.get()));
        }
        // Between 2 and 4 Crimson Ember, since nextInt(3) gives 0 to 2.
        items.add(new ItemStack(ItaruItems.CRIMSON_EMBER.get(), 2 + r.m_188503_(3)));
        if (r.m_188501_() < DISC) {
            items.add(new ItemStack(ItaruItems.MUSIC_DISC_REQUIEM.get()));
        }
        return items;
    }

    /** Where to set a player's pile: spread sideways by the player's index among the participants,
     #  in arena-local rotated space. */
    private static Vec3 spot(ServerLevel level, ArenaInstance arena, ServerPlayer p) {
        List<ServerPlayer> all = ArenaManager.get(level).participants(level, arena);
        // A player not among the participants gets index 0 and shares the first slot.
        int i = Math.max(0, all.indexOf(p));
        // Piles alternate sides in steps of 2.6: indices 0, 1, 2, 3, 4 give offsets 0, -2.6, 2.6,
        // -5.2, 5.2.
        double off = (i % 2 == 0 ? 1 : -1) * ((i + 1) / 2) * 2.6;

        if (arena.adHoc()) return arena.def.toWorld(off, 0.2, 2.0);

        // Permanent arena: a fixed point in the hideout
        ItaruRitual.Hideout h = ItaruRitual.hideoutOf(arena.def);
        return h.world(off, 5.2, -42.5);
    }

    private static CompoundTag persisted(ServerPlayer p) {
        CompoundTag data = p.getPersistentData();
        // The sub-tag is stored in the data first, so writes to the returned tag are kept.
        if (!data.m_128441_("PlayerPersisted")) data.m_128365_("PlayerPersisted", new CompoundTag());
        return data.m_128469_("PlayerPersisted");
    }
}
