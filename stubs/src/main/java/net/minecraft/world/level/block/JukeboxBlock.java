// Stand-in for Minecraft 1.20.1 (not the real game): a jukebox: a music disc used on it goes in and plays; using it gives the disc back.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public class JukeboxBlock extends Block implements EntityBlock {
    public static final BooleanProperty HAS_RECORD = BooleanProperty.m_61465_("has_record");

    public JukeboxBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(HAS_RECORD, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(HAS_RECORD); }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new JukeboxBlockEntity(pos, state); }

    /** With a disc in, the disc pops out above the jukebox and the music stops. */
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!state.m_61143_(HAS_RECORD)) return InteractionResult.PASS;
        if (!level.f_46443_ && level.m_7702_(pos) instanceof JukeboxBlockEntity jukebox) {
            ItemStack record = jukebox.record();
            jukebox.setRecord(ItemStack.f_41583_);
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1.01, pos.m_123343_() + 0.5, record));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
