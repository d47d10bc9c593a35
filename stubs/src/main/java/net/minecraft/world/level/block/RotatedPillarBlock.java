// Stand-in for Minecraft 1.20.1 (not the real game): a block laid along an axis (logs, pillars).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * No code here takes the axis from the clicked face, as the game does.
 */
public class RotatedPillarBlock extends Block {
    public static final EnumProperty<Direction.Axis> f_55923_ = BlockStateProperties.AXIS;

    public RotatedPillarBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_55923_, Direction.Axis.Y));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_55923_); }
}
