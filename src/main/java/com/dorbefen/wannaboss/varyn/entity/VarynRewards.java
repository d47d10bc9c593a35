/*
 * Hands out Varyn kill rewards: the three-argument grant fetches the arena's participants and
 * calls the per-player grant with each one's index and the total count. Per player, a persisted
 * compound tag holds a first-kill flag, the tick of the last reward and a bitmask of set pieces
 * already given. The tag decides whether the player is still resting and which package roll
 * builds. roll updates the bitmask in that same tag, and grant then stamps the other keys before
 * spawning a reward entity at the arc position from spot.
 */
package com.dorbefen.wannaboss.varyn.entity;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.varyn.block.VarynBlocks;
import com.dorbefen.wannaboss.varyn.item.VarynItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * Rewards for defeating Varyn.
 *
 * Each participant receives one {@link VarynRewardEntity} carrying a
 * rolled package, placed along an arc so the rewards never stack. After
 * the first kill, a player has to wait out a configurable rest before
 * the next reward.
 */
public final class VarynRewards {

    /**
     * Keys inside the player's persisted tag: FIRST is a boolean flag, LAST the tick of the last
     * reward, GIVEN the set-piece bitmask read and written by roll.
     */
    private static final String FIRST = "wannaboss.varyn_first_kill";
    private static final String LAST = "wannaboss.varyn_last_reward";
    private static final String GIVEN = "wannaboss.varyn_given";

    /** 4% chance per reward package. */
    private static final float SEED = 0.04f;

    /**
     * Holds only static members, so it is never instantiated.
     */
    private VarynRewards() {
    }

    // ---- entry -------------------------------------------------------

    public static void grant(ServerLevel level, ArenaInstance arena, VarynEntity boss) {
        List<ServerPlayer> all = ArenaManager.get(level).participants(level, arena);
        WannabeBosses.LOGGER.info("[varyn] victory in arena {} ({} participant(s))",
                arena.id, all.size());
        // The index and size let spot give each participant a distinct position on the arc.
        for (int i = 0; i < all.size(); i++) {
            grant(level, arena, boss, all.get(i), i, all.size());
        }
    }

    static void grant(ServerLevel level, ArenaInstance arena,
            VarynEntity boss, ServerPlayer player, int index, int total) {
        CompoundTag data = persisted(player);
        long now = level.m_46467_();
        // A player with no record reads as false here, so they count as a first-ever kill.
        boolean firstEver = !data.m_128471_(FIRST);

        if (!firstEver) {
            // The rest comes from config, with 24000 ticks passed as the fallback.
            int rest = CoreConfig.safe(CoreConfig.VARYN_REWARD_REST_TICKS, 24000);
            long due = data.m_128454_(LAST) + rest;
            if (due - now > 0) {
                // Ceiling division by 1200 ticks per minute: 1201 ticks left gives (1201 + 1199) /
                // 1200 = 2 minutes, exactly 1200 gives 1.
                long minutes = Math.max(1, (due - now + 1199) / 1200);
                player.m_213846_(Component.m_237110_("reward.wannaboss.varyn.resting",
                        minutes).m_130940_(ChatFormatting.GRAY));
                // Returns before any key is written, so a try during the rest does not restart the
                // rest.
                return;
            }
        }

        // Rolled while the tag still reflects the old state; roll may already write GIVEN into
        // data here.
        List<ItemStack> items = roll(firstEver, data, level.f_46441_);
        data.m_128379_(FIRST, true);
        // This stamp starts the next rest period.
        data.m_128356_(LAST, now);

        Vec3 at = spot(arena, index, total);
        VarynRewardEntity.spawn(level, at, player, boss.slot(), items);
        if (VarynEntity.TRACE) {
            WannabeBosses.LOGGER.info("[varyn] reward for {} at {}: {} (first {})",
                    player.m_36316_().getName(), at, items, firstEver);
        }

        player.m_213846_(Component.m_237115_(firstEver
                        ? "reward.wannaboss.varyn.left_first"
                        : "reward.wannaboss.varyn.left")
                .m_130940_(ChatFormatting.GOLD));
    }

    // ---- roll --------------------------------------------------------

    /**
     * The first kill gives the fixed first package. Later kills give
     * shards, one set piece the player has not yet received, and a small
     * chance at the seed.
     */
    public static List<ItemStack> roll(boolean firstEver,
            CompoundTag data, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();

        if (firstEver) {
            out.add(new ItemStack(VarynItems.VERDICT.get()));
            out.add(new ItemStack(VarynItems.BOOK_OF_ENDINGS.get()));
            out.add(new ItemStack(VarynBlocks.CRACKED_MASK.get().m_5456_()));
            return out;
        }

        // 2 plus a random int below 3, so 2 to 4 shards.
        out.add(new ItemStack(VarynItems.DEAD_WORLD_SHARD.get(), 2 + random.m_188503_(3)));

        Item[] pieces = {VarynItems.SNUFFER_GAUNTLET.get(), VarynItems.LUME_HOOD.get(),
                VarynItems.LUME_MANTLE.get(), VarynItems.LUME_GREAVES.get(), VarynItems.LUME_TREADS.get()};
        // Bit i set means pieces[i] was already given.
        int given = data.m_128451_(GIVEN);
        List<Integer> missing = new ArrayList<>();
        for (int i = 0; i < pieces.length; i++) {
            // Example: given = 0b00101 leaves pieces 1, 3 and 4 as candidates.
            if ((given & (1 << i)) == 0) missing.add(i);
        }
        // Once all five bits are set (31), later packages carry no set piece.
        if (!missing.isEmpty()) {
            int pick = missing.get(random.m_188503_(missing.size()));
            out.add(new ItemStack(pieces[pick]));
            // Example: given 5 with pick 3 becomes 5 | 8 = 13.
            data.m_128405_(GIVEN, given | (1 << pick));
        }

        // An independent roll; only a float below 0.04 adds the seed.
        if (random.m_188501_() < SEED) {
            out.add(new ItemStack(VarynBlocks.SEED_OF_A_NEW_STAR.get().m_5456_()));
        }
        return out;
    }

    // ---- where -------------------------------------------------------

    /** Spreads the rewards along an arc around the arena centre, one spot per participant. */
    private static Vec3 spot(ArenaInstance arena, int index, int total) {
        Vec3 center = arena.def.centerVec();
        // 36 degrees per extra participant, capped at 160: three players give a spread of 72.
        double spread = Math.min(160.0, 36.0 * Math.max(0, total - 1));
        // Angles are centred on 180: three players land at 144, 180 and 216 degrees, a single
        // player at 180.
        double angle = 180.0 + (total <= 1 ? 0
                : (-spread / 2.0) + (spread * index / (total - 1)));
        double rad = Math.toRadians(angle);
        // 3.4 blocks from the centre and 1.2 above the floor; at 180 degrees sin is 0 and cos is
        // -1, so the spot lies toward negative Z.
        return new Vec3(center.f_82479_ + Math.sin(rad) * 3.4, arena.def.floorY() + 1.2,
                center.f_82481_ + Math.cos(rad) * 3.4);
    }

    private static CompoundTag persisted(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        // Creates the sub-tag on first use so later writes land inside the player's persistent
        // data rather than in a detached tag.
        if (!root.m_128441_("PlayerPersisted")) {
            root.m_128365_("PlayerPersisted", new CompoundTag());
        }
        return root.m_128469_("PlayerPersisted");
    }
}
