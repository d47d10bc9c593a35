// Stand-in for Minecraft 1.20.1 (not the real game): makes a block entity renderer from the shared client parts.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Unlike the game, this context has no font or layer baking, and gives out only the dispatcher,
 * item renderer and model set.
 */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> m_173570_(Context context);

    class Context {
        private final BlockEntityRenderDispatcher dispatcher;
        private final BlockRenderDispatcher blockRenderer;
        private final ItemRenderer itemRenderer;
        private final EntityRenderDispatcher entityRenderer;
        private final EntityModelSet models;

        public Context(BlockEntityRenderDispatcher dispatcher, BlockRenderDispatcher blockRenderer, ItemRenderer itemRenderer,
                       EntityRenderDispatcher entityRenderer, EntityModelSet models) {
            this.dispatcher = dispatcher;
            this.blockRenderer = blockRenderer;
            this.itemRenderer = itemRenderer;
            this.entityRenderer = entityRenderer;
            this.models = models;
        }

        public ItemRenderer m_234447_() { return itemRenderer; }

        public BlockEntityRenderDispatcher dispatcher() { return dispatcher; }
        public EntityModelSet models() { return models; }
    }
}
