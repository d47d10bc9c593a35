// Stand-in for Minecraft 1.20.1 (not the real game): heightmap kinds and which blocks each one counts.
package net.minecraft.world.level.levelgen;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Whether a block of this state counts as the column's top for this heightmap. */
        public boolean counts(BlockState s) {
            if (s.m_60795_()) return false;
            return switch (this) {
                case WORLD_SURFACE_WG, WORLD_SURFACE, MOTION_BLOCKING -> true;
                // the floor under any water: fluids (and waterlogged blocks' water) are skipped
                case OCEAN_FLOOR_WG, OCEAN_FLOOR -> s.m_60819_().m_76178_();
                case MOTION_BLOCKING_NO_LEAVES -> !s.m_204336_(BlockTags.f_13035_);
            };
        }

    }
}
