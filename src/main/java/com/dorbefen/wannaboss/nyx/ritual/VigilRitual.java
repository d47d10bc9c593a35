/*
 * Links an altar to its arena and drives the lantern ritual around it. rotationOf and arenaOf turn
 * an altar position and facing into the ArenaInstance that the other methods work with, and
 * resting reports whether that arena is sealed or cooling down. Braziers kindle a lantern, tying
 * it to the altar position and the arena's epoch. useAltar accepts only a lantern that matches
 * both, stores it in the arena's custom tag under RitualLantern with the Kindler UUID, and summons
 * Nyx. returnLantern and spendLantern later clear that record, either dropping the lantern or
 * discarding it.
 */
package com.dorbefen.wannaboss.nyx.ritual;

import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.nyx.NyxAdvancements;
import com.dorbefen.wannaboss.nyx.block.SeamAltarBlockEntity;
import com.dorbefen.wannaboss.nyx.block.StarBrazierBlock;
import com.dorbefen.wannaboss.nyx.block.StarBrazierBlockEntity;
import com.dorbefen.wannaboss.nyx.entity.NyxArena;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.dorbefen.wannaboss.nyx.item.NyxItems;
import com.dorbefen.wannaboss.nyx.item.VigilLanternItem;
import com.dorbefen.wannaboss.nyx.sound.NyxSounds;
import com.dorbefen.wannaboss.nyx.worldgen.VigilLayout;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Resolves altars to their vigil plot, and routes the altar / brazier rituals. */
public final class VigilRitual {
    private VigilRitual() {}

    /** Rotation of the vigil layout from the altar's facing; south (or no facing) is unrotated. */
    public static Rotation rotationOf(BlockState altar) {
        Direction facing = altar.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? altar.m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.SOUTH;
        // For example, an altar facing north gives CLOCKWISE_180, turning the layout half a turn
        // from the south-facing one.
        return switch (facing) {
            case WEST -> Rotation.CLOCKWISE_90;
            case NORTH -> Rotation.CLOCKWISE_180;
            case EAST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /** The arena belonging to the altar at this position. */
    public static ArenaInstance arenaOf(ServerLevel level, BlockPos altar) {
        // The def is built from a position one step off the altar. returnLantern and spendLantern
        // recover the altar from def.center() with a single step, so these offsets must stay
        // paired.
        ArenaDef def = NyxArena.vigilDef(altar.m_7495_(), rotationOf(level.m_8055_(altar)));
        return ArenaManager.get(level).getOrCreate(def);
    }

    /**
     * Why the arena can't be used right now (a fight is under way or it is
     * still cooling down), or null if it is ready.
     */
    @Nullable
    private static Component resting(ServerLevel level, ArenaInstance arena) {
        // A sealed arena is checked first, so a fight under way is reported even when a cooldown
        // is also set.
        if (arena.state().sealed()) {
            return Component.m_237115_("ritual.wannaboss.fight_under_way");
        }
        long rest = arena.cooldownUntil() - level.m_46467_();
        // The cooldown is counted in game ticks, 1200 to a minute. For example, 3000 ticks left
        // shows 2, and 500 ticks shows 1 because of the floor.
        if (rest > 0) {
            // remaining cooldown in minutes, at least 1
            return Component.m_237110_("ritual.wannaboss.resting", Math.max(1, rest / 1200));
        }
        return null;
    }

    // Braziers ------------------------------------------------------------------------------

    /** A lit brazier kindles a held vigil lantern; otherwise the player is told why not. */
    public static InteractionResult useBrazier(BlockState state, Level level, BlockPos pos, Player player,
                                               ItemStack held) {
        if (!(level instanceof ServerLevel sl)) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.m_7702_(pos) instanceof StarBrazierBlockEntity be) || be.altar() == null) {
            tell(player, Component.m_237115_("ritual.wannaboss.brazier_cold"));
            return InteractionResult.CONSUME;
        }
        ArenaInstance arena = arenaOf(sl, be.altar());
        Component busy = resting(sl, arena);
        boolean lit = state.m_61143_(StarBrazierBlock.LIT);
        // A busy arena's reason is shown in preference to the plain "dark" message.
        if (busy != null || !lit) {
            tell(player, busy != null ? busy : Component.m_237115_("ritual.wannaboss.brazier_dark"));
            return InteractionResult.CONSUME;
        }
        if (!(held.m_41720_() instanceof VigilLanternItem)) {
            tell(player, Component.m_237115_("ritual.wannaboss.brazier_hint"));
            return InteractionResult.CONSUME;
        }

        // was records, before kindle changes the lantern, whether it already belonged to this
        // altar and epoch. A lantern from an older epoch counts as new.
        boolean was = VigilLanternItem.isKindled(held)
                && be.altar().equals(VigilLanternItem.vigil(held))
                && VigilLanternItem.epoch(held) == arena.epoch();
        // n is the count kindle returns, and the pitch rises with it; n = 4 plays at 0.8 + 0.48 =
        // 1.28.
        int n = VigilLanternItem.kindle(held, be.altar(), arena.epoch(), pos);

        sl.m_8767_(ParticleTypes.f_123745_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                14, 0.25, 0.3, 0.25, 0.02);
        sl.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                8, 0.2, 0.3, 0.2, 0.02);
        NyxSounds.play(sl, Vec3.m_82512_(pos), "lattice_nodes", 1.4f, 0.8f + n * 0.12f);

