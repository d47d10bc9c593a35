// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): a block model as lists of quads per face (null = not culled).
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

@FunctionalInterface
public interface BakedModel {
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource rand);

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType renderType) {
        return m_213637_(state, side, rand);
    }
}
