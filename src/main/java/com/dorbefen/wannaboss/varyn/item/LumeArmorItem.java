/*
 * Armor pieces of one set sharing a single class. The piece type picks the slot, and the worn
 * texture comes from that type's ordinal. A static handler on the event bus watches damage to
 * server players: with all four slots holding this class, a non-fatal blow that moves health from
 * at or above 30% of max to below it grants two effects and a sound, particle and chat cue. The
 * cooldown lives on the mantle item. The class also supplies client rendering extensions and
 * tooltip lines.
 */
package com.dorbefen.wannaboss.varyn.item;

import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.varyn.client.LumeArmorClient;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Lume set. With all four pieces worn, the blow that takes the wearer
 * from above 30% health to below it (without killing) grants a short burst
 * of resistance and regeneration, on a cooldown.
 */
@Mod.EventBusSubscriber(modid = "wannaboss")
public class LumeArmorItem extends ArmorItem {

    /** Fraction of max health the triggering blow must cross. */
    static final float THRESHOLD = 0.3f;

    /** 4 seconds of effects. */
    static final int LIGHT_TICKS = 4 * 20;

    /** One minute between triggers. */
    static final int REST = 60 * 20;

    /**
     * Every piece shares the LUME material; only the type and properties differ.
     */
    public LumeArmorItem(ArmorItem.Type type, Item.Properties props) {
        super(VarynMaterials.LUME, type, props);
    }

    /**
     * Checks the item class only, so any LumeArmorItem in each of the four slots counts.
     */
    public static boolean fullSet(Player player) {
        return player.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof LumeArmorItem
                && player.m_6844_(EquipmentSlot.CHEST).m_41720_() instanceof LumeArmorItem
                && player.m_6844_(EquipmentSlot.LEGS).m_41720_() instanceof LumeArmorItem
                && player.m_6844_(EquipmentSlot.FEET).m_41720_() instanceof LumeArmorItem;
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !fullSet(player)) return;

        float max = player.m_21233_();
        // Health the player would have once this event's amount is taken off.
        float after = player.m_21223_() - event.getAmount();

        // Fatal blows are left alone.
        if (after <= 0) return;
        // Only a blow that ends below the threshold counts.
        if (after >= max * THRESHOLD) return;
        // Already under the threshold when the blow lands: no trigger.
        if (player.m_21223_() < max * THRESHOLD) return;

        // The cooldown is tracked on the mantle item.
        if (player.m_36335_().m_41519_(VarynItems.LUME_MANTLE.get())) return;
        // Set before the effects are applied, so a second qualifying blow inside the next 1200
        // ticks is rejected by the check above.
        player.m_36335_().m_41524_(VarynItems.LUME_MANTLE.get(), REST);

        // Both effects last 80 ticks; this one uses amplifier 1, the next amplifier 0.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, LIGHT_TICKS, 1, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, LIGHT_TICKS, 0, false, true));
        CoreFx.play(player.m_284548_(), "varyn:starlit", player.m_20182_().m_82520_(0, 1, 0));
        VarynSounds.play(player.m_9236_(), player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                "starlit", SoundSource.PLAYERS, 1.0f, 1.2f);
        player.m_5661_(Component.m_237115_("item.wannaboss.lume.last_lamp_lit")
                .m_130940_(ChatFormatting.GOLD), true);
    }

    // ---- the worn model ---------------------------------------------

    private static final String[] WORN = {
            "wannaboss:textures/models/armor/lume_hood.png",
            "wannaboss:textures/models/armor/lume_mantle.png",
            "wannaboss:textures/models/armor/lume_greaves.png",
            "wannaboss:textures/models/armor/lume_treads.png"
    };

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(LumeArmorClient.extensions(this));
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity,
            EquipmentSlot slot, String type) {
        // Indexes WORN by the ordinal of this piece's armor type, so the array order must match
        // that enum's order; slot and type arguments are ignored.
        return WORN[m_266204_().ordinal()];
    }

    // ---- tooltip -----------------------------------------------------

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Three fixed lines: set name, bonus description and lore.
        tooltip.add(Component.m_237115_("item.wannaboss.lume.set")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("item.wannaboss.lume.last_lamp")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.wannaboss.lume.lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
