package com.dorbefen.wannaboss.core.cinematic;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.cinematic.net.CinematicPacket;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.net.CoreNetwork;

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

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runs arena-scoped cinematics. Holds running instances keyed by arena id, fires SERVER
 * timeline cues on the server tick, and once a cinematic finishes or is skipped tells the
 * participants to stop and runs its end callback.
 */
@Mod.EventBusSubscriber(modid = "wannaboss")
public final class CinematicService {

    private static final class Running {
        final ServerLevel level;
        final String arenaId;
        final UUID runId;
        final CinematicScript script;
        final long start;
        final Consumer<String> serverCues;
        final Runnable onEnd;
        final Set<UUID> skipVotes = new HashSet<>();
        float lastT = -1F;
        boolean skipped;

        Running(ServerLevel level, ArenaInstance arena, CinematicScript script,
                long start, Consumer<String> cues, Runnable onEnd) {
            this.level = level;
            this.arenaId = arena.id;
            this.runId = arena.runId();
            this.script = script;
            this.start = start;
            this.serverCues = cues;
            this.onEnd = onEnd;
        }
    }

    private static final Map<String, Running> RUNNING = new HashMap<>();

    private CinematicService() {}

    /**
     * Plays {@code scriptId} for the participants of {@code arena}. Server cues fire via
     * {@code serverCues}; {@code onEnd} runs when the cinematic ends, or right away when the
     * script is unknown, the arena is already in battle or cinematics are disabled (in the
     * last two cases after firing all server cues).
     */
    public static void play(ServerLevel level, ArenaInstance arena, String scriptId, @Nullable Entity boss,
                            Consumer<String> serverCues, Runnable onEnd) {
        CinematicScript script = CinematicScript.get(scriptId);
        if (script == null) {
            WannabeBosses.LOGGER.error("Unknown cinematic {}", scriptId);
            onEnd.run();
            return;
        }
        stop(arena.id, false);
        if (arena.battle() || !CoreConfig.safe(CoreConfig.CINEMATICS_ENABLED, true)) {
            for (CinematicScript.Event ev : script.events()) {
                if (ev.type == CinematicScript.Type.SERVER) serverCues.accept(ev.text);
            }
            onEnd.run();
            return;
        }

        long now = level.m_46467_();
        Running r = new Running(level, arena, script, now, serverCues, onEnd);
        RUNNING.put(arena.id, r);

        CinematicPacket pkt = new CinematicPacket(true, script.id, arena.id,
                arena.def.center(), arena.def.facingYaw(),
                boss == null ? -1 : boss.m_19879_(), now);
        for (ServerPlayer p : ArenaManager.get(level).participants(level, arena)) {
            CoreNetwork.send(p, pkt);
        }
    }

    public static boolean isRunning(String arenaId) {
        return RUNNING.containsKey(arenaId);
    }

    /** Elapsed ticks of the running cinematic, or -1 when none is running. */
    public static float elapsed(String arenaId) {
        Running r = RUNNING.get(arenaId);
        return r == null ? -1F : r.level.m_46467_() - r.start;
    }

    /** Stops a running cinematic immediately; fires no end callback. */
    public static void stop(String arenaId, boolean notify) {
        Running r = RUNNING.remove(arenaId);
        if (r == null || !notify) return;
        ArenaInstance arena = ArenaManager.get(r.level).byId(arenaId);
        if (arena == null) return;
        for (ServerPlayer p : ArenaManager.get(r.level).participants(r.level, arena)) {
            CoreNetwork.send(p, CinematicPacket.stop(arenaId));
        }
    }

    /** A player's skip request, gated by the configured skip policy. */
    public static void requestSkip(ServerPlayer player, String arenaId) {
        Running r = RUNNING.get(arenaId);
        if (r == null || !r.script.skippable) return;
        ArenaInstance arena = ArenaManager.get(r.level).byId(arenaId);
        if (arena == null || !arena.isParticipant(player.m_20148_())) return;
        switch (CoreConfig.safe(CoreConfig.CINEMATIC_SKIP, CoreConfig.SkipPolicy.EVERYONE)) {
            case NOBODY -> { }
            case OPS -> { if (player.m_20310_(2)) r.skipped = true; }
            case EVERYONE -> {
                r.skipVotes.add(player.m_20148_());
                if (r.skipVotes.containsAll(arena.participants())) r.skipped = true;
            }
        }
    }

    // ------------------------------------------------------------------ tick

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || RUNNING.isEmpty()) return;
        Iterator<Running> it = RUNNING.values().iterator();
        List<Running> finished = new ArrayList<>();
        while (it.hasNext()) {
            Running r = it.next();
            ArenaInstance arena = ArenaManager.get(r.level).byId(r.arenaId);
            if (arena == null || !arena.runId().equals(r.runId) || !arena.state().sealed()) {
                it.remove(); // arena gone, restarted or no longer sealed — drop quietly
                continue;
            }
            float t = r.level.m_46467_() - r.start;
            float effT = r.skipped ? r.script.duration : t;
            // Fire SERVER cues once, in (lastT, effT].
            for (CinematicScript.Event ev : r.script.events()) {
                if (ev.type != CinematicScript.Type.SERVER) continue;
                if (ev.tick > r.lastT && ev.tick <= effT) {
                    try {
                        r.serverCues.accept(ev.text);
                    } catch (RuntimeException ex) {
                        WannabeBosses.LOGGER.error("Cinematic cue {} failed", ev.text, ex);
                    }
                }
            }
            r.lastT = effT;
            if (r.skipped || t >= r.script.duration) {
                it.remove();
                finished.add(r);
            }
        }
        for (Running r : finished) {
            // Tell the participants to stop, then run the end callback.
            ArenaInstance arena = ArenaManager.get(r.level).byId(r.arenaId);
            if (arena != null) {
                for (ServerPlayer p : ArenaManager.get(r.level).participants(r.level, arena)) {
                    CoreNetwork.send(p, CinematicPacket.stop(r.arenaId));
                }
            }
            try {
                r.onEnd.run();
            } catch (RuntimeException ex) {
                WannabeBosses.LOGGER.error("Cinematic end callback failed", ex);
            }
        }
    }
}
