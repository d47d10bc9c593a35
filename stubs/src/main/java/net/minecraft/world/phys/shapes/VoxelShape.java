// Stand-in for Minecraft 1.20.1 (not the real game): a block shape kept as a list of boxes (block-local units 0..1).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean m_83281_() { return boxes.isEmpty(); }
    public boolean isEmpty() { return m_83281_(); }
    public List<AABB> m_83299_() { return boxes; }
    public double m_83288_(Direction.Axis axis) {
        double m = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) m = Math.min(m, axis == Direction.Axis.X ? b.f_82288_ : axis == Direction.Axis.Y ? b.f_82289_ : b.f_82290_);
        return m;
    }
    public double m_83297_(Direction.Axis axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, axis == Direction.Axis.X ? b.f_82291_ : axis == Direction.Axis.Y ? b.f_82292_ : b.f_82293_);
        return m;
    }
    public double max(Direction.Axis axis) { return m_83297_(axis); }
    /** Bounding box of all parts. */
    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("an empty shape has no bounds");
        AABB r = boxes.get(0);
        for (AABB b : boxes) r = r.m_82367_(b);
        return r;
    }
    public VoxelShape m_83216_(double x, double y, double z) {
        List<AABB> out = new ArrayList<>();
        for (AABB b : boxes) out.add(b.m_82386_(x, y, z));
        return new VoxelShape(out);
    }
    /** Ray from a to b against this shape placed at pos; the nearest face hit, or null. */
    public BlockHitResult m_83220_(Vec3 a, Vec3 b, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        Vec3 d = b.m_82546_(a);
        // Rays with squared length under 1.0E-14 give null here; the game's cutoff is 1.0E-7, so
        // very short rays that miss there can hit here.
        if (d.m_82556_() < 1.0E-14) return null;
        double best = Double.POSITIVE_INFINITY; AABB hitBox = null;
        for (AABB box : boxes) {
            AABB w = box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            java.util.Optional<Vec3> h = w.m_82371_(a, b);
            if (h.isPresent()) {
                double t = h.get().m_82557_(a);
                if (t < best) { best = t; hitBox = w; }
            }
        }
        if (hitBox == null) return null;
        Vec3 at = a.m_82549_(d.m_82541_().m_82490_(Math.sqrt(best)));
        // An inside hit reports the start point itself here, whereas the game tests and reports a
        // point 0.001 of the ray ahead of it.
        if (hitBox.m_82390_(a)) return new BlockHitResult(a, face(d.m_82490_(-1)), pos, true);
        return new BlockHitResult(at, faceOf(hitBox, at), pos, false);
    }
    private static Direction faceOf(AABB b, Vec3 at) {
        double e = 1.0E-7;
        if (Math.abs(at.f_82479_ - b.f_82288_) < e) return Direction.WEST;
        if (Math.abs(at.f_82479_ - b.f_82291_) < e) return Direction.EAST;
        if (Math.abs(at.f_82480_ - b.f_82289_) < e) return Direction.DOWN;
        if (Math.abs(at.f_82480_ - b.f_82292_) < e) return Direction.UP;
        if (Math.abs(at.f_82481_ - b.f_82290_) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }
    static Direction face(Vec3 v) {
        double ax = Math.abs(v.f_82479_), ay = Math.abs(v.f_82480_), az = Math.abs(v.f_82481_);
        if (ax >= ay && ax >= az) return v.f_82479_ > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return v.f_82480_ > 0 ? Direction.UP : Direction.DOWN;
        return v.f_82481_ > 0 ? Direction.SOUTH : Direction.NORTH;
    }
    @Override public String toString() { return "VoxelShape" + boxes; }
}
