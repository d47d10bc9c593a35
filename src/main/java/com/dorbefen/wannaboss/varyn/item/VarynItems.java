/*
 * Declares the mod's items in a Forge DeferredRegister under the "wannaboss" namespace and fills a
 * creative tab with them. Each RegistryObject holds only a supplier, so the items are built once
 * ITEMS is attached to the mod event bus through register(bus) and the registry event has fired.
 * fill calls get() on every entry and on the block items from VarynBlocks, so it must only run
 * after that registration.
 */
package com.dorbefen.wannaboss.varyn.item;

import com.dorbefen.wannaboss.varyn.block.VarynBlocks;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class VarynItems {
    private VarynItems() {}

    /**
     * Each name registered below becomes an id in this namespace, for example "verdict" becomes
     * wannaboss:verdict.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wannaboss");

    public static final RegistryObject<Item> STILLWATER_MIRROR = ITEMS.register("stillwater_mirror",
            () -> new StillwaterMirrorItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> VERDICT = ITEMS.register("verdict",
            () -> new VerdictItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> SNUFFER_GAUNTLET = ITEMS.register("snuffer_gauntlet",
            () -> new SnufferGauntletItem(new Item.Properties().m_41503_(640).m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * The four Lume pieces share the same properties and differ only in the ArmorItem.Type slot
     * they are built with.
     */
    public static final RegistryObject<Item> LUME_HOOD = ITEMS.register("lume_hood",
            () -> new LumeArmorItem(ArmorItem.Type.HELMET, new Item.Properties().m_41497_(Rarity.RARE).m_41486_()));
    public static final RegistryObject<Item> LUME_MANTLE = ITEMS.register("lume_mantle",
            () -> new LumeArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41497_(Rarity.RARE).m_41486_()));
    public static final RegistryObject<Item> LUME_GREAVES = ITEMS.register("lume_greaves",
            () -> new LumeArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties().m_41497_(Rarity.RARE).m_41486_()));
    public static final RegistryObject<Item> LUME_TREADS = ITEMS.register("lume_treads",
            () -> new LumeArmorItem(ArmorItem.Type.BOOTS, new Item.Properties().m_41497_(Rarity.RARE).m_41486_()));

    /**
     * The key matches the registry name, so the tooltip keys item.wannaboss.dead_world_shard.use
     * and .lore sit beside the item's own name key, and true makes the tooltip show the .use line
     * as well.
     */
    public static final RegistryObject<Item> DEAD_WORLD_SHARD = ITEMS.register("dead_world_shard",
            () -> new VarynLoreItem(new Item.Properties().m_41497_(Rarity.RARE).m_41486_(),
                    "dead_world_shard", true));

    public static final RegistryObject<Item> BOOK_OF_ENDINGS = ITEMS.register("book_of_endings",
            () -> new EndingsBookItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> VARYN_SPAWN_EGG = ITEMS.register("varyn_spawn_egg",
            () -> new VarynSpawnEggItem(new Item.Properties()));

    /**
     * Must be called once while the mod is being constructed, before any RegistryObject here is
     * read with get().
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }

    /**
     * The plain Verdict comes first, then its variants, then the other items, and the block items
     * last.
     */
    public static void fill(CreativeModeTab.Output out) {
        out.m_246326_(VERDICT.get());
        // The range t = 0 to 3 inclusive adds four extra Verdict stacks. Each starts as a fresh
        // stack, gets its tier from VerdictItem.withTier, and is then marked lit.
        for (int t = 0; t <= 3; t++) {
            ItemStack v = VerdictItem.withTier(new ItemStack(VERDICT.get()), t);
            VerdictItem.setLit(v, true);
            out.m_246342_(v);
        }
        out.m_246326_(SNUFFER_GAUNTLET.get());
        out.m_246326_(LUME_HOOD.get());
        out.m_246326_(LUME_MANTLE.get());
        out.m_246326_(LUME_GREAVES.get());
        out.m_246326_(LUME_TREADS.get());
        out.m_246326_(DEAD_WORLD_SHARD.get());
        out.m_246326_(BOOK_OF_ENDINGS.get());
        out.m_246326_(STILLWATER_MIRROR.get());
        out.m_246326_(VARYN_SPAWN_EGG.get());
        // Block items are appended in the entry order of VarynBlocks.BLOCK_ITEMS.
        for (var b : VarynBlocks.BLOCK_ITEMS.getEntries()) out.m_246326_(b.get());
    }
}
