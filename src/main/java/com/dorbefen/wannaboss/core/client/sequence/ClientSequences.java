package com.dorbefen.wannaboss.core.client.sequence;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.sequence.net.SequencePacket;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client seam of the sequence stack: dispatches S2C {@link SequencePacket}s to
 * registered {@link Scene}s and forwards the global hooks a cinematic needs —
 * level rendering, fog, fog colour, GUI, FOV, the camera entity and the
 * movement lock — to the active scene.
 *
 * A local timeout, a missing heartbeat, logout, respawn and level unload all
 * stop the active sequence, so no state outlives the encounter even if the
 * STOP packet is lost; the camera entity is a client-side {@link Marker}.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class ClientSequences {

    /** One cinematic presentation. Registered per id; all hooks but begin/end optional. */
    public interface Scene {
        /** The sequence started. {@link Active#serverStart} is already set. */
        void begin(Active active);

        /** Per client tick, after the stop conditions have passed. */
        default void tick(Active active) {}

        /** World rendering. */
        default void renderLevel(RenderLevelStageEvent event, Active active) {}

        /** HUD layer. */
        default void renderGui(GuiGraphics g, Active active, float partial,
                               int screenWidth, int screenHeight) {}

        /** Fog override. */
        default void fog(ViewportEvent.RenderFog event, Active active) {}

        /** Fog colour override. */
        default void fogColor(ViewportEvent.ComputeFogColor event, Active active) {}

        /** FOV override; receives the current value. */
        default double fov(Active active, double fov) { return fov; }

        /** Teardown. */
        void end(Active active);
    }

    /** Per-activation state the hooks read. */
    public static final class Active {
        public final String id;
        public final int duration;
        public final int seed;
        public final long localStart; // client game time at activation (supervision clock)
        public long serverStart;      // server game time (for synced noise/timers)
        long lastBeat;                // client game time of the last heartbeat
        final Scene scene;
        @Nullable Marker camera;

        /**
         * lastBeat starts at activation, which gives the server 60 ticks to send the first
         * heartbeat.
         */
        Active(String id, int duration, int seed, long now, Scene scene) {
            this.id = id;
            this.duration = duration;
            this.seed = seed;
            this.localStart = now;
            this.lastBeat = now;
            this.scene = scene;
        }

        /** Sequence time in ticks, partial-tick smoothed (0 at activation). */
        public float time(float partial) {
            Minecraft mc = Minecraft.m_91087_();
            return mc.f_91073_ == null ? 0 : (mc.f_91073_.m_46467_() - localStart) + partial;
        }

        /** Same clock zeroed at the server start. */
        public float serverTime(float partial) {
            Minecraft mc = Minecraft.m_91087_();
            // This can be negative at first, because serverStart may lie up to 99 ticks ahead of
            // the local clock. For example, serverStart 1050 at local tick 1000 gives -50.
            return mc.f_91073_ == null ? 0 : (mc.f_91073_.m_46467_() - serverStart) + partial;
        }

        /** Place the camera entity at the given level coordinates. */
        public void useCamera(Vec3 pos) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return;
            // Created once per activation, in whatever level is loaded at the first call.
            if (camera == null) camera = new Marker(EntityType.f_147036_, mc.f_91073_);
            camera.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            // Writing pos into all three coordinate triples leaves nothing from an earlier
            // placement on the marker.
            camera.f_19854_ = pos.f_82479_; camera.f_19855_ = pos.f_82480_; camera.f_19856_ = pos.f_82481_;
            camera.f_19790_ = pos.f_82479_; camera.f_19791_ = pos.f_82480_; camera.f_19792_ = pos.f_82481_;
        }

        /** The camera entity, once useCamera has been called. */
        @Nullable
        public Marker camera() { return camera; }
    }

    private static final Map<String, Supplier<Scene>> SCENES = new HashMap<>();
    /**
     * Keyed by entity id. BEAT also writes here, so an observer that missed START picks the entity
     * up on its next heartbeat.
     */
    private static final Map<Integer, String> OBSERVED = new HashMap<>();
    @Nullable private static Active active;

    private ClientSequences() {}

    /** Register the presentation for a sequence id (last wins). */
    public static void register(String id, Supplier<Scene> scene) { SCENES.put(id, scene); }

    /** Local player is inside a sequence. */
    public static boolean isActive() { return active != null; }

    @Nullable
    public static Active current() { return active; }

    /** Sequence id another entity is currently performing, if any. */
    @Nullable
    public static String observed(int entityId) { return OBSERVED.get(entityId); }

    /** Packet entry point (client thread). */
    public static void handle(SequencePacket p) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer me = mc.f_91074_;
        // With no local player, every packet is treated as concerning another entity.
        boolean self = me != null && p.entityId() == me.m_19879_();
        switch (p.op()) {
            case START -> {
                if (!self) { OBSERVED.put(p.entityId(), p.id()); return; }
                // The old sequence is stopped even if the new id turns out to have no scene.
                stop("replaced"); // a re-issued start must not stack scenes
                Supplier<Scene> s = SCENES.get(p.id());
                if (s == null || mc.f_91073_ == null) {
                    WannabeBosses.LOGGER.warn("No client scene for sequence {}", p.id());
                    return;
                }
                // The supplier is called once per START, so each activation gets whatever scene it
                // returns at that moment.
                Active a = new Active(p.id(), p.duration(), p.seed(), mc.f_91073_.m_46467_(), s.get());
                // For example, a server start of 1000 at local tick 1050 is kept. At local tick
                // 1200, or with a start of 0, now is used instead.
                long now = mc.f_91073_.m_46467_();
                // Use the server's start time if it is positive and within 100
                // ticks of the local clock; otherwise start from now.
                a.serverStart = p.start() > 0 && Math.abs(now - p.start()) < 100 ? p.start() : now;
                // Set before begin so that current() and the hooks already see the activation. If
                // begin throws, stop() still calls end.
                active = a;
                try {
                    a.scene.begin(a);
                } catch (RuntimeException e) {
                    WannabeBosses.LOGGER.error("Sequence scene {} failed to begin", p.id(), e);
                    stop("begin failed");
                }
            }
            case BEAT -> {
                // A heartbeat for the local player with no active sequence is ignored; it never
                // starts one.
                if (self && active != null && mc.f_91073_ != null) active.lastBeat = mc.f_91073_.m_46467_();
                else if (!self) OBSERVED.put(p.entityId(), p.id());
            }
            case STOP -> {
                if (!self) { OBSERVED.remove(p.entityId()); return; }
                stop("server");
            }
            default -> {}
        }
    }

    /** End the active sequence, if any, and give the camera back to the player. */
    public static void stop(String why) {
        // Clearing active first makes a nested stop() from inside end() a no-op. It also leaves no
        // activation behind if end throws.
        Active a = active;
        active = null;
        if (a == null) return;
        Minecraft mc = Minecraft.m_91087_();
        try {
            a.scene.end(a);
        } catch (RuntimeException e) {
            WannabeBosses.LOGGER.error("Sequence scene {} failed to end cleanly ({})", a.id, why, e);
        } finally {
            // However the scene ended, never leave the player viewing through the marker.
            if (mc.f_91074_ != null && mc.m_91288_() != mc.f_91074_) mc.m_91118_(mc.f_91074_);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each check runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (active == null) {
            // Observed ids are dropped only while nothing is active and no level is loaded, or on
            // STOP, logout and level unload.
            if (mc.f_91073_ == null) OBSERVED.clear();
            return;
        }
        LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null || !p.m_6084_()) {
            stop("player gone");
            return;
        }
        long now = mc.f_91073_.m_46467_();
        // Local clock + heartbeat: the server STOP is the happy path; these
        // guarantee no sequence outlives the packets.
        if (now - active.localStart > active.duration + 40) { stop("local timeout"); return; }
        // The server must send BEAT at least every 60 ticks, or the sequence ends here.
        if (now - active.lastBeat > 60) { stop("no heartbeat"); return; }
        try {
            // Runs only after both stop checks, so a scene never ticks past its limits.
            active.scene.tick(active);
        } catch (RuntimeException e) {
            WannabeBosses.LOGGER.error("Sequence scene {} tick failed", active.id, e);
            stop("tick failed");
        }
    }

    /** Copy the player's look direction to the camera entity every frame and view through it. */
    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // Uses the START phase, so the camera holds the player's rotation before the frame is
        // drawn. The view switches only after useCamera has been called.
        if (event.phase != TickEvent.Phase.START || active == null || active.camera == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        Marker c = active.camera;
        c.m_146922_(mc.f_91074_.m_146908_());
        c.m_146926_(mc.f_91074_.m_146909_());
        // Previous rotations are copied too, so the interpolated rotation matches the player's.
        c.f_19859_ = mc.f_91074_.f_19859_;
        c.f_19860_ = mc.f_91074_.f_19860_;
        // Set only when it differs. stop() hands the view back to the player.
        if (mc.m_91288_() != c) mc.m_91118_(c);
    }

    // ---- supervision + lifecycle hooks ----

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) { stop("logout"); OBSERVED.clear(); }

    @SubscribeEvent
    public static void onClone(ClientPlayerNetworkEvent.Clone event) { stop("respawn/dimension"); }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) { stop("level unload"); OBSERVED.clear(); }
    }

    // ---- presentation hook surface (scenes fill these in) ----

    /** World scene — forwarded for every render stage. */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Any render failure ends the sequence instead of repeating the error at every stage.
        if (active == null) return;
        try {
            active.scene.renderLevel(event, active);
        } catch (RuntimeException e) {
            WannabeBosses.LOGGER.error("Sequence scene {} render failed", active.id, e);
            stop("render failed");
        }
    }

    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        if (active != null) active.scene.fog(event, active);
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        if (active != null) active.scene.fogColor(event, active);
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        if (active != null) event.setFOV(active.scene.fov(active, event.getFOV()));
    }

    /** Zero every movement input while a sequence is active. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMovement(MovementInputUpdateEvent event) {
        if (active == null) return;
        Input in = event.getInput();
        // Two float values and six boolean flags of the input are all cleared.
        in.f_108567_ = 0;
        in.f_108566_ = 0;
        in.f_108571_ = false; in.f_108570_ = false; in.f_108569_ = false; in.f_108568_ = false;
        in.f_108572_ = false; in.f_108573_ = false;
    }

    @SubscribeEvent
    public static void onInteract(InputEvent.InteractionKeyMappingTriggered event) {
        // Cancels the interaction and also suppresses the hand swing.
        if (active != null) { event.setCanceled(true); event.setSwingHand(false); }
    }

    /** Hide the first-person hand while a sequence is active. */
    @SubscribeEvent
    public static void onHand(RenderHandEvent event) {
        if (active != null) {
            event.setCanceled(true);
        }
    }

    /** Hide the vanilla HUD overlays under active sequences; the chat panel stays. */
    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
        // Only overlays in the minecraft namespace are hidden. chat_panel and overlays from other
        // namespaces still draw.
        if (active != null && "minecraft".equals(event.getOverlay().id().m_135827_())
                && !event.getOverlay().id().m_135815_().equals("chat_panel"))
            event.setCanceled(true);
    }

    /** HUD overlay entry point; forwards to the active scene's GUI hook. */
    public static void renderOverlay(ForgeGui gui, GuiGraphics g, float partial,
                                     int screenWidth, int screenHeight) {
        if (active == null) return;
        try {
            // A failing GUI hook stops the sequence, like the other wrapped hooks.
            active.scene.renderGui(g, active, partial, screenWidth, screenHeight);
        } catch (RuntimeException e) {
            WannabeBosses.LOGGER.error("Sequence scene {} GUI failed", active.id, e);
            stop("gui failed");
        }
    }
}
