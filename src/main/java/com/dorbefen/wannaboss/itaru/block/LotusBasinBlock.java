/*
 * A protected decorative block with one boolean state, lit, which starts true for every new state.
 * It registers that property and, while it is true, spawns random ambient particles just above the
 * block's top face.
 */
package com.dorbefen.wannaboss.itaru.block;

import com.dorbefen.wannaboss.core.block.ProtectedBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LotusBasinBlock extends ProtectedBlock {

    public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");

    public LotusBasinBlock(BlockBehaviour.Properties props) {
        super(props);
        // Sets the default state to lit, so a freshly placed basin emits particles without any
        // further state change.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(LIT, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(LIT); }

    /** Ambient particles above the basin, only while lit. */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rng) {
        if (!state.m_61143_(LIT)) return;
        // One chance in six per call; x and z each land in 0.2 to 0.8 of the block (0.2 plus a
        // random 0 to 1 scaled by 0.6), drifting up slowly.
        if (rng.m_188503_(6) == 0)
            level.m_7106_(ParticleTypes.f_276452_,
                    pos.m_123341_() + 0.2 + rng.m_188500_() * 0.6,
                    pos.m_123342_() + 1.05, pos.m_123343_() + 0.2 + rng.m_188500_() * 0.6,
                    0, 0.02, 0);
        // A rarer one-in-fourteen particle, fixed at the top centre and rising slightly faster.
        if (rng.m_188503_(14) == 0)
            level.m_7106_(ParticleTypes.f_123810_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5, 0, 0.03, 0);
    }
}
