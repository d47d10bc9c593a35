package com.dorbefen.wannaboss.itaru.ritual;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.itaru.ItaruAdvancements;
import com.dorbefen.wannaboss.itaru.block.ClosedEyeAltarBlock;
import com.dorbefen.wannaboss.itaru.block.ClosedEyeAltarBlockEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruArena;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruHooks;
import com.dorbefen.wannaboss.itaru.item.ItaruItems;
import com.dorbefen.wannaboss.itaru.sound.ItaruSounds;
import com.dorbefen.wannaboss.itaru.worldgen.CrowsRestPiece;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The rite at the hideout's altar: bind the charm, lay the feathers, burn the incense. The arena
 #  instance belongs to the hideout the altar sits in; the offerings are spent or given back when
 #  the arena asks via {@link ItaruHooks.Offerings}. */
public final class ItaruRitual {

    /** Feathers to lay on the altar before the incense can be offered. */
    public static final int FEATHERS = 3;

    /** Key in the arena's custom data holding the lit altar's position. */
    private static final String ALTAR_KEY = "ItaruAltar";

    private ItaruRitual() {}

    public static void init() {
        // Must run before any altar is used; the hooks it sets stay unset until then.
        ClosedEyeAltarBlock.interaction = ItaruRitual::useAltar;
        ItaruHooks.setRewards(ItaruRewards::grant);
        ItaruHooks.setOfferings(new ItaruHooks.Offerings() {
            @Override public void spend(ServerLevel level, ArenaInstance arena) { ItaruRitual.spend(level, arena); }
            @Override public void giveBack(ServerLevel level, ArenaInstance arena) { ItaruRitual.giveBack(level, arena); }
        });
    }

    /** Where the arena frame is, in world, from whichever piece the altar sits in. */
    public record Hideout(BlockPos origin, Rotation rotation) {
        /** The hideout's arena def. */
        public ArenaDef def() {
            return ItaruArena.hideoutDef(origin, rotation);
        }

        /** A hideout-local point, rotated with the hideout, to world coordinates. */
        public Vec3 world(double x, double y, double z) {
            double wx, wz;
            switch (rotation) {
                // Quarter-turn mapping of local x/z: with CLOCKWISE_90, local (1, 0, 0) becomes a
                // world offset of (0, 0, 1).
                case CLOCKWISE_90 -> { wx = -z; wz = x; }
                case CLOCKWISE_180 -> { wx = -x; wz = -z; }
                case COUNTERCLOCKWISE_90 -> { wx = z; wz = -x; }
                default -> { wx = x; wz = z; }
            }
            // The +0.5 centres on the origin block in x and z; y is used as given.
            return new Vec3(origin.m_123341_() + 0.5 + wx, origin.m_123342_() + y, origin.m_123343_() + 0.5 + wz);
        }
    }

    /** The hideout the altar belongs to — read from the structure, so every altar is its own
     #  instance and the rotation is the piece's own. Null outside the structure (a pasted altar
     #  has no arena). */
    @Nullable
    public static Hideout hideoutAt(ServerLevel level, BlockPos pos) {
        var reg = level.m_9598_().m_175515_(Registries.f_256944_);
        Structure s = reg.m_6246_(ResourceKey.m_135785_(Registries.f_256944_,
                WannabeBosses.id("crows_rest")));
        // Null when the structure is not registered.
        if (s == null) return null;
        StructureStart start = level.structureManager().getStructureAt(pos, s);
        if (start == null || !start.m_73603_()) return null;
        for (StructurePiece piece : start.m_73602_()) {
            // The first CrowsRestPiece in the start decides origin and rotation.
            if (piece instanceof CrowsRestPiece p) return new Hideout(p.origin(), p.rotation());
        }
        return null;
    }

    /** The same, from the def side: the facing yaw is read back to the rotation and the def's
     #  centre is the origin. */
    public static Hideout hideoutOf(ArenaDef def) {
        // Yaw is rounded to quarter turns and floorMod keeps negatives in 0..3, so yaw -90 gives
        // index 3. This relies on the declaration order of Rotation.
        int r = Math.floorMod(Math.round(def.facingYaw() / 90f), 4);
        return new Hideout(def.center(), Rotation.values()[r]);
    }

