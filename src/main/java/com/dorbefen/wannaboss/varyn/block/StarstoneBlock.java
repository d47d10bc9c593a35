/*
 * Gives the block an integer VARIANT state property, which VarynBlocks reads to choose its glow;
 * the constructor can store VARIANT in the default state only because the override below adds it
 * to the state definition.
 */
package com.dorbefen.wannaboss.varyn.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Stone with four surface variants (0 to 3), defaulting to variant 0.
 */
public class StarstoneBlock extends Block {

    /**
     * Both bounds are inclusive, so there are four states; VarynBlocks treats only 3 as the bright
     * one.
     */
    public static final IntegerProperty VARIANT = IntegerProperty.m_61631_("variant", 0, 3);

    public StarstoneBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(VARIANT, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(VARIANT); }
}
