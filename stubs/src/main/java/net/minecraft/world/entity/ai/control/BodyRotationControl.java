// Stand-in for Minecraft 1.20.1 (not the real game): turns a mob's body toward its head while it stands.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class BodyRotationControl {
    private final Mob mob;
    private int headStableTime;
    private float lastStableYHeadRot;

    public BodyRotationControl(Mob mob) { this.mob = mob; }

    /** Called each tick: the body follows the head when the head leaves a 75 degree cone, else slowly. */
    public void m_8121_() {
        double dx = mob.m_20185_() - mob.f_19854_, dz = mob.m_20189_() - mob.f_19856_;
        if (dx * dx + dz * dz > 2.5E-7) {
            mob.f_20883_ = mob.m_146908_();
            mob.f_20885_ = rotlerp(mob.f_20885_, mob.f_20883_, 75f);
            lastStableYHeadRot = mob.f_20885_;
            headStableTime = 0;
            return;
        }
        if (Math.abs(mob.f_20885_ - lastStableYHeadRot) > 15f) {
            headStableTime = 0;
            lastStableYHeadRot = mob.f_20885_;
            mob.f_20883_ = rotlerp(mob.f_20883_, mob.f_20885_, 75f);
        } else if (++headStableTime > 10) {
            float limit = Math.max(1f - (headStableTime - 10) / 10f, 0f) * 75f;
            mob.f_20883_ = rotlerp(mob.f_20883_, mob.f_20885_, limit);
        }
    }

    private static float rotlerp(float target, float from, float max) {
        float d = wrap(target - from);
        d = Math.max(-max, Math.min(max, d));
        return from + d;
    }

    private static float wrap(float a) {
        a %= 360f;
        if (a >= 180f) a -= 360f;
        if (a < -180f) a += 360f;
        return a;
    }
}
