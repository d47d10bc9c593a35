/*
 * Represents a decorative directional block with no interaction. The MURAL (0–5) and TILE (0–5)
 * state values pick a mural and a piece within it. It defaults to north, 0, 0, is placed facing
 * the player, and rotation or mirroring touches only the facing.
 */
package com.dorbefen.wannaboss.itaru.block;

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

/**
 * 藏身处壁画方块：MURAL 选择壁画，TILE 选择该壁画中的分块。
 */
public class HideoutMuralBlock extends ProtectedBlock {

    /** 壁画数量。 */
    public static final int MURALS = 6;
    /**
     * The range 0..MURALS-1 ties the number of mural states to MURALS.
     */
    public static final IntegerProperty MURAL = IntegerProperty.m_61631_("mural", 0, MURALS - 1);
    /** 壁画内的分块序号。 */
    public static final IntegerProperty TILE = IntegerProperty.m_61631_("tile", 0, 5);

    public HideoutMuralBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH).m_61124_(MURAL, 0).m_61124_(TILE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(HorizontalDirectionalBlock.f_54117_, MURAL, TILE);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The block faces opposite to the placing player's horizontal direction, with MURAL and
        // TILE at their defaults.
        return m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, ctx.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState s, Rotation r) {
        // Only facing is remapped; MURAL and TILE stay unchanged.
        return s.m_61124_(HorizontalDirectionalBlock.f_54117_,
                r.m_55954_(s.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState s, Mirror m) {
        return s.m_60717_(m.m_54846_(s.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }
}
