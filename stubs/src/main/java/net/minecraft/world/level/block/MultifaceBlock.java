// Stand-in for Minecraft 1.20.1 (not the real game): a thin growth on any of the six faces (glow lichen).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * This class is concrete here, though Minecraft's multiface block is abstract. The waterlogged
 * property that glow lichen adds is absent.
 */
public class MultifaceBlock extends Block {
    public MultifaceBlock(Properties properties) {
        super(properties);
        BlockState s = f_49792_.m_61090_();
        for (Direction d : Direction.values()) s = s.m_61124_(m_153933_(d), false);
        m_49959_(s);
    }

    public static BooleanProperty m_153933_(Direction face) { return BlockStateProperties.face(face); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        for (Direction d : Direction.values()) b.m_61104_(m_153933_(d));
    }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return VineBlock.faceShapes(state, Direction.values());
    }
}
