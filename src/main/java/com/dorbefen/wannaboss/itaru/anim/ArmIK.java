/*
 * Solves a two-bone arm analytically and writes the result into a pose. It mirrors the shoulder
 * anchor by side and clamps the shoulder-to-target distance into a reachable band. It then finds
 * the elbow on the circle of possible positions, using the pole direction to pick the bend.
 * Finally it turns the upper-arm and forearm directions into X/Z Euler angles for the arm and
 * forearm bones of one side. Nothing is stored between calls.
 */
package com.dorbefen.wannaboss.itaru.anim;

import com.dorbefen.wannaboss.core.anim.Pose;

/**
 * 两关节（上臂/前臂）解析 IK：由肩点、目标点与极向量求出两段骨骼的旋转角并写入姿态。
 */
public final class ArmIK {
    private ArmIK() {}

    // 肩关节锚点
    static final float SHOULDER_X = 4.6F;
    static final float SHOULDER_Y = -5.4F;

    // 上臂 Z 轴基线偏角（度）；上臂、前臂长度
    static final float ARM_REST_Z = 6.0F;
    static final float UPPER = 6F;
    static final float FORE = 6F;
    // 前臂 X 轴静止前倾角（度）
    static final float FORE_REST_X = -8.0F;

    /** @param side 小于 0 时写入 "_r" 骨骼，否则写入 "_l" 骨骼；同时决定肩点的左右 */
    public static void solve(Pose.Builder b, int side,
                             float tipX, float tipY, float tipZ,
                             float poleX, float poleY, float poleZ) {
        double sx = SHOULDER_X * side, sy = SHOULDER_Y, sz = 0.0;
        double dx = tipX - sx, dy = tipY - sy, dz = tipZ - sz;
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The distance is clamped to [|UPPER-FORE|+0.5, UPPER+FORE-0.01], which is [0.5, 11.99]
        // with the current lengths. This keeps h real and stops the arm from locking fully
        // straight.
        double dd = Math.max(Math.abs(UPPER - FORE) + 0.5,
                Math.min(UPPER + FORE - 0.01, d));
        double ux = dx / d, uy = dy / d, uz = dz / d;

        // a is the distance from the shoulder along the shoulder-wrist axis to the centre of the
        // elbow circle, and h is that circle's radius. For example, dd=6 gives a=(36-36+36)/12=3
        // and h=sqrt(36-9)≈5.196.
        double a = (UPPER * UPPER - FORE * FORE + dd * dd) / (2.0 * dd);
        double h = Math.sqrt(Math.max(0.0, UPPER * UPPER - a * a));

        // 极向量投影到垂直于肩-腕方向的平面，决定肘的弯向
        double pdot = poleX * ux + poleY * uy + poleZ * uz;
        double qx = poleX - pdot * ux, qy = poleY - pdot * uy, qz = poleZ - pdot * uz;
        double ql = Math.sqrt(qx * qx + qy * qy + qz * qz);
        // If the pole is parallel to the shoulder-wrist axis, its projection vanishes and world +Y
        // is used as the bend direction instead.
        if (ql < 1e-6) { qx = 0; qy = 1; qz = 0; ql = 1; }
        qx /= ql; qy /= ql; qz /= ql;

        double ex = sx + ux * a + qx * h;
        double ey = sy + uy * a + qy * h;
        double ez = sz + uz * a + qz * h;
        // The wrist is placed at the clamped distance dd along the target direction, so an
        // unreachable target leaves the wrist short of it.
        double wx = sx + ux * dd, wy = sy + uy * dd, wz = sz + uz * dd;

        // 上臂：y = cosX·cosZ, x = -cosX·sinZ, z = sinX
        double ax = (ex - sx) / UPPER, ay = (ey - sy) / UPPER, az = (ez - sz) / UPPER;
        // Clamping guards asin against rounding that pushes the value slightly past ±1; rx then
        // lies in [-90°, 90°].
        double rx = Math.asin(clamp(az));
        double rz = Math.atan2(-ax, ay);

        // 前臂：将世界方向经 Z(rz)、X(rx) 逆变换到上臂局部坐标
        double fx = (wx - ex) / FORE, fy = (wy - ey) / FORE, fz = (wz - ez) / FORE;
        double cx = Math.cos(rx), snx = Math.sin(rx);
        double cz = Math.cos(rz), snz = Math.sin(rz);
        double l1x = cz * fx + snz * fy;
        double l1y = -snz * fx + cz * fy;
        double l1z = fz;
        double lfx = l1x;
        double lfy = cx * l1y + snx * l1z;
        double lfz = -snx * l1y + cx * l1z;
        // The local forearm direction is decoded with the same cosX·cosZ / -cosX·sinZ / sinX
        // formula as the upper arm, giving angles relative to the upper arm.
        double frx = Math.asin(clamp(lfz));
        double frz = Math.atan2(-lfx, lfy);

        String d0 = side < 0 ? "_r" : "_l";
        // side scales both the shoulder X and this Z offset. With side=-1, the shoulder sits at
        // x=-4.6, the "_r" bones are written and 6° is subtracted from Z.
        b.rot("arm" + d0, (float) Math.toDegrees(rx), 0F, (float) Math.toDegrees(rz) + 6F * side);
        // 减去前臂静止前倾基线
        b.rot("forearm" + d0, (float) Math.toDegrees(frx) - FORE_REST_X, 0F, (float) Math.toDegrees(frz));
    }

    private static double clamp(double v) {
        return Math.max(-1.0, Math.min(1.0, v));
    }
}
