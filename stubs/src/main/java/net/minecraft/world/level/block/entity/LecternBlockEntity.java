// Stand-in for Minecraft 1.20.1 (not the real game): a lectern's block entity, holding one book.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.state.BlockState;

public class LecternBlockEntity extends BlockEntity {
    private ItemStack book = ItemStack.f_41583_;

    public LecternBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.LECTERN, pos, state); }

    public ItemStack m_59566_() { return book; }
    /** Puts the book on the lectern and sets the block's has-book state. */
    public void m_59536_(ItemStack stack) {
        this.book = stack;
        m_6596_();
        if (f_58857_ != null && m_58900_().m_61138_(LecternBlock.f_54467_))
            f_58857_.m_7731_(f_58858_, m_58900_().m_61124_(LecternBlock.f_54467_, !stack.m_41619_()), 3);
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        book = tag.m_128441_("Book") ? ItemStack.m_41712_(tag.m_128469_("Book")) : ItemStack.f_41583_;
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!book.m_41619_()) tag.m_128365_("Book", book.m_41739_(new CompoundTag()));
    }
}
