// Stand-in for Minecraft 1.20.1 (not the real game): a lectern (facing, has-book; holds the book in a block entity; used, it opens the book for reading).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LecternBlock extends Block implements EntityBlock {
    public static final DirectionProperty f_54465_ = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty f_54467_ = BlockStateProperties.HAS_BOOK;

    public LecternBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54465_, Direction.NORTH).m_61124_(f_54467_, false));
    }

    /**
     * Minecraft's lectern also has a powered property, which it pulses when pages turn.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_54465_, f_54467_); }
    /**
     * The shape is always the base plus the post. Minecraft adds a sloped top whose boxes depend
     * on facing.
     */
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83124_(m_49796_(0, 0, 0, 16, 2, 16), m_49796_(4, 2, 4, 12, 14, 12));
    }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new LecternBlockEntity(pos, state); }
    /** A lectern holding a book opens it for reading (the server hands it to the player's client). */
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Without a book this passes for any held item. Minecraft consumes the click when the hand
        // holds something that is not a book.
        if (!state.m_61143_(f_54467_)) return InteractionResult.PASS;
        if (!level.f_46443_ && player instanceof ServerPlayer sp && level.m_7702_(pos) instanceof LecternBlockEntity lectern)
            sp.openedBook = lectern.m_59566_().m_41777_();
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
