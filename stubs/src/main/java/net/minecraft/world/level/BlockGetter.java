// Stand-in for Minecraft 1.20.1 (not the real game): read access to blocks, with ray tracing against block shapes.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Clip keeps the game's rules: nearer of block or fluid hit, else a miss at the end point.
 */
public interface BlockGetter extends LevelHeightAccessor {
    BlockState m_8055_(BlockPos pos);
    @Nullable BlockEntity m_7702_(BlockPos pos);

    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /** Walks the block grid from the start to the end point and returns the first block (or fluid) shape the ray meets. */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45693_(), to = ctx.m_45702_();
        Vec3 d = to.m_82546_(from);
        // Unlike the game, both end points are used as given, without the game's tiny epsilon
        // nudge before stepping.
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int endX = (int) Math.floor(to.f_82479_), endY = (int) Math.floor(to.f_82480_), endZ = (int) Math.floor(to.f_82481_);
        int sx = (int) Math.signum(d.f_82479_), sy = (int) Math.signum(d.f_82480_), sz = (int) Math.signum(d.f_82481_);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.f_82479_);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.f_82480_);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.f_82481_);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - (from.f_82479_ - x) : from.f_82479_ - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - (from.f_82480_ - y) : from.f_82480_ - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - (from.f_82481_ - z) : from.f_82481_ - z);
        // Stub-only step cap; the game's loop has no count and ends once every axis passes t of 1.
        int guard = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z) + 2;
        for (int i = 0; i <= guard; i++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            BlockHitResult hit = nearer(from, ctx.m_45694_(state, this, pos).m_83220_(from, to, pos),
                    ctx.m_45698_(state, this, pos).m_83220_(from, to, pos));
            if (hit != null) return hit;
            if (x == endX && y == endY && z == endZ) break;
            if (tx <= ty && tx <= tz) { if (tx > 1) break; x += sx; tx += tdx; }
            else if (ty <= tz) { if (ty > 1) break; y += sy; ty += tdy; }
            else { if (tz > 1) break; z += sz; tz += tdz; }
        }
        Vec3 back = from.m_82546_(to);
        Direction face = Math.abs(back.f_82479_) >= Math.abs(back.f_82480_) && Math.abs(back.f_82479_) >= Math.abs(back.f_82481_)
                ? (back.f_82479_ > 0 ? Direction.EAST : Direction.WEST)
                : Math.abs(back.f_82480_) >= Math.abs(back.f_82481_) ? (back.f_82480_ > 0 ? Direction.UP : Direction.DOWN)
                : (back.f_82481_ > 0 ? Direction.SOUTH : Direction.NORTH);
        return BlockHitResult.m_82426_(to, face, new BlockPos((int) Math.floor(to.f_82479_), (int) Math.floor(to.f_82480_), (int) Math.floor(to.f_82481_)));
    }
    private static BlockHitResult nearer(Vec3 from, @Nullable BlockHitResult a, @Nullable BlockHitResult b) {
        if (a == null) return b;
        if (b == null) return a;
        return a.m_82450_().m_82557_(from) <= b.m_82450_().m_82557_(from) ? a : b;
    }
}
