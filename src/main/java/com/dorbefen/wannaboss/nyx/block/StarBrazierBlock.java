/*
 * Defines a brazier block whose state holds a LIT flag and which gives each position its own
 * StarBrazierBlockEntity. Main-hand use, once past the client check, and the tick method are
 * passed to VigilRitual with the state, level and position, and VigilRitual decides the outcome.
 * Particle effects depend only on LIT: an unlit brazier shows one sparse particle, and a lit one
 * shows a steady particle plus an occasional higher drifting one.
 */
package com.dorbefen.wannaboss.nyx.block;

import com.dorbefen.wannaboss.core.block.ProtectedBlock;
import com.dorbefen.wannaboss.nyx.ritual.VigilRitual;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A brazier that starts lit. Using it and its random ticks are handed to {@link VigilRitual}.
 */
public class StarBrazierBlock extends ProtectedBlock implements EntityBlock {

    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    /**
     * Three stacked boxes: a base from y 0 to 3 inset 2 on each side, a stem from 3 to 9 inset 4,
     * and a rim from 9 to 12 inset only 1, so the top is wider than the base.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(2.0, 0.0, 2.0, 14.0, 3.0, 14.0),
            Block.m_49796_(4.0, 3.0, 4.0, 12.0, 9.0, 12.0),
            Block.m_49796_(1.0, 9.0, 1.0, 15.0, 12.0, 15.0));

    public StarBrazierBlock(BlockBehaviour.Properties props) {
        super(props.m_60977_());
        // The default state sets LIT to true. Nothing in this class ever sets it to false, so an
        // unlit state can only come from outside code such as VigilRitual.
        m_49959_(f_49792_.m_61090_().m_61124_(LIT, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // LIT has to be declared here for the constructor's default state and the m_61143_(LIT)
        // read in m_214162_ to be valid for this block.
        builder.m_61104_(LIT);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new StarBrazierBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand calls return PASS, so a single click reaches VigilRitual at most once.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // useBrazier runs only when level.f_46443_ is false. It receives the item in the hand that
        // was used, and its result is returned unchanged.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        return VigilRitual.useBrazier(state, level, pos, player, player.m_21120_(hand));
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        VigilRitual.refreshBrazier(state, level, pos);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource r) {
        // An unlit brazier spawns a particle only when r.m_188503_(6) returns 0, then returns so
        // none of the lit effects run.
        if (!state.m_61143_(LIT)) {
            if (r.m_188503_(6) == 0) {
                level.m_7106_(ParticleTypes.f_123762_,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.8, pos.m_123343_() + 0.5,
                        0, 0.02, 0);
            }
            return;
        }
        // The x and z offsets are half of (r.m_188500_() - 0.5), so a draw of 0.9 moves the
        // particle 0.2 off centre.
        level.m_7106_(ParticleTypes.f_123745_,
                pos.m_123341_() + 0.5 + (r.m_188500_() - 0.5) * 0.5, pos.m_123342_() + 0.85,
                pos.m_123343_() + 0.5 + (r.m_188500_() - 0.5) * 0.5, 0, 0.02, 0);
        // The drift particle starts at 1.1, above the rim top at 12/16 of the block. A draw of 0.9
        // gives it a sideways speed of 0.008.
        if (r.m_188503_(3) == 0) {
            level.m_7106_(ParticleTypes.f_123810_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5,
                    (r.m_188500_() - 0.5) * 0.02, 0.05, (r.m_188500_() - 0.5) * 0.02);
        }
    }
}
