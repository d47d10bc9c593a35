/*
 * Defines an altar block with horizontal facing plus BOUND and OPEN flags, a fixed outline and a
 * block entity of the ALTAR_BE type. Main-hand right clicks go through the static Interaction
 * handler, which anyone can reassign. A ticker is handed out only on the server and only for the
 * altar's own entity type. It calls ItaruRitual.refresh when the level's game time is a multiple
 * of 20, passing the server level, position, state and altar entity.
 */
package com.dorbefen.wannaboss.itaru.block;

import com.dorbefen.wannaboss.core.block.ProtectedBlock;
import com.dorbefen.wannaboss.itaru.ritual.ItaruRitual;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 闭眼神坛方块：默认朝南，形状为 (1,0,1)→(15,13,15)。
 * 主手右键交互委托给静态的 {@link #interaction}，
 * 服务端每 20 tick 调用 {@link ItaruRitual#refresh} 刷新仪式状态。
 */
public class ClosedEyeAltarBlock extends ProtectedBlock implements EntityBlock {
    /** 神坛是否已绑定。 */
    public static final BooleanProperty BOUND = BooleanProperty.m_61465_("bound");
    /** 神坛是否已开启。 */
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");

    /**
     * The same shape is returned for every state, so rotating or mirroring changes the facing
     * property but never the outline.
     */
    private static final VoxelShape SHAPE =
            Block.m_49796_(1.0, 0.0, 1.0, 15.0, 13.0, 15.0);

    /** 右键交互钩子。 */
    @FunctionalInterface
    public interface Interaction {
        /**
         * Receives the same arguments as the block's use call except the hit result.
         */
        InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand);
    }
    /** 可由外部替换的交互处理；缺省放行。 */
    public static Interaction interaction = (state, level, pos, player, hand) -> InteractionResult.PASS;

    public ClosedEyeAltarBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state faces south with both flags false.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.SOUTH)
                .m_61124_(BOUND, false).m_61124_(OPEN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        // All three properties must be declared here, otherwise setting them in the constructor's
        // default state would fail.
        b.m_61104_(HorizontalDirectionalBlock.f_54117_, BOUND, OPEN);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The block faces opposite to the placing player's horizontal direction, so its front
        // points back at the player.
        return m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, ctx.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Off-hand clicks return PASS before the handler runs, so the handler only ever sees the
        // main hand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        return interaction.use(state, level, pos, player, hand);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ClosedEyeAltarBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Returns no ticker on the client or for any other block entity type, so refresh runs only
        // server-side.
        if (level.f_46443_ || type != ItaruBlocks.ALTAR_BE.get()) return null;
        return (lvl, pos, st, be) -> {
            // The test uses global game time, so all altars refresh on the same ticks rather than
            // staggered by placement. For example, at time 40 they refresh and from 41 to 59 they
            // do not.
            if (lvl.m_46467_() % 20 == 0 && lvl instanceof ServerLevel sl
                    && be instanceof ClosedEyeAltarBlockEntity altar) {
                ItaruRitual.refresh(sl, pos, st, altar);
            }
        };
    }

    @Override
    public BlockState m_6843_(BlockState s, Rotation r) {
        return s.m_61124_(HorizontalDirectionalBlock.f_54117_,
                r.m_55954_(s.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState s, Mirror m) {
        // The mirror is converted into the rotation that maps the current facing to its mirrored
        // one, then applied through rotate.
        return s.m_60717_(m.m_54846_(s.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }
}
