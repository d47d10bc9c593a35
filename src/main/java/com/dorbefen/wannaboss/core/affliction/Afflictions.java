/*
 * Tracks timed debuffs on each player, defined by registered Specs. apply adds time to ACTIVE,
 * limited by a per-spec maximum and by a budget per fixed window kept in BUDGET. It then rebuilds
 * two attribute modifiers from the strongest active slow and weaken values and syncs the state to
 * the player and anyone tracking them. A server tick handler expires entries and queues periodic
 * damage, which it runs after iterating. Entries are also dropped on cleanse, arena clear, logout,
 * death, dimension change, or when the player is no longer found on the server.
 */
package com.dorbefen.wannaboss.core.affliction;

import com.dorbefen.wannaboss.core.affliction.net.AfflictionPacket;
import com.dorbefen.wannaboss.core.damage.CoreDamage;
import com.dorbefen.wannaboss.core.net.CoreNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "wannaboss")
public final class Afflictions {

    /**
     * maxTicks caps the remaining duration, windowCap caps the ticks granted per WINDOW, and
     * damage/interval drive periodic hurting; slow and weaken are fractions applied as negative
     * MULTIPLY_TOTAL modifiers.
     */
    public record Spec(
            String id,
            int maxTicks,
            int windowCap,
            float damage,
            int interval,
            String damageType,
            double slow,
            double weaken
    ) {}

    /**
     * until is an absolute tick on the player's level; arenaId is whichever arena applied the
     * affliction most recently.
     */
    private static final class Active {
        long until;
        String arenaId;
    }

    private static final Map<String, Spec> SPECS = new HashMap<>();
    private static final Map<UUID, Map<String, Active>> ACTIVE = new HashMap<>();
    // Per player and affliction: { window start tick, ticks granted within that window }
    private static final Map<UUID, Map<String, long[]>> BUDGET = new HashMap<>();

    /**
     * Fixed modifier IDs let refresh and removal find the same modifier again on any player.
     */
    private static final UUID SLOW_ID = UUID.fromString("7d3c2a1e-51b4-4f1a-9c37-2b9a6f0c1d11");
    private static final UUID WEAK_ID = UUID.fromString("0b6e9f42-3c1d-4a7e-8f25-6d4b1c9e7a22");

    /**
     * The window is fixed rather than rolling: it restarts only once 1200 or more ticks have
     * passed since its start.
     */
    private static final int WINDOW = 1200;

    private Afflictions() {}

    public static void register(Spec spec) {
        SPECS.put(spec.id(), spec);
    }

    public static boolean has(ServerPlayer p, String id) {
        Map<String, Active> m = ACTIVE.get(p.m_20148_());
        return m != null && m.containsKey(id);
    }

    public static int remaining(ServerPlayer p, String id) {
        Map<String, Active> m = ACTIVE.get(p.m_20148_());
        Active a = m == null ? null : m.get(id);
        return a == null ? 0 : (int) Math.max(0, a.until - p.m_284548_().m_46467_());
    }

    /**
     * Returns the ticks actually added, or 0. Worked example: maxTicks 200, windowCap 300, 50
     * ticks left, 260 already granted this window, request 120. Then want = min(200, max(50,120))
     * = 120 and extra = 70, capped to 300-260 = 40, so until = now+90 and the call returns 40. A
     * request shorter than the time left never shortens it.
     */
    public static int apply(ServerPlayer p, String id, int ticks, String arenaId) {
        Spec s = SPECS.get(id);
        if (s == null || !p.m_6084_() || p.m_5833_()) return 0;
        long now = p.m_284548_().m_46467_();
        Map<String, long[]> bp = BUDGET.computeIfAbsent(p.m_20148_(), k -> new HashMap<>());
        long[] b = bp.computeIfAbsent(id, k -> new long[] { now, 0 });
        if (now - b[0] >= WINDOW) { b[0] = now; b[1] = 0; }
        // This creates the player's map even when nothing is granted; the tick handler drops such
        // empty maps.
        Active a = ACTIVE.computeIfAbsent(p.m_20148_(), k -> new HashMap<>()).get(id);
        long current = a == null ? 0 : Math.max(0, a.until - now);
        long want = Math.min(s.maxTicks(), Math.max(current, ticks));
        long extra = Math.max(0, want - current);
        extra = Math.min(extra, Math.max(0, s.windowCap() - b[1]));
        // Nothing granted: an existing entry keeps its time and arenaId, and no new entry is made.
        if (extra <= 0 && a != null) return 0;
        if (extra <= 0) return 0;
        b[1] += extra;
        if (a == null) {
            a = new Active();
            ACTIVE.get(p.m_20148_()).put(id, a);
        }
        // Only granted time extends the expiry; overwriting arenaId hands ownership to the latest
        // caller.
        a.until = now + current + extra;
        a.arenaId = arenaId;
        refreshModifiers(p);
        sync(p, id, true, (int) (a.until - now));
        return (int) extra;
    }

    /**
     * Does nothing if the affliction is not active. Otherwise it drops the player's map once it is
     * empty and recomputes modifiers without this spec.
     */
    public static void cleanse(ServerPlayer p, String id) {
        Map<String, Active> m = ACTIVE.get(p.m_20148_());
        if (m == null || m.remove(id) == null) return;
        if (m.isEmpty()) ACTIVE.remove(p.m_20148_());
        refreshModifiers(p);
        sync(p, id, false, 0);
    }