        // The kindled message and the advancement come only when the count reaches 4 on a lantern
        // not already kindled for this vigil. Earlier uses report n of 4, and repeat uses just
        // restate that the lantern is kindled.
        if (n >= 4 && !was) {
            tell(player, Component.m_237115_("ritual.wannaboss.kindled").m_130940_(ChatFormatting.AQUA));
            if (player instanceof ServerPlayer sp) {
                NyxAdvancements.award(sp, "kindled");
            }
        } else if (!was) {
            tell(player, Component.m_237110_("ritual.wannaboss.brazier_taken", n, 4));
        } else {
            tell(player, Component.m_237115_("ritual.wannaboss.kindled").m_130940_(ChatFormatting.AQUA));
        }
        return InteractionResult.CONSUME;
    }

    /** Braziers are lit while their arena is ready and dark while it is sealed or cooling down. */
    public static void refreshBrazier(BlockState state, ServerLevel level, BlockPos pos) {
        if (!(level.m_7702_(pos) instanceof StarBrazierBlockEntity be) || be.altar() == null) {
            return;
        }
        // Returning when the altar position fails the level check keeps the arena lookup from
        // running for that altar.
        if (!level.m_46749_(be.altar())) {
            return;
        }
        ArenaInstance arena = arenaOf(level, be.altar());
        boolean lit = resting(level, arena) == null;
        // The state is written only when it differs, so repeated refreshes leave an unchanged
        // brazier untouched.
        if (state.m_61143_(StarBrazierBlock.LIT) != lit) {
            level.m_7731_(pos, state.m_61124_(StarBrazierBlock.LIT, lit), 3);
        }
        if (level.m_7702_(be.altar()) instanceof SeamAltarBlockEntity altar) {
            // the altar is dimmed while the arena cools down
            altar.setDimmed(!lit && !arena.state().sealed());
        }
    }

    /** Sets the lit state of the four braziers around this altar. */
    public static void setBraziers(ServerLevel level, BlockPos altar, boolean lit) {
        Rotation rot = rotationOf(level.m_8055_(altar));
        BlockPos origin = altar.m_7495_();
        // Each of the four VigilLayout offsets is rotated by the altar's rotation and added to the
        // same origin arenaOf uses, so the brazier ring turns with the altar.
        for (int i = 0; i < 4; i++) {
            int[] p = VigilLayout.brazierPos(i);
            BlockPos b = origin.m_121955_(new BlockPos(p[0], p[1], p[2]).m_7954_(rot));
            if (!level.m_46749_(b)) {
                continue;
            }
            BlockState s = level.m_8055_(b);
            if (s.m_60734_() instanceof StarBrazierBlock && s.m_61143_(StarBrazierBlock.LIT) != lit) {
                level.m_7731_(b, s.m_61124_(StarBrazierBlock.LIT, lit), 3);
            }
        }
    }

    // The Altar ---------------------------------------------------------------------------

    public static InteractionResult useAltar(BlockState state, Level level, BlockPos pos, Player player,
                                             ItemStack held) {
        if (!(level instanceof ServerLevel sl)) {
            return InteractionResult.SUCCESS;
        }
        // Peaceful difficulty blocks the ritual before any arena is looked up.
        if (sl.m_46791_() == Difficulty.PEACEFUL) {
            tell(player, Component.m_237115_("ritual.wannaboss.peaceful"));
            return InteractionResult.CONSUME;
        }
        ArenaInstance arena = arenaOf(sl, pos);
        Component busy = resting(sl, arena);
        if (busy != null) {
            tell(player, busy);
            return InteractionResult.CONSUME;
        }

        // The lantern must be kindled, name this exact altar position and carry the arena's
        // current epoch. A kindled lantern that fails the other checks gets wrong_vigil, and
        // anything else gets the general hint.
        boolean ours = held.m_41720_() instanceof VigilLanternItem && VigilLanternItem.isKindled(held)
                && pos.equals(VigilLanternItem.vigil(held))
                && VigilLanternItem.epoch(held) == arena.epoch();
        if (!ours) {
            tell(player, Component.m_237115_(held.m_41720_() instanceof VigilLanternItem
                    && VigilLanternItem.isKindled(held)
                    ? "ritual.wannaboss.wrong_vigil" : "ritual.wannaboss.altar_hint"));
            return InteractionResult.CONSUME;
        }

        // Store the lantern in the arena record; creative players keep theirs.
        ItemStack offered = held.m_255036_(1);
        CompoundTag rec = arena.custom();
        rec.m_128365_("RitualLantern", offered.m_41739_(new CompoundTag()));
        rec.m_128362_("Kindler", player.m_20148_());
        if (!player.m_150110_().f_35937_) {
            // The held stack is reduced before summoning, so on failure the lantern comes back as
            // a dropped item rather than into the hand.
            held.m_41774_(1);
        }
        if (sl.m_7702_(pos) instanceof SeamAltarBlockEntity block) {
            block.setHoldsLantern(true);
        }

        ArenaDef def = NyxArena.vigilDef(pos.m_7495_(), rotationOf(state));
        StringBuilder why = new StringBuilder();
        // When summon returns null, whatever it put in why is sent to the player as literal text.
        NyxEntity nyx = NyxArena.summon(sl, def, false, why);
        if (nyx == null) {
            returnLantern(sl, arena); // a failed summon gives the lantern back
            tell(player, Component.m_237113_(why.toString()));
            return InteractionResult.CONSUME;
        }
        // The arena is marked dirty only after a successful summon; the failure path has already
        // cleared the record through returnLantern.
        arena.markDirty(sl);

        NyxSounds.play(sl, Vec3.m_82512_(pos), "domain_open", 4f, 1.3f);
        CoreFx.shake(sl, Vec3.m_82512_(pos), 64, 0.6f, 30);
        return InteractionResult.CONSUME;
    }

    /** Drops the stored lantern back out above the altar, if one is stored. */
    public static void returnLantern(ServerLevel level, ArenaInstance arena) {
        CompoundTag rec = arena.custom();
        if (!rec.m_128441_("RitualLantern")) {
            return;
        }
        ItemStack lantern = ItemStack.m_41712_(rec.m_128469_("RitualLantern"));
        // Both keys are removed before the drop is spawned, so a second call finds nothing and
        // drops no second lantern.
        rec.m_128473_("RitualLantern");
        rec.m_128473_("Kindler");

        BlockPos altar = arena.def.center().m_7494_();
        if (level.m_7702_(altar) instanceof SeamAltarBlockEntity be) {
            be.setHoldsLantern(false);
        }
        // If the stored tag reads back as an empty stack, a fresh vigil lantern is dropped
        // instead, so the player still gets one back.
        if (lantern.m_41619_()) {
            lantern = new ItemStack(NyxItems.VIGIL_LANTERN.get());
        }
        ItemEntity e = new ItemEntity(level, altar.m_123341_() + 0.5, altar.m_123342_() + 1.1,
                altar.m_123343_() + 0.5, lantern);
        e.m_20334_(0, 0.15, 0);
        e.m_149678_();
        level.m_7967_(e);
    }

    /** Consumes the stored lantern, dims the altar and puts out its braziers. */
    public static void spendLantern(ServerLevel level, ArenaInstance arena) {
        // Unlike returnLantern, this clears the record without dropping anything, so the stored
        // lantern is gone.
        arena.custom().m_128473_("RitualLantern");
        arena.custom().m_128473_("Kindler");
        BlockPos altar = arena.def.center().m_7494_();
        if (level.m_7702_(altar) instanceof SeamAltarBlockEntity be) {
            be.setHoldsLantern(false);
            be.setDimmed(true);
        }
        setBraziers(level, altar, false);
    }

    private static void tell(Player p, Component msg) {
        // GRAY is applied only to style parts whose colour lookup returns null, so messages
        // already marked AQUA keep their colour. The true argument is passed with every message
        // sent this way.
        p.m_5661_(msg.m_6881_().m_130938_(s -> s.m_131135_() == null
                ? s.m_131140_(ChatFormatting.GRAY) : s), true);
    }
}
