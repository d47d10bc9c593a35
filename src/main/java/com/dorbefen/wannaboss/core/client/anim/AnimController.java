package com.dorbefen.wannaboss.core.client.anim;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.anim.AnimTimeline;
import com.dorbefen.wannaboss.core.anim.Ease;
import com.dorbefen.wannaboss.core.client.rig.RigInstance;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.Mth;

/**
 * Per-entity animation controller: composites {@code base + additive stack +
 * action + overlay} into a {@link PoseBuffer}, applies it to the rig, fires
 * marker events and then steps the spring chains on top.
 *
 * <h3>Per-frame contract</h3>
 * {@link #update(Frame)} is called once per rendered frame. A second call with
 * the same frame time re-applies the previous final pose instead of
 * compositing again, and steps the springs with a zero time step so they only
 * re-assert their stored angles.
 */
public final class AnimController {

    public final RigInstance rig;
    private final ClipSampler sampler;
    private final AnimTimeline action;
    private final PoseBuffer pose;
    private final PoseBuffer prevFinal;
    private final PoseBuffer snapshot;
    private final SpringSystem springs;

    private AnimClip idle;
    private AnimClip locomotion;
    private final List<AnimClip> additives = new ArrayList<>();

    private float moveBlend;

    /**
     * Starts below any real clip id, so the first update always takes the action-change branch,
     * even when the frame has no action.
     */
    private int lastClip = Integer.MIN_VALUE;
    private long lastStart;
    /**
     * A negative value means no cross-fade is running.
     */
    private double transitionStart = -1;
    private float transitionLen;

    private int[] lookBones = new int[0];
    private float[] lookYawW = new float[0];
    private float[] lookPitchW = new float[0];
    private int headBone = -1;
    /**
     * Starts at full procedural look and eases toward 1 - 0.75 * ownership.
     */
    private float lookOwnership = 1f;

    /**
     * NaN never equals a frame time, so the first update composites, and it gets dt = 0.
     */
    private double lastFrameTime = Double.NaN;
    private boolean hasPrev;

    private Consumer<String> markerListener;

    public AnimController(RigInstance rig, AnimLibrary library) {
        this.rig = rig;
        this.sampler = new ClipSampler(rig.spec);
        this.action = new AnimTimeline(library);
        int n = rig.spec.boneCount();
        this.pose = new PoseBuffer(n);
        this.prevFinal = new PoseBuffer(n);
        this.snapshot = new PoseBuffer(n);
        this.springs = new SpringSystem(rig);
    }

    public SpringSystem springs() { return springs; }
    public AnimTimeline action() { return action; }

    public AnimController base(AnimClip idle, AnimClip locomotion) {
        this.idle = idle;
        this.locomotion = locomotion;
        return this;
    }

    public AnimController additive(AnimClip clip) {
        additives.add(clip);
        return this;
    }

    /** Remove every registered additive. */
    public void clearAdditives() { additives.clear(); }

    /** Play an additive overlay clip from {@code startTime}, scaled by {@code scale}. */
    public void overlay(AnimClip additive, double startTime, float scale) {
        this.overlayClip = additive;
        this.overlayStart = startTime;
        this.overlayScale = scale;
    }

    private AnimClip overlayClip;
    private double overlayStart = -1;
    private float overlayScale = 1f;

    public AnimController look(String head, String[] bones, float[] yawWeights, float[] pitchWeights) {
        headBone = rig.bone(head);
        lookBones = new int[bones.length];
        for (int i = 0; i < bones.length; i++) lookBones[i] = rig.bone(bones[i]);
        lookYawW = yawWeights;
        lookPitchW = pitchWeights;
        return this;
    }

    public void onMarker(Consumer<String> listener) { this.markerListener = listener; }

    /** Everything {@link #update} needs for one frame, computed by the model. */
    public static final class Frame {
        public long gameTime;
        public float partialTick;
        /// entity age in ticks; drives the looping base and additive clips.
        public float ageTicks;
        /// action clip id, or a negative value for no action.
        public int actionClip = -1;
        /// start tick of the action; a new value restarts the same clip.
        public long actionStart;
        public float speed;
        public float moveFullSpeed = 0.18f;
        /// look offsets, scaled per bone by the look weights.
        public float lookYaw, lookPitch;
        /// entity-space velocity fed to the spring chains.
        public float fwd, right, up;
        /// body turn rate fed to the springs' turn lag.
        public float yawRate;
    }

