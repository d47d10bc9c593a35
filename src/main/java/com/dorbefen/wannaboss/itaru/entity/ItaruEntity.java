/*
 * Runs a two-form boss fight on one entity. The stage field moves through INTRO, P1, TRANSFORM,
 * P2, FINAL and DEATH, while a synced form byte, visibility bits, a strain value and the arena
 * centre carry render and barrier state. The tick handler drives the intro and the transformation
 * timeline. fightTick runs a fixed order each fight tick: scheduled steps, shared mechanics, habit
 * sensing, strain and anchors, then either a surge or crowd and heat logic, forced reactions and
 * finally the move selector or idle positioning. onPhaseThreshold maps the four health fractions
 * to the transformation, two Susanoo surges and the final stand. Incoming damage passes through
 * substitution, exposure, Susanoo reduction and the running move, and movement goals are one-shot,
 * so callers must set them again every tick before steer applies them.
 */
package com.dorbefen.wannaboss.itaru.entity;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.arena.ArenaState;
import com.dorbefen.wannaboss.core.arena.BarrierSource;
import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.cinematic.CinematicScript;
import com.dorbefen.wannaboss.core.cinematic.CinematicService;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.damage.CoreDamage;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.fx.ScreenPacket;
import com.dorbefen.wannaboss.core.read.PatternMemory;
import com.dorbefen.wannaboss.itaru.ItaruAdvancements;
import com.dorbefen.wannaboss.itaru.ai.BasinWatcher;
import com.dorbefen.wannaboss.itaru.ai.CrowWitnesses;
import com.dorbefen.wannaboss.itaru.ai.ItaruMove;
import com.dorbefen.wannaboss.itaru.ai.ItaruMoves;
import com.dorbefen.wannaboss.itaru.ai.Mechanic;
import com.dorbefen.wannaboss.itaru.ai.ReadCounter;
import com.dorbefen.wannaboss.itaru.anim.ItaruAnims;
import com.dorbefen.wannaboss.itaru.sound.ItaruSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Itaru. A single entity carries both forms; the current form is a synced
 * data field.
 */
public class ItaruEntity extends BossEntity implements BarrierSource {

    /**
     * Boss type id; it is also the type of the arena definition he builds when summoned without
     * one.
     */
    public static final ResourceLocation TYPE = WannabeBosses.id("itaru");

