// Stand-in for Minecraft 1.20.1 (not the real game): who is asking for a block shape (an entity or nobody).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

public interface CollisionContext {
    boolean m_7142_(Item item);

    static CollisionContext m_82749_() { return item -> false; }
    static CollisionContext m_82750_(Entity entity) {
        return item -> entity instanceof LivingEntity le
                && (le.m_21205_().m_150930_(item) || le.m_21206_().m_150930_(item));
    }
}
