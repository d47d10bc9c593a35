package com.dorbefen.wannaboss.varyn.ritual;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.altar.AnimatedAltarBlockEntity;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.realm.RealmService;
import com.dorbefen.wannaboss.core.realm.RealmSlots;
import com.dorbefen.wannaboss.core.realm.ReturnPoint;
import com.dorbefen.wannaboss.varyn.VarynAdvancements;
import com.dorbefen.wannaboss.varyn.block.StarlockAltarBlockEntity;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * Opening of the Starlock seal on an explicit press.
 *
 * <ul>
 *   <li>With a {@linkplain StarlockRitual#isKey key}: try to open. If every slot
 *       is busy the bearer is told so in chat. Otherwise a realm slot is reserved,
 *       the altar goes to <b>ACTIVATING</b>, and {@value #ACTIVATION} ticks later
 *       every player standing in the ring is admitted, bearer included.
 *   <li>On an {@code OPEN} altar, with or without the key: the player may follow
 *       the party already inside.
 * </ul>
 */
public final class SealOpening {

    private SealOpening() {}

    /** Horizontal radius of the ring around the altar. */
    public static final double RING = 6.0;

    /** Ticks between the bearer's press and the ring admitting the party. */
    public static final int ACTIVATION = 60;

    /** Pending opening of an altar: the reserved slot, who turned the key, and when. */
    private record Opening(int slot, UUID bearer, String bearerName, long start) {}

    /**
     * Keyed by dimension and position, and held only in this static map. If an altar is ACTIVATING
     * but has no entry here, tickAltar resets it to DORMANT instead of admitting anyone.
     */
    private static final Map<GlobalPos, Opening> OPENING = new HashMap<>();

    /**
     * The checks run in order: a rite already pending, then following an open seal, then the
     * bearer's own slot or arena, then reserving a new slot. Only the last step changes any state.
     */
    static void tryOpen(ServerLevel level, BlockPos pos, StarlockAltarBlockEntity be, ServerPlayer bearer) {
        long now = level.m_46467_();
        // Mid-rite, turning the key again does nothing, and says so.
        if (be.state() == AnimatedAltarBlockEntity.State.ACTIVATING) {
            bearer.m_5661_(
                    Component.m_237115_("message.wannaboss.starlock.opening")
                            .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // An open altar lets the key-holder follow the party already inside.
        if (be.state() == AnimatedAltarBlockEntity.State.OPEN && tryFollow(level, pos, be, bearer)) return;

        // The bearer already holds a slot in this realm, or is inside an arena.
        if (RealmSlots.get(level.m_7654_()).slotOf(FalseSkyRealm.INSTANCE, bearer.m_20148_()) != null
                || ArenaManager.get(level).arenaOf(bearer) != null) {
            bearer.m_5661_(
                    Component.m_237115_("message.wannaboss.starlock.busy_you")
                            .m_130940_(ChatFormatting.GRAY), true);
            return;
        }

        var op = RealmService.open(level.m_7654_(), FalseSkyRealm.INSTANCE,
                bearer, level.m_46472_(), pos);
        if (op.result() == RealmService.Result.BUSY) {
            int n = FalseSkyRealm.INSTANCE.maxSlots();
            bearer.m_5661_(
                    Component.m_237110_("message.wannaboss.starlock.all_busy", n, n)
                            .m_130938_(s -> s.m_178520_(0x9FB4D8)), false);
            VarynSounds.play(level, pos, "extinguish", SoundSource.BLOCKS, 0.8F, 0.7F);
            return;
        }
        // Any result other than BUSY or OPENED, or an OPENED result with no slot, ends here.
        if (op.result() != RealmService.Result.OPENED || op.slot() == null) {
            bearer.m_5661_(
                    Component.m_237115_("message.wannaboss.starlock.no_realm")
                            .m_130940_(ChatFormatting.RED), false);
            return;
        }

        // The start tick is stored so tickAltar can count down from it. This entry is the only
        // link between the altar and its reserved slot until the rite fires.
        OPENING.put(GlobalPos.m_122643_(level.m_46472_(), pos.m_7949_()),
                new Opening(op.slot().index, bearer.m_20148_(),
                        bearer.m_36316_().getName(), now));
        be.setOpen(op.slot().index, bearer.m_36316_().getName());
        // Uses the same tick as the stored start, so the altar's animation and the countdown begin
        // together.
        be.setState(AnimatedAltarBlockEntity.State.ACTIVATING, now);
        VarynAdvancements.award(bearer, "turn_the_key");
        VarynSounds.play(level, pos, "gate", SoundSource.BLOCKS, 1.2F, 0.7F);
        VarynSounds.play(level, pos, "rumble", SoundSource.BLOCKS, 1.0F, 1.0F);

        // Announce the opening to every player within 24 blocks.
        Component word = Component.m_237110_(
                "message.wannaboss.starlock.opens", bearer.m_36316_().getName())
                .m_130938_(s -> s.m_178520_(0xE8D0C8));
        for (ServerPlayer p : level.m_6907_()) {
            // Squared distance compared against 24 * 24 = 576. It is measured from the block's
            // horizontal centre at its base height.
            if (p.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5) < 24 * 24) {
                p.m_5661_(word, false);
            }
        }
        WannabeBosses.LOGGER.info("[varyn] seal opened at {} by {} -> slot {}",
                pos.m_123344_(), bearer.m_36316_().getName(), op.slot().index);
    }

    static boolean tryFollow(ServerLevel level, BlockPos pos,
                                             StarlockAltarBlockEntity be, ServerPlayer p) {
        // An open slot below zero means no slot. The setOpen(-1, "") calls set it that way.
        if (be.state() != AnimatedAltarBlockEntity.State.OPEN || be.openSlot() < 0) return false;
        // Followers disabled by config: tell the player instead of silently ignoring them.
        if (!CoreConfig.safe(CoreConfig.ALLOW_FOLLOWERS, true)) {
            p.m_5661_(
                    Component.m_237115_("message.wannaboss.starlock.closed_to_followers")
                            .m_130940_(ChatFormatting.GRAY), true);
            return true; // consumed; don't fall through to "the ruin is cold"
        }
        var s = RealmSlots.get(level.m_7654_()).slot(FalseSkyRealm.INSTANCE, be.openSlot());
        // Returning false sends the caller on: a key-holder goes on to open a new slot, and anyone
        // else is told the altar is cold.
        if (s == null || !RealmService.acceptsFollowers(level.m_7654_(), FalseSkyRealm.INSTANCE, s)) return false;
        RealmService.admit(p, FalseSkyRealm.INSTANCE, s,
                new ReturnPoint(level.m_46472_(), p.m_20182_(), p.m_146908_()));
        VarynSounds.play(level, pos, "gate", SoundSource.BLOCKS, 1.0F, 0.9F);
        return true;
    }

    /**
     * Advance a live altar one tick: admit the ring when the activation is due,
     * and go dormant once the slot no longer takes followers.
     * Called from {@link StarlockRitual#tick} for any state other than DORMANT/RESONATING.
     */
    static void tickAltar(ServerLevel level, BlockPos pos, StarlockAltarBlockEntity be) {
        long now = level.m_46467_();
        GlobalPos key = GlobalPos.m_122643_(level.m_46472_(), pos.m_7949_());

        if (be.state() == AnimatedAltarBlockEntity.State.ACTIVATING) {
            Opening o = OPENING.get(key);
            if (o == null) { // no pending opening is known for this altar; reset it
                be.setOpen(-1, "");
                be.setState(AnimatedAltarBlockEntity.State.DORMANT, now);
                return;
            }
            // For example, a start at tick 1000 admits the ring at tick 1060 or later.
            if (now - o.start() < ACTIVATION) return;
            // Removed before admitting anyone, so the rite fires only once for this opening.
            OPENING.remove(key);

            var s = RealmSlots.get(level.m_7654_()).slot(FalseSkyRealm.INSTANCE, o.slot());
            List<ServerPlayer> party = inRing(level, pos);
            // The bearer is not required to be in the ring. They are admitted only if they are
            // standing in it at this tick, like everyone else.
            if (s != null && s.inUse() && !party.isEmpty()) {
                // Everyone in the ring steps through together.
                for (ServerPlayer p : party) {
                    RealmService.admit(p, FalseSkyRealm.INSTANCE, s,
                            new ReturnPoint(level.m_46472_(), p.m_20182_(), p.m_146908_()));
                }
                VarynSounds.play(level, pos, "descend", SoundSource.BLOCKS, 1.2F, 1.0F);
                be.setState(AnimatedAltarBlockEntity.State.OPEN, now);
            } else {
                // Nobody answered: release the unused slot and go dormant.
                if (s != null && s.inUse() && s.party.isEmpty()) {
                    RealmService.cleanup(level.m_7654_(), FalseSkyRealm.INSTANCE, s,
                            "nobody stepped through");
                }
                be.setOpen(-1, "");
                be.setState(AnimatedAltarBlockEntity.State.DORMANT, now);
            }
            return;
        }

        if (be.state() == AnimatedAltarBlockEntity.State.OPEN) {
            // Once the slot is gone or no longer takes followers, the altar goes dark.
            var s = be.openSlot() < 0 ? null
                    : RealmSlots.get(level.m_7654_()).slot(FalseSkyRealm.INSTANCE, be.openSlot());
            if (s == null || !RealmService.acceptsFollowers(level.m_7654_(), FalseSkyRealm.INSTANCE, s)) {
                be.setOpen(-1, "");
                be.setState(AnimatedAltarBlockEntity.State.DORMANT, now);
            }
            return;
        }

        // Any state other than ACTIVATING or OPEN falls back to DORMANT.
        be.setState(AnimatedAltarBlockEntity.State.DORMANT, now);
    }

    /** Every living, non-spectator player standing inside the ring and not in an arena. */
    static List<ServerPlayer> inRing(ServerLevel level, BlockPos pos) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            if (!p.m_6084_() || p.m_5833_()) continue;
            // Horizontal offsets are taken from the block centre and the vertical offset from the
            // block base. The ring is therefore a cylinder: radius 6 (36 squared) and 4 blocks up
            // or down.
            double dx = p.m_20185_() - (pos.m_123341_() + 0.5), dz = p.m_20189_() - (pos.m_123343_() + 0.5);
            double dy = p.m_20186_() - pos.m_123342_();
            if (dx * dx + dz * dz <= RING * RING && Math.abs(dy) <= 4) {
                // Players already inside an arena are left out.
                if (ArenaManager.get(level).arenaOf(p) != null) continue;
                out.add(p);
            }
        }
        return out;
    }

    /** The slot a given altar is currently opening, or null. */
    static @Nullable Integer openingSlot(ServerLevel level, BlockPos pos) {
        // Returns null once the activation has fired, because the entry is removed at that point.
        Opening o = OPENING.get(GlobalPos.m_122643_(level.m_46472_(), pos));
        return o == null ? null : o.slot();
    }
}
