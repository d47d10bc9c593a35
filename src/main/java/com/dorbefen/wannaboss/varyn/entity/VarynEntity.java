package com.dorbefen.wannaboss.varyn.entity;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.anim.BoneProbe;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.arena.ArenaState;
import com.dorbefen.wannaboss.core.battle.BattleFoes;
import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.cinematic.CinematicService;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.damage.CoreDamage;
import com.dorbefen.wannaboss.core.fight.FightState;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.fx.ScreenPacket;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.realm.SafeGround;
import com.dorbefen.wannaboss.core.telekinesis.Forces;
import com.dorbefen.wannaboss.core.telekinesis.Grip;
import com.dorbefen.wannaboss.varyn.VarynAdvancements;
import com.dorbefen.wannaboss.varyn.ai.CurrentMoves;
import com.dorbefen.wannaboss.varyn.ai.GripMove;
import com.dorbefen.wannaboss.varyn.ai.LastMoves;
import com.dorbefen.wannaboss.varyn.ai.VarynBreath;
import com.dorbefen.wannaboss.varyn.ai.VarynDuel;
import com.dorbefen.wannaboss.varyn.ai.VarynField;
import com.dorbefen.wannaboss.varyn.ai.VarynMove;
import com.dorbefen.wannaboss.varyn.ai.VarynMoveSet;
import com.dorbefen.wannaboss.varyn.ai.VarynSky;
import com.dorbefen.wannaboss.varyn.ai.VarynStar;
import com.dorbefen.wannaboss.varyn.ai.VarynWeight;
import com.dorbefen.wannaboss.varyn.anim.VarynAnims;
import com.dorbefen.wannaboss.varyn.command.FightCommands;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;
import com.dorbefen.wannaboss.varyn.rig.VarynRigs;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The Varyn boss: an intro, three acts joined by transitions, a final stand and a scripted death. */
public class VarynEntity extends BossEntity {

    public static final ResourceLocation TYPE = FalseSkyRealm.BOSS;

    /** Look state synced to the client. */
    private static final EntityDataAccessor<Byte> DATA_FORM =
            SynchedEntityData.m_135353_(VarynEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Byte> DATA_VIS =
            SynchedEntityData.m_135353_(VarynEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Integer> DATA_SLOT =
            SynchedEntityData.m_135353_(VarynEntity.class, EntityDataSerializers.f_135028_);
    /** Stage, synced for the client. */
    private static final EntityDataAccessor<Byte> DATA_STAGE =
            SynchedEntityData.m_135353_(VarynEntity.class, EntityDataSerializers.f_135027_);

    public static final int FORM_MASKED = 0, FORM_CRACKED = 1, FORM_UNMASKED = 2;

    /**
     * Flags share one synced byte, so each must be a distinct power of two of 128 or less.
     */
    public static final int VIS_BLADE_AWAY = 1, VIS_SHIELD = 2, VIS_GRIP = 4,
            VIS_HIDDEN = 8, VIS_PANEL = 16;

    public static final ResourceKey<DamageType> DMG_BLADE = CoreDamage.key("varyn_blade");
    public static final ResourceKey<DamageType> DMG_CURRENT = CoreDamage.key("varyn_current");
    public static final ResourceKey<DamageType> DMG_CRUSH = CoreDamage.key("varyn_crush");
    public static final float GUARD_BREAK = 8.0F;

    public enum Stage { INTRO, P1, BREAK, P2, CRACK, P3, PANEL, FINAL, DEATH }

    /** Set -Dwannaboss.capture to log each move Varyn starts and each hit he
     *  takes, with poise and stamina values. */
    public static final boolean TRACE = System.getProperty("wannaboss.capture") != null;

    private Stage stage = Stage.INTRO;
    private int stageTicks;
    private int slot = -1;

    public final VarynBreath breath = new VarynBreath();
    public final VarynDuel duel = new VarynDuel();
    public final VarynWeight weight = new VarynWeight();
    public final VarynSky sky = new VarynSky();
    public final VarynField field = new VarynField(this);
    public final VarynStar star = new VarynStar(this);

    private final BoneProbe probe = new BoneProbe(VarynRigs.VARYN);

    /** {deadline, task} pairs run on the fight tick. */
    private final java.util.List<Object[]> scheduled = new java.util.ArrayList<>();

    /** Position to close on, set by {@link #walkTo}; cleared each tick by steer. */
    @Nullable
    private Vec3 goal;
    private double goalSpeed;
    private float turnRate = 6f;
    private boolean facingHeld;

    /** Ticks waited since the last move started; past the breath's slack he
     *  acts off the beat. */
    private int beatWait;
    /** Kneel ticks left after his poise breaks; -1 when standing. */
    private int kneelLeft = -1;
    /** Exposed window and its extra incoming-damage multiplier. */
    private int staggerLeft;
    private float staggerBonus;

    /** Dev toggle: he starts no moves and only idles. */
    public boolean devHold;

    private final Set<UUID> worldStruck = new HashSet<>();
    private boolean worldsFell;

    public void markWorldStruck(ServerPlayer p) { worldStruck.add(p.m_20148_()); }

    public void markWorldsFell() { worldsFell = true; }

    /** True once the worlds fell and this player was never struck by them. */
    public boolean untouchedByWorlds(UUID id) { return worldsFell && !worldStruck.contains(id); }

    public VarynEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        VarynMoveSet.register(this, selector);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1024.0)
                .m_22268_(Attributes.f_22284_, 12.0)
                .m_22268_(Attributes.f_22285_, 4.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22277_, 80.0)
                .m_22268_(Attributes.f_22281_, 14.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_FORM, (byte) 0);
        f_19804_.m_135372_(DATA_VIS, (byte) 0);
        f_19804_.m_135372_(DATA_SLOT, -1);
        f_19804_.m_135372_(DATA_STAGE, (byte) 0);
    }

    // ---- synced state ----

    public int form() { return f_19804_.m_135370_(DATA_FORM); }
    public void setForm(int f) { f_19804_.m_135381_(DATA_FORM, (byte) f); }
    public boolean vis(int bit) { return (f_19804_.m_135370_(DATA_VIS) & bit) != 0; }
    public void setVis(int bit, boolean on) {
        byte b = f_19804_.m_135370_(DATA_VIS);
        // Sets or clears one bit and keeps the others. For example, if GRIP and BLADE_AWAY are on
        // (5), turning SHIELD on gives 7.
        f_19804_.m_135381_(DATA_VIS, (byte) (on ? b | bit : b & ~bit));
    }
    public int slot() { return f_19804_.m_135370_(DATA_SLOT); }
    /**
     * fs() and saving read the local copy, and clients read the synced copy, so both are always
     * set together.
     */
    public void setSlot(int s) { slot = s; f_19804_.m_135381_(DATA_SLOT, s); }

    public Stage stage() { return stage; }

    private void setStage(Stage s) {
        stage = s;
        f_19804_.m_135381_(DATA_STAGE, (byte) s.ordinal());
    }

    /** The stage as synced to this side, clamped to a valid value. */
    public Stage syncedStage() {
        int i = f_19804_.m_135370_(DATA_STAGE);
        // The value is clamped to 0–8, so a stray byte still maps to a stage. Anything over 8
        // reads as DEATH, and anything negative as INTRO.
        return Stage.values()[Math.max(0, Math.min(Stage.values().length - 1, i))];
    }

    public int stageTicks() { return stageTicks; }

    public FightState fs() {
        // With no slot, the fight state is keyed by entity id. The removal hook ends the same key,
        // so the two strings must match.
        return FightState.of(slot >= 0 ? FalseSkyRealm.scope(slot)
                : "varyn#cmd" + m_19879_());
    }

    @Override public ResourceLocation bossType() { return TYPE; }
    @Override protected AnimLibrary library() { return VarynAnims.VARYN; }

    /** Scales the forward root motion by the current move's stride. */
    @Override protected void applyRootMotion(float[] m) {
        // m[2] is the forward part. For example, a stride of 1.5 turns 0.2 forward into 0.3, and a
        // stride of exactly 1 is left untouched.
        if (currentMove() instanceof VarynMove vm && vm.stride() != 1f) m[2] *= vm.stride();
        super.applyRootMotion(m);
    }
    @Override protected Component bossTitle() {
        return Component.m_237115_("boss.wannaboss.varyn.p1");
    }
    @Override protected BossEvent.BossBarColor barColor() { return BossEvent.BossBarColor.RED; }
    // Health fractions that open the break, crack and panel transitions.
    @Override protected float[] phaseThresholds() { return new float[] { 0.66f, 0.33f, 0.08f }; }
    @Override protected float baseHealth() { return 2400f; }
    @Override protected String barStyle() { return "wannaboss:varyn"; }

    /** Enrages after the preset's minutes plus six. */
    @Override protected long enrageTicks() { return 20L * 60 * (CoreConfig.preset().enrageMinutes + 6); }
    @Override protected void onEnrage() {
        if (m_9236_() instanceof ServerLevel sl)
            screen(ScreenPacket.line("line.wannaboss.varyn.enrage", "speaker.wannaboss.varyn", 60));
    }

