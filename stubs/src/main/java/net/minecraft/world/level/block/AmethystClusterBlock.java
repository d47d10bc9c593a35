// Stand-in for Minecraft 1.20.1 (not the real game): an amethyst cluster growing from a face.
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

public class AmethystClusterBlock extends Block {
    public static final DirectionProperty f_152006_ = BlockStateProperties.f_61372_;

    public AmethystClusterBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_152006_, Direction.UP));
    }

    /**
     * Only facing is defined here; the game's cluster also has a waterlogged property, so no state
     * here can hold water.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_152006_); }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return EndRodBlock.rodShape(state.m_61143_(f_152006_), 3, 7);
    }
}
