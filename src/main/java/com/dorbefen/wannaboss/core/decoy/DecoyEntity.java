package com.dorbefen.wannaboss.core.decoy;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.anim.AnimTimeline;
import com.dorbefen.wannaboss.core.arena.ArenaBound;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The generic base for non-player puppets summoned by a boss. Each type writes its own
 * behaviour ({@link #decoyTick}) and death ({@link #onBurst}), while its look is driven by an
 * {@link AnimTimeline} over the type's {@link AnimLibrary}.
 *
 * <h2>Lifecycle</h2>
 * Bound to an arena/run and an owner, driven for a bounded {@link #life lifespan}, then it
 * either times out or is struck — both {@linkplain #burst pop} it. It is discarded without
 * bursting once its run goes stale or its owner is gone.
 *
 * <h2>Look vs motion</h2>
 * {@link #playClip} starts a clip and syncs its index and start time so the client can
 * animate it; movement is manual via {@link #faceToward} and {@link #glideToward}. This base
 * bundles the timeline, the synced clip id, the life counter and the burst/damage plumbing
 * so the per-type code stays focused.
 */
public abstract class DecoyEntity extends Mob implements ArenaBound
{
    // The clip currently playing (an AnimLibrary index; -1 = none) and the gametime it began,
    // both synced so the client can animate it.
    private static final EntityDataAccessor<Integer> DATA_CLIP =
        SynchedEntityData.m_135353_(DecoyEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Always written together with DATA_CLIP in playClip, so the client pairs each clip id with
     * its own start stamp.
     */
    private static final EntityDataAccessor<Long> DATA_CLIP_START =
        SynchedEntityData.m_135353_(DecoyEntity.class, EntityDataSerializers.f_244073_);
    // The summoning boss' entity id (-1 = none).
    private static final EntityDataAccessor<Integer> DATA_OWNER =
        SynchedEntityData.m_135353_(DecoyEntity.class, EntityDataSerializers.f_135028_);

    /** The authored clips this decoy carries, and their server-side playback cursors. */
    protected final AnimTimeline timeline;

    /** Ticks left to live; the server AI step decrements it and {@link #burst} fires at zero. */
    protected int life = 200;
    /** Set once this decoy has popped, so {@link #burst} runs {@link #onBurst} exactly once. */
    private boolean burst;

    /**
     * Empty means unbound: staleRun then returns false and runId is never compared.
     */
    protected String arenaId = "";
    protected UUID runId = new UUID(0L, 0L);

    /** Client-side render state slot. */
    public Object clientState;

    protected DecoyEntity(final EntityType<? extends Mob> type, final Level level)
    {
        super(type, level);
        // This runs inside the base constructor, before subclass fields are assigned, so library()
        // must not read subclass instance fields.
        this.timeline = new AnimTimeline(this.library());
        this.f_21364_ = 0;          // drops no experience
        this.m_21530_();             // never despawns naturally
    }

    // ----------------------------------------------------------------- abstract surface

    /** This decoy type's authored clip library (indexed by its synced clip id). */
    public abstract AnimLibrary library();

    /**
     * One server tick of ground truth — the type's whole point. {@link #timeline} has already
     * been advanced to this tick before this runs, so {@link #clipDone} is fresh.
     */
    protected abstract void decoyTick(ServerLevel level);

    /**
     * The type-specific self-destruct when the decoy is struck or times out. The base
     * discards the decoy <em>after</em> this returns, so it can still read its own
     * position / owner. {@code cause} is the striking source, or {@code null} for a timeout.
     */
    protected abstract void onBurst(ServerLevel level, @Nullable DamageSource cause);

    /** Called for each timeline marker reached while advancing; no-op by default. */
    protected void onMarker(final String marker)
    {
    }

    // ------------------------------------------------------------------- synced data

    @Override
    protected void m_8097_()
    {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CLIP, -1);
        this.f_19804_.m_135372_(DATA_CLIP_START, 0L);
        // With the owner at -1, owner() is null, so a decoy never given an owner is discarded on
        // its first server AI step.
        this.f_19804_.m_135372_(DATA_OWNER, -1);
    }

    /** The clip index playing (-1 = none). */
    public int clipIndex() { return this.f_19804_.m_135370_(DATA_CLIP); }

    /** The gametime the current clip started — lets the client compute how long it has played. */
    public long clipStart() { return this.f_19804_.m_135370_(DATA_CLIP_START); }

    /** The summoning boss' entity id (-1 = none). */
    public int ownerId() { return this.f_19804_.m_135370_(DATA_OWNER); }

    /** Binds this decoy to its summoning boss. */
    public void setOwner(final Entity owner) { this.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_()); }

    /** This decoy's summoning boss, or {@code null} (already gone / not bound). */
    @Nullable
    public Entity owner()
    {
        final int id = this.ownerId();
        // A negative id skips the lookup entirely.
        return id < 0 ? null : this.m_9236_().m_6815_(id);
    }

    /** Sets the bounded life in ticks. */
    public void setLife(final int lifeTicks) { this.life = lifeTicks; }

    // ----------------------------------------------------------------- clip + motion

    /**
     * Plays an authored clip by library id, restarting its timeline and syncing the id +
     * start stamp so the client can animate the same clip.
     */
    public void playClip(final String id)
    {
        final int idx = this.library().index(id);
        if (idx < 0)
        {
            throw new IllegalArgumentException("Unknown decoy clip " + id);
        }
        // The server timeline and the synced start share one stamp, so the server cursor and the
        // client agree on elapsed time.
        final long now = this.m_9236_().m_46467_();
        this.timeline.play(idx, now);
        this.f_19804_.m_135381_(DATA_CLIP, idx);
        this.f_19804_.m_135381_(DATA_CLIP_START, now);
    }

    /** The currently playing clip, or {@code null} if none / out of range. */
    @Nullable
    public AnimClip currentClip()
    {
        return this.library().get(this.clipIndex());
    }

    /** {@code true} when no clip plays or the current clip has finished. */
    public boolean clipDone()
    {
        final AnimClip clip = this.currentClip();
        // Elapsed ticks are gametime minus the start stamp, e.g. started at 1000 and now 1030
        // gives 30.
        return clip == null || clip.isFinished(this.clipIndex() < 0 ? 0f : (float) (this.m_9236_().m_46467_() - this.clipStart()));
    }

    /**
     * A no-op body-rotation control, so the body is only turned by manual yaw changes
     * (see {@link #faceToward}).
     */
    @Override
    protected BodyRotationControl m_7560_()
    {
        return new BodyRotationControl(this)
        {
            // Left empty so the body yaw stays exactly where faceToward set it.
            @Override public void m_8121_() { }
        };
    }

    @Override
    protected void m_8024_()
    {
        super.m_8024_();
        // The client, and a decoy that has already popped, run none of the logic below.
        if (!(this.m_9236_() instanceof ServerLevel level) || this.burst)
        {
            return;
        }
        // A decoy whose run is stale or whose owner is gone is discarded without bursting.
        if (this.staleRun() || this.owner() == null)
        {
            this.discardFromArena();
            return;
        }
        // Advanced before the life check and decoyTick, so markers still fire on the tick it times
        // out and decoyTick sees a fresh clipDone.
        this.timeline.advance(level.m_46467_(), this::onMarker, null);
        // Pre-decrement: with life 200, decoyTick runs 199 times and the decoy bursts on the 200th
        // step; a life of 0 or less bursts on the first step.
        if (--this.life <= 0)
        {
            this.burst(null);   // timed out -> the same self-destruct as a kill
            return;
        }
        this.decoyTick(level);
    }

    /**
     * {@code true} once the bound arena is gone, no longer sealed, or running a different run.
     * An unbound decoy (no arena id) is never stale.
     */
    private boolean staleRun()
    {
        if (this.arenaId.isEmpty())
        {
            return false;
        }
        // The cast holds because this is only reached after the server-level check in the AI step.
        final ArenaInstance instance = ArenaManager.get((ServerLevel) this.m_9236_()).byId(this.arenaId);
        // Any one of these makes the run stale: no arena, an unsealed arena, or a different run
        // id.
        return instance == null || !instance.state().sealed() || !instance.runId().equals(this.runId);
    }

    // --------------------------------------------------------------------- burst / damage

    /**
     * Pops the decoy at its site: runs the type's {@link #onBurst} self-destruct, then
     * discards it. Idempotent — the second call is a no-op. Called on a strike and on a
     * lifespan timeout (with a {@code null} cause).
     */
    public void burst(@Nullable final DamageSource cause)
    {
        if (this.burst || !(this.m_9236_() instanceof ServerLevel level))
        {
            return;
        }
        // Set before onBurst, so a strike or burst triggered from inside onBurst returns early
        // instead of recursing.
        this.burst = true;
        this.onBurst(level, cause);
        this.m_146870_();
    }

    /**
     * A decoy is never truly <em>damaged</em> — any strike just pops it. A source in the
     * tagged group discards it outright, and hits attributed to its owner are ignored.
     */
    @Override
    public boolean m_6469_(final DamageSource source, final float amount)
    {
        // After a burst, further hits are refused rather than bursting again.
        if (this.m_9236_().f_46443_ || this.burst)
        {
            return false;
        }
        // Tagged sources remove it without bursting, the owner can't pop it,
        // but any other hit bursts it on the spot.
        if (source.m_269533_(DamageTypeTags.f_268738_))
        {
            // Removal here skips onBurst and leaves the burst flag unset.
            this.m_146870_();
            return true;
        }
        // If the owner is already gone, owner() is null, so a source whose attacker is also null
        // matches and is ignored.
        if (source.m_7639_() == this.owner())
        {
            return false;
        }
        this.burst(source);
        return true;
    }

    // ------------------------------------------------------------------- movement helpers

    /** Turns the body to face {@code p} horizontally by at most {@code maxDeg} per tick (no glide). */
    public void faceToward(final Vec3 p, final float maxDeg)
    {
        // Below 1.0E-6 squared distance the target is effectively on top of the decoy, so the
        // heading is left unchanged.
        final double dx = p.f_82479_ - this.m_20185_(), dz = p.f_82481_ - this.m_20189_();
        if (dx * dx + dz * dz < 1.0E-6)
        {
            return;
        }
        // Heading in degrees: a target along +z gives 90 - 90 = 0, and one along +x gives 0 - 90 =
        // -90.
        final float want = (float) (Mth.m_14136_(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        // The turn is clamped to ±maxDeg, e.g. a 45° gap with maxDeg 10 turns 10° this tick.
        final float yaw = this.m_146908_() + Mth.m_14036_(Mth.m_14177_(want - this.m_146908_()), -maxDeg, maxDeg);
        this.m_146922_(yaw);
        // All three rotations take the same yaw so none of them lags the others.
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /**
     * Gently glides horizontally toward {@code target} with an acceleration-capped velocity
     * change, slowing as it closes in. It nudges {@code deltaMovement} directly rather than
     * using navigation.
     *
     * @param maxSpeed the speed cap (blocks/tick)
     * @param accel    the per-tick acceleration cap
     */
    public void glideToward(final Vec3 target, final double maxSpeed, final double accel)
    {
        Vec3 to = target.m_82546_(this.m_20182_());
        to = new Vec3(to.f_82479_, 0.0D, to.f_82481_);
        final double dist = to.m_82553_();
        // Desired speed is min(maxSpeed, 0.2 × dist): with maxSpeed 0.5 it is full speed beyond
        // 2.5 blocks and 0.2 at 1 block; under 0.001 it is zero to avoid dividing by zero.
        final Vec3 desired = dist < 0.001D ? Vec3.f_82478_ : to.m_82490_(Math.min(maxSpeed, dist * 0.2D) / dist);
        final Vec3 v = this.m_20184_();
        // The y change is 0, so vertical motion is left to the rest of the physics.
        Vec3 dv = new Vec3(desired.f_82479_ - v.f_82479_, 0.0D, desired.f_82481_ - v.f_82481_);
        final double len = dv.m_82553_();
        if (len > accel)
        {
            // Clamps the change to accel, e.g. a 0.2 gap with accel 0.05 is scaled down to 0.05.
            dv = dv.m_82490_(accel / len);
        }
        this.m_20256_(v.m_82549_(dv));
    }

    // ------------------------------------------------------------------------- behaviour pins

    /** Ignores knockback. */
    @Override public void m_147240_(final double strength, final double x, final double z) { /* immovable */ }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_7301_(final MobEffectInstance effect) { return false; }
    @Override public boolean m_142535_(final float fallDistance, final float damageMultiplier, final DamageSource source) { return false; }
    @Override public boolean m_6785_(final double distance) { return false; }
    @Override protected boolean m_6125_() { return false; }
    @Override public boolean m_6149_() { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6072_() { return false; }

    // -------------------------------------------------------------------- arena binding

    @Override public String arenaId() { return this.arenaId; }
    @Override public UUID runId() { return this.runId; }

    @Override
    public void bindArena(final String arenaId, final UUID runId)
    {
        // Values are stored as given; an empty arenaId leaves the decoy unbound.
        this.arenaId = arenaId;
        this.runId = runId;
    }

    /** Removes the decoy without running {@link #onBurst}. */
    @Override
    public void discardFromArena()
    {
        // The burst flag stays unset here and onBurst never runs.
        this.m_146870_();
    }

    // --------------------------------------------------------- NBT (nothing extra persisted)

    @Override
    public void m_7380_(final CompoundTag tag) { super.m_7380_(tag); }

    /**
     * Arena, run, owner and life are not read, so a reloaded decoy has owner id -1 and is
     * discarded on its first server AI step.
     */
    @Override
    public void m_7378_(final CompoundTag tag) { super.m_7378_(tag); }
}
