// Stand-in for Minecraft 1.20.1 (not the real game): what a frame drew, as vertex counts per render type or format name.
package com.mojang.blaze3d.vertex;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DrawLog {
    private static final Map<String, Long> COUNTS = new LinkedHashMap<>();

    private DrawLog() {}

    public static synchronized void add(String name, long vertices) {
        if (vertices > 0) COUNTS.merge(name, vertices, Long::sum);
    }

    public static synchronized Map<String, Long> snapshot() { return new LinkedHashMap<>(COUNTS); }

    /** Returns what was drawn since the last take and clears it. */
    public static synchronized Map<String, Long> take() {
        Map<String, Long> out = new LinkedHashMap<>(COUNTS);
        COUNTS.clear();
        return out;
    }
}
