// Stand-in for Minecraft 1.20.1 (not the real game): tint colour providers per block; -1 means no tint.
package net.minecraft.client.color.block;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    private final Map<Block, BlockColor> providers = new IdentityHashMap<>();

    public BlockColors() {}

    public int m_92577_(BlockState state, BlockGetter level, BlockPos pos, int tintIndex) {
        BlockColor c = providers.get(state.m_60734_());
        return c == null ? -1 : c.getColor(state, level, pos, tintIndex);
    }

    public void register(BlockColor color, Block... blocks) { for (Block b : blocks) providers.put(b, color); }
    public boolean hasColor(Block block) { return providers.containsKey(block); }
}
