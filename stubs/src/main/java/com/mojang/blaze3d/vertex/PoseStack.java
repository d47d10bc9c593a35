// Stand-in for Minecraft 1.20.1 (not the real game): a real stack of JOML pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.add(new Pose(new Matrix4f(), new Matrix3f())); }

    public void m_252880_(float x, float y, float z) { stack.getLast().pose.translate(x, y, z); }
    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }

    public void m_85841_(float x, float y, float z) {
        Pose p = stack.getLast();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0f) p.normal.scale(-1f);
        } else if (x != 0f && y != 0f && z != 0f) {
            // Skips the game's inverse-cube-root rescale of the normal, and a zero factor leaves
            // the normal unchanged.
            p.normal.scale(1f / x, 1f / y, 1f / z);
        }
    }

    public void m_252781_(Quaternionf q) {
        Pose p = stack.getLast();
        p.pose.rotate(q);
        p.normal.rotate(q);
    }

    public void m_85836_() {
        Pose p = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    public void m_85849_() {
        // The game has no such check and removes the base as well.
        if (stack.size() <= 1) throw new IllegalStateException("pose stack popped past its base");
        stack.removeLast();
    }

    public Pose m_85850_() { return stack.getLast(); }

    public void m_166856_() {
        Pose p = stack.getLast();
        p.pose.identity();
        p.normal.identity();
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }

        public Matrix4f m_252922_() { return pose; }
        public Matrix3f m_252943_() { return normal; }
    }
}
