/*
 * Holds two flags for an altar, holdsLantern and dimmed, and saves them to NBT under Lantern and
 * Dimmed. Each setter marks the entity changed and then calls sync(), so both saving and the
 * clients' copy follow every change. Clients also get the same data through the update tag and the
 * block-entity data packet.
 */
package com.dorbefen.wannaboss.nyx.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class SeamAltarBlockEntity extends BlockEntity {

    /**
     * Both flags start false and read back as false when their NBT key is absent.
     */
    private boolean holdsLantern;
    private boolean dimmed;

    public SeamAltarBlockEntity(BlockPos pos, BlockState state) {
        super(NyxBlocks.SEAM_ALTAR_BE.get(), pos, state);
    }

    public boolean holdsLantern() { return holdsLantern; }

    /**
     * Unlike setDimmed, this marks changed and syncs on every call, even when the value is the
     * same.
     */
    public void setHoldsLantern(boolean value) {
        this.holdsLantern = value;
        this.m_6596_();
        sync();
    }

    public boolean dimmed() { return dimmed; }

    public void setDimmed(boolean value) {
        // An unchanged value returns early, skipping both the save mark and the packet.
        if (this.dimmed == value) {
            return;
        }
        this.dimmed = value;
        this.m_6596_();
        sync();
    }

    // Pushes the changed data to clients (server side only).
    private void sync() {
        // Nothing happens while f_58857_ is null or where f_46443_ is true. The same state is
        // passed as old and new with flag 3, so the block state does not change, only the entity
        // data is pushed.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Lantern", holdsLantern);
        tag.m_128379_("Dimmed", dimmed);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        holdsLantern = tag.m_128471_("Lantern");
        dimmed = tag.m_128471_("Dimmed");
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag comes from m_187482_() rather than a hand-built tag, so it carries the
        // fields written in m_183515_.
        return m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet is built from this entity, so it carries the same update data.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // never culled by its bounds
        return INFINITE_EXTENT_AABB;
    }
}
