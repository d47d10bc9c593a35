/*
 * Carries a decorative stone whose appearance is picked entirely from three block-state
 * properties: horizontal facing, which of four murals, and which of six tiles. The constructor
 * defaults them to north, mural 0 and tile 0. Placement sets only facing, so mural and tile stay 0
 * unless the state is set by other means. Rotation and mirroring change facing alone and leave
 * mural and tile untouched.
 */
package com.dorbefen.wannaboss.varyn.block;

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
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Decorative drowned-tongue astral mural stone. 4 murals of 6 tiles each, selected
 * by block state, no block entity needed.
 */
public class DrownedMuralBlock extends ProtectedBlock {

    public static final int MURALS = 4;
    /**
     * Mural values run from 0 to MURALS - 1, so changing MURALS widens the range without other
     * edits here.
     */
    public static final IntegerProperty MURAL = IntegerProperty.m_61631_("mural", 0, MURALS - 1);
    /**
     * The tile bound is written out directly, so a different tile count needs this upper bound
     * changed by hand.
     */
    public static final IntegerProperty TILE = IntegerProperty.m_61631_("tile", 0, 5);

    public DrownedMuralBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH)
                .m_61124_(MURAL, 0)
                .m_61124_(TILE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // All three must be registered together; the state space is 4 facings × 4 murals × 6 tiles
        // = 96 states.
        builder.m_61104_(new Property[]{HorizontalDirectionalBlock.f_54117_, MURAL, TILE});
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Faces the block opposite the player's horizontal look direction.
        return m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_,
                ctx.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(HorizontalDirectionalBlock.f_54117_,
                rotation.m_55954_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }
}