    /** Handles a player using the altar block. */
    static InteractionResult useAltar(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand) {
        // Nothing changes on the client; the rite runs only on the server.
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
        // PASS lets the use fall through when no altar block entity is present.
        if (!(sl.m_7702_(pos) instanceof ClosedEyeAltarBlockEntity be)) return InteractionResult.PASS;

        ItemStack held = player.m_21120_(hand);
        // Not in the structure: no hideout, no arena — the altar is decoration
        Hideout h = hideoutAt(sl, pos);
        if (h == null) { tell(player, "not_here"); return InteractionResult.CONSUME; }
        // The instance is fetched or created before the peaceful check, so any altar use inside
        // the structure makes one.
        ArenaInstance a = ArenaManager.get(sl).getOrCreate(h.def());

        if (sl.m_46791_() == Difficulty.PEACEFUL) {
            tell(player, "peaceful");
            return InteractionResult.CONSUME;
        }

        // Checked before the sneak branch, so feathers cannot be taken back during a fight or
        // while the altar rests.
        Component busy = resting(sl, a);
        if (busy != null) {
            player.m_5661_(busy, true);
            return InteractionResult.CONSUME;
        }

        // Sneak with an empty hand: take the laid feathers back
        if (player.m_6144_() && held.m_41619_()) {
            if (be.feathers() > 0) {
                giveOrDrop(player, new ItemStack(ItaruItems.CROW_FEATHER.get(), be.feathers()));
                be.setFeathers(0);
                tell(player, "feathers_taken");
            }
            return InteractionResult.CONSUME;
        }

        Vec3 top = Vec3.m_82512_(pos).m_82520_(0, 0.6, 0);

        if (held.m_150930_(ItaruItems.RED_THREAD_CHARM.get())) {
            if (be.charmBound()) { tell(player, "charm_already"); return InteractionResult.CONSUME; }
            // Creative players keep the item; the same holds for feathers and incense below.
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            be.setCharmBound(true);
            if (ItaruEntity.TRACE) WannabeBosses.LOGGER.info("[itaru] ritual: charm bound at {}", pos.m_123344_());
            // Mark the altar as bound
            sl.m_7731_(pos, state.m_61124_(ClosedEyeAltarBlock.BOUND, true), 3);
            CoreFx.play(sl, "itaru:seal_glyph_big", top);
            ItaruSounds.play(sl, top, "seal_big", 1.2f, 0.8f);
            tell(player, "charm_bound");
            return InteractionResult.CONSUME;
        }

        // The charm must be bound before feathers or incense are accepted.
        if (!be.charmBound()) { tell(player, "needs_charm"); return InteractionResult.CONSUME; }

        if (held.m_150930_(ItaruItems.CROW_FEATHER.get())) {
            // Laying stops at FEATHERS, so the count never exceeds 3 by this path.
            if (be.feathers() >= FEATHERS) { tell(player, "feathers_enough"); return InteractionResult.CONSUME; }
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            be.setFeathers(be.feathers() + 1);
            if (ItaruEntity.TRACE) WannabeBosses.LOGGER.info("[itaru] ritual: feather {}/{}", be.feathers(), FEATHERS);
            CoreFx.play(sl, "itaru:flock_scatter", top);
            ItaruSounds.play(sl, top, "substitute", 0.6f, 1.3f);
            // The count is read after the increment, so the third feather shows the done message.
            player.m_5661_(Component.m_237110_(
                    be.feathers() >= FEATHERS ? "ritual.wannaboss.itaru.feathers_done" : "ritual.wannaboss.itaru.feather_laid",
                    be.feathers(), FEATHERS).m_130940_(ChatFormatting.DARK_RED), true);
            return InteractionResult.CONSUME;
        }

        if (held.m_150930_(ItaruItems.EMBER_INCENSE.get())) {
            if (be.feathers() < FEATHERS) {
                player.m_5661_(Component.m_237110_(
                        "ritual.wannaboss.itaru.needs_feathers", be.feathers(), FEATHERS).m_130940_(ChatFormatting.GRAY), true);
                return InteractionResult.CONSUME;
            }
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            // The offering and the altar key are recorded before the summon and both undone if it
            // fails.
            be.setIncenseOffered(true);
            a.custom().m_128356_(ALTAR_KEY, pos.m_121878_()); // so the arena can find the altar again
            // The party is every living, non-spectator player within 16 blocks of the altar
            StringBuilder why = new StringBuilder();
            List<ServerPlayer> party = sl.m_6443_(ServerPlayer.class,
                    new AABB(pos).m_82400_(16.0),
                    p -> p.m_6084_() && !p.m_5833_());
            ItaruEntity it = ItaruArena.summon(sl, h.def(), false, why, party);
            if (it == null) {
                // The summon failed — the incense goes back
                be.setIncenseOffered(false);
                a.custom().m_128473_(ALTAR_KEY);
                giveOrDrop(player, new ItemStack(ItaruItems.EMBER_INCENSE.get()));
                player.m_5661_(Component.m_237113_(why.toString()), true);
                return InteractionResult.CONSUME;
            }
            // The arena is only saved once the summon succeeds.
            a.markDirty(sl); // the offering and its reference must survive a restart together
            // The epoch recorded here lets refresh tell a fight won while unloaded, when the arena
            // epoch has since changed, from one that stopped.
            be.setLitEpoch(a.epoch());
            if (ItaruEntity.TRACE) {
                WannabeBosses.LOGGER.info("[itaru] ritual: incense lit, party {}, participants {}",
                        party.size(), a.participants().size());
            }
            // The current block state is read again rather than the passed-in state, so the BOUND
            // value set by an earlier use is kept.
            sl.m_7731_(pos, sl.m_8055_(pos).m_61124_(ClosedEyeAltarBlock.OPEN, true), 3);
            CoreFx.play(sl, "itaru:ritual_ignite", top);
            ItaruSounds.play(sl, top, "ritual_ignite", 1.6f, 1.0f);
            if (player instanceof ServerPlayer sp) ItaruAdvancements.award(sp, "the_offering");
            return InteractionResult.CONSUME;
        }

        player.m_5661_(Component.m_237110_("ritual.wannaboss.itaru.hint", be.feathers(), FEATHERS)
                .m_130940_(ChatFormatting.GRAY), true);
        return InteractionResult.CONSUME;
    }

