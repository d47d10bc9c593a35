/*
 * Draws the altar's offerings as small fixed-display items on its top surface, based on the state
 * the block entity reports. The offerings are the charm, one stack per feather and the incense.
 * The whole group is centred on the block and turned by the block's facing, and each item is then
 * placed in its own nested pose. The three item stacks are built on the first render and reused on
 * later ones. The block position supplies a seed, and each item gets its own offset of that seed.
 */
package com.dorbefen.wannaboss.itaru.client;

import com.dorbefen.wannaboss.itaru.block.ClosedEyeAltarBlockEntity;
import com.dorbefen.wannaboss.itaru.item.ItaruItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Draws the charm, feathers and incense offered on the altar. */
public class ClosedEyeAltarRenderer implements BlockEntityRenderer<ClosedEyeAltarBlockEntity> {

    private final ItemRenderer items;
    /**
     * Left null until the first render, then filled together, so checking charm alone tells
     * whether all three exist.
     */
    private ItemStack charm, feather, incense;

    public ClosedEyeAltarRenderer(BlockEntityRendererProvider.Context ctx) {
        this.items = ctx.m_234447_();
    }

    @Override
    public void m_6922_(ClosedEyeAltarBlockEntity be, float partial, PoseStack pose,
                      MultiBufferSource buffers, int light, int overlay) {
        // Built lazily and only once; after that the same stacks are drawn on every render.
        if (charm == null) {
            charm = new ItemStack(ItaruItems.RED_THREAD_CHARM.get());
            feather = new ItemStack(ItaruItems.CROW_FEATHER.get());
            incense = new ItemStack(ItaruItems.EMBER_INCENSE.get());
        }

        BlockState st = be.m_58900_();
        // A state without the facing property falls back to SOUTH, so the layout still gets a
        // defined rotation.
        Direction facing = st.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? st.m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.SOUTH;
        // The packed position is cast to int, keeping only its low 32 bits. The seed stays fixed
        // per altar, so items render the same way every frame.
        int seed = (int) be.m_58899_().m_121878_();

        // centre on the altar top and turn with its facing
        pose.m_85836_();
        pose.m_252880_(0.5F, 0.8175F, 0.5F);
        pose.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));

        // The charm sits 0.3 back and 0.2 up from the centre, at 0.42 scale.
        if (be.charmBound()) {
            pose.m_85836_();
            pose.m_252880_(0.0F, 0.2F, -0.3F);
            pose.m_85841_(0.42F, 0.42F, 0.42F);
            items.m_269128_(charm, ItemDisplayContext.FIXED, light, overlay, pose, buffers, be.m_58904_(), seed);
            pose.m_85849_();
        }

        for (int i = 0; i < be.feathers(); i++) {
            pose.m_85836_();
            // Feathers fan left to right. Feather 0 sits at x -0.16, y 0.012 and z-turn -35.
            // Feather 1 sits at x 0, y 0.016 and turn 0. Feather 2 sits at x 0.16, y 0.020 and
            // turn 35. The 0.004 rise per feather keeps overlapping feathers off a shared plane.
            pose.m_252880_(-0.16F + i * 0.16F, 0.012F + i * 0.004F, 0.08F);
            pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            pose.m_252781_(Axis.f_252403_.m_252977_(-35.0F + i * 35.0F));
            pose.m_85841_(0.4F, 0.4F, 0.4F);
            items.m_269128_(feather, ItemDisplayContext.FIXED, light, overlay, pose, buffers, be.m_58904_(), seed + i);
            pose.m_85849_();
        }

        if (be.incenseOffered()) {
            pose.m_85836_();
            pose.m_252880_(0.0F, 0.19F, 0.1F);
            pose.m_85841_(0.38F, 0.38F, 0.38F);
            // This value replaces the block light for the incense, so it draws at the constant
            // brightness whatever the altar's lighting. It is below 2^24, so it survives the round
            // trip through float exactly.
            float bright = 15728880;
            // The +7 keeps the incense's seed apart from the feather seeds while there are fewer
            // than eight feathers.
            items.m_269128_(incense, ItemDisplayContext.FIXED, (int) bright, overlay, pose, buffers, be.m_58904_(), seed + 7);
            pose.m_85849_();
        }

        pose.m_85849_();
    }
}
