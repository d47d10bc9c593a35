package com.dorbefen.wannaboss.varyn.ritual;

import com.dorbefen.wannaboss.core.altar.AnimatedAltarBlockEntity;
import com.dorbefen.wannaboss.itaru.item.ItaruItems;
import com.dorbefen.wannaboss.varyn.block.StarlockAltarBlockEntity;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The Starlock altar: it resonates while a player holding the key (the Totsuka
 * blade) is near, and a press either turns the key or follows an open seal.
 * {@link SealOpening} handles the opening itself.
 */
public final class StarlockRitual {

    private StarlockRitual() {}

    /** How close a key-holder must be for the altar to resonate. */
    public static final double RESONANCE_RADIUS = 8.0;

    /**
     * The key counts in either the main hand or the off hand.
     */
    public static boolean holdsKey(Player p) {
        return isKey(p.m_21205_()) || isKey(p.m_21206_());
    }

    public static boolean isKey(ItemStack s) {
        // An empty stack is never a key.
        return !s.m_41619_() && s.m_150930_(ItaruItems.TOTSUKA_BLADE.get());
    }

    /**
     * Resonance upkeep (server): RESONATING while a key-holder is within
     * {@link #RESONANCE_RADIUS}, DORMANT otherwise.
     *
     * <p>Any other state is left to {@link SealOpening#tickAltar}.
     */
    public static void tick(ServerLevel level, BlockPos pos, StarlockAltarBlockEntity be) {
        var s = be.state();
        // Only DORMANT and RESONATING are handled here. Every other state belongs to SealOpening,
        // and resonance checks are skipped while it runs.
        if (s != AnimatedAltarBlockEntity.State.DORMANT && s != AnimatedAltarBlockEntity.State.RESONATING) {
            // The seal is running its own clock now.
            SealOpening.tickAltar(level, pos, be);
            return;
        }
        boolean near = false;
        double r2 = RESONANCE_RADIUS * RESONANCE_RADIUS;
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_() || !p.m_6084_()) continue;
            // Squared radius 8 * 8 = 64, measured to the block's full centre, unlike the ring,
            // which is measured from the block's base.
            if (p.m_20275_(pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5) > r2) continue;
            if (holdsKey(p)) {
                near = true;
                break;
            }
        }
        var want = near ? AnimatedAltarBlockEntity.State.RESONATING : AnimatedAltarBlockEntity.State.DORMANT;
        // The state is set only on a change, so the state tick and the glint sound happen once per
        // transition rather than every tick.
        if (want != s) {
            be.setState(want, level.m_46467_());
            if (near) VarynSounds.play(level, pos, "glint", SoundSource.BLOCKS, 0.9F, 0.55F);
        }
    }

    /**
     * The press (server): turn the key, follow an open seal, or be told the
     * altar is cold.
     */
    public static void use(ServerLevel level, BlockPos pos, StarlockAltarBlockEntity be,
                           ServerPlayer p) {
        // A key-holder always goes through tryOpen, which handles following an OPEN altar itself.
        // This path never reaches the "cold" message.
        if (holdsKey(p)) {
            SealOpening.tryOpen(level, pos, be, p);
            return;
        }
        if (SealOpening.tryFollow(level, pos, be, p)) return;
        p.m_5661_(Component.m_237115_("message.wannaboss.starlock.cold")
                .m_130940_(ChatFormatting.ITALIC).m_130938_(s -> s.m_178520_(0x9FB4D8)), true);
        VarynSounds.play(level, pos, "breath_hold", SoundSource.BLOCKS, 0.6F, 1.0F);
    }
}
