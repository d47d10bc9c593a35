package com.dorbefen.wannaboss.varyn.block;

import com.dorbefen.wannaboss.core.altar.AnimatedAltarBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Synced ritual state for the capture altar — payload is the open slot index
 * (-1 = nothing open) plus the bearer's name. The ritual logic lives in
 * StarlockRitual; this block entity only stores and replicates the state.
 */
public class StarlockAltarBlockEntity extends AnimatedAltarBlockEntity {

    /** Distance from the altar to the pool centre along the altar's facing. */
    public static final double POOL_DISTANCE = 5.5;

    /**
     * -1 means no slot is open. readSynced also falls back to it when the tag has no OpenSlot.
     */
    private int openSlot = -1;
    private String bearerName = "";

    public StarlockAltarBlockEntity(BlockPos pos, BlockState state) {
        super(VarynBlocks.STARLOCK_BE.get(), pos, state);
    }

    public int openSlot() { return openSlot; }

    public String bearerName() { return bearerName; }

    public void setOpen(int slot, String bearer) {
        this.openSlot = slot;
        // A null bearer is stored as "" so the name is never null when written to the tag.
        this.bearerName = bearer == null ? "" : bearer;
        // Both fields are set before m_6596_ is called.
        m_6596_();
    }

    /** Facing out of the blockstate (north when the state has none). */
    public Direction facing() {
        BlockState state = m_58900_();
        return state.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? state.m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.NORTH;
    }

    @Override
    protected void writeSynced(CompoundTag tag) {
        tag.m_128405_("OpenSlot", openSlot);
        tag.m_128359_("Bearer", bearerName);
    }

    @Override
    protected void readSynced(CompoundTag tag) {
        // A tag without OpenSlot reads as -1, never 0, so a missing value cannot look like slot 0
        // open.
        openSlot = tag.m_128441_("OpenSlot") ? tag.m_128451_("OpenSlot") : -1;
        bearerName = tag.m_128461_("Bearer");
    }

    @Override
    protected float[] targets(State state) {
        // A switch expression with no default: every State needs a case here, or this fails to
        // compile.
        return switch (state) {
            case DORMANT -> new float[]{0.3f, 0.25f, 0.0f, 0.0f};
            case RESONATING -> new float[]{2.2f, 0.7f, 0.6f, 0.1f};
            case ACTIVATING -> new float[]{7.5f, 1.0f, 1.0f, 0.9f};
            case OPEN -> new float[]{1.4f, 0.9f, 1.0f, 1.0f};
        };
    }

    /** Render bounds widened to cover the pool in front of the altar. */
    @Override
    public AABB getRenderBoundingBox() {
        BlockPos pos = m_58899_();
        Direction facing = facing();
        // The pool centre is POOL_DISTANCE along facing from the block centre. For example, with a
        // step of -1 on Z and 0 on X, pz = z + 0.5 - 5.5 = z - 5.
        double px = pos.m_123341_() + 0.5 + facing.m_122429_() * POOL_DISTANCE;
        double pz = pos.m_123343_() + 0.5 + facing.m_122431_() * POOL_DISTANCE;
        // The box covers both the altar and a 3.5-block radius around the pool. For the example
        // above, Z spans z-8.5 to z+3, X spans x-2 to x+3, and Y spans y-1 to y+5.
        return new AABB(Math.min(pos.m_123341_() - 2, px - 3.5), pos.m_123342_() - 1,
                Math.min(pos.m_123343_() - 2, pz - 3.5),
                Math.max(pos.m_123341_() + 3, px + 3.5), pos.m_123342_() + 5,
                Math.max(pos.m_123343_() + 3, pz + 3.5));
    }
}
