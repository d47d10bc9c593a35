/*
 * Tracks at most one lock-in sequence per player in a static map keyed by player UUID. start adds
 * an entry with a clamped duration and sends a START packet, and end, endAllIn, logout, death and
 * dimension change remove it. In the END phase of each server tick, a snapshot of the map is
 * walked: sequences whose player is gone, dead or past the duration are ended, and the rest are
 * pinned to their anchor, sent a BEAT every 20 elapsed ticks and passed to the listener's onTick.
 * While a player is in the map, attacks and retargets aimed at them are cancelled. Every removal
 * runs onEnd once through safeEnd.
 */
package com.dorbefen.wannaboss.core.sequence;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.net.CoreNetwork;
import com.dorbefen.wannaboss.core.sequence.net.SequencePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * The shared lock-in kernel. A sequence holds a player at an anchor, takes them out of the fight
 * (untargetable, immune to most damage) and drives an optional {@code Listener} each tick until
 * the sequence ends. The kernel runs server-side; the sequence state is
 * {@link SequencePacket}-mirrored to the client for presentation.
 */
@Mod.EventBusSubscriber(modid = "wannaboss")
public final class PlayerSequences {
    /**
     * Upper bound in ticks applied by start, so a request of 500 becomes 200.
     */
    public static final int HARD_CAP = 200; // ~10s ceiling on any sequence

    /**
     * Passed to Listener.onEnd to say which path removed the sequence; ADMIN is also used when
     * onTick throws.
     */
    public enum EndReason { DONE, LOGOUT, DEATH, DIMENSION, LEFT_FIGHT, RESET, ADMIN, REPLACED }

    /**
     * Both hooks default to no-ops, and onEnd receives a null player when the sequence is dropped
     * after the player disconnected.
     */
    public interface Listener {
        default void onTick(ServerPlayer p, Sequence s, int elapsed) {}
        default void onEnd(@Nullable ServerPlayer p, Sequence s, EndReason why) {}
    }

    /**
     * Start is the level time read when the sequence began, and duration is already clamped to
     * 1..HARD_CAP.
     */
    public static final class Sequence {
        public final UUID player;
        public final String id;
        public final String arenaId;
        public final long start;
        public final int duration;
        public final int seed;
        public final Vec3 anchor;
        /**
         * Scratch tag for listeners; nothing in this class reads or writes it.
         */
        public final CompoundTag data = new CompoundTag();
        final Listener listener;
        /**
         * Live player handle set by start; a null or disconnected ref makes the tick loop drop the
         * sequence with LOGOUT.
         */
        ServerPlayer ref;

        Sequence(UUID player, String id, String arenaId, long start, int duration, int seed,
                 Vec3 anchor, Listener listener) {
            this.player = player; this.id = id; this.arenaId = arenaId; this.start = start;
            this.duration = duration; this.seed = seed; this.anchor = anchor; this.listener = listener;
        }
        /**
         * Ticks since start: for start 1000 and now 1040 it returns 40.
         */
        public int elapsed(long now) { return (int) (now - start); }
    }

    private PlayerSequences() {}
    private static final Map<UUID, Sequence> ACTIVE = new HashMap<>();

    public static boolean in(ServerPlayer p) { return ACTIVE.containsKey(p.m_20148_()); }
    public static boolean in(UUID player) { return ACTIVE.containsKey(player); }
    @Nullable public static Sequence get(UUID player) { return ACTIVE.get(player); }
    /**
     * Linear scan over all active sequences; returns 0 for an arena with none.
     */
    public static int count(String arenaId) { int n = 0; for (Sequence s : ACTIVE.values()) if (s.arenaId.equals(arenaId)) n++; return n; }

    /** Begin a sequence on a living, non-spectator player. No-op if already locked in (one sequence at a time). */
    public static boolean start(ServerPlayer p, String id, String arenaId, int duration, int seed, Listener listener) {
        if (!p.m_6084_() || p.m_5833_() || in(p)) return false;
        // A duration of 0 or less becomes 1 and 300 becomes 200, and the clamped value is both
        // stored and sent to the client.
        int d = Math.max(1, Math.min(HARD_CAP, duration));
        long now = p.m_284548_().m_46467_();
        Sequence s = new Sequence(p.m_20148_(), id, arenaId, now, d, seed, p.m_20182_(), listener);
        s.ref = p;
        ACTIVE.put(p.m_20148_(), s);
        // Stops current motion before the tick loop begins holding the player at the anchor.
        p.m_20256_(Vec3.f_82478_);
        p.f_19864_ = true;
        // Carries the clamped duration and the same start time stored in the sequence, so the
        // client and server count elapsed ticks from the same point.
        send(p, new SequencePacket(SequencePacket.Op.START, p.m_19879_(), id, d, seed, now));
        return true;
    }

    /**
     * Removes before notifying, so a hook that calls back into this class already sees the player
     * as free. For a player with no sequence it does nothing, which lets the death and dimension
     * handlers call it for every player.
     */
    public static void end(ServerPlayer p, EndReason why) {
        Sequence s = ACTIVE.remove(p.m_20148_());
        if (s == null) return;
        send(p, new SequencePacket(SequencePacket.Op.STOP, p.m_19879_(), s.id, 0, 0, 0L));
        safeEnd(p, s, why);
    }

