// Stand-in for Minecraft 1.20.1 (not the real game): a lantern, standing or hanging.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LanternBlock extends Block {
    public static final BooleanProperty f_153459_ = BlockStateProperties.HANGING;

    public LanternBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_153459_, false));
    }

    /**
     * Only hanging is registered. Minecraft's lantern also has a waterlogged property.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_153459_); }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        int dy = state.m_61143_(f_153459_) ? 1 : 0;
        return Shapes.m_83110_(m_49796_(5, dy, 5, 11, 7 + dy, 11), m_49796_(6, 7 + dy, 6, 10, 9 + dy, 10));
    }
}
