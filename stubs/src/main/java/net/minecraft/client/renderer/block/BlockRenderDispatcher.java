// Stand-in for Minecraft 1.20.1 (not the real game): block models are plain unit cubes (air has none), textured by block id.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private static final BakedModel EMPTY = (state, side, rand) -> List.of();
    private final Map<Block, BakedModel> models = new ConcurrentHashMap<>();
    private final BlockColors colors;

    public BlockRenderDispatcher(BlockColors colors) { this.colors = colors; }

    public BakedModel m_110910_(BlockState state) {
        // Each non-air block gets one cube for all its states here; Minecraft returns the baked
        // model of each block state from the loaded model files.
        if (state == null || state.m_60795_()) return EMPTY;
        return models.computeIfAbsent(state.m_60734_(), this::cube);
    }

    private BakedModel cube(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(block);
        ResourceLocation sprite = id == null ? new ResourceLocation("block/missing")
                : new ResourceLocation(id.m_135827_(), "block/" + id.m_135815_());
        // Tint here follows whether the block has colors; in Minecraft each face's tint index
        // comes from the model file.
        int tint = colors != null && colors.hasColor(block) ? 0 : -1;
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        for (Direction d : Direction.values()) faces.put(d, List.of(face(d, sprite, tint)));
        return (state, side, rand) -> side == null ? List.of() : faces.get(side);
    }

    /** The face of the unit cube on side d, corners counter-clockwise seen from outside. */
    static BakedQuad face(Direction d, ResourceLocation sprite, int tint) {
        int nx = d.m_122429_(), ny = d.m_122430_(), nz = d.m_122431_();
        // two axes spanning the face
        float[] a = nx != 0 ? new float[]{0, 0, 1} : new float[]{1, 0, 0};
        float[] b = ny != 0 ? new float[]{0, 0, 1} : new float[]{0, 1, 0};
        float cx = 0.5f + nx * 0.5f, cy = 0.5f + ny * 0.5f, cz = 0.5f + nz * 0.5f;
        float[][] s = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        // keep the winding counter-clockwise from outside: flip when a x b points inward
        float crossDotN = (a[1] * b[2] - a[2] * b[1]) * nx + (a[2] * b[0] - a[0] * b[2]) * ny + (a[0] * b[1] - a[1] * b[0]) * nz;
        List<float[]> order = new ArrayList<>(List.of(s));
        if (crossDotN < 0) java.util.Collections.reverse(order);
        float[] pos = new float[12], uv = new float[8];
        for (int i = 0; i < 4; i++) {
            float[] o = order.get(i);
            pos[i * 3] = cx + 0.5f * (o[0] * a[0] + o[1] * b[0]);
            pos[i * 3 + 1] = cy + 0.5f * (o[0] * a[1] + o[1] * b[1]);
            pos[i * 3 + 2] = cz + 0.5f * (o[0] * a[2] + o[1] * b[2]);
            uv[i * 2] = (o[0] + 1f) * 0.5f;
            uv[i * 2 + 1] = (1f - o[1]) * 0.5f;
        }
        return new BakedQuad(pos, uv, tint, d, sprite, true);
    }

}
