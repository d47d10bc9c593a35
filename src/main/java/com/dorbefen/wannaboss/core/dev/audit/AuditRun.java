/*
 * Runs a damage audit as a tick-driven state machine. A static start call creates the single
 * current run, and the server-tick handler moves it through preparing platforms, settling,
 * recording each window band by band, a forced move sweep and a replay stage, then finishes or
 * fails. One AuditRecorder collects hits and move spans for every dummy. Windows change when each
 * boss's devPhase is forced, and bands change when the live dummies are moved. The replay stage
 * turns each distinct recorded blow into per-loadout, per-difficulty losses on separate dummies,
 * and the writers build the CSV files and the Markdown summary from those shared maps. Teardown,
 * on success or failure, resets the arenas, sends the dummies away, releases the forced chunks and
 * writes the log.
 */
package com.dorbefen.wannaboss.core.dev.audit;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.arena.ArenaState;
import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveSelector;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.itaru.entity.ItaruArena;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.nyx.entity.NyxArena;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.dorbefen.wannaboss.varyn.ai.VarynMove;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynFight;
import com.dorbefen.wannaboss.varyn.entity.VarynPower;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The damage audit: one state machine, ticked from the server loop. It records the three bosses
 * window by window on their own force-loaded platforms, runs a forced sweep of Darth Varyn's moves,
 * then replays every measured blow against fixed loadouts and writes CSV files and a summary.
 */
@Mod.EventBusSubscriber(modid = "wannaboss")
public final class AuditRun {

    /**
     * The single run that the tick handler drives. A finished or failed run stays here, so its
     * failure, output path and guard result can still be read, until start replaces it.
     */
    private static AuditRun current;

    public static AuditRun start(ServerLevel level, BlockPos base, int secondsPerWindow) {
        // Only a run still in progress blocks a new one; a run that is done, whether finished or
        // failed, is replaced.
        if (current != null && !current.done()) {
            throw new IllegalStateException("an audit is already running");
        }
        // Each run writes into audit/<yyyyMMdd-HHmmss> under a directory taken from the level's
        // server. The folder name has a resolution of one second.
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        Path out = level.m_7654_().m_6237_().toPath().resolve("audit").resolve(stamp);
        current = new AuditRun(level, base, secondsPerWindow, out);
        return current;
    }

    /**
     * The three bosses recorded in natural fights. Declaration order sets the platform order in
     * prepare (400 blocks apart along x) and the row order of every report table.
     */
    public enum Subject {
        /**
         * windows and devPhase are parallel arrays indexed by the window number. Window 0 keeps
         * the boss as summoned, hence null; window n forces devPhase[n] in nextWindow. Example:
         * Itaru's third window, "surge 2", is entered by forcing "surge2".
         */
        NYX("Nyx", new String[] {"form 1", "form 2", "final"},
            new String[] {null, "f2", "final"}),
        ITARU("Itaru", new String[] {"form 1", "Susanoo", "surge 2", "surge 3", "final"},
            new String[] {null, "p2", "surge2", "surge3", "final"}),
        VARYN("Darth Varyn", new String[] {"act 1", "act 2", "act 3", "final stand"},
            new String[] {null, "p2", "p3", "final"});

        /**
         * Also the boss key written into every Watch, hit and span. The REPLAY check and every
         * summary filter compare hits and spans against this exact text.
         */
        public final String title;
        /** Shown in the reports. */
        public final String[] windows;
        /** The {@code devPhase} value that takes each window ({@code null} = leave it). */
        public final String[] devPhase;

        Subject(String title, String[] windows, String[] devPhase) {
            this.title = title;
            this.windows = windows;
            this.devPhase = devPhase;
        }
    }

    /**
     * States run in this order: PREPARE once; SETTLE and RECORD alternating once per window;
     * SWEEP; REPLAY; DONE. fail jumps straight to DONE from any state.
     */
    private enum State { PREPARE, SETTLE, RECORD, SWEEP, REPLAY, DONE }

    private final ServerLevel level;
    private final BlockPos base;
    /**
     * Nominal window length in ticks. RECORD actually runs for this plus a third of it, and that
     * extra third is the walk band.
     */
    private final int windowTicks;
    /**
     * Ticks each window waits in SETTLE before recording starts, fixed at 300 (15 seconds of
     * ticks). The first window may wait up to four times this.
     */
    private final int settleTicks;
    private final Path out;

    /**
     * One recorder shared by the natural fights and the sweep. It is registered on the Forge event
     * bus in prepare and unregistered by finish or fail.
     */
    private final AuditRecorder rec = new AuditRecorder();
    /**
     * floors maps each subject to its platform centre. bosses, live and watches hold that
     * subject's boss, the loadout-A dummy facing it, and the Watch that links them. replayers
     * holds one dummy per loadout on the separate replay platform.
     */
    private final Map<Subject, BlockPos> floors = new EnumMap<>(Subject.class);
    private final Map<Subject, BossEntity> bosses = new EnumMap<>(Subject.class);
    private final Map<Subject, AuditDummy> live = new EnumMap<>(Subject.class);
    private final Map<Subject, AuditRecorder.Watch> watches = new EnumMap<>(Subject.class);
    private final Map<Loadout, AuditDummy> replayers = new EnumMap<>(Loadout.class);
    /** {@code [effective max health, designed health lost per reference blow]} per window. */
    private final Map<String, float[]> ehp = new LinkedHashMap<>();
    /**
     * Text of every note, stamped with the run's tick count. It is written to log.txt and quoted
     * whole in the summary.
     */
    private final StringBuilder log = new StringBuilder();
    /**
     * Chunk coordinate pairs marked by force, kept so that release can unmark exactly those chunks
     * and no others.
     */
    private final List<int[]> forced = new ArrayList<>();

    private State state = State.PREPARE;
    /**
     * Index into each Subject's windows array. It is -1 until the bosses are summoned, then 0, and
     * nextWindow raises it by one per window.
     */
    private int window = -1;
    /**
     * Value of now when the current state or sweep sub-step began. SETTLE, RECORD and the sweep's
     * phase, move and setup waits all measure their durations from it, so every change of state or
     * sub-step resets it.
     */
    private long stateStart;
    /**
     * Number of tick calls made in this run. It times prepare's two steps and stamps notes, and it
     * is independent of the level's own clock.
     */
    private int ticks;
    /**
     * Reason passed to fail. It stays null for a run that finished normally or is still going.
     */
    private String failure;

    private AuditRun(ServerLevel level, BlockPos base, int seconds, Path out) {
        this.level = level;
        this.base = base;
        // Example: 60 seconds gives 1200 ticks. 5 seconds is raised to the floor of 200, so a
        // window never records for less than 266 ticks (200 plus 66 for the walk band).
        this.windowTicks = Math.max(200, seconds * 20);
        this.settleTicks = 300;
        this.out = out;
    }

    public boolean done() { return state == State.DONE; }

    public String failure() { return failure; }

