/*
 * Declares two deferred registers in the wannaboss namespace and fills them with suppliers for
 * Nyx's items and mask block, each held as a RegistryObject. The suppliers only run after register
 * attaches both registers to the mod bus and the registries fire, so nothing here may be resolved
 * during class loading. fill later resolves every entry into a creative tab, then appends the
 * block items that NyxBlocks registers. template builds the smithing template's description texts
 * and empty-slot icon lists for VIGIL_SMITHING_TEMPLATE.
 */
package com.dorbefen.wannaboss.nyx.item;

import com.dorbefen.wannaboss.nyx.block.MaskBlock;
import com.dorbefen.wannaboss.nyx.block.NyxBlocks;
import com.dorbefen.wannaboss.nyx.sound.NyxSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Nyx's items and the mask block, registered under {@code wannaboss}. */
public final class NyxItems {

    /**
     * Holds every item supplier below, so each item name must be unique within the wannaboss
     * namespace.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wannaboss");

    /**
     * Only MASK_BLOCK is registered here. It shares its name with the MASK item, which is allowed
     * because blocks and items live in separate registries.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "wannaboss");

    /**
     * Built with the same property chain as STARWARD_COMPASS. VigilLanternItem keeps its altar
     * progress in the stack's tag, not in the item.
     */
    public static final RegistryObject<Item> VIGIL_LANTERN =
            ITEMS.register("vigil_lantern",
                    () -> new VigilLanternItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> STARWARD_COMPASS =
            ITEMS.register("starward_compass",
                    () -> new StarwardCompassItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * A plain Item with no subclass of its own, marked Rarity.RARE.
     */
    public static final RegistryObject<Item> STRAND_OF_NIGHT =
            ITEMS.register("strand_of_night",
                    () -> new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41486_()));

    /** The Vigil Smithing Template. */
    public static final RegistryObject<Item> VIGIL_SMITHING_TEMPLATE =
            ITEMS.register("vigil_smithing_template", NyxItems::template);

    /**
     * Takes a fresh Properties because WaningCrescentItem's constructor adds its own rarity and
     * extra property itself.
     */
    public static final RegistryObject<Item> WANING_CRESCENT =
            ITEMS.register("waning_crescent",
                    () -> new WaningCrescentItem(new Item.Properties()));

    public static final RegistryObject<Item> HOLLOW_VESSEL =
            ITEMS.register("hollow_vessel",
                    () -> new HollowVesselItem(new Item.Properties()));

    /** Nyx's regalia, one item per armor slot. */
    public static final RegistryObject<Item> CRESCENT_DIADEM =
            ITEMS.register("crescent_diadem",
                    () -> new RegaliaArmorItem(ArmorItem.Type.HELMET, new Item.Properties()));

    /**
     * RegaliaArmorItem picks its worn texture by armor type ordinal, so each of the four pieces
     * needs a different ArmorItem.Type.
     */
    public static final RegistryObject<Item> STARWOVEN_MANTLE =
            ITEMS.register("starwoven_mantle",
                    () -> new RegaliaArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties()));

