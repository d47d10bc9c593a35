package com.dorbefen.wannaboss.core.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

/**
 * Base for every block WB places in an arena: it cannot be broken, explosions
 * cannot destroy it and pistons cannot push it.
 *
 * <p>Optional {@link AmbientTick} runs on every animate tick of the block,
 * so each block can render its own ambient effects.
 */
public class ProtectedBlock extends Block {

    /**
     * Null means the block has no ambient effect.
     */
    @Nullable
    private final AmbientTick ambient;

    public ProtectedBlock(Properties props) {
        this(props, null);
    }

    public ProtectedBlock(Properties props, @Nullable AmbientTick ambient) {
        super(props);
        this.ambient = ambient;
    }

    /** Properties every protected block wants: unbreakable (hardness -1),
     *  blast-proof, no loot, and a block that never moves. */
    public static Properties protectedProps() {
        // Subclasses needing other properties should chain onto this result, not rebuild it, or
        // they lose the protection. The 3,600,000 resistance is the value vanilla gives bedrock.
        return Properties.m_284310_()
                .m_60913_(-1.0F, 3_600_000.0F)
                .m_222994_()
                .m_278166_(PushReaction.BLOCK)
                // no mob may spawn on it
                .m_60922_((s, l, p, e) -> false);
    }

    /**
     * This does nothing when no callback was given, which is always the case with the one-argument
     * constructor.
     */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (ambient != null) ambient.tick(state, level, pos, random);
    }

    /** Ambient effect callback run on the block's animate tick. */
    @FunctionalInterface
    public interface AmbientTick {
        void tick(BlockState state, Level level, BlockPos pos, RandomSource random);
    }
}
