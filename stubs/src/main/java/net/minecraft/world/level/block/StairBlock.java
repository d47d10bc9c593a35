// Stand-in for Minecraft 1.20.1 (not the real game): stairs (facing and half; the step is on the facing side).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StairBlock extends Block {
    public static final DirectionProperty f_56841_ = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<Half> f_56842_ = BlockStateProperties.HALF;

    /**
     * Takes only properties; the game's stairs also take the base block's state.
     */
    public StairBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_56841_, Direction.NORTH).m_61124_(f_56842_, Half.BOTTOM));
    }

    /**
     * No shape or waterlogged property, so stairs here never form corners as the game's do.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_56841_, f_56842_); }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        boolean top = state.m_61143_(f_56842_) == Half.TOP;
        VoxelShape slab = top ? m_49796_(0, 8, 0, 16, 16, 16) : m_49796_(0, 0, 0, 16, 8, 16);
        double y0 = top ? 0 : 8, y1 = top ? 8 : 16;
        VoxelShape step = switch (state.m_61143_(f_56841_)) {
            case SOUTH -> m_49796_(0, y0, 8, 16, y1, 16);
            case EAST -> m_49796_(8, y0, 0, 16, y1, 16);
            case WEST -> m_49796_(0, y0, 0, 8, y1, 16);
            default -> m_49796_(0, y0, 0, 16, y1, 8);
        };
        return Shapes.m_83110_(slab, step);
    }
}
