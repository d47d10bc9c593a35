package com.dorbefen.wannaboss.varyn.ai;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Dark Stride — a long ground lunge toward the target's lead point.
 *
 * The path is sampled every {@link #SAMPLE} blocks along the floor, at most {@link #MAX_LEN} long
 * and stopping {@link #STOP_SHORT} short of the lead point. It is cut where the arena rim is near,
 * where the floor rises or drops more than 1.1 blocks, or where there is no headroom. The move only
 * starts when the target is at least {@link #MIN} away and at least five blocks of path survive.
 * The body glides along the path between clip ticks {@link #LAUNCH} and {@link #HIT}.
 */
public final class StrideMove extends VarynMove {

    /**
     * Also the minRange. plan() derives two more floors from it: the lead point must be at least
     * 5.5 away (MIN - 3.5) and at least 5 blocks of path (MIN - 4.0) must survive.
     */
    public static final double MIN = 9.0;
    /**
     * At 13 or more the weight is 3.5 instead of 1.0, so the move is favoured against distant
     * targets.
     */
    public static final double FAR = 13.0;

    /** Clip tick at which the glide starts. */
    private static final int LAUNCH = 6;
    /** Clip tick at which the glide ends. */
    private static final int HIT = 16;
    /**
     * The path ends this far short of the lead point. For example, a lead point 12 away gives a
     * 10.8 path.
     */
    private static final double STOP_SHORT = 1.2;
    private static final double MAX_LEN = 26.0;
    /**
     * With MAX_LEN 26 this gives at most 52 samples, so at most 53 heights including the start.
     */
    private static final double SAMPLE = 0.5;

    /**
     * Non-null only between a successful launch and the next onBegin or stop. The glide and the
     * hit both require it.
     */
    @Nullable
    private double[] path; // ground Y sampled every SAMPLE blocks
    private Vec3 from = Vec3.f_82478_;
    private Vec3 dir = Vec3.f_82478_;
    private double len;

    public StrideMove(final VarynEntity boss) {
        super(boss, "dark_stride", Move.Role.UTILITY, 150, ALL);
        minRange = MIN;
        maxRange = 70.0;
        lockAt = 5;
        trackRate = 14.0f;
    }

    @Override
    protected String clipId() {
        return "dark_stride";
    }

    @Override
    public boolean canStart(final MoveContext ctx) {
        // Only start when a walkable path exists.
        return super.canStart(ctx) && plan(ctx) != null;
    }

    @Override
    public float weight(final MoveContext ctx) {
        return ctx.targetDistance(boss) >= FAR ? 3.5f : 1.0f;
    }

    @Override
    protected void onBegin(final MoveContext ctx) {
        path = null; // committed at launch, not here
    }

    @Override
    public void onMarker(final MoveContext ctx, final String marker) {
        // Markers that arrive before begin() has run are ignored.
        if (!started) {
            return;
        }
        switch (marker) {
            case "launch" -> launch(ctx);
            case "hit" -> {
                // A launch that found no path also skips the hit, so the move plays its clip
                // without damage.
                if (path != null) {
                    bladeHit(ctx, 8.0f, 3.0f, 0.6, "stride", 0.4);
                }
            }
            default -> { }
        }
    }

    private void launch(final MoveContext ctx) {
        // The path is planned again here with the positions at the launch tick. It can fail even
        // though canStart's plan succeeded.
        final Object[] p = plan(ctx);
        if (p == null) {
            return; // no walkable path: no glide and no hit
        }
        path = (double[]) p[0];
        from = (Vec3) p[1];
        dir = (Vec3) p[2];
        len = (double) p[3];
        // Face along the path.
        boss.setYawInstant((float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_)));
        boss.holdFacing(true);
        // One effect cue covering the whole ground path.
        final Vec3 end = at(len);
        CoreFx.play(ctx.level, "varyn:stride", from.m_82520_(0.0, 0.1, 0.0),
                (float) end.f_82479_, (float) end.f_82480_ + 0.1f, (float) end.f_82481_, (float) len, 0, boss.m_19879_());
        VarynSounds.play(ctx.level,
                from.f_82479_, from.f_82480_ + 1.0, from.f_82481_, "current_step", SoundSource.HOSTILE, 1.6f, 1.2f);
    }

    @Override
    protected boolean step(final MoveContext ctx, final int t) {
        if (path != null && t >= LAUNCH && t < HIT) {
            // Ease-out cubic along the path.
            final double k = Math.min(1.0, (t - LAUNCH + 1) / 9.0);
            final double e = 1.0 - Math.pow(1.0 - k, 3.0);
            final Vec3 p = at(len * e);
            boss.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
            // Clears velocity so the entity's own motion does not carry it off the set position
            // between ticks.
            boss.m_20256_(Vec3.f_82478_);
        }
        final AnimClip clip = boss.currentClip();
        return clip == null || t >= clip.length;
    }

    /** Position at distance s along the committed path, Y interpolated over the sample grid. */
    private Vec3 at(final double s) {
        // Only valid after launch() has set path, from, dir and len.
        final double[] heights = path;
        final int last = heights.length - 1;
        // For example, s = 3.2 gives fi = 6.4, so idx = 6 and frac = 0.4. The clamp holds Y at the
        // ends, but x and z still follow s.
        final double fi = Math.max(0.0, Math.min(last, s / SAMPLE));
        final int idx = (int) Math.floor(fi);
        final double frac = fi - idx;
        final double y = idx >= last
                ? heights[last] : heights[idx] + (heights[idx + 1] - heights[idx]) * frac;
        return new Vec3(from.f_82479_ + dir.f_82479_ * s, y, from.f_82481_ + dir.f_82481_ * s);
    }

    /**
     * The stride path from the boss toward the target's lead point: the sampled ground heights,
     * the start, the heading and the usable length. Samples stop 2.5 blocks inside the arena rim
     * and where the floor cannot be walked. Null when there is no target, the target is too close,
     * or less than five blocks of path remain.
     */
    @Nullable
    private Object[] plan(final MoveContext ctx) {
        final LivingEntity t = ctx.target;
        if (t == null) {
            return null;
        }
        final Vec3 o = boss.m_20182_();
        final Vec3 goal = boss.lead(ctx, t, 10, 6.0);
        final Vec3 d = new Vec3(goal.f_82479_ - o.f_82479_, 0.0, goal.f_82481_ - o.f_82481_);
        final double dist = d.m_82553_();
        // The real distance is checked against MIN and the horizontal lead distance against 5.5.
        // Either one failing rejects the move.
        if (t.m_20270_(boss) < MIN || dist < MIN - 3.5) {
            return null;
        }
        final Vec3 unit = d.m_82490_(1.0 / dist);
        // Capped at 26 blocks. For example, a lead point 12 away gives want 10.8 and 21 steps.
        final double want = Math.min(MAX_LEN, dist - STOP_SHORT);
        final Vec3 ctr = ctx.center();
        // Samples must stay 2.5 blocks inside the arena radius.
        final double rim = ctx.radius() - 2.5;
        final int steps = (int) Math.floor(want / SAMPLE);
        final double[] heights = new double[steps + 1];
        // The start height is the boss's own Y, not a scanned floor. The first sample is compared
        // against it.
        heights[0] = o.f_82480_;
        // Index of the last accepted sample. The loop stops at the first failure, so later samples
        // never count.
        int ok = 0;
        for (int i = 1; i <= steps; i++) {
            final double s = i * SAMPLE;
            final double x = o.f_82479_ + unit.f_82479_ * s;
            final double z = o.f_82481_ + unit.f_82481_ * s;
            final double rx = x - ctr.f_82479_;
            final double rz = z - ctr.f_82481_;
            if (rx * rx + rz * rz > rim * rim) {
                break;
            }
            // Each scan is relative to the previous height, so the path can follow a slope one
            // step at a time.
            final double top = floorTop(ctx.level, x, heights[i - 1], z);
            if (Double.isNaN(top) || Math.abs(top - heights[i - 1]) > 1.1) {
                break;
            }
            heights[i] = top;
            ok = i;
        }
        // Needs at least 10 accepted samples, which is 5 blocks.
        if (ok * SAMPLE < MIN - 4.0) {
            return null;
        }
        // Trims the heights to the accepted samples, so at() never reads past the walkable part.
        final double[] run = new double[ok + 1];
        System.arraycopy(heights, 0, run, 0, ok + 1);
        // The element order must match the casts in launch().
        return new Object[] { run, o, unit, ok * SAMPLE };
    }

    /**
     * Top surface of the first colliding block in the column at {@code (x, z)}, scanning from one
     * block above {@code y} down to two blocks below it. Uses the collision shape, so non-colliding
     * blocks are not floor and partial shapes give their own top. NaN when there is no floor or the
     * space above it is blocked.
     */
    private static double floorTop(final ServerLevel level, final double x,
                                   final double y, final double z) {
        final BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        final int bx = (int) Math.floor(x);
        final int bz = (int) Math.floor(z);
        final int by = (int) Math.floor(y);
        // Four blocks are scanned, from by+1 down to by-2. The first colliding shape wins.
        for (int yy = by + 1; yy >= by - 2; yy--) {
            m.m_122178_(bx, yy, bz);
            final BlockState s = level.m_8055_(m);
            final VoxelShape shape = s.m_60812_(level, m);
            if (shape.m_83281_()) {
                continue; // no collision here — keep looking lower
            }
            // For example, a bottom slab at y 64 gives top 64.5.
            final double top = yy + shape.m_83297_(Direction.Axis.Y);
            // Require three empty blocks above the surface.
            final int head = (int) Math.ceil(top - 1.0e-4);
            for (int k = 0; k < 3; k++) {
                m.m_122178_(bx, head + k, bz);
                if (!level.m_8055_(m).m_60812_(level, m).m_83281_()) {
                    return Double.NaN;
                }
            }
            return top;
        }
        return Double.NaN;
    }

    @Override
    public void stop(final MoveContext ctx, final boolean interrupted) {
        super.stop(ctx, interrupted);
        // Clears the path so a stopped move cannot glide or hit with stale data.
        path = null;
    }

    @Override
    public int recovery(final MoveContext ctx) {
        return 14;
    }
}
