// Stand-in for Minecraft 1.20.1 (not the real game): the vanilla items the mod names; each registers itself in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class Items {
    /**
     * A plain Item here, not the game's AirItem tied to the air block.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));

    // iron, diamond and netherite armour: helmet, chestplate, leggings, boots
    public static final Item f_42468_ = armor("iron_helmet", ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties());
    public static final Item f_42469_ = armor("iron_chestplate", ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties());
    public static final Item f_42470_ = armor("iron_leggings", ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, new Item.Properties());
    public static final Item f_42471_ = armor("iron_boots", ArmorMaterials.IRON, ArmorItem.Type.BOOTS, new Item.Properties());
    public static final Item f_42472_ = armor("diamond_helmet", ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET, new Item.Properties());
    public static final Item f_42473_ = armor("diamond_chestplate", ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, new Item.Properties());
    public static final Item f_42474_ = armor("diamond_leggings", ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS, new Item.Properties());
    public static final Item f_42475_ = armor("diamond_boots", ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS, new Item.Properties());
    public static final Item f_42480_ = armor("netherite_helmet", ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, new Item.Properties().m_41486_());
    public static final Item f_42481_ = armor("netherite_chestplate", ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41486_());
    public static final Item f_42482_ = armor("netherite_leggings", ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS, new Item.Properties().m_41486_());
    public static final Item f_42483_ = armor("netherite_boots", ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS, new Item.Properties().m_41486_());

    public static final Item ENDER_PEARL = register("ender_pearl", new EnderpearlItem(new Item.Properties().m_41487_(16)));
    /** nether wart */
    public static final Item f_42588_ = register("nether_wart", new Item(new Item.Properties()));
    /** written book */
    public static final Item f_42615_ = register("written_book", new Item(new Item.Properties().m_41487_(16)));
    /** shield */
    public static final Item f_42740_ = register("shield", new ShieldItem(new Item.Properties().m_41503_(336)));
    /** totem of undying */
    public static final Item f_42747_ = register("totem_of_undying", new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    private Items() {}

    private static Item armor(String id, ArmorMaterial material, ArmorItem.Type type, Item.Properties props) {
        return register(id, new ArmorItem(material, type, props));
    }

    private static <T extends Item> T register(String id, T item) {
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }
}
