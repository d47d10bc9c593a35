// Stand-in for Minecraft 1.20.1 (not the real game): base of golems (never despawn).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractGolem extends Mob {
    protected AbstractGolem(EntityType<? extends AbstractGolem> type, Level level) { super(type, level); }

    @Override public boolean m_6785_(double distance) { return false; }
}