    /** Force-end every sequence of an arena. */
    public static void endAllIn(String arenaId, EndReason why) {
        // Iterates a copy because end and remove change ACTIVE inside the loop, which on the live
        // HashMap view would throw ConcurrentModificationException.
        for (Sequence s : new ArrayList<>(ACTIVE.values())) {
            if (!s.arenaId.equals(arenaId)) continue;
            // A disconnected player gets no STOP packet; the entry is removed directly and onEnd
            // receives null.
            ServerPlayer p = s.ref != null && !s.ref.m_9232_() ? s.ref : null;
            if (p != null) end(p, why); else { ACTIVE.remove(s.player); safeEnd(null, s, why); }
        }
    }

    /**
     * A failing end hook is logged and not rethrown, so one listener cannot abort endAllIn or the
     * tick loop partway.
     */
    private static void safeEnd(@Nullable ServerPlayer p, Sequence s, EndReason why) {
        try { if (s.listener != null) s.listener.onEnd(p, s, why); }
        catch (RuntimeException e) { WannabeBosses.LOGGER.error("Sequence {} end hook failed", s.id, e); }
    }

    private static void send(ServerPlayer p, SequencePacket pkt) {
        // Goes to the player and to every client tracking them.
        CoreNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), pkt);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts once per tick, in the END phase only, and skips the copy when nothing is active.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        for (Sequence s : new ArrayList<>(ACTIVE.values())) {
            ServerPlayer p = s.ref;
            // With no live player no packet can be sent, so the entry is dropped and onEnd gets
            // null with LOGOUT.
            if (p == null || p.m_9232_()) { ACTIVE.remove(s.player); safeEnd(null, s, EndReason.LOGOUT); continue; }
            long now = p.m_284548_().m_46467_();
            int t = s.elapsed(now);
            // Death is checked before completion, so a player who dies on the final tick ends with
            // DEATH, not DONE.
            if (!p.m_6084_()) { end(p, EndReason.DEATH); continue; }
            // With duration 60 started at 1000, the sequence ends DONE when time reaches 1060,
            // after onTick last ran with elapsed 59.
            if (t >= s.duration) { end(p, EndReason.DONE); continue; }

            // Hold the anchor and clear accumulated fall distance.
            if (p.m_20182_().m_82557_(s.anchor) > 0.09) {
                // Fake players and real players are moved back to the anchor through different
                // calls.
                if (p instanceof FakePlayer) p.m_6027_(s.anchor.f_82479_, s.anchor.f_82480_, s.anchor.f_82481_);
                else p.m_6021_(s.anchor.f_82479_, s.anchor.f_82480_, s.anchor.f_82481_);
            }
            // Motion and fall distance are reset on every tick, not only after drift beyond the
            // 0.09 threshold.
            p.m_20256_(Vec3.f_82478_);
            p.f_19789_ = 0f;

            // Sent at elapsed 0, 20, 40 and so on, each BEAT carrying the same duration, seed and
            // start that START did.
            if (t % 20 == 0)
                send(p, new SequencePacket(SequencePacket.Op.BEAT, p.m_19879_(), s.id, s.duration, s.seed, s.start));
            // A throwing onTick ends the sequence with ADMIN, and that end still runs onEnd
            // through safeEnd.
            try { if (s.listener != null) s.listener.onTick(p, s, t); }
            catch (RuntimeException e) { WannabeBosses.LOGGER.error("Sequence {} tick failed; ending it", s.id, e); end(p, EndReason.ADMIN); }
        }
    }

    // Untargetable: mobs can't focus a locked-in player. Only damage that bypasses
    // invulnerability still lands; every other attack is cancelled.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttacked(LivingAttackEvent event) {
        // Highest priority makes the cancel happen before lower-priority handlers see the attack.
        if (event.getEntity() instanceof ServerPlayer p && in(p) && !event.getSource().m_269533_(DamageTypeTags.f_268738_))
            event.setCanceled(true);
    }
    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        LivingEntity t = event.getNewTarget();
        // Cancelling leaves the mob's previous target in place.
        if (t instanceof ServerPlayer p && in(p)) event.setCanceled(true);
    }
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // Removes directly instead of calling end, so no STOP packet goes to the leaving
            // player, while onEnd still gets the player with LOGOUT.
            Sequence s = ACTIVE.remove(p.m_20148_());
            if (s != null) safeEnd(p, s, EndReason.LOGOUT);
        }
    }
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Every login sends the joining player a STOP with an empty id, clearing any sequence
        // state the client still shows.
        if (event.getEntity() instanceof ServerPlayer p)
            CoreNetwork.send(p,
                    new SequencePacket(SequencePacket.Op.STOP, p.m_19879_(), "", 0, 0, 0L));
    }
    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) end(p, EndReason.DIMENSION);
    }
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) end(p, EndReason.DEATH);
    }
}
