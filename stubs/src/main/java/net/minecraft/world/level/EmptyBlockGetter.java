// Stand-in for Minecraft 1.20.1 (not the real game): a block getter with nothing in it (air everywhere, no block entities).
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public enum EmptyBlockGetter implements BlockGetter {
    INSTANCE;

    @Override public BlockState m_8055_(BlockPos pos) { return Blocks.f_50016_.m_49966_(); }
    @Nullable @Override public BlockEntity m_7702_(BlockPos pos) { return null; }
    @Override public int m_141928_() { return 0; }
    @Override public int m_141937_() { return 0; }
}
