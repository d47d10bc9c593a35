// Stand-in for Minecraft 1.20.1 (not the real game): an end rod pointing any way.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EndRodBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    public EndRodBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.UP));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(FACING); }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return rodShape(state.m_61143_(FACING), 6, 16);
    }
    /** A square rod of the given inset starting at the face opposite to d and reaching length pixels along d. */
    static VoxelShape rodShape(Direction d, double inset, double length) {
        double a = inset, b = 16 - inset;
        return switch (d) {
            case UP -> m_49796_(a, 0, a, b, length, b);
            case DOWN -> m_49796_(a, 16 - length, a, b, 16, b);
            case NORTH -> m_49796_(a, a, 16 - length, b, b, 16);
            case SOUTH -> m_49796_(a, a, 0, b, b, length);
            case EAST -> m_49796_(0, a, a, length, b, b);
            case WEST -> m_49796_(16 - length, a, a, 16, b, b);
        };
    }
}
