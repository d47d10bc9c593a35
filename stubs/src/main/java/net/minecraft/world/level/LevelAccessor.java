// Stand-in for Minecraft 1.20.1 (not the real game): read and write access to a world (a level, or a world-generation view of one).
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelAccessor extends BlockGetter {
    /** Flags: 1 neighbours, 2 send to clients, 4 no re-render, 16 no shape updates (the stand-in sends when 2 is set). */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    boolean m_7967_(Entity entity);
    /** The y just above the top block of the column that the heightmap kind counts. */
    int m_6924_(Heightmap.Types type, int x, int z);
    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }
    Holder<Biome> m_204166_(BlockPos pos);
    DimensionType m_6042_();
    @Nullable MinecraftServer m_7654_();
    RandomSource m_213780_();
}
