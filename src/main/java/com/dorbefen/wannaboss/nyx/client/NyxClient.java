/*
 * Hooks Nyx's client rendering into the mod event bus on the client side only. Model layer
 * definitions are handed to NyxDisplays, a renderer is bound to the boss entity and to each helper
 * kind, and client setup queues display registration followed by effect and item initialisation.
 */
package com.dorbefen.wannaboss.nyx.client;

import com.dorbefen.wannaboss.nyx.entity.NyxEntities;
import com.dorbefen.wannaboss.nyx.entity.NyxHelper;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "wannaboss", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NyxClient {
    private NyxClient() {
    }

    @SubscribeEvent
    public static void onLayers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        NyxDisplays.registerLayers(e);
    }

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer((EntityType) NyxEntities.NYX.get(), NyxRenderer::new);
        // One renderer is registered per Kind value, so every helper entity type shares
        // NyxHelperRenderer.
        for (NyxHelper.Kind k : NyxHelper.Kind.values()) {
            e.registerEntityRenderer(NyxEntities.helper(k), NyxHelperRenderer::new);
        }
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent e) {
        // The three calls run together, in this order, inside the work queued by the setup event.
        e.enqueueWork(() -> {
            NyxDisplays.register();
            NyxClientFx.init();
            NyxItemClient.init();
        });
    }
}
