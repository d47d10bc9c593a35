/*
 * Shows a player who uses the block one of twelve translated text lines, chosen by the line
 * property in its block state, and plays a sound whose pitch rises with the line index. The block
 * keeps two state properties, horizontal facing and line, defaulted to north and 0. Placement sets
 * only facing, so the line stays 0 unless the state is set by other means. Rotation and mirroring
 * change facing and leave the line as it is.
 */
package com.dorbefen.wannaboss.varyn.block;

import com.dorbefen.wannaboss.core.block.ProtectedBlock;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Decorative weather-worn drowned-tongue tablet. 12 translatable line states
 * ("inscription.wannaboss.drowned.<n>"), shown to the player on use.
 */
public class DrownedInscriptionBlock extends ProtectedBlock {

    public static final int LINES = 12;
    /**
     * Valid values are 0 through 11, matching translation key suffixes 0 to 11.
     */
    public static final IntegerProperty LINE = IntegerProperty.m_61631_("line", 0, LINES - 1);

    public DrownedInscriptionBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH)
                .m_61124_(LINE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or the constructor's default state could not
        // set them.
        builder.m_61104_(new Property[]{HorizontalDirectionalBlock.f_54117_, LINE});
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_,
                ctx.m_8125_().m_122424_());
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Only the main-hand call is handled, so one click does not show the message twice; the
        // off-hand call passes.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // Message and sound are produced only on the server side.
        if (!level.f_46443_) {
            int line = state.m_61143_(LINE);
            // Passing true shows the text above the hotbar rather than in chat, styled italic in a
            // fixed RGB colour.
            player.m_5661_(
                    Component.m_237115_("inscription.wannaboss.drowned." + line)
                            .m_130940_(ChatFormatting.ITALIC)
                            .m_130938_(s -> s.m_178520_(0xC9D8E8)), true);
            VarynSounds.play(level, pos, "glint", SoundSource.BLOCKS, 0.5f, 0.6f + line * 0.03f);
        }
        // Sided success lets the client report the click as handled while the server does the
        // work.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(HorizontalDirectionalBlock.f_54117_,
                rotation.m_55954_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }
}
