// Stand-in for Minecraft 1.20.1 (not the real game): a jukebox's block entity, holding the disc it plays.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack record = ItemStack.f_41583_;

    public JukeboxBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.JUKEBOX, pos, state); }

    public ItemStack record() { return record; }
    /** Holds the disc (or none) and sets the block's has-record state. */
    public void setRecord(ItemStack stack) {
        this.record = stack;
        m_6596_();
        if (f_58857_ != null) f_58857_.m_7731_(f_58858_, m_58900_().m_61124_(JukeboxBlock.HAS_RECORD, !stack.m_41619_()), 3);
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        record = tag.m_128441_("RecordItem") ? ItemStack.m_41712_(tag.m_128469_("RecordItem")) : ItemStack.f_41583_;
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!record.m_41619_()) tag.m_128365_("RecordItem", record.m_41739_(new CompoundTag()));
    }
}