    public void update(Frame f) {
        double now = (double) f.gameTime + f.partialTick;
        // Two render layers in one frame: reuse the result instead of stacking.
        if (now == lastFrameTime) {
            rig.apply(prevFinal);
            // Zero dt makes the springs only add their stored angles again onto the pose just
            // applied.
            springs.step(0, 0, 0, 0, 0, f.ageTicks);
            return;
        }
        // Ticks since the last composite, clamped to 0..3. Time going backwards gives 0. For
        // example, 100.5 then 101.25 gives 0.75.
        float dt = Double.isNaN(lastFrameTime) ? 0 : (float) Math.max(0, Math.min(3, now - lastFrameTime));
        lastFrameTime = now;

        // A clip started ticks apart must look different: compare identity, not state.
        if (f.actionClip != lastClip || (f.actionClip >= 0 && f.actionStart != lastStart)) {
            AnimClip next = action.library().get(f.actionClip);
            AnimClip prev = action.library().get(lastClip);
            // Fade length: the incoming clip's blendIn, else the outgoing clip's blendOut when
            // stopping, else 4 ticks.
            int len = next != null ? next.blendIn : (prev != null ? prev.blendOut : 4);
            // Without an earlier final pose (first frame, or after hardReset) the change cuts
            // instead of fading from an unset snapshot.
            if (hasPrev && len > 0) {
                snapshot.copyFrom(prevFinal);
                transitionStart = now;
                transitionLen = len;
            } else {
                transitionStart = -1;
            }
            action.sync(f.actionClip, f.actionStart, f.gameTime);
            if (f.actionClip < 0) action.stop();
            lastClip = f.actionClip;
            lastStart = f.actionStart;
        }

        // The pose is rebuilt from the bind pose every frame, so nothing accumulates across
        // frames.
        pose.identity();

        // Eases toward speed / moveFullSpeed, clamped to 0..1, covering dt * 0.25 of the gap (at
        // most all of it). For example, speed 0.09 over 0.18 targets 0.5, and dt 1 closes a
        // quarter of the gap.
        moveBlend += (Mth.m_14036_(f.speed / f.moveFullSpeed, 0f, 1f) - moveBlend)
                * Math.min(1f, dt * 0.25f);
        if (idle != null) sampler.sample(idle, idle.localTime(f.ageTicks), pose, 1f);
        // Below 0.01 the locomotion sample is skipped entirely.
        if (locomotion != null && moveBlend > 0.01f) {
            sampler.sample(locomotion, locomotion.localTime(f.ageTicks), pose, moveBlend);
        }
        for (AnimClip a : additives) sampler.sample(a, a.localTime(f.ageTicks), pose, 1f);

        AnimClip clip = action.clip();
        float ownership = 0f;
        if (clip != null) {
            float elapsed = f.gameTime - action.startTick() + f.partialTick;
            float w = 1f;
            // A non-looping clip past its end fades out over blendOut ticks, and cuts if blendOut
            // <= 0. For example, length 20, blendOut 5 and elapsed 22 give w = 0.6.
            if (!clip.loop && elapsed > clip.length) {
                w = clip.blendOut <= 0 ? 0f
                        : 1f - Mth.m_14036_((elapsed - clip.length) / clip.blendOut, 0f, 1f);
            }
            if (w > 0) {
                sampler.sample(clip, clip.localTime(elapsed), pose, Ease.SMOOTH.apply(w));
                // Head ownership uses the raw weight, not the eased one.
                if (headBone >= 0 && touches(clip, headBone)) ownership = w;
            }
            // Markers only advance while a listener is set.
            if (markerListener != null) action.advance(f.gameTime, markerListener, null);
        }
        // The cross-fade runs after the action but before the overlay and look, so those two are
        // never faded. At t = 0 the result is the snapshot; at t >= 1 the fade ends.
        if (transitionStart >= 0) {
            float t = (float) ((now - transitionStart) / transitionLen);
            if (t >= 1f) transitionStart = -1;
            else pose.blendFrom(snapshot, Ease.SMOOTHER.apply(t));
        }
        if (overlayClip != null) {
            float el = (float) (now - overlayStart);
            // An overlay whose start lies ahead of now is dropped as well, not delayed.
            if (el < 0 || el > overlayClip.length) {
                overlayClip = null;
            } else {
                sampler.sample(overlayClip, overlayClip.localTime(el), pose, overlayScale);
            }
        }

        // Head-contention: where the action clip already rotates the head, dial
        // the procedural look back so they mix instead of fight.
        lookOwnership += (1f - ownership * 0.75f - lookOwnership) * Math.min(1f, dt * 0.3f);
        // The yaw and pitch weight arrays must be at least as long as the bone list. Bones the rig
        // lacks (negative index) are skipped.
        for (int i = 0; i < lookBones.length; i++) {
            if (lookBones[i] < 0) continue;
            pose.addRot(lookBones[i],
                    f.lookPitch * lookPitchW[i] * lookOwnership,
                    f.lookYaw * lookYawW[i] * lookOwnership, 0f);
        }

        // This stores the pose before springs. Springs act on the ModelParts, so the reuse path
        // re-applies this and steps the springs with zero dt.
        prevFinal.copyFrom(pose);
        hasPrev = true;
        rig.apply(pose);
        springs.step(dt, f.fwd, f.right, f.up, f.yawRate, f.ageTicks);
    }

    private final IdentityHashMap<AnimClip, Boolean> touchCache = new IdentityHashMap<>();

    /**
     * Cached per clip instance. Only the bone passed on the first call for that clip is checked.
     */
    private boolean touches(AnimClip clip, int bone) {
        Boolean b = touchCache.get(clip);
        if (b == null) {
            String name = rig.spec.bone(bone).name;
            b = false;
            for (int i = 0; i < clip.boneCount(); i++) {
                if (clip.boneName(i).equals(name) && clip.hasRot(i)) { b = true; break; }
            }
            touchCache.put(clip, b);
        }
        return b;
    }

    /** Drop the transition history and reset the spring chains. */
    public void hardReset() {
        hasPrev = false;
        transitionStart = -1;
        springs.reset();
    }
}
