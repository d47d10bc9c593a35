// Stand-in for Minecraft 1.20.1 (not the real game): a named vertex layout and the primitive modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final String name;
    private final List<String> elements;

    public VertexFormat(String name, List<String> elements) { this.name = name; this.elements = List.copyOf(elements); }

    public String name() { return name; }
    @Override public String toString() { return name; }

    public enum Mode {
        LINES(2), LINE_STRIP(2), DEBUG_LINES(2), DEBUG_LINE_STRIP(2), TRIANGLES(3), TRIANGLE_STRIP(3), TRIANGLE_FAN(3), QUADS(4);

        public final int primitiveLength;

        Mode(int primitiveLength) { this.primitiveLength = primitiveLength; }
    }
}
