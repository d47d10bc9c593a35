/*
 * Mod entry point. The constructor gives the mod event bus to the core and to each content module,
 * then to the creative tab, so they can attach their registers during construction. It also adds a
 * common-setup listener. Each module's setup work is queued with enqueueWork and runs core first,
 * then Nyx, Itaru and Varyn.
 */
package com.dorbefen.wannaboss;

import com.dorbefen.wannaboss.core.Core;
import com.dorbefen.wannaboss.itaru.ItaruContent;
import com.dorbefen.wannaboss.nyx.NyxContent;
import com.dorbefen.wannaboss.varyn.VarynContent;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(WannabeBosses.MOD_ID)
public class WannabeBosses {

    public static final String MOD_ID = "wannaboss";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Builds a resource location in this mod's namespace; for example, id("emblem") gives
     * wannaboss:emblem.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    public WannabeBosses() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        Core.register(bus);
        NyxContent.register(bus);
        ItaruContent.register(bus);
        VarynContent.register(bus);
        WannabeTab.register(bus);
        bus.addListener(this::commonSetup);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers the block rather than running it inside the event handler, and the
        // calls inside keep the same module order as registration.
        event.enqueueWork(() -> {
            Core.commonSetup();
            NyxContent.commonSetup();
            ItaruContent.commonSetup();
            VarynContent.commonSetup();
        });
    }
}
