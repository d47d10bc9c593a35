// Stand-in for Minecraft 1.20.1 (not the real game): a fluid block (water) with its level; level 0 is a source.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    private final String fluid;

    public LiquidBlock(String fluid, Properties properties) {
        super(properties.m_60910_().replaceable());
        this.fluid = fluid;
        m_49959_(f_49792_.m_61090_().m_61124_(LEVEL, 0));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(LEVEL); }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.m_83040_(); }
    @Override public FluidState m_5888_(BlockState state) {
        int lvl = state.m_61143_(LEVEL);
        // Levels 8 and above give amount 1 here (level 8 is clamped to 7, and 8 - 7 = 1).
        // Minecraft treats these levels as falling fluid of amount 8.
        return lvl == 0 ? (fluid.equals("water") ? FluidState.WATER_SOURCE : new FluidState(fluid, 8, true))
                : new FluidState(fluid, Math.max(1, 8 - Math.min(lvl, 7)), false);
    }
}
