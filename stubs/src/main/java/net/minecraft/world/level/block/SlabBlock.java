// Stand-in for Minecraft 1.20.1 (not the real game): a slab (bottom, top or double).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SlabBlock extends Block {
    public static final EnumProperty<SlabType> f_56353_ = BlockStateProperties.SLAB_TYPE;

    public SlabBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_56353_, SlabType.BOTTOM));
    }

    /**
     * Registers only the slab type; the game's slab also has a waterlogged property.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_56353_); }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return switch (state.m_61143_(f_56353_)) {
            case TOP -> m_49796_(0, 8, 0, 16, 16, 16);
            case BOTTOM -> m_49796_(0, 0, 0, 16, 8, 16);
            case DOUBLE -> Shapes.m_83144_();
        };
    }
}
