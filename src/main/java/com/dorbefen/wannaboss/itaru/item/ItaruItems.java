/*
 * Registers Itaru's items lazily and lists them in a creative tab. Each field holds a
 * RegistryObject whose supplier builds the item only when Forge fills the ITEMS register, after
 * register(bus) has attached it to the event bus. The get() calls in fill therefore only work once
 * registration has run. fill writes the items out in a fixed order: first the Totsuka blade at
 * each awakening level, then the items in the order the body lists them, then every block item
 * from ItaruBlocks.
 */
package com.dorbefen.wannaboss.itaru.item;

import com.dorbefen.wannaboss.itaru.block.ItaruBlocks;
import com.dorbefen.wannaboss.itaru.sound.ItaruSounds;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.RecordItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Itaru's items: the relic, its charge, the materials, the books, the disc and the egg. */
public final class ItaruItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wannaboss");

    /**
     * The second LoreItem argument becomes part of its tooltip translation keys, so "crow_feather"
     * reads item.wannaboss.crow_feather.lore and .use; here it always matches the registry name.
     */
    public static final RegistryObject<Item> CROW_FEATHER = ITEMS.register("crow_feather",
            () -> new LoreItem(new Item.Properties().m_41487_(16), "crow_feather"));
    public static final RegistryObject<Item> RED_THREAD_CHARM = ITEMS.register("red_thread_charm",
            () -> new LoreItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON), "red_thread_charm"));
    public static final RegistryObject<Item> EMBER_INCENSE = ITEMS.register("ember_incense",
            () -> new LoreItem(new Item.Properties().m_41487_(16), "ember_incense"));
    public static final RegistryObject<Item> CRIMSON_EMBER = ITEMS.register("crimson_ember",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.RARE).m_41486_(), "crimson_ember"));

    public static final RegistryObject<Item> VEIL_OF_ASH = ITEMS.register("veil_of_ash",
            () -> new VeilOfAshItem(new Item.Properties().m_41503_(24).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> CROW_WHISTLE = ITEMS.register("crow_whistle",
            () -> new CrowWhistleItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * "ledger" is both the book's translation-key segment and the exact string LoreBookItem checks
     * to grant the_ledger advancement; the 10 is the page count handed to the reader.
     */
    public static final RegistryObject<Item> LEDGER_OF_EMBERS = ITEMS.register("ledger_of_embers",
            () -> new LoreBookItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON), "ledger", 10));
    public static final RegistryObject<Item> UNSENT_LETTER = ITEMS.register("unsent_letter",
            () -> new LoreBookItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON), "letter", 3));

    public static final RegistryObject<Item> MUSIC_DISC_REQUIEM = ITEMS.register("music_disc_requiem",
            () -> new RecordItem(9, () -> ItaruSounds.get("disc:requiem"),
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE).m_41486_(), 27 * 60));

    /** Summons the whole Itaru encounter. */
    public static final RegistryObject<Item> ITARU_SPAWN_EGG = ITEMS.register("itaru_spawn_egg",
            () -> new ItaruSpawnEggItem(new Item.Properties()));

    /**
     * TotsukaBladeItem's tier reaches back into CRIMSON_EMBER through get(), which is why that
     * lookup stays inside a method instead of running when the class is built.
     */
    public static final RegistryObject<Item> TOTSUKA_BLADE = ITEMS.register("totsuka_blade",
            () -> new TotsukaBladeItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    /** The blade is listed plain and at every awakening level. */
    public static void fill(CreativeModeTab.Output out) {
        out.m_246326_(TOTSUKA_BLADE.get());
        // With MAX_AWAKENING at 3 this adds three extra stacks tagged 1, 2 and 3; the plain entry
        // above has no tag and reads as awakening 0.
        for (int a = 1; a <= TotsukaBladeItem.MAX_AWAKENING; a++) {
            out.m_246342_(TotsukaBladeItem.withAwakening(new ItemStack(TOTSUKA_BLADE.get()), a));
        }
        out.m_246326_(CRIMSON_EMBER.get());
        out.m_246326_(CROW_FEATHER.get());
        out.m_246326_(RED_THREAD_CHARM.get());
        out.m_246326_(EMBER_INCENSE.get());
        out.m_246326_(VEIL_OF_ASH.get());
        out.m_246326_(CROW_WHISTLE.get());
        out.m_246326_(LEDGER_OF_EMBERS.get());
        out.m_246326_(UNSENT_LETTER.get());
        out.m_246326_(MUSIC_DISC_REQUIEM.get());
        out.m_246326_(ITARU_SPAWN_EGG.get());
        // Block items follow in the order their register returns its entries.
        ItaruBlocks.BLOCK_ITEMS.getEntries().forEach(b -> out.m_246326_(b.get()));
    }

    private ItaruItems() {}

    /**
     * Must be called with the bus the registers listen on, before any get() here is used.
     */
    public static void register(IEventBus bus) { ITEMS.register(bus); }
}