    /** Why the altar will not light, if it will not: a fight under way or the remaining rest in minutes. */
    @Nullable
    public static Component resting(ServerLevel level, ArenaInstance a) {
        if (a.state().sealed())
            return Component.m_237115_("ritual.wannaboss.itaru.fight_under_way").m_130940_(ChatFormatting.GRAY);
        // Ticks left, shown in minutes at 1200 ticks each, floored and never below 1. For example,
        // 2500 ticks shows 2 and 300 ticks shows 1.
        long left = a.cooldownUntil() - level.m_46467_();
        if (left > 0)
            return Component.m_237110_("ritual.wannaboss.itaru.resting",
                    Math.max(1, left / 1200)).m_130940_(ChatFormatting.GRAY);
        return null;
    }

    /** The hideout's altar block entity — at the stored position if there is one, else at its
     #  fixed slot in the hideout. Null if the chunk is not loaded or no altar is there. */
    @Nullable
    private static ClosedEyeAltarBlockEntity altarOf(ServerLevel level, ArenaInstance a) {
        CompoundTag rec = a.custom();
        BlockPos pos = rec.m_128441_(ALTAR_KEY)
                ? BlockPos.m_122022_(rec.m_128454_(ALTAR_KEY))
                : BlockPos.m_274446_(hideoutOf(a.def).world(0, 4, -35));
        // Skips unloaded chunks instead of loading them.
        if (!level.m_46749_(pos)) return null;
        return level.m_7702_(pos) instanceof ClosedEyeAltarBlockEntity be ? be : null;
    }

    // ---- ItaruHooks.Offerings --------------------------------------------------------------

    /** The fight is won: spend the offering and start the altar's rest. */
    static void spend(ServerLevel level, ArenaInstance a) {
        ClosedEyeAltarBlockEntity be = altarOf(level, a);
        // When the altar is unloaded only the key is dropped; refresh settles the block entity
        // later by comparing epochs.
        if (be != null) be.setLitEpoch(-1);
        a.custom().m_128473_(ALTAR_KEY);
        if (ItaruEntity.TRACE) WannabeBosses.LOGGER.info("[itaru] ritual: offerings spent (altar {})",
                be == null ? "unloaded" : be.m_58899_().m_123344_());
        if (be == null) return;
        be.setFeathers(0);
        be.setIncenseOffered(false);
        // The altar's rest runs from now for the arena's full cooldown.
        be.setRestUntil(level.m_46467_() + ItaruArena.INSTANCE.cooldownTicks());
        be.nextEpoch();
    }

