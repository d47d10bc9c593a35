// Stand-in for Forge 47 (not the real thing): the loading mod's context, holding its mod event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(IEventBus modEventBus) { this.modEventBus = modEventBus; }

    /** The context of the mod being loaded; the loader sets it before constructing the @Mod class. */
    public static FMLJavaModLoadingContext get() {
        if (current == null) current = new FMLJavaModLoadingContext(new EventBus("mod"));
        return current;
    }

    public static void set(FMLJavaModLoadingContext context) { current = context; }

    public IEventBus getModEventBus() { return modEventBus; }
}
