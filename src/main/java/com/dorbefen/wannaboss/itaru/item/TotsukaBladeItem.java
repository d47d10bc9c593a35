/*
 * A sword with two techniques whose strength comes from an awakening level stored on the stack. On
 * a plain use it starts a long use action and counts the ticks held as the use duration minus the
 * ticks left. It reports charged() at exactly CHARGE ticks and calls seal on release only at or
 * past it. A sneaking use calls yata right away instead. The clamped "Awakening" tag feeds the
 * four duration and cooldown formulas, an extra attack-damage modifier in the main hand, and the
 * tooltip.
 */
package com.dorbefen.wannaboss.itaru.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.dorbefen.wannaboss.itaru.client.TotsukaBladeRenderer;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * The Totsuka Blade and its two cuts.
 *  - charge (hold CHARGE ticks) + release : SEALING CUT. A tap (uncharged)
 *    does nothing: the seal is a commitment, not a reflex.
 *  - shift + use                          : YATA.
 * Awakening (0-3) lengthens both, shortens their cooldowns and adds attack
 * damage.
 */
public class TotsukaBladeItem extends SwordItem {
    public static final int MAX_AWAKENING = 3;
    /**
     * Compared against ticks held, which is 72000 minus the ticks left.
     */
    public static final int CHARGE = 16; // ticks of hold = charged seal

    /** Awakening grants this much extra attack damage (an attribute modifier, so it shows in the tooltip). */
    private static final UUID AWAKENED_DAMAGE =
            UUID.fromString("6f0c2a8e-3b1d-4f6e-9a77-2c4e8b1d7a51");

    /** Tool tier of the blade; repaired with Crimson Ember. */
    public static final Tier TIER = new Tier() {
        public int m_6609_() { return 1800; }
        public float m_6624_() { return 9.0f; }
        public float m_6631_() { return 4.0f; }
        public int m_6604_() { return 4; }
        public int m_6601_() { return 18; }
        public Ingredient m_6282_() {
            // CRIMSON_EMBER is resolved on each call, so this static Tier can exist before that
            // RegistryObject is filled.
            return Ingredient.m_43929_(ItaruItems.CRIMSON_EMBER.get());
        }
    };

    public TotsukaBladeItem(Properties props) {
        // 4 and -2.3f are the base damage and speed SwordItem receives; the awakening bonus is
        // added on top in getAttributeModifiers.
        super(TIER, 4, -2.3f, props);
    }

    /**
     * Stacks with no tag read 0; a stored value is clamped, so 7 reads as 3 and -2 as 0.
     */
    public static int awakening(ItemStack stack) {
        return stack.m_41782_()
                ? Math.max(0, Math.min(MAX_AWAKENING, stack.m_41783_().m_128451_(KEY))) : 0;
    }

    /**
     * The tag name shared by awakening and withAwakening; a constant, so its use above the
     * declaration compiles.
     */
    private static final String KEY = "Awakening";

    /**
     * Writes into the given stack and returns that same stack; asking for level 5 stores 3.
     */
    public static ItemStack withAwakening(ItemStack stack, int level) {
        stack.m_41784_().m_128405_(KEY, Math.max(0, Math.min(MAX_AWAKENING, level)));
        return stack;
    }

    /**
     * From awakening 0 to 3: the seal lasts 40, 50, 60, 70 ticks and its cooldown 240, 220, 200,
     * 180; yata lasts 20, 25, 30, 35 and its cooldown 300, 280, 260, 240.
     */
    public static int sealTicks(int awake) { return 40 + 10 * awake; }
    public static int sealCooldown(int awake) { return 240 - 20 * awake; }
    public static int yataTicks(int awake) { return 20 + 5 * awake; }
    public static int yataCooldown(int awake) { return 300 - 20 * awake; }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> base = super.getAttributeModifiers(slot, stack);
        int awake = awakening(stack);
        // Off-hand, armour slots and unawakened blades keep the plain sword modifiers.
        if (slot != EquipmentSlot.MAINHAND || awake == 0) return base;
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        b.putAll(base);
        // Adds attack damage equal to the level, so awakening 2 gives +2; the fixed UUID gives the
        // modifier the same identity on every call.
        b.put(Attributes.f_22281_, new AttributeModifier(AWAKENED_DAMAGE,
                "Totsuka awakening", awake, AttributeModifier.Operation.ADDITION));
        return b.build();
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return false; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Off-hand use returns the stack untouched, so neither technique can start from there.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.m_19098_(stack);
        // The shift + use path: yata runs only for a server player, and no charge begins.
        if (player.m_6144_()) {
            if (player instanceof ServerPlayer sp) TotsukaTechniques.yata(sp, stack);
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        player.m_6672_(hand); // begin charging the seal
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int left) {
        // held counts up as left counts down: left 71984 gives held 16, which equals CHARGE, so
        // charged() fires once per hold.
        int held = m_8105_(stack) - left;
        if (held == CHARGE && entity instanceof ServerPlayer sp) {
            TotsukaTechniques.charged(sp);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int left) {
        // Releasing with left at 71990 gives held 10, below CHARGE, so nothing happens.
        int held = m_8105_(stack) - left;
        if (held < CHARGE) return; // uncharged tap: the seal is a commitment
        if (entity instanceof ServerPlayer sp) TotsukaTechniques.seal(sp, stack);
    }

    /**
     * A very long use time keeps the charge going until release and is the base that held is
     * measured from.
     */
    @Override
    public int m_8105_(ItemStack stack) { return 72000; }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.SPEAR; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        int awake = awakening(stack);
        lines.add(Component.m_237115_("item.wannaboss.totsuka_blade.lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        // One translation key per level, awakening.0 to awakening.3, in gold only at the maximum.
        lines.add(Component.m_237115_("item.wannaboss.totsuka_blade.awakening." + awake)
                .m_130940_(awake == MAX_AWAKENING ? ChatFormatting.GOLD : ChatFormatting.RED));
        lines.add(Component.m_237119_());
        lines.add(Component.m_237115_("item.wannaboss.totsuka_blade.cuts")
                .m_130940_(ChatFormatting.GRAY));
        // Durations show as decimal seconds, cooldowns as whole seconds by integer division: at
        // awakening 1 that is 2.5 and 11, at awakening 3 it is 3.5 and 9.
        lines.add(Component.m_237110_("item.wannaboss.totsuka_blade.seal",
                sealTicks(awake) / 20.0, sealCooldown(awake) / 20).m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237110_("item.wannaboss.totsuka_blade.yata",
                yataTicks(awake) / 20.0, yataCooldown(awake) / 20).m_130940_(ChatFormatting.GRAY));
        // The hint line is left off once the blade is fully awakened.
        if (awake < MAX_AWAKENING)
            lines.add(Component.m_237115_("item.wannaboss.totsuka_blade.awaken_hint")
                    .m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Supplies the blade's custom item renderer to the client.
        consumer.accept(new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return TotsukaBladeRenderer.get();
            }
        });
    }
}
