/*
 * Routes main-hand use of the altar to StarlockRitual.use on the server when the block entity at
 * the position is a StarlockAltarBlockEntity. Tickers are installed only for that block entity
 * type. On the client every tick goes to StarlockAltarBlockEntity.clientTick, while on the server
 * StarlockRitual.tick runs only when game time is a multiple of 5. Horizontal facing defaults to
 * north, is set opposite the player on placement, and is carried through rotation and mirroring.
 */
package com.dorbefen.wannaboss.varyn.block;

import com.dorbefen.wannaboss.core.block.ProtectedBlock;
import com.dorbefen.wannaboss.varyn.ritual.StarlockRitual;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The capture altar: using it drives the Starlock ritual, which the server ticks every 5 game ticks. */
public class StarlockAltarBlock extends ProtectedBlock implements EntityBlock {

    /**
     * Three stacked boxes in sixteenths: a 14-wide base up to height 3, a 10-wide body up to 12,
     * and a 12-wide top up to 15; the outline ignores facing.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(1, 0, 1, 15, 3, 15),
            Block.m_49796_(3, 3, 3, 13, 12, 13),
            Block.m_49796_(2, 12, 2, 14, 15, 14));

    public StarlockAltarBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HorizontalDirectionalBlock.f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, ctx.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    /**
     * The block model is drawn for every state of the altar.
     */
    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // The pattern checks both cast and confine the ritual call to the server, where level and
        // player have the server types that StarlockRitual.use takes.
        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            // A missing block entity, or one of another type, makes use do nothing while still
            // reporting success below.
            if (level.m_7702_(pos) instanceof StarlockAltarBlockEntity altar) {
                StarlockRitual.use(serverLevel, pos, altar, serverPlayer);
            }
        }
        // Success is reported even when the ritual was not called, so the click is consumed on
        // both sides.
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

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each altar gets its own block entity holding the synced ritual state.
        return new StarlockAltarBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Any other block entity type gets no ticker, which also makes the casts below hold.
        if (type != VarynBlocks.STARLOCK_BE.get()) return null;
        if (level.f_46443_) {
            // The client ticker runs every tick, unlike the throttled server path.
            return (lvl, pos, st, be) -> StarlockAltarBlockEntity.clientTick(lvl, pos, st,
                    (StarlockAltarBlockEntity) be);
        }
        return (lvl, pos, st, be) -> {
            // Example: at game time 1003 nothing runs, and at 1005 the ritual ticks, so at 20
            // ticks per second it advances four times a second. The test uses the level's game
            // time, so all altars in a level tick on the same ticks.
            if (lvl.m_46467_() % 5 == 0) {
                // The cast to ServerLevel holds because this lambda is built only when the level
                // is not client side.
                StarlockRitual.tick((ServerLevel) lvl, pos, (StarlockAltarBlockEntity) be);
            }
        };
    }
}
