package com.dorbefen.wannaboss.itaru.entity;

import com.dorbefen.wannaboss.core.arena.ArenaBound;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.fx.CoreFx;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** An anchor bound to an arena run. A player hit shatters it; it fades on its own after
 *  {@link #LIFE} ticks or once its arena is no longer sealed for the same run.
 *  Server-authoritative; nothing is saved. */
public class FlickerAnchorEntity extends Entity implements ArenaBound {
    private static final EntityDataAccessor<Boolean> DATA_GLINT =
            SynchedEntityData.m_135353_(FlickerAnchorEntity.class, EntityDataSerializers.f_135035_);

    /**
     * The check is age > LIFE, so the anchor fades on its 401st server tick.
     */
    private static final int LIFE = 400; // 20 s hard cap

    private String arenaId = "";
    private UUID runId = new UUID(0L, 0L);
    private int age;
    private int glintTicks;

    public FlickerAnchorEntity(EntityType<? extends FlickerAnchorEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() { this.f_19804_.m_135372_(DATA_GLINT, false); }

    public boolean glinting() { return this.f_19804_.m_135370_(DATA_GLINT); }

    /** Sets the synced glint flag for the given number of ticks. */
    public void glint(int ticks) {
        this.glintTicks = ticks;
        this.f_19804_.m_135381_(DATA_GLINT, true);
    }

    /** Server ticks since the anchor appeared. */
    public int age() { return this.age; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Age, glint countdown and expiry all run on the server only.
        if (this.m_9236_().f_46443_) return;
        this.age++;
        // Only a positive count is ever cleared here. glint(0) sets the flag and leaves it set
        // until a later positive glint runs down.
        if (this.glintTicks > 0 && --this.glintTicks == 0) {
            this.f_19804_.m_135381_(DATA_GLINT, false);
        }
        if (this.age > LIFE || staleRun()) shatter(false);
    }

    private boolean staleRun() {
        // An anchor that was never bound has an empty arenaId and counts as stale. It therefore
        // fades on its first server tick.
        if (!(this.m_9236_() instanceof ServerLevel level) || this.arenaId.isEmpty()) return true;
        ArenaInstance instance = ArenaManager.get(level).byId(this.arenaId);
        // A resealed arena has a different run id, so anchors from an earlier run fade even while
        // the arena is sealed.
        return instance == null || !instance.state().sealed() || !instance.runId().equals(this.runId);
    }

    /** Plays the break (player) or fade effect and removes the anchor. */
    public void shatter(boolean byPlayer) {
        // Repeat calls after removal play no second effect.
        if (this.m_213877_()) return;
        if (this.m_9236_() instanceof ServerLevel level) {
            CoreFx.play(level, byPlayer ? "itaru:anchor_break" : "itaru:anchor_fade",
                    this.m_20182_().m_82520_(0.0, 0.3, 0.0));
        }
        this.m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_ || this.m_213877_()) return false;
        // Damage of this tag removes it silently, without the break effect.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            this.m_146870_();
            return true;
        }
        // Only hits whose source entity is a ServerPlayer break it. Every other hit is refused.
        if (source.m_7639_() instanceof ServerPlayer) {
            shatter(true);
            return true;
        }
        return false;
    }

    @Override public boolean m_6087_() { return !this.m_213877_(); }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6072_() { return false; }
    @Override public boolean m_6097_() { return true; }

    @Override public String arenaId() { return this.arenaId; }
    @Override public UUID runId() { return this.runId; }

    @Override
    public void bindArena(String arenaId, UUID runId) {
        this.arenaId = arenaId;
        this.runId = runId;
    }

    @Override
    public void discardFromArena() { this.m_146870_(); }

    /**
     * Nothing is read back, so a reloaded anchor comes back unbound and fades on its first tick.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
