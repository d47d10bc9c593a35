// Stand-in for Minecraft 1.20.1 (not the real game): one to four candles, lit or not.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CandleBlock extends Block {
    public static final IntegerProperty f_152790_ = BlockStateProperties.f_155994_;
    public static final BooleanProperty f_152791_ = BlockStateProperties.f_61443_;

    public CandleBlock(Properties properties) {
        super(properties.m_60953_(s -> s.m_61143_(f_152791_) ? 3 * s.m_61143_(f_152790_) : 0));
        m_49959_(f_49792_.m_61090_().m_61124_(f_152790_, 1).m_61124_(f_152791_, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_152790_, f_152791_); }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Two to four candles all share one 6 by 6 box here. Minecraft gives each candle count its
        // own smaller shape.
        return state.m_61143_(f_152790_) == 1 ? m_49796_(7, 0, 7, 9, 6, 9) : m_49796_(5, 0, 5, 11, 6, 11);
    }
}
