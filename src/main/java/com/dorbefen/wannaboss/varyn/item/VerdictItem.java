package com.dorbefen.wannaboss.varyn.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.dorbefen.wannaboss.varyn.client.VerdictRenderer;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * The Verdict — a greatsword that is lit by right-click and put out by a quick release.
 *
 * <p>Lit, it hits harder, bursts on every third hit and guards while held ({@link VerdictCombat}).
 * Holding right-click while sneaking grips a mob and lifts it; letting go or holding long
 * enough slams it into the ground.
 */
public class VerdictItem extends SwordItem {
    /** Max rekindles — the anvil recipe stops here at III. */
    public static final int MAX_REKINDLE = 3;

    /** NBT: lit state; rekindle tier 0–3. */
    static final String LIT = "Lit";
    /**
     * Keys inside the stack tag. A missing tag reads as unlit, tier 0.
     */
    static final String TIER = "Rekindled";

    public VerdictItem(Item.Properties props) {
        // For the main hand, getAttributeModifiers builds its own map instead of the one from
        // these numbers.
        super(VarynMaterials.VERDICT, 3, -2.4f, props);
    }

    public static boolean lit(ItemStack s) {
        CompoundTag t = s.m_41783_();
        return t != null && t.m_128471_(LIT);
    }

    public static int tier(ItemStack s) {
        CompoundTag t = s.m_41783_();
        // Clamped so an out-of-range tag value still reads as 0–3.
        return t == null ? 0 : Mth.m_14045_(t.m_128451_(TIER), 0, MAX_REKINDLE);
    }

    /** Sets the rekindle tier on {@code s} and returns it — used by the anvil recipe. */
    public static ItemStack withTier(ItemStack s, int tier) {
        // Clamped on write too. It mutates the given stack and returns that same stack.
        s.m_41784_().m_128405_(TIER, Mth.m_14045_(tier, 0, MAX_REKINDLE));
        return s;
    }

    public static void setLit(ItemStack s, boolean on) {
        s.m_41784_().m_128379_(LIT, on);
    }

    // ── stats: damage and speed follow the lit state and tier ─────────────────────

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        if (slot != EquipmentSlot.MAINHAND) return super.getAttributeModifiers(slot, stack);
        boolean on = lit(stack);
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        // Unlit adds 1.0; lit adds 8.0 plus the tier, so 8.0 at tier 0 and 11.0 at tier III.
        b.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier",
                on ? 8.0 + tier(stack) : 1.0, AttributeModifier.Operation.ADDITION));
        b.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier",
                on ? -2.3 : -2.0, AttributeModifier.Operation.ADDITION));
        return b.build();
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Only lit hits reach the combo. Unlit hits leave the counter untouched, so a chain less
        // than 30 ticks old can still continue.
        if (lit(stack) && attacker instanceof ServerPlayer p) VerdictCombat.onHit(p, stack, target);
        return super.m_7579_(stack, target, attacker);
    }

    // ── ignition, guard and grip: right-click ─────────────────────────────────────

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack s = player.m_21120_(hand);
        if (!lit(s)) { // unlit: the click IS the ignition
            if (!level.f_46443_) {
                setLit(s, true);
                VarynSounds.play(level, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                        "ignite", SoundSource.PLAYERS, 0.9f, 1.1f);
            }
            // Short cooldown after igniting, 8 ticks.
            player.m_36335_().m_41524_(this, 8);
            // The 8-tick cooldown is set on both sides; only the server writes the tag and plays
            // the sound.
            return InteractionResultHolder.m_19092_(s, level.f_46443_);
        }
        // While sneaking, refuse to start using until the grip is ready again.
        if (player.m_6144_() && !VerdictCombat.gripReady(player)) return InteractionResultHolder.m_19100_(s);
        // Not sneaking, the hold is the guard. Sneaking, the grip is tried at 10 ticks.
        player.m_6672_(hand); // held use: guard, or grip when sneaking
        return InteractionResultHolder.m_19096_(s);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BLOCK; // shield pose; the guard is active while used
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // 72000 ticks is one hour, far longer than any grip or guard needs.
        return 72000; // open-ended hold
    }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remaining) {
        if (level.f_46443_ || !(user instanceof ServerPlayer p)) return;
        // remaining counts down from 72000, so 71990 left gives used = 10, the grip tick.
        int used = m_8105_(stack) - remaining;
        // Once a body is held, ticks keep driving the grip even if the player stops sneaking.
        if (p.m_6144_() || VerdictCombat.holding(p)) VerdictCombat.gripTick(p, stack, used);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int remaining) {
        if (level.f_46443_ || !(user instanceof ServerPlayer p)) return;
        int used = m_8105_(stack) - remaining;
        // An early release slams at full damage before the lift finishes.
        if (VerdictCombat.holding(p)) {
            VerdictCombat.slam(p, stack); // release ⇒ slam
            return;
        }
        // A quick tap while not sneaking puts the blade out.
        if (used < 5 && !p.m_6144_()) {
            // Only a tap under 5 ticks puts it out. A longer hold was a guard, and a sneaking tap
            // leaves it lit.
            setLit(stack, false);
            VarynSounds.play(level, p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(),
                    "extinguish", SoundSource.PLAYERS, 0.9f, 1.1f);
        }
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Lighting or putting out the blade changes the tag; only a slot or item change replays
        // the equip animation.
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_(); // lit state shouldn't re-draw
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return false; } // no enchantment glint

    // ── presence ──────────────────────────────────────────────────────────────────

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        int t = tier(stack);
        lines.add(Component.m_237115_(lit(stack) ? "item.wannaboss.verdict.lit" : "item.wannaboss.verdict.unlit")
                .m_130940_(lit(stack) ? net.minecraft.ChatFormatting.RED : net.minecraft.ChatFormatting.DARK_GRAY));
        if (t > 0) lines.add(Component.m_237115_("item.wannaboss.verdict.rekindled." + t)
                .m_130940_(net.minecraft.ChatFormatting.GOLD));
        lines.add(Component.m_237115_("item.wannaboss.verdict.use").m_130940_(net.minecraft.ChatFormatting.GRAY));
        lines.add(Component.m_237115_("item.wannaboss.verdict.guard").m_130940_(net.minecraft.ChatFormatting.GRAY));
        lines.add(Component.m_237115_("item.wannaboss.verdict.grip").m_130940_(net.minecraft.ChatFormatting.GRAY));
        lines.add(Component.m_237115_("item.wannaboss.verdict.combo").m_130940_(net.minecraft.ChatFormatting.GRAY));
        // The hint's number is both the next tier and the shards it needs, since need is t + 1.
        if (t < MAX_REKINDLE) {
            lines.add(Component.m_237110_("item.wannaboss.verdict.rekindle", (t + 1))
                    .m_130944_(net.minecraft.ChatFormatting.DARK_GRAY, net.minecraft.ChatFormatting.ITALIC));
        }
    }

    // ── presence: the custom item renderer ────────────────────────────────────────

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return VerdictRenderer.get();
            }
        });
    }
}
