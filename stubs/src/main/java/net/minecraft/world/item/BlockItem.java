// Stand-in for Minecraft 1.20.1 (not the real game): the item of a block; using it on a block places the block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties props) {
        super(props);
        this.block = block;
        Item.registerBlockItem(block, this);
    }

    /** getBlock */
    public Block m_40614_() { return block; }

    /** The item takes the block's name. */
    @Override
    public String m_5524_() { return super.m_5524_().replaceFirst("^item\\.", "block."); }

    /** useOn: places the block where the context says, if the spot is free and no listener cancels the placement. */
    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        BlockPlaceContext place = new BlockPlaceContext(ctx);
        Level level = place.m_43725_();
        BlockPos pos = place.m_8083_();
        if (!place.canPlace()) return InteractionResult.FAIL;
        BlockState state = block.m_5573_(place);
        if (state == null) return InteractionResult.FAIL;
        BlockState before = level.m_8055_(pos);
        BlockState against = level.m_8055_(ctx.m_8083_());
        if (!level.m_7731_(pos, state, 3)) return InteractionResult.FAIL;
        Player player = place.m_43723_();
        // Forge: the placing entity's event; cancelling it takes the block back.
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, against, player))) {
            level.m_7731_(pos, before, 3);
            return InteractionResult.FAIL;
        }
        ItemStack stack = place.m_43722_();
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