    /** The fight ended without a win: the incense pops back out of the altar, the feathers stay laid. */
    static void giveBack(ServerLevel level, ArenaInstance a) {
        ClosedEyeAltarBlockEntity be = altarOf(level, a);
        // Feathers are left as laid; only the incense comes back.
        a.custom().m_128473_(ALTAR_KEY);
        if (ItaruEntity.TRACE) WannabeBosses.LOGGER.info("[itaru] ritual: give back (altar {}, incense {})",
                be == null ? "unloaded" : be.m_58899_().m_123344_(), be != null && be.incenseOffered());
        // Ejects only while incense is offered, so repeated calls yield one stick.
        if (be != null && be.incenseOffered()) popIncense(level, be);
    }

    /** The incense stick ejects from the altar as an item that does not despawn, and the altar closes. */
    private static void popIncense(ServerLevel level, ClosedEyeAltarBlockEntity be) {
        // Flags are cleared before the item spawns, so neither giveBack nor refresh can eject a
        // second stick.
        be.setIncenseOffered(false);
        be.setLitEpoch(-1);
        BlockPos p = be.m_58899_();
        ItemEntity e = new ItemEntity(level, p.m_123341_() + 0.5, p.m_123342_() + 1.1, p.m_123343_() + 0.5,
                new ItemStack(ItaruItems.EMBER_INCENSE.get()));
        e.m_20334_(0, 0.18, 0);
        // The stick never despawns, so it stays until picked up.
        e.m_149678_();
        level.m_7967_(e);
        BlockState s = level.m_8055_(p);
        // The block may have been replaced; OPEN is only set on an altar.
        if (s.m_60734_() instanceof ClosedEyeAltarBlock)
            level.m_7731_(p, s.m_61124_(ClosedEyeAltarBlock.OPEN, false), 3);
    }

    // ---- BE heartbeat ------------------------------------------------------------------------

    /** Reconcile the altar with the arena state it feeds: a lit altar whose fight is no longer
     #  running is either spent (the arena moved on to a new epoch) or hands the incense back; then
     #  the OPEN state follows the incense and the rest timer. */
    public static void refresh(ServerLevel level, BlockPos pos, BlockState state, ClosedEyeAltarBlockEntity be) {
        if (be.incenseOffered()) {
            Hideout h = hideoutAt(level, pos);
            ArenaInstance a = h == null ? null : ArenaManager.get(level).getOrCreate(h.def());
            // Acts only when the arena is not sealed or cannot be found (outside the structure).
            if (a == null || !a.state().sealed()) {
                // A litEpoch of -1 means the outcome is already settled, so an offering without
                // one is always handed back.
                if (a != null && be.litEpoch() >= 0 && a.epoch() != be.litEpoch()) {
                    // The fight was won while the altar was unloaded — spend now, and rest at
                    // least until the arena's cooldown ends
                    if (ItaruEntity.TRACE) WannabeBosses.LOGGER.info("[itaru] ritual: offerings spent late (won while unloaded)");
                    be.setFeathers(0);
                    be.setIncenseOffered(false);
                    // The longer of the altar's own rest and the arena cooldown wins.
                    be.setRestUntil(Math.max(be.restUntil(), a.cooldownUntil()));
                } else {
                    // Any other stop hands the incense back
                    if (ItaruEntity.TRACE) WannabeBosses.LOGGER.info("[itaru] ritual: incense returned by the altar itself (no fight)");
                    popIncense(level, be);
                }
                // Cleared in both branches, so this settles only once.
                be.setLitEpoch(-1);
                // popIncense may have changed OPEN, so the state is read again before comparing.
                state = level.m_8055_(pos);
            }
        }
        // Open while incense is offered or the altar rests
        boolean open = be.incenseOffered() || level.m_46467_() < be.restUntil();
        if (state.m_61143_(ClosedEyeAltarBlock.OPEN) != open)
            level.m_7731_(pos, state.m_61124_(ClosedEyeAltarBlock.OPEN, open), 3);
    }

    // ---- Feedback --------------------------------------------------------------------------

    static void tell(Player p, String key) {
        p.m_5661_(Component.m_237115_("ritual.wannaboss.itaru." + key)
                .m_130940_(ChatFormatting.GRAY), true);
    }

    static void giveOrDrop(Player p, ItemStack s) {
        // The inventory may take only part of the stack; whatever remains is dropped at the
        // player.
        if (!p.m_150109_().m_36054_(s) && !s.m_41619_()) p.m_36176_(s, false);
    }
}
