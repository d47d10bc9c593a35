package com.dorbefen.wannaboss.core.anim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named clip registry — one per rig, shared by every subject on that model. Clip indices are
 * STABLE (insertion order): adding clips appends; never reorder an existing registration.
 */
public final class AnimLibrary {

    /** Debug/registry name. */
    public final String name;

    private final List<AnimClip> clips = new ArrayList<>();
    private final Map<String, Integer> ids = new HashMap<>();

    public AnimLibrary(String name) { this.name = name; }

    /** Registers {@code clip} and returns it (for chained construction). Rejects duplicate ids. */
    public AnimClip add(AnimClip clip) {
        if (ids.containsKey(clip.id)) throw new IllegalArgumentException("Duplicate clip " + clip.id + " in " + name);
        // A clip's index is the list size before it is added, so indices run 0, 1, 2… in
        // registration order. A timeline synced from another side only works if both sides
        // register the same clips in the same order.
        ids.put(clip.id, clips.size());
        clips.add(clip);
        return clip;
    }

    /** Stable index of a clip id, or -1 if unknown. */
    public int index(String id) {
        Integer i = ids.get(id);
        return i == null ? -1 : i;
    }

    /** Clip at a stable index, or null when out of range. */
    public AnimClip get(int index) {
        // Out-of-range indices, including the −1 from an unknown id, return null, so get(String)
        // needs no extra check.
        return index < 0 || index >= clips.size() ? null : clips.get(index);
    }

    public AnimClip get(String id) {
        return get(index(id));
    }

    public int size() { return clips.size(); }
    public List<AnimClip> all() { return Collections.unmodifiableList(clips); }
}