    /** Crossing a threshold starts the matching transition. */
    @Override protected void onPhaseThreshold(int index) {
        switch (index) {
            case 0 -> beginTransition(Stage.BREAK, "act_break");
            case 1 -> beginTransition(Stage.CRACK, "mask_crack");
            // Index 2, and any higher index, opens the panel.
            default -> beginTransition(Stage.PANEL, "panel_open");
        }
    }

    // ---- intro ----

    /**
     * Starts the intro: resets the fight state, plays the descent and, with
     * cinematics on, clears the dais and plays the intro cinematic. A battle
     * or a start without the scene skips straight to the end of the intro.
     */
    public void beginIntro() {
        setStage(Stage.INTRO);
        // The world-fall tracking resets per fight, so untouchedByWorlds only reflects this fight.
        worldStruck.clear();
        worldsFell = false;
        stageTicks = 0;
        // Flag 1 is set here and by every transition, and is cleared by introTick and enterAct
        // when an act begins.
        setFlag(1, true);
        setForm(FORM_MASKED);
        weight.reset();
        duel.reset();
        // The breath is put on act 0 before its restart. enterAct later moves it to acts 1, 2 and
        // 3.
        breath.act(0, m_9236_().m_46467_());
        breath.restart(m_9236_().m_46467_());
        playClip("intro_descend");
        VarynSounds.play(m_9236_(), m_20185_(), m_20186_(), m_20189_(), "descend", 2.5f, 1f);
        if (m_9236_() instanceof ServerLevel sl && arena() != null && cinematicsOn()) clearDais(sl, arena());
        if (m_9236_() instanceof ServerLevel sl && arena() != null && cinematicsOn())
            CinematicService.play(sl, arena(), "varyn_intro", this, cue -> {},
                    () -> { if (stage == Stage.INTRO && stageTicks < 214) skipIntro(); });

        FightState fs = fs();
        sky.dais(fs);
        fs.set("v.eyes", 0.2f, 0);
        fs.set("v.star", 0.25f, 0);
        fs.set("v.blade", 0f, 0);

        // A battle, or a start without the scene, still runs the setup above and then snaps to the
        // end of the intro. withScene is not reset here, so a value set by beginIntro(boolean)
        // applies to later calls too.
        if (battle() || !withScene) skipIntro();
    }

    /** False skips the intro scene. */
    private boolean withScene = true;

    public void beginIntro(boolean scene) { this.withScene = scene; beginIntro(); }

    /** Moves participants standing on the dais out to 8–10 blocks from its
     *  centre, onto the first spot with floor under it. */
    private void clearDais(ServerLevel sl, ArenaInstance a) {
        Vec3 c = a.def.centerVec();
        for (ServerPlayer p : ArenaManager.get(sl).participants(sl, a)) {
            // Only players within 7 blocks horizontally and 4 vertically of the dais floor are
            // moved.
            double dx = p.m_20185_() - c.f_82479_, dz = p.m_20189_() - c.f_82481_, d = Math.sqrt(dx * dx + dz * dz);
            if (d > 7.0 || Math.abs(p.m_20186_() - a.def.floorY()) > 4) continue;
            // a player at the very centre has no direction away, so send them out along -z
            double ux = d < 0.5 ? 0 : dx / d, uz = d < 0.5 ? -1 : dz / d;
            // Tries 8, 8.5, 9, 9.5 and 10 blocks out. If none has floor, the player stays where
            // they are.
            for (double r = 8.0; r <= 10.0; r += 0.5) {
                double x = c.f_82479_ + ux * r, z = c.f_82481_ + uz * r;
                if (SafeGround.floorBelow(sl, x, a.def.floorY() + 0.5, z, 2)) {
                    // This yaw faces back along the outward direction, so the moved player looks
                    // at the dais.
                    float yaw = (float) Math.toDegrees(Math.atan2(ux, -uz));
                    p.m_8999_(sl, x, a.def.floorY(), z, yaw, 0f);
                    p.m_183634_();
                    break;
                }
            }
        }
    }

    /** Pushes participants within six blocks of the centre outward. */
    private void landingShock(ServerLevel sl, ArenaInstance a) {
        Vec3 c = a.def.centerVec();
        for (ServerPlayer p : ArenaManager.get(sl).participants(sl, a)) {
            Vec3 d = new Vec3(p.m_20185_() - c.f_82479_, 0, p.m_20189_() - c.f_82481_);
            // 36 is 6 squared, so only players within six horizontal blocks are pushed.
            if (d.m_82556_() > 36.0) continue;
            // Under half a block from the centre there is no usable direction, so the push goes
            // along -z.
            Vec3 dir = d.m_82556_() < 0.25 ? new Vec3(0, 0, -1) : d.m_82541_();
            Forces.push(p, dir, 1.1, 0.35, 4);
        }
    }

    /** Cinematics are off in a battle and when the config disables them. */
    boolean cinematicsOn() {
        return !battle() && CoreConfig.safe(CoreConfig.CINEMATICS_ENABLED, true);
    }

    /** Snaps him to his post with eyes and blade lit, one tick before the intro ends. */
    private void skipIntro() {
        ArenaInstance a = arena();
        if (a == null) return;
        Vec3 c = a.def.centerVec();
        // in a battle he stands on the floor, not a block above it
        m_6021_(c.f_82479_, a.def.floorY() + (battle() ? 0 : 1.0), c.f_82481_);
        m_20256_(Vec3.f_82478_);
        stopClip();
        fs().set("v.eyes", 1f, 6);
        fs().set("v.blade", 1f, 2);
        // The next tick raises this to 214, which ends the intro in introTick. Setting 214 here
        // would skip one tick of that check only when nothing increments in between.
        stageTicks = 213;
    }

    /** Intro timeline: landing, rise, eyes, blade and lines; Act I starts once it ends. */
    private void introTick(ServerLevel sl, ArenaInstance a) {
        FightState fs = fs();
        if (stageTicks == 66) {
            CoreFx.shake(sl, m_20182_(), 30, 0.6f, 14);
            // the landing shock is skipped while a cinematic runs
            if (!CinematicService.isRunning(a.id)) landingShock(sl, a);
            VarynSounds.play(sl, m_20185_(), m_20186_(), m_20189_(), "land", SoundSource.HOSTILE, 2.0f, 1f);
        }
        if (stageTicks == 90) {
            playClip("intro_rise");
        }
        if (stageTicks == 100) fs.set("v.eyes", 1f, 20);
        if (stageTicks == 144) {
            fs.set("v.blade", 1f, 2);
            VarynSounds.play(sl, m_20185_(), m_20186_() + 2, m_20189_(), "ignite", SoundSource.HOSTILE, 1.6f, 1f);
        }
        if (stageTicks == 120) say("line.wannaboss.varyn.intro1");
        if (stageTicks == 178) say("line.wannaboss.varyn.intro2");

        // face the nearest player as he rises
        ServerPlayer near = nearestParticipant(sl, a);
        if (near != null && stageTicks > 92) faceToward(near.m_20182_(), 4f);

        if (stageTicks >= 214) {
            if (a.state() == ArenaState.STARTING) {
                setFlag(1, false);
                setStage(Stage.P1);
                stageTicks = 0;
                // with cinematics on, the title is left to the cinematic
                if (!cinematicsOn())
                    screen(ScreenPacket.title("title.wannaboss.varyn.p1",
                            "subtitle.wannaboss.varyn.p1", 0xFF2A2A, 60));
                setRecovery(20);
                ArenaManager.get(sl).activate(sl, a);
            }
        }
    }

    // ---- movement ----

    /** Keeps the body turned with his facing instead of the walk direction. */
    @Override
    protected float m_5632_(float bodyTarget, float walked) {
        f_20883_ = m_146908_();
        return walked;
    }

