// Stand-in for Forge 47 (not the real thing): events about an explosion; Detonate carries the blocks and entities it is about to affect (both editable).
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

import java.util.List;

public class ExplosionEvent extends Event {
    private final Level level;

    public ExplosionEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affectedBlocks;
        private final List<Entity> entityList;

        /** The lists are the explosion's own; listeners change what it destroys by editing them. */
        public Detonate(Level level, List<BlockPos> affectedBlocks, List<Entity> entityList) {
            super(level);
            this.affectedBlocks = affectedBlocks;
            this.entityList = entityList;
        }

        public List<BlockPos> getAffectedBlocks() { return affectedBlocks; }
    }
}
