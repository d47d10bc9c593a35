package com.dorbefen.wannaboss.core.anim;

import java.util.function.Consumer;

/**
 * State owner of one subject's clip playback. Holds the clip index + start tick and answers every
 * timing question.
 *
 * <p>Either side may own the timeline: the owner calls {@link #play}; a mirroring side calls
 * {@link #sync(int, long, long)} to adopt the owner's clip and start tick without replaying markers.
 *
 * <p><b>Marker contract:</b> {@link #advance} delivers exactly the markers inside the half-open
 * window between two consecutive calls. Caught-up calls are free (no marker scan), so polling every
 * render frame costs one comparison when nothing is new.
 */
public final class AnimTimeline {

    private AnimLibrary library;

    private int clipIndex = -1;     // stable index into library; -1 = nothing playing
    private long startTick;
    /** Elapsed ticks up to which markers have been delivered (or skipped); -1 = clip start region. */
    private float lastElapsed = -1f;
    private final float[] motionPrev = new float[3];
    private final float[] motionNow = new float[3];

    public AnimTimeline(AnimLibrary library) { this.library = library; }

    public AnimLibrary library() { return library; }

    /** Swaps the library. Clears playback. */
    public void setLibrary(AnimLibrary library) {
        this.library = library;
        stop();
    }

    /** Stable index of the playing clip, or -1. */
    public int clipIndex() { return clipIndex; }

    /** Start tick of the most recently played or synced clip. */
    public long startTick() { return startTick; }

    /** The playing clip, or null when stopped. */
    public AnimClip clip() { return library.get(clipIndex); }

    /** Starts (or restarts) a clip at stable index {@code index} {@code now}; resets marker cursors. */
    public void play(int index, long now) {
        this.clipIndex = index;
        this.startTick = now;
        // Starting at −1 lets a marker at tick 0 fire, because the window (−1, el] includes 0.
        this.lastElapsed = -1f;
        // The first root-motion delta is measured from zero, i.e. from the clip-start offset.
        motionPrev[0] = motionPrev[1] = motionPrev[2] = 0f;
    }

    /**
     * Zero-replay resync: adopt the owner's (clip, startTick) without walking any marker history.
     * A fresh tracker (lastElapsed = -1) would replay every marker already passed since
     * {@code startTick} in a single frame; seeding the cursor to the current elapsed makes the next
     * {@link #advance} deliver only markers ahead of {@code clientGameTick}.
     *
     * @param startTick      the owner's start stamp
     * @param clientGameTick the current tick in the same time domain as {@code startTick}
     */
    public void sync(int index, long startTick, long clientGameTick) {
        // Repeating a sync with the same pair keeps the cursor, so delivered markers are not
        // refired and pending ones are not skipped.
        if (index == clipIndex && startTick == this.startTick) return; // unchanged — don't clobber cursor
        this.clipIndex = index;
        this.startTick = startTick;
        // land one tick behind the marker-boundary compare: "current elapsed" must be > lastElapsed
        this.lastElapsed = (float) (clientGameTick - startTick) - 1f;
        // Example: start 100 and client tick 130 give a cursor of 29. An advance at 130 then fires
        // only the markers in (29, 30].
        AnimClip c = clip();
        // Motion is seeded at the cursor, so the first delta covers only the step after the sync
        // and not all motion since the start. max(0) covers a sync at or before startTick.
        if (c != null) c.sampleMotion(c.localTime(Math.max(0f, lastElapsed)), motionPrev);
    }

    /** Stops playback. */
    public void stop() {
        clipIndex = -1;
        // startTick is kept so startTick() still reports the last clip. motionPrev is reset by
        // play(), not here.
        lastElapsed = -1f;
    }

    /** Elapsed local time of the playing clip at domain time {@code now}, or 0 when stopped. */
    public float elapsed(long now) {
        return clipIndex < 0 ? 0f : (float) (now - startTick);
    }

    /** True once a one-shot clip's end is reached, or when no clip is playing. */
    public boolean isFinished(long now) {
        AnimClip c = clip();
        return c == null || c.isFinished(elapsed(now));
    }

    /**
     * Delivers markers crossed since the last {@code advance} and writes this step's root-motion
     * delta into {@code motionDeltaOut} (3 floats; zeroed first, and left zero when time has not moved
     * past the previous call or the clip loops).
     *
     * @param now            the domain clock
     * @param markers        marker sink; may be null
     * @param motionDeltaOut delta scratch; may be null
     */
    public void advance(long now, Consumer<String> markers, float[] motionDeltaOut) {
        AnimClip c = clip();
        if (motionDeltaOut != null) { motionDeltaOut[0] = motionDeltaOut[1] = motionDeltaOut[2] = 0f; }
        if (c == null) return;
        float el = elapsed(now);
        // The cursor is never lowered. After a rewind, markers resume only once time passes the
        // old cursor.
        if (el <= lastElapsed) return;          // caught up, or time jumped backwards
        float from = lastElapsed;
        lastElapsed = el;

        if (markers != null && c.markerCount() > 0) {
            if (!c.loop) {
                // The window is capped at length, so markers past the end never fire. Later calls
                // get an empty window.
                c.markersBetween(from, Math.min(el, c.length), markers);
            } else if (c.length > 0f) {
                // unroll every wrap crossed: iterate loops k that could contain (from, el]
                int kFirst = (int) Math.floor(Math.max(from, 0f) / c.length) - 1;
                int kLast = (int) Math.floor(el / c.length);
                for (int k = Math.max(0, kFirst); k <= kLast; k++) {
                    for (int i = 0; i < c.markerCount(); i++) {
                        float at = c.markerTickAt(i) + k * c.length;
                        if (at > from && at <= el) markers.accept(c.markerNameAt(i));
                    }
                }
            }
        }

        // Only one-shots produce root motion. Loops always report a zero delta, since a wrap would
        // make the offset jump back.
        if (motionDeltaOut != null && c.hasMotion() && !c.loop) {
            // localTime clamps at length, so once the clip ends the delta stays zero.
            c.sampleMotion(c.localTime(el), motionNow);
            motionDeltaOut[0] = motionNow[0] - motionPrev[0];
            motionDeltaOut[1] = motionNow[1] - motionPrev[1];
            motionDeltaOut[2] = motionNow[2] - motionPrev[2];
            System.arraycopy(motionNow, 0, motionPrev, 0, 3);
        }
    }
}
