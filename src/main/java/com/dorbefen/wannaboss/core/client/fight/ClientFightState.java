package com.dorbefen.wannaboss.core.client.fight;

import com.dorbefen.wannaboss.core.fight.net.FightStatePacket;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The client side of fight state replication: holds the state received in
 * {@link FightStatePacket}s per scope and moves each driven value smoothly
 * toward its latest target (smoothstep over the packet's blend window).
 * Consumers ask {@link #get} for a smoothed value and {@link Scope#mark} for a
 * stored instant.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class ClientFightState {

    /** How long the visual event stream stays answerable for {@link Scope#age}. */
    private static final int EVENT_KEEP_TICKS = 40 * 20;

    /**
     * One scope's smoothed values, marks and event stream.
     */
    public static final class Scope {

        public final String id;
        private final Map<String, Channel> channels = new HashMap<>();
        private final Map<String, Long> marks = new HashMap<>();
        /** Append-only (capped, aged) stream of {@link FightStatePacket.Event}. */
        private final Deque<FightStatePacket.Event> events = new ArrayDeque<>();

        Scope(String id) {
            this.id = id;
        }

        /** The smoothed value now: eased from the previous value toward the target. */
        public float get(String key, float fallback, float partial) {
            Channel c = channels.get(key);
            // Adding partial to now() lets the blend advance smoothly between ticks.
            return c == null ? fallback : c.at(now() + partial);
        }

        /** The latest non-interpolated value. */
        public float target(String key, float fallback) {
            Channel c = channels.get(key);
            return c == null ? fallback : c.target;
        }

        public long mark(String key, long fallback) {
            Long v = marks.get(key);
            return v == null ? fallback : v;
        }

        /** True if a value or mark is held under this key. */
        public boolean has(String key) {
            return channels.containsKey(key) || marks.containsKey(key);
        }

        /** Newest event with this id, or null. */
        @Nullable
        public FightStatePacket.Event latest(String id) {
            var it = events.descendingIterator();
            while (it.hasNext()) {
                var e = it.next();
                if (e.id().equals(id)) return e;
            }
            return null;
        }

        /** Ticks since the newest {@code id} event, plus partial, or -1 if
         *  there has been none. */
        public float age(String id, float partial) {
            FightStatePacket.Event e = latest(id);
            // An event aged out after EVENT_KEEP_TICKS, or pushed off by the 128 cap, reports -1
            // as if it never happened.
            return e == null ? -1f : now() - e.time() + partial;
        }

        public Iterable<FightStatePacket.Event> events() {
            return events;
        }
    }

    /** One channel: the value it blends from, its target and the blend window. */
    private static final class Channel {
        float from, target;
        double start; // tick the blend began
        int blend;

        float at(double time) {
            // A blend of zero or less snaps to the target. FULL packets and first-seen keys rely
            // on this.
            if (blend <= 0 || time >= start + blend) return target;
            if (time <= start) return from;
            double k = (time - start) / (double) blend;
            // Smoothstep easing: k = 0.25 gives 0.15625, so a blend from 0 to 10 sits at about
            // 1.56 a quarter of the way through. k = 0.5 gives exactly half.
            k = k * k * (3 - 2 * k);
            return (float) (from + (target - from) * k);
        }
    }

    private static final Map<String, Scope> SCOPES = new HashMap<>();

    private ClientFightState() {
    }

    @Nullable
    public static Scope scope(String id) {
        return SCOPES.get(id);
    }

    /** The smoothed value of {@code key} in {@code scope}. */
    public static float get(String scope, String key, float fallback, float partial) {
        Scope s = SCOPES.get(scope);
        return s == null ? fallback : s.get(key, fallback, partial);
    }

    static long now() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
    }

    public static void handle(FightStatePacket packet) {
        if (packet.op() == FightStatePacket.Op.CLEAR) {
            // CLEAR drops the whole scope. Afterwards scope() returns null and get() returns its
            // fallback.
            SCOPES.remove(packet.scope());
            return;
        }
        // Any op other than CLEAR creates the scope on first use.
        Scope s = SCOPES.computeIfAbsent(packet.scope(), Scope::new);
        long now = now();
        if (packet.op() == FightStatePacket.Op.FULL) {
            // Full picture: snap, don't blend.
            s.channels.clear();
            s.marks.clear();
            for (FightStatePacket.Value v : packet.values()) {
                Channel c = new Channel();
                c.from = c.target = v.value();
                c.start = now;
                c.blend = 0;
                s.channels.put(v.key(), c);
            }
        } else {
            for (FightStatePacket.Value v : packet.values()) {
                Channel c = s.channels.get(v.key());
                // A key first seen in a delta snaps to its value rather than blending from an
                // unknown start.
                if (c == null) {
                    c = new Channel();
                    c.from = c.target = v.value();
                    c.blend = 0;
                    c.start = now;
                    s.channels.put(v.key(), c);
                } else {
                    // Re-bracketing from the current eased value lets a new target arriving
                    // mid-blend continue without a jump.
                    c.from = c.at(now); // re-bracket from wherever we are
                    c.target = v.value();
                    c.start = now;
                    c.blend = v.blend();
                }
            }
        }
        // Marks are applied after values for both ops, so the marks in a FULL packet survive the
        // clear above.
        for (FightStatePacket.Mark m : packet.marks()) s.marks.put(m.key(), m.value());
        // Events are appended in arrival order and the oldest are dropped past 128, so latest()
        // scans from the back to find the newest.
        for (FightStatePacket.Event e : packet.events()) s.events.addLast(e);
        while (s.events.size() > 128) s.events.removeFirst();
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || SCOPES.isEmpty()) return;
        long now = now();
        for (Scope s : SCOPES.values()) {
            // Trimming stops at the first event young enough to keep. An older event behind a
            // newer one therefore stays until everything ahead of it ages out.
            while (!s.events.isEmpty() && now - s.events.peekFirst().time() > EVENT_KEEP_TICKS) {
                s.events.removeFirst();
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Scopes mirror server state, so logging out drops them all and nothing carries into the
        // next connection.
        SCOPES.clear();
    }
}
