/*
 * Runs a timed domain phase in two steps. Construction records the start tick and the length, but
 * nothing happens until open runs, either when called from outside or from tick once
 * BREAK_FALLBACK ticks have passed. Opening spawns murmur helpers and drifting still-point
 * circles. After that, each tick updates each player's overload from still-point cover, applies
 * slowness and starts choir sweeps on a timer. Silencing a murmur shortens the remaining time and
 * lowers every stored overload. The phase finishes when the time runs out or every murmur is
 * silenced, and end clears what open created.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.damage.CoreDamage;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.fx.ScreenPacket;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.hazard.HazardManager;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.dorbefen.wannaboss.nyx.entity.NyxHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * The domain phase: murmurs to silence, drifting still points that drain
 * overload, and periodic choir sweeps whose damage is capped per player.
 */
public final class DomainGauntlet implements Mechanic {

    public static final String OVERLOAD = "nyx_overload";

    private final NyxEntity boss;
    private final long start;
    private final int length;
    /**
     * Stays -1 until open runs; ticksLeft and tick treat a negative value as not opened yet.
     */
    private long gauntletAt = -1;
    /**
     * Ticks taken off the remaining time, growing by SILENCE_BONUS for each silenced murmur.
     */
    private int bonus;
    private int murmurCount;
    private int silenced;
    private boolean finished;
    /**
     * Tick at which the next choir sweep may start; open sets it 40 ticks ahead.
     */
    private long nextChoir;
    /**
     * The helpers are kept so end can dissolve them; stills and choirs hold the hazard ids
     * returned by the hazard manager, so tick can look them up and end can remove them.
     */
    private final List<NyxHelper> murmurs = new ArrayList<>();
    private final List<Integer> stills = new ArrayList<>();
    private final List<Integer> choirs = new ArrayList<>();

    /**
     * Overload per player UUID; taken holds the choir damage dealt to each player so far, which
     * choirHit compares with that player's cap.
     */
    private final Map<UUID, Float> overload = new HashMap<>();
    private final Map<UUID, Float> taken = new HashMap<>();

    public static final String OVERLOAD_LABEL = "gauge.wannaboss.nyx.overload";

    /** ticks after which the gauntlet opens on its own if nothing opened it earlier */
    static final int BREAK_FALLBACK = 200;
    /**
     * 70 ticks, 3.5 seconds, cut from the remaining time per silenced murmur.
     */
    static final int SILENCE_BONUS = 70;
    static final float CHOIR_HIT = 6f;
    static final float DOMAIN_CAP = 0.6f;

    /**
     * Length is stored in ticks at 20 per second: the default of 22 seconds gives 440 ticks, and a
     * battle with no players is cut to 6 seconds, 120 ticks. The first line is shown when
     * cinematics are off or during a battle.
     */
    public DomainGauntlet(NyxEntity boss, MoveContext c) {
        this.boss = boss;
        this.start = c.now;
        int secs = Mth.m_14045_(CoreConfig.safe(CoreConfig.DOMAIN_SECONDS, 22), 5, 25);
        if (boss.battle() && c.players.isEmpty()) secs = 6;
        this.length = secs * 20;
        if (!CoreConfig.safe(CoreConfig.CINEMATICS_ENABLED, true) || boss.battle())
            NyxMove.screen(c, ScreenPacket.line(
                    "line.wannaboss.nyx.domain_1", "speaker.wannaboss.nyx", 60));
    }

    public boolean finished() {
        return finished;
    }

    /**
     * Before opening, the full length is reported. Afterwards it is length minus bonus minus
     * elapsed ticks, not below 0: with 440, two silenced murmurs (140) and 100 ticks since
     * opening, 200 remain.
     */
    public int ticksLeft(long now) {
        return gauntletAt < 0 ? length
                : (int) Math.max(0, length - bonus - (now - gauntletAt));
    }

