package com.dorbefen.wannaboss.core.dev.audit;

import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.varyn.entity.VarynPower;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Records the hits the watched {@link AuditDummy}s take and the spans of each boss move,
 * heals the dummies after each tick and cancels their deaths.
 */
public final class AuditRecorder {
    public final List<Hit> hits = new ArrayList<>();
    public final List<Span> spans = new ArrayList<>();
    private final Map<UUID, Watch> watched = new HashMap<>();
    /**
     * Holds at most one open hit per dummy. The later events of the same attack fill it in, and
     * flush moves it to hits.
     */
    private final Map<UUID, Hit> pending = new HashMap<>();
    /** Heal after every tick. Off: lethal hits can be measured. */
    public boolean healAfterTick = true;
    /** Off: hits and spans are still tracked but not kept. */
    public boolean recording = true;

    public void watch(AuditDummy dummy, Watch watch) {
        watched.put(dummy.m_20148_(), watch);
    }

    public void unwatch(AuditDummy dummy) {
        watched.remove(dummy.m_20148_());
        // The pending hit is dropped here without being recorded.
        pending.remove(dummy.m_20148_());
    }

    public Watch watchOf(ServerPlayer player) {
        return watched.get(player.m_20148_());
    }

    /** Runs last, cancelled attacks included. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onAttack(LivingAttackEvent event) {
        // Lowest priority means amount and cancellation already reflect every other listener.
        if (!(event.getEntity() instanceof AuditDummy dummy)) {
            return;
        }
        Watch w = watched.get(dummy.m_20148_());
        // unwatched dummies, or a watch without a window, record nothing
        if (w == null || w.window == null) {
            return;
        }
        // Closes out the previous hit before this one replaces it, so each attack gets its own
        // record.
        flush(dummy);
        Hit h = new Hit();
        h.source = event.getSource();
        h.boss = w.bossName;
        h.window = w.window;
        h.band = w.band;
        h.stage = AuditRun.stageOf(w.boss);
        h.type = event.getSource().m_269150_().m_203543_()
                .map(k -> k.m_135782_().toString()).orElse("?");
        h.attacker = event.getSource().m_7639_() != null;
        h.tick = dummy.m_9236_().m_46467_();
        h.raw = event.getAmount();
        // the hit lands inside the dummy's invulnerability window
        h.iframe = dummy.f_19802_ > 10
                && !event.getSource().m_269533_(DamageTypeTags.f_273918_);
        h.cancelled = event.isCanceled();
        h.hp0 = dummy.m_21223_();
        h.abs0 = dummy.m_6103_();
        h.distance = w.boss.m_6084_() ? Math.sqrt(w.boss.m_20280_(dummy)) : -1;
        Move<?> m = w.boss.currentMove();
        h.move = m == null ? "-" : m.id;
        // moveStart changes only in endTick, so a move begun this tick is aged from the previous
        // start until then.
        h.moveAge = m == null ? -1 : (int) (h.tick - w.moveStart);
        if (AuditHooks.label != null) {
            // tagged by the hazard funnel
            h.label = AuditHooks.label;
            h.hazardAge = AuditHooks.telegraph;
        } else {
            h.label = (m == null ? "between moves" : m.id) + " " + shortType(h.type);
        }
        // Takes the larger age: hazard 20 and move 35 give 35. An untagged hit keeps hazardAge -1,
        // so the move age wins.
        h.telegraph = Math.max(h.hazardAge, h.moveAge);
        pending.put(dummy.m_20148_(), h);
    }

    /** Marks the pending hit as blocked by the shield. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onBlock(ShieldBlockEvent event) {
        Hit h = pending.get(event.getEntity().m_20148_());
        // A cancelled block leaves the hit unblocked.
        if (h != null && !event.isCanceled()) {
            h.blocked = true;
        }
    }

    /**
     * The amount that passed the hurt stage; a shaped Varyn blow reports its own total and
     * share instead.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onHurt(LivingHurtEvent event) {
        Hit h = pending.get(event.getEntity().m_20148_());
        if (h == null) {
            return;
        }
        // A cancelled hurt passes nothing.
        h.passed = event.isCanceled() ? 0f : event.getAmount();
        VarynPower.Blow blow = VarynPower.shaped(event.getSource())
                ? VarynPower.last(event.getEntity().m_20148_()) : null;
        if (blow != null && !event.isCanceled()) {
            // A shaped blow's own total replaces both the raw and the passed amount.
            h.raw = blow.total();
            h.passed = blow.total();
            h.share = blow.share();
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onDamage(LivingDamageEvent event) {
        Hit h = pending.get(event.getEntity().m_20148_());
        if (h != null) {
            h.dealt = event.isCanceled() ? 0f : event.getAmount();
        }
    }

    /** Dummies never die: the death is cancelled, counted, and the dummy healed. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDeath(LivingDeathEvent event) {
        // Highest priority puts the cancel ahead of other death listeners. A death already
        // cancelled is neither counted nor healed.
        if (!(event.getEntity() instanceof AuditDummy dummy)) {
            return;
        }
        event.setCanceled(true);
        dummy.deaths++;
        Hit h = pending.get(dummy.m_20148_());
        if (h != null) {
            h.lethal = true;
            // A lethal hit loses the whole pool it started with: 20 health plus 4 absorption gives
            // 24.
            h.lost = h.hp0 + h.abs0;
        }
        // Only health is restored here; absorption comes back in endTick when healAfterTick is on.
        dummy.m_21153_(dummy.m_21233_());
    }

    private void flush(AuditDummy dummy) {
        Hit h = pending.remove(dummy.m_20148_());
        if (h == null) {
            return;
        }
        if (!h.lethal) {
            // Loss is the health drop plus the absorption drop: 20→14 and 4→0 give 10. The clamp
            // keeps a heal in between from reading as a gain.
            h.lost = Math.max(0, h.hp0 - dummy.m_21223_() + (h.abs0 - dummy.m_6103_()));
        }
        if (recording) {
            hits.add(h);
        }
    }

    /** Once per server tick: flush pending hits, stop drift, heal the dummies, update the spans. */
    public void endTick(Iterable<AuditDummy> dummies, long now) {
        for (AuditDummy dummy : dummies) {
            flush(dummy); // double-call is a no-op
            if (!dummy.physics) {
                // Vertical motion is kept so the dummy still falls.
                dummy.m_20334_(0.0, dummy.m_20184_().f_82480_, 0.0);
            }
            // Healing must come after flush, or the flushed loss would read as 0.
            if (healAfterTick && watched.containsKey(dummy.m_20148_()) && dummy.m_6084_()) {
                dummy.m_21153_(dummy.m_21233_());
                dummy.m_7911_(dummy.loadout.absorption());
            }
            Watch w = watched.get(dummy.m_20148_());
            if (w != null) {
                timeline(w, now);
            }
        }
    }

