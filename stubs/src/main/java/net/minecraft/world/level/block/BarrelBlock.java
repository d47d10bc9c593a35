// Stand-in for Minecraft 1.20.1 (not the real game): a barrel (facing any way; holds a container block entity).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.phys.BlockHitResult;

public class BarrelBlock extends Block implements EntityBlock {
    public static final DirectionProperty f_49042_ = BlockStateProperties.f_61372_;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public BarrelBlock(Properties properties) {
        super(properties);
        // Not overriding m_5573_ leaves placed barrels facing north; the game turns them opposite
        // to where the player looks.
        m_49959_(f_49792_.m_61090_().m_61124_(f_49042_, Direction.NORTH).m_61124_(OPEN, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_49042_, OPEN); }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BarrelBlockEntity(pos, state); }
    /** Opening it rolls its loot table, once, and shows the player what it holds. */
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Unlike the game, no menu opens, no statistic counts and nearby piglins are not angered.
        if (!level.f_46443_ && player instanceof ServerPlayer sp && level.m_7702_(pos) instanceof RandomizableContainerBlockEntity c)
            sp.openedContainer = c.unpackLootTable();
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