    /**
     * Summoned without an arena. Nothing happens in peaceful. In the realm he
     * starts a fight in the slot he stands in; elsewhere he begins a battle
     * here. The nearest player is told when that fails.
     */
    @Override
    protected void summonedWithoutArena(ServerLevel level) {
        Player near = level.m_45930_(this, 48.0);
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            if (near != null) near.m_5661_(Component.m_237115_("item.wannaboss.varyn_spawn_egg.peaceful")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        if (level.m_46472_() == FalseSkyRealm.DIMENSION) {
            int slot = FalseSkyRealm.INSTANCE.slotAt(m_146903_(), m_146907_());
            if (slot < 0 || FightCommands.startIn(level, slot, false) == null) {
                if (near != null) near.m_5661_(Component.m_237115_("item.wannaboss.varyn_spawn_egg.busy")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            return;
        }
        float yaw = near != null ? near.m_146908_() : m_146908_();
        StringBuilder why = new StringBuilder();
        if (VarynFight.beginBattle(level, m_20182_(), yaw, this, why) == null && near != null)
            near.m_5661_(Component.m_237113_(why.toString())
                    .m_130940_(ChatFormatting.RED), true);
    }

    // ---- tick ----

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        if (flag(16)) return;

        ArenaInstance a = arena();
        if (a == null) return;
        // stageTicks counts only ticks that have an arena, and the intro and transition timelines
        // read this count.
        stageTicks++;
        long now = sl.m_46467_();
        FightState fs = fs();

        breath.tick(now, fs);
        // Each breath beat also counts as an exhale for his weight.
        if (breath.beat()) weight.onExhale();
        duel.publish(fs);

        sky.tick(fs, now);
        field.tick(sl, a, now);
        star.tick(sl, a, now);

        switch (stage) {
            case INTRO -> introTick(sl, a);
            case BREAK, CRACK, PANEL -> transitionTick(sl, a);
            default -> {}
        }

        // no gravity early in the intro and during the airborne parts of two clips
        AnimClip clip = currentClip();
        // Gravity is off for the first 70 intro ticks, so he is still airborne at the landing tick
        // of 66. It is also off for ticks 0–35 of descending_judgment and 14–43 of red_tempest.
        m_20242_(stage == Stage.INTRO && stageTicks < 70
                || clip != null && clip.id.equals("descending_judgment") && clipElapsed() < 36
                || clip != null && clip.id.equals("red_tempest") && clipElapsed() >= 14 && clipElapsed() < 44);
        // While gravity is off, vertical speed is dropped so he hovers.
        if (m_20068_()) m_20256_(m_20184_().m_82542_(1, 0, 1));
        // fell well below the floor: put him back on the dais
        if (m_20186_() < a.def.floorY() - 8) homeToDais(sl, a);

        // without a slot, sync the fight state to players within 96 blocks
        if (slot < 0) {
            java.util.List<ServerPlayer> near = new java.util.ArrayList<>();
            Vec3 c = a.def.centerVec();
            // The distance check is squared, 96 × 96, so players within 96 blocks of the arena
            // centre get the state.
            for (ServerPlayer p : sl.m_6907_())
                if (p.m_20238_(c) < 96.0 * 96.0) near.add(p);
            fs().sync(near);
        }
        steer(sl, a);
    }

    @Override
    protected void fightTick(MoveContext c) {
        // Pace tracking runs first so that lead and pace read this tick's samples in the moves
        // started below.
        trackPace(c);
        runScheduled(c);
        weight.party(c.playerCount());
        weight.tick(c.now, c.arena.gauges, stage != Stage.FINAL);
        if (stage == Stage.P1) sky.firstAct(fs(), m_21223_() / m_21233_());

        breath.health(m_21223_() / m_21233_(), c.now);

        // Scheduling, weight, breath and pacing still run during the intro, transitions and death.
        // Only the choice of moves is limited to the four acts.
        if (stage != Stage.P1 && stage != Stage.P2 && stage != Stage.P3 && stage != Stage.FINAL) return;

        // ---- poise broken: he kneels, then comes back up ----
        if (kneelLeft >= 0) {
            // onPoiseBroken sets 60, so the rise clip plays on the 60th fight tick after the
            // break. While kneeling no move is chosen at all.
            if (--kneelLeft == 0) {
                kneelLeft = -1;
                weight.poise.recover();
                playClip("break_rise");
                setRecovery(28);
            }
            return;
        }

        if (staggerLeft > 0 && --staggerLeft == 0) staggerBonus = 0f;

        overflow(c);

        // The riposte request is used up on this tick even when the riposte cannot start, so it
        // never waits for a later chance.
        if (riposteDue) {
            riposteDue = false;
            Move<?> rip = selector.byId("riposte");
            if (currentMove() == null && rip != null && selector.ready(rip, c.now) && rip.canStart(c)) {
                trace("riposte due");
                startMove(rip, c);
                return;
            }
        }

        // out of stamina: draw breath
        if (currentMove() == null && weight.exhausted() && !weight.poise.broken()) {
            Move<?> draw = selector.byId("draw_breath");
            if (draw != null && draw.canStart(c)) {
                startMove(draw, c);
                return;
            }
        }

        // a target he cannot reach for over 80 ticks gets fetched (not in a battle)
        if (!battle() && c.target != null && currentMove() == null && unreachable(c)) {
            // An unreachable target must last more than 80 fight ticks before a fetch. Any
            // reachable tick counts the timer back down by one instead of zeroing it.
            if (++cheeseTicks > 80) {
                cheeseTicks = 0;
                Move<?> fetch = selector.byId(stage == Stage.P1 ? "come_to_me" : "current_step");
                if (fetch != null && fetch.canStart(c)) {
                    trace("fetching an unreachable target");
                    startMove(fetch, c);
                    return;
                }
            }
        } else if (cheeseTicks > 0) cheeseTicks--;

        // a target 13 or more blocks away for 20 ticks gets a stride
        if (devHold || c.target == null || currentMove() != null || recovery > 0
                || c.targetDistance(this) < 13.0) {
            farTicks = 0;
        } else if (++farTicks >= 20) {
            Move<?> stride = selector.byId("dark_stride");
            if (stride != null && selector.ready(stride, c.now) && stride.canStart(c)) {
                farTicks = 0;
                trace("striding to a far target");
                startMove(stride, c);
                return;
            }
        }

        if (devHold && currentMove() == null) { idle(c); return; }
        if (currentMove() == null) {
            if (recovery > 0) {
                recovery--;
                beatWait++;
                idle(c);
                return;
            }
            // wait for the breath's beat, or until the wait runs past the slack
            beatWait++;
            // He acts on the breath's beat, or once the wait exceeds the period times the tier's
            // slack. For example, a 40-tick period at tier 0 allows 10 ticks, so he acts off-beat
            // on the 11th tick of waiting.
            boolean onBeat = breath.beat() || beatWait > breath.period() * BEAT_SLACK[tier()];
            if (!onBeat) { idle(c); return; }
        }
        Move<?> was = currentMove();
        Move<?> m = runMoves(c, 0f, 0L);
        if (was != null && m == null && currentMove() == null) {
            // lower tiers recover faster
            recovery = Math.round(recovery * RECOVERY[tier()]);
            if (chain(was, c)) return;
            // The chain count resets only when a finished move is not followed up, so at most two
            // follow-ups come in a row.
            chained = 0;
        }
        if (m == null && currentMove() == null) idle(c);
        else beatWait = 0;
    }

    // ---- difficulty tiers ----

    /** 0 above 75% HP, 1 above 50%, 2 above 25%, else 3. */
    public int tier() {
        float f = m_21223_() / m_21233_();
        return f > 0.75f ? 0 : f > 0.5f ? 1 : f > 0.25f ? 2 : 3;
    }

    /** Recovery scale after finishing a move, per tier. */
    static final float[] RECOVERY = { 1.0f, 0.85f, 0.70f, 0.55f };

    /** How far past a breath period he waits before acting off the beat,
     *  as a fraction of the period, per tier. */
    static final float[] BEAT_SLACK = { 0.25f, 0.20f, 0.15f, 0.10f };
    /** Cooldown scale per tier. */
    static final double[] COOLDOWN = { 1.0, 0.9, 0.8, 0.7 };

    // ---- position history, for pace and lead ----

    private final java.util.Map<java.util.UUID, Vec3[]> trail = new java.util.HashMap<>();
    private int trailAt;
    private long trailTick;
    /** Share of the requested ticks that {@link #lead} looks ahead. */
    static final double LEAD = 0.9;

    private void trackPace(MoveContext c) {
        // This is a ten-slot ring buffer. After the step, trailAt is the newest slot and (trailAt
        // + 1) % 10 is the oldest, 9 ticks back. For example, if trailAt is 3, slot 4 is the
        // oldest.
        trailAt = (trailAt + 1) % 10;
        trailTick = c.now;
        for (LivingEntity e : targets(c))
            trail.computeIfAbsent(e.m_20148_(), k -> new Vec3[10])[trailAt] = e.m_20182_();
        // Every 256 ticks, trails of entities that are no longer targets are dropped, so the map
        // does not keep everyone who ever fought him.
        if ((c.now & 255) == 0) {
            java.util.Set<java.util.UUID> here = new java.util.HashSet<>();
            for (LivingEntity e : targets(c)) here.add(e.m_20148_());
            trail.keySet().retainAll(here);
        }
    }

    /** True if any recorded step moved more than 0.8 blocks horizontally. */
    private boolean jumped(Vec3[] t) {
        // Checks the 9 adjacent pairs in the ring. Empty slots from a fresh trail are skipped, so
        // a short trail never counts as a jump.
        for (int k = 0; k < 9; k++) {
            Vec3 a = t[(trailAt - k + 10) % 10], b = t[(trailAt - k + 9) % 10];
            if (a == null || b == null) continue;
            double dx = a.f_82479_ - b.f_82479_, dz = a.f_82481_ - b.f_82481_;
            if (dx * dx + dz * dz > 0.8 * 0.8) return true;
        }
        return false;
    }

    /** Horizontal blocks per tick over the recorded ticks, corrected for up
     *  to two late ticks; 0 when unknown, jumping or faster than 0.7. */
    public double pace(LivingEntity e) {
        Vec3[] t = trail.get(e.m_20148_());
        if (t == null || jumped(t)) return 0;
        Vec3 old = t[(trailAt + 1) % 10];
        if (old == null) return 0;
        // trailTick is the tick of the last sample. When this is read on a later tick, the extra 0
        // to 2 ticks are added to the time span so the speed is not overstated.
        double late = Math.max(0, Math.min(2, m_9236_().m_46467_() - trailTick));
        // The oldest sample is 9 ticks before the newest. For example, 2.7 blocks covered with no
        // lateness gives 0.3 blocks per tick.
        double v = e.m_20182_().m_82546_(old).m_82542_(1, 0, 1).m_82553_() / (9.0 + late);
        // Over 0.7 blocks per tick is read as a teleport or knockback, not walking, so pace
        // reports 0.
        return v > 0.7 ? 0 : v;
    }

    /** Where {@code e} will likely be {@code ticks} from now, following its
     *  current speed and turn; at most {@code max} away and kept inside the
     *  arena rim. Returns the current position when there is no usable track. */
    public Vec3 lead(MoveContext c, LivingEntity e, int ticks, double max) {
        Vec3 now = e.m_20182_();
        Vec3[] t = trail.get(e.m_20148_());
        if (t == null || ticks <= 0 || e.m_20159_() || jumped(t)) return now;
        // velocity now and five ticks earlier
        Vec3 mid = t[(trailAt + 5) % 10], old = t[(trailAt + 1) % 10];
        if (mid == null || old == null) return now;
        double late = Math.max(0, Math.min(2, m_9236_().m_46467_() - trailTick));
        double v2x = (now.f_82479_ - mid.f_82479_) / (5.0 + late), v2z = (now.f_82481_ - mid.f_82481_) / (5.0 + late);
        double v1x = (mid.f_82479_ - old.f_82479_) / 4.0, v1z = (mid.f_82481_ - old.f_82481_) / 4.0;
        double speed = Math.sqrt(v2x * v2x + v2z * v2z);
        double s1 = Math.sqrt(v1x * v1x + v1z * v1z);
        if (speed < 0.03 || speed > 0.7) return now; // standing, or a jump
        // turn per tick from the angle between the older and newer velocity
        double turn = 0;
        if (s1 > 0.03 && s1 < 0.7) {
            // The cross and dot products of the older and newer velocity give the signed angle
            // between them. The two velocities are centred 7 and 2.5 ticks back, so dividing by
            // 4.5 (plus half the lateness) gives radians per tick. The clamp caps it at 0.09,
            // about 5 degrees a tick.
            turn = Math.atan2(v1x * v2z - v1z * v2x, v1x * v2x + v1z * v2z) / (4.5 + late / 2.0);
            turn = Math.max(-0.09, Math.min(0.09, turn));
        }
        // The newer velocity is centred 2.5 ticks back, so its heading is turned forward by 2.5
        // ticks' worth of turn to give the heading now.
        double heading = Math.atan2(v2z, v2x) + turn * (2.5 + late / 2.0);
        double x = now.f_82479_, z = now.f_82481_;
        // Steps ahead are capped at 60 and scaled by LEAD. For example, 24 ticks gives round(21.6)
        // = 22 steps, each of length speed, along a heading that keeps turning.
        int n = (int) Math.round(Math.min(60, ticks) * LEAD);
        for (int i = 0; i < n; i++) {
            heading += turn;
            x += Math.cos(heading) * speed;
            z += Math.sin(heading) * speed;
        }
        double dx = x - now.f_82479_, dz = z - now.f_82481_, d = Math.sqrt(dx * dx + dz * dz);
        if (d > max) { x = now.f_82479_ + dx / d * max; z = now.f_82481_ + dz / d * max; }
        Vec3 ctr = c.center();
        double rim = c.radius() - 1.5, ox = x - ctr.f_82479_, oz = z - ctr.f_82481_, od = Math.sqrt(ox * ox + oz * oz);
        if (od > rim) { x = ctr.f_82479_ + ox / od * rim; z = ctr.f_82481_ + oz / od * rim; }
        return new Vec3(x, now.f_82480_, z);
    }

    // ---- overflow: lightning marks under players at the lower tiers ----

    /** Ticks until the next salvo. */
    private int overflowIn = 60;
    private int overflowPulse;

    /** Warning ticks before a mark strikes. */
    static final int OVERFLOW_WARN = 24;
    /** Ticks between salvos, per tier. */
    static final int[] OVERFLOW_EVERY = { 0, 0, 100, 70 };

    private void overflow(MoveContext c) {
        int t = tier();
        Move<?> cur = currentMove();
        boolean quiet = t < 2 || devHold || staggerLeft > 0
                || !CoreConfig.safe(CoreConfig.VARYN_OVERFLOW, true)
                || cur != null && (cur.role() == Move.Role.BRIDGE || cur.id.equals("draw_breath")
                        || cur.id.equals("grip") || cur.id.equals("twin_grip"));
        // Quiet spells push the next salvo to at least 40 ticks away, so a salvo never strikes the
        // instant a quiet spell ends.
        if (quiet) { overflowIn = Math.max(overflowIn, 40); return; }
        if (--overflowIn > 0) return;
        // Tiers 0 and 1 are always quiet, so their zero entries are never used as an interval.
        overflowIn = OVERFLOW_EVERY[t];

        // every other salvo aims where the player is heading
        boolean ahead = (overflowPulse++ & 1) == 1;
        int colour = stage == Stage.FINAL ? 0xFFFFF6D0 : 0xFFC9A6FF;
        int n = 0;
        for (ServerPlayer p : c.players) {
            if (!p.m_6084_() || p.m_5833_() || Grip.held(p.m_20148_())) continue;
            // Dead players, spectators and players held by a grip are skipped before counting, so
            // up to six living, free players get a mark.
            if (n++ >= 6) break; // at most six marks per salvo
            Vec3 spot = ahead ? lead(c, p, OVERFLOW_WARN, 6.0) : p.m_20182_();
            Vec3 at = new Vec3(spot.f_82479_, c.floorY(), spot.f_82481_);
            c.arena.hazards.add(c.level, Hazard.circle(at.f_82479_, at.f_82480_, at.f_82481_, 1.7f, 3f)
                    .timing(OVERFLOW_WARN, 2, 5)
                    .damage(4f, DMG_CURRENT.m_135782_().toString())
                    .flags(4)
                    .style("varyn:lightning_mark").color(colour));
            // The bolt effect is a scheduled task, so an interrupt drops the effect while the
            // hazard mark placed above still strikes.
            later(OVERFLOW_WARN, cc -> {
                Vec3 from = m_20182_().m_82520_(0, 2.4, 0);
                CoreFx.play(cc.level, "varyn:bolt", at.m_82520_(0, 1, 0), (float) from.f_82479_, (float) from.f_82480_, (float) from.f_82481_, 1f, colour, -1);
                VarynSounds.play(cc.level, at.f_82479_, at.f_82480_, at.f_82481_, "lightning", SoundSource.HOSTILE, 0.6f, 1.25f);
            });
        }
    }

    /** Follow-up move ids, keyed by the id of the move that just finished. */
    static final java.util.Map<String, String[]> FOLLOW_UPS = java.util.Map.ofEntries(
        java.util.Map.entry("verdict",    new String[] { "sentence", "measured_step" }),
        java.util.Map.entry("sentence",   new String[] { "verdict", "measured_step" }),
        java.util.Map.entry("measured_step", new String[] { "verdict", "sentence" }),
        java.util.Map.entry("dark_stride",   new String[] { "verdict", "sentence" }),
        java.util.Map.entry("come_to_me",    new String[] { "verdict", "sentence" }),
        java.util.Map.entry("riposte",    new String[] { "verdict", "sentence" }),
        java.util.Map.entry("ember_flurry", new String[] { "verdict" }),
        java.util.Map.entry("feint", new String[] { "measured_step", "verdict", "descending_judgment", "red_line" }),
        java.util.Map.entry("repulse", new String[] { "red_line", "measured_step", "descending_judgment" }),
        java.util.Map.entry("shock_of_dominion", new String[] { "verdict", "sentence", "measured_step" }),
        java.util.Map.entry("fault_lines", new String[] { "measured_step", "red_line" }),
        java.util.Map.entry("dark_lightning", new String[] { "storm_crown", "measured_step" }),
        java.util.Map.entry("storm_crown", new String[] { "dark_lightning", "measured_step" }),
        java.util.Map.entry("starfall_verdict", new String[] { "dark_lightning", "measured_step" }),
        java.util.Map.entry("crushing_hand", new String[] { "measured_step", "red_line", "star_lance", "collapse_wave" }),
        java.util.Map.entry("star_lance", new String[] { "gravity_well", "crushing_hand" }),
        java.util.Map.entry("gravity_well", new String[] { "collapse_wave", "star_lance" }),
        java.util.Map.entry("collapse_wave", new String[] { "crushing_hand", "star_lance" }));

    /** Follow-ups started in a row; at most two. */
    private int chained;
    /** The chain roll made ahead of time by {@link #decideChain}, and the move it was for. */
    private boolean chainDecided;
    private VarynMove chainRolledFor;

    private int farTicks;

    private Stage after;
    private String transitionClip;
    private int cheeseTicks;

    @Override
    protected double cooldownMultiplier() {
        return super.cooldownMultiplier() * COOLDOWN[tier()];
    }

    /** Rolls once whether {@code m} will be followed up; {@link #chain} reuses the result. */
    public boolean decideChain(VarynMove m) {
        chainRolledFor = m;
        // The same rules as chain: the move must have follow-ups, fewer than two must be chained,
        // and he must not be held by the dev toggle. Only the random roll is made early.
        chainDecided = FOLLOW_UPS.containsKey(m.id) && chained < 2 && !devHold
                && f_19796_.m_188501_() < CHAIN[tier()];
        return chainDecided;
    }

    /** Chance that a finished move is followed up, per tier. */
    static final float[] CHAIN = { 0.5f, 0.6f, 0.7f, 0.8f };

    private boolean chain(Move<?> done, MoveContext c) {
        // use the roll made for this move, if any; otherwise roll now
        boolean rolled = chainRolledFor == done;
        boolean decided = rolled && chainDecided;
        chainDecided = false;
        chainRolledFor = null;
        String[] next = FOLLOW_UPS.get(done.id);
        if (next == null || c.target == null || chained >= 2 || devHold) return false;
        // a feint is always followed up
        boolean always = done.id.equals("feint");
        // A feint skips the roll but still needs a target, fewer than two chained moves, and one
        // follow-up ready to start.
        if (!always && (rolled ? !decided : f_19796_.m_188501_() >= CHAIN[tier()])) return false;
        java.util.List<Move<?>> ok = new java.util.ArrayList<>();
        for (String id : next) {
            Move<?> f = selector.byId(id);
            if (f != null && selector.ready(f, c.now) && f.canStart(c)) ok.add(f);
        }
        if (ok.isEmpty()) return false;
        // Picks evenly among the follow-ups ready now. If none is ready there is no chain, even
        // when the roll succeeded.
        Move<?> f = ok.get(f_19796_.m_188503_(ok.size()));
        chained++;
        recovery = 0; // a follow-up starts at once
        trace("follows " + done.id + " with " + f.id);
        startMove(f, c);
        return true;
    }

    /** With TRACE on, logs each move he starts. */
    @Override
    public void startMove(Move<?> m, MoveContext c) {
        super.startMove(m, c);
        beatWait = 0;
        if (TRACE) WannabeBosses.LOGGER.info("[varyn] t={} stage={} hp={}/{} poise={} current={} move={} target={} dist={}",
                c.now, stage, (int) m_21223_(), (int) m_21233_(),
                String.format("%.2f", weight.poise.fraction()), String.format("%.2f", weight.stamina.fraction()),
                m.id, c.target == null ? "-" : c.target.m_7755_().getString(),
                c.target == null ? -1 : (int) c.targetDistance(this));
    }

    private void idle(MoveContext c) {
        if (c.target == null) return;
        setTurnRate(6f);
        // close in when far, step back when too close
        double d = c.targetDistance(this);
        Vec3 t = c.target.m_20182_();
        // He walks a little slower in Act III.
        if (d > 5.0) walkTo(t, stage == Stage.P3 ? 0.078 : 0.083);
        else if (d < 2.5) {
            Vec3 away = m_20182_().m_82546_(t).m_82542_(1, 0, 1);
            // Skips the step-back when he stands on the target, since a zero vector has no
            // direction.
            if (away.m_82556_() > 1.0e-4)
                walkTo(m_20182_().m_82549_(away.m_82541_().m_82490_(1.5)), 0.040);
        }
    }

    // ---- transitions ----

    private void beginTransition(Stage s, String clip) {
        // The interrupt also clears scheduled tasks and closes the duel before the stage changes,
        // so nothing from the old act fires into the transition.
        interruptMove();
        Grip.endAllIn(arenaId);
        setStage(s);
        stageTicks = 0;
        transitionClip = clip;
        setFlag(1, true);
        selector.restartSong();
        if (m_9236_() instanceof ServerLevel sl) {
            ArenaInstance a = arena();
            // Hazards still on the floor are removed when a transition opens.
            if (a != null) a.hazards.clear(sl);
        }
        breath.hold(m_9236_().m_46467_(), 30);
        if (s == Stage.CRACK && m_9236_() instanceof ServerLevel sl && arena() != null)
            for (ServerPlayer p : ArenaManager.get(sl).participants(sl, arena()))
                VarynAdvancements.award(p, "unmasked");
        playClip(clip);
        // with cinematics on, the transition's cinematic plays and the rest
        // of the transition is run at once when it ends
        if (m_9236_() instanceof ServerLevel sl && arena() != null && cinematicsOn()) {
            String id = s == Stage.BREAK ? "varyn_break"
                    : s == Stage.CRACK ? "varyn_crack" : "varyn_panel";
            CinematicService.play(sl, arena(), id, this, cue -> {},
                    () -> fastForward(s));
        }
    }

    /** Runs the rest of transition {@code s} at once, for at most 400 ticks. */
    private void fastForward(Stage s) {
        if (!(m_9236_() instanceof ServerLevel sl) || stage != s) return;
        ArenaInstance a = arena();
        if (a == null) return;
        // Runs the transition's remaining ticks in one call. The loop stops as soon as enterAct
        // changes the stage. The longest transition ends at tick 180, well under the 400 guard.
        for (int guard = 0; guard < 400 && stage == s; guard++) {
            stageTicks++;
            transitionTick(sl, a);
        }
    }

    private void transitionTick(ServerLevel sl, ArenaInstance a) {
        long now = sl.m_46467_();
        FightState fs = fs();
        switch (stage) {
            case BREAK -> {
                if (stageTicks == 20) say("line.wannaboss.varyn.lookup");
                // Tick 97 is the star's death. The outer ring breaks only outside a battle.
                if (stageTicks == 97) {
                    sky.starDeath(fs, now);
                    VarynSounds.play(sl, a.def.centerVec().f_82479_, a.def.floorY() + 24,
                            a.def.centerVec().f_82481_, "star_death", 5f, 1f);
                    if (!battle()) field.breakOuterRing(sl, a, now);
                    CoreFx.shake(sl, m_20182_(), 60, 0.9f, 30);
                }
                if (stageTicks >= 140) { sky.secondAct(fs); enterAct(Stage.P2, 1, "p2"); }
            }
            case CRACK -> {
                if (stageTicks == 4) {
                    sky.bleed(fs, now);
                    VarynSounds.play(sl, m_20185_(), m_20186_() + 2.6, m_20189_(), "mask_crack", SoundSource.HOSTILE, 1.6f, 1f);
                }
                if (stageTicks == 64) breath.hold(now, 70);
                if (stageTicks == 98) {
                    setForm(FORM_CRACKED);
                    fs.set("v.crack", 1f, 10);
                }
                if (stageTicks == 130) say("line.wannaboss.varyn.cansee");
                if (stageTicks == 110 && !battle()) field.splitMiddleRing(sl, a, now);

                // The third-act sky is set before Act III begins.
                if (stageTicks >= 180) { sky.thirdAct(fs); enterAct(Stage.P3, 2, "p3"); }
            }
            case PANEL -> {
                if (stageTicks == 74) {
                    setVis(VIS_PANEL, true);
                    fs.set("v.star", 1.6f, 6);
                    sky.finalStand(fs);
                    CoreFx.shake(sl, m_20182_(), 40, 0.7f, 20);
                }
                if (stageTicks == 104) say("line.wannaboss.varyn.notagain");
                if (stageTicks >= 140) {
                    enterAct(Stage.FINAL, 3, "final");
                    // The star only exists outside a battle, which matches where the final stand
                    // sends hits to it.
                    if (!battle()) star.begin(sl, a, now);
                }
            }
            default -> {}
        }
    }

    private void enterAct(Stage s, int act, String key) {
        setStage(s);
        stageTicks = 0;
        setFlag(1, false);
        breath.act(act, m_9236_().m_46467_());
        breath.release(m_9236_().m_46467_());
        setBarTitle(Component.m_237115_("boss.wannaboss.varyn." + key));
        if (!cinematicsOn())
            screen(ScreenPacket.title("title.wannaboss.varyn." + key, "subtitle.wannaboss.varyn." + key,
                    act == 3 ? 0xFFD27A : act == 2 ? 0xFF8A2A : 0xC9A6FF, 50));
        setRecovery(20);
    }

    // ---- damage ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The client never applies damage itself.
        if (m_9236_().f_46443_) return false;
        // in the final stand outside a battle, hits go to the star
        if (stage == Stage.FINAL && !battle() && !source.m_269533_(DamageTypeTags.f_268738_))
            return star.hurt(source, amount);
        return super.m_6469_(source, amount);
    }

    @Override
    protected float modifyIncomingDamage(DamageSource source, ServerPlayer attacker, float amount) {
        long now = m_9236_().m_46467_();
        boolean melee = !(source.m_7640_() instanceof Projectile);
        // poise counts the hit relative to his effective max health
        float raw = amount * effectiveMaxHealth() / Math.max(1f, m_21233_());
        trace("hit by " + attacker.m_36316_().getName() + " for " + String.format("%.1f", amount)
                + (melee ? " melee" : " ranged") + (duel.clash.isOpen(now) ? " [clash window open]" : ""));
        // inside the invulnerability window, a hit no stronger than the last passes unchanged
        if (f_19802_ > 10 && amount <= f_20898_) return amount;

        // his riposte guard turns melee
        Move<?> m = currentMove();
        if (m instanceof CurrentMoves.Riposte r && r.guarding() && melee) {
            VarynSounds.play(m_9236_(), m_20185_(), m_20186_() + 2, m_20189_(), "clash", SoundSource.HOSTILE, 1.0f, 1.2f);
            // A guarded riposte takes no melee damage. Ranged hits pass on to the checks below.
            return 0f;
        }

        if (m instanceof CurrentMoves.Kneel k && k.kneeling()) k.onBossHit(ctx);
        if (m instanceof GripMove g && g.holding()) g.onBossHit();
        if (m instanceof LastMoves.LastBreath lb) lb.onBossHit(attacker);

        if (melee) noteBlow(now);

        // a melee hit inside the clash window: he recoils and takes half
        if (melee && duel.clash.tryConsume(now, 120)) {
            onClash(attacker);
            weight.hit(raw, false, true, now);
            return amount * 0.5f;
        }

        // a falling, airborne, dry attacker counts as a crit against his poise
        boolean crit = attacker.f_19789_ > 0f && !attacker.m_20096_() && !attacker.m_20069_();
        // Poise cannot break again while he kneels, nor in the final stand.
        if (weight.hit(raw, crit, false, now) && kneelLeft < 0 && stage != Stage.FINAL) onPoiseBroken();

        // Stagger and kneel bonuses add up. For example, a 0.3 stagger bonus while kneeling makes
        // a 10-point hit deal 16.
        float mul = 1f + staggerBonus + (kneelLeft >= 0 ? 0.3f : 0.0f);
        return amount * mul;
    }

    @Override
    protected float modifyIncomingMobDamage(DamageSource source, LivingEntity attacker, float amount) {
        long now = m_9236_().m_46467_();
        if (f_19802_ > 10 && amount <= f_20898_) return amount; // see the player path above
        boolean melee = !(source.m_7640_() instanceof Projectile);
        float raw = amount * effectiveMaxHealth() / Math.max(1f, m_21233_());
        Move<?> m = currentMove();
        if (m instanceof CurrentMoves.Riposte r && r.guarding() && melee) {
            VarynSounds.play(m_9236_(), m_20185_(), m_20186_() + 2, m_20189_(), "clash", SoundSource.HOSTILE, 1.0f, 1.2f);
            return 0f;
        }
        if (m instanceof CurrentMoves.Kneel k && k.kneeling()) k.onBossHit(ctx);
        if (m instanceof GripMove g && g.holding()) g.onBossHit();
        if (melee) noteBlow(now);
        // mobs never crit and never clash
        if (weight.hit(raw, false, false, now) && kneelLeft < 0 && stage != Stage.FINAL) onPoiseBroken();
        float mul = 1f + staggerBonus + (kneelLeft >= 0 ? 0.3f : 0.0f);
        return amount * mul;
    }

    /** Target stands more than 4.5 above the floor, or a block is between his eyes and theirs. */
    private boolean unreachable(MoveContext c) {
        LivingEntity t = c.target;
        // A target more than 4.5 above the floor counts as unreachable only while standing on
        // something.
        if (t.m_20186_() > c.floorY() + 4.5 && t.m_20096_()) return true;
        Vec3 eye = m_20182_().m_82520_(0, 2.6, 0);
        return c.level.m_45547_(new ClipContext(eye, t.m_146892_(),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this))
                .m_6662_() != HitResult.Type.MISS;
    }

    /** Times of the last three melee blows. */
    private final long[] blows = new long[3];
    private int blowIndex;
    private boolean riposteDue;

    private void noteBlow(long now) {
        // The index only grows, and modulo 3 turns it into a ring of the last three blow times.
        blows[blowIndex++ % 3] = now;
        // three blows within 40 ticks while he is free queue a riposte
        if (currentMove() == null && kneelLeft < 0 && staggerLeft <= 0) {
            long oldest = Math.min(blows[0], Math.min(blows[1], blows[2]));
            // The oldest slot is 0 until three blows are recorded. For example, blows at ticks
            // 100, 115 and 130 span 30 ticks, which is within 40, so a riposte is queued.
            if (oldest > 0 && now - oldest <= 40) riposteDue = true;
        }
    }

    /** Opens or extends a window in which he takes extra damage. */
    public void expose(int ticks, float bonus) {
        // Takes the larger of old and new, so exposing never shortens a window or lowers its
        // bonus. stagger below overwrites both instead.
        staggerLeft = Math.max(staggerLeft, ticks);
        staggerBonus = Math.max(staggerBonus, bonus);
    }

    public void starHealth(float fraction) {
        // The floor of 0.001 of max health keeps the star's health share from ever reaching zero.
        // Only starBreak brings it to 0.
        setHealthUnclamped(m_21233_() * Math.max(0.001f, fraction), phaseThresholds().length);
    }

    public void starBreak(DamageSource source) {
        // Health goes to 0 before the death call so no threshold transition opens on the way down.
        setHealthUnclamped(0f, phaseThresholds().length);
        m_6667_(source);
    }

    public void onDeflect(boolean returned) {
        trace(returned ? "shot returned" : "shot deflected");
        if (currentMove() == null) playClip(returned ? "deflect_return" : "deflect");
        VarynSounds.play(m_9236_(), m_20185_(), m_20186_() + 2, m_20189_(), "deflect", SoundSource.HOSTILE,
                1.0f, returned ? 0.85f : 1.1f);
    }

    /** Sends entity event 2 (the hurt flash) to clients. */
    public void playClipOverlayFlinch() { m_9236_().m_7605_(this, (byte) 2); }

    /** Logs a line when TRACE is on. */
    public void trace(String what) {
        if (TRACE) WannabeBosses.LOGGER.info("[varyn] t={} {} {}",
                m_9236_().m_46467_(), stage, what);
    }

    private void onClash(ServerPlayer by) {
        trace("clash by " + by.m_36316_().getName());
        interruptMove();
        duel.close();
        playClip("clash_recoil");
        // A clash always sets exactly 40 ticks at +30%, replacing any longer window.
        staggerLeft = 40;
        staggerBonus = 0.3f;
        setRecovery(40);
        if (m_9236_() instanceof ServerLevel sl) {
            CoreFx.play(sl, "varyn:clash", m_20182_().m_82520_(0, 2, 0));
            VarynSounds.play(sl, m_20185_(), m_20186_() + 2, m_20189_(), "clash", SoundSource.HOSTILE, 1.6f, 1.0f);
            screen(ScreenPacket.impact(2));
        }
        VarynAdvancements.clash(by);
    }

    private void onPoiseBroken() {
        trace("poise broken");
        // A queued riposte is dropped so he does not answer while kneeling.
        riposteDue = false;
        interruptMove();
        Grip.endAllIn(arenaId);
        playClip("break_kneel");
        kneelLeft = 60;
        if (m_9236_() instanceof ServerLevel sl)
            VarynSounds.play(sl, m_20185_(), m_20186_() + 2.4, m_20189_(), "extinguish", SoundSource.HOSTILE, 1.4f, 1f);
    }

    /** Interrupts him into a clip and leaves him exposed and recovering for {@code ticks}. */
    public void stagger(String clip, int ticks, float bonus) {
        interruptMove();
        playClip(clip);
        staggerLeft = ticks;
        staggerBonus = bonus;
        setRecovery(ticks);
    }

    /**
     * Dev command: jump to a phase ({@code p2}, {@code p3}, {@code final} or
     * {@code death}), applying the earlier phases' field and sky changes that
     * have not happened yet. False for an unknown phase or without a running arena.
     */
    public boolean devPhase(String p) {
        if (!(m_9236_() instanceof ServerLevel sl) || arena() == null || flag(16)) return false;
        ArenaInstance a = arena();
        long now = sl.m_46467_();
        FightState fs = fs();
        // A jump from the intro first ends the intro flag and activates the arena, as the end of
        // the intro would.
        if (stage == Stage.INTRO && a.state() == ArenaState.STARTING) {
            setFlag(1, false);
            ArenaManager.get(sl).activate(sl, a);
        }
        switch (p) {
            case "p2" -> {
                // 0.659 sits just under the 0.66 threshold, with 1 threshold counted as passed.
                // The p3 and final cases use 0.329 and 0.079 with 2 and 3.
                setHealthUnclamped(m_21233_() * 0.659f, 1);
                beginTransition(Stage.BREAK, "act_break");
            }
            case "p3" -> {
                // Jumping past Act II applies the break's star death, outer ring and second-act
                // sky, unless the ring already broke or this is a battle.
                if (!field.outerBroken() && !battle()) { sky.starDeath(fs, now); field.breakOuterRing(sl, a, now); sky.secondAct(fs); }
                setHealthUnclamped(m_21233_() * 0.329f, 2);
                beginTransition(Stage.CRACK, "mask_crack");
            }
            case "final" -> {
                if (!field.outerBroken() && !battle()) { sky.starDeath(fs, now); field.breakOuterRing(sl, a, now); }
                if (!field.middleSplit()) { sky.bleed(fs, now); sky.thirdAct(fs); if (!battle()) field.splitMiddleRing(sl, a, now); setForm(FORM_CRACKED); fs.set("v.crack", 1f, 10); }
                setHealthUnclamped(m_21233_() * 0.079f, 3);
                beginTransition(Stage.PANEL, "panel_open");
            }
            case "death" -> { star.end(sl); starBreak(m_269291_().m_287172_()); }
            default -> { return false; }
        }
        return true;
    }

    /** Dev command: start one move by id. False for an unknown id or no fight context. */
    public boolean devMove(String id) {
        Move<?> m = selector.byId(id);
        if (m == null || ctx.level == null) return false;
        interruptMove();
        startMove(m, ctx);
        return true;
    }

    public List<String> moveIds() { return selector.moves().stream().map(m -> m.id).toList(); }

    // ---- death ----

    @Override
    protected void onDeathStart(DamageSource source) {
        setStage(Stage.DEATH);
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        ArenaInstance a = arena();
        Grip.endAllIn(arenaId);
        if (a != null) ArenaManager.get(sl).victory(sl, a);
        playClip("death_fall");
        star.end(sl);
        // with cinematics on, the death cinematic plays; when it ends the
        // death timeline is run up to tick 380 at once
        if (!battle() && a != null && cinematicsOn())
            CinematicService.play(sl, a, "varyn_death", this, cue -> {},
                    () -> { for (int t = f_20919_ + 1; t <= 380; t++) deathTick(t); if (f_20919_ < 380) f_20919_ = 380; });
        // The long breath hold keeps the breath still through the whole death timeline.
        breath.hold(sl.m_46467_(), 2000);
    }

    @Override
    protected boolean deathTick(int t) {
        // On the client the death runs 400 ticks with none of the server steps.
        if (!(m_9236_() instanceof ServerLevel sl)) return t > 400;
        FightState fs = fs();
        switch (t) {
            case 1 -> fs.set("v.eyes", 0.6f, 20);
            case 36 -> fs.set("v.blade", 0f, 3);     // the blade fades out
            case 74 -> playClip("death_unmask");
            case 130 -> { setForm(FORM_UNMASKED); fs.set("v.eyes", 0f, 4); }
            case 214 -> playClip("death_lookup");
            case 230 -> say("line.wannaboss.varyn.elin");
            case 300 -> {
                sky.newStar(fs);
                fs.set("v.star", 0f, 60);
                ArenaInstance ar = arena();
                Vec3 c = ar != null ? ar.def.centerVec() : m_20182_();
                VarynSounds.play(sl, c.f_82479_, (ar != null ? ar.def.floorY() : m_20186_()) + 24, c.f_82481_,
                        "new_star", 5f, 1f);
            }
            case 330 -> playClip("death_end");
            case 340 -> say("line.wannaboss.varyn.keptlit");
        }
        // a battle ends at tick 150, without the rest of the death
        if (battle() && t >= 150) {
            ArenaInstance a = arena();
            if (a != null) ArenaManager.get(sl).finishVictory(sl, a);
            return true;
        }
        // Outside a battle the fight ends at tick 420: rewards, then the finished victory, then
        // the gate.
        if (t == 420) {
            ArenaInstance a = arena();
            if (a != null) {
                VarynFight.onVictory(sl, a, this);
                ArenaManager.get(sl).finishVictory(sl, a);
                VarynFight.placeGate(sl, a);
            }
            return true;
        }
        return false;
    }

    // ---- steering ----

    /** Sets the goal for this tick's steering. */
    public void walkTo(Vec3 p, double speed) { goal = p; goalSpeed = speed; }

    /** Stops the automatic turn toward the target. */
    public void holdFacing(boolean hold) { facingHeld = hold; }

    /** Degrees per tick when turning toward the target. */
    public void setTurnRate(float degPerTick) { turnRate = degPerTick; }

    private void steer(ServerLevel sl, ArenaInstance a) {
        Vec3 v = m_20184_();
        if (goal != null && !vis(VIS_HIDDEN)) {
            // The goal is kept 2 blocks inside the arena before any steering.
            Vec3 g = clampToArena(goal, 2.0, 0.0);
            double dx = g.f_82479_ - m_20185_(), dz = g.f_82481_ - m_20189_();
            double d = Math.sqrt(dx * dx + dz * dz);
            // Speed is min(goalSpeed, 0.3 × distance), scaled per block of offset. For example, at
            // 1 block with speed 0.083 he moves 0.083. At 0.2 blocks he moves 0.06, so he slows
            // over the last 0.28 blocks and stops under 0.05.
            double s = d < 0.05 ? 0 : Math.min(goalSpeed, d * 0.3) / d;
            // look four steps ahead and stop rather than walk off the floor
            double nx = m_20185_() + dx * s * 4.0, nz = m_20189_() + dz * s * 4.0;
            // Checks the spot four ticks of this motion ahead. With no floor there, he stands
            // still instead of walking off the edge.
            if (s > 0 && !groundBelow(sl, nx, m_20186_() + 0.5, nz, 2)) s = 0;
            m_20334_(dx * s, v.f_82480_, dz * s);
        } else {
            // With no goal this tick, or while hidden, horizontal speed halves each tick and
            // vertical speed is kept.
            m_20334_(v.f_82479_ * 0.5, v.f_82480_, v.f_82481_ * 0.5);
        }
        // The goal lasts one tick, so walkTo must be called on every tick he should keep moving.
        goal = null;
        // He keeps turning toward the target unless facing is held or the intro is running.
        if (!facingHeld && ctx.target != null && stage != Stage.INTRO)
            faceToward(ctx.target.m_20182_(), turnRate);
    }

    /** True if a block with a collision shape lies at {@code y} or up to
     *  {@code depth} blocks below it. */
    public static boolean groundBelow(ServerLevel level, double x, double y, double z, int depth) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int i = 0; i <= depth; i++) {
            m.m_122178_((int) Math.floor(x), (int) Math.floor(y) - i, (int) Math.floor(z));
            if (!level.m_8055_(m).m_60812_(level, m).m_83281_()) return true;
        }
        return false;
    }

    /** Puts him back at the dais centre, at rest. */
    private void homeToDais(ServerLevel sl, ArenaInstance a) {
        Vec3 c = a.def.centerVec();
        // Placed 1.05 above the floor so he lands on it instead of inside it.
        m_6021_(c.f_82479_, a.def.floorY() + 1.05, c.f_82481_);
        m_20256_(Vec3.f_82478_);
    }

    // ---- blade and bones ----

    public Vec3[] bladeAt(float t) {
        AnimClip clip = currentClip();
        Vec3 base = BoneProbe.toWorld(probe.modelPoint("blade", 0, 0, 0, clip, t), m_20185_(), m_20186_(), m_20189_(), f_20883_, 1f);
        // The tip is 33 model units along the blade bone's -z axis.
        Vec3 tip = BoneProbe.toWorld(probe.modelPoint("blade", 0, 0, -33f, clip, t), m_20185_(), m_20186_(), m_20189_(), f_20883_, 1f);
        return new Vec3[] { base, tip };
    }

    /** A point on a bone, in world space. */
    public Vec3 boneAt(String bone, float lx, float ly, float lz, float t) {
        return BoneProbe.toWorld(probe.modelPoint(bone, lx, ly, lz, currentClip(), t),
                m_20185_(), m_20186_(), m_20189_(), f_20883_, 1f);
    }

    /**
     * Targets the blade touches while the clip runs from {@code t0} to
     * {@code t1}, testing each body as a segment from feet to head.
     */
    public List<LivingEntity> bladeSweep(MoveContext c, float t0, float t1, double radius) {
        List<LivingEntity> out = new ArrayList<>();
        if (c.players == null || currentClip() == null) return out;
        // sample the blade every quarter tick
        List<Vec3[]> segs = new ArrayList<>();
        // The +0.001 keeps the last sample when float steps land just past t1. For example, t0 = 0
        // and t1 = 2 give 9 blade samples.
        for (float t = t0; t <= t1 + 0.001f; t += 0.25f) segs.add(bladeAt(t));
        for (LivingEntity p : targets(c)) {
            if (!p.m_6084_() || p.m_5833_()) continue;
            Vec3 feet = p.m_20182_().m_82520_(0, 0.1, 0);
            Vec3 head = p.m_20182_().m_82520_(0, p.m_20206_() - 0.1, 0);
            // The body is a line from feet to head, so half the target's width is added to the
            // blade radius.
            double r = radius + p.m_20205_() * 0.5;
            for (int i = 0; i < segs.size(); i++) {
                Vec3[] s = segs.get(i);
                if (segDist(s[0], s[1], feet, head) <= r) { out.add(p); break; }
                // also test the tip's path and the blade's midpoint path between samples
                if (i > 0) {
                    Vec3[] q = segs.get(i - 1);
                    if (segDist(q[1], s[1], feet, head) <= r
                            || segDist(q[0].m_82549_(q[1]).m_82490_(0.5), s[0].m_82549_(s[1]).m_82490_(0.5), feet, head) <= r) {
                        out.add(p); break;
                    }
                }
            }
        }
        return out;
    }

    /** Damages a participant not held in a grip, scaled by the preset. */
    public boolean hurtPlayer(ServerPlayer p, float amount, ResourceKey<DamageType> type) {
        if (!(m_9236_() instanceof ServerLevel sl)) return false;
        ArenaInstance a = arena();
        if (a == null || !a.isParticipant(p.m_20148_())) return false;
        if (Grip.held(p.m_20148_())) return false;
        float dmg = (float) (amount * CoreConfig.preset().damage);
        // The player's invulnerability is reset so every scripted hit lands, even several in one
        // tick.
        p.f_19802_ = 0;
        float before = p.m_21223_();
        VarynPower.shieldTurned(p);
        boolean hit = p.m_6469_(CoreDamage.source(sl, type, this), dmg);
        // a heavy blade hit on a blocking player whose shield turned it disables the shield
        if (VarynPower.shieldTurned(p) && type == DMG_BLADE
                && amount >= 8f && p.m_6117_())
            p.m_36384_(true);
        if (TRACE && hit) trace("hurt " + p.m_36316_().getName() + " " + type.m_135782_().m_135815_()
                + " " + String.format("%.1f → %.1f", before, p.m_21223_()));
        return hit;
    }

    /** The fight's players, plus the foes in a battle. */
    public List<LivingEntity> targets(MoveContext c) {
        List<LivingEntity> out = new ArrayList<>();
        if (c.players != null) out.addAll(c.players);
        // Other foes are only targets in a battle.
        if (battle()) out.addAll(c.foes);
        return out;
    }

    public boolean hurtTarget(LivingEntity e, float amount, ResourceKey<DamageType> type) {
        if (e instanceof ServerPlayer p) return hurtPlayer(p, amount, type);
        // other foes can only be hurt in a battle
        if (battle() && m_9236_() instanceof ServerLevel sl && e.m_6084_()) {
            e.f_19802_ = 0;
            boolean hit = e.m_6469_(CoreDamage.source(sl, type, this),
                    (float) (amount * CoreConfig.preset().damage));
            if (hit) BattleFoes.trace("Darth Varyn {} hits {} ({} left)", type.m_135782_().m_135815_(),
                    e.m_7755_().getString(), (int) e.m_21223_());
            return hit;
        }
        return false;
    }

    public List<LivingEntity> targetsNear(MoveContext c, Vec3 at, double r, double dy) {
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity p : targets(c)) {
            if (!p.m_6084_()) continue;
            double dx = p.m_20185_() - at.f_82479_, dz = p.m_20189_() - at.f_82481_;
            if (dx * dx + dz * dz <= r * r && Math.abs(p.m_20186_() - at.f_82480_) <= dy) out.add(p);
        }
        return out;
    }

    /** Knocks {@code p} away from {@code from}, along his look if they overlap; bosses are not pushed. */
    public void push(LivingEntity p, Vec3 from, double speed, double up) {
        if (p instanceof BossEntity) return;
        Vec3 d = p.m_20182_().m_82546_(from).m_82542_(1, 0, 1);
        // When the target overlaps the source, the push follows his horizontal look direction.
        if (d.m_82556_() < 1.0e-4) d = m_20154_().m_82542_(1, 0, 1);
        Forces.push(p, d.m_82541_(), speed, up, 4);
    }

    public List<ServerPlayer> playersNear(MoveContext c, Vec3 at, double r, double dy) {
        List<ServerPlayer> out = new ArrayList<>();
        if (c.players == null) return out;
        for (ServerPlayer p : c.players) {
            if (!p.m_6084_()) continue;
            double dx = p.m_20185_() - at.f_82479_, dz = p.m_20189_() - at.f_82481_;
            if (dx * dx + dz * dz <= r * r && Math.abs(p.m_20186_() - at.f_82480_) <= dy) out.add(p);
        }
        return out;
    }

    /** Runs the task on the fight tick at least one tick from now; dropped
     *  when the move is interrupted. */
    public void later(int ticks, java.util.function.Consumer<MoveContext> task) {
        // A delay of 0 or less still waits one tick.
        scheduled.add(new Object[] { m_9236_().m_46467_() + Math.max(1, ticks), task });
    }

    @SuppressWarnings("unchecked")
    private void runScheduled(MoveContext c) {
        if (scheduled.isEmpty()) return;
        // collect first, then run, since a task may schedule more
        java.util.List<Object[]> due = new java.util.ArrayList<>();
        java.util.Iterator<Object[]> it = scheduled.iterator();
        while (it.hasNext()) {
            Object[] e = it.next();
            // Entries are checked against the fight tick. Tasks added while the due ones run wait
            // for a later pass.
            if ((long) e[0] <= c.now) { due.add(e); it.remove(); }
        }
        for (Object[] e : due) ((java.util.function.Consumer<MoveContext>) e[1]).accept(c);
    }

    // ---- interrupts ----

    @Override
    public void interruptMove() {
        super.interruptMove();
        // Every interrupt drops pending scheduled tasks, overflow bolts included.
        scheduled.clear();
        holdFacing(false);
        duel.close();
    }

    // ---- voice ----

    public void say(String key) {
        if (CinematicService.isRunning(arenaId)) return; // the cinematic owns the screen
        screen(ScreenPacket.line(key, "speaker.wannaboss.varyn", 70));
    }

    public void screen(ScreenPacket pkt) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        ArenaInstance a = arena();
        if (a == null) return;
        CoreFx.screen(ArenaManager.get(sl).participants(sl, a), pkt);
    }

    @Nullable
    private ServerPlayer nearestParticipant(ServerLevel sl, ArenaInstance a) {
        ServerPlayer best = null;
        double bd = Double.MAX_VALUE;
        for (ServerPlayer p : ArenaManager.get(sl).participants(sl, a)) {
            double d = p.m_20280_(this);
            if (d < bd) { bd = d; best = p; }
        }
        return best;
    }

    // ---- geometry ----

    /** Shortest distance between segments a–b and c–d. */
    static double segDist(Vec3 a, Vec3 b, Vec3 c, Vec3 d) {
        Vec3 u = b.m_82546_(a);
        Vec3 v = d.m_82546_(c);
        Vec3 w = a.m_82546_(c);
        double aa = u.m_82526_(u), bb = u.m_82526_(v), cc = v.m_82526_(v);
        double dd = u.m_82526_(w), ee = v.m_82526_(w);
        double den = aa * cc - bb * bb;
        double s, t;
        // A near-zero denominator means the segments are parallel or one has no length. s is
        // pinned to 0 and t is projected from segment a–b's start.
        if (den < 1e-9) {
            // parallel segments
            s = 0;
            t = cc > 1e-9 ? ee / cc : 0;
        } else {
            s = (bb * ee - cc * dd) / den;
            t = (aa * ee - bb * dd) / den;
        }
        s = Math.max(0, Math.min(1, s));
        t = Math.max(0, Math.min(1, t));
        // re-project each parameter onto the other segment after clamping
        t = cc > 1e-9 ? Math.max(0, Math.min(1, v.m_82526_(a.m_82549_(u.m_82490_(s)).m_82546_(c)) / cc)) : 0;
        s = aa > 1e-9 ? Math.max(0, Math.min(1, u.m_82526_(c.m_82549_(v.m_82490_(t)).m_82546_(a)) / aa)) : 0;
        return a.m_82549_(u.m_82490_(s)).m_82554_(c.m_82549_(v.m_82490_(t)));
    }

    @Override protected boolean m_6125_() { return false; }

    @Override
    public AABB m_6921_() {
        // The box is grown by 3 blocks on every side.
        return m_20191_().m_82400_(3.0); // a culling box larger than his hitbox
    }

    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("Slot", slot); }
    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A save without a slot loads as -1, the command-started scope.
        setSlot(tag.m_128441_("Slot") ? tag.m_128451_("Slot") : -1);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // a fight started without a slot ends its fight state with the entity
        if (!m_9236_().f_46443_ && slot < 0)
            FightState.end("varyn#cmd" + m_19879_(), m_9236_().m_7654_());
        super.m_142687_(reason);
    }
}