    public static final RegistryObject<Item> VEILED_GREAVES =
            ITEMS.register("veiled_greaves",
                    () -> new RegaliaArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties()));

    public static final RegistryObject<Item> DUSKSTEP_SANDALS =
            ITEMS.register("duskstep_sandals",
                    () -> new RegaliaArmorItem(ArmorItem.Type.BOOTS, new Item.Properties()));

    /** The Nocturne music disc. */
    public static final RegistryObject<Item> MUSIC_DISC_NOCTURNE =
            ITEMS.register("music_disc_nocturne",
                    () -> new RecordItem(13, () -> NyxSounds.get("disc:nocturne"),
                            new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 2134));

    /** The Hymnal of the Vigil. */
    public static final RegistryObject<Item> HYMNAL =
            ITEMS.register("hymnal_of_the_vigil", () -> new HymnalItem(new Item.Properties()));

    /**
     * Takes no entity type. NyxSpawnEggItem summons the whole battle directly when used on a
     * block.
     */
    public static final RegistryObject<Item> NYX_SPAWN_EGG =
            ITEMS.register("nyx_spawn_egg", () -> new NyxSpawnEggItem(new Item.Properties()));

    /** Nyx's mask as a placeable block; its item is {@link #MASK}. */
    public static final RegistryObject<Block> MASK_BLOCK =
            BLOCKS.register("mask_of_the_first_night",
                    () -> new MaskBlock(BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283942_)
                            .m_60978_(1.0F)
                            .m_60918_(SoundType.f_154654_)
                            .m_60953_(state -> 10)
                            .m_60955_()));

    /**
     * MASK_BLOCK.get() runs inside the supplier at item registration time. Forge registers blocks
     * before items, so the block already exists by then; calling get() any earlier would fail.
     */
    public static final RegistryObject<Item> MASK =
            ITEMS.register("mask_of_the_first_night",
                    () -> new MaskBlock.MaskItem(MASK_BLOCK.get(),
                            new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /** Adds every Nyx item and block item to a creative tab. */
    public static void fill(CreativeModeTab.Output out) {
        // Every get() below needs both registers to have fired. The tab shows entries in this call
        // order, with MASK placed after the armor and before the disc.
        out.m_246326_(VIGIL_LANTERN.get());
        out.m_246326_(STARWARD_COMPASS.get());
        out.m_246326_(STRAND_OF_NIGHT.get());
        out.m_246326_(VIGIL_SMITHING_TEMPLATE.get());
        out.m_246326_(WANING_CRESCENT.get());
        out.m_246326_(HOLLOW_VESSEL.get());
        out.m_246326_(CRESCENT_DIADEM.get());
        out.m_246326_(STARWOVEN_MANTLE.get());
        out.m_246326_(VEILED_GREAVES.get());
        out.m_246326_(DUSKSTEP_SANDALS.get());
        out.m_246326_(MASK.get());
        out.m_246326_(MUSIC_DISC_NOCTURNE.get());
        out.m_246326_(HYMNAL.get());
        out.m_246326_(NYX_SPAWN_EGG.get());
        // NyxBlocks' block items come last, in that register's entry order. If it has no entries,
        // nothing more is added.
        for (var block : NyxBlocks.BLOCK_ITEMS.getEntries()) out.m_246326_(block.get());
    }

    /**
     * Not instantiable; the class only holds static registrations.
     */
    private NyxItems() {
    }

    /**
     * Supplier for VIGIL_SMITHING_TEMPLATE. All five texts are translation keys under
     * item.wannaboss.vigil_smithing_template, three of them colored.
     */
    private static Item template() {
        // The four vanilla empty armor slot sprites become the base slot icons, one for each
        // regalia piece.
        ResourceLocation helmet = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_helmet");
        ResourceLocation chest = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_chestplate");
        ResourceLocation legs = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_leggings");
        ResourceLocation boots = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_boots");
        // Arguments follow SmithingTemplateItem's constructor order: applies-to, ingredients and
        // upgrade texts, then base and additions slot descriptions, then base and additions icon
        // lists. Swapping any two would mislabel the template.
        return new SmithingTemplateItem(
                Component.m_237115_("item.wannaboss.vigil_smithing_template.applies_to")
                        .m_130940_(ChatFormatting.BLUE),
                Component.m_237115_("item.wannaboss.vigil_smithing_template.ingredients")
                        .m_130940_(ChatFormatting.BLUE),
                Component.m_237115_("item.wannaboss.vigil_smithing_template.upgrade")
                        .m_130940_(ChatFormatting.GRAY),
                Component.m_237115_("item.wannaboss.vigil_smithing_template.base_slot"),
                Component.m_237115_("item.wannaboss.vigil_smithing_template.additions_slot"),
                List.of(helmet, chest, legs, boots),
                List.of(ResourceLocation.withDefaultNamespace("item/empty_slot_amethyst_shard")));
    }

    /** Registers both deferred registers on the mod event bus. */
    public static void register(IEventBus modBus) {
        // Must be called once while the mod is being set up. Without it, no RegistryObject above
        // ever resolves and every get() fails.
        ITEMS.register(modBus);
        BLOCKS.register(modBus);
    }
}
