package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.fx.FxDraw;
import com.dorbefen.wannaboss.core.client.fx.FxRenderTypes;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The blade trail: the hilt and tip of the blade bone are sampled into a
 * per-entity queue, and consecutive samples are joined into an additive
 * ribbon that fades over {@link #LIFE} ticks. The queue is cleared while the
 * blade is away, faded out or hidden.
 *
 * <p>{@link #along} returns a point on the latest sampled blade line.
 */
public final class VarynBladeTrail {

    private VarynBladeTrail() {
    }

    private record Sample(Vec3 base, Vec3 tip, float time) {
    }

    /**
     * Weak keys let a queue go once its entity is no longer referenced elsewhere.
     */
    private static final Map<VarynEntity, Deque<Sample>> TRAILS = new WeakHashMap<>();
    /** Ticks a sample lives before it has faded out entirely. */
    private static final float LIFE = 4.5f;
    /**
     * Scratch vector overwritten by each world() call and read before that call returns.
     */
    private static final Vector3f M = new Vector3f();

    public static void draw(VarynEntity e, AnimController c, RigDisplay d,
                            PoseStack stack, MultiBufferSource buffers, float partial,
                            VarynLook look, float bodyYaw) {
        Deque<Sample> q = TRAILS.computeIfAbsent(e, k -> new ArrayDeque<>());
        // Samples older than LIFE are dropped first, even on frames that then return early.
        float now = e.f_19797_ + partial;
        while (!q.isEmpty() && now - q.peekFirst().time > LIFE) q.removeFirst();

        int bone = c.rig.bone("blade");
        // Clearing while the blade is not shown keeps the first new sample from joining a stale
        // one across the gap.
        if (bone < 0 || look.bladeAway || look.blade < 0.05f || e.vis(8)) {
            q.clear();
            return;
        }
        double ex = Mth.m_14139_(partial, e.f_19854_, e.m_20185_());
        double ey = Mth.m_14139_(partial, e.f_19855_, e.m_20186_());
        double ez = Mth.m_14139_(partial, e.f_19856_, e.m_20189_());
        Vec3 base = world(c, bone, 0, ex, ey, ez, bodyYaw);
        // The hilt is at z 0 and the tip 33 model units along the bone's -z.
        Vec3 tip = world(c, bone, -33, ex, ey, ez, bodyYaw);
        // Add a sample whenever time has moved on since the last one.
        Sample last = q.peekLast();
        // The 0.01 margin stops repeat draws within the same partial tick from adding duplicates.
        if (last == null || last.time < now - 0.01f) q.addLast(new Sample(base, tip, now));
        if (q.size() < 2) return;
        // No ribbon unless the tip has travelled far enough across the samples.
        double travel = 0;
        Sample prev0 = null;
        for (Sample s : q) {
            if (prev0 != null) travel += s.tip.m_82554_(prev0.tip);
            prev0 = s;
        }
        // travel sums the tip's path over all samples, in blocks.
        if (travel < 1.2) return;

        VertexConsumer v = buffers.m_6299_(FxRenderTypes.additive(VarynDisplays.HALO));
        PoseStack.Pose pose = stack.m_85850_();
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        Sample prev = null;
        for (Sample s : q) {
            if (prev != null) {
                // Alpha falls linearly with age, so age 2.25 gives 0.5. Negative values are
                // clamped to 0.
                float a0 = 1f - (now - prev.time) / LIFE;
                float a1 = 1f - (now - s.time) / LIFE;
                quad(v, m, n, prev, s, ex, ey, ez,
                        Math.max(0f, a0) * look.blade, Math.max(0f, a1) * look.blade);
            }
            prev = s;
        }
    }

    /**
     * The point at fraction {@code k} from the hilt to the tip of the latest
     * sample. Null when nothing is sampled or the latest sample is stale.
     */
    @Nullable
    public static Vec3 along(VarynEntity e, float k) {
        Deque<Sample> q = TRAILS.get(e);
        if (q == null || q.isEmpty()) return null;
        Sample s = q.peekLast();
        // Compares the whole tick count with the sample time, so a sample goes stale about 3 ticks
        // after the last one was added.
        if (e.f_19797_ - s.time > 3f) return null;                // stale sample
        // k of 0 is the hilt and 1 the tip. Values outside 0..1 extrapolate along the line.
        return s.base.m_82549_(s.tip.m_82546_(s.base).m_82490_(k));
    }

    private static Vec3 world(AnimController c, int bone, float z,
                              double ex, double ey, double ez, float bodyYaw) {
        c.rig.modelPoint(bone, 0, 0, z, M);
        // At bodyYaw 180 the angle is 0, so model point (1, 2, 3) lands at ex - 1, ey - 0.499, ez
        // + 3.
        double mx = M.x, my = M.y - 1.501, mz = M.z; // model point relative to the root
        double sx = -mx, sy = -my, sz = mz;          // flipped into world axes
        double a = Math.toRadians(180.0 - bodyYaw);
        double cos = Math.cos(a), sin = Math.sin(a);
        return new Vec3(ex + sx * cos + sz * sin, ey + sy, ez - sx * sin + sz * cos);
    }

    private static void quad(VertexConsumer v, Matrix4f m, Matrix3f n,
                             Sample a, Sample b, double ex, double ey, double ez,
                             float ka, float kb) {
        int tipA = color(ka), tipB = color(kb);
        // The hilt edge uses 15% of the strength, so the ribbon brightens toward the tip.
        int baseA = color(ka * 0.15f), baseB = color(kb * 0.15f);
        // Positions are relative to the interpolated entity position passed in.
        FxDraw.vertex(v, m, n, (float)(a.base.f_82479_ - ex), (float)(a.base.f_82480_ - ey),
                (float)(a.base.f_82481_ - ez), baseA, 0.5f, 0f);
        FxDraw.vertex(v, m, n, (float)(a.tip.f_82479_ - ex), (float)(a.tip.f_82480_ - ey),
                (float)(a.tip.f_82481_ - ez), tipA, 0.5f, 1.0f);
        FxDraw.vertex(v, m, n, (float)(b.tip.f_82479_ - ex), (float)(b.tip.f_82480_ - ey),
                (float)(b.tip.f_82481_ - ez), tipB, 0.5f, 1.0f);
        FxDraw.vertex(v, m, n, (float)(b.base.f_82479_ - ex), (float)(b.base.f_82480_ - ey),
                (float)(b.base.f_82481_ - ez), baseB, 0.5f, 0f);
    }

    /** Trail colour: red, darkening toward black as {@code k} falls. */
    private static int color(float k) {
        k = Mth.m_14036_(k, 0f, 1f);
        // Alpha is always full, so fading comes only from the colour. k of 1 gives (255, 40, 36),
        // and k of 0.5 gives (127, 10, 9).
        int r = (int) (255f * k);
        int g = (int) (40f * k * k);
        int bl = (int) (36f * k * k);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }
}
