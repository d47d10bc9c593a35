package com.dorbefen.wannaboss.core.rig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The only place texel origins are written: a deterministic shelf packer over the whole
 * rig's UV footprints, tallest first, then widest, ties broken by cube id.
 */
final class UvPacker {
    private UvPacker() {}

    /** 1-texel gutter between packed regions. */
    private static final int GUTTER = 1;

    /**
     * Assign u/v to every cube (in place) and return the sheet height used. Throws
     * IllegalArgumentException if a footprint exceeds the width.
     */
    static int pack(List<RigSpec.Cube> cubes, int texWidth) {
        // Tallest footprint first, then widest; the cube id breaks ties.
        List<RigSpec.Cube> order = new ArrayList<>(cubes);
        // Ids are unique, so the order is total and the same rig always gets the same layout.
        order.sort(Comparator.<RigSpec.Cube>comparingInt(c -> -c.footprintH())
                .thenComparingInt(c -> -c.footprintW())
                .thenComparing(c -> c.id));

        int x = 0, y = 0, shelfH = 0;
        for (RigSpec.Cube c : order) {
            // A cube with w and d both 0 still takes one texel, so it gets its own origin.
            int fw = Math.max(1, c.footprintW());
            int fh = Math.max(1, c.footprintH());
            if (fw > texWidth)
                throw new IllegalArgumentException(
                        "Cube " + c.id + " footprint " + fw + " > sheet width " + texWidth);
            // Cubes arrive tallest first, so each shelf's height is set by its first cube.
            if (x + fw > texWidth) { // open a new shelf
                x = 0;
                // The gutter also separates shelves vertically.
                y += shelfH + GUTTER;
                shelfH = 0;
            }
            c.u = x;
            c.v = y;
            x += fw + GUTTER;
            shelfH = Math.max(shelfH, fh);
        }
        // Excludes any trailing gutter; an empty list returns 0. A lone 40x20 helmet cube returns
        // 20, which build() snaps to 32.
        return y + shelfH;
    }
}