    /**
     * Current form as a byte: 0 in form one, set to 1 when form two begins (transform tick 40, the
     * p2 dev jump or devToForm2) and saved under Form in the tag.
     */
    private static final EntityDataAccessor<Byte> DATA_FORM =
            SynchedEntityData.m_135353_(ItaruEntity.class, EntityDataSerializers.f_135027_);
    /** Visibility flags, see the VIS_* bits. */
    private static final EntityDataAccessor<Byte> DATA_VIS =
            SynchedEntityData.m_135353_(ItaruEntity.class, EntityDataSerializers.f_135027_);
    /** Strain gauge 0-100. */
    private static final EntityDataAccessor<Float> DATA_STRAIN =
            SynchedEntityData.m_135353_(ItaruEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Arena centre X, copied from the arena definition in beginIntro so that barrierCenterX can be
     * answered from synced data.
     */
    private static final EntityDataAccessor<Float> DATA_ARENA_X =
            SynchedEntityData.m_135353_(ItaruEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Arena floor height, copied alongside the centre and returned by barrierFloorY.
     */
    private static final EntityDataAccessor<Float> DATA_ARENA_Y =
            SynchedEntityData.m_135353_(ItaruEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Arena centre Z, returned by barrierCenterZ.
     */
    private static final EntityDataAccessor<Float> DATA_ARENA_Z =
            SynchedEntityData.m_135353_(ItaruEntity.class, EntityDataSerializers.f_135029_);

    /**
     * While set, both damage hooks return 0, steer ignores goals and damps his speed, and arrow
     * catching is skipped.
     */
    public static final int VIS_HIDDEN = 0x01;
    /**
     * Set by a substitution and cleared through endPale; like VIS_HIDDEN it zeroes all incoming
     * damage.
     */
    public static final int VIS_PALE = 0x02;
    /**
     * Mirrors exposedTicks > 0; exposure multiplies incoming damage by 1.5 and blocks
     * substitutions.
     */
    public static final int VIS_EXPOSED = 0x04;
    /**
     * Set once the arena centre is synced; barrierStyle reports a barrier only while this bit is
     * on.
     */
    public static final int VIS_ARENA = 0x08;

    /**
     * Strain costs in raw units; addStrain multiplies them by STRAIN_GAIN, so 30 adds 18 to the
     * gauge and 25 adds 15.
     */
    public static final float STRAIN_GAZE = 30f;
    public static final float STRAIN_AMATERASU = 25f;
    public static final float STRAIN_TIDE = 30f;
    /**
     * Added every 20 ticks while the Susanoo stands in P2 or FINAL, so after scaling the gauge
     * climbs 0.48 per 20 ticks.
     */
    public static final float STRAIN_DRAIN_PER_SEC = 0.8f;

    /** Arena radius and dome height used when he is summoned without an arena. */
    private static final int FIGHT_RADIUS = 26;
    /**
     * Together with FIGHT_RADIUS this also sizes the barrier: barrierRadius is FIGHT_RADIUS + 1,
     * so 27, and barrierHeight is 34.
     */
    private static final int DOME_HEIGHT = 34;

    /**
     * Stages in the order a full fight passes through them; onDeathStart can enter DEATH from any
     * stage.
     */
    public enum Stage { INTRO, P1, TRANSFORM, P2, FINAL, DEATH }

    /**
     * Each stage change resets stageTicks to 0, except onDeathStart, which leaves the counter
     * running.
     */
    private Stage stage = Stage.INTRO;
    /**
     * Ticks since the current stage began; the intro reveal, the start timeout, the transformation
     * timeline and gaze blocking are all measured on it.
     */
    private int stageTicks;
    /**
     * Target for the next steer call; steer clears it every time, so a caller that wants to keep
     * moving must set it again each tick.
     */
    @Nullable private Vec3 goal;
    /**
     * Upper bound on horizontal speed toward the goal in blocks per tick; each moveGoal call
     * replaces it.
     */
    private double goalSpeed = 0.18;
    /**
     * Degrees per tick that steer turns him toward the target; idlePositioning sets it back to 8.
     */
    private float turnRate = 9f;
    /**
     * While true, steer leaves his yaw alone so a move can keep a fixed facing.
     */
    private boolean facingHeld;
    /**
     * +1 or -1: the side of the target that form one's idle strafe aims for.
     */
    private float strafeSign = 1f;
    /**
     * Ticks since the strafe side last flipped; a flip happens once it reaches a random value from
     * 61 to 120.
     */
    private int strafeFlip;
    /** Dev: the move selector is skipped while no move runs; he waits at the
     *  arena centre. */
    public boolean devHold;
    /** Dev: strain gain is ignored. */
    public boolean devNoStrain;

    /** Shared mechanics, ticked around the active move. */
    private final List<Mechanic> mechanics = new ArrayList<>();

    // strain gauge
    private float strain;
    /**
     * Highest band reached: 0 below 40, 1 from 40, 2 from 70. addStrain only raises it and
     * setStrain recomputes it, so each cough or stumble fires once per climb.
     */
    private int strainBand;
    /**
     * Forced reactions queued by strain and illusions; pendingForced hands out one per call,
     * collapse first, then stumble, then cough.
     */
    private boolean pendingCough, pendingStumble, pendingCollapse;

    // crowd pressure, repel and gaze state
    private boolean pendingRepel;
    /**
     * Melee hits counted by noteCrowd within a rolling 120 tick window; two of them ask for a
     * repel.
     */
    private int crowdHits;
    /**
     * Ticks someone has stood within HUG_RADIUS; grows by one per crowded tick and falls by two
     * otherwise, never below 0.
     */
    private int hugTicks;
    /**
     * Game time of the last counted crowd hit; the large negative start makes the first hit begin
     * a fresh count.
     */
    private long crowdLastHit = -9999;
    /**
     * Game time before which no new repel is queued; noteRepel sets it 200 ticks ahead.
     */
    private long repelReadyAt;
    private int gazeBlockedUntil;   // gaze is blocked while stageTicks is below this
    /**
     * Remaining exposure ticks, counted down in fightTick; at 0 the VIS_EXPOSED bit is cleared.
     */
    private int exposedTicks;

    // Susanoo.
    @Nullable private SusanooEntity susanoo;
    /**
     * Current Susanoo stage: 0 before it first rises, 1 from form two, then 2 and 3 after the
     * surges.
     */
    private int susanooStage; // 0/1/2/3
    /**
     * surgeTicks is -1 when no surge runs and counts up from 0 during one; surgeTo is the stage
     * the surge raises the Susanoo to at its fourteenth tick.
     */
    private int surgeTicks = -1, surgeTo;
    /**
     * True from a shatter until reformTick rebuilds the shell; while set, susanooStanding is
     * false, which stops heat, drain, repels and the Susanoo damage reduction.
     */
    private boolean susanooShattered;
    /**
     * Ticks since the shatter; the shell reforms at 110 once no move is running.
     */
    private int reformTicks;

    /** Pattern memory of player habits. */
    public final PatternMemory read = new PatternMemory(10 * 24);
    private final Map<UUID, Integer> rangeSample = new HashMap<>();
    private final Map<UUID, Boolean> wasAirborne = new HashMap<>();
    public final Map<UUID, Integer> leadSide = new HashMap<>();
    /** player -> game time until which their arrows are caught. */
    public final Map<UUID, Long> catchArrowsUntil = new HashMap<>();
    /**
     * Habit found by senseRead that waits for the read_counter move; while it is non-null no other
     * read is searched for.
     */
    @Nullable private String pendingRead;
    /**
     * Player whose habit produced pendingRead; takeRead hands it out and clears it.
     */
    @Nullable private UUID pendingReadPlayer;

    // tree substitution
    private int substitutions = 3;
    /**
     * Game time before which no substitution can trigger; set 300 ticks ahead after each one.
     */
    private long substitutionReadyAt;
    /**
     * Per player, the game times of their last three melee hits on him, newest first;
     * trySubstitute shifts and reads it.
     */
    private final Map<UUID, long[]> recentHits = new HashMap<>();
    /**
     * Set by trySubstitute so the next fightTick starts the substitution move ahead of everything
     * else.
     */
    private boolean substituteNow;

    // Delayed steps queued by moves.
    private record Scheduled(long at, Consumer<MoveContext> task) {}
    /**
     * Steps queued by later, in insertion order; runScheduled pulls out the due ones and
     * endMechanics drops the rest.
     */
    private final List<Scheduled> scheduled = new ArrayList<>();
    /** Live anchors; the newest three are kept. */
    private final List<Integer> anchors = new ArrayList<>();
    /**
     * Set when the intro cinematic finishes, or at once when none plays; without it phase one only
     * starts after the 300 tick timeout.
     */
    private boolean introOver;
    /**
     * Set by the turn cue; while true during INTRO, the tick handler calls faceToward on the
     * nearest participant with a rate of 6.
     */
    private boolean introTurn;

    /**
     * Registers his move set with the selector from the base class as soon as he is built.
     */
    public ItaruEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        ItaruMoves.register(this, selector);
    }

    /**
     * Attribute defaults on top of the monster base; the first value, 1600, matches baseHealth().
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1600.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22281_, 14.0);
    }

    /**
     * Registers defaults for all six synced fields: form one, no visibility bits, zero strain and
     * an arena centre at the origin until beginIntro fills it in.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_FORM, (byte) 0);
        f_19804_.m_135372_(DATA_VIS, (byte) 0);
        f_19804_.m_135372_(DATA_STRAIN, 0f);
        f_19804_.m_135372_(DATA_ARENA_X, 0f);
        f_19804_.m_135372_(DATA_ARENA_Y, 0f);
        f_19804_.m_135372_(DATA_ARENA_Z, 0f);
    }

    // ---- render / balance state ----

    public int form() { return f_19804_.m_135370_(DATA_FORM); }

    /**
     * Tests VIS_* bits in the synced byte; a mask of several bits is true if any one of them is
     * set.
     */
    public boolean vis(int flag) { return (f_19804_.m_135370_(DATA_VIS) & flag) != 0; }

    /**
     * Sets or clears one VIS_* bit and writes the byte back, leaving the other bits as they were;
     * with 0x09 set, turning VIS_HIDDEN off leaves 0x08.
     */
    public void setVis(int flag, boolean on) {
        int v = f_19804_.m_135370_(DATA_VIS);
        f_19804_.m_135381_(DATA_VIS, (byte) (on ? v | flag : v & ~flag));
    }

    public float strain() { return f_19804_.m_135370_(DATA_STRAIN); }

    public Stage stage() { return stage; }

    public int stageTicks() { return stageTicks; }

    public int susanooStage() { return susanooStage; }

    /** The live Susanoo or null. */
    @Nullable
    public SusanooEntity susanoo() {
        // A removed or dead Susanoo reads as null even though the field still holds it.
        return susanoo != null && susanoo.m_6084_() ? susanoo : null;
    }

    public boolean susanooStanding() {
        // Standing means alive and not shattered; the shell can stay alive while shattered as it
        // waits to reform.
        return susanoo() != null && !susanooShattered;
    }

    public boolean exposed() { return exposedTicks > 0; }

    // ---- BossEntity contract ----

    @Override public ResourceLocation bossType() { return TYPE; }

    @Override protected AnimLibrary library() {
        return ItaruAnims.ITARU;
    }

    @Override protected Component bossTitle() { return Component.m_237115_("boss.wannaboss.itaru.p1"); }

    @Override protected BossEvent.BossBarColor barColor() { return BossEvent.BossBarColor.RED; }

    /**
     * Health fractions, by index, at which onPhaseThreshold fires: 0 at 50%, 1 at 35%, 2 at 20%
     * and 3 at 10%.
     */
    @Override protected float[] phaseThresholds() { return new float[] {0.5f, 0.35f, 0.2f, 0.1f}; }

    @Override protected float baseHealth() { return 1600f; }

    @Override protected String barStyle() { return "wannaboss:itaru"; }

    @Override
    protected void onPhaseThreshold(int index) {
        // Indices 1 and 2 surge the Susanoo to stages 2 and 3; any index of 3 or more goes to the
        // final stand.
        switch (index) {
            case 0 -> beginTransformation(); // 50%: the transformation
            case 1 -> beginSurge(2);
            case 2 -> beginSurge(3);
            default -> beginFinalStand();    // 10%: final stand
        }
    }

    @Override
    protected void summonedWithoutArena(ServerLevel level) {
        // Standalone summon: build an arena around him, facing the nearest player.
        Player near = level.m_45930_(this, 48);
        // On peaceful difficulty he only informs the nearest player and builds nothing.
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            if (near != null) near.m_5661_(
                    Component.m_237115_("ritual.wannaboss.itaru.peaceful").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // The arena faces the way the nearest player within 48 blocks is looking, or his own yaw
        // if nobody is that close.
        float yaw = near != null ? near.m_146908_() : m_146908_();
        // The centre block is taken half a block below his feet: standing at y 64.0 gives 63.5,
        // which lands in the block at 63.
        ArenaDef def = new ArenaDef(
                TYPE, BlockPos.m_274561_(m_20185_(), m_20186_() - 0.5, m_20189_()), FIGHT_RADIUS, DOME_HEIGHT, yaw);
        // summonBattle writes the reason for a failure into why; it is shown only on failure and
        // only when a player is near.
        StringBuilder why = new StringBuilder();
        if (ItaruArena.summonBattle(level, def, this, why) == null && near != null) {
            near.m_5661_(Component.m_237113_(why.toString()), true);
        }
    }

    /** Hidden until the intro cinematic gathers him, if that cinematic plays. */
    public void hideUntilGathered() {
        // This is the same test beginIntro uses to play the cinematic, so he hides only when the
        // gather cue can later reveal him.
        if (cinematicsOn() && CinematicScript.get("wannaboss:itaru_intro") != null) {
            setVis(VIS_HIDDEN, true);
        }
    }

    /**
     * Stage tick at which the gather cue's reveal happens; -1 while no reveal is pending.
     */
    private int revealAt = -1;

    /** Starts the intro: plays the intro cinematic if enabled, otherwise shows
     *  the phase one title right away. */
    public void beginIntro() {
        // Resets the stage clock so the intro reveal and the start timeout count from here.
        stage = Stage.INTRO;
        stageTicks = 0;
        introOver = false;
        setFlag(1, true);
        playClip("intro_glance");
        ArenaInstance a = arena();
        // Without a server level or an arena there is nothing to stage, so he shows himself and
        // marks the intro done.
        if (!(m_9236_() instanceof ServerLevel sl) || a == null) {
            introOver = true;
            setVis(VIS_HIDDEN, false);
            return;
        }
        // Copies the centre and floor into synced data for the barrier getters.
        f_19804_.m_135381_(DATA_ARENA_X, (float) a.def.centerVec().f_82479_);
        f_19804_.m_135381_(DATA_ARENA_Y, (float) a.def.floorY());
        f_19804_.m_135381_(DATA_ARENA_Z, (float) a.def.centerVec().f_82481_);
        setVis(VIS_ARENA, true);
        if (cinematicsOn() && CinematicScript.get("wannaboss:itaru_intro") != null) {
            // Script cues are routed to cue, and the end callback sets introOver, which lets the
            // tick handler start phase one.
            CinematicService.play(
                    sl, a, "wannaboss:itaru_intro", this, this::cue, () -> introOver = true);
        } else {
            // Without the cinematic, he is revealed and participants see the phase one title at
            // once.
            introOver = true;
            setVis(VIS_HIDDEN, false);
            screenAll(ScreenPacket.title(
                    "title.wannaboss.itaru.p1", "subtitle.wannaboss.itaru.p1", 0xB3121F, 60));
        }
    }

    /** Cinematic cue handler. */
    public void cue(String cue) {
        // Unknown cue names are ignored.
        switch (cue) {
            case "gather" -> {
                setVis(VIS_HIDDEN, true);
                // The reveal lands 30 stage ticks after the gather: a gather at tick 55 reveals
                // him at 85, with a crow burst.
                revealAt = stageTicks + 30;
                if (m_9236_() instanceof ServerLevel sl) {
                    CoreFx.play(sl, "itaru:crow_gather", m_20182_().m_82520_(0, 1.1, 0));
                }
            }
            case "glance" -> playClip("intro_glance");
            case "turn" -> introTurn = true;               // tick faces the nearest participant
            case "aggro" -> playClip("aggro");
            default -> { }
        }
    }

    /** Cinematics play only outside battle() and when enabled in the config. */
    boolean cinematicsOn() {
        // The same test decides whether form two's title and the death lines are left to a
        // cinematic; when it is false, the code shows them itself.
        return !battle() && CoreConfig.safe(CoreConfig.CINEMATICS_ENABLED, true);
    }

    /**
     * Tick handler. It does nothing off the server, while flag 16 is set or without an arena;
     * otherwise it runs the intro, the start of phase one and the transformation, then steers.
     */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        if (flag(16)) return;
        var arenaNullable = arena();
        if (arenaNullable == null) return;
        var a = arenaNullable;
        stageTicks++;
        if (stage == Stage.INTRO) {
            if (revealAt >= 0 && stageTicks >= revealAt) {
                revealAt = -1;
                setVis(VIS_HIDDEN, false);
                CoreFx.play(sl, "itaru:crow_burst", m_20182_().m_82520_(0, 1.1, 0));
            }
            if (introTurn) {
                // Turn toward the nearest participant.
                ServerPlayer nearest = null;
                double best = Double.MAX_VALUE;
                for (var p : participants(sl, a)) {
                    double d = p.m_20280_(this);
                    if (d < best) {
                        best = d;
                        nearest = p;
                    }
                }
                if (nearest != null) faceToward(nearest.m_20182_(), 6f);
            }
        }
        // The fight starts once the intro is over, or after 300 ticks regardless.
        if (stage == Stage.INTRO && a.state() == ArenaState.STARTING
                && (introOver && stageTicks > 40 || stageTicks > 300)) {
            // Since && binds before ||, a fight without a cinematic has introOver already true and
            // starts at stage tick 41, while a cinematic that never ends is cut off at tick 301.
            setFlag(1, false);
            setVis(VIS_HIDDEN, false);
            introTurn = false;
            stage = Stage.P1;
            stageTicks = 0;
            playClip("aggro");
            setRecovery(30);
            // The arena is activated only here, after he is already in P1 with 30 ticks of
            // recovery.
            ArenaManager.get(sl).activate(sl, a);
        }
        // fightTick returns early during TRANSFORM, so the transformation timeline is driven from
        // here.
        if (stage == Stage.TRANSFORM) transformTick(sl, a);
        // steer runs on every tick that has an arena, applying whatever goal was set since the
        // last call.
        steer();
    }

    // ---- fight ----

    /** Logs move starts when the wannaboss.capture system property is set. */
    public static final boolean TRACE = System.getProperty("wannaboss.capture") != null;
    /**
     * Multiplier applied to every addStrain amount.
     */
    public static final float STRAIN_GAIN = 0.6f;
    /**
     * Horizontal radius of the Susanoo heat, and also its vertical reach for damage.
     */
    static final double HEAT_RADIUS = 4.5;
    /**
     * Standing within this horizontal distance counts as crowding him for the repel timer.
     */
    static final double HUG_RADIUS = 5.5;
    private int transformBeat;

    @Override
    public void startMove(Move<?> m, MoveContext c) {
        super.startMove(m, c);
        // Only when TRACE is set: logs the stage, Susanoo stage, health, strain, move and target
        // distance.
        if (TRACE) WannabeBosses.LOGGER.info("[itaru] t={} stage={} sus={} hp={}/{} strain={} move={} target={} dist={}",
                c.now, stage, susanooStage, (int) m_21223_(), (int) m_21233_(), (int) strain, m.id,
                c.target == null ? "-" : c.target.m_7755_().getString(),
                c.target == null ? -1 : (int) c.targetDistance(this));
    }

    /** Runs a task after the given number of ticks (at least one). */
    public void later(int ticks, Consumer<MoveContext> task) {
        // The due time is absolute game time, and a delay of 0 or less still waits one tick:
        // later(0, t) at time 500 runs at 501 or later.
        scheduled.add(new Scheduled(m_9236_().m_46467_() + Math.max(1, ticks), task));
    }

    private void runScheduled(MoveContext c) {
        if (scheduled.isEmpty()) return;
        // Due tasks are removed before any of them runs, so a task can call later without
        // disturbing the loop, and its new entry waits for a later call.
        List<Scheduled> due = new ArrayList<>();
        for (Iterator<Scheduled> it = scheduled.iterator(); it.hasNext();) {
            Scheduled s = it.next();
            // A task is due when its time is at or before c.now, so one that missed a tick still
            // runs on the next call.
            if (s.at() <= c.now) {
                due.add(s);
                it.remove();
            }
        }
        for (Scheduled s : due) s.task().accept(c);
    }

    /** The basin watcher and the crow witnesses are always installed. */
    private void ensureCoreMechanics() {
        // Checked on every fight tick, so if endMechanics cleared them they come back on the next
        // one.
        if (!hasMechanic(BasinWatcher.class))
            addMechanic(new BasinWatcher());
        if (!hasMechanic(CrowWitnesses.class))
            addMechanic(new CrowWitnesses(this));
    }

    @Override
    protected void fightTick(MoveContext c) {
        // Order matters: scheduled steps and mechanics run before habit sensing and strain, and
        // all of these keep running during a surge and outside the fighting stages, because the
        // early returns come after them.
        ensureCoreMechanics();
        runScheduled(c);
        tickMechanics(c);
        senseRead(c);
        tickStrain(c);
        tickAnchors(c);
        // The bit is cleared on the tick the counter reaches 0, so expose(30) stays visible for 30
        // fight ticks.
        if (exposedTicks > 0 && --exposedTicks == 0) setVis(VIS_EXPOSED, false);

        // A running surge takes over the rest of the tick: no crowd, heat, forced moves or
        // selector until surgeTick ends it.
        if (surgeTicks >= 0) {
            surgeTick(c);
            return;
        }
        // INTRO, TRANSFORM and DEATH stop at this point.
        if (stage != Stage.P1 && stage != Stage.P2 && stage != Stage.FINAL) return;

        // Reforming only runs after phase one, since the Susanoo first rises during the
        // transformation.
        if (susanooShattered && stage != Stage.P1) reformTick(c);
        crowdTick(c);
        heatTick(c);

        // Forced reactions take priority over the move selector.
        if (substituteNow) {
            // The substitution starts even while another move runs, because trySubstitute has
            // already interrupted it.
            substituteNow = false;
            Move<?> sub = selector.byId("substitution");
            if (sub != null) startMove(sub, c);
        }
        if (currentMove() == null) {
            // Forced reactions start only when no move runs, and only if canStart allows them; a
            // refused reaction is still used up, except a pending read.
            String forced = pendingForced(c);
            if (forced != null) {
                Move<?> m = selector.byId(forced);
                if (m != null && m.canStart(c)) startMove(m, c);
            }
        }
        // devHold skips the selector while no move runs.
        Move<?> m = devHold && currentMove() == null ? null : runMoves(c, 0f, 0L);
        // Idle positioning runs only when no move is running after the selector step.
        if (m == null && currentMove() == null) idlePositioning(c);
    }

    @Nullable
    private String pendingForced(MoveContext c) {
        // One reaction per call, in priority order; lower ones keep their flags for later ticks.
        if (pendingCollapse) {
            pendingCollapse = false;
            // Marks this collapse as strain-caused, unlike the kneel from onSusanooShattered and
            // the dev-forced collapse, which clear the flag.
            collapseFromStrain = true;
            return "strain_collapse";
        }
        if (pendingStumble) {
            pendingStumble = false;
            return "stumble";
        }
        if (pendingCough) {
            pendingCough = false;
            return "cough";
        }
        if (pendingRepel) {
            pendingRepel = false;
            return "susanoo_repel";
        }
        // The read stays pending until a move takes it with takeRead, so a refused read_counter is
        // tried again on each idle tick.
        if (pendingRead != null && stage == Stage.P1) return "read_counter";
        return null;
    }

    /** Adds strain (scaled by STRAIN_GAIN); crossing 40 queues a cough, 70 a
     *  stumble, and reaching 100 a collapse. */
    public void addStrain(float amount) {
        // The dev switch, a non-positive amount or flag 16 make this a no-op.
        if (devNoStrain || amount <= 0 || flag(16)) return;
        // Strain 30 plus addStrain(30) gives 30 + 18 = 48, capped at 100.
        strain = Mth.m_14036_(strain + amount * STRAIN_GAIN, 0f, 100f);
        f_19804_.m_135381_(DATA_STRAIN, strain);
        // Crossing 40 from band 0 queues a cough; jumping straight past 70 queues only the
        // stumble, and reaching 100 queues the collapse instead of either.
        int band = strain >= 70 ? 2 : strain >= 40 ? 1 : 0;
        if (strain >= 100f) pendingCollapse = true;
        else if (band > strainBand) {
            if (band == 2) pendingStumble = true;
            else pendingCough = true;
        }
        // The band never drops here; only setStrain lowers it.
        strainBand = Math.max(strainBand, band);
    }

    /**
     * Sets the gauge directly without queuing reactions, and recomputes the band so that a later
     * climb past 40 or 70 reacts again.
     */
    private void setStrain(float value) {
        strain = Mth.m_14036_(value, 0f, 100f);
        strainBand = strain >= 70 ? 2 : strain >= 40 ? 1 : 0;
        f_19804_.m_135381_(DATA_STRAIN, strain);
    }

    private void noteCrowd(LivingEntity attacker, long now) {
        // Crowd hits count only in form two during P2 or FINAL.
        if (form() != 1 || (stage != Stage.P2 && stage != Stage.FINAL)) return;
        // Only attackers within 7 blocks count.
        double dx = attacker.m_20185_() - m_20185_(), dz = attacker.m_20189_() - m_20189_();
        if (dx * dx + dz * dz > 49.0) return;
        // More than 120 ticks since the last counted hit starts a fresh count: hits at 100 and 215
        // count as two, while hits at 100 and 230 leave the count at one.
        if (now - crowdLastHit > 120) crowdHits = 0;
        crowdHits++;
        crowdLastHit = now;
    }

    /** Two close hits or three seconds of being crowded make the Susanoo repel. */
    private void crowdTick(MoveContext c) {
        if (stage != Stage.P2 && stage != Stage.FINAL) return;
        boolean hugged = false;
        for (LivingEntity e : heatTargets(c)) {
            double dx = e.m_20185_() - m_20185_(), dz = e.m_20189_() - m_20189_();
            // One target inside HUG_RADIUS is enough.
            if (dx * dx + dz * dz <= HUG_RADIUS * HUG_RADIUS) {
                hugged = true;
                break;
            }
        }
        // Crowded for 40 ticks and then free for 10 leaves 40 - 20 = 20.
        hugTicks = hugged ? hugTicks + 1 : Math.max(0, hugTicks - 2);
        // Both triggers need a standing Susanoo and an expired repel cooldown; the counters then
        // reset, so one crowding queues one repel.
        if ((crowdHits >= 2 || hugTicks >= 60) && susanooStanding() && c.now >= repelReadyAt) {
            crowdHits = 0;
            hugTicks = 0;
            pendingRepel = true;
        }
    }

    /** Living non-creative, non-spectator players plus the arena's foes. */
    private List<LivingEntity> heatTargets(MoveContext c) {
        List<LivingEntity> out = new ArrayList<>();
        // Dead players and players in creative or spectator mode are left out, and a null player
        // list is skipped.
        if (c.players != null) for (ServerPlayer p : c.players) if (p.m_6084_() && !p.m_7500_() && !p.m_5833_()) out.add(p);
        // Foes are added without those checks.
        out.addAll(c.foes);
        return out;
    }

    private void heatTick(MoveContext c) {
        if (stage != Stage.P2 && stage != Stage.FINAL) return;
        // A standing Susanoo burns everything close to him.
        if (susanooStanding() && !flag(16)) {
            // Every third tick, three particles are drawn on the arena floor at 75% to 100% of
            // HEAT_RADIUS, so about 3.4 to 4.5 blocks out.
            double y = c.floorY();
            if (c.now % 3 == 0) {
                for (int k = 0; k < 3; k++) {
                    double a = f_19796_.m_188500_() * Math.PI * 2.0;
                    double r = HEAT_RADIUS * (0.75 + f_19796_.m_188500_() * 0.25);
                    double px = m_20185_() + Math.cos(a) * r, pz = m_20189_() + Math.sin(a) * r;
                    c.level.m_8767_(new DustParticleOptions(
                                    new Vector3f(0.86f, 0.08f, 0.16f), 1.3f),
                            px, y + 0.15, pz, 1, 0.1, 0.05, 0.1, 0.0);
                    if (k == 0) c.level.m_8767_(ParticleTypes.f_123744_, px, y + 0.1, pz,
                            1, 0.05, 0.12, 0.05, 0.01);
                }
            }
            // Damage scales with the configured preset: a preset damage of 2 gives 3 per hit.
            if (c.now % 10 == 0) {
                float dmg = (float) (1.5 * CoreConfig.preset().damage);
                for (LivingEntity e : heatTargets(c)) {
                    double dx = e.m_20185_() - m_20185_(), dz = e.m_20189_() - m_20189_();
                    // The heat covers a cylinder: 4.5 blocks horizontally and 4.5 above or below
                    // him.
                    if (dx * dx + dz * dz > HEAT_RADIUS * HEAT_RADIUS) continue;
                    if (Math.abs(e.m_20186_() - m_20186_()) > HEAT_RADIUS) continue;
                    e.m_20254_(3);
                    // Targets are set burning every 10 ticks, but damaged only on every second of
                    // those, once per 20 ticks.
                    if (c.now % 20 == 0) e.m_6469_(CoreDamage.source(c.level, CoreDamage.key("itaru_fire"), this), dmg);
                }
            }
        }
    }

    /** Called after a repel: 200 ticks cooldown and the crowd counters reset. */
    public void noteRepel(long now) {
        // Also resets both crowd counters, so hits landed during the repel do not count toward the
        // next one.
        repelReadyAt = now + 200;
        crowdHits = 0;
        hugTicks = 0;
    }

    /** After a collapse the strain drops to 35. */
    public void afterCollapse() {
        // Strain 35 is in band 0, so the next climb past 40 coughs again.
        setStrain(35f);
        // Drops a collapse that was queued again before this call.
        pendingCollapse = false;
    }

    /**
     * Measured in stage ticks: blockGaze(40) at stage tick 100 blocks the gaze until 140.
     */
    public boolean gazeBlocked() { return stageTicks < gazeBlockedUntil; }

    public void blockGaze(int ticks) { gazeBlockedUntil = stageTicks + ticks; }

    public void expose(int ticks) {
        // Keeps the longer time: expose(30) with 50 ticks remaining leaves 50.
        exposedTicks = Math.max(exposedTicks, ticks);
        setVis(VIS_EXPOSED, true);
    }

    /** Strain drain while the Susanoo stands + the gauge the player reads. */
    private void tickStrain(MoveContext c) {
        // Drains only in form two's fighting stages while the shell stands, once every 20 ticks of
        // game time.
        if ((stage == Stage.P2 || stage == Stage.FINAL) && susanooStanding() && c.now % 20 == 0)
            addStrain(STRAIN_DRAIN_PER_SEC);
        // Publishes the gauge as a 0 to 1 fraction on every fight tick, in a brighter red from 70.
        c.arena.gauges.set("itaru_strain", strain / 100f, "gauge.wannaboss.itaru.strain",
                strain >= 70 ? 0xFF3B3B : 0xB3121F);
    }

    /** Records jumps and keeping far away, and in phase one queues a read once
     *  a player repeats a pattern. */
    private void senseRead(MoveContext c) {
        for (ServerPlayer p : c.players) {
            UUID id = p.m_20148_();
            // Airborne means off the ground and rising faster than 0.2 per tick, so falling or
            // standing does not count.
            boolean air = !p.m_20096_() && p.m_20184_().f_82480_ > 0.2;
            Boolean was = wasAirborne.put(id, air);
            // Only the moment of leaving the ground records a jump; a player first seen in the air
            // records nothing.
            if (air && was != null && !was) read.record(id, "jump", c.now);
            // Every 60 ticks, players more than 13 blocks away record far.
            if (c.now % 60 == 0 && p.m_20270_(this) > 13) read.record(id, "far", c.now);
        }
        // Searched every 10 ticks in phase one only; the first player with a repeated habit wins,
        // and the others wait until that read is taken.
        if (pendingRead == null && stage == Stage.P1 && c.now % 10 == 0) {
            for (ServerPlayer p : c.players) {
                String rep = read.repeated(p.m_20148_(), c.now, 4, 3, 200);
                if (rep != null) {
                    pendingRead = rep;
                    pendingReadPlayer = p.m_20148_();
                    break;
                }
            }
        }
    }

    /**
     * Hands the pending read to the caller: writes its player into who[0], which must have at
     * least one slot, clears both fields and consumes that player's memory at the current game
     * time.
     */
    @Nullable
    public String takeRead(UUID[] who) {
        String r = pendingRead;
        who[0] = pendingReadPlayer;
        pendingRead = null;
        pendingReadPlayer = null;
        if (who[0] != null) read.consume(who[0], m_9236_().m_46467_());
        return r;
    }

    /** Records which way nearby players dodge a strike, and shield use. */
    public void noteStrike(MoveContext c, float yaw) {
        // The right-hand vector of a yaw is (-cos, -sin): yaw 0 gives (-1, 0), so a player moving
        // 0.1 toward -X has a lateral speed of 0.1 and records dodge_r.
        double r = Math.toRadians(yaw);
        double rx = -Math.cos(r), rz = -Math.sin(r); // right of facing
        for (ServerPlayer p : c.players) {
            // Only players within 9 blocks are judged.
            if (p.m_20270_(this) > 9) continue;
            Vec3 v = p.m_20184_();
            double lateral = v.f_82479_ * rx + v.f_82481_ * rz;
            // A sideways speed of 0.06 or less records no dodge.
            if (Math.abs(lateral) > 0.06) read.record(p.m_20148_(), lateral > 0 ? "dodge_r" : "dodge_l", c.now);
            if (p.m_21254_()) read.record(p.m_20148_(), "shield", c.now);
        }
    }

    // ---- mechanics ----

    public void addMechanic(Mechanic m) {
        // Mechanics are ticked in the order they were added.
        mechanics.add(m);
    }

    /** True while a mechanic of this kind is installed. */
    public boolean hasMechanic(Class<? extends Mechanic> c) {
        for (Mechanic m : mechanics)
            if (c.isInstance(m)) return true;
        return false;
    }

    @Nullable
    public <T extends Mechanic> T mechanic(Class<T> c) {
        for (Mechanic m : mechanics)
            if (c.isInstance(m)) return c.cast(m);
        return null;
    }

    /**
     * The size is read on each pass, so mechanics added during ticking are ticked in the same
     * pass, and remove(i--) keeps the index on the next entry.
     */
    private void tickMechanics(MoveContext c) {
        for (int i = 0; i < mechanics.size(); i++) {
            var m = mechanics.get(i);
            // A true return means finished: the mechanic is removed before end(c, false) is
            // called.
            if (m.tick(c)) {
                mechanics.remove(i--);
                m.end(c, false);
            }
        }
    }

    /** Drops scheduled steps and ends every mechanic as interrupted. */
    public void endMechanics() {
        // Scheduled steps are dropped even when no mechanics run.
        scheduled.clear();
        // With no arena in the shared context, the mechanics are dropped without an end call.
        if (mechanics.isEmpty() || ctx.arena == null) {
            mechanics.clear();
            return;
        }
        // The list is emptied before any end call, so a mechanic added during an end stays
        // installed instead of being ended as well.
        List<Mechanic> copy = new ArrayList<>(mechanics);
        mechanics.clear();
        for (var m : copy) m.end(ctx, true);
    }

    /**
     * On the server, mechanics, his Susanoo and his anchors are removed before the base removal.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!m_9236_().f_46443_) {
            endMechanics();
            if (susanoo != null) susanoo.m_146870_();
            clearAnchors();
        }
        super.m_142687_(reason);
    }

    // ---- anchors ----

    public void addAnchor(FlickerAnchorEntity a) {
        // Anchors are held as entity ids and looked up in the level when needed.
        anchors.add(a.m_19879_());
        // The oldest goes first: ids 5, 8 and 9 plus 12 leave 8, 9 and 12, and 5 is shattered if
        // it still resolves.
        while (anchors.size() > 3) {
            if (m_9236_().m_6815_(anchors.remove(0)) instanceof FlickerAnchorEntity old) old.shatter(false);
        }
    }

    /**
     * Ids that no longer resolve to a living anchor are skipped, but stay in the list until
     * tickAnchors prunes them.
     */
    public List<FlickerAnchorEntity> liveAnchors() {
        List<FlickerAnchorEntity> out = new ArrayList<>();
        for (int id : anchors) if (m_9236_().m_6815_(id) instanceof FlickerAnchorEntity a && a.m_6084_()) out.add(a);
        return out;
    }

    private void tickAnchors(MoveContext c) {
        // Prunes ids whose anchor is gone or dead, so the limit of three counts only live anchors.
        anchors.removeIf(id -> !(m_9236_().m_6815_(id) instanceof FlickerAnchorEntity a) || !a.m_6084_());
    }

    private void clearAnchors() {
        // Anchors are removed outright here rather than shattered.
        for (int id : anchors) if (m_9236_().m_6815_(id) instanceof FlickerAnchorEntity a) a.m_146870_();
        anchors.clear();
    }

    // ---- phase choreography ----

    /** Starts the transformation into form two; the transform cinematic plays
     *  if enabled. */
    protected void beginTransformation() {
        // Running moves, mechanics, scheduled steps, hazards, clones, flocks and anchors are all
        // cleared before the stage changes.
        interruptMove();
        endMechanics();
        clearField();
        stage = Stage.TRANSFORM;
        stageTicks = 0;
        transformBeat = 0;
        setFlag(1, true);
        setVis(VIS_HIDDEN, false);
        setVis(VIS_PALE, false);
        holdFacing(false);
        playClip("transform_burn");
        ArenaInstance a = arena();
        // The cinematic gets an empty end callback; transformTick's own timeline ends the stage at
        // tick 240.
        if (m_9236_() instanceof ServerLevel sl && a != null && cinematicsOn()
                && CinematicScript.get("wannaboss:itaru_transform") != null) {
            CinematicService.play(
                    sl, a, "wannaboss:itaru_transform", this, this::cue, () -> {});
        }
    }

    private void transformTick(ServerLevel sl, ArenaInstance a) {
        Vec3 c = a.def.centerVec();
        // Set again on every tick because steer clears the goal.
        moveGoal(new Vec3(c.f_82479_, a.def.floorY(), c.f_82481_), 0.12); // drift to the arena centre
        int t = stageTicks;
        // Timeline in stage ticks: 40 form two and its bar title, 70 the Susanoo rises, 150 surge
        // clip and shake, 200 cough, 240 phase two.
        if (t == 40) {
            f_19804_.m_135381_(DATA_FORM, (byte) 1);
            playClip("transform_rise");
            setBarTitle(Component.m_237115_("boss.wannaboss.itaru.p2"));
            bossEvent.m_6451_(BossEvent.BossBarColor.RED);
            CoreFx.screen(participants(sl, a), ScreenPacket.flash(0xFF3B3B, 8));
        }
        if (t == 70) raiseSusanoo(1, "rise1");
        if (t == 150 && susanoo != null) {
            susanoo.playClip("surge");
            CoreFx.shake(sl, m_20182_(), 40, 0.5f, 14);
        }
        if (t == 200) playClip("p2_cough");
        if (t >= 240) {
            stage = Stage.P2;
            stageTicks = 0;
            susanooStage = 1;
            setFlag(1, false);
            selector.restartSong();
            substitutions = 0; // no substitutions in form two
            setRecovery(30);
            if (!cinematicsOn()) screenAll(ScreenPacket.title("title.wannaboss.itaru.p2", "subtitle.wannaboss.itaru.p2", 0xFF3B3B, 60));
        }
    }

    /** Spawns the Susanoo if needed and sets it to the given stage. */
    public void raiseSusanoo(int stageNow, @Nullable String clip) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        var a = arena();
        if (a == null) return;
        // A living Susanoo is reused; only a missing or dead one is replaced.
        if (susanoo == null || !susanoo.m_6084_()) {
            susanoo = (SusanooEntity) ItaruEntities.SUSANOO.get().m_20615_(sl);
            // If the entity type cannot create one, nothing changes.
            if (susanoo == null) return;
            susanoo.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), 0);
            susanoo.setOwner(this);
            // Tied to this arena and run id, as the clones and flocks that clearField finds by run
            // are.
            susanoo.bindArena(a.id, runId);
            sl.m_7967_(susanoo);
        }
        susanooShattered = false;
        susanooStage = stageNow;
        susanoo.setStage(stageNow);
        // Integrity is sized by the current participant count each time the stage is set.
        susanoo.setupIntegrity(participants(sl, a).size());
        susanoo.setFlag(1, false);
        if (clip != null) susanoo.playClip(clip);
    }

    /**
     * Hazards are cleared, but mechanics stay installed during a surge.
     */
    protected void beginSurge(int to) {
        interruptMove();
        clearHazards();
        surgeTicks = 0;
        surgeTo = to;
        setFlag(1, true);
        playClip("p2_cough");
        // A missing or shattered shell is raised again at its current stage before the surge
        // plays.
        if (susanoo() == null || susanooShattered) raiseSusanoo(susanooStage, null);
        if (susanoo != null) susanoo.playClip("surge");
    }

    private void surgeTick(MoveContext c) {
        surgeTicks++;
        // At surge tick 14 the shell steps up and its integrity is rebuilt for the current player
        // count.
        if (surgeTicks == 14 && susanoo != null) {
            susanoo.setStage(surgeTo);
            susanoo.setupIntegrity(c.playerCount());
            susanoo.playClip(surgeTo == 2 ? "rise2" : "rise3");
            susanooStage = surgeTo;
            CoreFx.shake(c.level, m_20182_(), 40, 0.6f, 16);
        }
        // The surge ends at tick 60, restarting the selector's song and giving 20 ticks of
        // recovery.
        if (surgeTicks >= 60) {
            surgeTicks = -1;
            setFlag(1, false);
            selector.restartSong();
            setRecovery(20);
        }
    }

    protected void beginFinalStand() {
        interruptMove();
        endMechanics();
        clearHazards();
        stage = Stage.FINAL;
        stageTicks = 0;
        // The shell is raised to 3 only when it is gone, broken or below stage 3; a standing stage
        // 3 shell is kept as it is.
        if (susanoo() == null || susanooShattered || susanooStage < 3) raiseSusanoo(3, "rise3");
        selector.restartSong();
        selector.resetCooldown("dream_without_end");
        setRecovery(40);
        playClip("p2_cough");
    }

    /** The Susanoo broke: he kneels unless already collapsing. */
    public void onSusanooShattered() {
        // Returns at once if the shell already broke, so only the first break forces the kneel.
        if (susanooShattered) return;
        shatterSusanoo();
        Move<?> cur = currentMove();
        // If he is already collapsing, that collapse keeps running and keeps its strain flag.
        if (cur != null && "strain_collapse".equals(cur.id)) return;
        interruptMove();
        // This kneel is not strain-caused.
        collapseFromStrain = false;
        var kneel = selector.byId("strain_collapse");
        if (kneel != null && ctx.arena != null) startMove(kneel, ctx);
    }

    /** Integrity zero - the shell is gone. */
    public void shatterSusanoo() {
        // Unlike onSusanooShattered, this neither interrupts nor starts a move.
        if (susanooShattered) return;
        susanooShattered = true;
        reformTicks = 0;
        if (susanoo != null) {
            susanoo.setFlag(1, true);
            susanoo.playClip("shatter");
        }
    }

    /** Whether the current collapse came from the strain gauge. */
    private boolean collapseFromStrain;
    public boolean collapseFromStrain() { return collapseFromStrain; }

    private void reformTick(MoveContext c) {
        reformTicks++;
        // Reforming waits 110 ticks, and then until any running move has finished.
        if (reformTicks >= 110 && currentMove() == null) {
            susanooShattered = false;
            if (susanoo != null) {
                susanoo.setFlag(1, false);
                susanoo.reform(0.6f);
                susanoo.playClip(susanooStage >= 3 ? "rise3" : susanooStage == 2 ? "rise2" : "rise1");
            }
            // After STRAIN_GAIN this adds 12: 60 becomes 72, which crosses 70 and queues a
            // stumble.
            addStrain(20f); // reforming costs strain
            // Every reform also queues a repel.
            pendingRepel = true;
        }
    }

    /**
     * Clones burst and flocks are removed only when their run id matches, searched within
     * a.def.bounds(16).
     */
    private void clearField() {
        clearHazards();
        var a = arena();
        if (!(m_9236_() instanceof ServerLevel sl) || a == null) return;
        for (ItaruCloneEntity e : sl.m_6443_(ItaruCloneEntity.class, a.def.bounds(16),
                e -> e.runId().equals(runId))) e.burst(null);
        for (ItaruFlockEntity f : sl.m_6443_(ItaruFlockEntity.class, a.def.bounds(16),
                e -> e.runId().equals(runId))) f.m_146870_();
        clearAnchors();
    }

    private void clearHazards() {
        var a = arena();
        if (m_9236_() instanceof ServerLevel sl && a != null) a.hazards.clear(sl);
    }

    private List<ServerPlayer> participants(ServerLevel sl, ArenaInstance a) {
        return ArenaManager.get(sl).participants(sl, a);
    }

    private void screenAll(ScreenPacket pkt) {
        var a = arena();
        if (m_9236_() instanceof ServerLevel sl && a != null) CoreFx.screen(participants(sl, a), pkt);
    }

    @Override
    protected double cooldownMultiplier() {
        // In FINAL the base multiplier is scaled by 0.75, so 1.0 becomes 0.75.
        return super.cooldownMultiplier() * (stage == Stage.FINAL ? 0.75 : 1.0);
    }

    // ---- movement ----

    public void moveGoal(Vec3 p, double speed) {
        goal = p;
        goalSpeed = speed;
    }

    public void holdFacing(boolean hold) {
        facingHeld = hold;
    }

    public void setTurnRate(float degPerTick) {
        turnRate = degPerTick;
    }

    private void steer() {
        Vec3 v = m_20184_();
        // Goals are ignored while he is hidden or has no arena; his horizontal speed then halves
        // on each call.
        if (goal != null && arena() != null && !vis(VIS_HIDDEN)) {
            // The goal is first clamped inside the arena.
            Vec3 g = clampToArena(goal, 1.5, 0);
            double dx = g.f_82479_ - m_20185_(), dz = g.f_82481_ - m_20189_();
            double d = Math.sqrt(dx * dx + dz * dz);
            // Speed is the smaller of goalSpeed and 0.3 times the distance: at 2 blocks with 0.18
            // he moves 0.18, at 0.4 blocks he moves 0.12, and within 0.05 he stops.
            double s = d < 0.05 ? 0 : Math.min(goalSpeed, d * 0.3) / d;
            m_20334_(dx * s, v.f_82480_, dz * s);
        } else {
            m_20334_(v.f_82479_ * 0.5, v.f_82480_, v.f_82481_ * 0.5);
        }
        goal = null; // one-shot: callers re-issue every tick
        // Facing follows ctx.target unless it is held, he is in TRANSFORM or flag 16 is set.
        if (!facingHeld) {
            LivingEntity t = ctx.target;
            if (t != null && !flag(16) && stage != Stage.TRANSFORM) {
                faceToward(t.m_20182_(), turnRate);
            }
        }
    }

    /** Between moves: form two stays near the arena centre leaning toward the
     *  target; form one strafes around the target at about 6.5 blocks. */
    private void idlePositioning(MoveContext c) {
        if (c.target == null) return;
        setTurnRate(8f);
        if (devHold) {
            moveGoal(new Vec3(c.center().f_82479_, c.floorY(), c.center().f_82481_), 0.15);
            return;
        }
        // form() 1 is form two: the goal sits on the line from the centre to the target, 30% of
        // the way out but at most 4 blocks, so a target 10 blocks off gives 3 and one 20 blocks
        // off gives 4.
        if (form() == 1) {
            Vec3 home = c.center(), toT = c.target.m_20182_().m_82546_(home).m_82542_(1, 0, 1);
            double len = toT.m_82553_();
            Vec3 g = len < 0.001 ? home : home.m_82549_(toT.m_82490_(Math.min(4.0, len * 0.3) / len));
            moveGoal(new Vec3(g.f_82479_, c.floorY(), g.f_82481_), 0.06);
            return;
        }
        // Form one: the goal is 6.5 blocks from the target on his side, shifted 2.5 blocks
        // sideways by strafeSign.
        Vec3 t = c.target.m_20182_(), me = m_20182_();
        Vec3 away = new Vec3(me.f_82479_ - t.f_82479_, 0, me.f_82481_ - t.f_82481_);
        double d = away.m_82553_();
        // When he stands on the target, +X is used as the away direction.
        away = d < 0.001 ? new Vec3(1, 0, 0) : away.m_82490_(1 / d);
        if (++strafeFlip > 60 + f_19796_.m_188503_(60)) {
            strafeSign = -strafeSign;
            strafeFlip = 0;
        }
        // Turning away by 90 degrees in the horizontal plane gives the sideways vector.
        Vec3 side = new Vec3(-away.f_82481_, 0, away.f_82479_).m_82490_(strafeSign * 2.5);
        Vec3 g = t.m_82549_(away.m_82490_(6.5)).m_82549_(side);
        moveGoal(new Vec3(g.f_82479_, c.floorY(), g.f_82481_), 0.11);
    }

    /** Teleports to a point clamped inside the arena and stops. */
    public void flickerTo(Vec3 p) {
        // Clamped like steer's goals, then his velocity is zeroed so nothing carries him on.
        Vec3 g = clampToArena(p, 1.5, 0);
        m_6021_(g.f_82479_, g.f_82480_, g.f_82481_);
        m_20256_(Vec3.f_82478_);
    }

    // ---- damage pipeline hooks ----

    /** In phase one, a projectile from a player whose arrows are being caught
     *  is removed and sent back instead of hurting him. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Runs only on the server and never for sources with the f_268738_ tag; the direct entity
        // must be a projectile whose owner is a player.
        if (!m_9236_().f_46443_ && !source.m_269533_(DamageTypeTags.f_268738_)
                && source.m_7640_() instanceof Projectile proj && source.m_7639_() instanceof ServerPlayer shooter) {
            Long until = catchArrowsUntil.get(shooter.m_20148_());
            // A catch needs an open window, phase one and him visible, and works once, since the
            // entry is removed.
            if (until != null && m_9236_().m_46467_() < until && stage == Stage.P1 && !vis(VIS_HIDDEN)) {
                catchArrowsUntil.remove(shooter.m_20148_());
                proj.m_146870_();
                ReadCounter.returnArrow(this, shooter);
                // Returning false means the hit did nothing.
                return false;
            }
        }
        return super.m_6469_(source, amount);
    }

    @Override
    protected float modifyIncomingDamage(DamageSource source, ServerPlayer attacker, float amount) {
        // Hidden or pale: no damage and nothing recorded.
        if (vis(VIS_HIDDEN) || vis(VIS_PALE)) return 0;
        long now = m_9236_().m_46467_();
        boolean ranged = source.m_7640_() instanceof Projectile;
        // Every player hit that gets this far is recorded as a ranged or melee habit.
        read.record(attacker.m_20148_(), ranged ? "ranged" : "melee", now);
        if (!ranged) noteCrowd(attacker, now);
        // A successful substitution cancels the hit entirely.
        if (!ranged && stage == Stage.P1 && trySubstitute(attacker, amount, now)) return 0;
        // Exposure wins over the shell: 20 damage becomes 30 while exposed, or 3 in form two
        // behind a standing Susanoo.
        if (exposed()) amount *= 1.5f;
        else if (form() == 1 && susanooStanding()) amount *= 0.15f;
        // The running move has the last say on the amount.
        if (currentMove() instanceof ItaruMove im && ctx.arena != null) amount = im.onBossHurt(ctx, attacker, source, amount);
        return amount;
    }

    @Override
    protected float modifyIncomingMobDamage(DamageSource source, LivingEntity attacker, float amount) {
        if (vis(VIS_HIDDEN) || vis(VIS_PALE)) return 0;
        // Only direct attacks count toward crowding; for a projectile, the direct entity is not
        // the attacker.
        if (source.m_7640_() == attacker) noteCrowd(attacker, m_9236_().m_46467_());
        if (exposed()) return amount * 1.5f;
        // Unlike the player path, this passes 85% of the hit to susanoo.absorb, unless the Susanoo
        // guards the source completely.
        if (form() == 1 && susanooStanding() && susanoo != null) {
            // The Susanoo guards some sources fully and takes most of the rest.
            if (susanoo.guards(source)) return 0;
            susanoo.absorb(amount * 0.85f);
            return amount * 0.15f;
        }
        return amount;
    }

    /** Phase one: a three-hit combo, or sometimes a heavy hit, is dodged with a
     *  substitution (limited uses, 300 tick cooldown). */
    private boolean trySubstitute(ServerPlayer attacker, float amount, long now) {
        // Players start with times far in the past, so their first hits can never form a combo.
        long[] h = recentHits.computeIfAbsent(attacker.m_20148_(), k -> new long[] {-999, -999, -999});
        // After the shift, h[0] is the newest hit and h[2] the one two before it; this is recorded
        // even when no substitution is possible.
        h[2] = h[1];
        h[1] = h[0];
        h[0] = now;
        // Out of uses, on cooldown or exposed: the hit goes through.
        if (substitutions <= 0 || now < substitutionReadyAt || vis(VIS_EXPOSED)) return false;
        Move<?> cur = currentMove();
        if (cur != null && "substitution".equals(cur.id)) return true; // already substituting; eat it
        boolean combo = now - h[2] <= 40;            // three landed inside two seconds
        // Hits at 100, 120 and 135 give 135 - 100 = 35 and count as a combo; a heavy hit of 18 or
        // more triggers only 35% of the time.
        boolean heavy = amount >= 18f && f_19796_.m_188501_() < 0.35f;
        if (!combo && !heavy) return false;
        // Spends a use and starts the 300 tick cooldown: after a substitution at time 1000, the
        // next can come at 1300.
        substitutions--;
        substitutionReadyAt = now + 300;
        if (TRACE) WannabeBosses.LOGGER.info("[itaru] substitution against {} ({} left)",
                attacker.m_36316_().getName(), substitutions);
        // fightTick starts the move; VIS_PALE keeps later hits at zero until endPale.
        substituteNow = true;
        substituteFrom = attacker.m_20148_();
        setVis(VIS_PALE, true);
        interruptMove();
        return true;
    }

    @Nullable private UUID substituteFrom;
    /**
     * Player whose hits caused the last substitution; kept until the next one.
     */
    @Nullable public UUID substituteFrom() { return substituteFrom; }

    public void endPale() { setVis(VIS_PALE, false); }

    // ---- per-ability hooks ----

    /** Forwards Susanoo animation markers to the current move. */
    public void onSusanooMarker(String marker) {
        // Ignored when no ItaruMove runs or the context has no arena.
        if (currentMove() instanceof ItaruMove m && ctx.arena != null) m.onSusanooMarker(ctx, marker);
    }

    public void onGourdBroken(@Nullable ServerPlayer by) {
        if (by != null) ItaruAdvancements.award(by, "gourd_broken");
        if (currentMove() instanceof ItaruMove m && ctx.arena != null) m.onGourdBroken(ctx, by);
    }

    /** Every ended illusion queues a cough; breaking free exposes him for 30 ticks. */
    public void onIllusionEnded(ServerPlayer victim, boolean brokeFree) {
        pendingCough = true;
        if (brokeFree) expose(30);
    }

    /** Form two hits 20% harder. */
    public float hit(float base) {
        // A base of 10 hits for 10 in form one and 12 in form two.
        return base * (form() == 0 ? 1f : 1.2f);
    }

    // ---- death & feedback ----

    @Override
    protected void onDeathStart(DamageSource source) {
        // The stage switches without resetting stageTicks; death progress is counted by the
        // deathTicks argument instead.
        stage = Stage.DEATH;
        endMechanics();
        clearField();
        setVis(VIS_HIDDEN, false);
        setVis(VIS_PALE, false);
        // A killing source with the f_268738_ tag counts as an admin kill: no victory, and
        // deathTick resets the arena at once.
        adminKill = source.m_269533_(DamageTypeTags.f_268738_);
        if (susanoo != null) susanoo.playClip("fade");
        if (m_9236_() instanceof ServerLevel sl) {
            var a = arena();
            if (a != null && !adminKill) {
                ArenaManager.get(sl).victory(sl, a);
                if (cinematicsOn() && CinematicScript.get("wannaboss:itaru_death") != null) {
                    CinematicService.play(
                            sl, a, "wannaboss:itaru_death", this, this::cue, () -> {});
                }
            }
            playClip("death_fall");
        }
    }

    private boolean adminKill;

    @Override
    protected boolean deathTick(int deathTicks) {
        // Off the server, the death ends only after DEATH_TICKS.
        if (!(m_9236_() instanceof ServerLevel sl)) return deathTicks >= DEATH_TICKS;
        var a = arena();
        if (adminKill) {
            if (susanoo != null) susanoo.m_146870_();
            if (a != null) ArenaManager.get(sl).reset(sl, a, "boss killed by command");
            return true;
        }
        List<ServerPlayer> watchers = a == null ? List.of() : participants(sl, a);
        // Death timeline: 40 offer and the Susanoo removed, 70 and 140 death lines when no
        // cinematic plays, 200 crow departure and hidden, 260 victory finished.
        switch (deathTicks) {
            case 40 -> {
                playClip("death_offer");
                if (susanoo != null) susanoo.m_146870_();
            }
            case 70 -> { if (!cinematicsOn()) CoreFx.screen(watchers, ScreenPacket.line("line.wannaboss.itaru.death_1", "speaker.wannaboss.itaru", 70)); }
            case 140 -> { if (!cinematicsOn()) CoreFx.screen(watchers, ScreenPacket.line("line.wannaboss.itaru.death_2", "speaker.wannaboss.itaru", 80)); }
            case 200 -> {
                CoreFx.play(sl, "itaru:crow_departure", m_20182_().m_82520_(0, 1, 0));
                setVis(VIS_HIDDEN, true);
            }
            default -> { }
        }
        if (deathTicks >= DEATH_TICKS) {
            if (a != null) ArenaManager.get(sl).finishVictory(sl, a);
            return true;
        }
        return false;
    }

    private static final int DEATH_TICKS = 260;

    /** Hurt uses his own sound; there is no death sound. */
    protected SoundEvent m_7975_(DamageSource source) {
        return ItaruSounds.get("hurt");
    }

    protected SoundEvent m_5592_() { return null; }

    protected float m_6121_() { return 0.8f; }

    /** Developer hook: jump straight to a phase. */
    public boolean devPhase(String phase, @Nullable ServerPlayer by) {
        // Refused without an arena or while flag 16 is set; unknown phase names return false.
        if (ctx.arena == null || flag(16)) return false;
        float max = m_21233_();
        switch (phase) {
            case "transform" -> {
                // Health is set to half with a crossed count of 1, then the transformation starts.
                setHealthUnclamped(max * 0.5f, 1);
                beginTransformation();
            }
            case "p2" -> {
                setHealthUnclamped(max * 0.5f, 1);
                beginTransformation();
                // The tick handler raises stageTicks to 240 before transformTick, which then ends
                // the transformation. The tick-40 form switch (with its bar) and tick-70 Susanoo are
                // skipped, so they are done here.
                stageTicks = 239; // the next tick finishes the transformation
                f_19804_.m_135381_(DATA_FORM, (byte) 1);
                setBarTitle(Component.m_237115_("boss.wannaboss.itaru.p2"));
                bossEvent.m_6451_(BossEvent.BossBarColor.RED);
                raiseSusanoo(1, null);
            }
            // The crossed count is the number of thresholds at or above the new health: 35% passes
            // 50% and 35%, so 2, and 10% passes all four.
            case "surge2" -> { devToForm2(max * 0.35f, 2); beginSurge(2); }
            case "surge3" -> { devToForm2(max * 0.2f, 3); beginSurge(3); }
            case "final" -> { devToForm2(max * 0.1f, 4); beginFinalStand(); }
            case "death" -> {
                // Needs a player so the kill counts as theirs, and outside battle one in the fight,
                // since hits from anyone else are dropped.
                if (by == null || !battle() && !ctx.arena.isParticipant(by.m_20148_())) return false;
                interruptMove();
                substitutions = 0;
                setFlag(1, false);
                // Health 1 with every threshold counted as crossed, then a 50-point player attack
                // from by goes through the normal damage path.
                setHealthUnclamped(1f, phaseThresholds().length);
                m_6469_(m_269291_().m_269075_(by), 50f);
            }
            default -> { return false; }
        }
        return true;
    }

    private void devToForm2(float health, int crossed) {
        interruptMove();
        // The form and bar title change only while he is still in form one.
        if (form() == 0) {
            f_19804_.m_135381_(DATA_FORM, (byte) 1);
            setBarTitle(Component.m_237115_("boss.wannaboss.itaru.p2"));
        }
        // Earlier stages jump to P2; P2 and FINAL keep their stage.
        if (stage == Stage.TRANSFORM || stage == Stage.P1 || stage == Stage.INTRO) {
            stage = Stage.P2;
            stageTicks = 0;
            setFlag(1, false);
        }
        // Raises the shell at stage 1 or higher if none is alive; the surge or final stand that
        // follows sets the higher stage.
        if (susanoo() == null) raiseSusanoo(Math.max(1, susanooStage), null);
        setHealthUnclamped(health, crossed);
    }

    /** Dev: the move ids in this boss's kit. */
    public List<String> moveIds() {
        return selector.moves().stream().map(m -> m.id).toList();
    }

    /** Dev: start a move now, bypassing canStart. */
    public void forceMoveNow(String id) {
        Move<?> m = selector.byId(id);
        if (m == null || ctx.arena == null || flag(16)) return;
        // A dev-forced collapse is not strain-caused.
        if ("strain_collapse".equals(id)) collapseFromStrain = false;
        interruptMove();
        startMove(m, ctx);
    }

    /** Starts a move only if it can start now. */
    public boolean forceMove(String id) {
        Move<?> m = selector.byId(id);
        // Unlike forceMoveNow, this does not interrupt the running move.
        if (m != null && ctx.arena != null && m.canStart(ctx)) {
            startMove(m, ctx);
            return true;
        }
        return false;
    }

    public void devSetStrain(float value) {
        setStrain(value);
    }

    // ---- BarrierSource ----

    @Override
    public String barrierStyle() {
        // An empty string means no barrier: the arena bit must be set, flag 16 off and battle()
        // false.
        return vis(VIS_ARENA) && !flag(16) && !battle() ? "itaru:ash_veil" : "";
    }

    @Override public double barrierCenterX() { return f_19804_.m_135370_(DATA_ARENA_X); }

    @Override public double barrierCenterZ() { return f_19804_.m_135370_(DATA_ARENA_Z); }

    @Override public double barrierFloorY() { return f_19804_.m_135370_(DATA_ARENA_Y); }

    /**
     * One block beyond the fight radius.
     */
    @Override public float barrierRadius() { return FIGHT_RADIUS + 1f; }

    @Override public float barrierHeight() { return DOME_HEIGHT; }

    // ---- persistence ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the form is written here; strain, stage and Susanoo state are not in this tag.
        tag.m_128344_("Form", (byte) form());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Restores the form byte so a reloaded boss keeps form two's form value.
        f_19804_.m_135381_(DATA_FORM, tag.m_128445_("Form"));
    }

    /** The body always follows his yaw; turning is done by steer(). */
    protected float m_5632_(float bodyTarget, float walked) {
        // Body yaw is pinned to his yaw on every call.
        f_20883_ = m_146908_();
        return walked;
    }

    /** Yaw difference from his facing to a world point. */
    public float angleTo(Vec3 p) {
        // The atan2 of dz and dx in degrees, minus 90, turns a direction into a yaw: a point due
        // +Z gives 0 and one due +X gives -90. His yaw is then subtracted and the difference goes
        // through Mth.m_14177_.
        float want = (float) (Mth.m_14136_(p.f_82481_ - m_20189_(), p.f_82479_ - m_20185_()) * (180F / Math.PI)) - 90F;
        return Mth.m_14177_(want - m_146908_());
    }

    /** From Susanoo stage 2 on, while it stands, gazes come from its eyes. */
    public Vec3 gazeEyes() {
        SusanooEntity s = susanoo();
        // Stage 1 shells and broken ones leave the gaze at his own eye position.
        return s != null && !susanooShattered && susanooStage >= 2 ? s.eyes() : m_146892_();
    }

    /** Unbroken line of sight to a player. */
    public boolean sees(ServerPlayer p) {
        Vec3 from = m_146892_();
        Vec3 to = p.m_146892_();
        // A ray from his eyes to the player's eyes, tested against block colliders and ignoring
        // fluids; MISS means nothing was in the way.
        return m_9236_().m_45547_(new ClipContext(
                from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).m_6662_()
                == HitResult.Type.MISS;
    }
}
