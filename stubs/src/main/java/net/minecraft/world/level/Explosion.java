// Stand-in for Minecraft 1.20.1 (not the real game): a plain explosion: the blocks it would break, editable through ExplosionEvent.Detonate.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    @Nullable private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final List<Entity> hit = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius;
    }

    /** Collects the blocks (within the radius, blast resistance below twice the radius) and entities, then posts Detonate. */
    public void explode() {
        // Picks blocks by a fixed sphere and resistance test, where Minecraft traces rays of
        // random strength; the listed entities are not hurt or pushed here.
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos p = new BlockPos((int) Math.floor(x) + dx, (int) Math.floor(y) + dy, (int) Math.floor(z) + dz);
                    BlockState s = level.m_8055_(p);
                    float res = s.m_60734_().properties().explosionResistance;
                    if (!s.m_60795_() && s.m_60734_().properties().destroyTime >= 0 && res < radius * 2) toBlow.add(p);
                }
        hit.addAll(level.m_6249_(source, new AABB(x - radius * 2, y - radius * 2, z - radius * 2, x + radius * 2, y + radius * 2, z + radius * 2), e -> true));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, toBlow, hit));
    }

    /** Breaks what is left in the block list. */
    public void finalizeExplosion() {
        BlockState air = Blocks.f_50016_.m_49966_();
        // Only sets air: Minecraft's explosion also drops items and plays sound and particles.
        for (BlockPos p : toBlow) level.m_7731_(p, air, 3);
    }

    public List<BlockPos> m_46081_() { return toBlow; }
    @Nullable public Entity source() { return source; }
}
