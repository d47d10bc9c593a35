package com.dorbefen.wannaboss.core.anim;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Central registry mapping a rig id → its {@link AnimLibrary}, so any host/renderer can resolve a
 * subject's clips by id.
 */
public final class AnimLibraries {

    private static final Map<String, AnimLibrary> REGISTRY = new LinkedHashMap<>();

    private AnimLibraries() {}

    /**
     * Registering a rig id again replaces its library. The LinkedHashMap keeps the key in its
     * first iteration position.
     */
    public static AnimLibrary register(String rigId, AnimLibrary library) {
        REGISTRY.put(rigId, library);
        return library;
    }

    /** The library registered for {@code rigId}, or null. */
    public static AnimLibrary get(String rigId) {
        return REGISTRY.get(rigId);
    }

    public static Map<String, AnimLibrary> all() {
        return Collections.unmodifiableMap(REGISTRY);
    }
}
