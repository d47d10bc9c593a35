/*
 * Registers client-only hooks on the mod event bus: five GUI overlays, one key mapping, renderers
 * for three entity types, and a gallery registration deferred at client setup. Each handler only
 * passes existing static members to its event. The class holds no state and cannot be
 * instantiated.
 */
package com.dorbefen.wannaboss.core.client;

import com.dorbefen.wannaboss.core.client.affliction.ClientAfflictions;
import com.dorbefen.wannaboss.core.client.cinematic.SkipKey;
import com.dorbefen.wannaboss.core.client.dev.PuppetRenderer;
import com.dorbefen.wannaboss.core.client.dev.VfxGallery;
import com.dorbefen.wannaboss.core.client.gauge.GaugeHud;
import com.dorbefen.wannaboss.core.client.screen.ScreenFx;
import com.dorbefen.wannaboss.core.client.segment.SegmentRenderer;
import com.dorbefen.wannaboss.core.client.sequence.ClientSequences;
import com.dorbefen.wannaboss.core.client.telekinesis.ClientGrip;
import com.dorbefen.wannaboss.core.registry.CoreRegistries;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Dist.CLIENT keeps this subscriber off dedicated servers, where the client classes it references
 * do not exist.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CoreClientSetup {

    private CoreClientSetup() {}

    @SubscribeEvent
    public static void onOverlays(RegisterGuiOverlaysEvent event) {
        // All overlays go above the vanilla GUI; no vanilla element is hidden.
        event.registerAboveAll("gauges", GaugeHud::render);
        event.registerAboveAll("screen_fx", ScreenFx::render);
        event.registerAboveAll("afflictions", ClientAfflictions::renderOverlay);
        event.registerAboveAll("sequence", ClientSequences::renderOverlay);
        // Each above-all registration is placed after the previous one, so later overlays draw
        // over earlier ones and grip draws last.
        event.registerAboveAll("grip", ClientGrip::renderOverlay);
    }

    @SubscribeEvent
    public static void onKeys(RegisterKeyMappingsEvent event) {
        event.register(SkipKey.KEY);
    }

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType cast bridges the generic mismatch between the registry object's type
        // and the renderer constructor.
        event.registerEntityRenderer((EntityType) CoreRegistries.PUPPET.get(), PuppetRenderer::new);
        event.registerEntityRenderer((EntityType) CoreRegistries.SEGMENT.get(), SegmentRenderer::new);
        // HOLD gets NoopRenderer, so it has a renderer but draws nothing.
        event.registerEntityRenderer((EntityType) CoreRegistries.HOLD.get(), NoopRenderer::new);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Client setup may run off the main thread, so enqueueWork defers the gallery registration
        // to the main thread.
        event.enqueueWork(VfxGallery::register);
    }
}
