// Stand-in for Minecraft 1.20.1 (not the real game): a campfire (facing, lit).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CampfireBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public CampfireBlock(Properties properties) {
        super(properties.m_60953_(s -> s.m_61143_(LIT) ? 15 : 0));
        m_49959_(f_49792_.m_61090_().m_61124_(LIT, true).m_61124_(FACING, Direction.NORTH));
    }

    /**
     * Only lit and facing are registered. Minecraft's campfire also has signal-fire and
     * waterlogged properties, and a block entity that cooks food.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(LIT, FACING); }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return m_49796_(0, 0, 0, 16, 7, 16);
    }
}
