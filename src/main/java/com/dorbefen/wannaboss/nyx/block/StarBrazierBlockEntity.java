/*
 * Records the altar position a brazier belongs to and its index there, writes both into the
 * block's saved tag, and reads them back on load. bind sets both fields together. Until bind is
 * called, altar() returns null and index() returns 0, the int default.
 */
package com.dorbefen.wannaboss.nyx.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Binds a brazier to its altar and remembers its index there; the binding is saved with the block.
 */
public class StarBrazierBlockEntity extends BlockEntity {

    @Nullable private BlockPos altar;
    private int index;

    public StarBrazierBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) NyxBlocks.STAR_BRAZIER_BE.get(), pos, state);
    }

    public void bind(BlockPos altar, int index) {
        // The brazier keeps altar.m_7949_(), not the caller's object.
        this.altar = altar.m_7949_();
        this.index = index;
        m_6596_();
    }

    @Nullable
    public BlockPos altar() {
        return altar;
    }

    public int index() {
        return index;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // An unbound brazier writes no Altar key, and loading reads a missing key back as null, so
        // an unbound brazier stays unbound across a save and load.
        if (altar != null) {
            tag.m_128365_("Altar", NbtUtils.m_129224_(altar));
        }
        tag.m_128405_("Index", index);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        altar = tag.m_128441_("Altar") ? NbtUtils.m_129239_(tag.m_128469_("Altar")) : null;
        // Index is always written, so it is read without a key check.
        index = tag.m_128451_("Index");
    }
}
