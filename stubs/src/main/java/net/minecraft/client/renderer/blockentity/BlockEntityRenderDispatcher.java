// Stand-in for Minecraft 1.20.1 (not the real game): picks the renderer of each block entity type and runs it, camera-relative.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    private Vec3 cameraPos = new Vec3(0, 0, 0);

    public BlockEntityRenderDispatcher() {}

    /** Builds one renderer per registered type (the providers from the renderer registration event). */
    public void setRenderers(Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers, BlockEntityRendererProvider.Context context) {
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.m_173570_(context)));
    }

    public void prepare(Vec3 cameraPos) { this.cameraPos = cameraPos; }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityRenderer<T> getRenderer(T be) {
        return (BlockEntityRenderer<T>) renderers.get(be.m_58903_());
    }

    /** Renders the block entity if its renderer wants it drawn from where the camera is. */
    public <T extends BlockEntity> boolean render(T be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        BlockEntityRenderer<T> r = getRenderer(be);
        if (r == null || !r.m_142756_(be, cameraPos)) return false;
        BlockPos p = be.m_58899_();
        pose.m_85836_();
        pose.m_85837_(p.m_123341_() - cameraPos.f_82479_, p.m_123342_() - cameraPos.f_82480_, p.m_123343_() - cameraPos.f_82481_);
        try {
            r.m_6922_(be, partialTick, pose, buffers, light, OverlayTexture.f_118083_);
        } finally {
            pose.m_85849_();
        }
        return true;
    }

}
