package com.dorbefen.wannaboss.nyx.entity;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.arena.ArenaState;
import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.cinematic.CinematicService;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.fx.ScreenPacket;
import com.dorbefen.wannaboss.nyx.NyxAdvancements;
import com.dorbefen.wannaboss.nyx.ai.DamageAware;
import com.dorbefen.wannaboss.nyx.ai.DomainGauntlet;
import com.dorbefen.wannaboss.nyx.ai.LastVigil;
import com.dorbefen.wannaboss.nyx.ai.Mechanic;
import com.dorbefen.wannaboss.nyx.ai.NyxMoves;
import com.dorbefen.wannaboss.nyx.ai.Veilward;
import com.dorbefen.wannaboss.nyx.anim.NyxAnims;
import com.dorbefen.wannaboss.nyx.sound.NyxSounds;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Nyx: an aerial boss that glides toward a goal position and faces her
 * target instead of walking. Form 1 fights until 50 % health, where the
 * Domain Break starts; the reveal then turns her into Form 2. At 15 % the
 * Final Stand (Last Vigil) begins.
 */
public class NyxEntity extends BossEntity {

    // Boss type id.
    public static final ResourceLocation TYPE = WannabeBosses.id("nyx");

    public enum Stage { INTRO, F1, DOMAIN, F2, FINAL, DEATH }

    /** Synced form: 0 = Form 1, 1 = Form 2. */
    private static final EntityDataAccessor<Byte> DATA_FORM =
            SynchedEntityData.m_135353_(NyxEntity.class, EntityDataSerializers.f_135027_);
    /** Synced visual state bits, see the VIS_* constants. */
    private static final EntityDataAccessor<Byte> DATA_VIS =
            SynchedEntityData.m_135353_(NyxEntity.class, EntityDataSerializers.f_135027_);

    /**
     * Each flag is a single bit of the synced byte, so new flags must fit in the low 8 bits.
     */
    public static final int VIS_GLAIVE_AWAY = 0x01;
    public static final int VIS_HIDDEN = 0x02;
    public static final int VIS_DOMAIN = 0x04;
    public static final int VIS_WARD = 0x08;

    /** Form 1 hitbox. */
    static final EntityDimensions F1_SIZE = EntityDimensions.m_20395_(1.2F, 3.6F);
    /** Form 2 hitbox. */
    static final EntityDimensions F2_SIZE = EntityDimensions.m_20395_(1.8F, 5.4F);

    private Stage stage = Stage.INTRO;
    private int stageTicks;
    /** Rhythm-sync origin tick. */
    private long beatOrigin;

    // ── Glide goal, consumed by steer() each tick ────────────────────
    @Nullable private Vec3 goal;
    private double goalSpeed = 0.12;
    private double goalAccel = 0.02;
    private float turnRate = 6.0f;
    /** While held, the body keeps its yaw instead of turning to the target. */
    private boolean facingHeld;

    /** Strafe direction while circling the target; flips every 80-140 idle ticks. */
    private float strafeSign = 1.0f;
    private int strafeFlip;

    /**
     * Dev isolation: while set, she picks no new moves on her own and hovers
     * at the arena center between moves.
     */
    public boolean devHold;

    /** Recent impact points (x, z, radius, tick), newest first. */
    private final ArrayDeque<double[]> impacts = new ArrayDeque<>();

    /** Active field mechanics, ticked every fight tick. */
    private final List<Mechanic> mechanics = new ArrayList<>();

    private boolean introOver;
    private boolean descending;

