/*
 * Plays server-started cinematic scripts on the client. A start packet stores one Active record,
 * points the view at a client-side Marker and forces first person. At the start of each render
 * tick the marker is placed by blending the script's shots, and at the end of each client tick the
 * script events that are due fire and skip presses go to the server. While a script plays, the
 * event handlers below override FOV and roll, zero movement input, cancel interactions, the hand
 * and vanilla overlays, and hide the player when the camera is near their eyes. stop() clears this
 * static state and restores the player's view and camera type.
 */
package com.dorbefen.wannaboss.core.client.cinematic;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.anim.Ease;
import com.dorbefen.wannaboss.core.cinematic.CinematicScript;
import com.dorbefen.wannaboss.core.cinematic.net.CinematicPacket;
import com.dorbefen.wannaboss.core.cinematic.net.CinematicSkipPacket;
import com.dorbefen.wannaboss.core.client.arena.ClientArenas;
import com.dorbefen.wannaboss.core.client.screen.ScreenFx;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.net.CoreNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Plays cinematic scripts on the client: the per-frame virtual camera, the
 * frozen player, the skip key, and fire-and-forget events.
 *
 * <p>The directed camera is a plain {@link Marker} belonging to the client
 * level; it is placed at the start of every render tick and the view follows
 * it.</p>
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class CinematicDirector {

    /**
     * Per-playback state. handle() replaces it whole on each start. startTick comes from the
     * packet, so local time is measured against the level's game time, not against when the packet
     * arrived.
     */
    private static final class Active {
        CinematicScript script;
        String arenaId;
        BlockPos anchor;
        float anchorYaw;
        int bossId;
        long startTick;
        Vec3 playerStart;
        float playerYaw;
        /**
         * Index of the next script event to fire. It only moves forward, so each event fires at
         * most once per playback.
         */
        int nextEvent;
    }

    private static Active active;

    /** The directed camera: a client-only marker we move and the camera follows. */
    private static Marker camera;

    /** The player's camera type before we forced first person, to restore. */
    private static CameraType savedCameraType;

    /** Values from the last placement, applied in the view events. */
    private static float fov = 70f;
    /**
     * Reset to zero by stop(). fov is not reset, which does no harm because onFov applies it only
     * while active.
     */
    private static float roll;

    /** Handlers for CLIENT events, keyed by id. */
    private static final Map<String, Consumer<String>> HOOKS = new HashMap<>();

    static {
        // Leaving the cinematic's arena (or every arena) ends the cinematic.
        ClientArenas.onLeave((arenaId, reason) -> {
            // A null arena id means every arena was left, so the cinematic stops whichever arena
            // it belongs to.
            if (active != null && (arenaId == null || arenaId.equals(active.arenaId))) {
                stop();
            }
        });
    }

    private CinematicDirector() {
    }

    // ------------------------------------------------------------------
    // Public surface
    // ------------------------------------------------------------------

    /** Bind a CLIENT event id to something a pack wants to happen on screen. */
    public static void registerHook(String id, Consumer<String> handler) {
        // Registering an id that is already bound replaces the earlier handler.
        HOOKS.put(id, handler);
    }

    public static boolean isActive() {
        return active != null;
    }

    /** The arena whose cinematic is playing, or {@code null}. */
    @Nullable
    public static String activeArena() {
        return active == null ? null : active.arenaId;
    }

    /**
     * Continuous local cinematic time in ticks (0 at the start tick), or
     * {@code -1} when idle.
     */
    public static float elapsed(float partial) {
        // Example: startTick 1000, game time 1040 and partial 0.25 give 40.25. The result is
        // negative if startTick lies ahead of the level's time, which is why place() clamps it.
        Minecraft mc = Minecraft.m_91087_();
        return active == null || mc.f_91073_ == null
                ? -1f
                : mc.f_91073_.m_46467_() - active.startTick + partial;
    }

    public static void handle(CinematicPacket p) {
        // A stop packet for some other arena is ignored, so an unrelated arena cannot end this
        // cinematic.
        if (!p.start()) {
            if (active != null && active.arenaId.equals(p.arenaId())) {
                stop();
            }
            return;
        }
        CinematicScript s = CinematicScript.get(p.scriptId());
        Minecraft mc = Minecraft.m_91087_();
        // The return happens before any stop(), so an unknown script leaves a cinematic that is
        // already playing untouched.
        if (s == null || mc.f_91074_ == null || mc.f_91073_ == null) {
            return; // unknown script or not ready
        }
        if (active != null) {
            // Stopping first restores the saved camera type, so the type saved below is the
            // player's own and not the FIRST_PERSON forced by the earlier cinematic.
            stop();
        }
        Active a = new Active();
        a.script = s;
        a.arenaId = p.arenaId();
        a.anchor = p.anchor();
        a.anchorYaw = p.anchorYaw();
        a.bossId = p.bossEntityId();
        a.startTick = p.startTick();
        // The player's position and yaw are captured once here. They are the origin for the
        // default shot space, so those shots do not follow the player afterwards.
        a.playerStart = mc.f_91074_.m_20182_();
        a.playerYaw = mc.f_91074_.m_146908_();
        active = a;

        camera = new Marker(EntityType.f_147036_, mc.f_91073_);
        savedCameraType = mc.f_91066_.m_92176_();
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // The marker is placed before the view switches to it, so the first frame never shows it
        // at its construction position.
        place(0f);
        mc.m_91118_(camera);

        // Auto-skip asks the server straight away, with false as the fallback passed to
        // CoreConfig.safe. The cinematic still starts locally and ends only when the server's stop
        // arrives or the timeout in onClientTick hits.
        if (CoreConfig.safe(CoreConfig.SKIP_CINEMATICS, false)) {
            requestSkip();
        }
    }

    /** Request the skip — the server decides; we only ask. */
    public static void requestSkip() {
        if (active != null) {
            CoreNetwork.toServer(new CinematicSkipPacket(active.arenaId));
        }
    }

    public static void stop() {
        Minecraft mc = Minecraft.m_91087_();
        active = null;
        camera = null;
        roll = 0f;
        // The view is handed back only if a player exists and the view is not already on it.
        if (mc.f_91074_ != null && mc.m_91288_() != mc.f_91074_) {
            mc.m_91118_(mc.f_91074_);
        }
        if (savedCameraType != null) {
            mc.f_91066_.m_92157_(savedCameraType);
            savedCameraType = null;
        }
        // Runs even when nothing was playing, so any open letterbox is closed whenever stop() is
        // called.
        ScreenFx.letterbox(false, 10);
    }

    // ------------------------------------------------------------------
    // Frame driver
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // Placing the camera at START, with that frame's partial, means the world renders from the
        // new position in the same frame.
        if (event.phase != TickEvent.Phase.START || active == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            stop();
            return;
        }
        place(event.renderTickTime);
        if (mc.m_91288_() != camera) {
            // Take the view back if anything else reset the camera entity.
            mc.m_91118_(camera);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || active == null) {
            // When idle this runs in both phases, draining presses so that a press made between
            // cinematics cannot skip the next one at its first tick.
            if (active == null) SkipKey.consume(); // presses made outside a cinematic are dropped
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null || !p.m_6084_()) {
            stop();
            return;
        }
        float t = elapsed(0f);
        // Example: a script of duration 400 is stopped locally once elapsed time passes 500 ticks.
        if (t > active.script.duration + 100) {
            stop(); // our own timer is the failsafe if the server never ends it
            return;
        }
        // Events are timed with whole ticks (partial 0). They fire before the skip request, so
        // events due this tick still run.
        fireEvents(t);
        if (SkipKey.consume()) {
            requestSkip();
        }
    }

    // ------------------------------------------------------------------
    // Camera placement
    // ------------------------------------------------------------------

    /** Place the marker for {@code partial} ticks of the current frame. */
    private static void place(float partial) {
        Minecraft mc = Minecraft.m_91087_();
        if (active == null || camera == null || mc.f_91073_ == null) {
            return;
        }
        float t = Math.max(0f, elapsed(partial));
        List<CinematicScript.Shot> shots = active.script.shots();
        if (shots.isEmpty()) {
            return;
        }

        // Bracketing pair for segmented (linear/ease) easing, plus the two
        // outer shots Catmull needs for its tangents.
        int k = 0;
        // Finds the last shot whose tick is at or before t. Example: shots at 0, 40 and 100 with t
        // = 55 give k = 1, a = 40, b = 100 and u = 15/60 = 0.25. Past the last shot, a and b are
        // the same shot.
        while (k < shots.size() - 1 && shots.get(k + 1).tick <= t) {
            k++;
        }
        CinematicScript.Shot a = shots.get(k);
        CinematicScript.Shot b = shots.get(Math.min(k + 1, shots.size() - 1));
        // When b's tick is not after a's (past the end, or two shots sharing a tick), u is 1, so
        // the camera sits on b.
        float u = b.tick > a.tick
                ? Mth.m_14036_((t - a.tick) / (b.tick - a.tick), 0f, 1f) : 1f;
        // The easing belongs to the destination shot b. CATMULL keeps u linear and leaves the
        // curve to the spline, while other eases reshape u before it reaches the spline.
        float e = b.ease == Ease.CATMULL ? u : b.ease.apply(u);
        // The outer neighbours are clamped at the ends, so the first segment repeats a as its own
        // predecessor and the last repeats b.
        CinematicScript.Shot a0 = shots.get(Math.max(0, k - 1));
        CinematicScript.Shot b1 = shots.get(Math.min(shots.size() - 1, k + 2));

        // Each point is resolved every frame with the render partial, so shots anchored to a
        // moving boss track it. Position and look target share the same factor e.
        Vec3 pos = catmull(resolvePos(a0, partial), resolvePos(a, partial),
                resolvePos(b, partial), resolvePos(b1, partial), e);
        Vec3 look = catmull(resolveLook(a0, partial), resolveLook(a, partial),
                resolveLook(b, partial), resolveLook(b1, partial), e);
        // fov and roll are not splined. They come from a and b only, through Mth.m_14179_ with
        // factor e.
        fov = Mth.m_14179_(e, a.fov, b.fov);
        roll = Mth.m_14179_(e, a.roll, b.roll);

        Vec3 d = look.m_82546_(pos);
        // Pitch uses the horizontal length, so it depends only on how steep the look direction is
        // and not on its heading.
        double hd = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * (180.0 / Math.PI)) - 90f;
        float pitch = (float) -(Mth.m_14136_(d.f_82480_, hd) * (180.0 / Math.PI));

        camera.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // The earlier-position fields get the same value as the current position, so any
        // interpolation between previous and current lands exactly on pos. The marker has already
        // been interpolated by this frame's partial.
        camera.f_19854_ = camera.f_19790_ = pos.f_82479_;
        camera.f_19855_ = camera.f_19791_ = pos.f_82480_;
        camera.f_19856_ = camera.f_19792_ = pos.f_82481_;
        camera.m_146922_(yaw);
        // As with position, the previous yaw and pitch equal the new ones, so rotation is not
        // blended a second time.
        camera.f_19859_ = yaw;
        camera.m_146926_(pitch);
        camera.f_19860_ = pitch;
    }

    private static Vec3 resolvePos(CinematicScript.Shot s, float partial) {
        return resolve(s.posSpace, s.px, s.py, s.pz, partial);
    }

    private static Vec3 resolveLook(CinematicScript.Shot s, float partial) {
        return resolve(s.lookSpace, s.lx, s.ly, s.lz, partial);
    }

    /**
     * Resolve a local-frame coordinate against the space's origin and yaw.
     * The boss frame is interpolated by the render partial, so a camera
     * anchored to a moving boss follows it smoothly.
     */
    private static Vec3 resolve(CinematicScript.Space space, float x, float y, float z, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        switch (space) {
            case BOSS -> {
                // The boss is looked up by entity id on every call, so it may be missing in some
                // frames and present in others.
                Entity boss = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(active.bossId);
                if (boss != null) {
                    Vec3 bp = boss.m_20318_(partial);
                    // The boss's yaw is blended between f_19859_ and m_146908_ by the partial,
                    // matching the partial used for its position.
                    return local(bp, Mth.m_14179_(partial, boss.f_19859_, boss.m_146908_()), x, y, z);
                }
                // boss gone: fall back to the arena anchor
                return local(new Vec3(active.anchor.m_123341_() + 0.5, active.anchor.m_123342_() + 1.0,
                        active.anchor.m_123343_() + 0.5), active.anchorYaw, x, y, z);
            }
            case ARENA -> {
                // The anchor frame is the centre of the anchor block, raised one block, turned by
                // anchorYaw.
                return local(new Vec3(active.anchor.m_123341_() + 0.5, active.anchor.m_123342_() + 1.0,
                        active.anchor.m_123343_() + 0.5), active.anchorYaw, x, y, z);
            }
            default -> {
                // Any other space uses the player's position and yaw captured at start.
                return local(active.playerStart, active.playerYaw, x, y, z);
            }
        }
    }

    /** World position of a local offset for an origin and yaw (+Y up). */
    private static Vec3 local(Vec3 origin, float yaw, float x, float y, float z) {
        // z is forward along the yaw, x is sideways, y is straight up. Example: yaw 0 gives s = 0
        // and c = 1, so the result is (ox − x, oy + y, oz + z). Yaw 90 gives (ox − z, oy + y, oz −
        // x).
        double r = Math.toRadians(yaw);
        double s = Math.sin(r);
        double c = Math.cos(r);
        return new Vec3(origin.f_82479_ - s * z - c * x,
                origin.f_82480_ + y,
                origin.f_82481_ + c * z - s * x);
    }

    /** Catmull-Rom through the four control points. */
    private static Vec3 catmull(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, float u) {
        // Uniform Catmull-Rom, applied per axis. u = 0 gives exactly p1, and u = 1 reduces to 0.5
        // × 2p2 = p2, so the camera passes through every shot, including the clamped end shots.
        float u2 = u * u;
        float u3 = u2 * u;
        double c0 = -p0.f_82479_ + p2.f_82479_;
        double c1 = 2 * p0.f_82479_ - 5 * p1.f_82479_ + 4 * p2.f_82479_ - p3.f_82479_;
        double c2 = -p0.f_82479_ + 3 * p1.f_82479_ - 3 * p2.f_82479_ + p3.f_82479_;
        double x = 0.5 * (2 * p1.f_82479_ + c0 * u + c1 * u2 + c2 * u3);
        double c0y = -p0.f_82480_ + p2.f_82480_;
        double c1y = 2 * p0.f_82480_ - 5 * p1.f_82480_ + 4 * p2.f_82480_ - p3.f_82480_;
        double c2y = -p0.f_82480_ + 3 * p1.f_82480_ - 3 * p2.f_82480_ + p3.f_82480_;
        double y = 0.5 * (2 * p1.f_82480_ + c0y * u + c1y * u2 + c2y * u3);
        double c0z = -p0.f_82481_ + p2.f_82481_;
        double c1z = 2 * p0.f_82481_ - 5 * p1.f_82481_ + 4 * p2.f_82481_ - p3.f_82481_;
        double c2z = -p0.f_82481_ + 3 * p1.f_82481_ - 3 * p2.f_82481_ + p3.f_82481_;
        double z = 0.5 * (2 * p1.f_82481_ + c0z * u + c1z * u2 + c2z * u3);
        return new Vec3(x, y, z);
    }

    // ------------------------------------------------------------------
    // Events
    // ------------------------------------------------------------------

    private static void fireEvents(float t) {
        List<CinematicScript.Event> evs = active.script.events();
        // active is checked again on every pass because a fired event, such as a hook, may stop
        // the cinematic. Events must be in tick order: the loop halts at the first event not yet
        // due.
        while (active != null && active.nextEvent < evs.size()
                && evs.get(active.nextEvent).tick <= t) {
            // The index advances before firing, so an event that throws is skipped rather than
            // retried every tick.
            CinematicScript.Event e = evs.get(active.nextEvent++);
            try {
                fire(e);
            } catch (RuntimeException ex) {
                // The failure is only logged, and later due events still fire in the same loop.
                WannabeBosses.LOGGER.error("Cinematic event {} failed", e.type, ex);
            }
        }
    }

    private static void fire(CinematicScript.Event e) {
        Minecraft mc = Minecraft.m_91087_();
        switch (e.type) {
            case LETTERBOX_IN -> ScreenFx.letterbox(true, e.duration);
            case LETTERBOX_OUT -> ScreenFx.letterbox(false, e.duration);
            // An empty second text gives a null subtitle. LINE below uses an empty component
            // instead.
            case TITLE -> ScreenFx.title(Component.m_237115_(e.text),
                    e.text2.isEmpty() ? null : Component.m_237115_(e.text2),
                    e.color, e.duration);
            case LINE -> ScreenFx.line(
                    Component.m_237115_(e.text),
                    e.text2.isEmpty() ? Component.m_237119_() : Component.m_237115_(e.text2),
                    e.duration);
            case FADE -> ScreenFx.fade(e.color, e.value, e.duration);
            case FLASH -> ScreenFx.flash(e.color, e.duration);
            case TINT -> ScreenFx.tint(e.color, e.value, e.duration);
            case SHAKE -> ScreenFx.shake(e.value, e.duration);
            case SOUND -> {
                // text is a registry id and text2 is parsed as the pitch argument. A malformed id
                // or number throws, and fireEvents catches and logs it.
                SoundEvent se = ForgeRegistries.SOUND_EVENTS.getValue(ResourceLocation.parse(e.text));
                if (se != null && mc.f_91074_ != null) {
                    // No attenuation and a relative position of 0,0,0 play the sound at the
                    // listener at full volume, wherever the camera is.
                    mc.m_91106_().m_120367_(new SimpleSoundInstance(se.m_11660_(),
                            SoundSource.HOSTILE, e.value, Float.parseFloat(e.text2),
                            RandomSource.m_216327_(), false, 0,
                            SoundInstance.Attenuation.NONE, 0, 0, 0, true));
                }
            }
            case CLIENT -> {
                // An id with no registered hook is ignored. The hook receives text2.
                Consumer<String> h = HOOKS.get(e.text);
                if (h != null) {
                    h.accept(e.text2);
                }
            }
            // Any other event type does nothing on the client.
            default -> {
            }
        }
    }

    // ------------------------------------------------------------------
    // Render-system integration
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        if (active != null) {
            event.setFOV(fov);
        }
    }

    /**
     * HIGH priority runs this before normal-priority listeners, which can still change the roll
     * afterwards.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAngles(ViewportEvent.ComputeCameraAngles event) {
        if (active != null) {
            event.setRoll(roll);
        }
    }

    /** Freeze the player's movement input while a cinematic plays. */
    @SubscribeEvent
    public static void onMovement(MovementInputUpdateEvent event) {
        if (active == null) {
            return;
        }
        Input in = event.getInput();
        // Both axes are zeroed and all flags cleared on every input update, so held keys cannot
        // move the frozen player.
        in.f_108567_ = 0f;
        in.f_108566_ = 0f;
        in.f_108571_ = false;
        in.f_108570_ = false;
        in.f_108569_ = false;
        in.f_108568_ = false;
        in.f_108572_ = false;
        in.f_108573_ = false;
    }

    @SubscribeEvent
    public static void onInteract(InputEvent.InteractionKeyMappingTriggered event) {
        if (active != null) {
            // Cancelling without a swing stops interaction clicks from acting or showing any arm
            // motion.
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void onHand(RenderHandEvent event) {
        if (active != null) {
            event.setCanceled(true);
        }
    }

    /** Hide the local player when the camera is close to their eyes. */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (active == null || camera == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (event.getEntity() != mc.f_91074_) {
            return;
        }
        Vec3 eye = mc.f_91074_.m_20299_(event.getPartialTick());
        // Compares squared distance: 6.25 = 2.5 × 2.5. At a greater distance the player is drawn
        // normally.
        if (camera.m_20182_().m_82557_(eye) < 6.25) { // 2.5 blocks
            event.setCanceled(true);
        }
    }

    /**
     * A boss moment owns the screen: every vanilla overlay steps back and
     * comes back the moment the shot ends.
     */
    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
        // Only overlays in the "minecraft" namespace are cancelled, so overlays from other
        // namespaces still draw during a cinematic.
        if (active != null && "minecraft".equals(event.getOverlay().id().m_135827_())) {
            event.setCanceled(true);
        }
    }
}
