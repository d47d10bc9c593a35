/*
 * Stores a facing plus a MURAL index (0 to MURALS - 1) and a TILE index (0 to 8) in the block
 * state, so one block type covers every mural and tile combination. Placement, rotation and
 * mirroring touch only the facing, so both indices are fixed by whatever sets the state.
 */
package com.dorbefen.wannaboss.nyx.block;

import com.dorbefen.wannaboss.core.block.ProtectedBlock;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class MuralBlock extends ProtectedBlock {

    /**
     * MURALS sets the MURAL property's range, giving 0 to 3 at a value of 4.
     */
    public static final int MURALS = 4;

    public static final IntegerProperty MURAL =
            IntegerProperty.m_61631_("mural", 0, MURALS - 1);
    /**
     * TILE takes nine values, 0 to 8, independent of MURALS.
     */
    public static final IntegerProperty TILE =
            IntegerProperty.m_61631_("tile", 0, 8);

    public MuralBlock(BlockBehaviour.Properties props) {
        super(props);
        // Every property declared in m_7926_ is part of each state, so all three get a default
        // here.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH)
                .m_61124_(MURAL, 0)
                .m_61124_(TILE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HorizontalDirectionalBlock.f_54117_, MURAL, TILE);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Only facing changes, so a block placed this way has MURAL and TILE at 0.
        return this.m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_,
                context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation turns the facing only; MURAL and TILE pass through unchanged.
        return state.m_61124_(HorizontalDirectionalBlock.f_54117_,
                rotation.m_55954_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(
                state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }
}
