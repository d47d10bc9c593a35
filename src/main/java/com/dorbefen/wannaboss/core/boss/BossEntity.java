package com.dorbefen.wannaboss.core.boss;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.anim.AnimTimeline;
import com.dorbefen.wannaboss.core.arena.ArenaBound;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.arena.ArenaState;
import com.dorbefen.wannaboss.core.battle.BattleFoes;
import com.dorbefen.wannaboss.core.config.CoreConfig;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Base class for arena bosses: the outer machine (animation timeline + optional root-motion,
 * arena bind, bossbar, damage gating, phase thresholds, death) plus the inner machine
 * ({@link MoveSelector} over {@link Move}s) and the per-player {@link BehaviorTracker}.
 *
 * Network payload is kept minimal: clip index, clip start tick, phase, flag bits, target id.
 */
public abstract class BossEntity extends Monster implements ArenaBound {

    // ---- synced data ----
    private static final EntityDataAccessor<Integer> DATA_CLIP = SynchedEntityData.m_135353_(BossEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> DATA_CLIP_START = SynchedEntityData.m_135353_(BossEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(BossEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Byte> DATA_FLAGS = SynchedEntityData.m_135353_(BossEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Integer> DATA_TARGET = SynchedEntityData.m_135353_(BossEntity.class, EntityDataSerializers.f_135028_);

    /**
     * All flags share one synced byte, so at most 8 bits are available.
     */
    public static final int FLAG_INVULNERABLE = 0x01;
    public static final int FLAG_STAGGERED = 0x02;
    public static final int FLAG_ENRAGED = 0x04;
    public static final int FLAG_PAUSED = 0x08;
    public static final int FLAG_DYING = 0x10;
    public static final int FLAG_BATTLE = 0x20;

    /** No single hit may exceed this fraction of max health. */
    protected static final float MAX_HIT_FRACTION = 0.06f;

    protected final AnimTimeline timeline;
    protected final BehaviorTracker behavior = new BehaviorTracker();
    protected final MoveSelector selector = new MoveSelector();
    protected final MoveContext ctx = new MoveContext();
    protected final ServerBossEvent bossEvent;

    @Nullable protected Move<?> current;
    protected int moveTick;
    protected int recovery;
    /**
     * Filled by the timeline each tick as [side, up, forward].
     */
    private final float[] motion = new float[3];

    protected String arenaId = "";
    protected UUID runId = new UUID(0L, 0L);
    /**
     * -1 until prepareForFight runs.
     */
    private long fightStartTick = -1L;
    private int phasesTriggered;
    private boolean bypassClamp;
    /** The target we currently commit to (stickiness) and since when. */
    private java.util.UUID targetId;
    private long targetSince;
    /** Player count the HP pool is currently sized for (1 = idle / focused). */
    private int scaledPlayers = 1;
    /** Designed max HP before the stat clamp / multiplayer growth (-1 = never sized). */
    private float baseMaxHealth = -1f;
    /**
     * Applied max health ÷ designed max health. When the designed pool exceeds the max-health
     * attribute's ceiling, the stat is capped and incoming damage is scaled by this factor, so
     * fight math works in designed HP ({@link #effectiveMaxHealth}).
     */
    private float damageScale = 1f;
    /** Client-side state slot, read renderer-side. */
    public Object clientState;

    /**
     * library(), bossTitle() and barColor() run during the superclass constructor chain. Subclass
     * overrides must not read their own instance fields, which are still unset at that point.
     */
    protected BossEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.timeline = new AnimTimeline(library());
        this.bossEvent = new ServerBossEvent(bossTitle(), barColor(), BossEvent.BossBarOverlay.PROGRESS);
        this.bossEvent.m_8321_(true);
        // no xp on death
        this.f_21364_ = 0;
        m_21530_();
    }

    // ================= boss identity =================

    public abstract ResourceLocation bossType();

    protected abstract AnimLibrary library();

    protected abstract Component bossTitle();

    protected net.minecraft.world.BossEvent.BossBarColor barColor() {
        return net.minecraft.world.BossEvent.BossBarColor.PURPLE;
    }

    /** Health fractions in the order they are reached; reaching one fires {@link #onPhaseThreshold}. */
    protected abstract float[] phaseThresholds();

    /** Called once when a phase threshold is crossed. */
    protected abstract void onPhaseThreshold(int index);

    /** Base max health before multipliers. */
    protected abstract float baseHealth();

    /**
     * HP multiplier added per extra player beyond the first. Index 0 = 2 players; the last entry
     * repeats for larger groups.
     */
    protected float[] multiplayerSteps() {
        return new float[]{0.55f, 0.45f, 0.35f, 0.30f};
    }

    /** Brain tick: choose/tick moves, targets, orbit. AI is disabled; this is the whole think step. */
    protected abstract void fightTick(MoveContext ctx);

    /** Death sequencing. Returns true on the final tick. */
    protected abstract boolean deathTick(int deathTicks);

    /** Id of the HUD bar style sent to clients. */
    protected abstract String barStyle();

    // ================= synced data =================

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CLIP, -1);
        this.f_19804_.m_135372_(DATA_CLIP_START, 0L);
        this.f_19804_.m_135372_(DATA_PHASE, 0);
        this.f_19804_.m_135372_(DATA_FLAGS, (byte) 0);
        this.f_19804_.m_135372_(DATA_TARGET, -1);
    }

    public int clipIndex() {
        return this.f_19804_.m_135370_(DATA_CLIP);
    }

    public long clipStart() {
        return this.f_19804_.m_135370_(DATA_CLIP_START);
    }

    public int phase() {
        return this.f_19804_.m_135370_(DATA_PHASE);
    }

    public boolean flag(int bit) {
        return (this.f_19804_.m_135370_(DATA_FLAGS) & bit) != 0;
    }

    public int lookTargetId() {
        return this.f_19804_.m_135370_(DATA_TARGET);
    }

    /** Open field battle — the boss also fights nearby foes, not only players. */
    public boolean battle() {
        return flag(FLAG_BATTLE);
    }

    protected void setPhase(int phase) {
        this.f_19804_.m_135381_(DATA_PHASE, phase);
    }

    public void setFlag(int bit, boolean on) {
        byte cur = this.f_19804_.m_135370_(DATA_FLAGS);
        this.f_19804_.m_135381_(DATA_FLAGS, (byte) (on ? (cur | bit) : (cur & ~bit)));
    }

    // ================= clip playback =================

    public AnimLibrary animLibrary() {
        return timeline.library();
    }

    public void playClip(String name) {
        int index = animLibrary().index(name);
        if (index < 0) {
            throw new IllegalArgumentException("Unknown clip " + name + " for " + bossType());
        }
        long now = this.m_9236_().m_46467_();
        timeline.play(index, now);
        // Clip index and start tick are synced together so clients can compute elapsed time from
        // world time.
        this.f_19804_.m_135381_(DATA_CLIP, index);
        this.f_19804_.m_135381_(DATA_CLIP_START, now);
    }

    /** Swaps the animation library and stops the current clip. */
    protected void switchLibrary(AnimLibrary lib) {
        timeline.setLibrary(lib);
        // The clip is stopped so the synced index never refers into the new library.
        stopClip();
    }

    public void stopClip() {
        timeline.stop();
        this.f_19804_.m_135381_(DATA_CLIP, -1);
    }

    @Nullable
    public AnimClip currentClip() {
        return library().get(clipIndex());
    }

    /** Ticks since the current clip started. */
    public float clipElapsed() {
        // Elapsed time is world ticks since the synced start, so clients derive it from the same
        // two synced values.
        return clipIndex() < 0 ? 0 : (this.m_9236_().m_46467_() - clipStart());
    }

    // ================= arena bind =================

    @Override
    public String arenaId() {
        return this.arenaId;
    }

    @Override
    public UUID runId() {
        return this.runId;
    }

    @Override
    public void bindArena(String arenaId, UUID runId) {
        this.arenaId = arenaId;
        this.runId = runId;
    }

    /**
     * Hook for a boss entity found in the world without arena bind data. Bosses that support
     * such summons override this to bind a fight; otherwise the entity is discarded.
     * Called at most once per entity.
     */
    protected void summonedWithoutArena(net.minecraft.server.level.ServerLevel level) {
    }

    @Override
    public void discardFromArena() {
        this.bossEvent.m_7706_();
        this.m_146870_();
    }

    @Nullable
    public ArenaInstance arena() {
        if (this.m_9236_() instanceof ServerLevel level && !this.arenaId.isEmpty()) {
            ArenaInstance instance = ArenaManager.get(level).byId(this.arenaId);
            // An instance whose run differs from ours counts as no arena.
            return instance != null && instance.runId().equals(this.runId) ? instance : null;
        }
        return null;
    }

    // ================= multiplayer HP scaling =================

    /**
     * (Re)size the boss's HP pool for {@code participants} fighting together: applies the
     * max health, heals to full, resets phase tracking, the enrage clock, the selector and
     * the behavior tracker.
     */
    public void prepareForFight(int participants) {
        CoreConfig.Preset preset = CoreConfig.preset();
        float designed = baseHealth() * (float) preset.health;
        boolean multi = CoreConfig.safe(CoreConfig.MULTIPLAYER_SCALING, true);
        float mult = 1.0f;
        float[] steps = multiplayerSteps();
        // The extra player counts start at index 0 and the last step repeats. Three players give 1
        // + 0.55 + 0.45 = 2.0; six give 1 + 0.55 + 0.45 + 0.35 + 0.30 + 0.30 = 2.95. With scaling
        // off, or with 0 or 1 participants, the multiplier stays 1.
        for (int i = 1; multi && i < participants; i++) {
            mult += steps[Math.min(i - 1, steps.length - 1)];
        }
        this.baseMaxHealth = designed;
        this.scaledPlayers = Math.max(1, participants);
        float maxHp = designed * mult;
        applyMaxHealth(maxHp);
        // Healing to full must not meet the phase floor, so it runs with the bypass set.
        this.bypassClamp = true;
        this.m_21153_(this.m_21233_());
        this.bypassClamp = false;
        this.phasesTriggered = 0;
        this.fightStartTick = this.m_9236_().m_46467_();
        this.selector.clear();
        this.behavior.clear();
    }

    /**
     * Grow the pool as participants join a running encounter, keeping the current health
     * fraction. The pool only grows; it never shrinks when players leave.
     */
    protected void onParticipantCountChanged(int participants) {
        if (baseMaxHealth <= 0f) {
            return;  // not sized yet — prepareForFight owns the pool
        }
        // The pool only grows. Fewer participants, or a drop back to the same count, leave it
        // unchanged.
        if (participants <= scaledPlayers || !CoreConfig.safe(CoreConfig.MULTIPLAYER_SCALING, true)) {
            return;
        }
        // The health fraction is kept across the resize. At 300 of 600, growing to 900 sets health
        // to 450.
        float frac = this.m_21223_() / this.m_21233_();
        float mult = 1.0f;
        float[] steps = multiplayerSteps();
        for (int i = 1; i < participants; i++) {
            mult += steps[Math.min(i - 1, steps.length - 1)];
        }
        scaledPlayers = participants;
        applyMaxHealth(baseMaxHealth * mult);
        // The resize writes health directly, so the bypass keeps it from being treated as a hit
        // crossing a phase floor.
        this.bypassClamp = true;
        this.m_21153_(this.m_21233_() * frac);
        this.bypassClamp = false;
    }

    /**
     * Install the max health, capped at the attribute's ceiling, and derive the damage
     * factor from the cap.
     */
    private void applyMaxHealth(float designedMax) {
        float stat = (float) ((net.minecraft.world.entity.ai.attributes.RangedAttribute) Attributes.f_22276_).m_147362_();
        float applied = Math.min(designedMax, stat);
        // Example with a ceiling of 1000 and 2500 designed HP: applied is 1000 and damageScale is
        // 0.4, so a 10-damage hit removes 4 stat HP, which is 10 designed HP. Below the ceiling
        // the factor stays 1.
        this.damageScale = applied / designedMax;
        this.m_21051_(Attributes.f_22276_).m_22100_(applied);
    }

    /** Max health in designed HP units, before the attribute cap. */
    public float effectiveMaxHealth() {
        // With the numbers above, 1000 / 0.4 gives 2500 designed HP.
        return this.m_21233_() / this.damageScale;
    }

    // ================= AI disabled: the tick is the AI =================

    @Override
    protected BodyRotationControl m_7560_() {
        // The body is rotated only by this class's own methods; the vanilla head-to-body
        // sync is disabled.
        return new BodyRotationControl(this) {
            @Override
            public void m_8121_() {
            }
        };
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (this.flag(FLAG_DYING)) {
            return;
        }

        ArenaInstance arena = this.arena();
        if (arena == null || !arena.state().sealed() || !arena.runId().equals(this.runId)) {
            // unbound boss: give it one chance to bind a fight, otherwise discard it
            if (this.arenaId.isEmpty() && !this.unboundSeen) {
                this.unboundSeen = true;
                this.summonedWithoutArena(level);
                // If the hook bound a fight, the entity survives this tick and the normal checks
                // run on the next one.
                if (this.arena() != null) {
                    return;
                }
            }
            this.discardFromArena();
            return;
        }

        List<ServerPlayer> players = ArenaManager.get(level).participants(level, arena);
        this.syncBossBar(players);
        // Applied and designed health share the same ratio, so the bar shows designed progress.
        this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
        // in battle, creative players neither fight nor count toward the HP pool
        List<ServerPlayer> foes = battle() ? players.stream()
                .filter(p -> !p.m_7500_()).toList() : players;
        this.onParticipantCountChanged(foes.size());
        // Timeline markers fire inside this call, before fillContext below. Moves therefore see
        // ctx as it was filled on the previous brain tick.
        this.timeline.advance(level.m_46467_(), this::dispatchMarker, this.motion);
        // The timeline writes into motion as a reused buffer. Root motion is applied even while
        // paused or not ACTIVE, because only the brain stops.
        if (this.motion[0] != 0.0f || this.motion[1] != 0.0f || this.motion[2] != 0.0f) {
            this.applyRootMotion(this.motion);
        }
        // The bossbar, pool size and animation keep updating while paused or not ACTIVE.
        if (this.flag(FLAG_PAUSED) || arena.state() != ArenaState.ACTIVE) {
            // animation keeps running; the brain waits
            return;
        }

        this.fillContext(level, arena, foes);
        for (ServerPlayer player : foes) {
            this.behavior.observe(player, this, arena.def.centerVec(), arena.def.radius());
        }
        this.enrageCheck(level);
        this.fightTick(this.ctx);
    }

    private boolean unboundSeen;

    private void dispatchMarker(String marker) {
        if (this.current != null) {
            this.current.onMarker(this.ctx, marker);
        }
        this.onAnimMarker(marker);
    }

    /** Extra marker hook for boss-level handling outside a move. */
    protected void onAnimMarker(String marker) {
    }

    // ================= root-motion =================

    /** Applies a [side, up, forward] delta (blocks) in the body's horizontal frame. */
    protected void applyRootMotion(float[] motionXyz) {
        double radians = Math.toRadians(this.m_146908_());
        double sinYaw = -Math.sin(radians);
        double cosYaw = Math.cos(radians);
        double leftSin = -Math.cos(radians);
        double leftCos = -Math.sin(radians);
        // At yaw 0, forward 1 moves +Z and side 1 moves -X. At yaw 90, forward moves -X and side
        // moves -Z.
        Vec3 delta = new Vec3(
                sinYaw * motionXyz[2] + leftSin * motionXyz[0],
                motionXyz[1],
                cosYaw * motionXyz[2] + leftCos * motionXyz[0]
        );
        this.m_6478_(MoverType.SELF, delta);
    }

    // ================= context + brain =================

    protected void fillContext(ServerLevel level, ArenaInstance arena, List<ServerPlayer> players) {
        this.ctx.level = level;
        this.ctx.arena = arena;
        this.ctx.players = players;
        this.ctx.behavior = this.behavior;
        this.ctx.now = level.m_46467_();
        this.ctx.random = this.f_19796_;
        this.ctx.preset = CoreConfig.preset();
        this.ctx.enraged = this.flag(FLAG_ENRAGED);
        this.ctx.phase = this.phase();
        this.ctx.foes = this.battle() ? BattleFoes.near(level, this) : List.of();
        this.ctx.ground = this.battle() ? groundUnder(level, arena) : Double.NaN;
        // in battle the target is any live combatant — player or mob
        this.ctx.target = this.chooseTarget(players);
        // -1 means no target, matching the default registered for clients.
        this.f_19804_.m_135381_(DATA_TARGET, this.ctx.target == null ? -1 : this.ctx.target.m_19879_());
        // In battle, write the chosen target back as the vanilla target, and remember what was
        // set so a later change by someone else can be recognised as forced aggro.
        if (this.battle() && ctx.target != this.m_5448_()) {
            this.m_6710_(ctx.target);
            lastSetTarget = this.m_5448_();
        }
    }

    /** Height of the first solid surface below the boss, scanning up to 24 blocks; else the arena floor. */
    private double groundUnder(ServerLevel level, ArenaInstance arena) {
        // On ground, the boss's own Y is the ground.
        if (this.m_20096_()) {
            return this.m_20186_();
        }
        net.minecraft.core.BlockPos.MutableBlockPos cursor = this.m_20183_().m_122032_();
        // The scan covers at most 24 blocks down from the boss's block and stops at the level's
        // minimum height. It returns the top of the first non-empty collision shape.
        for (int i = 0; i < 24 && cursor.m_123342_() > level.m_141937_(); i++) {
            net.minecraft.world.phys.shapes.VoxelShape shape = level.m_8055_(cursor).m_60812_(level, cursor);
            if (!shape.m_83281_()) {
                return cursor.m_123342_() + shape.m_83297_(net.minecraft.core.Direction.Axis.Y);
            }
            cursor.m_122173_(net.minecraft.core.Direction.DOWN);
        }
        return arena.def.floorY();
    }

    /** Battle mode picks among players and foes; otherwise among players only. */
    @Nullable
    protected LivingEntity chooseTarget(List<ServerPlayer> live) {
        return this.battle() ? this.chooseBattleTarget(live) : this.choosePlayer(live);
    }

    /** Any live non-sequenced, non-creative, non-spectator player PLUS nearby foes. */
    @Nullable
    private LivingEntity chooseBattleTarget(List<ServerPlayer> live) {
        java.util.List<LivingEntity> cands = new java.util.ArrayList<>();
        for (ServerPlayer p : live) {
            if (!p.m_7500_() && !p.m_5833_() && !com.dorbefen.wannaboss.core.sequence.PlayerSequences.in(p)) {
                cands.add(p);
            }
        }
        cands.addAll(this.ctx.foes);
        if (cands.isEmpty()) {
            return null;
        }
        long now = this.m_9236_().m_46467_();
        // Forced aggro: a vanilla target that differs from the last one this brain set, is alive,
        // within 64 blocks and not from our own run takes over and restarts the stick window.
        LivingEntity forced = this.m_5448_();
        // Forced aggro needs a target the brain did not set itself, that is alive, is not this
        // boss, and lies within 64 blocks (4096 is 64 squared). It must also not be bound to this
        // run.
        if (forced != null && forced != this.lastSetTarget && forced.m_6084_() && forced != this
                && forced.m_20280_(this) < 4096 && !(forced instanceof ArenaBound bound && this.runId.equals(bound.runId()))) {
            this.lastSetTarget = forced;
            this.targetId = forced.m_20148_();
            this.targetSince = now;
            return forced;
        }
        LivingEntity cur = null;
        for (LivingEntity c : cands) {
            if (c.m_20148_().equals(this.targetId)) {
                cur = c;
            }
        }
        // The incumbent is kept for 120 ticks from when it was chosen. When several candidates
        // share the id, the last one in the list wins.
        if (cur != null && now - this.targetSince < 120L) {
            return cur;
        }
        // players score by damage they dealt; mobs by threat recorded in the hurt hook
        LivingEntity best = null;
        float bestScore = -1.0f;
        for (LivingEntity c : cands) {
            float threat = c instanceof ServerPlayer sp
                    ? this.behavior.of(sp.m_20148_()).damageDealt
                    : this.mobThreat.getOrDefault(c.m_20148_(), new float[]{0})[0];
            // Score is threat, plus a proximity bonus of 30 at distance 0 falling to 2 at 14
            // blocks, plus noise in [0, 4). Since bestScore starts at -1, the first candidate
            // always beats it.
            float score = threat + 30.0f / (1.0f + c.m_20270_(this)) + this.f_19796_.m_188501_() * 4.0f;
            if (score > bestScore) {
                bestScore = score;
                best = c;
            }
        }
        // The stick clock restarts only when the pick changes identity, so re-winning does not
        // extend it.
        if (best != null && !best.m_20148_().equals(this.targetId)) {
            this.targetId = best.m_20148_();
            this.targetSince = now;
        }
        return best;
    }

    /**
     * Player target: sequenced players are skipped, the incumbent is kept for 120 ticks, then
     * damage dealt plus a proximity bonus and a little noise decides.
     */
    @Nullable
    private ServerPlayer choosePlayer(List<ServerPlayer> filtered) {
        if (filtered.isEmpty()) {
            return null;
        }
        // The list is rebuilt only when some player is sequenced; otherwise the caller's list is
        // used as given.
        if (filtered.stream().anyMatch(com.dorbefen.wannaboss.core.sequence.PlayerSequences::in)) {
            filtered = filtered.stream()
                    .filter(p -> !com.dorbefen.wannaboss.core.sequence.PlayerSequences.in(p)).toList();
            if (filtered.isEmpty()) {
                return null;
            }
        }
        long now = this.m_9236_().m_46467_();
        ServerPlayer cur = null;
        for (ServerPlayer p : filtered) {
            if (p.m_20148_().equals(this.targetId)) {
                cur = p;
            }
        }
        if (cur != null && now - this.targetSince < 120L) {
            return cur;
        }
        ServerPlayer best = null;
        float bestScore = -1.0f;
        for (ServerPlayer p : filtered) {
            BehaviorTracker.Profile profile = this.behavior.of(p.m_20148_());
            float score = profile.damageDealt * 1.0f
                    + 30.0f / (1.0f + p.m_20270_(this))
                    + this.f_19796_.m_188501_() * 4.0f;
            if (score > bestScore) {
                bestScore = score;
                best = p;
            }
        }
        if (best != null && !best.m_20148_().equals(this.targetId)) {
            this.targetId = best.m_20148_();
            this.targetSince = now;
        }
        return best;
    }

    private void enrageCheck(ServerLevel level) {
        if (this.flag(FLAG_ENRAGED) || this.fightStartTick < 0) {
            return;
        }
        long limitTicks = enrageTicks();
        // The comparison is strict, so enrage fires on the first tick after the limit. A
        // fightStartTick of -1 means no fight has been prepared yet.
        if (level.m_46467_() - this.fightStartTick > limitTicks) {
            this.setFlag(FLAG_ENRAGED, true);
            this.onEnrage();
        }
    }

    protected long enrageTicks() {
        // 20 ticks per second times 60 seconds per minute; 8 minutes gives 9600 ticks.
        return 20L * 60L * CoreConfig.preset().enrageMinutes;
    }

    /** Per-boss enrage effect. Flag is already set. */
    protected void onEnrage() {
    }

    /** Cooldown scale: the preset's cooldown factor, times 0.6 while enraged. */
    protected double cooldownMultiplier() {
        // For example, a preset cooldown of 1.0 becomes 0.6 while enraged.
        return CoreConfig.preset().cooldown * (this.flag(FLAG_ENRAGED) ? 0.6 : 1.0);
    }

    // ================= move engine =================

    /**
     * Ticks the current move, then counts down recovery, and only then picks a new move.
     * With a positive beat length, new moves start only close to a beat.
     * Returns the running move.
     */
    protected Move<?> runMoves(MoveContext mctx, float beats, long songOrigin) {
        if (this.current != null) {
            // The post-increment means a move's first tick call receives 0.
            boolean done = this.current.tick(mctx, this.moveTick++);
            if (done) {
                this.current.stop(mctx, false);
                // A negative recovery from a move counts as none.
                this.recovery = Math.max(0, this.current.recovery(mctx));
                this.current = null;
            }
            // On the tick a move finishes, this returns null and nothing new is picked. Recovery
            // countdown starts on the next tick.
            return this.current;
        }
        if (this.recovery > 0) {
            this.recovery--;
            return null;
        }
        if (beats > 0.0f) {
            // A move may start only when the tick offset into the beat is at most 1, or within
            // half a tick of the next beat. With beats = 10, offsets 0 and 1 allow a start and
            // offsets 2 to 9 wait.
            double offset = ((double) (mctx.now - songOrigin) % beats);
            if (offset > 1.0 && beats - offset > 0.5) {
                return null;
            }
        }
        Move<?> next = this.selector.pick(mctx);
        if (next != null) {
            this.startMove(next, mctx);
        }
        return this.current;
    }

    public void startMove(Move<?> move, MoveContext mctx) {
        // A move replaced here is stopped as interrupted; one that finishes in runMoves is stopped
        // as not interrupted.
        if (this.current != null) {
            this.current.stop(mctx, true);
        }
        this.current = move;
        this.moveTick = 0;
        // Cooldowns are registered with the selector before the clip and the move's own start run,
        // scaled by the enrage-aware multiplier.
        this.selector.onStarted(move, mctx, this.cooldownMultiplier());
        String clip = move.clip();
        if (clip != null) {
            this.playClip(clip);
        }
        move.start(mctx);
    }

    public void interruptMove() {
        if (this.current != null) {
            this.current.stop(this.ctx, true);
        }
        this.current = null;
        // Clearing recovery lets the next runMoves call pick a move right away.
        this.recovery = 0;
    }

    @Nullable
    public Move<?> currentMove() {
        return this.current;
    }

    public MoveContext moveContext() {
        return this.ctx;
    }

    public void setRecovery(int ticks) {
        this.recovery = ticks;
    }

    // ================= damage model =================

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_) {
            return false;
        }
        // Sources with this tag skip every gate here, including flags, arena check, attribution,
        // scaling and the hit cap. They also bypass the phase floor, so they can carry health
        // straight through a threshold without firing it.
        boolean proxy = source.m_269533_(DamageTypeTags.f_268738_);
        if (!proxy) {
            if (this.flag(FLAG_INVULNERABLE) || this.flag(FLAG_PAUSED) || this.flag(FLAG_DYING)) {
                return false;
            }
            ServerPlayer attacker = attributedPlayer(source);
            ArenaInstance arena = this.arena();
            if (arena == null) {
                return false;   // nothing can damage a boss that isn't fighting
            }
            if (attacker == null && this.battle()) {
                LivingEntity mob = attributedMob(source);
                if (mob == null) {
                    return false;   // environment and other unattributed damage
                }
                // Mob hits are scaled into applied units and then capped at 6% of the applied max.
                // With max 1000, damageScale 0.4 and a 200-damage hit, the amount becomes 80 and
                // is then capped to 60. This branch runs only in battle for hits with no player
                // behind them; outside battle such hits reach the player branch and are dropped.
                amount = Math.min(amount * this.damageScale, this.m_21233_() * MAX_HIT_FRACTION);
                amount = this.modifyIncomingMobDamage(source, mob, amount);
                if (amount <= 0.0f) {
                    return false;
                }
                // Threat grows by the final amount after the hook, so cancelled hits never add
                // threat.
                this.mobThreat.computeIfAbsent(mob.m_20148_(), k -> new float[1])[0] += amount;
                com.dorbefen.wannaboss.core.battle.BattleFoes
                        .trace("{} takes {} from {} ({} left)", this.m_7755_().getString(),
                                String.format("%.1f", amount), mob.m_7755_().getString(),
                                (int) this.m_21223_());
            } else {
                if (attacker == null) {
                    return false;
                }
                // In battle, a live non-spectator player who is not yet a participant joins on
                // hitting the boss. Outside battle, hits from non-participants are dropped.
                if (!arena.isParticipant(attacker.m_20148_())) {
                    // in battle, a live non-spectator player who hits the boss joins the fight
                    if (!this.battle() || !attacker.m_6084_() || attacker.m_5833_()
                            || !(this.m_9236_() instanceof ServerLevel pwl)) {
                        return false;
                    }
                    ArenaManager.get(pwl).join(pwl, arena, attacker, false);
                }
                amount = Math.min(amount * this.damageScale, this.m_21233_() * MAX_HIT_FRACTION);
                amount = this.modifyIncomingDamage(source, attacker, amount);
                if (amount <= 0.0f) {
                    return false;
                }
                // A hit counts as ranged when the direct entity is a projectile, even if the
                // causing entity is a player.
                boolean ranged = source.m_7640_() instanceof Projectile;
                this.behavior.onHurtBy(attacker, amount, ranged);
            }
        } else {
            this.bypassClamp = true;
        }
        // The finally block clears bypassClamp even if the parent call throws, so a later ordinary
        // hit still meets the phase floor.
        try {
            return super.m_6469_(source, amount);
        } finally {
            this.bypassClamp = false;
        }
    }

    /** Per-boss hook for player damage after scaling and the hit cap; 0 or less cancels the hit. */
    protected float modifyIncomingDamage(DamageSource source, ServerPlayer attacker, float amount) {
        return amount;
    }

    /**
     * Battle-mode hook: every mob hit passes through here after scaling and the hit cap,
     * before it counts and before it feeds threat. Return the surviving amount; 0 or less
     * cancels the hit entirely.
     */
    protected float modifyIncomingMobDamage(DamageSource source, LivingEntity attacker, float amount) {
        return amount;
    }

    /**
     * The mob behind a hit: the causing entity, else the direct one. Null for players,
     * this boss itself, non-living entities and anything bound to the same run.
     */
    @Nullable
    private LivingEntity attributedMob(DamageSource source) {
        net.minecraft.world.entity.Entity attacker = source.m_7639_();
        if (attacker == null) {
            attacker = source.m_7640_();
        }
        if (!(attacker instanceof LivingEntity living) || attacker == this
                || attacker instanceof Player) {
            return null;
        }
        // entities of the same run never count as attackers
        if (attacker instanceof ArenaBound bound && this.runId.equals(bound.runId())) {
            return null;
        }
        return living;
    }

    /** Threat accrued per mob from damage dealt to this boss. */
    private final java.util.Map<java.util.UUID, float[]> mobThreat = new java.util.HashMap<>();
    /** The vanilla combat target as last set by the brain — used to recognise forced aggro. */
    @Nullable
    private LivingEntity lastSetTarget;

    /**
     * The player behind a hit: the causing entity if it is a player, else the owner of an
     * ownable causing entity if that owner is a player.
     */
    @Nullable
    protected static ServerPlayer attributedPlayer(DamageSource source) {
        net.minecraft.world.entity.Entity attacker = source.m_7639_();
        if (attacker instanceof ServerPlayer sp) {
            return sp;
        }
        if (attacker instanceof net.minecraft.world.entity.OwnableEntity ownable
                && ownable.m_269323_() instanceof ServerPlayer owner) {
            return owner;
        }
        return null;
    }

    @Override
    public void m_21153_(float health) {
        // Phase thresholds act as floors: a drop across the next untriggered threshold stops
        // at it and fires the phase hook.
        if (!this.bypassClamp && !this.m_9236_().f_46443_ && this.m_21233_() > 0.0f) {
            float[] thresholds = this.phaseThresholds();
            if (this.phasesTriggered < thresholds.length) {
                float floor = thresholds[this.phasesTriggered] * this.m_21233_();
                // The floor holds only while health before this write is at or above it, so a boss
                // that is already below the next threshold, for example after setHealthUnclamped,
                // is not pulled back up. The 0.01 slack lets rounding a hair under the floor still
                // count. Example: thresholds {0.66, 0.33} and max 600 give a first floor of 396; a
                // hit from 420 to 350 stops at 396 and fires index 0.
                if (health < floor && this.m_21223_() >= floor - 0.01f) {
                    health = floor;
                    super.m_21153_(health);
                    // Only one threshold fires per write. A hit big enough to cross two stops at
                    // the first, and the next floor applies from the next write on.
                    int index = this.phasesTriggered++;
                    this.onPhaseThreshold(index);
                    return;
                }
            }
        }
        super.m_21153_(health);
    }

    /** Phase thresholds crossed so far. */
    public int phasesTriggered() {
        return this.phasesTriggered;
    }

    /**
     * Sets health without the phase floor and records how many thresholds count as crossed.
     */
    protected void setHealthUnclamped(float hp, int tier) {
        this.phasesTriggered = tier;
        this.bypassClamp = true;
        try {
            this.m_21153_(hp);
        } finally {
            this.bypassClamp = false;
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // the dying flag makes death start only once
        if (this.flag(FLAG_DYING)) {
            return;
        }
        this.setFlag(FLAG_DYING, true);
        // The move is stopped before vanilla death handling and before onDeathStart runs.
        this.interruptMove();
        super.m_6667_(source);
        this.onDeathStart(source);
    }

    /** Death sequencing hook — fires once, after the dying flag is set and the move is interrupted. */
    protected void onDeathStart(DamageSource source) {
    }

    @Override
    protected void m_6153_() {
        // The counter is incremented first, so deathTick first sees 1. Removal happens only on the
        // server, once deathTick reports the final tick.
        this.f_20919_++;
        if (this.deathTick(this.f_20919_) && !this.m_9236_().f_46443_) {
            this.bossEvent.m_7706_();
            this.m_142687_(RemovalReason.KILLED);
        }
    }

    @Override
    protected boolean m_6125_() {
        return false;
    }

    @Override
    public boolean m_6149_() {
        return false;
    }

    /** No knockback. */
    @Override
    public void m_147240_(double strength, double dirX, double dirZ) {
    }

    @Override
    public boolean m_6094_() {
        return false;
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
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_142535_(float fall, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        return false;
    }

    @Override
    protected boolean m_7341_(Entity entity) {
        return false;
    }

    // ================= persistence & client sync =================

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("ArenaId", this.arenaId);
        tag.m_128362_("RunId", this.runId);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.arenaId = tag.m_128461_("ArenaId");
        // When the tag has no RunId, the current runId is kept. A missing ArenaId reads as empty
        // and sends the boss down the unbound path.
        if (tag.m_128403_("RunId")) {
            this.runId = tag.m_128342_("RunId");
        }
    }

    private void syncBossBar(List<ServerPlayer> players) {
        // The copy allows players to be removed from the bar while looping over its list.
        for (ServerPlayer player : List.copyOf(this.bossEvent.m_8324_())) {
            if (!players.contains(player)) {
                this.bossEvent.m_6539_(player);
            }
        }
        for (ServerPlayer player : players) {
            if (!this.bossEvent.m_8324_().contains(player)) {
                // The style packet goes out only when a player is added. A player removed and
                // later re-added receives it again.
                this.bossEvent.m_6543_(player);
                // style + phase milestones are sent once per recipient
                com.dorbefen.wannaboss.core.net.CoreNetwork.send(player,
                        new com.dorbefen.wannaboss.core.boss.net.BossBarStylePacket(
                                this.bossEvent.m_18860_(), this.barStyle(), this.phaseThresholds()));
            }
        }
    }

    public void setBarTitle(Component title) {
        this.bossEvent.m_6456_(title);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        // When this hook runs, the player leaves the bar. If they are still a participant, the
        // next tick's sync adds them back and resends the style.
        this.bossEvent.m_6539_(player);
    }

    // ================= movement helpers =================

    /** Turn the body toward a point at a capped per-tick rate. */
    public void faceToward(Vec3 point, float maxDeltaDegrees) {
        double dx = point.f_82479_ - this.m_20185_();
        double dz = point.f_82481_ - this.m_20189_();
        // The turn is skipped within 0.001 blocks horizontally, where the heading is undefined.
        if (dx * dx + dz * dz < 1.0E-6) {
            return;
        }
        // atan2 in degrees minus 90 matches the body's yaw convention. The difference is wrapped
        // before clamping, so the turn takes the short way: from 170 toward -170 with a cap of 10,
        // the result is 180.
        float want = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        float yaw = this.m_146908_()
                + Mth.m_14036_(Mth.m_14177_(want - this.m_146908_()), -maxDeltaDegrees, maxDeltaDegrees);
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /** Snap the body facing, including the previous-tick values. */
    public void setYawInstant(float yaw) {
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.f_20883_ = yaw;
        this.f_20884_ = yaw;
        this.f_20885_ = yaw;
        this.f_20886_ = yaw;
    }

    /** Deliberate glide: eases velocity toward a point with capped speed and acceleration. */
    public void glideToward(Vec3 target, double maxSpeed, double maxAccel) {
        Vec3 here = this.m_20182_();
        Vec3 to = target.m_82546_(here);
        double distance = to.m_82553_();
        // Wanted speed is 0.18 × distance, capped at maxSpeed. At 2 blocks that is 0.36; at 5
        // blocks with maxSpeed 0.5 it is 0.5. Within 0.001 blocks the wanted speed is zero.
        Vec3 wanted = distance < 1.0E-3 ? Vec3.f_82478_ : to.m_82490_(Math.min(maxSpeed, distance * 0.18) / distance);
        Vec3 velocity = this.m_20184_();
        Vec3 correction = wanted.m_82546_(velocity);
        double correctionLength = correction.m_82553_();
        // The velocity change per call is limited to maxAccel.
        if (correctionLength > maxAccel) {
            correction = correction.m_82490_(maxAccel / correctionLength);
        }
        this.m_20256_(velocity.m_82549_(correction));
    }

    /**
     * Keeps the XZ position inside the arena radius minus a margin and puts Y at the arena
     * floor plus a hover height. Returns the position unchanged when there is no arena.
     */
    public Vec3 clampToArena(Vec3 position, double margin, double floatHeight) {
        ArenaInstance arena = this.arena();
        if (arena == null) {
            return position;
        }
        Vec3 centerPoint = arena.def.centerVec();
        double vx = position.f_82479_ - centerPoint.f_82479_;
        double vz = position.f_82481_ - centerPoint.f_82481_;
        double horizontal = Math.sqrt(vx * vx + vz * vz);
        double reach = arena.def.radius() - margin;
        // Only points beyond the reach are pulled in; radius 30, margin 2 and a point 40 out put
        // it at 28. Y is always replaced, even inside.
        if (horizontal > reach && horizontal > 1.0E-4) {
            vx *= reach / horizontal;
            vz *= reach / horizontal;
        }
        return new Vec3(centerPoint.f_82479_ + vx, arena.def.floorY() + floatHeight, centerPoint.f_82481_ + vz);
    }
}
