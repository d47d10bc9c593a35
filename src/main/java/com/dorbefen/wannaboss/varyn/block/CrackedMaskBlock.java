/*
 * Gives a horizontally facing decoration a fixed three-box outline and keeps its single facing
 * property consistent through placement, structure rotation and mirroring. The facing property is
 * registered in the state definition and defaulted to north in the constructor.
 */
package com.dorbefen.wannaboss.varyn.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Decorative mounted mask. No interaction, no particles, no logic. */
public class CrackedMaskBlock extends HorizontalDirectionalBlock {

    /**
     * Union of three boxes measured in sixteenths of a block; the same outline is returned for
     * every facing, so it does not turn with the block.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(4, 0, 4, 12, 2, 12),     // base slab
            Block.m_49796_(7, 2, 7, 9, 5, 9),       // stem
            Block.m_49796_(3, 5, 6, 13, 15, 10));   // mask, tall-oval footprint

    public CrackedMaskBlock(BlockBehaviour.Properties props) {
        super(props);
        // North is only the registered default; placement overwrites it.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Faces opposite the player's horizontal look direction, so a player looking north places
        // a south-facing mask that faces back at them.
        return m_49966_().m_61124_(f_54117_, ctx.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        return state.m_61124_(f_54117_, rot.m_55954_(state.m_61143_(f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring becomes the rotation that the mirror applies to the current facing, which is
        // then applied to the whole state.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_54117_)));
    }
}
