package com.dorbefen.wannaboss.core.construct;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.anim.AnimTimeline;
import com.dorbefen.wannaboss.core.anim.BoneProbe;
import com.dorbefen.wannaboss.core.arena.ArenaBound;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.rig.RigSpec;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * Base for every construct boss. A construct is a multipart entity that
 * follows its owner; each {@link PartEntity} hitbox follows a bone of the
 * current clip.
 *
 * What lives here, once, for all constructs:
 * <ul>
 *   <li><b>Synced state</b> — owner, stage, integrity, guard heading, flags,
 *       form, the current clip and its start.</li>
 *   <li><b>Animation</b> — an {@link AnimTimeline}: the server advances it and
 *       fires markers into {@link #onMarker}; clients re-derive it from the
 *       synced clip and start. {@link #playClip} replaces whatever is current.</li>
 *   <li><b>Parts</b> — {@link #createParts} builds them; {@link #placeParts}
 *       pins them to the bones.</li>
 *   <li><b>Integrity</b> — damage hits parts, {@link #onPartDamaged} scores
 *       it, and depletion calls {@link #onBroken}.</li>
 * </ul>
 * Reflection is here too: {@link #onReflect} decides whether a guarded part
 * reflects a projectile.
 */
public abstract class ConstructEntity extends Entity implements ArenaBound {
    /**
     * Integrity is synced only as the fraction integrity/maxIntegrity; the raw values stay in the
     * fields below on the side that sets them.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(ConstructEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STAGE =
            SynchedEntityData.m_135353_(ConstructEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_INTEGRITY =
            SynchedEntityData.m_135353_(ConstructEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_CLIP =
            SynchedEntityData.m_135353_(ConstructEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> DATA_CLIP_START =
            SynchedEntityData.m_135353_(ConstructEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Float> DATA_GUARD_YAW =
            SynchedEntityData.m_135353_(ConstructEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Byte> DATA_FLAGS =
            SynchedEntityData.m_135353_(ConstructEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Float> DATA_FORM =
            SynchedEntityData.m_135353_(ConstructEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Bit masks kept in one synced byte, so only bits 0 to 7 fit; GUARD with INVULNERABLE is 6.
     */
    public static final int FLAG_SHATTERED = 1 << 0;
    public static final int FLAG_GUARD = 1 << 1;
    public static final int FLAG_INVULNERABLE = 1 << 2;

    protected final AnimTimeline timeline;
    protected final BoneProbe probe;

    private final ConstructPart[] parts;
    private float integrity;
    /**
     * Never below 1, because setIntegrity floors it, so the synced fraction never divides by zero.
     */
    private float maxIntegrity = 1f;
    /** Half-width of the guard arc in degrees; server side only. */
    private float guardArcDeg = 55f;

    /** Server-side arena binding. */
    protected String arenaId = "";
    protected UUID runId = new UUID(0, 0);

    /** Free slot for client-side render state. */
    public Object clientState;

    /**
     * library(), rig() and createParts() run here, before subclass fields are initialised, so
     * overrides must not rely on subclass instance state.
     */
    protected ConstructEntity(EntityType<? extends ConstructEntity> type, Level level) {
        super(type, level);
        this.timeline = new AnimTimeline(library());
        this.probe = new BoneProbe(rig());
        List<ConstructPart> list = createParts();
        this.parts = list.toArray(new ConstructPart[0]);
        // Reserve a contiguous id block: the root followed by one id per part.
        this.m_20234_(f_19843_.getAndAdd(parts.length + 1) + 1);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    // ---- abstract surface ----

    public abstract RigSpec rig();
    public abstract AnimLibrary library();
    /** Scale applied when mapping model points to world space. */
    public abstract float displayScale();
    /** Build the parts once. */
    protected abstract List<ConstructPart> createParts();
    /** Clip shown once the current clip has finished; null = none. */
    @Nullable protected abstract String idleClip();
    /** Raw clip markers land here as the server timeline passes them. */
    protected void onMarker(String marker) {}
    protected void onStageChanged(int stage) {}

    /** A hit on {@code part} came from inside the guard arc and was refused. */
    protected void onGuarded(ConstructPart part, DamageSource source) {}

    /** A guarded part was struck by a projectile; return true to reflect it. */
    protected boolean onReflect(Projectile projectile, ConstructPart part) {
        return true;
    }

    // ---- synced state ----

    @Override
    protected void m_8097_() {
        // -1 means no owner and no clip; owner() and clipElapsed() treat any negative value that
        // way.
        this.f_19804_.m_135372_(DATA_OWNER, -1);
        this.f_19804_.m_135372_(DATA_STAGE, 0);
        this.f_19804_.m_135372_(DATA_INTEGRITY, 1f);
        this.f_19804_.m_135372_(DATA_CLIP, -1);
        this.f_19804_.m_135372_(DATA_CLIP_START, 0L);
        this.f_19804_.m_135372_(DATA_GUARD_YAW, 0f);
        this.f_19804_.m_135372_(DATA_FLAGS, (byte) 0);
        this.f_19804_.m_135372_(DATA_FORM, 0f);
    }

    public int ownerId() { return this.f_19804_.m_135370_(DATA_OWNER); }
    /**
     * Only the numeric id is stored, so clients resolve the same owner from their own level; owner
     * must be non-null.
     */
    public void setOwner(Entity owner) { this.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_()); }

    @Nullable
    public Entity owner() {
        int id = ownerId();
        // Null when the id is not loaded in this level; on the server the next tick then discards
        // the construct.
        return id < 0 ? null : this.m_9236_().m_6815_(id);
    }

    public int stage() { return this.f_19804_.m_135370_(DATA_STAGE); }

    public void setStage(int s) {
        // Re-setting the same stage does nothing, and onStageChanged fires only on the side that
        // calls setStage, not on clients receiving the synced value.
        if (s == stage()) return;
        this.f_19804_.m_135381_(DATA_STAGE, s);
        onStageChanged(s);
    }

    public float integrityFraction() { return this.f_19804_.m_135370_(DATA_INTEGRITY); }
    public float integrity() { return integrity; }
    public float maxIntegrity() { return maxIntegrity; }

    public void setIntegrity(float value, float max) {
        // setIntegrity(150, 100) stores 100 and syncs 1.0; setIntegrity(-5, 0) gives max 1,
        // integrity 0 and fraction 0.
        this.maxIntegrity = Math.max(1f, max);
        this.integrity = Mth.m_14036_(value, 0f, this.maxIntegrity);
        this.f_19804_.m_135381_(DATA_INTEGRITY, this.integrity / this.maxIntegrity);
    }

    public boolean flag(int f) { return (this.f_19804_.m_135370_(DATA_FLAGS) & f) != 0; }

    public void setFlag(int f, boolean on) {
        byte b = this.f_19804_.m_135370_(DATA_FLAGS);
        this.f_19804_.m_135381_(DATA_FLAGS, (byte) (on ? (b | f) : (b & ~f)));
    }

    /** Guard heading in degrees, wrapped to [-180, 180). */
    public float guardYaw() { return this.f_19804_.m_135370_(DATA_GUARD_YAW); }

    /**
     * 270 is stored as -90.
     */
    public void setGuardYaw(float yaw) { this.f_19804_.m_135381_(DATA_GUARD_YAW, Mth.m_14177_(yaw)); }

    public void setGuardArc(float halfDeg) { this.guardArcDeg = halfDeg; }
    public float guardArc() { return guardArcDeg; }

    /** Continuous form value, clamped to [0, 1]. */
    public float form() { return this.f_19804_.m_135370_(DATA_FORM); }

    /**
     * 1.4 is stored as 1 and -0.2 as 0.
     */
    public void setForm(float f) { this.f_19804_.m_135381_(DATA_FORM, Mth.m_14036_(f, 0f, 1f)); }

    // ---- parts, timeline, placement ----

    public ConstructPart[] partsArray() { return parts; }

    @Nullable
    public ConstructPart part(String name) {
        // Linear scan; with duplicate names the first wins, and an unknown name gives null.
        for (ConstructPart p : parts) if (p.name.equals(name)) return p;
        return null;
    }

    public void playClip(String id) {
        // Only this index is synced, so server and client libraries must list clips in the same
        // order.
        int idx = library().index(id);
        if (idx < 0) throw new IllegalArgumentException("Unknown construct clip " + id);
        // Clients measure elapsed time from this synced start, so both sides pose the same clip
        // time.
        long now = this.m_9236_().m_46467_();
        this.timeline.play(idx, now);
        this.f_19804_.m_135381_(DATA_CLIP, idx);
        this.f_19804_.m_135381_(DATA_CLIP_START, now);
    }

    /**
     * The start is left as is; a clip index of -1 alone makes clipElapsed 0 and clipDone true.
     */
    public void stopClip() {
        this.timeline.stop();
        this.f_19804_.m_135381_(DATA_CLIP, -1);
    }

    public int clipIndex() { return this.f_19804_.m_135370_(DATA_CLIP); }
    public long clipStart() { return this.f_19804_.m_135370_(DATA_CLIP_START); }

    @Nullable
    public AnimClip currentClip() { return library().get(clipIndex()); }

    public float clipElapsed() {
        return clipIndex() < 0 ? 0f : this.m_9236_().m_46467_() - clipStart();
    }

    public boolean clipDone() {
        AnimClip c = currentClip();
        // No clip counts as done.
        return c == null || c.isFinished(clipElapsed());
    }

    /**
     * The clip + local time the boss is posed with: the running clip, or the
     * idle clip once it has finished (writes the time into tOut[0]).
     */
    private AnimClip poseClip(float[] tOut) {
        AnimClip c = currentClip();
        if (c == null || c.isFinished(clipElapsed())) {
            String idle = idleClip();
            AnimClip i = idle == null ? null : library().get(idle);
            // Idle time comes from absolute game time, so every client shows the same idle phase
            // whenever it began. With no usable idle clip this returns null and leaves tOut
            // untouched.
            if (i != null) tOut[0] = i.localTime(this.m_9236_().m_46467_());
            return i;
        }
        tOut[0] = c.localTime(clipElapsed());
        return c;
    }

    /**
     * Scratch buffer reused by every placeParts call, so poseClip's output is only valid until the
     * next call.
     */
    private final float[] clipT = new float[1];

    @Override
    public void m_8119_() {
        super.m_8119_();
        Entity owner = owner();
        if (!this.m_9236_().f_46443_) {
            // Returning here skips placeParts, so parts are not moved on the tick the construct is
            // discarded.
            if (owner == null || !owner.m_6084_() || staleRun()) {
                discardFromArena();
                return;
            }
            timeline.advance(this.m_9236_().m_46467_(), this::onMarker, null);
        } else {
            // Clients re-derive time from the synced start; markers fire only on the server.
            timeline.sync(clipIndex(), clipStart(), this.m_9236_().m_46467_());
        }
        // A client may not have the owner loaded yet; the root then keeps its last position.
        if (owner != null) {
            // Follow the owner's position and yaw.
            this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
            this.m_146922_(owner.m_146908_());
        }
        placeParts();
    }

    /** True unless the bound arena exists, is sealed and still runs this run. */
    private boolean staleRun() {
        // Only a server level with an arena id can pass, so a construct never given bindArena is
        // discarded on its first server tick.
        if (!(this.m_9236_() instanceof ServerLevel sl) || arenaId.isEmpty()) return true;
        ArenaInstance a = ArenaManager.get(sl).byId(arenaId);
        // A construct left over from an earlier run of the same arena fails the run id check and
        // is removed.
        return a == null || !a.state().sealed() || !a.runId().equals(runId);
    }

    /** World yaw the skeleton body frame is turned to (degrees). */
    public float bodyYaw() {
        Entity owner = owner();
        // A living owner's body yaw can differ from its head yaw; other owners fall back to the
        // root's yaw, copied from the owner each tick.
        if (owner instanceof LivingEntity l) return l.f_20883_;
        return this.m_146908_();
    }

    /** Put every part on its bone. */
    protected void placeParts() {
        AnimClip clip = poseClip(clipT);
        float yaw = bodyYaw();
        float s = displayScale();
        for (ConstructPart p : parts) {
            Vec3 model = probe.modelPoint(p.bone, p.lx, p.ly, p.lz, clip, clipT[0]);
            Vec3 w = BoneProbe.toWorld(model, this.m_20185_(), this.m_20186_(), this.m_20189_(), yaw, s);
            // The old position is copied from the current one before moving, so each tick's motion
            // starts where the part last stood.
            p.f_19854_ = p.m_20185_();
            p.f_19855_ = p.m_20186_();
            p.f_19856_ = p.m_20189_();
            p.f_19790_ = p.f_19854_;
            p.f_19791_ = p.f_19855_;
            p.f_19792_ = p.f_19856_;
            // Center the part hitbox vertically on the bone point.
            p.m_6034_(w.f_82479_, w.f_82480_ - p.m_20206_() * 0.5, w.f_82481_);
        }
    }

    // ---- hits ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The root has no hitbox; combat only ever lands on parts.
        return false;
    }

    /** True if {@code source} strikes inside the current guard arc. */
    public boolean guards(DamageSource source) {
        if (!flag(FLAG_GUARD)) return false;
        // The direct source position is used first, then the causing entity's; with neither the
        // hit is never guarded.
        Vec3 from = source.m_7270_();
        if (from == null && source.m_7639_() != null) from = source.m_7639_().m_20182_();
        if (from == null) return false;
        double dx = from.f_82479_ - this.m_20185_();
        double dz = from.f_82481_ - this.m_20189_();
        // This turns the atan2 angle into yaw facing from the construct toward the source: a
        // source due +z gives 0, due +x gives -90.
        float toward = (float) (Mth.m_14136_(dz, dx) * 57.29577951308232) - 90f;
        // The bound is inclusive; the default 55 covers a 110-degree arc.
        return Math.abs(Mth.m_14177_(toward - guardYaw())) <= guardArcDeg;
    }

    /**
     * A part was struck. Ignored while invulnerable or shattered; refused
     * inside the guard arc; otherwise subclasses score the hit and
     * {@code onBroken} runs once integrity is depleted.
     */
    boolean hurtPart(ConstructPart part, DamageSource source, float amount) {
        // Hits on the client or on a removed construct are dropped.
        if (this.m_9236_().f_46443_ || m_213877_()) return false;
        if (flag(FLAG_INVULNERABLE) || flag(FLAG_SHATTERED)) return false;
        if (guards(source)) {
            onGuarded(part, source);
            return false;
        }
        float dmg = onPartDamaged(part, source, amount);
        // A non-positive score leaves integrity alone but still reports the hit as landed.
        if (dmg <= 0f) return true; // a hit that dealt nothing still resolved
        setIntegrity(integrity - dmg, maxIntegrity);
        // Integrity is clamped at 0, so this means exactly 0; onBroken fires again on later hits
        // unless it sets SHATTERED or INVULNERABLE.
        if (integrity <= 0f) onBroken();
        return true;
    }

    /** Score a hit on a part; return the integrity damage dealt (<= 0 for none). */
    protected abstract float onPartDamaged(ConstructPart part, DamageSource source, float amount);

    /** Called when integrity reaches zero. */
    protected abstract void onBroken();

    /**
     * A projectile struck guarded part {@code part}; returns whether it is
     * reflected, in which case the owner takes ownership of the projectile.
     */
    boolean reflect(Projectile projectile, ConstructPart part) {
        boolean r = onReflect(projectile, part);
        Entity o = owner();
        // Ownership moves only when reflected and the owner resolves; otherwise the projectile
        // keeps its shooter.
        if (r && o != null) projectile.m_5602_(o);
        return r;
    }

    // ---- multipart root ----

    @Override
    public boolean isMultipartEntity() { return true; }

    @Override
    public PartEntity<?>[] getParts() { return parts; }

    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        // The array is still null if this runs before the constructor has built it.
        if (parts != null) {
            // Parts take id+1 to id+n, matching the block reserved in the constructor, so a
            // reassigned root id moves its parts with it.
            for (int i = 0; i < parts.length; i++) parts[i].m_20234_(id + i + 1);
        }
    }

    @Override
    public boolean m_6087_() { return false; }
    @Override
    public boolean m_6094_() { return false; }
    @Override
    public boolean m_5829_() { return false; }

    @Override
    public boolean m_142391_() { return false; }

    @Override
    public boolean m_6072_() { return false; }

    @Override
    public boolean m_6783_(double d) { return d < 256.0 * 100.0; }

    // ---- ArenaBound ----

    @Override
    public String arenaId() { return arenaId; }

    @Override
    public UUID runId() { return runId; }

    @Override
    public void bindArena(String arenaId, UUID runId) {
        this.arenaId = arenaId;
        this.runId = runId;
    }

    @Override
    public void discardFromArena() {
        this.m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
