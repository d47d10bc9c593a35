/*
 * Makes a horizontal-facing block whose shape is a thin box, 10 wide, 13 tall and 4 deep in
 * sixteenths, laid across the facing axis. A nested BlockItem reports the head slot through
 * Equipable, so the same item can be worn.
 */
package com.dorbefen.wannaboss.nyx.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A mask that can be placed in the world or worn. The shape follows the
 * facing axis.
 */
public class MaskBlock extends HorizontalDirectionalBlock {

    /**
     * NS is used when facing lies on the Z axis. It spans 3 to 13 on X, 0 to 13 on Y and 6 to 10
     * on Z, so it is centred and 4/16 deep.
     */
    private static final VoxelShape NS =
            Block.m_49796_(3.0, 0.0, 6.0, 13.0, 13.0, 10.0);
    /**
     * EW is NS with X and Z swapped, for facings on the X axis.
     */
    private static final VoxelShape EW =
            Block.m_49796_(6.0, 0.0, 3.0, 10.0, 13.0, 13.0);

    public MaskBlock(BlockBehaviour.Properties props) {
        super(props);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // This follows the same placement rule as the other facing blocks here: the direction from
        // the context's m_8125_(), passed through m_122424_().
        return this.m_49966_().m_61124_(f_54117_,
                context.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext ctx) {
        // The shape is chosen by axis only, so NORTH and SOUTH share NS, and EAST and WEST share
        // EW.
        return state.m_61143_(f_54117_).m_122434_() == Direction.Axis.Z ? NS : EW;
    }

    /**
     * The wearable item form, equipped in the head slot.
     */
    public static class MaskItem extends BlockItem implements Equipable {
        public MaskItem(Block block, Item.Properties props) {
            super(block, props);
        }

        /**
         * Returning HEAD puts the worn item in the head slot.
         */
        @Override
        public EquipmentSlot m_40402_() {
            return EquipmentSlot.HEAD;
        }
    }
}
