/*
 * A lantern block that keeps all inherited lantern behaviour but swaps in its own outline shapes.
 * It picks a hanging or standing box by the inherited lantern flag.
 */
package com.dorbefen.wannaboss.itaru.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class PaperLanternBlock extends LanternBlock {

    /**
     * Units are sixteenths of a block: an 8-wide body 10 high, topped by a 4-wide cap reaching 12.
     */
    private static final VoxelShape SHAPE_STANDING = Shapes.m_83110_(
            Block.m_49796_(4, 0, 4, 12, 10, 12),
            Block.m_49796_(6, 10, 6, 10, 12, 10));
    /**
     * The same body raised 2 units, with its cap stretched to the block's ceiling at 16.
     */
    private static final VoxelShape SHAPE_HANGING = Shapes.m_83110_(
            Block.m_49796_(4, 2, 4, 12, 12, 12),
            Block.m_49796_(6, 12, 6, 10, 16, 10));

    public PaperLanternBlock(BlockBehaviour.Properties props) { super(props); }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // A true f_153459_ selects the hanging shape.
        return state.m_61143_(LanternBlock.f_153459_) ? SHAPE_HANGING : SHAPE_STANDING;
    }
}
