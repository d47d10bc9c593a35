// Stand-in for Minecraft 1.20.1 (not the real game): a chain along an axis (thin shape).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shapes match the game's chain, but this stub has no waterlogged state.
 */
public class ChainBlock extends RotatedPillarBlock {
    public ChainBlock(Properties properties) { super(properties); }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return switch (state.m_61143_(f_55923_)) {
            case X -> m_49796_(0, 6.5, 6.5, 16, 9.5, 9.5);
            case Y -> m_49796_(6.5, 0, 6.5, 9.5, 16, 9.5);
            case Z -> m_49796_(6.5, 6.5, 0, 9.5, 9.5, 16);
        };
    }
}
