/*
 * Gives arena props a shared life countdown and an animation state held in four synched entries:
 * clip index, clip start, scale and alpha. play looks a clip name up in the library that display()
 * names and stores its index together with the level's m_46467_ value at that moment. Each tick,
 * past the f_46443_ early return, life drops by one and the prop is discarded once life reaches
 * zero or its bound arena run no longer checks out; only then does serverTick run. Until bindArena
 * is called, arenaId is empty and the prop ends only by its life counter.
 */
package com.dorbefen.wannaboss.varyn.entity;

import com.dorbefen.wannaboss.core.anim.AnimLibraries;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.arena.ArenaBound;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * Base for arena-bound props. They animate by clip index from the animation library
 * named by {@link #display()}, and remove themselves when their life runs out or
 * their arena run ends.
 */
public abstract class VarynPropEntity extends Entity implements ArenaBound {
    /**
     * Registered against this class, so every subclass shares these four entries; their defaults
     * (clip 0, start 0, scale 1, alpha 1) are set in m_8097_.
     */
    private static final EntityDataAccessor<Integer> DATA_CLIP =
            SynchedEntityData.m_135353_(VarynPropEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> DATA_CLIP_START =
            SynchedEntityData.m_135353_(VarynPropEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.m_135353_(VarynPropEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_ALPHA =
            SynchedEntityData.m_135353_(VarynPropEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Empty means unbound: runAlive then reports true and arena() returns null.
     */
    protected String arenaId = "";
    protected UUID runId = new UUID(0L, 0L);
    /**
     * Default of 1200 ticks (20 * 60); Blade and Shard replace it through setLife when launched.
     */
    protected int life = 20 * 60;
    public Object clientState;

    protected VarynPropEntity(EntityType<?> type, Level level) { super(type, level); this.f_19794_ = true; }

    /** key of the animation library this prop uses */
    public abstract String display();

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_CLIP, 0); this.f_19804_.m_135372_(DATA_CLIP_START, 0L);
        this.f_19804_.m_135372_(DATA_SCALE, 1f); this.f_19804_.m_135372_(DATA_ALPHA, 1f);
    }

    public int clipIndex() { return this.f_19804_.m_135370_(DATA_CLIP); }
    public long clipStart() { return this.f_19804_.m_135370_(DATA_CLIP_START); }
    public float scale() { return this.f_19804_.m_135370_(DATA_SCALE); }
    public float alpha() { return this.f_19804_.m_135370_(DATA_ALPHA); }
    public void setScale(float s) { this.f_19804_.m_135381_(DATA_SCALE, s); }
    /**
     * Alpha is clamped to 0..1, so setAlpha(1.5f) stores 1 and setAlpha(-0.2f) stores 0; scale is
     * stored unclamped.
     */
    public void setAlpha(float a) { this.f_19804_.m_135381_(DATA_ALPHA, Math.max(0f, Math.min(1f, a))); }

    /** play a named clip (e.g. "spin"); unknown clips are ignored */
    public void play(String clip) {
        // A missing library and a clip name the library does not know both give i = -1, which
        // returns before either entry changes, so the current clip keeps playing.
        AnimLibrary lib = AnimLibraries.get(display());
        int i = lib == null ? -1 : lib.index(clip);
        if (i < 0) return;
        this.f_19804_.m_135381_(DATA_CLIP, i);
        // The start is rewritten even when the index is unchanged, so replaying the same clip
        // restarts it.
        this.f_19804_.m_135381_(DATA_CLIP_START, m_9236_().m_46467_());
    }

    public void setLife(int ticks) { this.life = ticks; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        // life is lowered before the check, so setLife(40) yields 40 ticks: the 40th decrement
        // reaches 0 and discards, and serverTick has run 39 times.
        life--;
        // The discard returns before serverTick, so subclass logic never runs on the tick the prop
        // expires or its run ends.
        if (life <= 0 || !runAlive()) { this.m_146870_(); return; }
        serverTick();
    }

    /** server-side per-tick logic for subclasses */
    protected void serverTick() { }

    private boolean runAlive() {
        // A bound prop stays alive only while its arena exists, the arena's runId equals the one
        // bound and its state is sealed; any of these failing ends the prop on the next tick.
        if (!(m_9236_() instanceof ServerLevel lvl) || arenaId.isEmpty()) return true;
        ArenaInstance a = ArenaManager.get(lvl).byId(arenaId);
        return a != null && a.runId().equals(runId) && a.state().sealed();
    }

    /**
     * Both save and load are empty, so arena binding, life and clip state are not kept in the
     * saved tag.
     */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_5825_() { return true; }
    @Override public boolean m_6063_() { return false; }

    @Nullable
    protected ArenaInstance arena() {
        // Unlike runAlive this does not require the sealed state; it only needs the arena to exist
        // and its runId to match.
        if (!(m_9236_() instanceof ServerLevel lvl) || arenaId.isEmpty()) return null;
        ArenaInstance a = ArenaManager.get(lvl).byId(arenaId);
        return a != null && a.runId().equals(runId) ? a : null;
    }

    @Override public String arenaId() { return arenaId; }
    @Override public UUID runId() { return runId; }
    @Override public void bindArena(String arenaId, UUID runId) { this.arenaId = arenaId; this.runId = runId; }
    @Override public void discardFromArena() { this.m_146870_(); }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