    /**
     * Also called on death and dimension change; it sends an off packet for each entry before
     * stripping the modifiers, and leaves BUDGET alone.
     */
    public static void clearAll(ServerPlayer p) {
        Map<String, Active> m = ACTIVE.remove(p.m_20148_());
        if (m != null) for (String id : m.keySet()) sync(p, id, false, 0);
        removeModifiers(p);
    }

    public static void clearArena(String arenaId) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Iterator<Map.Entry<UUID, Map<String, Active>>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Map<String, Active>> e = it.next();
            // With no running server, entries are still removed, but no packets are sent and no
            // modifiers are refreshed.
            ServerPlayer p = server == null ? null : server.m_6846_().m_11259_(e.getKey());
            Iterator<Map.Entry<String, Active>> ai = e.getValue().entrySet().iterator();
            while (ai.hasNext()) {
                Map.Entry<String, Active> a = ai.next();
                if (!arenaId.equals(a.getValue().arenaId)) continue;
                ai.remove();
                if (p != null) sync(p, a.getKey(), false, 0);
            }
            if (e.getValue().isEmpty()) it.remove();
            // Runs for every online player still in ACTIVE, even one this arena did not touch;
            // setModifier leaves unchanged amounts alone.
            if (p != null) refreshModifiers(p);
        }
    }

    /**
     * Takes the strongest value, not a sum: active slows of 0.2 and 0.35 give one modifier of
     * -0.35. Ids with no registered spec are skipped.
     */
    private static void refreshModifiers(ServerPlayer p) {
        double slow = 0;
        double weak = 0;
        Map<String, Active> m = ACTIVE.get(p.m_20148_());
        if (m != null) {
            for (String id : m.keySet()) {
                Spec s = SPECS.get(id);
                if (s == null) continue;
                slow = Math.max(slow, s.slow());
                weak = Math.max(weak, s.weaken());
            }
        }
        setModifier(p.m_21051_(Attributes.f_22279_), SLOW_ID, "wannaboss affliction slow", -slow);
        setModifier(p.m_21051_(Attributes.f_22281_), WEAK_ID, "wannaboss affliction weakness", -weak);
    }

    private static void setModifier(AttributeInstance inst, UUID id, String name, double amount) {
        if (inst == null) return;
        AttributeModifier cur = inst.m_22111_(id);
        // An identical existing modifier is kept, which avoids needless remove/add churn on every
        // refresh.
        if (cur != null && cur.m_22218_() == amount) return;
        if (cur != null) inst.m_22120_(id);
        // An amount of zero leaves no modifier at all.
        if (amount != 0) inst.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private static void removeModifiers(ServerPlayer p) {
        AttributeInstance s = p.m_21051_(Attributes.f_22279_);
        if (s != null) s.m_22120_(SLOW_ID);
        AttributeInstance w = p.m_21051_(Attributes.f_22281_);
        if (w != null) w.m_22120_(WEAK_ID);
    }

    private static void sync(ServerPlayer p, String id, boolean on, int ticks) {
        CoreNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                new AfflictionPacket(p.m_19879_(), id, on, ticks));
    }

    /**
     * Runs once per server tick, at END, and returns early when nothing is active.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        // Damage is dealt after the loop, since a death clears entries from ACTIVE.
        List<Runnable> hits = new ArrayList<>();
        Iterator<Map.Entry<UUID, Map<String, Active>>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Map<String, Active>> e = it.next();
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            // A player no longer found on the server loses their entries without packets or a
            // modifier reset; onLogout normally handles that case first.
            if (p == null) { it.remove(); continue; }
            long now = p.m_284548_().m_46467_();
            boolean changed = false;
            Iterator<Map.Entry<String, Active>> ai = e.getValue().entrySet().iterator();
            while (ai.hasNext()) {
                Map.Entry<String, Active> a = ai.next();
                Spec s = SPECS.get(a.getKey());
                long left = a.getValue().until - now;
                // Expires entries whose spec is gone, whose time has run out, or whose player
                // fails the first check apply makes.
                if (s == null || left <= 0 || !p.m_6084_()) {
                    ai.remove();
                    sync(p, a.getKey(), false, 0);
                    changed = true;
                    continue;
                }
                // Damage lands whenever the ticks left are a multiple of interval. For example,
                // interval 20 with 100 ticks left hits at 100, 80, 60, 40 and 20; at 0 the entry
                // expires first.
                if (s.damage() > 0 && s.interval() > 0 && left % s.interval() == 0) {
                    hits.add(() -> p.m_6469_(CoreDamage.source(p.m_284548_(), CoreDamage.key(s.damageType())), s.damage()));
                }
            }
            if (changed) refreshModifiers(p);
            if (e.getValue().isEmpty()) it.remove();
        }
        hits.forEach(Runnable::run);
    }

    /**
     * Logout is the only event that also forgets the window budget.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            clearAll(p);
            BUDGET.remove(p.m_20148_());
        }
    }

    /**
     * On login and clone, modifiers carrying these IDs are stripped from the player entity without
     * touching ACTIVE.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) removeModifiers(p);
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) clearAll(p);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) clearAll(p);
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer p) removeModifiers(p);
    }
}