    public NyxEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        // register every Nyx move with the selector
        NyxMoves.register(this, this.selector);
    }

    /**
     * Max health 1800 must stay equal to baseHealth().
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1800.0D)
                .m_22268_(Attributes.f_22284_, 12.0D)
                .m_22268_(Attributes.f_22285_, 4.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.30D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22281_, 16.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_FORM, (byte) 0);
        this.f_19804_.m_135372_(DATA_VIS, (byte) 0);
    }

    /** Current form: 0 = Form 1, 1 = Form 2. */
    public int form() { return this.f_19804_.m_135370_(DATA_FORM); }

    /**
     * True if any of the given bits is set.
     */
    public boolean vis(int bit) { return (this.f_19804_.m_135370_(DATA_VIS) & bit) != 0; }

    /**
     * Read-modify-write on the synced byte. For example, 0x05 with VIS_DOMAIN cleared becomes
     * 0x01.
     */
    public void setVis(int bit, boolean on) {
        byte b = this.f_19804_.m_135370_(DATA_VIS);
        this.f_19804_.m_135381_(DATA_VIS, (byte) (on ? (b | bit) : (b & ~bit)));
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_FORM.equals(key)) this.m_6210_(); // re-read m_6972_ so the hitbox follows the form
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Any form other than 0 uses the Form 2 size.
        return form() == 0 ? F1_SIZE : F2_SIZE;
    }

    public Stage stage() { return stage; }

    @Override public ResourceLocation bossType() { return TYPE; }

    @Override protected AnimLibrary library() {
        return form() == 0 ? NyxAnims.F1 : NyxAnims.F2;
    }

    @Override protected Component bossTitle() {
        // The Form 2 title is set later by beginReveal.
        return Component.m_237115_("boss.wannaboss.nyx.f1");
    }

    @Override protected BossEvent.BossBarColor barColor() { return BossEvent.BossBarColor.BLUE; }

    /** 50 % → Domain Break; 15 % → Final Stand. */
    @Override protected float[] phaseThresholds() { return new float[] { 0.50f, 0.15f }; }

    @Override protected float baseHealth() { return 1800f; }

    @Override protected String barStyle() { return "wannaboss:nyx"; }

    @Override
    protected void onPhaseThreshold(int index) {
        if (index == 0) this.beginDomain();
        else this.beginFinalStand();
    }

    @Override
    protected void summonedWithoutArena(ServerLevel level) {
        Player near = level.m_45930_(this, 48.0);
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            if (near != null) {
                near.m_5661_(Component.m_237115_("ritual.wannaboss.peaceful").m_130940_(ChatFormatting.GRAY), true);
            }
            return;
        }
        float yaw = near != null ? near.m_146908_() : this.m_146908_();
        // The arena floor is placed half a block below her feet, with the nearest player's yaw
        // when there is one.
        ArenaDef def = new ArenaDef(TYPE,
            BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.5, this.m_20189_()),
            25, 30, yaw);
        StringBuilder why = new StringBuilder();
        // summonBattle writes the failure reason into why; it is shown only when a player is
        // nearby.
        if (NyxArena.summonBattle(level, def, this, why) == null && near != null) {
            near.m_5661_(Component.m_237113_(why.toString()).m_130940_(ChatFormatting.RED), true);
        }
    }

    // ── Cinematic hooks ──────────────────────────────────────────────

    /**
     * Starts the intro: she glides in while the intro cinematic plays. Without
     * a server level or arena the intro counts as over at once.
     */
    public void beginIntro() {
        this.stage = Stage.INTRO;
        this.stageTicks = 0;
        this.introOver = false;
        this.descending = false;
        this.setFlag(0x01, true); // gliding
        this.playClip("glide");
        ArenaInstance a = this.arena();
        if (this.m_9236_() instanceof ServerLevel sl && a != null) {
            CinematicService.play(sl, a, "nyx:intro", this,
                    this::introCue, () -> this.introOver = true);
        } else {
            this.introOver = true;
        }
    }

    private void introCue(String cue) {
        switch (cue) {
            // start moving down to the staging point
            case "descend" -> this.descending = true;
            case "aggro" -> this.playClip("aggro");
            default -> { }
        }
    }

    /** True when cinematics are skipped: battle mode, or disabled in the config. */
    private boolean noCinematics() {
        return battle()
                || !CoreConfig.safe(CoreConfig.CINEMATICS_ENABLED, true);
    }

    /** Pins the body yaw to the entity yaw. */
    @Override
    protected float m_5632_(float bodyTarget, float walked) {
        this.f_20883_ = this.m_146908_();
        return walked;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // With flag 0x10 set, or without an arena, nothing below runs, not even steer().
        if (!(this.m_9236_() instanceof ServerLevel sl) || this.flag(0x10)) return;

        ArenaInstance a = this.arena();
        if (a == null) return;
        this.stageTicks++;

        if (stage == Stage.INTRO && a.state() == ArenaState.STARTING) {
            // staging point inside the arena
            Vec3 floor = this.battle()
                    ? new Vec3(a.def.centerVec().f_82479_, a.def.floorY(),
                            a.def.centerVec().f_82481_)
                    : a.def.toWorld(0, 0, 7);
            // Before the descend cue she has no goal, so steer() only damps her motion.
            if (descending || introOver) this.hoverAt(floor, 0.22);

            // Distance is measured to the floor height, not floor.y, and in three dimensions, so
            // she must also have come down within 1.5 blocks.
            boolean landed = this.m_20182_().m_82554_(
                    new Vec3(floor.f_82479_, a.def.floorY(), floor.f_82481_)) < 1.5;
            // She leaves the intro once the cinematic is over and she has either landed or spent
            // 120 ticks. At 300 ticks she leaves anyway, even if the cinematic never reports its
            // end. At 20 ticks per second that is 6 s and 15 s.
            if ((introOver && (landed || stageTicks > 120)) || stageTicks > 300) {
                if (!landed) this.m_6021_(floor.f_82479_, a.def.floorY(), floor.f_82481_);
                this.setFlag(0x01, false);
                this.stage = Stage.F1;
                this.stageTicks = 0;
                this.beatOrigin = sl.m_46467_(); // the rhythm starts with the fight
                ArenaManager.get(sl).activate(sl, a);
            }
        }

        // glide toward the current goal and face the target
        this.steer();
    }

    /**
     * Set -Dwannaboss.capture to log every move start together with the
     * boss's stage, health and target distance.
     */
    static final boolean TRACE = System.getProperty("wannaboss.capture") != null;
    private int farTicks;

    @Override
    public void startMove(Move<?> m, MoveContext c) {
        super.startMove(m, c);
        if (TRACE) {
            WannabeBosses.LOGGER.info(
                    "[nyx] t={} stage={} hp={}/{} (eff {}) move={} target={} dist={}",
                    c.now, stage, (int) this.m_21223_(), (int) this.m_21233_(),
                    (int) this.effectiveMaxHealth(),
                    m.id, c.target == null ? "-" : c.target.m_7755_().getString(),
                    c.target == null ? -1 : (int) c.targetDistance(this));
        }
    }

    @Override
    protected void fightTick(MoveContext c) {
        // Mechanics tick in every stage, including the domain, whose gauntlet is one of them.
        this.tickMechanics(c);
        switch (this.stage) {
            case F1, F2 -> {
                // in Form 1, a target that stays far away triggers the moonpath
                if (this.stage == Stage.F1 && !this.devHold) this.chaseFar(c);
                // Under devHold a move already running still finishes, but none is picked.
                var m = (!this.devHold || this.currentMove() != null)
                        ? this.runMoves(c, this.beatTicks(), this.beatOrigin)
                        : null;
                if (m == null) this.poisedPositioning(c);
            }
            case FINAL -> {
                var m = (!this.devHold || this.currentMove() != null)
                        ? this.runMoves(c, this.beatTicks(), this.beatOrigin)
                        : null;
                if (m == null) {       // idle: hover over the center in the unmaking clip
                    // The hover goal is set every idle tick, before the early return. steer()
                    // clears the goal each tick, so skipping it would let her drift.
                    this.hoverAt(new Vec3(c.center().f_82479_, c.floorY(),
                            c.center().f_82481_), 0.1);
                    // Restarting the clip every tick would keep it at its first frame, so it is
                    // started only when another clip, or none, is playing.
                    if (this.currentClip() != null && "unmaking".equals(this.currentClip().id)) return;
                    this.playClip("unmaking");
                }
            }
            case DOMAIN -> this.domainTick(c); // no move selection during the domain
            default -> { }
        }
    }

    /**
     * If the target stays 15 or more blocks away for 30 ticks while she is
     * idle, she starts the moonpath move as soon as it is ready.
     */
    private void chaseFar(MoveContext c) {
        if (c.target == null || c.targetDistance(this) < 15.0) {
            this.farTicks = 0;
            return;
        }
        // The counter keeps rising while a move or recovery is running. Once she is free and past
        // 30 ticks, moonpath is tried every tick until it starts.
        if (++this.farTicks < 30 || this.currentMove() != null || this.recovery > 0) return;
        var m = this.selector.byId("moonpath");
        if (m != null && this.selector.ready(m, c.now) && m.canStart(c)) {
            this.farTicks = 0;
            this.startMove(m, c);
        }
    }

    /** Beat length in ticks for the current form; 0 when rhythm sync is off. */
    public float beatTicks() {
        if (!CoreConfig.safe(CoreConfig.RHYTHM_SYNC, true)) return 0.0f;
        // 16.666666 ticks per beat is 72 beats per minute at 20 ticks per second (1200 / 16.67).
        // The 12.5 of Form 2 gives 96.
        return this.form() == 0 ? 16.666666f : 12.5f;
    }

    public long beatOrigin() { return this.beatOrigin; }

    // ── Animation markers → sounds ───────────────────────────────────

    @Override
    protected void onAnimMarker(String marker) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        AnimClip c = this.currentClip();
        // With no clip, the id is empty and every clip comparison below is false.
        String cid = c == null ? "" : c.id;
        String s = switch (marker) {
            case "smear" -> cid.equals("lash_low") ? "lash_low"
                    : cid.equals("lash_high") ? "lash_high" : "glaive_swing";
            case "glint" -> "glaive_catch";
            case "vanish" -> "blink_out";
            case "appear" -> "blink_in";
            case "beat" -> "star_whistle";
            case "release" -> "seeker_launch";
            case "spark" -> cid.equals("gravemoon_rise") ? "gravemoon_pull" : "orb_spark";
            case "throw" -> "glaive_throw";
            case "catch" -> "glaive_catch";
            case "crack" -> "vessel_crack";
            case "roar" -> "emerge_roar";
            case "chatter" -> "orb_chatter";
            case "moons" -> "orrery_moons";
            case "snuff" -> "eclipse";
            case "holes" -> "hole_open";
            case "devour" -> "devour_tide";
            case "strike" -> "lanes_strike";
            case "tell" -> cid.equals("pose_gleam") ? "gleam"
                         : cid.equals("pose_gloom") ? "gloom" : null;
            case "wave" -> "vesper_wave";
            case "drag" -> "maw_drag";
            case "ward" -> "ward_raise";
            case "pulse" -> "gravemoon_slam";
            case "echo" -> "pursuant_rise";
            case "rewind" -> "rewind";
            case "hit" -> cid.equals("maw_whip") ? "maw_slam"
                   : cid.equals("rend_in") ? "rend_tear" : null;
            case "seed" -> "blossom_seed";
            case "rift" -> "meteor_rift";
            case "invert" -> "invert";
            case "beam" -> "tide_beam";
            case "mourner" -> "mourner_sing";
            case "birth" -> "voidling_birth";
            case "place" -> "tide_place";
            case "merge" -> "tide_beam";
            case "copies" -> "copies_rise";
            case "nodes" -> "lattice_nodes";
            case "ignite" -> "thread_ignite";
            default -> null;
        };
        if (s != null) NyxSounds.play(sl, this.m_20182_().m_82520_(0, this.m_20206_() * 0.6, 0), s, 2.5f, 0.95f + this.f_19796_.m_188501_() * 0.1f);
    }

    /** Plays a Nyx sound at a point with a slight pitch variation. */
    public void sound(Vec3 at, String name, float volume) {
        if (this.m_9236_() instanceof ServerLevel sl) {
            NyxSounds.play(sl, at, name, volume, 0.95f + this.f_19796_.m_188501_() * 0.1f);
        }
    }

    /** Records an impact point; only the latest 24 are kept. */
    public void noteImpact(double x, double z, float radius) {
        // The tick is stored as a double; tick counts stay exact there, so the age check below is
        // not affected.
        this.impacts.addFirst(new double[] {
                x, z, radius, this.m_9236_().m_46467_() });
        while (this.impacts.size() > 24) this.impacts.removeLast();
    }

    /** Impacts newer than maxAge ticks, newest first. */
    public List<double[]> recentImpacts(long now, int maxAge) {
        List<double[]> out = new ArrayList<>();
        for (double[] i : this.impacts) {
            // Inclusive: an impact exactly maxAge ticks old is still returned.
            if (now - (long) i[3] <= maxAge) out.add(i);
        }
        return out;
    }

    public void addMechanic(Mechanic m) { this.mechanics.add(m); }

    public boolean hasMechanic(Class<? extends Mechanic> kind) {
        for (Mechanic m : this.mechanics) if (kind.isInstance(m)) return true;
        return false;
    }

    private void tickMechanics(MoveContext c) {
        // The index steps back after a removal so the element that slides into slot i is not
        // skipped. The list size is re-read every pass, so a mechanic added while ticking runs in
        // this same pass. end() is called only after removal, so it may add mechanics without
        // being ticked or ended twice.
        for (int i = 0; i < this.mechanics.size(); i++) {
            Mechanic m = this.mechanics.get(i);
            if (m.tick(c)) {
                this.mechanics.remove(i--);
                m.end(c, false);
            }
        }
    }

    /**
     * Ends all mechanics as interrupted. Without an arena they are dropped
     * without being ended.
     */
    public void endMechanics() {
        // Without an arena the mechanics are dropped and end() is never called.
        if (this.mechanics.isEmpty() || this.ctx.arena == null) {
            this.mechanics.clear();
            return;
        }
        // Copying and clearing before the end calls lets end() add new mechanics. Those land in
        // the emptied list and survive, rather than being ended in this sweep.
        List<Mechanic> copy = new ArrayList<>(this.mechanics);
        this.mechanics.clear();
        for (Mechanic m : copy) m.end(this.ctx, true);
    }

    /** On the server, ends all mechanics when she is removed. */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Mechanics exist only on the server side.
        if (!this.m_9236_().f_46443_) this.endMechanics();
        super.m_142687_(reason);
    }

    // ── The Domain Break + Mirror Reveal ─────────────────────────────

    /** Ticks since the reveal started; -1 while no reveal is running. */
    private int revealTicks = -1;
    @Nullable private LastVigil lastVigil;
    /** The running domain gauntlet, if any. */
    @Nullable private DomainGauntlet domain;
    private boolean revealOver;

    /**
     * The move, old mechanics and hazards are cleared before the gauntlet is added, so
     * endMechanics cannot end the new gauntlet.
     */
    protected void beginDomain() {
        this.interruptMove();
        this.endMechanics();
        this.clearField();
        this.stage = Stage.DOMAIN;
        this.stageTicks = 0;
        this.revealTicks = -1;         // beginReveal starts the reveal
        this.setFlag(0x01, true);
        this.setVis(VIS_GLAIVE_AWAY, false);
        this.setVis(VIS_HIDDEN, false);
        this.setVis(VIS_WARD, false);
        this.holdFacing(false);
        if (this.form() == 0) this.playClip("crack");   // the Form 2 library has no crack

        this.domain = new DomainGauntlet(this, this.ctx);
        this.addMechanic(this.domain);

        ArenaInstance a = this.arena();
        if (this.m_9236_() instanceof ServerLevel sl && a != null) {
            // Captured so the callback can tell whether this gauntlet is still current.
            // beginReveal nulls the field and a later beginDomain replaces it, and either one
            // stops this open. Without a server level or arena the gauntlet is still added but
            // never opened.
            final DomainGauntlet g = this.domain;
            CinematicService.play(sl, a, "nyx:domain_break", this, cue -> {
                if ("open_sky".equals(cue)) {
                    this.setVis(VIS_DOMAIN, true);
                    this.sound(this.m_20182_().m_82520_(0, 3, 0), "domain_open", 4.0f);
                }
            }, () -> {
                // open the gauntlet only if it is still the current one
                if (g == this.domain && this.ctx.arena != null) g.open(this.ctx);
            });
        }
    }

    /** Domain stage: she hovers over the center; once the reveal runs, it leads into Form 2. */
    private void domainTick(MoveContext c) {
        this.hoverAt(new Vec3(c.center().f_82479_, c.floorY(), c.center().f_82481_), 0.12);
        this.setTurnRate(3.0f);

        if (this.revealTicks < 0) return; // reveal not started yet
        this.revealTicks++;
        // The line is sent only without cinematics; otherwise the reveal cinematic carries it.
        if (this.noCinematics() && this.revealTicks == 50) {
            screenAll(c, ScreenPacket.line("line.wannaboss.nyx.form2", "speaker.wannaboss.nyx", 70));
        }
        // Form 2 starts once the cinematic has ended and at least 90 ticks have passed, or after
        // 200 ticks in any case.
        if ((this.revealOver && this.revealTicks >= 90) || this.revealTicks >= 200) {
            this.stage = Stage.F2;
            this.stageTicks = 0;
            this.revealTicks = -1;
            this.setFlag(0x01, false);
            this.beatOrigin = c.now;           // the Form 2 rhythm starts now
            this.setRecovery(20);
        }
    }

    /**
     * The Mirror Reveal: ends the domain, plays the reveal cinematic and
     * switches her to Form 2. Ignored while a Form 2 reveal is already running.
     */
    public void beginReveal() {
        // Only a Form 2 reveal that is still counting blocks a repeat call. From Form 1 a second
        // call restarts the reveal. Once the reveal has finished and the counter is back at -1, a
        // call runs everything again, including the advancement.
        if (this.form() == 1 && this.revealTicks >= 0) return;
        this.revealTicks = 0;
        this.revealOver = false;
        // Clearing the field also stops a pending domain-break callback from opening the gauntlet.
        this.domain = null;
        this.setVis(VIS_DOMAIN, false);

        ArenaInstance arenaNow = this.arena();
        if (this.m_9236_() instanceof ServerLevel sl && arenaNow != null) {
            CinematicService.play(sl, arenaNow, "nyx:reveal", this,
                    cue -> { }, () -> this.revealOver = true);
        } else {
            this.revealOver = true;
        }

        this.selector.restartSong();
        this.f_19804_.m_135381_(DATA_FORM, (byte) 1);
        this.switchLibrary(NyxAnims.F2);
        this.playClip("emerge");
        this.setBarTitle(Component.m_237115_("boss.wannaboss.nyx.f2"));
        this.bossEvent.m_6451_(BossEvent.BossBarColor.PURPLE);

        // Form 2 has more armor
        AttributeInstance armor = this.m_21051_(Attributes.f_22284_);
        if (armor != null) armor.m_22100_(16.0);

        if (this.noCinematics()) {
            screenAll(this.ctx, ScreenPacket.title("title.wannaboss.nyx.f2",
                    "subtitle.wannaboss.nyx.f2", 0xC23BFF, 60));
        }
        // award the advancement to every participant
        if (this.ctx.players != null) {
            for (var p : this.ctx.players) NyxAdvancements.award(p, "vessel_breaks");
        }
    }

    // ── Final Stand ──────────────────────────────────────────────────

    protected void beginFinalStand() {
        this.interruptMove();
        this.endMechanics();
        this.clearField();
        this.stage = Stage.FINAL;
        this.stageTicks = 0;
        // Any earlier Last Vigil was already ended by endMechanics above. Damage scaling reads
        // only this new one.
        this.lastVigil = new LastVigil(this, this.ctx);
        this.addMechanic(this.lastVigil);
        this.selector.restartSong();
        // 60 ticks of recovery before the first Final Stand move.
        this.setRecovery(60);   // one breath, then the unmaking
        this.playClip("unmaking");
    }

    /** Clears the arena hazards and dissolves this run's helpers. */
    private void clearField() {
        ArenaInstance a = this.arena();
        if (this.m_9236_() instanceof ServerLevel sl && a != null) {
            a.hazards.clear(sl);
            // Only helpers of this run within the arena bounds, grown by 16, are dissolved.
            for (NyxHelper h : sl.m_6443_(NyxHelper.class,
                    a.def.bounds(16), e -> e.runId().equals(this.runId))) {
                h.dissolve();
            }
        }
    }

    // ── Costs & targeting ────────────────────────────────────────────

    private static void screenAll(MoveContext c, ScreenPacket pkt) {
        if (c.players != null) CoreFx.screen(c.players, pkt);
    }

    @Override
    protected double cooldownMultiplier() {
        // In the final stand cooldowns are a quarter shorter; 40 ticks become 30.
        return super.cooldownMultiplier() * (this.stage == Stage.FINAL ? 0.75 : 1.0);
    }

    // ── Aerial body control — goals, not paths ───────────────────────

    /** Where the body glides this tick; cleared by steer() each tick. */
    public void moveGoal(Vec3 p, double speed, double accel) {
        this.goal = p;
        this.goalSpeed = speed;
        this.goalAccel = accel;
    }

    public void hoverAt(Vec3 p, double speed) { this.moveGoal(p, speed, 0.02); }

    public void holdFacing(boolean hold) { this.facingHeld = hold; }

    public void setTurnRate(float degPerTick) { this.turnRate = degPerTick; }

    /** Glides toward the arena-clamped goal and turns toward the target. */
    private void steer() {
        ArenaInstance a = this.arena();
        if (this.goal != null && a != null) {
            Vec3 g = this.clampToArena(this.goal, 2.0, 0.0);
            this.glideToward(g, this.goalSpeed, this.goalAccel);
        } else {
            // Scaling by 0.8 each tick leaves 0.8^10 ≈ 11 % of the speed after 10 ticks without a
            // goal.
            this.m_20256_(this.m_20184_().m_82490_(0.8)); // bleed off stray momentum
        }
        // Goals last one tick, so a move that stops calling moveGoal lets her slow down instead of
        // gliding on.
        this.goal = null; // the goal must be set again every tick

        if (!this.facingHeld) {
            var t = this.ctx.target;
            if (t != null && !this.flag(0x10)) this.faceToward(t.m_20182_(), this.turnRate);
        }
    }

    /** Idle positioning: keep a ring around the target and strafe sideways. */
    private void poisedPositioning(MoveContext c) {
        if (c.target == null) return;
        if (this.devHold) { // dev hold: stay at the arena center
            this.moveGoal(new Vec3(c.center().f_82479_, c.floorY(),
                    c.center().f_82481_), 0.12, 0.02);
            this.setTurnRate(5f);
            return;
        }
        Vec3 t = c.target.m_20182_();
        Vec3 me = this.m_20182_();
        Vec3 away = new Vec3(me.f_82479_ - t.f_82479_, 0, me.f_82481_ - t.f_82481_);
        double d = away.m_82553_();
        // Standing on the target leaves no direction, so +X is used instead of dividing by a
        // near-zero length.
        if (d < 1.0E-3) away = new Vec3(1, 0, 0);
        else away = away.m_82490_(1.0 / d);
        // ring radius per form
        double want = this.form() == 0 ? 7.0 : 8.0;

        // flip the strafe direction every 80-140 ticks
        if (++this.strafeFlip > 80 + this.f_19796_.m_188503_(60)) {
            this.strafeSign = -this.strafeSign;
            this.strafeFlip = 0;
        }
        // (-z, 0, x) turns the unit away vector a quarter turn, giving a side offset of length 2.
        // For example, away (1,0,0) with sign +1 gives (0,0,2).
        Vec3 side = new Vec3(-away.f_82481_, 0, away.f_82479_).m_82490_(this.strafeSign * 2.0);
        // Worked example in Form 1: target at (0,0,0) and her at (10,0,0) give away (1,0,0). The
        // goal is then 7 blocks out plus the side offset, (7,0,2).
        Vec3 g = t.m_82549_(away.m_82490_(want)).m_82549_(side);
        this.moveGoal(new Vec3(g.f_82479_, c.floorY(), g.f_82481_), 0.07, 0.012);
        this.setTurnRate(5f);
    }

    // ── Dev rituals ──────────────────────────────────────────────────

    /**
     * Jumps straight into a phase ("domain", "f2", "final" or "death") by
     * setting her health and starting that phase. Returns false for unknown
     * phases, without an arena, or while the 0x10 flag is set.
     */
    public boolean devPhase(String phase, @Nullable ServerPlayer by) {
        if (this.ctx.arena == null || this.flag(0x10)) return false;
        float max = this.m_21233_();
        switch (phase) {
            case "domain" -> { this.setHealthUnclamped(max * 0.5f, 1); this.beginDomain(); }
            case "f2" -> {
                this.setHealthUnclamped(max * 0.5f, 1);
                this.interruptMove();
                this.endMechanics();
                this.clearField();
                // The stage is set by hand instead of through beginDomain, so no gauntlet is
                // created. domainTick then carries the reveal into Form 2. stageTicks is not reset
                // here.
                this.stage = Stage.DOMAIN;
                this.setFlag(0x01, true);
                this.setVis(VIS_DOMAIN, true);
                this.beginReveal();
            }
            case "final" -> {
                // Only the form, animation library and bar title are switched here. Armor, bar
                // colour and the emerge clip are left as they are.
                if (this.form() == 0) {
                    this.f_19804_.m_135381_(DATA_FORM, (byte) 1);
                    this.switchLibrary(NyxAnims.F2);
                    this.setBarTitle(Component.m_237115_("boss.wannaboss.nyx.f2"));
                }
                this.setFlag(0x01, false);
                this.setVis(VIS_DOMAIN, false);
                this.setHealthUnclamped(max * 0.15f, 2);
                this.beginFinalStand();
            }
            case "death" -> {
                // The kill needs a player damage source, and outside battle one in the fight, since
                // hits from anyone else are dropped.
                if (by == null || !this.battle() && !this.ctx.arena.isParticipant(by.m_20148_())) return false;
                this.setFlag(0x01, false);
                this.setHealthUnclamped(1, this.phaseThresholds().length);
                // 50 damage against 1 health kills her through the normal death path; the answer is
                // whether that hit landed.
                return this.m_6469_(this.m_269291_().m_269075_(by), 50);
            }
            default -> { return false; }
        }
        return true;
    }

    /** Ids of all registered moves. */
    public List<String> moveIds() { return this.selector.moves().stream().map(m -> m.id).toList(); }

    /**
     * Starts a move immediately if it can start, without waiting for the
     * selector's cooldowns.
     */
    public boolean forceMove(String id) {
        var m = this.selector.byId(id);
        // Cooldown readiness is skipped, but canStart still applies.
        if (m == null || this.ctx.arena == null || !m.canStart(this.ctx)) return false;
        this.startMove(m, this.ctx);
        return true;
    }

    // ── Combat-side hooks ────────────────────────────────────────────

    @Override
    protected float modifyIncomingDamage(DamageSource source, ServerPlayer attacker, float amount) {
        // glaive thrown away: she takes more damage
        if (this.vis(VIS_GLAIVE_AWAY)) amount *= 1.25f;
        // The multipliers stack. With the glaive away and flag 0x02 set, 10 damage becomes 10 ×
        // 1.25 × 1.30 = 16.25.
        if (this.flag(0x02)) amount *= 1.30f;
        // Last Vigil scales damage per attacker
        if (this.stage == Stage.FINAL && this.lastVigil != null) {
            amount *= this.lastVigil.damageBonus(attacker);
        }
        // the running move may react to the hit
        if (this.currentMove() instanceof DamageAware d
                && this.ctx.arena != null) {
            amount = d.onBossHurt(this.ctx, attacker, source, amount);
        }
        return amount;
    }

    /** Damage from non-player attackers; a running Veilward scales it. */
    @Override
    protected float modifyIncomingMobDamage(DamageSource source, LivingEntity attacker, float amount) {
        if (this.vis(VIS_GLAIVE_AWAY)) amount *= 1.25f;
        if (this.flag(0x02)) amount *= 1.30f;
        // Last Vigil scaling applies to player hits only; mob damage gets the Veilward scale
        // instead.
        if (this.currentMove() instanceof Veilward w) {
            amount *= w.wardScale();
        }
        return amount;
    }

    /** Outgoing damage: Form 2 hits 30 % harder. */
    public float hit(float base) { return base * (this.form() == 0 ? 1.0f : 1.3f); }

    // ── Death ────────────────────────────────────────────────────────

    @Override
    protected void onDeathStart(DamageSource source) {
        this.stage = Stage.DEATH;
        this.endMechanics();
        this.clearField();
        this.adminKill = source.m_269533_(DamageTypeTags.f_268738_);
        if (this.m_9236_() instanceof ServerLevel sl) {
            ArenaInstance a = this.arena();
            // a real kill counts as victory and plays the death cinematic
            if (a != null && !this.adminKill) {
                ArenaManager.get(sl).victory(sl, a);
                CinematicService.play(sl, a, "nyx:death", this, cue -> { }, () -> { });
            }
            // The clip is played only if the current library has it.
            if (this.animLibrary().index("death") >= 0) this.playClip("death");
        }
    }

    /**
     * Not saved, so it holds only for the death sequence of this load.
     */
    private boolean adminKill;

    private static final int DEATH_TICKS = 160;

    @Override
    protected boolean deathTick(int deathTicks) {
        if (this.m_9236_() instanceof ServerLevel sl) {
            ArenaInstance a = this.arena();
            // killed by command: reset the arena at once
            if (this.adminKill) {
                if (a != null) ArenaManager.get(sl).reset(sl, a, "boss killed by command");
                return true;
            }
            List<ServerPlayer> watchers = a == null ? List.of()
                    : ArenaManager.get(sl).participants(sl, a);
            // Death timeline in ticks: 1 implode sound, 20 shake, 60 first line, 96 dawn sound,
            // 100 tint and effect, 130 second line, 160 finish.
            switch (deathTicks) {
                case 1  -> this.sound(this.m_20182_().m_82520_(0, 3, 0), "death_implode", 4f);
                case 20 -> CoreFx.shake(sl, this.m_20182_(), 48.0, 1.0f, 24);
                case 60 -> {
                    if (this.noCinematics()) {
                        CoreFx.screen(watchers, ScreenPacket.line("line.wannaboss.nyx.death_1",
                                "speaker.wannaboss.nyx", 70));
                    }
                }
                case 96 -> this.sound(this.m_20182_().m_82520_(0, 3, 0), "first_dawn", 4f);
                case 100 -> {
                    CoreFx.screen(watchers, ScreenPacket.tint(0xFFE9B0, 0.35f, 30));
                    CoreFx.play(sl, "nyx:first_dawn", this.m_20182_().m_82520_(0, 2, 0));
                }
                case 130 -> {
                    if (this.noCinematics()) {
                        CoreFx.screen(watchers, ScreenPacket.line("line.wannaboss.nyx.death_2",
                                "speaker.wannaboss.nyx", 70));
                    }
                }
                default -> { }
            }
            if (deathTicks >= DEATH_TICKS) {
                // Fades the 0.35 tint from tick 100 back to zero over 60 ticks.
                CoreFx.screen(watchers, ScreenPacket.tint(0xFFE9B0, 0.0f, 60));
                if (a != null) ArenaManager.get(sl).finishVictory(sl, a);
                return true;
            }
        } else if (deathTicks >= DEATH_TICKS) {
            return true;
        }
        return false;
    }

    // ── Save ─────────────────────────────────────────────────────────

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the form is saved. The stage and timers restart from their defaults after loading.
        tag.m_128344_("Form", (byte) this.form());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(DATA_FORM, tag.m_128445_("Form"));
    }

    // ── Movement-side helper ─────────────────────────────────────────

    /** Yaw difference in degrees from her facing to a point. */
    public float angleTo(Vec3 p) {
        // 57.2957… is 180/π, turning radians into degrees. Subtracting 90 lines the angle up with
        // yaw, where 0 faces +Z.
        float want = (float) (Mth.m_14136_(p.f_82481_ - this.m_20189_(),
                p.f_82479_ - this.m_20185_()) * 57.29577951308232) - 90F;
        return Mth.m_14177_(want - this.m_146908_());
    }
}
