/*
 * Mirror item whose server-side use starts a 10 second cooldown, plays a sound, then in the
 * overworld looks for the nearest structure under the shrine tag from the player's position. When
 * one is found it sends a star effect and a particle trail toward it and shows the distance
 * rounded to the nearest 10 blocks. In other dimensions, or when nothing is found, it only shows a
 * grey status message. The client does nothing beyond returning the side-dependent result.
 */
package com.dorbefen.wannaboss.varyn.item;

import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.varyn.command.ShrineCommands;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Stillwater Mirror. In the overworld it shows the direction to the
 * nearest shrine and its rough distance; in other dimensions it only
 * reports that it cannot help.
 */
public class StillwaterMirrorItem extends Item {

    /** 10 seconds between uses. */
    public static final int COOLDOWN = 10 * 20;

    public StillwaterMirrorItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        // The cooldown is set before the dimension and search checks, so every server-side use
        // costs it even when nothing is found.
        player.m_36335_().m_41524_(this, COOLDOWN);
        VarynSounds.play(level, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                "starlit", SoundSource.PLAYERS, 0.8f, 0.8f);

        if (level.m_46472_() != Level.f_46428_) {
            sp.m_5661_(Component.m_237115_("item.wannaboss.stillwater_mirror.dark")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19096_(stack);
        }

        // Searches with radius 100 around the player's block position.
        BlockPos shrine = serverLevel.m_215011_(ShrineCommands.SHRINE_TAG,
                player.m_20183_(), 100, false);
        if (shrine == null) {
            sp.m_5661_(Component.m_237115_("item.wannaboss.stillwater_mirror.none")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19096_(stack);
        }

        double dx = shrine.m_123341_() + 0.5 - player.m_20185_();
        double dz = shrine.m_123343_() + 0.5 - player.m_20189_();
        // Horizontal distance, clamped to at least 1 so the direction division never divides by
        // zero when standing over the shrine.
        double dist = Math.max(1.0, Math.sqrt(dx * dx + dz * dz));

        // A star flies out from the eye toward the shrine.
        CoreFx.play(serverLevel, "varyn:mirror_star", player.m_146892_(),
                (float) (dx / dist), (float) (dz / dist), (float) dist, 0f, -1, sp.m_19879_());
        // A short particle trail in the shrine's direction.
        for (int i = 1; i <= 16; i++) {
            // Points are 0.6 blocks apart, so the 16 particles reach 9.6 blocks out while rising
            // 0.04 each step.
            double p = i * 0.6;
            serverLevel.m_8767_(ParticleTypes.f_123810_,
                    player.m_20185_() + dx / dist * p, player.m_20188_() - 0.2 + i * 0.04,
                    player.m_20189_() + dz / dist * p, 1, 0.02, 0.02, 0.02, 0.0);
        }
        // Rounds to the nearest 10: a distance of 347 gives round(34.7) = 35, shown as 350.
        sp.m_5661_(Component.m_237110_("item.wannaboss.stillwater_mirror.found",
                        (long) (Math.round(dist / 10) * 10))
                .m_130938_(st -> st.m_178520_(0x9FC4E8)), true);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.wannaboss.stillwater_mirror.lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237115_("item.wannaboss.stillwater_mirror.use")
                .m_130940_(ChatFormatting.GRAY));
    }
}
