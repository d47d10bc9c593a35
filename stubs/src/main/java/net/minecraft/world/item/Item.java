// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): an item kind with its properties and overridable behaviour.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    /** Block -> its item, filled by BlockItem. */
    private static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    /** Ids of the base attack damage / speed modifiers every weapon uses. */
    protected static final UUID f_41374_ = UUID.nameUUIDFromBytes("standin:base_attack_damage".getBytes());
    /**
     * These ids are name-based UUIDs made here, so they differ from the fixed UUIDs the game uses
     * for its base attack modifiers.
     */
    protected static final UUID f_41375_ = UUID.nameUUIDFromBytes("standin:base_attack_speed".getBytes());

    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;
    @Nullable private final Item craftingRemainingItem;
    @Nullable private String descriptionId;

    public Item(Properties props) {
        this.maxStackSize = props.maxStackSize;
        this.maxDamage = props.maxDamage;
        this.rarity = props.rarity;
        this.fireResistant = props.fireResistant;
        this.craftingRemainingItem = props.craftingRemainingItem;
    }

    /** The item a block places, or AIR. */
    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

    /**
     * In the game this map is filled when block items are registered. Here the BlockItem
     * constructor fills it, so merely creating one links the block, and a later BlockItem for the
     * same block replaces the earlier one.
     */
    static void registerBlockItem(Block block, Item item) { BY_BLOCK.put(block, item); }

    /** asItem */
    @Override public Item m_5456_() { return this; }

    // ---- properties ----
    public int getMaxStackSize(ItemStack stack) { return maxStackSize; }
    public int getMaxDamage(ItemStack stack) { return maxDamage; }
    public boolean isDamageable(ItemStack stack) { return maxDamage > 0; }
    public Rarity getRarity() { return rarity; }
    /** isFireResistant */
    public boolean m_41475_() { return fireResistant; }
    @Nullable public Item getCraftingRemainingItem() { return craftingRemainingItem; }
    public boolean hasCraftingRemainingItem() { return craftingRemainingItem != null; }

    /** Enchantability as the table sees it; tiered items and armour override. */
    protected int enchantmentValue() { return 0; }
    public int getEnchantmentValue(ItemStack stack) { return enchantmentValue(); }

    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return false; }

    /** getDescriptionId, e.g. item.wannaboss.verdict, from the registry key. */
    public String m_5524_() {
        if (descriptionId == null) {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(this);
            if (key == null) return "item.unregistered";
            descriptionId = "item." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId(ItemStack stack) { return m_5524_(); }

    public Component getName(ItemStack stack) { return Component.m_237115_(getDescriptionId(stack)); }

    /** getDefaultInstance */
    public ItemStack m_7968_() { return new ItemStack(this); }

    // ---- behaviour the mod's items override ----
    /** use */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The game's use starts eating when the item is food; this stub has no food properties and
        // always passes.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** useOn */
    public InteractionResult m_6225_(UseOnContext ctx) { return InteractionResult.PASS; }

    /** inventoryTick */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}

    /** appendHoverText */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {}

    /** isFoil: glint when enchanted. */
    public boolean m_5812_(ItemStack stack) { return stack.isEnchanted(); }

    /** getUseAnimation */
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    /** getUseDuration */
    public int m_8105_(ItemStack stack) { return 0; }

    /** onUseTick */
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {}

    /** releaseUsing */
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int remaining) {}

    /** finishUsingItem */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) { return stack; }

    /** hurtEnemy */
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }

    /** getDefaultAttributeModifiers */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }

    /** Forge: stack-aware attribute modifiers. */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return m_7167_(slot);
    }

    /** Forge: client-only render hooks; nothing is rendered here. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    /** Forge: worn texture of armour. */
    @Nullable
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) { return null; }

    /** Forge: whether swapping stacks replays the equip animation. */
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !ItemStack.isSameItemSameTags(oldStack, newStack);
    }

    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(this);
        return key != null ? key.m_135815_() : getClass().getSimpleName();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        @Nullable Item craftingRemainingItem;

        /** stacksTo */
        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new RuntimeException("a damageable stack holds one item");
            this.maxStackSize = size;
            return this;
        }

        /** durability: a damageable item stacks to one. */
        public Properties m_41503_(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        /** durability unless one was already set. */
        public Properties defaultDurability(int damage) {
            return maxDamage == 0 ? m_41503_(damage) : this;
        }

        /** rarity */
        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        /** fireResistant */
        public Properties m_41486_() {
            this.fireResistant = true;
            return this;
        }

        /** craftRemainder */
        public Properties m_41495_(Item item) {
            this.craftingRemainingItem = item;
            return this;
        }
    }
}
