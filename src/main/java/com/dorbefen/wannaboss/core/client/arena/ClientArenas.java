package com.dorbefen.wannaboss.core.client.arena;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.arena.ArenaState;
import com.dorbefen.wannaboss.core.arena.net.ArenaHeartbeatPacket;
import com.dorbefen.wannaboss.core.arena.net.ArenaSyncPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The client arena registry. {@link ArenaSyncPacket} adds and removes
 * entries; {@link ArenaHeartbeatPacket} keeps them alive.
 *
 * <p>An entry also goes when the level unloads, the local player logs out,
 * dies or is gone, or no heartbeat has arrived for too long while the
 * client is not paused.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class ClientArenas {

    /**
     * Each sync replaces def and state in place. lastHeard is measured in clientTicks.
     */
    public static final class Entry {
        public final String id;
        public ArenaDef def;
        public ArenaState state;
        long lastHeard;

        Entry(String id, ArenaDef def, ArenaState state) {
            this.id = id;
            this.def = def;
            this.state = state;
        }
    }

    /**
     * Insertion order is what lets current() return the earliest entered arena. A later sync for
     * an id already present keeps its place.
     */
    private static final Map<String, Entry> ACTIVE = new LinkedHashMap<>();
    private static final List<BiConsumer<String, ArenaSyncPacket.Reason>> LEAVE_LISTENERS = new ArrayList<>();

    /** Ticks a heartbeat may go missing (~3 s at 20 Hz) before the arena is
     *  considered lost. Paused client ticks do not accumulate. */
    private static final int HEARTBEAT_TIMEOUT_TICKS = 60;
    /**
     * Counts every END tick, paused ones included. Paused ticks refresh lastHeard, so they never
     * count toward the timeout.
     */
    private static long clientTicks;

    private ClientArenas() {}

    /** Fires {@code listener(arenaId or null for a global drop, reason)} on exit. */
    public static void onLeave(BiConsumer<String, ArenaSyncPacket.Reason> listener) {
        LEAVE_LISTENERS.add(listener);
    }

    public static Collection<Entry> active() {
        return ACTIVE.values();
    }

    @Nullable
    public static Entry get(String id) {
        return ACTIVE.get(id);
    }

    /** The single active arena, or the earliest entered when several. */
    @Nullable
    public static Entry current() {
        return ACTIVE.isEmpty() ? null : ACTIVE.values().iterator().next();
    }

    public static void handleSync(ArenaSyncPacket p) {
        if (p.inside) {
            // An existing entry is reused, so its position in ACTIVE is kept.
            Entry e = ACTIVE.computeIfAbsent(p.arenaId, k -> new Entry(k, p.def, p.state));
            e.def = p.def;
            e.state = p.state;
            e.lastHeard = clientTicks;
        } else {
            drop(p.arenaId, p.reason);
        }
    }

    public static void handleHeartbeat(ArenaHeartbeatPacket p) {
        // A heartbeat for an unknown arena is ignored and never creates an entry.
        Entry e = ACTIVE.get(p.arenaId());
        if (e != null) {
            e.lastHeard = clientTicks;
        }
    }

    public static void drop(String id, ArenaSyncPacket.Reason reason) {
        if (ACTIVE.remove(id) == null && id != null) {
            // already gone — listeners are still notified
        }
        // Each listener's exception is logged, so the remaining listeners still run.
        for (BiConsumer<String, ArenaSyncPacket.Reason> l : LEAVE_LISTENERS) {
            try {
                l.accept(id, reason);
            } catch (RuntimeException ex) {
                WannabeBosses.LOGGER.error("Arena leave listener failed", ex);
            }
        }
    }

    public static void dropAll(ArenaSyncPacket.Reason reason) {
        // Keys are copied first because drop removes from ACTIVE during the loop.
        for (String id : new ArrayList<>(ACTIVE.keySet())) {
            drop(id, reason);
        }
        // listeners with no arena id (level-wide teardowns) still need the
        // signal even when the map was empty
        drop(null, reason);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // The counter advances before the empty check, so new entries compare against a clock that
        // keeps running.
        clientTicks++;
        Minecraft mc = Minecraft.m_91087_();
        if (ACTIVE.isEmpty()) {
            return;
        }
        // Checks run in order: a missing player or level gives LEFT, then death gives DIED, and
        // only after that is pause handled.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            dropAll(ArenaSyncPacket.Reason.LEFT);
            return;
        }
        if (!mc.f_91074_.m_6084_()) {
            dropAll(ArenaSyncPacket.Reason.DIED);
            return;
        }
        if (mc.m_91104_()) {
            for (Entry e : ACTIVE.values()) {
                e.lastHeard = clientTicks; // paused time does not count as silence
            }
            return;
        }
        for (Entry e : new ArrayList<>(ACTIVE.values())) {
            // The comparison is strict, so an entry is dropped on the 61st tick without a
            // heartbeat.
            if (clientTicks - e.lastHeard > HEARTBEAT_TIMEOUT_TICKS) {
                drop(e.id, ArenaSyncPacket.Reason.LEFT);
            }
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) {
            dropAll(ArenaSyncPacket.Reason.LEFT);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        dropAll(ArenaSyncPacket.Reason.LEFT);
    }

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // Entries are cleared here without notifying the leave listeners, unlike logout.
        ACTIVE.clear();
    }
}
