/*
 * Registers Varyn's client-side pieces on the mod event bus: a two-colour tint for the spawn egg,
 * renderers for the altar block entity and the boss entities, layer definitions, the false sky
 * dimension effects, and a setup step that starts the display, HUD, effects and item helpers. Each
 * handler runs when Forge fires its registration event, and the class keeps no state of its own.
 */
package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.varyn.block.VarynBlocks;
import com.dorbefen.wannaboss.varyn.client.sky.FalseSkyEffects;
import com.dorbefen.wannaboss.varyn.entity.VarynEntities;
import com.dorbefen.wannaboss.varyn.item.VarynItems;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** All client wiring for Varyn. */
@Mod.EventBusSubscriber(modid = "wannaboss", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class VarynClient {

    private VarynClient() {
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        // tintindex 0 = the egg shell (near black), anything else = the overlay (red).
        event.register(
                (stack, layer) -> layer == 0 ? 0xFF0B0B10 : 0xFFFF2A2A,
                VarynItems.VARYN_SPAWN_EGG.get());
    }

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(VarynBlocks.STARLOCK_BE.get(), StarlockAltarRenderer::new);
        event.registerEntityRenderer(VarynEntities.REMNANT.get(), RemnantRenderer::new);
        event.registerEntityRenderer(VarynEntities.VARYN.get(), VarynRenderer::new);
        // BLADE, KNOT, HAND and SHARD all use the same VarynPropRenderer constructor, so a change
        // to that renderer changes how all four look.
        event.registerEntityRenderer(VarynEntities.BLADE.get(), VarynPropRenderer::new);
        event.registerEntityRenderer(VarynEntities.KNOT.get(), VarynPropRenderer::new);
        event.registerEntityRenderer(VarynEntities.HAND.get(), VarynPropRenderer::new);
        event.registerEntityRenderer(VarynEntities.SHARD.get(), VarynPropRenderer::new);
        event.registerEntityRenderer(VarynEntities.REWARD.get(), VarynRewardRenderer::new);
    }

    @SubscribeEvent
    public static void onLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        VarynDisplays.registerLayers(event);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the four init calls to the main thread rather than the parallel setup
        // worker, and runs them in this order, so any dependency between them rests on that order.
        event.enqueueWork(() -> {
            VarynDisplays.register();
            VarynHud.register();
            VarynFxClient.init();
            VarynItemClient.init();
        });
    }

    /** Sky effects for the false sky realm. */
    @SubscribeEvent
    public static void onDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        // The effects are keyed by the mod's "false_sky" id, which must match the effects id named
        // by the dimension's data for this sky to be used.
        event.register(WannabeBosses.id("false_sky"), new FalseSkyEffects());
    }
}
