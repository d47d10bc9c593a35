// Stand-in for Minecraft 1.20.1 (not the real game): draws an item as its custom renderer, or as one flat two-sided quad.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Unlike the game, no baked model or display transform applies: any stack with a custom renderer
 * goes to it, others draw one quad per side from the item texture, and level and seed are ignored.
 */
public class ItemRenderer {
    public ItemRenderer() {}

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                          MultiBufferSource buffers, Level level, int seed) {
        if (stack == null || stack.m_41619_()) return;
        BlockEntityWithoutLevelRenderer custom = IClientItemExtensions.of(stack).getCustomRenderer();
        if (custom != null) {
            pose.m_85836_();
            pose.m_252880_(-0.5f, -0.5f, -0.5f);
            custom.m_108829_(stack, context, pose, buffers, light, overlay);
            pose.m_85849_();
            return;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.m_7981_(stack.m_41720_());
        ResourceLocation tex = id == null ? new ResourceLocation("textures/item/unknown.png")
                : new ResourceLocation(id.m_135827_(), "textures/item/" + id.m_135815_() + ".png");
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(tex));
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        for (int side = 0; side < 2; side++) {
            float nz = side == 0 ? 1f : -1f;
            float[][] c = side == 0 ? new float[][]{{-.5f, -.5f}, {.5f, -.5f}, {.5f, .5f}, {-.5f, .5f}}
                                    : new float[][]{{-.5f, -.5f}, {-.5f, .5f}, {.5f, .5f}, {.5f, -.5f}};
            for (float[] p : c) {
                vc.m_252986_(m, p[0], p[1], 0f).m_85950_(1f, 1f, 1f, 1f).m_7421_(p[0] + .5f, .5f - p[1])
                        .m_86008_(overlay).m_85969_(light).m_252939_(n, 0f, 0f, nz).m_5752_();
            }
        }
    }
}
