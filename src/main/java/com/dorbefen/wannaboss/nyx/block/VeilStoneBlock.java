/*
 * A ProtectedBlock whose one override returns Shapes.m_83040_() for every state, position and
 * context, which gives all its states the no-collision behaviour named in the class comment.
 */
package com.dorbefen.wannaboss.nyx.block;

import com.dorbefen.wannaboss.core.block.ProtectedBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A protected block without collision.
 */
public class VeilStoneBlock extends ProtectedBlock {

    public VeilStoneBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83040_();
    }
}
