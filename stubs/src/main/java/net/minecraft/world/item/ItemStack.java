// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): an item, a count and an NBT tag (damage, name, enchantments live in the tag).
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagStore;
import net.minecraft.core.registries.Registries;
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
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /**
     * Forge's three-argument constructor takes capability data. This stub stores the third
     * argument as the stack's own tag instead.
     */
    public ItemStack(ItemLike item, int count, @Nullable CompoundTag tag) {
        this(item, count);
        this.tag = tag;
    }

    // ---- item and count ----
    /** getItem: AIR for an empty stack. */
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }

    /** isEmpty */
    public boolean m_41619_() { return item == null || item == Items.AIR || count <= 0; }
    public boolean isEmpty() { return m_41619_(); }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    /** setCount */
    public void m_41764_(int count) { this.count = count; }
    /** grow */
    public void m_41769_(int n) { this.count += n; }
    /** shrink */
    public void m_41774_(int n) { this.count -= n; }

    /** split: takes up to n off this stack into a new one. */
    public ItemStack m_41620_(int n) {
        int taken = Math.min(n, m_41613_());
        ItemStack out = m_255036_(taken);
        m_41774_(taken);
        return out;
    }

    /** is(Item) */
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    public boolean is(Item other) { return m_150930_(other); }

    /** is(TagKey) */
    public boolean m_204117_(TagKey<Item> tagKey) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        return id != null && tagKey.contains(id);
    }

    /** getTags */
    public Stream<TagKey<Item>> m_204131_() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        return id == null ? Stream.empty() : TagStore.tagsOf(Registries.ITEM, id);
    }

    /** getMaxStackSize */
    public int m_41741_() { return m_41720_().getMaxStackSize(this); }
    public boolean isStackable() { return m_41741_() > 1 && (!isDamageableItem() || !isDamaged()); }

    /** getRarity: enchanting lifts common and uncommon to rare, rare to epic. */
    public Rarity m_41791_() {
        Rarity base = m_41720_().getRarity();
        if (!isEnchanted()) return base;
        return switch (base) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> base;
        };
    }

    // ---- tag ----
    /** hasTag */
    public boolean m_41782_() { return !m_41619_() && tag != null; }
    /** getTag */
    @Nullable public CompoundTag m_41783_() { return tag; }
    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
    /** setTag */
    public void m_41751_(@Nullable CompoundTag tag) { this.tag = tag; }
    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        CompoundTag root = m_41784_();
        if (!root.m_128441_(key)) root.m_128365_(key, new CompoundTag());
        return root.m_128469_(key);
    }

    // ---- damage ----
    /** getMaxDamage */
    public int m_41776_() { return m_41720_().getMaxDamage(this); }
    public boolean isDamageableItem() {
        return !m_41619_() && m_41720_().isDamageable(this) && (tag == null || !tag.m_128471_("Unbreakable"));
    }
    /** getDamageValue */
    public int m_41773_() { return tag == null ? 0 : Math.max(0, tag.m_128451_("Damage")); }
    /** setDamageValue */
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }
    public boolean isDamaged() { return isDamageableItem() && m_41773_() > 0; }

    /** hurtAndBreak: wears the stack; when it breaks, runs onBroken, shrinks it and resets the damage. */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (entity.m_9236_().f_46443_ || !isDamageableItem()) return;
        if (entity instanceof Player p && p.m_150110_().f_35937_) return;
        if (amount <= 0) return;
        // The game lets Unbreaking skip part of the damage, runs Forge's damage hook and counts
        // the break as a stat; this stub adds the full amount and does none of these.
        int damage = m_41773_() + amount;
        m_41721_(damage);
        if (damage >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    // ---- enchantments ----
    /** enchant: adds {id, lvl} to the Enchantments list. */
    public void m_41663_(Enchantment enchantment, int level) {
        CompoundTag root = m_41784_();
        if (!root.m_128441_("Enchantments")) root.m_128365_("Enchantments", new ListTag());
        ListTag list = root.m_128437_("Enchantments", 10);
        CompoundTag e = new CompoundTag();
        e.m_128359_("id", String.valueOf(enchantment.getId()));
        // The game stores the level as a short, while this stub writes an int.
        e.m_128405_("lvl", level);
        list.add(e);
    }

    public boolean isEnchanted() {
        return tag != null && tag.m_128441_("Enchantments") && tag.m_128437_("Enchantments", 10).size() > 0;
    }

    // ---- names ----
    public boolean hasCustomHoverName() {
        return tag != null && tag.m_128441_("display") && tag.m_128469_("display").m_128441_("Name");
    }

    /** getHoverName: the custom name if one is set, else the item's name. */
    public Component m_41786_() {
        if (hasCustomHoverName()) {
            // Only a bare JSON string or an object's translate or text key is read back, so
            // styling and extra parts are dropped, unlike the game's full text parser. A name that
            // fails to parse stays in the tag here, where the game removes it.
            Component c = parseName(tag.m_128469_("display").m_128461_("Name"));
            if (c != null) return c;
        }
        return m_41720_().getName(this);
    }

    /** setHoverName: stored as JSON text under display.Name; null clears it. */
    public ItemStack m_41714_(@Nullable Component name) {
        CompoundTag display = m_41698_("display");
        if (name == null) display.m_128473_("Name");
        else display.m_128359_("Name", Component.Serializer.m_130703_(name));
        return this;
    }

    @Nullable
    private static Component parseName(String json) {
        try {
            JsonElement el = JsonParser.parseString(json);
            if (el.isJsonPrimitive()) return Component.m_237113_(el.getAsString());
            JsonObject o = el.getAsJsonObject();
            if (o.has("translate")) return Component.m_237115_(o.get("translate").getAsString());
            if (o.has("text")) return Component.m_237113_(o.get("text").getAsString());
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    // ---- attributes ----
    /** getAttributeModifiers for a slot, from the item (Forge: stack-aware). */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        return m_41720_().getAttributeModifiers(slot, this);
    }

    // ---- copies and comparison ----
    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack out = new ItemStack(item, count);
        if (tag != null) out.tag = tag.copy();
        return out;
    }

    /** copyWithCount */
    public ItemStack m_255036_(int n) {
        if (m_41619_()) return f_41583_;
        ItemStack out = m_41777_();
        out.m_41764_(n);
        return out;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_(); }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        if (a.m_41619_() && b.m_41619_()) return true;
        return Objects.equals(a.tag, b.tag);
    }

    /** Same item, tag and count. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return a.m_41613_() == b.m_41613_() && isSameItemSameTags(a, b);
    }

    // ---- NBT form {id, Count, tag} ----
    /** save */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.copy());
        return out;
    }

    /** of: a stack read back from its saved form; EMPTY for unknown items. */
    public static ItemStack m_41712_(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.AIR) return f_41583_;
        ItemStack out = new ItemStack(item, in.m_128445_("Count"));
        if (in.m_128441_("tag")) out.tag = in.m_128469_("tag").copy();
        return out;
    }

    // ---- what the host runs on the item ----
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    /**
     * The game first refuses in adventure mode when the block is not allowed, then awards a use
     * stat; this stub calls the item directly.
     */
    public InteractionResult useOn(UseOnContext ctx) { return m_41720_().m_6225_(ctx); }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        m_41720_().m_6883_(this, level, entity, slot, selected);
    }

    /** getUseDuration */
    public int m_41779_() { return m_41720_().m_8105_(this); }
    public int getUseDuration() { return m_41779_(); }

    /** Runs the item's melee hook after the holder hit the target. */
    public void hurtEnemy(LivingEntity target, LivingEntity attacker) { m_41720_().m_7579_(this, target, attacker); }

    /** The tooltip lines: the hover name, then the item's own lines. */
    public List<Component> getTooltipLines(@Nullable Level level, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(m_41786_());
        m_41720_().m_7373_(this, level, lines, flag);
        // Advanced tooltips add only the item id here. The game also shows durability and the tag
        // count there, and its normal tooltip lists enchantments and attribute modifiers and
        // colours the name by rarity, none of which this stub does.
        if (flag.isAdvanced()) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
            if (id != null) lines.add(Component.m_237113_(id.toString()));
        }
        return lines;
    }

    @Override
    public String toString() { return m_41613_() + " " + m_41720_(); }
}
