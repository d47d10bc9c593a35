package com.dorbefen.wannaboss.itaru.ai;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Look paths for the illusion move: one white line and a set of black ones.
 *
 * Pure math: every yaw/pitch is a function of an integer SEED + the move tick, so the
 * same path can be reproduced from the seed alone.
 */
public final class IllusionPath {

    public static final float RING = 7.5f;

    /** Cone (degrees) around the white line that counts as looking at it. */
    public static final float HOLD_CONE_DEG = 14f;

    public static final int HOLD_TICKS = 15;

    public static final int BLACK_CROWS = 22;

    private IllusionPath() {}

    /** Packs a random value and a yaw (0..359) into one seed. */
    public static int seed(int random, float yaw) {
        // The yaw goes in the low 9 bits (0..359 fits under 512), and the random value sits above
        // them; its top 9 bits are shifted out. For example, random 3 with yaw 370 gives 3<<9 | 10
        // = 1546.
        return random << 9 | Math.floorMod(Math.round(yaw), 360);
    }

    /**
     * The low 9 bits are always 0..359 when the seed comes from seed().
     */
    public static float baseYaw(int seed) {
        // 0..359, from the low bits of the seed
        return (seed & 0x1FF);
    }

    private static int rnd(int seed) {
        // The unsigned shift keeps the result non-negative even when the random value was
        // negative.
        return seed >>> 9;
    }

    // ---------------------------------------------------------------------------
    // WHITE PATH - starts well off the base yaw, travels one way, then turns back.
    // ---------------------------------------------------------------------------

    /** Yaw (degrees) of the WHITE line at move-tick {@code t}. */
    public static float whiteYaw(int seed, float t) {
        int r = rnd(seed);
        // Start is 100..227 degrees off the base. Direction comes from bit 7, speed (1.6..2.44 per
        // tick) from bits 8-10, and the turn (tick 50..81) from bits 11-15.
        float start = 100f + (r & 0x7F);
        float dir = (r & 0x80) != 0 ? 1f : -1f;
        float speed = 1.6f + ((r >> 8) & 7) * 0.12f;
        float turnAt = 50f + ((r >> 11) & 31);
        // after turnAt the line heads back at a slower pace
        float travelled = t < turnAt ? t * speed : turnAt * speed - (t - turnAt) * speed * 0.8f;
        // For example, with speed 2 and turnAt 60, tick 70 gives 120 - 10*2*0.8 = 104 degrees
        // travelled.
        return baseYaw(seed) + dir * (start + travelled);
    }

    public static float whitePitch(int seed, float t) {
        int r = rnd(seed);
        // The pitch swings between -13 and +1 degrees.
        return -6f + 7f * Mth.m_14031_(t * 0.07f + (r & 15));
    }

    public static Vec3 whiteDir(int seed, float t) {
        return Vec3.m_82498_(whitePitch(seed, t), whiteYaw(seed, t));
    }

    // ---------------------------------------------------------------------------
    // BLACK PATHS - spread around the base yaw, alternating spin direction.
    // ---------------------------------------------------------------------------

    public static float blackYaw(int seed, int i, float t) {
        int r = rnd(seed);
        // 22 is the same count as BLACK_CROWS and is written out here.
        float phase = i * (360f / 22f) + ((r * 31 + i * 17) & 15);
        // Spin speed is 1.1..1.7 degrees per tick. Even lines turn one way and odd lines the
        // other.
        return baseYaw(seed) + phase + t * (1.1f + i % 5 * 0.15f) * ((i & 1) == 0 ? 1f : -1f);
    }

    public static float blackPitch(int seed, int i, float t) {
        int r = rnd(seed);
        return -12f + 16f * Mth.m_14031_(t * 0.05f + i * 1.3f + (r & 7));
    }

    /** Is a look-direction currently on the white line (within the cone)? */
    public static boolean onWhite(Vec3 look, int seed, float t) {
        Vec3 w = whiteDir(seed, t);
        // This assumes look is unit length, since whiteDir is. The cone test is dot >= cos 14
        // degrees, about 0.970.
        double dot = look.f_82479_ * w.f_82479_ + look.f_82480_ * w.f_82480_ + look.f_82481_ * w.f_82481_;
        return dot >= Math.cos(Math.toRadians(HOLD_CONE_DEG));
    }
}