    public Path out() { return out; }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Only the END phase of a server tick advances the run. Nothing happens before the first
        // start, or once the current run is done.
        if (e.phase != TickEvent.Phase.END || current == null || current.done()) return;
        try {
            // A runtime exception in any step ends the run through fail, which tears down the
            // world state and writes the log. The exception is also logged with its stack trace
            // rather than propagating into the server loop.
            current.tick();
        } catch (RuntimeException ex) {
            current.fail("crashed: " + ex);
            WannabeBosses.LOGGER.error("[audit] crashed", ex);
        }
    }

    private void tick() {
        // now is read once per tick and passed down, so every duration check made in this tick
        // uses the same value.
        long now = level.m_46467_();
        ticks++;
        // The sweep dummy's physics is stepped before the state logic on every tick, once the
        // dummy exists and has physics switched on. Only the sweep switches it on.
        if (sweepDummy != null && sweepDummy.physics) sweepDummy.stepPhysics();

        // From SETTLE onward the recorder closes each tick for every dummy. During PREPARE the
        // dummies and bosses are still being created, and the recorder is not yet registered on
        // the first tick.
        if (state != State.PREPARE) rec.endTick(allDummies(), now);

        switch (state) {
            case PREPARE -> prepare(now);
            case SETTLE -> {
                // A later window is ready as soon as settleTicks have passed. Window 0 also needs
                // every boss alive with an ACTIVE arena, and a dead boss fails the run outright.
                boolean ready = now - stateStart >= settleTicks;
                // The first window waits until every fight is active.
                if (ready && window == 0) {
                    for (Subject s : Subject.values()) {
                        BossEntity b = bosses.get(s);
                        if (b == null || !b.m_6084_()) { fail(s.title + " is gone before the first window"); return; }
                        ArenaInstance a = b.arena();
                        if (a == null || a.state() != ArenaState.ACTIVE) ready = false;
                    }
                    // With 300 settle ticks, the run gives up when more than 1200 ticks pass
                    // without every arena reporting ACTIVE.
                    if (!ready && now - stateStart > settleTicks * 4L) {
                        fail("the fights never became active");
                        return;
                    }
                }
                // On entering RECORD, recording starts and effective health is probed straight
                // away. measureEffectiveHealth skips any title and window pair it already holds,
                // so repeated calls are harmless.
                if (ready) {
                    state = State.RECORD;
                    stateStart = now;
                    rec.recording = true;
                    note("window " + window + " recording");
                    measureEffectiveHealth();
                }
            }
            case RECORD -> {
                // Effective health is retried for the first 30 seconds of a window.
                if (now - stateStart < 600) measureEffectiveHealth();
                // A window runs a third longer than its nominal length: that last third is the walk band.
                if (now - stateStart >= windowTicks + windowTicks / 3) {
                    // Spans still open are closed at this tick before recording stops, so each
                    // window's moves end inside that window.
                    rec.closeSpans(now);
                    rec.recording = false;
                    // Bands go back to close, so that the next window's SETTLE and early spans are
                    // not labelled walk.
                    for (AuditRecorder.Watch w : watches.values()) w.band = BANDS[0];
                    nextWindow(now);
                } else {
                    keepAtBand(now);
                }
            }
            case SWEEP -> {
                sweepTick(now);
            }
            case REPLAY -> {
                for (Subject s : Subject.values()) {
                    // A subject counts only through hits carrying its own title. The sweep's hits
                    // carry "Darth Varyn (forced)", so they cannot satisfy this check for the
                    // natural Darth Varyn.
                    if (rec.hits.stream().noneMatch(h -> h.boss.equals(s.title))) {
                        fail(s.title + " landed no blow at all");
                        return;
                    }
                }
                replayAndWrite();
                // replayAndWrite calls fail on a write error, and fail already sets DONE. finish
                // therefore runs only when every file was written.
                if (state != State.DONE) finish();
            }
            default -> { }
        }
    }

    // -------------------------------------------------------------------------------------------
    // PREPARE: platforms, the dummies, then the three battles

    private void prepare(long now) {
        // Setup happens on the first tick. Summoning waits until ticks reaches 80, and prepare
        // does nothing on the calls in between.
        if (ticks == 1) {
            // Turns one game rule off, then sets the difficulty to Normal for the recording.
            // finish restores Normal again after the replays have switched it.
            level.m_46469_().m_46170_(GameRules.f_46134_).m_46246_(false, level.m_7654_());
            level.m_7654_().m_129827_(Difficulty.NORMAL, true);

            int i = 0;
            for (Subject s : Subject.values()) {
                // Platforms sit 400 blocks apart along x in Subject order: Nyx at base, Itaru at
                // base+400, Darth Varyn at base+800. Each forced square of 48 covers its 69-by-69
                // platform of radius 34.
                BlockPos f = base.m_7918_(400 * i++, 0, 0);
                floors.put(s, f);
                force(f, 48);
                platform(f, 34);
                // Each live dummy spawns 5 blocks along z from the point above its platform
                // centre. All three use loadout A, the loadout the recorded hits are dealt
                // against.
                live.put(s, AuditDummy.spawn(level, "live" + s.ordinal(), Loadout.A,
                        Vec3.m_82539_(f.m_7494_()).m_82520_(0, 0, 5), 180));
            }
            // The replay platform lies 200 blocks on the negative x side of base, clear of the
            // three fights and of the sweep platform at +1200.
            BlockPos r = base.m_7918_(-200, 0, 0);
            force(r, 16);
            platform(r, 12);
            int k = 0;
            for (Loadout l : Loadout.values()) {
                // Replay dummies stand 3 blocks apart along x starting at -7.5: the first loadout
                // at -7.5, the second at -4.5, and so on. Their names are "rep" plus the loadout
                // name.
                replayers.put(l, AuditDummy.spawn(level, "rep" + l.name(), l,
                        Vec3.m_82539_(r.m_7494_()).m_82520_(3 * k++ - 7.5, 0, 0), 180));
            }

            // The recorder is registered only after every dummy exists. Recording stays off until
            // the first window enters RECORD.
            MinecraftForge.EVENT_BUS.register(rec);
            AuditHooks.active = true;
            rec.recording = false;
            note("prepared: platforms, " + allDummies().size() + " dummies; preset "
                    + CoreConfig.preset() + ", difficulty " + level.m_46791_());
        } else if (ticks >= 80) {
            for (Subject s : Subject.values()) {
                StringBuilder why = new StringBuilder();
                BlockPos f = floors.get(s);
                BossEntity b = switch (s) {
                    case NYX -> NyxArena.summonBattle(level,
                            new ArenaDef(NyxEntity.TYPE, f, 25, 30, 0f), why);
                    case ITARU -> ItaruArena.summonBattle(level,
                            new ArenaDef(ItaruEntity.TYPE, f, 26, 34, 0f), why);
                    case VARYN -> VarynFight.beginBattle(level,
                            Vec3.m_82539_(f.m_7494_()), 0f, why);
                };
                // Any boss that cannot be summoned ends the whole run, with the summoner's reason
                // taken from why.
                if (b == null) { fail(s.title + " could not be summoned: " + why); return; }
                bosses.put(s, b);
                // Each boss gets a Watch titled with its subject and tied to that subject's live
                // dummy. This is how every hit and span is attributed to one boss.
                AuditRecorder.Watch w = new AuditRecorder.Watch(b, s.title);
                watches.put(s, w);
                rec.watch(live.get(s), w);
                note(s.title + " summoned (designed health " + (int) b.effectiveMaxHealth() + ")");
            }
            window = 0;
            // Every Watch gets window 0's name before SETTLE. The band is first set by keepAtBand
            // once recording runs.
            for (Subject s : Subject.values()) watches.get(s).window = s.windows[0];
            state = State.SETTLE;
            stateStart = now;
        }
    }

    // -------------------------------------------------------------------------------------------
    // RECORD: one band per stretch of a window

    /** Close, mid and far each take a third of a window; the walk band takes the extra third. */
    static final String[] BANDS = {"close", "mid", "far", "walk"};
    /** Distance the dummy is kept at per band; {@code null} = not moved there. */
    private static final double[][] BAND_RANGE = {null, {9, 12}, {14, 18}, null};
    /**
     * Radius the live dummy keeps around the boss during the walk band. The summary text describes
     * it as five blocks off.
     */
    private static final double WALK_RADIUS = 5.0;
    /**
     * Length of one walking step, in blocks per tick. circle splits it between a radial correction
     * and a sideways part, so that the total step stays this long.
     */
    private static final double WALK_SPEED = 0.2158;
    /** Ticks by which the walker's steering lags the boss's position. */
    private static final int WALK_REACTION = 10;
    /**
     * Watch title of the sweep's boss. writeSweepLog and the summary match the same text literally
     * when they filter hits, so all three must stay equal.
     */
    public static final String SWEEP = "Darth Varyn (forced)";

    private void walkStep(Subject s, BossEntity b, AuditDummy d) {
        // The circling state for a subject is created on first use and then kept across windows.
        // It starts with direction 1, the first reversal 80 ticks away, seed 12345 + 977 × ordinal
        // (12345, 13322, 14299), and ring slot 0.
        circle(walk.computeIfAbsent(s, k -> new int[] {1, 80, 12345 + 977 * k.ordinal(), 0}),
                Vec3.m_82539_(floors.get(s).m_7494_()), b, d, WALK_RADIUS);
    }

    /** Circling state per boss: {direction, ticks until the next reversal, seed, ring slot}. */
    private final Map<Subject, int[]> walk = new EnumMap<>(Subject.class);
    /** The boss's recent positions, one ring per circling state. */
    private final Map<int[], Vec3[]> walkSeen = new IdentityHashMap<>();

    /**
     * One walking step of the dummy around the boss at the given radius, steering from where the
     * boss was {@link #WALK_REACTION} ticks ago and reversing at seeded intervals or at the arena's edge.
     */
    private void circle(int[] st, Vec3 centre, BossEntity b, AuditDummy d, double radius) {
        // While d.m_20159_() holds, the step returns before touching the state, so the dummy stays
        // put and the reversal countdown pauses.
        if (d.m_20159_()) return;
        // At a reversal the seed advances as a linear congruential step, with int overflow
        // wrapping. The direction then flips, and the next interval is 60 plus (seed >>> 8) mod
        // 80, which gives 60 to 139 ticks.
        if (--st[1] <= 0) {
            st[2] = st[2] * 1103515245 + 12345;
            st[0] = -st[0];
            st[1] = 60 + Math.floorMod(st[2] >>> 8, 80);
        }
        // The ring of past boss positions is keyed by this very state array. Each circling state
        // (one per subject, plus the sweep's) therefore keeps its own history.
        Vec3[] seen = walkSeen.computeIfAbsent(st, k -> new Vec3[WALK_REACTION]);
        // The slot is advanced before it is read, so the read finds the boss position stored
        // WALK_REACTION calls ago, and the current one then overwrites it. During the first ten
        // calls the slot is empty and the current position is used.
        st[3] = (st[3] + 1) % WALK_REACTION;
        Vec3 was = seen[st[3]] == null ? b.m_20182_() : seen[st[3]];
        seen[st[3]] = b.m_20182_();

        // Horizontal offset from the lagged boss position to the dummy. A dummy less than 0.001
        // from that point is treated as lying 1 block along +z, which avoids dividing by zero.
        double dx = d.m_20185_() - was.f_82479_, dz = d.m_20189_() - was.f_82481_;
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.001) { dx = 0; dz = 1; dist = 1; }
        double rx = dx / dist, rz = dz / dist;

        // sr moves outward when inside the radius and inward when outside, capped at 0.12 per
        // step; the sideways part takes the rest. Example: a 0.12 correction leaves sqrt(0.2158² −
        // 0.12²) ≈ 0.179 to walk sideways.
        double sr = Math.max(-0.12, Math.min(0.12, radius - dist));
        double stp = Math.sqrt(WALK_SPEED * WALK_SPEED - sr * sr);
        // (-rz, rx) is the sideways direction, scaled by st[0], so each reversal switches the
        // dummy from one way round the boss to the other.
        double x = d.m_20185_() + rx * sr - rz * stp * st[0];
        double z = d.m_20189_() + rz * sr + rx * stp * st[0];

        ArenaInstance arena = b.arena();
        // The walk limit is the arena radius less 3, or 27 when the boss has no arena. It is
        // measured from the platform centre, not from the boss.
        double limit = (arena == null ? 30 : arena.def.radius()) - 3;
        double cx = x - centre.f_82479_, cz = z - centre.f_82481_;
        double cd = Math.sqrt(cx * cx + cz * cz);
        // A step past the limit is pulled back onto the limit circle. It also flips direction and
        // sets the next automatic reversal 60 ticks away, so the walker turns back at the edge.
        if (cd > limit) {
            x = centre.f_82479_ + cx / cd * limit;
            z = centre.f_82481_ + cz / cd * limit;
            st[0] = -st[0];
            st[1] = 60;
        }

        // Yaw from the new spot toward the boss's current position. keepAtBand and placeSweepDummy
        // use the same formula to turn their dummies.
        float yaw = (float) Math.toDegrees(Math.atan2(-(b.m_20185_() - x), b.m_20189_() - z));
        // The dummy is kept at the platform centre's height, whatever height the boss is at.
        d.m_7678_(x, centre.f_82480_, z, yaw, 0);
        d.m_5616_(yaw);
        // Here the chunk-source call with the dummy is made only on every 16th run tick.
        // keepAtBand makes the same call each time it moves a dummy.
        if ((ticks & 15) == 0) level.m_7726_().m_8385_(d);
    }

    /**
     * Holds each live dummy in the current band: where it stands for close, moved to the middle of
     * the band for mid and far, circling the boss for walk.
     */
    private void keepAtBand(long now) {
        // Elapsed thirds of the nominal window, capped at 3. Example: windowTicks 1200 gives close
        // for ticks 0–399, mid for 400–799, far for 800–1199 and walk for 1200–1599, when RECORD
        // closes.
        int band = (int) Math.min(3, (now - stateStart) * 3 / windowTicks);
        for (Subject s : Subject.values()) {
            AuditRecorder.Watch w = watches.get(s);
            BossEntity b = bosses.get(s);
            AuditDummy d = live.get(s);
            // Subjects whose window is null, because their windows are used up or their boss is
            // dead, are neither labelled nor moved.
            if (w == null || w.window == null || b == null || !b.m_6084_() || d == null) continue;
            // The band label is set even for close, where the dummy stays where it is, so that
            // spans and hits always carry the current band.
            w.band = BANDS[band];
            if (band == 3) { walkStep(s, b, d); continue; }
            double[] r = BAND_RANGE[band];
            if (r == null) continue;
            // Only horizontal distance counts, because the dummy's x and z are paired with the
            // boss's own y.
            double dist = Math.sqrt(b.m_20275_(d.m_20185_(), b.m_20186_(), d.m_20189_()));
            // A dummy already inside the band is left where it is.
            if (dist >= r[0] && dist <= r[1]) continue;
            Vec3 centre = Vec3.m_82539_(floors.get(s).m_7494_());
            Vec3 away = new Vec3(d.m_20185_() - b.m_20185_(), 0, d.m_20189_() - b.m_20189_());
            if (away.m_82556_() < 1.0E-4) away = new Vec3(0, 0, 1);
            // Target spot on the line from the boss through the dummy, at the band's middle: 10.5
            // blocks for mid, 16 for far. A dummy right on top of the boss is sent along +z.
            Vec3 to = b.m_20182_().m_82549_(away.m_82541_().m_82490_((r[0] + r[1]) / 2));
            // A target more than 30 blocks from the platform centre horizontally is replaced by
            // one at the same distance from the boss, on the side that faces the centre.
            if (to.m_82546_(centre).m_165924_() > 30) {
                to = b.m_20182_().m_82549_(centre.m_82546_(b.m_20182_()).m_82542_(1, 0, 1).m_82541_()
                        .m_82490_((r[0] + r[1]) / 2));
            }
            float yaw = (float) Math.toDegrees(Math.atan2(-(b.m_20185_() - to.f_82479_), b.m_20189_() - to.f_82481_));
            // The move uses the platform centre's height, as circle does.
            d.m_8999_(level, to.f_82479_, centre.f_82480_, to.f_82481_, yaw, 0);
            d.m_5616_(yaw);
            level.m_7726_().m_8385_(d);
        }
    }

    private void nextWindow(long now) {
        // Subjects whose windows are used up or whose boss is dead get a null window. The others
        // get the next window's name and have its devPhase forced.
        window++;
        boolean any = false;
        for (Subject s : Subject.values()) {
            AuditRecorder.Watch w = watches.get(s);
            BossEntity b = bosses.get(s);
            if (window >= s.windows.length || b == null || !b.m_6084_()) { w.window = null; continue; }
            any = true;
            w.window = s.windows[window];
            boolean ok = switch (s) {
                // The boolean from devPhase only feeds the note. A refused change is logged as
                // REFUSED, and the window is still recorded under its new name.
                case NYX -> ((NyxEntity) b).devPhase(s.devPhase[window], null);
                case ITARU -> ((ItaruEntity) b).devPhase(s.devPhase[window], null);
                case VARYN -> ((VarynEntity) b).devPhase(s.devPhase[window]);
            };
            note(s.title + ": " + s.devPhase[window] + (ok ? "" : " REFUSED"));
        }
        // With no subject left, the natural fights are over and the sweep starts. Otherwise every
        // new window settles first. Example: Itaru's five windows outlast Nyx's three, so windows
        // 3 and 4 record Itaru alone if he is alive.
        if (!any) {
            state = State.SWEEP;
            stateStart = now;
        } else {
            state = State.SETTLE;
            stateStart = now;
        }
    }

    // -------------------------------------------------------------------------------------------
    // SWEEP: Darth Varyn alone, each move of each act forced at five distances across its range,
    // then again with the dummy circling him

    private static final String[] SWEEP_STAGES = {"act 1", "act 2", "act 3", "final stand"};
    /**
     * SWEEP_DEV, SWEEP_BITS and SWEEP_STAGE run parallel to the act index. They hold the devPhase
     * that enters each act (null for act 1, which the boss starts in), the bit a move's acts mask
     * needs for that act, and the stage that confirms the change.
     */
    private static final String[] SWEEP_DEV = {null, "p2", "p3", "final"};
    private static final int[] SWEEP_BITS = {1, 2, 4, 8};
    private static final VarynEntity.Stage[] SWEEP_STAGE = {VarynEntity.Stage.P1, VarynEntity.Stage.P2,
            VarynEntity.Stage.P3, VarynEntity.Stage.FINAL};

    /**
     * These four stay null until sweepTick sets them up. sweepTick uses the nulls of sweepDummy
     * and sweepBoss to tell which setup step it is in.
     */
    private VarynEntity sweepBoss;
    private AuditDummy sweepDummy;
    private AuditRecorder.Watch sweepWatch;
    private BlockPos sweepFloor;
    /** Entries {act, move id, distance[, "w" for walking]} or {act, "#phase"}. */
    private final List<String[]> sweepQueue = new ArrayList<>();
    /**
     * Index of the queue entry being worked on. It starts at -1 so that the first step 0 advances
     * it to 0.
     */
    private int sweepIdx = -1;
    /**
     * Sub-step of the current entry: 0 picks the next entry, 1 forces the move, 2 waits for it to
     * end, 3 waits for a phase change, and 4 clears the walk label before going back to 0.
     */
    private int sweepStep;
    /**
     * No sub-step runs until now reaches this tick, which spaces the entries out. Circling still
     * runs on every tick regardless.
     */
    private long sweepT;
    /**
     * Distance or walking radius of the current entry, parsed back from the entry's two-decimal
     * text.
     */
    private double sweepDist;
    /** Rows {act, move, distance, outcome}. */
    private final List<String[]> sweepLog = new ArrayList<>();
    /** Mean Varyn health lost per blow, loadout C, against the strongest other boss. */
    private float guardRatio = Float.NaN;
    /** Whether the guard ratio met its configured minimum, as set by the summary. */
    private boolean guardPassed = true;

    /**
     * Stays true until writeSummary sets it from the measured loadout-C ratio.
     */
    public boolean guardPassed() { return guardPassed; }

    /**
     * NaN until writeSummary runs. It is also NaN when neither Nyx nor Itaru has a positive mean
     * loss for loadout C.
     */
    public float guardRatio() { return guardRatio; }

    private void sweepTick(long now) {
        // The first call builds the sweep platform 1200 blocks along x from base. It spawns a
        // loadout-A dummy 6 blocks along z with physics stepped each tick, and restarts
        // stateStart; the boss is summoned 80 ticks later.
        if (sweepBoss == null) {
            if (sweepDummy == null) {
                sweepFloor = base.m_7918_(1200, 0, 0);
                force(sweepFloor, 48);
                platform(sweepFloor, 34);
                sweepDummy = AuditDummy.spawn(level, "sweep", Loadout.A,
                        Vec3.m_82539_(sweepFloor.m_7494_()).m_82520_(0, 0, 6), 180);
                sweepDummy.physics = true;
                stateStart = now;
                note("sweep: platform and player ready");
            } else if (now - stateStart >= 80) {
                StringBuilder why = new StringBuilder();
                // A second Darth Varyn on the sweep platform, separate from the natural fight at
                // base+800.
                sweepBoss = VarynFight.beginBattle(level, Vec3.m_82539_(sweepFloor.m_7494_()), 0f, why);
                if (sweepBoss == null) { fail("the sweep's Darth Varyn could not be summoned: " + why); return; }
                sweepBoss.devHold = true;   // held; only a forced feint is let go for a while
                sweepWatch = new AuditRecorder.Watch(sweepBoss, "Darth Varyn (forced)");
                sweepWatch.window = "forced " + SWEEP_STAGES[0];
                sweepWatch.band = "-";
                rec.watch(sweepDummy, sweepWatch);
                // Every move open in each act: standing at five distances, then walked at one or two radii.
                for (int s = 0; s < SWEEP_STAGES.length; s++) {
                    // Act 0 needs no phase entry. Each later act opens with a "#phase" entry, so
                    // that its moves are forced only after the change. Example entries: {"0", id,
                    // "2.75"}, {"0", id, "2.75", "w"}, {"1", "#phase"}.
                    if (s > 0) sweepQueue.add(new String[] {String.valueOf(s), "#phase"});
                    for (String id : sweepBoss.moveIds()) {
                        Move<?> m = moveOf(sweepBoss, id);
                        // Only VarynMove instances have acts and ranges to read, so others are
                        // skipped. A move whose acts mask lacks this act's bit is skipped for this
                        // act only.
                        if (!(m instanceof VarynMove vm)) continue;
                        if ((actsOf(vm) & SWEEP_BITS[s]) == 0) continue;
                        for (double d : sweepDistances(vm))
                            sweepQueue.add(new String[] {String.valueOf(s), id, f((float) d)});
                        for (double d : sweepWalkRadii(vm))
                            sweepQueue.add(new String[] {String.valueOf(s), id, f((float) d), "w"});
                    }
                }
                // Recording runs through the whole sweep. The first entry is taken 200 ticks after
                // the queue is built.
                rec.recording = true;
                sweepIdx = -1;
                sweepStep = 0;
                sweepT = now + 200L;
                note("sweep: " + sweepQueue.size() + " entries");
            }
            return;
        }
        // The sweep boss dying at any point after setup ends the run.
        if (!sweepBoss.m_6084_()) { fail("the sweep's Darth Varyn is gone"); return; }
        // While an entry is walking, the dummy circles the boss on every tick at radius
        // sweepWalking, including during the waits of steps 2 and 4.
        if (sweepWalking > 0) circle(sweepWalkState, Vec3.m_82539_(sweepFloor.m_7494_()),
                sweepBoss, sweepDummy, sweepWalking);
        if (now < sweepT) return;

        if (sweepStep == 0) {
            // With the queue used up, open spans are closed, recording stops and sweep.csv is
            // written. REPLAY then runs on the next tick.
            if (++sweepIdx >= sweepQueue.size()) {
                rec.closeSpans(now);
                rec.recording = false;
                writeSweepLog();
                state = State.REPLAY;
                return;
            }
            String[] e = sweepQueue.get(sweepIdx);
            int s = Integer.parseInt(e[0]);
            // A phase entry forces the act's devPhase and relabels the window, so later hits group
            // under the new act. Step 3 then starts checking 20 ticks later.
            if (e[1].equals("#phase")) {
                sweepBoss.devPhase(SWEEP_DEV[s]);
                sweepWatch.window = "forced " + SWEEP_STAGES[s];
                sweepWatch.band = "-";
                sweepStep = 3;
                sweepT = now + 20;
                stateStart = now;
                return;
            }
            // Before each forced move the boss is calmed, its weight is reset and its recovery is
            // zeroed, so earlier entries do not carry over into this one.
            calm(sweepBoss, now);
            sweepDist = Double.parseDouble(e[2]);
            boolean walking = e.length > 3;
            sweepBoss.weight.reset();
            sweepBoss.setRecovery(0);
            // For walking entries the boss is first moved to the platform centre, so the circle is
            // walked around the middle of the platform.
            if (walking) {
                Vec3 mid = Vec3.m_82539_(sweepFloor.m_7494_());
                sweepBoss.m_6021_(mid.f_82479_, mid.f_82480_, mid.f_82481_);
            }
            placeSweepDummy(sweepDist);
            sweepWalking = walking ? sweepDist : -1;
            sweepWatch.band = e[1] + "@" + e[2] + (walking ? "w" : "");
            sweepStep = 1;
            // A walking dummy gets a moment to get going before the move is forced.
            sweepT = now + (walking ? 30 : 3);
            return;
        }

        String[] e = sweepQueue.get(sweepIdx);
        int s = Integer.parseInt(e[0]);
        switch (sweepStep) {
            case 1 -> {
                Move<?> m = moveOf(sweepBoss, e[1]);
                // can asks the move's own canStart with the boss's move context. A move that
                // cannot be looked up (null) counts as unable to start.
                boolean can = m != null && m.canStart(sweepBoss.moveContext());
                // Suspect moves are forced even where their own conditions say no.
                if (!can && !SUSPECTS.contains(e[1])) {
                    // A refused move that is not a suspect is logged as cannot-start. Step 0 then
                    // takes the next entry on the next tick, because sweepT has already passed.
                    sweepLog.add(new String[] {SWEEP_STAGES[s], e[1], f((float) sweepDist) + (e.length > 3 ? "w" : ""),
                        "cannot start here (its own conditions)"});
                    sweepStep = 0;
                    return;
                }
                // devMove forces the move. The log row records whether its own conditions agreed.
                sweepBoss.devMove(e[1]);
                sweepLog.add(new String[] {SWEEP_STAGES[s], e[1], f((float) sweepDist) + (e.length > 3 ? "w" : ""),
                    can ? "forced" : "forced (its conditions said no)"});
                // For the feint, lead tracking starts with sweepLeadLast set to "feint", so the
                // feint itself is never listed in its own chain.
                if (e[1].equals("feint")) {
                    // The feint is let go so its follow-ups can be read.
                    sweepBoss.devHold = false;
                    sweepLead = new StringBuilder();
                    sweepLeadLast = "feint";
                }
                sweepStep = 2;
                // stateStart restarts here, so that step 2's 500-tick limit counts from the moment
                // the move was forced.
                stateStart = now;
            }
            case 2 -> {
                if (sweepLead != null) {
                    Move<?> cur = sweepBoss.currentMove();
                    // Each change of the current move id is appended once. Example: feint, then a,
                    // then b gives "a + b"; a move that runs twice in a row is counted once.
                    if (cur != null && !cur.id.equals(sweepLeadLast)) {
                        sweepLead.append(sweepLead.length() == 0 ? "" : " + ").append(cur.id);
                        sweepLeadLast = cur.id;
                    }
                    // Tracking ends when no move runs or after 500 ticks. The hold is restored,
                    // the last log row's outcome is rewritten with the chain (or "nothing"), and
                    // the chain is counted in feintLeads.
                    if (cur == null || now - stateStart > 500) {
                        sweepBoss.devHold = true;
                        String into = sweepLead.length() == 0 ? "nothing" : sweepLead.toString();
                        sweepLog.get(sweepLog.size() - 1)[3] = "forced, then " + into;
                        feintLeads.merge(into, 1, Integer::sum);
                        sweepLead = null;
                    }
                }
                // Step 2 ends when no move runs or 500 ticks have passed. Step 4 follows 60 ticks
                // later, and hits in those ticks still carry this entry's band label.
                if (sweepBoss.currentMove() != null && now - stateStart <= 500) return;
                sweepStep = 4;
                sweepT = now + 60;
            }
            case 3 -> {
                // The phase wait ends once the stage matches the act, no move runs and more than
                // 100 ticks have passed, or after 900 ticks in any case. && binds tighter than ||,
                // so the 900-tick limit stands on its own.
                if (sweepBoss.stage() == SWEEP_STAGE[s] && sweepBoss.currentMove() == null && now - stateStart > 100
                        || now - stateStart > 900) { sweepStep = 0; sweepT = now + 20; }
            }
            default -> {
                // The band goes back to "-" and circling stops before the next entry is taken.
                sweepWatch.band = "-";
                sweepWalking = -1;
                sweepStep = 0;
            }
        }
    }

    /** Five distances across the move's range (capped at 20 blocks), in quarter blocks. */
    private static double[] sweepDistances(VarynMove vm) {
        // Example: a range of 0–6 gives lo 1.5 and hi 6, and after rounding to quarter blocks the
        // five distances are 1.75, 2.75, 3.75, 5.00 and 5.75. A maximum over 40 is treated as a
        // span from lo to lo+8.
        double[] r = rangeOf(vm);
        double lo = Math.max(1.5, r[0]);
        double hi = r[1] > 40 ? lo + 8 : Math.min(20, r[1]);
        // The span is kept at least half a block wide, so the five points are never all the same.
        if (hi < lo + 0.5) hi = lo + 0.5;
        double[] k = {0.05, 0.25, 0.5, 0.75, 0.95};
        double[] d = new double[k.length];
        for (int i = 0; i < k.length; i++) d[i] = Math.round((lo + (hi - lo) * k[i]) * 4) / 4.0;
        return d;
    }

    /** Radius the sweep dummy is circling at, or -1 while it stands. */
    private double sweepWalking = -1;
    /**
     * Circling state of the sweep dummy, laid out like the walk map's arrays but with the fixed
     * seed 4242. One state is shared by every walking entry, so its direction and ring carry over
     * between them.
     */
    private final int[] sweepWalkState = {1, 80, 4242, 0};
    /** What followed the feint, read move by move once he has let go of it. */
    private StringBuilder sweepLead;
    /**
     * Id of the last move appended to the feint's chain. It starts as "feint".
     */
    private String sweepLeadLast;

    /**
     * Circling radii at 30 % and 70 % of the move's range, clamped to 2.5-14 blocks; one radius
     * when the two coincide.
     */
    private static double[] sweepWalkRadii(VarynMove vm) {
        // Example: a range of 0–6 gives radii 2.75 and 4.75. For 0–1, hi is raised to 2.0 and both
        // points round to 1.75, which is clamped up to 2.5, so only one radius is returned.
        double[] r = rangeOf(vm);
        double lo = Math.max(1.5, r[0]);
        double hi = r[1] > 40 ? lo + 8 : Math.min(20, r[1]);
        if (hi < lo + 0.5) hi = lo + 0.5;
        double a = Math.max(2.5, Math.min(14, Math.round((lo + (hi - lo) * 0.3) * 4) / 4.0));
        double b = Math.max(2.5, Math.min(14, Math.round((lo + (hi - lo) * 0.7) * 4) / 4.0));
        return a == b ? new double[] {a} : new double[] {a, b};
    }

    /** Leads recorded this run, for the table's one sentence about the feint. */
    private final Map<String, Integer> feintLeads = new LinkedHashMap<>();

    /** Resets the boss's fight clock to now and clears flag 4 before a forced move. */
    private static void calm(BossEntity b, long now) {
        // Reads BossEntity's private fightStartTick by reflection. If the field cannot be reached,
        // the clock is left as it is and the forced move still goes ahead.
        try {
            Field f = BossEntity.class.getDeclaredField("fightStartTick");
            f.setAccessible(true);
            f.setLong(b, now);
        } catch (ReflectiveOperationException ex) {
            // left as it is
        }
        // Flag 4 is cleared only when it is set.
        if (b.flag(4)) b.setFlag(4, false);
    }

    /** Moves forced even where their own conditions refuse to start. */
    private static final Set<String> SUSPECTS = Set.of("blade_throw", "come_to_me", "desperate_charge",
            "descending_judgment");

    /**
     * Puts the dummy straight ahead of the boss at the given distance, moving the boss back to the
     * centre first if that spot would be too far out.
     */
    private void placeSweepDummy(double dist) {
        // The boss's facing is flattened to the horizontal plane. When the flattened facing is
        // near zero, +z is used instead.
        Vec3 centre = Vec3.m_82539_(sweepFloor.m_7494_());
        Vec3 f = sweepBoss.m_20154_().m_82542_(1, 0, 1);
        f = f.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : f.m_82541_();
        Vec3 to = sweepBoss.m_20182_().m_82549_(f.m_82490_(dist));
        // The limit is 28 blocks from the centre, horizontally. Beyond it the boss is moved to the
        // centre and the spot is recomputed from there, along the same facing.
        if (to.m_82546_(centre).m_165924_() > 28) {
            sweepBoss.m_6021_(centre.f_82479_, centre.f_82480_, centre.f_82481_);
            to = centre.m_82549_(f.m_82490_(dist));
        }
        float yaw = (float) Math.toDegrees(Math.atan2(-(sweepBoss.m_20185_() - to.f_82479_), sweepBoss.m_20189_() - to.f_82481_));
        sweepDummy.m_8999_(level, to.f_82479_, centre.f_82480_, to.f_82481_, yaw, 0);
        sweepDummy.m_20256_(Vec3.f_82478_);
        sweepDummy.m_5616_(yaw);
        level.m_7726_().m_8385_(sweepDummy);
    }

    /** Looks a move up in the boss's private move selector by reflection. */
    private static Move<?> moveOf(BossEntity b, String id) {
        // Returns null when reflection fails or the selector has no such id. Queue building then
        // skips the move, and step 1 treats it as unable to start.
        try {
            Field f = BossEntity.class.getDeclaredField("selector");
            f.setAccessible(true);
            return ((MoveSelector) f.get(b)).byId(id);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static int actsOf(VarynMove m) {
        // acts is a bitmask tested against SWEEP_BITS. A failed read returns 0, which leaves the
        // move out of every act.
        try {
            Field f = VarynMove.class.getDeclaredField("acts");
            f.setAccessible(true);
            return f.getInt(m);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    private static double[] rangeOf(VarynMove m) {
        // Returns {minRange, maxRange}. If reflection fails, 0–6 is used instead, so the distances
        // still cover a short band.
        try {
            Field lo = VarynMove.class.getDeclaredField("minRange");
            Field hi = VarynMove.class.getDeclaredField("maxRange");
            lo.setAccessible(true);
            hi.setAccessible(true);
            return new double[] {lo.getDouble(m), hi.getDouble(m)};
        } catch (ReflectiveOperationException e) {
            return new double[] {0, 6};
        }
    }

    private void writeSweepLog() {
        // One row per sweep log entry. Blows and raw damage are summed from hits whose window is
        // "forced " plus the act and whose band is id@distance. Walking rows carry w in both, so
        // standing and walking at the same distance stay apart.
        StringBuilder sb = new StringBuilder("stage,move,distance,outcome,blows,raw_total\n");
        for (String[] l : sweepLog) {
            int blows = 0; float raw = 0;
            for (AuditRecorder.Hit h : rec.hits) {
                if (h.boss.equals("Darth Varyn (forced)") && h.window.equals("forced " + l[0])
                        && h.band.equals(l[1] + "@" + l[2]))
                { blows++; raw += h.raw; }
            }
            sb.append(csv(l[0])).append(',').append(csv(l[1])).append(',').append(l[2]).append(',')
              .append(csv(l[3])).append(',').append(blows).append(',').append(f(raw)).append('\n');
        }
        try {
            Files.createDirectories(out);
            Files.writeString(out.resolve("sweep.csv"), sb.toString());
        } catch (IOException ignored) { }
    }

    // -------------------------------------------------------------------------------------------
    // Teardown

    private void finish() {
        // The hooks are turned off and the recorder unregistered first, so the arena resets and
        // departing dummies that follow no longer reach it.
        AuditHooks.active = false;
        MinecraftForge.EVENT_BUS.unregister(rec);
        for (BossEntity b : bosses.values()) {
            ArenaInstance a = b.arena();
            // Natural arenas are reset with the reason "audit". The sweep arena follows if it
            // exists.
            if (a != null) ArenaManager.get(level).reset(level, a, "audit");
        }
        if (sweepBoss != null && sweepBoss.arena() != null) {
            ArenaManager.get(level).reset(level, sweepBoss.arena(), "audit");
        }
        // Dummies leave after the arenas are reset. release then unmarks every forced chunk.
        for (AuditDummy d : allDummies()) d.leave();
        release();
        level.m_7654_().m_129827_(Difficulty.NORMAL, true);
        note("done: " + out.toAbsolutePath());
        // The log is written after the final note, so log.txt ends with the done line.
        writeLog();
        state = State.DONE;
        WannabeBosses.LOGGER.info("[audit] done: {}", out.toAbsolutePath());
    }

    /**
     * Usable from any state. The teardown steps are wrapped so that an exception during them still
     * lets the log be written and the state reach DONE.
     */
    private void fail(String why) {
        failure = why;
        note("FAILED: " + why);
        try {
            AuditHooks.active = false;
            MinecraftForge.EVENT_BUS.unregister(rec);
            for (BossEntity b : bosses.values()) {
                ArenaInstance a = b.arena();
                if (a != null) ArenaManager.get(level).reset(level, a, "audit failed");
            }
            if (sweepBoss != null && sweepBoss.arena() != null) {
                ArenaManager.get(level).reset(level, sweepBoss.arena(), "audit failed");
            }
            for (AuditDummy d : allDummies()) d.leave();
            release();
        } catch (RuntimeException ignored) { }
        writeLog();
        state = State.DONE;
    }

    private List<AuditDummy> allDummies() {
        // Builds a new list on each call: the live dummies, then the replayers, then the sweep
        // dummy once it exists.
        List<AuditDummy> all = new ArrayList<>(live.values());
        all.addAll(replayers.values());
        if (sweepDummy != null) all.add(sweepDummy);
        return all;
    }

    // -------------------------------------------------------------------------------------------
    // World

    private void force(BlockPos c, int r) {
        // Chunk coordinates come from >> 4, which rounds toward negative infinity, so negative
        // block coordinates map to their own chunk. Example: a centre x of 0 with r 48 spans
        // chunks -3 to 3, so 7 by 7 gives 49 chunks.
        for (int cx = (c.m_123341_() - r) >> 4; cx <= (c.m_123341_() + r) >> 4; cx++) {
            for (int cz = (c.m_123343_() - r) >> 4; cz <= (c.m_123343_() + r) >> 4; cz++) {
                level.m_8602_(cx, cz, true);
                forced.add(new int[] {cx, cz});
            }
        }
    }

    private void release() {
        // Unmarks every chunk recorded by force and empties the list, so a second call does
        // nothing.
        for (int[] c : forced) level.m_8602_(c[0], c[1], false);
        forced.clear();
    }

    /** A solid floor of radius {@code r} with six blocks of clear air above it. */
    private void platform(BlockPos floor, int r) {
        // The floor is a square of side 2r+1 rather than a disc: r 34 gives 69 by 69 blocks, r 12
        // gives 25 by 25.
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                level.m_7731_(floor.m_7918_(x, 0, z), Blocks.f_50470_.m_49966_(), 2);
                for (int y = 1; y <= 6; y++) {
                    BlockPos p = floor.m_7918_(x, y, z);
                    // Only positions that fail the m_60795_ test are rewritten, so cells that
                    // already pass it are left untouched.
                    if (!level.m_8055_(p).m_60795_()) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    // Effective health (per window, measured once)

    /**
     * Lands one reference blow of 11 from the live dummy on each open boss, then restores its
     * health; returns whether every window could be measured.
     */
    private boolean measureEffectiveHealth() {
        // Keeps one entry per title|window. A boss with flag(1) set is skipped and retried on
        // later calls during the first 600 ticks of RECORD; if it never clears, the window stays
        // unmeasured, and the summary says so.
        boolean all = true;
        for (Subject s : Subject.values()) {
            BossEntity b = bosses.get(s);
            AuditRecorder.Watch w = watches.get(s);
            AuditDummy hitter = live.get(s);
            if (b == null || !b.m_6084_() || w == null || w.window == null || hitter == null) continue;
            String key = s.title + "|" + w.window;
            if (ehp.containsKey(key)) continue;
            if (b.flag(1)) { all = false; continue; }

            // The probe is undone afterwards. Health is set back to its value before the probe,
            // and f_19802_ is zeroed on both sides of it.
            float before = b.m_21223_();
            b.f_19802_ = 0;
            b.m_6469_(level.m_269111_().m_269075_(hitter), 11f); // a netherite sword with Sharpness V
            float took = before - b.m_21223_();
            b.m_21153_(before);
            b.f_19802_ = 0;

            // A probe that took nothing leaves the window unmeasured, so a later call tries again.
            if (took <= 0) { all = false; continue; }
            // Back from the boss's actual health scale to its designed health.
            float scale = b.m_21233_() / b.effectiveMaxHealth();
            float designedPerHit = took / scale;
            ehp.put(key, new float[] {b.effectiveMaxHealth(), designedPerHit});
            note(key + ": designed health " + (int) b.effectiveMaxHealth() + ", a reference blow ("
                    + 11 + ") takes " + String.format(Locale.ROOT, "%.2f", designedPerHit));
        }
        return all;
    }

    // -------------------------------------------------------------------------------------------
    // Replays: each distinct measured blow, once per loadout, once per difficulty

    private record Key(String boss, String label, String type, boolean attacker, float amount, float share) { }

    /**
     * One replayed blow: the amount after difficulty scaling, after armour and after magic; the
     * part absorbed; the health plus m_6103_ actually lost; and whether the blow landed, was
     * blocked, was lethal, or used up the totem.
     */
    private record Step(float scaled, float afterArmour, float afterMagic, float absorbed,
            float lost, boolean landed, boolean blocked, boolean lethal, boolean totem) { }

    private static float round(float v) {
        // Rounds to two decimals, so near amounts such as 7.004 and 6.996 share the key 7.0 and
        // are replayed once.
        return Math.round(v * 100) / 100f;
    }

    private void replayAndWrite() {
        // The recorder's healAfterTick is switched off before the replay dummies take their blows.
        rec.healAfterTick = false;

        // Every distinct measured blow, by its raw amount and by the amount that got through.
        Map<Key, DamageSource> keys = new LinkedHashMap<>();
        for (AuditRecorder.Hit h : rec.hits) {
            // Each hit yields a key for its raw amount and, when passed is positive, one for the
            // passed amount. The first hit with a key keeps its DamageSource. Per-attack,
            // difficulty and guard tables look up raw keys; the pressure, walker and sweep tables
            // look up passed keys.
            keys.putIfAbsent(new Key(h.boss, h.label, h.type, h.attacker, round(h.raw), round(h.share)), h.source);
            if (h.passed > 0) {
                keys.putIfAbsent(new Key(h.boss, h.label, h.type, h.attacker, round(h.passed), round(h.share)), h.source);
            }
        }

        Map<Key, Map<String, Step>> results = new LinkedHashMap<>();
        // The difficulty is set once per pass. Each key and loadout gives a Step stored under
        // "DIFFICULTY/LOADOUT", and loadout F also gets "DIFFICULTY/F+shield" with its shield up,
        // for example "HARD/F+shield".
        for (Difficulty d : new Difficulty[] {Difficulty.EASY, Difficulty.NORMAL, Difficulty.HARD}) {
            level.m_7654_().m_129827_(d, true);
            for (Map.Entry<Key, DamageSource> e : keys.entrySet()) {
                Map<String, Step> m = results.computeIfAbsent(e.getKey(), k -> new LinkedHashMap<>());
                for (Loadout l : Loadout.values()) {
                    m.put(d.name() + "/" + l.name(), replay(replayers.get(l), e.getValue(),
                            e.getKey().amount, e.getKey().share, false));
                    if (l == Loadout.F) {
                        m.put(d.name() + "/F+shield", replay(replayers.get(l), e.getValue(),
                                e.getKey().amount, e.getKey().share, true));
                    }
                }
            }
        }
        // Normal is restored before blows to kill are counted, so those counts are Normal figures.
        // writeReplay shows them only on NORMAL rows.
        level.m_7654_().m_129827_(Difficulty.NORMAL, true);

        Map<Key, int[]> toKill = new LinkedHashMap<>();
        for (Map.Entry<Key, DamageSource> e : keys.entrySet()) {
            int[] n = new int[Loadout.values().length];
            for (Loadout l : Loadout.values()) {
                n[l.ordinal()] = blowsToKill(replayers.get(l), e.getValue(),
                        e.getKey().amount, e.getKey().share);
            }
            toKill.put(e.getKey(), n);
        }

        try {
            Files.createDirectories(out);
            writeHits();
            writeMoves();
            writeReplay(results, toKill);
            writeSummary(results, toKill);
        } catch (IOException ex) {
            // A write failure ends the run through fail, which sets DONE.
            fail("could not write: " + ex);
        }
    }

    /** Replays one blow on a fresh dummy under the current difficulty and records each reduction. */
    private Step replay(AuditDummy d, DamageSource src, float amount, float share, boolean shieldUp) {
        // The dummy is made fresh before each replay, so every row starts from the same state. The
        // shield is turned toward the position the source reports, or lowered.
        d.fresh();
        Vec3 from = src.m_7270_();
        d.shield(shieldUp, from);

        float scaled = amount;
        // For sources where m_7986_ holds, scaled follows difficulty scaling: Peaceful 0, Easy
        // min(x/2 + 1, x), Hard x × 1.5. Example: 10 gives 6 on Easy and 15 on Hard, and 1 stays 1
        // on Easy. The blow itself is still dealt with the unscaled amount.
        if (src.m_7986_()) {
            Difficulty diff = level.m_46791_();
            if (diff == Difficulty.PEACEFUL) scaled = 0;
            if (diff == Difficulty.EASY) scaled = Math.min(scaled / 2f + 1f, scaled);
            if (diff == Difficulty.HARD) scaled = scaled * 3f / 2f;
        }

        // Blocking counts only with the shield up. A blocked blow reports zero after armour and
        // after magic.
        boolean blocked = shieldUp && d.m_21275_(src);
        float afterArmour = blocked ? 0 : d.afterArmour(src, scaled);
        float afterMagic = blocked ? 0 : d.afterMagic(src, afterArmour);
        // absorbed is the part of afterMagic that the dummy's m_6103_ could take before the blow.
        float absorbed = Math.min(d.m_6103_(), afterMagic);

        float hp0 = d.m_21223_();
        float abs0 = d.m_6103_();
        boolean hadTotem = d.m_21206_().m_150930_(Items.f_42747_);
        int deaths = d.deaths;

        // Varyn's shaping of a blow is set up again for the replayed amount and share.
        boolean shaped = VarynPower.shaped(src);
        // endReplay sits in a finally block, so every replayAs is paired with it even when m_6469_
        // throws.
        if (shaped) VarynPower.replayAs(amount, share);
        boolean landed;
        try {
            landed = d.m_6469_(src, amount);
        } finally {
            if (shaped) VarynPower.endReplay();
        }
        // The totem counts as used when it was held before the blow and is gone after it. Either
        // that or a rise in the death counter makes the blow lethal.
        boolean totem = hadTotem && !d.m_21206_().m_150930_(Items.f_42747_);
        boolean lethal = totem || d.deaths > deaths;

        // A lethal blow counts afterMagic, capped at the health plus m_6103_ the dummy started
        // with, instead of the before and after difference. Example: 20 health, 4 m_6103_ and 30
        // afterMagic give a loss of 24.
        float lost = lethal ? Math.min(afterMagic, hp0 + abs0)
                : (hp0 - d.m_21223_()) + (abs0 - d.m_6103_());
        d.shield(false, null);
        return new Step(scaled, afterArmour, afterMagic, absorbed, Math.max(0, lost),
                landed, blocked, lethal, totem);
    }

    /** Blows of the same kind until a fresh dummy dies, at most 99. */
    private int blowsToKill(AuditDummy d, DamageSource src, float amount, float share) {
        // f_19802_ is zeroed before each blow, and each blow is wrapped in its own replay shaping.
        // The count of the killing blow is returned; 99 is returned both for a kill on the 99th
        // blow and for no kill at all. The dummy is made fresh on the way out in every case.
        d.fresh();
        int deaths = d.deaths;
        boolean shaped = VarynPower.shaped(src);
        for (int n = 1; n <= 99; n++) {
            d.f_19802_ = 0;
            if (shaped) VarynPower.replayAs(amount, share);
            try { d.m_6469_(src, amount); } finally { if (shaped) VarynPower.endReplay(); }
            if (d.deaths > deaths) { d.fresh(); return n; }
        }
        d.fresh();
        return 99;
    }

    // -------------------------------------------------------------------------------------------
    // Output

    private static String csv(String s) {
        // Null becomes an empty field. Other text is wrapped in double quotes, with inner double
        // quotes turned into single ones, so commas inside values do not split columns.
        return s == null ? "" : "\"" + s.replace("\"", "'") + "\"";
    }

    private static String f(float v) {
        // Locale.ROOT keeps a dot as the decimal mark whatever the server's locale, so the CSV
        // files parse the same everywhere.
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** A config value as the report cites it, read live. */
    private static String cfg(ForgeConfigSpec.DoubleValue v) {
        // Reads the value through CoreConfig.safe with NaN as the fallback it passes, and formats
        // it to two decimals under Locale.ROOT.
        return String.format(Locale.ROOT, "%.2f", CoreConfig.safe(v, Double.NaN));
    }

    private void writeHits() throws IOException {
        // One row per recorded hit, in recording order. The header's column order must match the
        // order of the appends below.
        StringBuilder sb = new StringBuilder("boss,window,band,stage,tick,move,label,type,attacker,distance,"
                + "telegraph_ticks,hazard_age,move_age,raw,iframe,passed,dealt_A,lost_A,blocked,lethal,"
                + "cancelled,share\n");
        for (AuditRecorder.Hit h : rec.hits) {
            sb.append(csv(h.boss)).append(',').append(csv(h.window)).append(',').append(csv(h.band)).append(',')
              .append(csv(h.stage)).append(',').append(h.tick).append(',')
              .append(csv(h.move)).append(',').append(csv(h.label)).append(',').append(csv(h.type)).append(',')
              .append(h.attacker).append(',').append(String.format(Locale.ROOT, "%.1f", h.distance)).append(',')
              .append(h.telegraph).append(',').append(h.hazardAge).append(',').append(h.moveAge).append(',')
              .append(f(h.raw)).append(',').append(h.iframe).append(',')
              .append(f(h.passed)).append(',').append(f(h.dealt)).append(',').append(f(h.lost)).append(',')
              .append(h.blocked).append(',').append(h.lethal).append(',').append(h.cancelled).append(',')
              .append(f(h.share)).append('\n');
        }
        Files.writeString(out.resolve("hits.csv"), sb.toString());
    }

    private void writeMoves() throws IOException {
        // One row per span; the ticks column is end minus start.
        StringBuilder sb = new StringBuilder("boss,window,band,stage,move,start,end,ticks\n");
        for (AuditRecorder.Span s : rec.spans) {
            sb.append(csv(s.boss)).append(',').append(csv(s.window)).append(',').append(csv(s.band)).append(',').append(csv(s.stage)).append(',')
              .append(csv(s.move)).append(',').append(s.start).append(',').append(s.end)
              .append(',').append(s.end - s.start).append('\n');
        }
        Files.writeString(out.resolve("moves.csv"), sb.toString());
    }

    private void writeReplay(Map<Key, Map<String, Step>> results, Map<Key, int[]> toKill) throws IOException {
        StringBuilder sb = new StringBuilder(
                "boss,label,type,attacker,amount,difficulty,loadout,scaled,after_armour,after_magic,"
                + "absorbed,lost,landed,blocked,lethal,totem,blows_to_kill,share\n");
        for (Map.Entry<Key, Map<String, Step>> e : results.entrySet()) {
            Key k = e.getKey();
            for (Map.Entry<String, Step> r : e.getValue().entrySet()) {
                // A key such as "NORMAL/F+shield" splits into the difficulty and the loadout.
                // Blows to kill appear only for NORMAL rows whose loadout has no plus, looked up
                // by the loadout's ordinal; all other rows get -1.
                String[] dl = r.getKey().split("/");
                Step s = r.getValue();
                int kill = -1;
                if (dl[0].equals("NORMAL") && !dl[1].contains("+")) {
                    kill = toKill.get(k)[Loadout.valueOf(dl[1]).ordinal()];
                }
                sb.append(csv(k.boss)).append(',').append(csv(k.label)).append(',').append(csv(k.type)).append(',')
                  .append(k.attacker).append(',').append(f(k.amount)).append(',').append(dl[0]).append(',').append(dl[1]).append(',')
                  .append(f(s.scaled)).append(',').append(f(s.afterArmour)).append(',').append(f(s.afterMagic)).append(',')
                  .append(f(s.absorbed)).append(',').append(f(s.lost)).append(',').append(s.landed).append(',')
                  .append(s.blocked).append(',').append(s.lethal).append(',').append(s.totem).append(',')
                  .append(kill).append(',').append(f(k.share)).append('\n');
            }
        }
        Files.writeString(out.resolve("replay.csv"), sb.toString());
    }

    private void writeSummary(Map<Key, Map<String, Step>> results, Map<Key, int[]> toKill) throws IOException {
        StringBuilder sb = new StringBuilder("# Damage audit\n\n");
        // Seconds are whole: windowTicks and settleTicks divided by 20 with integer division.
        sb.append("Preset ").append(CoreConfig.preset()).append(", ").append(windowTicks / 20)
                .append(" s per window (and a fourth stretch of a third of that for the walker) after ")
                .append(settleTicks / 20).append(" s to settle; a reference player standing still (loadout A, ")
                .append("healed after every tick) in a free battle per boss.\n\n");
        sb.append("Darth Varyn's damage settings in effect: class multipliers light/ordinary/")
                .append("heavy/finisher ").append(cfg(CoreConfig.VARYN_LIGHT)).append(" / ")
                .append(cfg(CoreConfig.VARYN_ORDINARY)).append(" / ").append(cfg(CoreConfig.VARYN_HEAVY))
                .append(" / ").append(cfg(CoreConfig.VARYN_FINISHER)).append("; piercing ")
                .append(cfg(CoreConfig.VARYN_PIERCE_LIGHT)).append(" / ")
                .append(cfg(CoreConfig.VARYN_PIERCE_ORDINARY)).append(" / ")
                .append(cfg(CoreConfig.VARYN_PIERCE_HEAVY)).append(" / ")
                .append(cfg(CoreConfig.VARYN_PIERCE_FINISHER)).append(" (+")
                .append(cfg(CoreConfig.VARYN_PIERCE_PER_ACT)).append(" per act); acts \u00D71 / ")
                .append(cfg(CoreConfig.VARYN_ACT2)).append(" / ").append(cfg(CoreConfig.VARYN_ACT3))
                .append(" / ").append(cfg(CoreConfig.VARYN_FINAL)).append("; enrage \u00D7")
                .append(cfg(CoreConfig.VARYN_ENRAGE)).append("; Easy \u00D7").append(cfg(CoreConfig.VARYN_EASY))
                .append(", Hard \u00D7").append(cfg(CoreConfig.VARYN_HARD)).append("; a blow takes at most ")
                .append(cfg(CoreConfig.VARYN_MAX_BLOW)).append(" of max health.\n\n");

        // The log is quoted as a code block, tick stamps included.
        sb.append("## Log\n\n```\n").append(log).append("```\n\n");

        sb.append("## Effective health (a reference blow: 11, a netherite sword with Sharpness V,")
          .append(" landing on the boss in each window)\n\n");
        sb.append("| Boss | Window | Designed health | One reference blow takes | ")
          .append("Reference blows to kill |\n|---|---|---|---|---|\n");
        StringBuilder csvEhp = new StringBuilder("boss,window,designed_health,per_reference_blow\n");
        for (Subject s : Subject.values()) {
            for (String w : s.windows) {
                // Unmeasured windows get a dash row in the table and are left out of ehp.csv
                // entirely.
                float[] e = ehp.get(s.title + "|" + w);
                if (e == null) {
                    sb.append("| ").append(s.title).append(" | ").append(w)
                      .append(" | - | not measured (never open to a blow) | - |\n");
                } else {
                    sb.append("| ").append(s.title).append(" | ").append(w).append(" | ")
                      .append((int) e[0]).append(" | ").append(f(e[1])).append(" | ")
                      .append(e[1] > 0 ? String.valueOf((int) Math.ceil(e[0] / e[1])) : "\u221E")
                      .append(" |\n");
                    csvEhp.append(csv(s.title)).append(',').append(csv(w)).append(',')
                      .append(f(e[0])).append(',').append(f(e[1])).append('\n');
                }
            }
        }
        Files.writeString(out.resolve("ehp.csv"), csvEhp.toString());

        sb.append("\n## Pressure per window (close: the player standing still; mid 9\u201312 and far")
          .append(" 14\u201318 blocks: kept away; walk: circling him five blocks off at walking speed,")
          .append(" never reacting)\n\n");
        sb.append("| Boss | Window | Band | Seconds | Uptime | Moves/min | Blows/min | Raw/s |")
          .append(" Lost to i-frames | ");
        for (Loadout l : Loadout.values()) sb.append(l.name()).append(" DPS | ");
        sb.append("\n|---|---|---|---|---|---|---|---|---|");
        for (Loadout ignored : Loadout.values()) sb.append("---|");
        sb.append('\n');
        for (Subject s : Subject.values()) {
            for (String w : s.windows) {
              for (String band : BANDS) {
                // For each boss, window and band, span lengths add up to total, and spans with a
                // move add up to busy. Uptime is busy over total. Example: 400 total ticks with
                // 300 busy and 6 moves gives 20 s, 75 % and 18 moves per minute.
                long busy = 0, total = 0;
                int moves = 0;
                for (AuditRecorder.Span sp : rec.spans) {
                    if (!sp.boss.equals(s.title) || !w.equals(sp.window) || !band.equals(sp.band)) continue;
                    total += sp.end - sp.start;
                    if (!sp.move.isEmpty()) { busy += sp.end - sp.start; moves++; }
                }
                // Bands with no spans produce no row, which also avoids dividing by zero seconds.
                if (total <= 0) continue;
                float secs = total / 20f;
                int blows = 0;
                float raw = 0, cut = 0;
                float[] lost = new float[Loadout.values().length];
                for (AuditRecorder.Hit h : rec.hits) {
                    if (!h.boss.equals(s.title) || !w.equals(h.window) || !band.equals(h.band)) continue;
                    blows++;
                    raw += h.raw;
                    // The i-frame column is raw minus passed (passed floored at zero) as a share
                    // of raw.
                    float passed = Math.max(0, h.passed);
                    cut += h.raw - passed;
                    if (passed <= 0) continue;
                    // DPS uses the passed-amount key. Hits that passed nothing, or whose key is
                    // missing, add nothing.
                    Map<String, Step> r = results.get(new Key(h.boss, h.label, h.type, h.attacker,
                            round(passed), round(h.share)));
                    if (r == null) continue;
                    for (Loadout l : Loadout.values()) {
                        lost[l.ordinal()] += r.get("NORMAL/" + l.name()).lost();
                    }
                }
                sb.append("| ").append(s.title).append(" | ").append(w).append(" | ").append(band).append(" | ")
                  .append((int) secs).append(" | ").append(Math.round(100f * busy / total)).append(" % | ")
                  .append(String.format(Locale.ROOT, "%.1f", moves / secs * 60)).append(" | ")
                  .append(String.format(Locale.ROOT, "%.1f", blows / secs * 60)).append(" | ")
                  .append(f(raw / secs)).append(" | ")
                  .append(raw > 0 ? Math.round(100f * cut / raw) : 0).append(" % | ");
                for (Loadout l : Loadout.values()) sb.append(f(lost[l.ordinal()] / secs)).append(" | ");
                sb.append('\n');
              }
            }
        }
        sb.append('\n');

        sb.append("## Per attack (Normal; health + absorption lost per blow landing whole; ")
          .append("blows to kill a full-health player)\n\n");
        for (Subject s : Subject.values()) {
            sb.append("### ").append(s.title).append("\n\n");
            sb.append("| Attack | Type | Blows | Raw avg | Telegraph avg (s) | ");
            for (Loadout l : Loadout.values()) sb.append(l.name()).append(" | ");
            sb.append("F + shield | C peak | D peak | Kill in C |\n|---|---|---|---|---|");
            for (Loadout ignored : Loadout.values()) sb.append("---|");
            sb.append("---|---|---|---|\n");

            Map<String, List<AuditRecorder.Hit>> byLabel = new LinkedHashMap<>();
            for (AuditRecorder.Hit h : rec.hits) {
                if (!h.boss.equals(s.title)) continue;
                // Hits are grouped by label, type and whether there was an attacker, in order of
                // first appearance.
                byLabel.computeIfAbsent(h.label + "|" + h.type + "|" + h.attacker, k -> new ArrayList<>()).add(h);
            }
            for (Map.Entry<String, List<AuditRecorder.Hit>> e : byLabel.entrySet()) {
                List<AuditRecorder.Hit> hs = e.getValue();
                AuditRecorder.Hit first = hs.get(0);
                float raw = 0, tel = 0;
                int telN = 0;
                // One slot past the loadouts holds F with the shield up.
                float[] lost = new float[Loadout.values().length + 1];
                float killC = 0;
                float peakC = 0, peakD = 0;
                for (AuditRecorder.Hit h : hs) {
                    raw += h.raw;
                    if (h.telegraph >= 0) { tel += h.telegraph; telN++; }
                    // Every hit's raw-amount key was replayed under every difficulty, so the
                    // lookup always finds a result here.
                    Key k = new Key(h.boss, h.label, h.type, h.attacker, round(h.raw), round(h.share));
                    Map<String, Step> r = results.get(k);
                    for (Loadout l : Loadout.values()) {
                        lost[l.ordinal()] += r.get("NORMAL/" + l.name()).lost();
                    }
                    lost[Loadout.values().length] += r.get("NORMAL/F+shield").lost();
                    peakC = Math.max(peakC, r.get("NORMAL/C").lost());
                    peakD = Math.max(peakD, r.get("NORMAL/D").lost());
                    // Kill counts for loadout C are summed, then averaged over the group's hits.
                    killC += toKill.get(k)[Loadout.C.ordinal()];
                }
                int n = hs.size();
                sb.append("| ").append(first.label).append(" | ").append(AuditRecorder.shortType(first.type))
                  .append(first.attacker ? "" : " (no attacker)").append(" | ").append(n).append(" | ")
                  .append(f(raw / n)).append(" | ").append(telN > 0 ? f(tel / telN / 20f) : "-").append(" | ");
                for (int i = 0; i <= Loadout.values().length; i++) sb.append(f(lost[i] / n)).append(" | ");
                sb.append(f(peakC)).append(" | ").append(f(peakD)).append(" | ")
                  .append(String.format(Locale.ROOT, "%.1f", killC / n)).append(" |\n");
            }
            sb.append('\n');
        }

        sb.append("## Difficulty (all blows, loadout C, total lost per blow relative to Normal)\n\n");
        sb.append("| Boss | Easy | Normal | Hard |\n|---|---|---|---|\n");
        for (Subject s : Subject.values()) {
            // Sums of health lost in loadout C per difficulty. Easy and Hard are divided by
            // Normal, and a boss whose Normal total is zero gets no row.
            float[] t = new float[3];
            for (AuditRecorder.Hit h : rec.hits) {
                if (!h.boss.equals(s.title)) continue;
                Map<String, Step> r = results.get(new Key(h.boss, h.label, h.type, h.attacker,
                        round(h.raw), round(h.share)));
                t[0] += r.get("EASY/C").lost();
                t[1] += r.get("NORMAL/C").lost();
                t[2] += r.get("HARD/C").lost();
            }
            if (t[1] <= 0) continue;
            sb.append("| ").append(s.title).append(" | ").append(f(t[0] / t[1])).append(" | 1.00 | ")
              .append(f(t[2] / t[1])).append(" |\n");
        }

        sb.append("\n## Against the walker, move by move (the walk stretch of every window: uses,")
          .append(" blows landed, health lost in C)\n\n");
        sb.append("| Boss | Move | Uses | Blows landed | Lost in C | Per use |\n|---|---|---|---|---|---|\n");
        for (Subject s : Subject.values()) {
            // For each move, per holds {uses, blows landed, lost in C}. Uses come from walk-band
            // spans with a move, and blows from walk-band hits.
            Map<String, float[]> per = new LinkedHashMap<>();
            for (AuditRecorder.Span sp : rec.spans) {
                if (sp.boss.equals(s.title) && "walk".equals(sp.band) && !sp.move.isEmpty())
                    per.computeIfAbsent(sp.move, k -> new float[3])[0]++;
            }
            for (AuditRecorder.Hit h : rec.hits) {
                if (!h.boss.equals(s.title) || !"walk".equals(h.band)) continue;
                // Hits landing between moves (move "-") are gathered as "(between moves)". They
                // have no uses, so the per-use cell shows a dash.
                float[] v = per.computeIfAbsent(h.move.equals("-") ? "(between moves)" : h.move,
                        k -> new float[3]);
                v[1]++;
                float passed = Math.max(0, h.passed);
                if (passed <= 0) continue;
                Map<String, Step> r = results.get(new Key(h.boss, h.label, h.type, h.attacker,
                        round(passed), round(h.share)));
                if (r != null) v[2] += r.get("NORMAL/C").lost();
            }
            for (Map.Entry<String, float[]> en : per.entrySet()) {
                float[] v = en.getValue();
                sb.append("| ").append(s.title).append(" | ").append(en.getKey()).append(" | ")
                  .append((int) v[0]).append(" | ").append((int) v[1]).append(" | ")
                  .append(f(v[2])).append(" | ").append(v[0] > 0 ? f(v[2] / v[0]) : "-").append(" |\n");
            }
        }

        sb.append("\n## Guard (mean health lost per blow, each landing whole, natural fights;")
          .append(" Varyn \u00F7 the strongest other boss)\n\n");
        sb.append("| Loadout | Nyx | Itaru | Darth Varyn | Ratio |\n|---|---|---|---|---|\n");
        // The minimum is read from config, with 1.25 as the fallback passed to safe.
        double min = CoreConfig.safe(CoreConfig.VARYN_MIN_DAMAGE_RATIO, 1.25);
        guardRatio = Float.NaN;
        for (Loadout l : Loadout.values()) {
            float[] mean = new float[Subject.values().length];
            for (Subject s : Subject.values()) {
                float t = 0;
                int n = 0;
                for (AuditRecorder.Hit h : rec.hits) {
                    if (!h.boss.equals(s.title)) continue;
                    Map<String, Step> r = results.get(new Key(h.boss, h.label, h.type, h.attacker,
                            round(h.raw), round(h.share)));
                    if (r == null) continue;
                    t += r.get("NORMAL/" + l.name()).lost();
                    n++;
                }
                mean[s.ordinal()] = n > 0 ? t / n : 0;
            }
            // The ratio compares Darth Varyn against the larger of Nyx and Itaru. Example: means
            // of 3 and 4 against 5.4 give 1.35, which passes a minimum of 1.25. The forced sweep's
            // hits carry a different title and are not counted.
            float other = Math.max(mean[Subject.NYX.ordinal()], mean[Subject.ITARU.ordinal()]);
            float ratio = other > 0 ? mean[Subject.VARYN.ordinal()] / other : Float.NaN;
            if (l == Loadout.C) guardRatio = ratio;
            sb.append("| ").append(l.name()).append(" | ").append(f(mean[0])).append(" | ")
              .append(f(mean[1])).append(" | ").append(f(mean[2])).append(" | ").append(f(ratio)).append(" |\n");
        }
        // The guard fails when the ratio is NaN, including the case where both other bosses have a
        // mean of zero.
        guardPassed = !Float.isNaN(guardRatio) && guardRatio >= min;
        sb.append("\nGuard (loadout C, minimum ").append(String.format(Locale.ROOT, "%.2f", min))
          .append("): **").append(guardPassed ? "PASS" : "FAIL").append("** (")
          .append(f(guardRatio)).append(")\n");
        if (!guardPassed) {
            WannabeBosses.LOGGER.warn("[audit] GUARD: Darth Varyn's mean damage per blow against"
                    + " loadout C is {} of the strongest other boss's (minimum {})",
                    String.format(Locale.ROOT, "%.2f", guardRatio), String.format(Locale.ROOT, "%.2f", min));
        }

        // The sweep section appears only when the sweep logged at least one entry.
        if (!sweepLog.isEmpty()) {
            sb.append("\n## Forced sweep (Darth Varyn: each move forced on a player standing still,")
              .append(" at five distances across its band)\n\n");
            sb.append("Each cell: distance (blocks) \u2192 blows landed / raw total / health lost in")
              .append(" loadout C (x: its own conditions refused the spot). The last two cells are")
              .append(" the walker: the dummy circling him at that radius at walking speed, never")
              .append(" reacting.\n\n");
            sb.append("| Act | Move | 1 | 2 | 3 | 4 | 5 | Walker, near | Walker, far |\n|---|---|---|---|---|---|---|---|---|\n");
            String rowKey = null;
            Map<String, float[]> worst = new LinkedHashMap<>();
            Map<String, String> worstAt = new LinkedHashMap<>();
            for (String[] l : sweepLog) {
                // Log rows of the same act and move are appended as cells on one table line, with
                // a new line each time the pair changes. Walking entries follow the standing ones
                // in the queue, so they fill the last cells.
                String key = l[0] + "|" + l[1];
                if (!key.equals(rowKey)) {
                    if (rowKey != null) sb.append("\n");
                    sb.append("| ").append(l[0]).append(" | ").append(l[1]).append(" |");
                    rowKey = key;
                }
                int blows = 0;
                float raw = 0, c = 0, d = 0;
                int first = -1;
                for (AuditRecorder.Hit h : rec.hits) {
                    if (!h.boss.equals("Darth Varyn (forced)") || !h.window.equals("forced " + l[0])
                        || !h.band.equals(l[1] + "@" + l[2]))
                    { continue; }
                    blows++;
                    raw += h.raw;
                    if (first < 0 && h.moveAge >= 0) first = h.moveAge;
                    float passed = Math.max(0, h.passed);
                    if (passed <= 0) continue;
                    Map<String, Step> r = results.get(new Key(h.boss, h.label, h.type, h.attacker,
                            round(passed), round(h.share)));
                    if (r == null) continue;
                    c += r.get("NORMAL/C").lost();
                    d += r.get("NORMAL/D").lost();
                }
                sb.append(" ").append(l[2]).append(" \u2192 ");
                // A move refused by its own conditions shows x instead of figures.
                if (l[3].startsWith("cannot")) {
                    sb.append("x");
                } else {
                    sb.append(blows).append(" / ").append(String.format(Locale.ROOT, "%.0f", raw))
                            .append(" / ").append(String.format(Locale.ROOT, "%.1f", c));
                }
                sb.append(" |");
                // Each move's worst single use, by health lost in loadout D.
                if (!l[1].equals("feint")) {
                    // Each move keeps its worst single entry across acts and distances, judged by
                    // health lost in loadout D. The feint is left out, because its rows hold what
                    // its follow-ups landed.
                    float[] w = worst.computeIfAbsent(l[1], k -> new float[2]);
                    if (d > w[1]) { w[0] = c; w[1] = d;
                        worstAt.put(l[1], l[0] + ", " + l[2] + " blocks, " + blows
                                + (blows == 1 ? " blow" : " blows")); }
                }
            }
            if (rowKey != null) sb.append("\n");
            if (!feintLeads.isEmpty()) {
                sb.append("\nThe feint (forced, then left free to go on) led into: ");
                boolean firstLead = true;
                for (Map.Entry<String, Integer> fl : feintLeads.entrySet()) {
                    sb.append(firstLead ? "" : "; ").append(fl.getKey()).append(" \u00D7").append(fl.getValue());
                    firstLead = false;
                }
                sb.append(". Its rows above are what those follow-ups landed.\n");
            }

            sb.append("\n### The most one use of a move takes from a player who stands through")
              .append(" all of it (Normal, not enraged)\n\n");
            sb.append("| Move | Loadout C | Loadout D | Share of a full health bar (D)")
              .append(" | Where |\n|---|---|---|---|---|\n");
            List<Map.Entry<String, float[]>> order = new ArrayList<>(worst.entrySet());
            // Moves are sorted by worst D loss, largest first. Moves whose worst D loss is zero
            // are skipped.
            order.sort((x, y) -> Float.compare(y.getValue()[1], x.getValue()[1]));
            for (Map.Entry<String, float[]> en : order) {
                if (en.getValue()[1] <= 0) continue;
                // The share is D over a bar of 20, as a percentage. Example: 9 gives 45 %.
                sb.append("| ").append(en.getKey()).append(" | ").append(f(en.getValue()[0])).append(" | ")
                        .append(f(en.getValue()[1])).append(" | ")
                        .append(Math.round(en.getValue()[1] / 20f * 100)).append(" % | ")
                        .append(worstAt.get(en.getKey())).append(" |\n");
            }
        }
        sb.append('\n').append(BladeReach.report(0.6));
        Files.writeString(out.resolve("summary.md"), sb.toString());
    }

    private void note(String s) {
        // Each note is stamped with the run's own tick count, not the level's clock.
        log.append('[').append(ticks).append("] ").append(s).append('\n');
        WannabeBosses.LOGGER.info("[audit] {}", s);
    }

    private void writeLog() {
        // The directory is created here too, because fail may run before anything else has been
        // written. Errors are swallowed so that finish and fail always complete.
        try {
            Files.createDirectories(out);
            Files.writeString(out.resolve("log.txt"), log.toString());
        } catch (IOException ignored) { }
    }

    /** The boss's stage as the reports label it. */
    static String stageOf(BossEntity b) {
        // Darth Varyn is labelled by stage name alone. Nyx and Itaru add " f" and their form
        // number, for example a stage name followed by " f2". Any other boss is labelled "phase "
        // plus its phase.
        if (b instanceof VarynEntity v) return v.stage().name();
        if (b instanceof NyxEntity n) return n.stage().name() + " f" + n.form();
        if (b instanceof ItaruEntity i) return i.stage().name() + " f" + i.form();
        return "phase " + b.phase();
    }
}
