/*
 * Makes a facing block with a block entity: on the side where f_46443_ is false, a main-hand use
 * is handed to VigilRitual.useAltar with the held item, and that call decides the result. The
 * block itself handles only facing, a stepped three-box shape, model rendering and ambient
 * particles. Each altar position gets its own SeamAltarBlockEntity, which holds the lantern and
 * dimmed flags outside the BlockState. Unlike the other facing blocks here, placement stores the
 * context direction as is, and the default facing is SOUTH.
 */
package com.dorbefen.wannaboss.nyx.block;

import com.dorbefen.wannaboss.core.block.ProtectedBlock;
import com.dorbefen.wannaboss.nyx.ritual.VigilRitual;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SeamAltarBlock extends ProtectedBlock implements EntityBlock {

    /**
     * Three stacked boxes, in sixteenths: a 14 by 14 base 4 high, a 10 by 10 column up to 11, and
     * a 12 by 12 top up to 14, so the shape stops 2/16 short of a full block.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(1, 0, 1, 15, 4, 15),
            Block.m_49796_(3, 4, 3, 13, 11, 13),
            Block.m_49796_(2, 11, 2, 14, 14, 14));

    public SeamAltarBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default facing is SOUTH, where the other facing blocks here use NORTH.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.SOUTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HorizontalDirectionalBlock.f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The direction comes straight from m_8125_(), not through m_122424_ as in the other
        // facing blocks.
        return this.m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_,
                context.m_8125_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext context) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each altar gets its own entity, so its flags are kept per position.
        return new SeamAltarBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        // Off-hand calls pass, so the ritual runs at most once per click.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // Where f_46443_ is true, the call reports SUCCESS without running the ritual, leaving all
        // ritual logic to the other side.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // Hand is always MAIN_HAND at this point, so the main-hand item is passed on, and
        // useAltar's InteractionResult is returned unchanged.
        return VigilRitual.useAltar(state, level, pos, player, player.m_21120_(hand));
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // About one call in three spawns a particle at the top centre (y + 1.0), with x and z
        // spread by up to ±0.2, rising at 0.04 to 0.07.
        if (random.m_188503_(3) == 0) {
            level.m_7106_(ParticleTypes.f_123810_,
                    pos.m_123341_() + 0.5 + (random.m_188500_() - 0.5) * 0.4,
                    pos.m_123342_() + 1.0,
                    pos.m_123343_() + 0.5 + (random.m_188500_() - 0.5) * 0.4,
                    0.0, 0.04 + random.m_188500_() * 0.03, 0.0);
        }
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation and mirroring act on facing only, which is the altar's one state property.
        return state.m_61124_(HorizontalDirectionalBlock.f_54117_,
                rotation.m_55954_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(
                state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
    }
}
