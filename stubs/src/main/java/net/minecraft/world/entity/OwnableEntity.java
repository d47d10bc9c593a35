// Stand-in for Minecraft 1.20.1 (not the real game): an entity that has an owning player by UUID.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.level.Level;

public interface OwnableEntity {
    @Nullable UUID m_21805_();

    Level m_9236_();

    @Nullable
    default LivingEntity m_269323_() {
        UUID id = m_21805_();
        return id == null ? null : m_9236_().m_46003_(id);
    }
}
