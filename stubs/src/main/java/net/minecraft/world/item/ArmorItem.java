// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): a worn armour piece of a material, giving armour, toughness and knockback resistance in its slot.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item implements Equipable {
    protected final Type type;
    protected final ArmorMaterial material;
    private final int defense;
    private final float toughness;
    protected final float knockbackResistance;
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    /**
     * Unlike Minecraft's constructor, this stub registers no dispenser behaviour, so a dispenser
     * cannot put this armour on an entity.
     */
    public ArmorItem(ArmorMaterial material, Type type, Properties props) {
        super(props.defaultDurability(material.m_266425_(type)));
        this.material = material;
        this.type = type;
        this.defense = material.m_7366_(type);
        this.toughness = material.m_6651_();
        this.knockbackResistance = material.m_6649_();
        UUID id = type.modifierId;
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        b.put(Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
        b.put(Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", toughness, AttributeModifier.Operation.ADDITION));
        if (knockbackResistance > 0) {
            b.put(Attributes.f_22278_, new AttributeModifier(id, "Armor knockback resistance", knockbackResistance,
                    AttributeModifier.Operation.ADDITION));
        }
        this.defaultModifiers = b.build();
    }

    /** getType */
    public Type m_266204_() { return type; }
    /** getMaterial */
    public ArmorMaterial m_40401_() { return material; }
    /** getEquipmentSlot */
    @Override public EquipmentSlot m_40402_() { return type.m_266308_(); }
    /** getDefense */
    public int m_40404_() { return defense; }
    /** getToughness */
    public float m_40405_() { return toughness; }

    @Override protected int enchantmentValue() { return material.m_6646_(); }

    @Override public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return material.m_6230_().test(repair); }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == type.m_266308_() ? defaultModifiers : ImmutableMultimap.of();
    }

    /** use: puts the piece on, swapping with what was worn. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        EquipmentSlot slot = m_40402_();
        ItemStack worn = player.m_6844_(slot);
        // An identical worn stack is the only case that blocks the swap here. Minecraft also
        // refuses the swap when the worn piece has Curse of Binding.
        if (ItemStack.matches(held, worn)) return InteractionResultHolder.m_19100_(held);
        player.m_8061_(slot, held.m_41777_());
        ItemStack back = worn.m_41619_() ? ItemStack.f_41583_ : worn.m_41777_();
        player.m_21008_(hand, back);
        return InteractionResultHolder.m_19092_(back, level.f_46443_);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet", "2ad3f246-fee1-4e67-b886-69fd380bb150"),
        CHESTPLATE(EquipmentSlot.CHEST, "chestplate", "9f3d476d-c118-4544-8365-64846904b48e"),
        LEGGINGS(EquipmentSlot.LEGS, "leggings", "d8499b04-0e66-4726-ab29-64469d734e0d"),
        BOOTS(EquipmentSlot.FEET, "boots", "845db27c-c624-495f-8c9f-6020a9a58b6b");

        private final EquipmentSlot slot;
        private final String name;
        final UUID modifierId;

        Type(EquipmentSlot slot, String name, String modifierId) {
            this.slot = slot;
            this.name = name;
            this.modifierId = UUID.fromString(modifierId);
        }

        /** getSlot */
        public EquipmentSlot m_266308_() { return slot; }
        public String getName() { return name; }
    }
}
