/*
 * Declares the mod's single creative tab through a deferred register. The tab's contents come from
 * each content module's fill method, in the order Nyx, Itaru, Varyn. register must be given the
 * mod event bus during mod construction, and WannabeBosses does this after the content modules
 * have registered.
 */
package com.dorbefen.wannaboss;

import com.dorbefen.wannaboss.core.registry.CoreRegistries;
import com.dorbefen.wannaboss.itaru.item.ItaruItems;
import com.dorbefen.wannaboss.nyx.item.NyxItems;
import com.dorbefen.wannaboss.varyn.item.VarynItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class WannabeTab {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, WannabeBosses.MOD_ID);

    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("wannabe_bosses", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.wannaboss"))
                    .m_257737_(() -> new ItemStack((ItemLike) CoreRegistries.EMBLEM.get()))
                    .m_257501_((params, out) -> {
                        // Items are added in call order, so reordering these three calls reorders
                        // the tab.
                        NyxItems.fill(out);
                        ItaruItems.fill(out);
                        VarynItems.fill(out);
                    })
                    .m_257652_());

    private WannabeTab() {}

    public static void register(IEventBus bus) {
        TABS.register(bus);
    }
}
