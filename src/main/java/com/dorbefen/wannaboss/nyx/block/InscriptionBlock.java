/*
 * Stores a horizontal facing and a LINE index from 0 to 15 in the block state. A main-hand use
 * shows the player one translated line chosen by that index and plays a sound whose pitch rises
 * with the index. Facing is set at placement and follows rotation and mirroring. LINE is never
 * changed in this class, so the line a block shows depends only on the state it was placed or
 * generated with.
 */
package com.dorbefen.wannaboss.nyx.block;

import com.dorbefen.wannaboss.core.block.ProtectedBlock;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.phys.BlockHitResult;

public class InscriptionBlock extends ProtectedBlock {

    /**
     * LINES sets the LINE property's range, so valid indices run from 0 to LINES - 1 = 15; raising
     * it also adds translation keys that need text.
     */
    public static final int LINES = 16;
    public static final IntegerProperty LINE =
            IntegerProperty.m_61631_("line", 0, LINES - 1);

    public InscriptionBlock(BlockBehaviour.Properties props) {
        super(props);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH)
                .m_61124_(LINE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HorizontalDirectionalBlock.f_54117_, LINE);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return this.m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_,
                context.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        // Off-hand calls return PASS, so the work happens once per click, on the main-hand call.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // The message and sound come only from the branch where level.f_46443_ is false; the other
        // side goes straight to the shared return.
        if (!level.f_46443_) {
            int line = state.m_61143_(LINE);
            player.m_5661_(Component.m_237115_("inscription.wannaboss.vigil." + line)
                    .m_130940_(ChatFormatting.ITALIC)
                    .m_130938_(style -> style.m_178520_(0xC9D2FF)), true);
            level.m_5594_(null, pos, SoundEvents.f_144243_,
                    SoundSource.BLOCKS, 0.7F, 0.6F + line * 0.03F);
        }
        // The result is picked from f_46443_, so both sides get their answer from this one return.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(HorizontalDirectionalBlock.f_54117_,
                rotation.m_55954_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(
                state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }
}
