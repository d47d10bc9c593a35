/*
 * Client-only setup for Itaru. It registers model layers and a renderer for each Itaru entity and
 * the altar block entity, and tints the spawn egg. During client setup it fills the displays,
 * starts the client effects and adds the blade's item-model property.
 */
package com.dorbefen.wannaboss.itaru.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.swarm.SwarmRenderer;
import com.dorbefen.wannaboss.itaru.block.ItaruBlocks;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntities;
import com.dorbefen.wannaboss.itaru.item.ItaruItems;
import com.dorbefen.wannaboss.itaru.item.TotsukaBladeItem;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Subscribed on the mod event bus for the client distribution only, so none of these handlers load
 * on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class ItaruClient {
    private ItaruClient() {}

    @SubscribeEvent
    public static void onLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        ItaruDisplays.registerLayers(event);
    }

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ItaruEntities.ITARU.get(), ItaruRenderer::new);
        event.registerEntityRenderer(ItaruEntities.SUSANOO.get(), SusanooRenderer::new);
        event.registerEntityRenderer(ItaruEntities.CLONE.get(), ItaruCloneRenderer::new);
        event.registerEntityRenderer(ItaruEntities.FLOCK.get(), SwarmRenderer::new);
        event.registerEntityRenderer(ItaruEntities.ANCHOR.get(), FlickerAnchorRenderer::new);
        event.registerEntityRenderer(ItaruEntities.HIDEOUT_CROW.get(), HideoutCrowRenderer::new);
        event.registerEntityRenderer(ItaruEntities.REWARD.get(), ItaruRewardRenderer::new);
        event.registerBlockEntityRenderer(ItaruBlocks.ALTAR_BE.get(), ClosedEyeAltarRenderer::new);
    }

    /** Spawn egg tint: base layer, then the spots. */
    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        // Tint index 0 is the egg's base layer and every other index gets the spot colour; both
        // are opaque ARGB.
        event.register((stack, tint) -> tint == 0 ? 0xFF1C1517 : 0xFFB3121F,
                ItaruItems.ITARU_SPAWN_EGG.get());
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs these steps on the main client thread rather than the parallel setup
        // thread. The property casts MAX_AWAKENING to float, so an awakening of 3 out of 4 yields
        // 0.75 instead of 0.
        event.enqueueWork(() -> {
            ItaruDisplays.register();
            ItaruClientFx.init();
            // item model property driven by the blade's awakening state
            ItemProperties.register(ItaruItems.TOTSUKA_BLADE.get(),
                    WannabeBosses.id("awakening"),
                    (stack, world, entity, seed) -> TotsukaBladeItem.awakening(stack) / (float) TotsukaBladeItem.MAX_AWAKENING);
        });
    }
}
