/*
 * Holds an altar's progress: the charm flag, feather count, incense flag, rest deadline, epoch
 * counter and last-lit epoch. Every setter ends in changed(), which marks the entity dirty and, on
 * the server, sends a block update. The saved data and the client's copy therefore follow each
 * mutation. The update tag reuses the full save writer, so clients receive every field.
 */
package com.dorbefen.wannaboss.itaru.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 神坛服务端状态。随区块保存，并通过方块实体数据同步到客户端。
 */
public class ClosedEyeAltarBlockEntity extends BlockEntity {
    /** 护符是否已绑定。 */
    private boolean charmBound;
    /** 剩余羽毛数 0..3。 */
    private int feathers;
    /** 是否已供香。 */
    private boolean incenseOffered;
    /** 歇息截止的游戏时间。 */
    private long restUntil;
    /** 轮次计数。 */
    private int epoch;
    /** 最近一次点燃时记录的 epoch；-1 表示从未点燃。 */
    private int litEpoch = -1;

    public ClosedEyeAltarBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType<?>) ItaruBlocks.ALTAR_BE.get(), pos, state);
    }

    public boolean charmBound() { return charmBound; }
    public int feathers() { return feathers; }
    public boolean incenseOffered() { return incenseOffered; }
    public long restUntil() { return restUntil; }
    public int epoch() { return epoch; }
    public int litEpoch() { return litEpoch; }

    public void setCharmBound(boolean v) { charmBound = v; changed(); }
    /**
     * Clamps the count into 0..3; for example, 5 is stored as 3 and -2 as 0.
     */
    public void setFeathers(int n) { feathers = Math.max(0, Math.min(3, n)); changed(); }
    public void setIncenseOffered(boolean v) { incenseOffered = v; changed(); }
    public void setRestUntil(long t) { restUntil = t; changed(); }
    public void nextEpoch() { epoch++; changed(); }
    public void setLitEpoch(int e) { litEpoch = e; changed(); }

    /** 标脏，并在服务端把方块更新推送给客户端。 */
    private void changed() {
        m_6596_();
        // The level is null before the entity is placed in a world, and updates are never sent
        // from the client, so in those cases only the dirty mark applies.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Old and new state are identical, so this only pushes block entity data. Flag 3
            // combines neighbour notification with sending the update to clients.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Charm", charmBound);
        tag.m_128405_("Feathers", feathers);
        tag.m_128379_("Incense", incenseOffered);
        tag.m_128356_("RestUntil", restUntil);
        tag.m_128405_("Epoch", epoch);
        tag.m_128405_("LitEpoch", litEpoch);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        charmBound = tag.m_128471_("Charm");
        feathers = tag.m_128451_("Feathers");
        incenseOffered = tag.m_128471_("Incense");
        restUntil = tag.m_128454_("RestUntil");
        epoch = tag.m_128451_("Epoch");
        // A tag without LitEpoch reads as -1 (never lit) rather than the 0 that getInt would give;
        // the other missing keys read as false or 0.
        litEpoch = tag.m_128441_("LitEpoch") ? tag.m_128451_("LitEpoch") : -1;
    }

    // ---- Block Entity 客户端同步 ----
    @Override
    public CompoundTag m_5995_() {
        // The update tag is built by the same method that saves to disk, so the client gets
        // exactly the saved fields.
        CompoundTag t = new CompoundTag();
        m_183515_(t);
        return t;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet is filled from the update tag above.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
