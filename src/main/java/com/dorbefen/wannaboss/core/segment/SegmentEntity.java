package com.dorbefen.wannaboss.core.segment;

import com.dorbefen.wannaboss.core.arena.ArenaBound;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

/**
 * A floating, arena-tagged visual proxy for a set of captured blocks: a
 * collision-free entity that shows the blocks at offsets relative to its
 * position, and discards itself when its arena is no longer sealed for the
 * same run, or when it gets too old.
 *
 * <p>Network sync: the block list travels in
 * {@link #writeSpawnData}/{@link #readSpawnData}; the animated state
 * (pitch/roll/glow/scale/tint) rides synched data.
 */
public class SegmentEntity extends Entity implements ArenaBound, IEntityAdditionalSpawnData {

    /** Animated state, server→client. Yaw = the entity's own rotation (rides
     *  the normal tracked-rotation channel). */
    private static final EntityDataAccessor<Float> DATA_PITCH = SynchedEntityData.m_135353_(SegmentEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_ROLL  = SynchedEntityData.m_135353_(SegmentEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_GLOW  = SynchedEntityData.m_135353_(SegmentEntity.class, EntityDataSerializers.f_135029_);
    /** Render scale. 1 = full size. */
    private static final EntityDataAccessor<Float> DATA_SCALE = SynchedEntityData.m_135353_(SegmentEntity.class, EntityDataSerializers.f_135029_);
    /** RGB tint. */
    private static final EntityDataAccessor<Integer> DATA_TINT = SynchedEntityData.m_135353_(SegmentEntity.class, EntityDataSerializers.f_135028_);

    /** Hard cap on captured blocks per segment. */
    public static final int MAX_BLOCKS = 1024;
    /** Auto-prune ceiling: 5 min @20tps. */
    public static final int MAX_AGE = 6000;

    // ---- captured blocks (offsets relative to the entity position) ----
    private final List<BlockState> states  = new ArrayList<>();
    /**
     * Each offset is the cell's minimum corner minus the floored pivot. Every part travels as one
     * signed byte, so only -128..127 arrives unchanged.
     */
    private final List<int[]>      offsets = new ArrayList<>(); // {dx,dy,dz}, sent as bytes
    private float radius = 1f;

    /** Opaque identity for debugging. */
    private String segmentId = "";

    // ---- arena tag (ArenaBound) ----
    private String arenaId = "";
    /**
     * These defaults hold until bindArena. An empty arena id makes the tick check discard the
     * proxy.
     */
    private UUID   runId   = new UUID(0L, 0L);

    /** Client-side renderer cache; cleared whenever spawn data is read. */
    public Object clientCache;

    public SegmentEntity(EntityType<? extends SegmentEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_PITCH, 0f);
        this.f_19804_.m_135372_(DATA_ROLL,  0f);
        this.f_19804_.m_135372_(DATA_GLOW,  0f);
        // Scale starts at 1 so the proxy never renders at zero size before the server sets one.
        this.f_19804_.m_135372_(DATA_SCALE, 1f);
        this.f_19804_.m_135372_(DATA_TINT,  0xFFFFFF); // white
    }

    // ================= capture =================

    /**
     * Capture blocks as a hovering visual: offsets are relative to the floored
     * {@code pivot}, and the entity is moved to that floored point, so the
     * captured arrangement maps back 1:1. At most {@link #MAX_BLOCKS} are kept.
     *
     * @param segmentId stable name for debugging
     */
    public void fill(List<BlockPos> blocks, List<BlockState> blockStates, Vec3 pivot, String segmentId) {
        this.states.clear();
        this.offsets.clear();
        float r2 = 0f;
        // Entries past MAX_BLOCKS are dropped. blockStates must be at least as long as the kept
        // part of blocks.
        for (int i = 0; i < blocks.size() && i < MAX_BLOCKS; i++) {
            // Relative to the block grid (floored pivot), not the real-valued pivot.
            BlockPos p = blocks.get(i);
            // Example: block x 10 with pivot x 7.6 floors the pivot to 7, giving dx 3.
            int dx = (int) Math.floor(p.m_123341_() - Math.floor(pivot.f_82479_));
            int dy = (int) Math.floor(p.m_123342_() - Math.floor(pivot.f_82480_));
            int dz = (int) Math.floor(p.m_123343_() - Math.floor(pivot.f_82481_));
            this.states.add(blockStates.get(i));
            this.offsets.add(new int[] {dx, dy, dz});
            // Squared distance from the position to the block centre. A lone block at offset 0,0,0
            // gives 0.75, so radius is about 0.87 + 0.9 = 1.77. An empty capture gives 0.9.
            float d = (dx + 0.5f) * (dx + 0.5f) + (dy + 0.5f) * (dy + 0.5f) + (dz + 0.5f) * (dz + 0.5f);
            r2 = Math.max(r2, d);
        }
        this.radius = (float) Math.sqrt(r2) + 0.9f; // + about a block's half-diagonal
        this.segmentId = segmentId;
        // The entity sits on the floored pivot the offsets were computed against.
        this.m_6034_(Math.floor(pivot.f_82479_), Math.floor(pivot.f_82480_), Math.floor(pivot.f_82481_));
    }

    public List<BlockState> states()   { return this.states; }
    public List<int[]>      offsets()  { return this.offsets; }
    public int              size()     { return this.states.size(); }
    public String           segmentId(){ return this.segmentId; }
    /** Bound radius around the entity position, multiplied by the current scale. */
    public float radius()              { return this.radius * this.scale(); }

    /** The world point of the captured blocks' centroid: the entity position
     *  plus the mean block-centre offset. Falls back to the entity position
     *  for a blockless proxy. */
    public Vec3 centre() {
        // Example: offsets (0,0,0) and (2,0,0) give a mean of (1.5, 0.5, 0.5) added to the
        // position.
        if (this.offsets.isEmpty()) return this.m_20182_();
        double sx = 0, sy = 0, sz = 0;
        for (int[] o : this.offsets) { sx += o[0] + 0.5; sy += o[1] + 0.5; sz += o[2] + 0.5; }
        int n = this.offsets.size();
        return this.m_20182_().m_82520_(sx / n, sy / n, sz / n);
    }

    // ---- animated state (synched data → clients) ----

    public float pitch() { return this.f_19804_.m_135370_(DATA_PITCH); }
    public float roll()  { return this.f_19804_.m_135370_(DATA_ROLL); }
    public float glow()  { return this.f_19804_.m_135370_(DATA_GLOW); }
    public float scale() { return this.f_19804_.m_135370_(DATA_SCALE); }
    public int   tint()  { return this.f_19804_.m_135370_(DATA_TINT); }

    /**
     * Rotate the captured arrangement: sets the entity yaw ({@link #m_146922_})
     * and the synched pitch/roll used by the renderer.
     */
    public void setPose(float yawDeg, float pitchDeg, float rollDeg) {
        this.m_146922_(yawDeg);
        this.f_19804_.m_135381_(DATA_PITCH, pitchDeg);
        this.f_19804_.m_135381_(DATA_ROLL,  rollDeg);
    }

    /**
     * Glow is clamped to [0, 1].
     */
    public void setGlow(float g) { this.f_19804_.m_135381_(DATA_GLOW, Math.max(0f, Math.min(1f, g))); }
    /** Render scale: 1 = full; clamped to [0.05, 4]. */
    public void setScale(float s) { this.f_19804_.m_135381_(DATA_SCALE, Math.max(0.05f, Math.min(4f, s))); }
    /** Tint (RGB; higher bits are dropped). */
    public void setTint(int rgb) { this.f_19804_.m_135381_(DATA_TINT, rgb & 0xFFFFFF); }

    // ================= ArenaBound =================

    @Override public String arenaId()               { return this.arenaId; }
    @Override public java.util.UUID runId()         { return this.runId; }
    @Override public void bindArena(String arenaId, java.util.UUID runId) {
        this.arenaId = arenaId;
        this.runId   = runId;
    }
    @Override public void discardFromArena()        { this.m_146870_(); }

    // ================= lifecycle & misc flags =================

    @Override public void m_8119_() {
        super.m_8119_();
        // Once a second (or past MAX_AGE): discard when too old, or when the arena
        // is missing, no longer sealed, or running a different run.
        if (this.m_9236_() instanceof ServerLevel sl && (this.f_19797_ % 20 == 0 || this.f_19797_ > MAX_AGE)) {
            // A missing arena id skips the lookup and leads to discard. So does an arena that is
            // now on a different run.
            ArenaInstance a = this.arenaId.isEmpty() ? null : ArenaManager.get(sl).byId(this.arenaId);
            if (this.f_19797_ > MAX_AGE || a == null || !a.state().sealed() || !a.runId().equals(this.runId)) {
                this.m_146870_();
            }
        }
    }

    @Override public boolean m_6087_()          { return false; }
    @Override public boolean m_5829_()          { return false; }
    @Override public boolean m_5825_()          { return true; }

    @Override public boolean m_6094_()          { return false; }
    @Override public boolean m_6097_()          { return false; }
    @Override public boolean m_142391_()        { return false; }
    /**
     * A cube of half-side radius + 1 around the position, using the scaled radius. For radius 1.77
     * that is 2.77 each way, so it covers every block centre within that distance in any
     * direction.
     */
    @Override public AABB m_6921_() {
        double r = this.radius() + 1.0;
        return new AABB(
                this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r,
                this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
    }
    /**
     * 65536 is 256 squared, so the distance is compared without a square root.
     */
    @Override public boolean m_6783_(double distSq) { return distSq < 65536.0; } // 256 blocks

    // ================= NBT (state is live-captured, never persisted) =================

    @Override protected void m_7378_(CompoundTag tag) { }
    /**
     * Nothing is saved or loaded. A reloaded proxy comes back with no blocks and an empty arena
     * id, and the tick check then discards it.
     */
    @Override protected void m_7380_(CompoundTag tag) { }

    // ================= network =================

    @Override public Packet<ClientGamePacketListener> m_5654_() {
        // The Forge spawning packet is what carries writeSpawnData. Without it the client would
        // have no blocks to draw.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buf) {
        // The field order here must match readSpawnData exactly. The id is limited to 64
        // characters on both sides.
        buf.m_130072_(this.segmentId, 64);
        buf.m_130130_(this.states.size());
        for (int i = 0; i < this.states.size(); i++) {
            // Block states travel as their numeric id and are resolved back on the client.
            buf.m_130130_(Block.m_49956_(this.states.get(i)));
            int[] o = this.offsets.get(i);
            buf.writeByte(o[0]); buf.writeByte(o[1]); buf.writeByte(o[2]);
        }
        buf.writeFloat(this.radius);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buf) {
        this.segmentId = buf.m_130136_(64);
        // The count read is capped at MAX_BLOCKS.
        int n = Math.min(MAX_BLOCKS, buf.m_130242_());
        this.states.clear();
        this.offsets.clear();
        for (int i = 0; i < n; i++) {
            BlockState s = Block.m_49803_(buf.m_130242_());
            // readByte sign-extends, so negative offsets come back as written.
            int dx = buf.readByte(), dy = buf.readByte(), dz = buf.readByte();
            this.states.add(s);
            this.offsets.add(new int[] {dx, dy, dz});
        }
        this.radius = buf.readFloat();
        // Dropping the cache makes the renderer rebuild from the new block list.
        this.clientCache = null;
    }

    // ================= debug =================

    @Override
    public String toString() {
        return "Segment[" + this.segmentId + ", " + this.states.size() + " blocks, "
                + BuiltInRegistries.f_256780_.m_7981_(this.m_6095_()) + "]";
    }
}