    private void timeline(Watch w, long now) {
        // A null window opens no spans; the default window is "", not null.
        if (w.window == null) {
            return;
        }
        Move<?> m = w.boss.m_6084_() ? w.boss.currentMove() : null;
        // An empty id marks ticks without a move.
        String id = m == null ? "" : m.id;
        String stage = AuditRun.stageOf(w.boss);
        // A change of move, window, stage or band closes the open span and opens a new one.
        if (w.open == null || !w.open.move.equals(id) || !w.open.window.equals(w.window)
                || !w.open.stage.equals(stage) || !w.open.band.equals(w.band)) {
            if (w.open != null) {
                w.open.end = now;
                if (recording) {
                    spans.add(w.open);
                }
            }
            // Only a move change resets moveStart, so a band or window change mid-move keeps the
            // move's age.
            if (w.open == null || !w.open.move.equals(id)) {
                w.moveStart = now;
            }
            Span s = new Span();
            s.boss = w.bossName;
            s.window = w.window;
            s.band = w.band;
            s.stage = stage;
            s.move = id;
            s.start = now;
            w.open = s;
        }
    }

    /**
     * Ends every open span at now. Clearing open makes the next timeline call start a fresh span
     * and reset moveStart.
     */
    public void closeSpans(long now) {
        for (Watch w : watched.values()) {
            if (w.open != null) {
                w.open.end = now;
                if (recording) {
                    spans.add(w.open);
                }
                w.open = null;
            }
        }
    }

    static String shortType(String type) {
        int c = type.indexOf(':');
        // "mod:slash" gives "slash"; a type without a colon is kept whole.
        return c < 0 ? type : type.substring(c + 1);
    }

    public static final class Span {
        public String boss, window, stage, move, band;
        public long start, end;
    }

    public static final class Hit {
        public DamageSource source;
        public String boss;
        public String window;
        public String band = "close";
        public String stage;
        /** Active move at hit time and ticks since it started (-1: between moves). */
        public String move;
        public int moveAge = -1;
        /** Hazard label or "move type" label, and the hazard's telegraph age (-1: not hazard-tagged). */
        public String label;
        public int hazardAge = -1;
        public String type;
        public boolean attacker;
        public long tick;
        public int telegraph = -1;
        /** Amount the attack carried. */
        public float raw;
        /**
         * -1 means the hurt event never fired.
         */
        public float passed = -1;
        /** -1: the damage event never fired */
        public float dealt = -1;
        public float lost;
        public boolean iframe;
        public boolean blocked;
        public boolean lethal;
        public boolean cancelled;
        /** Share reported by a shaped Varyn blow. */
        public float share;
        public double distance;
        /**
         * Health and absorption at attack time; flush and onDeath measure lost from these.
         */
        float hp0;
        float abs0;
    }

    public static final class Watch {
        public final BossEntity boss;
        public final String bossName;
        public String window = "";
        // seeded non-empty so hits before the first band is set still carry one
        public String band = "close";
        Span open;
        long moveStart;

        public Watch(BossEntity boss, String bossName) {
            this.boss = boss;
            this.bossName = bossName;
        }
    }
}
