// Stand-in for Minecraft 1.20.1 (not the real game): compass needle angle toward a target, spinning when there is none.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the game, the needle never wobbles, and a missing entity or level gives zero rather than
 * falling back to the item frame or the holder's level.
 */
public class CompassItemPropertyFunction implements ClampedItemPropertyFunction {
    private final CompassTarget target;

    public CompassItemPropertyFunction(CompassTarget target) { this.target = target; }

    @Override
    public float m_142187_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        if (entity == null || level == null) return 0f;
        GlobalPos pos = target.getPos(level, stack, entity);
        long time = level.m_46467_();
        if (pos == null || pos.m_122640_() != level.m_46472_()) {
            // No target here: the needle turns steadily, offset per stack.
            return (float) Math.floorMod(time * 7 + seed * 13L, 160L) / 160f;
        }
        BlockPos p = pos.pos();
        double angle = Math.atan2(p.m_123343_() + 0.5 - entity.m_20189_(), p.m_123341_() + 0.5 - entity.m_20185_()) / (Math.PI * 2);
        double yaw = entity.m_146908_() / 360.0;
        double v = 0.5 - (yaw - 0.25 - angle);
        return (float) (v - Math.floor(v));
    }

    @FunctionalInterface
    public interface CompassTarget {
        GlobalPos getPos(ClientLevel level, ItemStack stack, Entity holder);
    }
}