    @Override
    public boolean tick(MoveContext c) {
        // Until opened, tick only waits for the fallback and returns false so the mechanic keeps
        // running.
        if (gauntletAt < 0) {
            if (c.now - start >= BREAK_FALLBACK) open(c);
            return false;
        }
        // The murmurCount > 0 guard matters: with no murmurs, 0 >= 0 would end the domain on its
        // first opened tick.
        if (ticksLeft(c.now) <= 0 || (murmurCount > 0 && silenced >= murmurCount)) {
            finished = true;
            return true;
        }
        // still points + overload
        Set<UUID> calm = new HashSet<>();
        // Hazards that are gone or not ACTIVE give no cover; a player counts as calm when the
        // squared offsets to the drifted centre are within (a + 0.3) squared.
        for (int id : stills) {
            Hazard h = c.arena.hazards.get(id);
            if (h == null || h.phase(c.now) != Hazard.Phase.ACTIVE) continue;
            double px = h.ox(c.now, null);
            double pz = h.oz(c.now, null);
            double r = h.a + 0.3;
            for (ServerPlayer p : c.players) {
                double dx = p.m_20185_() - px;
                double dz = p.m_20189_() - pz;
                if (dx * dx + dz * dz <= r * r) calm.add(p.m_20148_());
            }
        }
        // Players for whom m_6084_ is false are skipped and keep their stored value. Outside
        // cover, overload rises 0.00625 per tick, so 160 ticks take it from 0 to 1; inside, it
        // falls 0.05 per tick, draining a full gauge in 20 ticks.
        for (ServerPlayer p : c.players) {
            if (!p.m_6084_()) continue;
            UUID id = p.m_20148_();
            float o = overload.getOrDefault(id, 0f);
            o = Mth.m_14036_(calm.contains(id) ? o - 0.05f : o + 0.00625f, 0f, 1f);
            overload.put(id, o);
            c.arena.gauges.setFor(id, OVERLOAD, o, OVERLOAD_LABEL, 0xFF7DF9FF);
            // past a quarter, overload adds slowness that grows with it
            int amp = o > 0.75f ? 2 : o > 0.5f ? 1 : o > 0.25f ? 0 : -1;
            // Reapplied every 5 ticks with a 12-tick duration, so the effect overlaps itself while
            // above a quarter and lapses soon after dropping below. At 0.6 the amplifier is 1.
            if (amp >= 0 && c.now % 5 == 0)
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, amp, false, false, true));
        }
        // a choir pass, telegraphed, now and then
        if (c.now >= nextChoir && ticksLeft(c.now) > 40) {
            choir(c);
            nextChoir = c.now + Math.max(50, c.telegraph(72, 50));
        }
        return false;
    }

    public void open(MoveContext c) {
        // Repeated calls and calls after finishing do nothing, so murmurs and still points are
        // spawned once.
        if (gauntletAt >= 0 || finished) return;
        gauntletAt = c.now;
        boss.setVis(4, true);
        if (!CoreConfig.safe(CoreConfig.CINEMATICS_ENABLED, true) || boss.battle())
            NyxMove.screen(c, ScreenPacket.line(
                    "line.wannaboss.nyx.domain_2", "speaker.wannaboss.nyx", 60));

        // --- murmurs: floating helpers spread around the arena ---------------
        murmurCount = c.scaled(4, 1f, 8);
        float base = c.random.m_188501_() * 360f;
        for (int i = 0; i < murmurCount; i++) {
            float yaw = base + i * 360f / murmurCount
                    + (c.random.m_188501_() - 0.5f) * 20f;
            Vec3 p = NyxMove.arenaPoint(c, yaw, 9f + c.random.m_188501_() * 9f)
                    .m_82520_(0, 1.6, 0);
            Vec3 home = p;
            // The per-murmur offset of i * 17 ticks staggers the bobbing and the sound so murmurs
            // don't pulse together.
            int phase = i * 17;
            NyxHelper murmur = NyxHelper.spawn(boss, NyxHelper.Kind.MURMUR, p, yaw + 180f,
                    new NyxHelper.Mind() {
                        @Override
                        public boolean tick(NyxHelper e) {
                            e.m_6034_(home.f_82479_, home.f_82480_ + Math.sin((e.age + phase) * 0.09) * 0.25,
                                    home.f_82481_);
                            if ((e.age + phase) % 50 == 0)
                                boss.sound(e.m_20182_(), "murmur", 1.2f);
                            // Returns false once the domain is finished.
                            return !finished;
                        }

                        @Override
                        public void onBroken(NyxHelper e, @Nullable ServerPlayer by) {
                            // Each break counts toward the finish, cuts 70 ticks, and lowers every
                            // stored overload by 0.35, not below 0.
                            silenced++;
                            bonus += SILENCE_BONUS;
                            for (Map.Entry<UUID, Float> o : overload.entrySet())
                                o.setValue(Math.max(0f, o.getValue() - 0.35f));
                            CoreFx.play((ServerLevel) e.m_9236_(), "nyx:murmur_silenced",
                                    e.m_20182_().m_82520_(0, 0.5, 0));
                            boss.sound(e.m_20182_(), "murmur_silenced", 2.0f);
                        }
                    });
            murmur.setHitsLeft(1 + c.random.m_188503_(3)); // 1..3 hits to silence it
            murmurs.add(murmur);
        }
        // --- still points: 2-3 telegraphed circles drifting gently ----------
        int n = c.playerCount() >= 3 ? 3 : 2;
        float turn = c.random.m_188499_() ? 1f : -1f;
        for (int i = 0; i < n; i++) {
            float yaw = base + 60f + i * 360f / n;
            Vec3 p = NyxMove.arenaPoint(c, yaw, 7f + c.random.m_188501_() * 7f);
            // All still points from one opening drift at 0.03 per tick in a direction set by their
            // yaw turned 90 degrees, the side being chosen once by turn.
            double t = Math.toRadians(yaw + 90 * turn);
            stills.add(c.arena.hazards.add(c.level,
                    Hazard.circle(p.f_82479_, c.floorY(), p.f_82481_, 3f, 4f)
                            .timing(10, length + 40, 10)
                            .drift((float) (-Math.sin(t) * 0.03), 0f,
                                    (float) (Math.cos(t) * 0.03))
                            .style("nyx:still_point").color(0xFFE8EEFF)));
        }
        // The first choir comes 40 ticks after opening.
        nextChoir = c.now + 40;
    }

    /**
     * Each sweep adds two opposite line hazards from the arena centre, reaching radius + 3 and
     * spinning together at 1.5 to 2.3 with a random sign. Hits are routed to choirHit through the
     * listener rather than the hazard's own damage.
     */
    private void choir(MoveContext c) {
        Vec3 o = c.center();
        boss.sound(o.m_82520_(0, 3, 0), "choir_sweep", 4f);
        float yaw = c.random.m_188501_() * 360f;
        float spin = (c.random.m_188499_() ? 1f : -1f) * (1.5f + c.random.m_188501_() * 0.8f);
        // hits go through choirHit so the damage stays capped per player
        HazardManager.Listener capped = new HazardManager.Listener() {
            @Override
            public void onHit(ServerLevel level, Hazard h, ServerPlayer p) {
                choirHit(level, p);
            }
        };
        for (int k = 0; k < 2; k++)
            choirs.add(c.arena.hazards.add(c.level,
                    Hazard.line(o.f_82479_, c.floorY(), o.f_82481_, yaw + k * 180f,
                                    (float) c.radius() + 3f, 0.8f, 4f)
                            .spin(spin).timing(c.telegraph(18, 14), 60, 6)
                            .interval(12).style("nyx:choir").color(0xFF7DF9FF),
                    capped));
    }

    /** Domain cap: over the whole domain the choir deals at most a share of each player's max health. */
    private void choirHit(ServerLevel level, ServerPlayer p) {
        // With max health 20 the cap is 12. At a preset damage of 1 each hit is 6, so after two
        // hits min(6, 0) gives 0 and further hits are skipped. Remainders under 0.5 are dropped.
        float cap = DOMAIN_CAP * p.m_21233_();
        float t = taken.getOrDefault(p.m_20148_(), 0f);
        float dmg = Math.min(CHOIR_HIT * (float) CoreConfig.preset().damage, cap - t);
        if (dmg < 0.5f) return;
        // Damage is recorded only when the damage call returns true, so rejected hits don't use up
        // the cap.
        if (p.m_6469_(CoreDamage.source(level, CoreDamage.key("nyx_void")), dmg))
            taken.put(p.m_20148_(), t + dmg);
    }

    @Override
    public void end(MoveContext c, boolean interrupted) {
        // Finishing first makes each murmur's mind return false. Gauges are hidden for every
        // player that ever had an overload entry, and each current player gets m_21195_ with the
        // effect tick applies.
        finished = true;
        for (NyxHelper m : murmurs)
            if (!m.m_213877_()) m.dissolve();
        if (c.arena != null) {
            for (int id : stills) c.arena.hazards.remove(c.level, id);
            for (int id : choirs) c.arena.hazards.remove(c.level, id);
            for (UUID id : overload.keySet()) c.arena.gauges.hideFor(id, OVERLOAD);
        }
        if (c.players != null)
            for (ServerPlayer p : c.players) p.m_21195_(MobEffects.f_19597_);
        // Interruption clears visual 4 set in open; a normal end starts the reveal instead.
        if (interrupted) {
            boss.setVis(4, false);
        } else {
            boss.beginReveal();
        }
    }
}
