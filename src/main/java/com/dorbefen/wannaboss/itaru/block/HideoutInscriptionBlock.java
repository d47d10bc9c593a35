/*
 * Represents an inscription block whose LINE state (0–11) selects one of twelve translated lines.
 * On a main-hand right click, the server sends that line's translation key, italic and tinted, to
 * the player's action bar. It also plays a sound whose pitch rises with the line number. The
 * client only reports success. Facing is set at placement and carried through rotation and
 * mirroring, while LINE is kept.
 */
package com.dorbefen.wannaboss.itaru.block;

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

/** 12 态藏身处铭文方块：右键在动作栏显示对应行的文字。 */
public class HideoutInscriptionBlock extends ProtectedBlock {
    public static final int LINES = 12;
    /**
     * The range is 0..LINES-1, so changing LINES changes both the number of block states and the
     * translation keys that must exist.
     */
    public static final IntegerProperty LINE = IntegerProperty.m_61631_("line", 0, LINES - 1);

    public HideoutInscriptionBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH).m_61124_(LINE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(HorizontalDirectionalBlock.f_54117_, LINE);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, ctx.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!level.f_46443_) {
            // Sending and sound run only on the server, so the player gets the message once rather
            // than once per side.
            int line = state.m_61143_(LINE);
            player.m_5661_(Component.m_237115_(
                            "inscription.wannaboss.hideout." + line)
                    .m_130940_(ChatFormatting.ITALIC)
                    .m_130938_(s -> s.m_178520_(0xE8C9C4)), true);
            level.m_5594_(null, pos, SoundEvents.f_244426_,
                    SoundSource.BLOCKS, 0.6F, 0.7F + line * 0.02F);
        }
        // Gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public BlockState m_6843_(BlockState s, Rotation r) {
        return s.m_61124_(HorizontalDirectionalBlock.f_54117_,
                r.m_55954_(s.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState s, Mirror m) {
        return s.m_60717_(m.m_54846_(s.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }
}
