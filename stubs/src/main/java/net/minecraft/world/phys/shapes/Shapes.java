// Stand-in for Minecraft 1.20.1 (not the real game): shape factories (empty, full block, boxes, unions).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    public static VoxelShape m_83040_() { return EMPTY; }
    public static VoxelShape m_83144_() { return BLOCK; }
    public static VoxelShape m_83048_(double x0, double y0, double z0, double x1, double y1, double z1) {
        // Min above max gives the empty shape here, where the game throws IllegalArgumentException
        // instead.
        if (x0 >= x1 || y0 >= y1 || z0 >= z1) return EMPTY;
        return new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1)));
    }
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        List<AABB> all = new ArrayList<>(a.boxes);
        all.addAll(b.boxes);
        return new VoxelShape(all);
    }
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... more) {
        VoxelShape r = first;
        for (VoxelShape s : more) r = m_83110_(r, s);
        return r;
    }
}
