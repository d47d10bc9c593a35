package com.dorbefen.wannaboss.nyx.entity;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.anim.AnimTimeline;
import com.dorbefen.wannaboss.core.arena.ArenaBound;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.nyx.anim.NyxAnims;
import com.dorbefen.wannaboss.nyx.sound.NyxSounds;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Nyx's summoned helpers: stars, shadow copies, blossoms, the herald, the Pursuant, Mourners,
 * Voidlings, and the Murmur. They all share this entity, one class for nine kinds.
 *
 * <p>Each kind brings its own {@link AnimLibrary}. Its behaviour is a {@link Mind}, given at
 * {@link #spawn} and driven from {@link #m_8024_}, which also applies the motion offsets of the
 * playing clip. {@link #anchor} is its spawn point, for minds to use.
 */
public class NyxHelper extends Mob implements ArenaBound {

    /**
     * The helper kinds. A kind with {@link #hits} {@code > 0} breaks after that many player hits;
     * one with {@link #health} {@code > 0} takes ordinary damage; one with neither cannot be hurt
     * by players.
     */
    public enum Kind {
        LATTICE_NODE("lattice_node", "nyx_star",    0.9F, 0.9F, 2, 0,    true),
        WARD_STAR    ("ward_star",   "nyx_star",    0.8F, 0.8F, 1, 0,    true),
        SHADOW_COPY  ("shadow_copy", "nyx_shadow",  0.9F, 3.2F, 3, 0,    true),
        VOID_BLOSSOM ("void_blossom","nyx_blossom", 1.2F, 0.7F, 2, 0,    false),
        VOID_HERALD  ("void_herald", "nyx_herald",  1.2F, 1.8F, 4, 0,    true),
        /**
         * The Pursuant has neither hits nor health, so players cannot hurt it.
         */
        PURSUANT     ("pursuant",    "nyx_pursuant",0.6F, 1.8F, 0, 0,    false),
        /**
         * Mourner and Voidling take ordinary damage up to their max health.
         */
        MOURNER      ("mourner",     "nyx_mourner", 1.0F, 2.9F, 0, 60.0F, true),
        VOIDLING     ("voidling",    "nyx_voidling",0.9F, 0.6F, 0, 20.0F, false),
        MURMUR       ("murmur",      "nyx_murmur",  1.0F, 1.0F, 2, 0,    true);

        public final String id;
        public final String display;
        public final float width, height;
        /** Hits it takes before it breaks; {@code 0} means it is not broken by hits. */
        public final int hits;
        /** Max health; {@code 0} means it takes no ordinary damage. */
        public final float health;
        /** Hovers without gravity; otherwise it walks and falls. */
        public final boolean floats;

        Kind(String id, String display, float w, float h, int hits, float health, boolean floats) {
            this.id = id;
            this.display = display;
            this.width = w;
            this.height = h;
            this.hits = hits;
            this.health = health;
            this.floats = floats;
        }

        /** The animation library this kind plays. */
        public AnimLibrary library() {
            // The switch has no default, so a new kind without a case here will not compile.
            return switch (this) {
                case LATTICE_NODE, WARD_STAR -> NyxAnims.STAR;
                case SHADOW_COPY -> NyxAnims.F1;
                case VOID_BLOSSOM -> NyxAnims.BLOSSOM;
                case VOID_HERALD -> NyxAnims.HERALD;
                case PURSUANT -> NyxAnims.PURSUANT;
                case MOURNER -> NyxAnims.MOURNER;
                case VOIDLING -> NyxAnims.VOIDLING;
                case MURMUR -> NyxAnims.MURMUR;
            };
        }
    }

    /** Synced clip index and start tick of the playing clip. */
    private static final EntityDataAccessor<Integer> DATA_CLIP =
            SynchedEntityData.m_135353_(NyxHelper.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> DATA_CLIP_START =
            SynchedEntityData.m_135353_(NyxHelper.class, EntityDataSerializers.f_244073_);
    /** The entity id of this helper's owner ({@code -1} until set). */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(NyxHelper.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_FADE =
            SynchedEntityData.m_135353_(NyxHelper.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.m_135353_(NyxHelper.class, EntityDataSerializers.f_135027_);

    public final Kind kind;
    private final AnimTimeline timeline;
    /** Per-tick motion offsets (strafe, vertical, forward) filled in by the timeline. */
    private final float[] motion = new float[3];
    @Nullable
    private Mind mind;
    private String arenaId = "";
    private UUID runId = new UUID(0, 0);
    private int hitsLeft;
    private int hitCooldown;
    private boolean broken;

    /** Server ticks this helper has run in its arena. Public for minds. */
    public int age;
    /** A free phase counter minds may use to sequence multi-step behaviour. */
    public int phase;
    /** The helper's home point, set to its spawn position. */
    public Vec3 anchor = Vec3.f_82478_;
    /** Free scratch slot. Unsynced; never persisted. */
    public Object clientState;

    public NyxHelper(EntityType<? extends Mob> type, Level level, Kind kind) {
        super(type, level);
        this.kind = kind;
        this.timeline = new AnimTimeline(kind.library());
        // This is floored at 1 even for kinds with hits 0, but the count is only consulted when
        // hits > 0.
        this.hitsLeft = Math.max(1, kind.hits);
        // Helpers drop no experience.
        this.f_21364_ = 0;
        if (kind.floats) {
            // Floating kinds ignore gravity and pass through blocks.
            this.m_20242_(true);
            this.f_19794_ = true;
        }
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes(Kind kind) {
        // Kinds with no health still get a 20.0 max health. Players never reach ordinary damage on
        // them.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, kind.health > 0 ? kind.health : 20.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                // Floating kinds fully resist knockback.
                .m_22268_(Attributes.f_22278_, kind.floats ? 1.0D : 0.3D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CLIP, -1);
        this.f_19804_.m_135372_(DATA_CLIP_START, 0L);
        this.f_19804_.m_135372_(DATA_OWNER, -1);
        this.f_19804_.m_135372_(DATA_FADE, 1f);
        this.f_19804_.m_135372_(DATA_STATE, (byte) 0);
    }

    // ---------------------------------------------------------------- spawning

    /** Spawn one helper for an owner, driven by the given mind. */
    public static NyxHelper spawn(NyxEntity owner, Kind kind, Vec3 at, float yaw, Mind mind) {
        // The cast assumes a server-side owner. On a client level it throws ClassCastException.
        ServerLevel level = (ServerLevel) owner.m_9236_();
        EntityType<NyxHelper> type = NyxEntities.helper(kind);
        NyxHelper helper = type.m_20615_(level);
        // A failed creation throws instead of returning null, so callers always get a live helper.
        if (helper == null) throw new IllegalStateException("Could not create " + kind.id);
        helper.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0f);
        helper.m_5618_(yaw);
        helper.m_5616_(yaw);
        helper.f_20884_ = yaw;
        helper.f_20886_ = yaw;
        // The owner is stored as an entity id, so owner() yields null once that entity is gone or
        // is not a NyxEntity.
        helper.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
        // Inherit the owner's arena binding so the helper lives and dies with its run.
        helper.bindArena(owner.arenaId(), owner.runId());
        helper.mind = mind;
        helper.anchor = at;
        level.m_7967_(helper);
        return helper;
    }

    @Nullable
    public NyxEntity owner() {
        return m_9236_().m_6815_(f_19804_.m_135370_(DATA_OWNER)) instanceof NyxEntity nyx ? nyx : null;
    }

    public void setMind(@Nullable Mind m) {
        this.mind = m;
    }

    // ---------------------------------------------------------------- animation

    /** Index of the playing clip, {@code -1} when none has been played. */
    public int clipIndex() {
        return f_19804_.m_135370_(DATA_CLIP);
    }

    public long clipStart() {
        return f_19804_.m_135370_(DATA_CLIP_START);
    }

    /** Play a clip by id. Ids this kind's library does not contain are ignored. */
    public void playClip(String clip) {
        int idx = kind.library().index(clip);
        // An unknown id leaves the current clip playing untouched.
        if (idx < 0) return;
        long now = m_9236_().m_46467_();
        timeline.play(idx, now);
        f_19804_.m_135381_(DATA_CLIP, idx);
        f_19804_.m_135381_(DATA_CLIP_START, now);
    }

    public float clipElapsed() {
        // Elapsed time is in game ticks measured from level time. It stays 0 while no clip has
        // played.
        return clipIndex() < 0 ? 0f : m_9236_().m_46467_() - clipStart();
    }

    public boolean clipDone() {
        AnimClip c = kind.library().get(clipIndex());
        // If the library returns no clip for the index, including -1 before anything has played,
        // the clip counts as done.
        return c == null || c.isFinished(clipElapsed());
    }

    /** Synced fade alpha. */
    public void setFade(float a) {
        f_19804_.m_135381_(DATA_FADE, a);
    }

    public float fade() {
        return f_19804_.m_135370_(DATA_FADE);
    }

    /** Whether a synced state bit is set. */
    public boolean state(int bit) {
        return (f_19804_.m_135370_(DATA_STATE) & bit) != 0;
    }

    public void setState(int bit, boolean on) {
        byte s = f_19804_.m_135370_(DATA_STATE);
        // bit is a mask. For example, setState(4, true) on 0b0001 gives 0b0101, and setState(1,
        // false) then gives 0b0100.
        f_19804_.m_135381_(DATA_STATE, (byte) (on ? s | bit : s & ~bit));
    }

    // ---------------------------------------------------------------- the tick

    /**
     * Each server tick: discard the helper if its run has ended; otherwise advance the timeline,
     * apply its motion offsets in the helper's facing frame, and tick the current {@link Mind}.
     */
    @Override
    protected void m_8024_() {
        if (!(m_9236_() instanceof ServerLevel level)) return;

        // An empty arenaId means the helper was never bound. This includes after a reload, since
        // nothing is persisted.
        ArenaInstance arena = arenaId.isEmpty() ? null : ArenaManager.get(level).byId(arenaId);
        if (arena == null || !arena.state().sealed() || !arena.runId().equals(runId) || mind == null) {
            // The fight is over, or no mind is attached: helpers do not outlive their run.
            discardFromArena();
            return;
        }

        // The cooldown and age only advance while the run is alive.
        if (hitCooldown > 0) hitCooldown--;
        age++;
        // Offsets are cleared each tick so last tick's motion is not applied again.
        motion[0] = motion[1] = motion[2] = 0f;
        timeline.advance(level.m_46467_(), marker -> {
            // Markers fire during advance, so the mind may be swapped or cleared by then. That is
            // why the mind is checked again below.
            if (mind != null) mind.onMarker(this, marker);
        }, motion);
        // Map +X strafe, +Y vertical, +Z forward onto the current body axes.
        if (motion[0] != 0f || motion[1] != 0f || motion[2] != 0f) {
            double yaw = Math.toRadians(m_146908_());
            // At yaw 0, forward is (0, 1) in x/z and +X strafe is (-1, 0). At yaw 90, forward is
            // (-1, 0) and strafe is (0, -1).
            double fx = -Math.sin(yaw), fz = Math.cos(yaw), lx = -Math.cos(yaw), lz = -Math.sin(yaw);
            m_6034_(m_20185_() + fx * motion[2] + lx * motion[0],
                    m_20186_() + motion[1], m_20189_() + fz * motion[2] + lz * motion[0]);
        }

        // Returning false dissolves the helper. The removal hook then runs the mind's onRemoved.
        if (mind != null && !mind.tick(this)) dissolve();
    }

    /** No goals: behaviour comes from the Mind. */
    @Override
    protected void m_8099_() {
    }

    // ---------------------------------------------------------------- death

    /** Fade out and vanish with a particle effect and a sound. The non-combat "remove". */
    public void dissolve() {
        // A second dissolve on a removed helper plays no effect or sound.
        if (m_213877_()) return;
        if (m_9236_() instanceof ServerLevel level) {
            CoreFx.play(level, "nyx:helper_fade", m_20182_().m_82520_(0.0D, (double) m_20206_() * 0.5D, 0.0D), kind.ordinal());
            NyxSounds.play(level, m_20182_(), "helper_fade", 1.2f, 1.0f);
        }
        m_146870_();
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Whatever removes a helper, the mind's teardown runs once, server side.
        if (!m_9236_().f_46443_ && mind != null) {
            Mind ending = this.mind;
            this.mind = null;
            ending.onRemoved(this);
        }
        super.m_142687_(reason);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Client copies and removed helpers refuse all damage.
        if (m_9236_().f_46443_ || m_213877_()) return false;
        // Damage of this tag removes the helper outright.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            discardFromArena();
            return true;
        }
        ServerPlayer by = attributed(source);
        // Only players (or what they own), and not spectators, can hurt a helper.
        if (by == null || by.m_5833_()) return false;

        if (kind.hits > 0) {
            // A short cooldown so one swing counts as one hit.
            if (hitCooldown > 0) return false;
            // 8 ticks must pass before another hit counts.
            hitCooldown = 8;
            hitsLeft--;
            m_9236_().m_269196_(this, source);
            if (mind != null) mind.onHit(this, by);
            // A hit-counted helper never loses health. It only ends through breakBy.
            if (hitsLeft <= 0) breakBy(by);
            return true;
        }

        // Health-bearing kinds take ordinary damage.
        if (kind.health > 0) {
            boolean took = super.m_6469_(source, amount);
            // onHit is skipped for a lethal hit. That case goes through death and breakBy instead.
            if (took && mind != null && m_6084_()) mind.onHit(this, by);
            return took;
        }
        return false;
    }

    /** A health-bearing helper that dies by the ordinary route breaks exactly like a hit-counted one. */
    @Override
    public void m_6667_(DamageSource source) {
        if (m_9236_().f_46443_ || broken) return;
        breakBy(attributed(source));
    }

    private void breakBy(@Nullable ServerPlayer by) {
        // Breaking happens once. onBroken runs before removal, and onRemoved follows during the
        // removal.
        if (broken) return;
        broken = true;
        if (mind != null) mind.onBroken(this, by);
        if (m_9236_() instanceof ServerLevel level) {
            CoreFx.play(level, "nyx:helper_break", m_20182_().m_82520_(0.0D, (double) m_20206_() * 0.5D, 0.0D), kind.ordinal());
            NyxSounds.play(level, m_20182_(),
                    kind == Kind.WARD_STAR || kind == Kind.LATTICE_NODE ? "helper_break" : "pursuant_burst", 1.6f, 1.0f);
        }
        m_146870_();
    }

    /** Hits this helper takes before it breaks (hit-counted kinds only). */
    public int hitsLeft() {
        return hitsLeft;
    }

    /** Reset the remaining hits; never below 1. */
    public void setHitsLeft(int hits) {
        // For example, 0 or -3 become 1, so the next counted hit breaks the helper.
        hitsLeft = Math.max(1, hits);
    }

    @Nullable
    private static ServerPlayer attributed(DamageSource source) {
        Entity owner = source.m_7639_();
        // A player attacker is credited directly.
        if (owner instanceof ServerPlayer sp) return sp;
        // Damage from an entity a player owns counts as that player's.
        if (owner instanceof OwnableEntity ownable
                && ownable.m_269323_() instanceof ServerPlayer oSp) return oSp;
        return null;
    }

    // ---------------------------------------------------------------- arena binding

    @Override
    public String arenaId() {
        return arenaId;
    }

    @Override
    public UUID runId() {
        return runId;
    }

    @Override
    public void bindArena(String id, UUID run) {
        this.arenaId = id;
        this.runId = run;
    }

    @Override
    public void discardFromArena() {
        // Plain discard: the removal hook still runs the mind's onRemoved.
        m_146870_();
    }

    // ---------------------------------------------------------------- vanilla refusals

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public void m_6043_() {
    }

    @Override
    public boolean m_6785_(double distanceSqr) {
        return false;
    }

    @Override
    protected boolean m_6125_() {
        return false;
    }

    @Override
    public boolean m_6149_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        // Floating kinds cannot be pushed.
        return !kind.floats;
    }

    @Override
    protected void m_7324_(Entity entity) {
        if (!kind.floats) super.m_7324_(entity);
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public boolean m_142535_(float fallDistance, float damageMultiplier,
                             DamageSource source) {
        return false;
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        return false;
    }

    @Override
    public void m_147240_(double strength, double x, double z) {
        // Floating kinds take no knockback.
        if (!kind.floats) super.m_147240_(strength, x, z);
    }

    @Override
    protected boolean m_7341_(Entity entity) {
        return false;
    }

    // ---------------------------------------------------------------- persistence

    @Override
    public void m_7380_(CompoundTag tag) {
    }

    /**
     * Neither save nor load stores anything. A reloaded helper comes back unbound and with no
     * mind, so its first tick discards it.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
    }

    // ---------------------------------------------------------------- the brain contract

    /**
     * A helper's behaviour. Given at spawn and driven once per server tick, until it returns
     * {@code false}, which dissolves the helper.
     *
     * <p>{@link #onRemoved} runs once on every path out: death, dissolve, arena discard.
     * {@link #onMarker} fires for markers the playing clip passes.
     */
    public interface Mind {
        /** @return {@code true} to keep running; {@code false} ends the helper. */
        boolean tick(NyxHelper self);

        default void onHit(NyxHelper self, @Nullable ServerPlayer by) {
        }

        default void onBroken(NyxHelper self, @Nullable ServerPlayer by) {
        }

        default void onMarker(NyxHelper self, String name) {
        }

        /** Called once, server side, whatever removes the helper. */
        default void onRemoved(NyxHelper self) {
        }
    }
}
