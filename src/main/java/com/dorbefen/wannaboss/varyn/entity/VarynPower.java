package com.dorbefen.wannaboss.varyn.entity;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.config.CoreConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Scales Darth Varyn's blows against players. Part of each blow goes through armour as
 * usual; the {@code share} is pierce, banked at {@link LivingHurtEvent} and added on top
 * at {@link LivingDamageEvent}, where Resistance and absorption still reduce it and a
 * per-blow cap of max health applies. Also tracks shield blocks of his blade and can
 * suppress knockback on players.
 */
@Mod.EventBusSubscriber(modid = "wannaboss")
public final class VarynPower {

    private VarynPower() {}

    public static final double REFERENCE_OTHER_C = 2.69;

    public enum Class {
        LIGHT,
        ORDINARY,
        HEAVY,
        FINISHER
    }

    public static Class classOf(float authored) {
        if (authored <= 5f) return Class.LIGHT;
        if (authored <= 9f) return Class.ORDINARY;
        // Bounds 5 and 9 are inclusive but 14 is not, so an authored 14 is already a finisher.
        if (authored < 14f) return Class.HEAVY;
        return Class.FINISHER;
    }

    static double classMultiplier(Class cls) {
        return switch (cls) {
            case LIGHT -> CoreConfig.safe(CoreConfig.VARYN_LIGHT, 2.8);
            case ORDINARY -> CoreConfig.safe(CoreConfig.VARYN_ORDINARY, 2.4);
            case HEAVY -> CoreConfig.safe(CoreConfig.VARYN_HEAVY, 2.2);
            case FINISHER -> CoreConfig.safe(CoreConfig.VARYN_FINISHER, 1.65);
        };
    }

    /** The blow's pierce share by class, rising per act. */
    public static float share(Class cls, int act) {
        double base = switch (cls) {
            case LIGHT -> CoreConfig.safe(CoreConfig.VARYN_PIERCE_LIGHT, 0.15);
            case ORDINARY -> CoreConfig.safe(CoreConfig.VARYN_PIERCE_ORDINARY, 0.15);
            case HEAVY -> CoreConfig.safe(CoreConfig.VARYN_PIERCE_HEAVY, 0.20);
            case FINISHER -> CoreConfig.safe(CoreConfig.VARYN_PIERCE_FINISHER, 0.25);
        };
        // The share is clamped to 0..0.9. For example, a finisher in act 3 gets 0.25 + 3 × 0.02 =
        // 0.31.
        return (float) Math.max(0d, Math.min(0.9d, base + act * CoreConfig.safe(CoreConfig.VARYN_PIERCE_PER_ACT, 0.02)));
    }

    /** Flat bonus added to a blow, growing with the authored damage up to full at 4. */
    public static double bonus(float authored) {
        // For example, an authored 2 gives half the bonus: 2.0 × 0.5 = 1.0.
        return CoreConfig.safe(CoreConfig.VARYN_BONUS, 2.0) * Math.min(1d, Math.max(0d, authored / 4d));
    }

    /** In-instance act 0..3 from the live fight's stage. */
    public static int actOf(@Nullable VarynEntity.Stage stage) {
        if (stage == null) return 0;
        return switch (stage) {
            case INTRO, P1, BREAK -> 0;
            case P2, CRACK -> 1;
            case P3, PANEL -> 2;
            case FINAL, DEATH -> 3;
        };
    }

    public static double actMultiplier(int act) {
        return switch (act) {
            case 1 -> CoreConfig.safe(CoreConfig.VARYN_ACT2, 1.07);
            case 2 -> CoreConfig.safe(CoreConfig.VARYN_ACT3, 1.14);
            case 3 -> CoreConfig.safe(CoreConfig.VARYN_FINAL, 1.20);
            // Act 0 and any value outside 1..3 leave damage unscaled.
            default -> 1.0;
        };
    }

    public static double difficultyMultiplier(Difficulty difficulty) {
        return switch (difficulty) {
            case EASY -> CoreConfig.safe(CoreConfig.VARYN_EASY, 0.75);
            case HARD -> CoreConfig.safe(CoreConfig.VARYN_HARD, 1.15);
            default -> 1.0;
        };
    }

    /** A blow of his craft: his blade or his current. */
    public static boolean shaped(DamageSource source) {
        return source.m_276093_(VarynEntity.DMG_BLADE) || source.m_276093_(VarynEntity.DMG_CURRENT);
    }

    @Nullable
    private static VarynEntity sourceBoss(DamageSource source, ServerPlayer player) {
        Entity attacker = source.m_7639_();
        if (attacker instanceof VarynEntity varyn) return varyn;
        ServerLevel level = player.m_284548_();
        ArenaInstance arena = ArenaManager.get(level).arenaOf(player);
        // Falls back to the player's arena boss when the direct attacker is not Varyn himself.
        if (arena != null && arena.bossId() != null && level.m_8791_(arena.bossId()) instanceof VarynEntity varyn) {
            return varyn;
        }
        return null;
    }

    /** [normal-difficulty total, share] while a replay is active. */
    @Nullable
    private static float[] replay;

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!shaped(event.getSource())) return;
        float amount = event.getAmount();
        // Cleared before the amount check, so a zero or negative blow leaves no stale record for
        // last().
        LAST.remove(player.m_20148_());
        if (amount <= 0) return;

        Difficulty diff = player.m_9236_().m_46791_();
        float total;
        float share;
        if (replay != null) {
            // A replay skips class, act, enrage and bonus, and only difficulty scales the total.
            total = (float) (replay[0] * difficultyMultiplier(diff));
            share = replay[1];
        } else {
            VarynEntity varyn = sourceBoss(event.getSource(), player);
            int act = varyn == null ? 0 : actOf(varyn.stage());
            boolean enraged = varyn != null && varyn.flag(4);

            double preset = CoreConfig.preset().damage;
            // Recovers the authored damage by dividing out the preset multiplier. The 0.001 floor
            // avoids dividing by zero.
            float authored = (float) (amount / Math.max(0.001, preset));
            Class cls = classOf(authored);
            total = (float) (amount * classMultiplier(cls)
                    * actMultiplier(act)
                    * (enraged && cls != Class.FINISHER ? CoreConfig.safe(CoreConfig.VARYN_ENRAGE, 1.10) : 1)
                    * difficultyMultiplier(diff));
            share = share(cls, act);
            float bonus = (float) (bonus(authored) * preset * difficultyMultiplier(diff));
            if (bonus > 0) {
                // The bonus counts entirely as pierce, so the share is re-blended over the larger
                // total. For example, a total of 10 with share 0.2 and a bonus of 2 gives a share
                // of (2 + 2) / 12 ≈ 0.333 on a total of 12, so the pierce is 4.
                share = (total * share + bonus) / (total + bonus);
                total += bonus;
            }
        }

        float pierce = total * share;
        // The non-pierce part rides the hit; the pierce is banked and added at the
        // matching LivingDamageEvent.
        event.setAmount(total - pierce);
        // Keyed by player, so a second hurt before the matching damage event replaces the earlier
        // pierce.
        PENDING.put(player.m_20148_(), new Pending(event.getSource(), pierce));
        LAST.put(player.m_20148_(), new Blow(total, share));
    }

    /** A blow's pierce banked for the damage event, tagged with its source. */
    private record Pending(DamageSource source, float pierce) {}

    /** Pierce banked by a landed blow, keyed by target — applied at {@link LivingDamageEvent}. */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Pending pending = PENDING.remove(player.m_20148_());
        // The banked pierce only applies when this damage event carries the same source object
        // banked at the hurt event. It is removed before the check, so a mismatch drops it rather
        // than letting it carry over to a later hit.
        if (pending == null || pending.source() != event.getSource()) return;
        float add = pending.pierce();
        // Resistance reduces the pierce as in vanilla, unless the source bypasses it.
        DamageSource source = event.getSource();
        MobEffectInstance resistance = player.m_21124_(MobEffects.f_19606_);
        if (resistance != null
                && !source.m_269533_(DamageTypeTags.f_268437_)
                && !source.m_269533_(DamageTypeTags.f_268630_)) {
            // Amplifier 0 keeps 20/25 = 0.8 of the pierce. Amplifier 4 gives a factor of 0, and
            // higher amplifiers go negative, which the clamp below turns into 0.
            int factor = 25 - (resistance.m_19564_() + 1) * 5;
            add = Math.max(0f, add * factor / 25f);
        }
        // Absorption takes the pierce first.
        float absorption = player.m_6103_();
        float fromAbsorption = Math.min(absorption, add);
        if (fromAbsorption > 0) player.m_7911_(absorption - fromAbsorption);
        // The event amount is already past armour. Adding the Resistance-reduced pierce and
        // subtracting what absorption soaked gives the final blow.
        float amount = event.getAmount() + add - fromAbsorption;
        // No single blow takes more than the configured fraction of max health.
        float cap = (float) (CoreConfig.safe(CoreConfig.VARYN_MAX_BLOW, 0.80) * player.m_21233_());
        // The cap covers the whole blow, not just the pierce. At 20 max health and 0.80, no blow
        // exceeds 16.
        event.setAmount(Math.min(amount, cap));
    }

    /** A landed blow's total and pierce share. */
    public record Blow(float total, float share) {}

    /** The last blow each player took, keyed by UUID. */
    private static final Map<UUID, Blow> LAST = new HashMap<>();

    /** The player whose shield last blocked Varyn's blade. */
    @Nullable
    private static UUID turnedBy;

    /** Records a shield block of Varyn's blade that actually stopped damage. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onShieldBlock(net.minecraftforge.event.entity.living.ShieldBlockEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getDamageSource().m_276093_(VarynEntity.DMG_BLADE)
                && event.getDamageSource().m_7639_() instanceof VarynEntity
                && event.getBlockedDamage() > 0) {
            turnedBy = player.m_20148_();
        }
    }

    static boolean shieldTurned(ServerPlayer player) {
        boolean was = player.m_20148_().equals(turnedBy);
        // Reading the flag clears it, and only the most recent blocking player is held.
        turnedBy = null;
        return was;
    }

    /** While set, knockback on players is cancelled. */
    private static boolean holdKnock;

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onKnockback(LivingKnockBackEvent event) {
        if (holdKnock && event.getEntity() instanceof ServerPlayer) event.setCanceled(true);
    }

    /** Runs the blow with knockback on players suppressed. */
    public static <T> T holdKnockback(java.util.function.Supplier<T> blow) {
        boolean was = holdKnock;
        holdKnock = true;
        try {
            return blow.get();
        } finally {
            // Restores the previous value rather than false, so nested calls keep the outer
            // suppression even if the blow throws.
            holdKnock = was;
        }
    }

    /** Removes and returns the last blow recorded for the player. */
    @Nullable
    public static Blow last(UUID player) {
        // Each recorded blow can be read only once.
        return LAST.remove(player);
    }

    /** Makes following blows use the given normal-difficulty total and share until {@link #endReplay()}. */
    public static void replayAs(float totalOnNormal, float share) {
        replay = new float[] {totalOnNormal, share};
    }

    public static void endReplay() {
        replay = null;
    }

    /** Authored mix of {points, weight} pairs used by the estimate. */
    private static final float[][] MIX = {
        {4, 8}, {5, 13}, {6, 16}, {7, 10}, {8, 14},
        {9, 3}, {10, 26}, {12, 2}, {16, 1},
    };

    /**
     * Estimates the mean blow against full Protection IV diamond on normal, over the
     * authored mix and all four acts.
     */
    public static double estimateC() {
        double sum = 0;
        int count = 0;
        for (float[] entry : MIX) {
            Class cls = classOf(entry[0]);
            for (int act = 0; act < 4; act++) {
                double total = entry[0] * classMultiplier(cls) * actMultiplier(act);
                double share = share(cls, act);
                double phys = total * (1 - share);
                double pierce = total * share;
                double armourStep = 4;
                // This follows vanilla armour with full diamond: 20 armour and toughness 8 give a
                // step of 2 + 8/4 = 4, with a floor of 20/5 = 4.
                double armour = Math.max(4,
                        Math.min(20, 20 - phys / armourStep));
                // Full Protection IV is 16 protection points, removing 64% of the damage, so 0.36
                // is kept.
                double kept = phys * (1 - armour / 25d) * 0.36;
                // The cap assumes 20 max health and mirrors the per-blow cap in onDamage. The
                // bonus here is not scaled by the preset.
                sum += entry[1] * Math.min(kept + pierce + bonus(entry[0]), 20 * CoreConfig.safe(CoreConfig.VARYN_MAX_BLOW, 0.80));
                count += entry[1];
            }
        }
        // An empty mix yields 0 instead of dividing by zero.
        return count == 0 ? 0 : sum / count;
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        double est = estimateC();
        double min = CoreConfig.safe(CoreConfig.VARYN_MIN_DAMAGE_RATIO, 1.25);
        double ratio = est / REFERENCE_OTHER_C;
        if (ratio < min) {
            WannabeBosses.LOGGER.warn("Darth Varyn's damage settings are too low: his estimated mean blow against full"
                    + " Protection IV diamond is {} health, {} times the strongest other boss's {} (minDamageRatio {})."
                    + " Check the varyn_power section of the server config.",
                    String.format(java.util.Locale.ROOT, "%.2f", est),
                    String.format(java.util.Locale.ROOT, "%.2f", ratio),
                    REFERENCE_OTHER_C, min);
        } else {
            WannabeBosses.LOGGER.info("Darth Varyn's damage: estimated mean blow against full Protection IV diamond"
                    + " {} health ({} times the strongest other boss's).",
                    String.format(java.util.Locale.ROOT, "%.2f", est),
                    String.format(java.util.Locale.ROOT, "%.2f", ratio));
        }
    }

    /** Whether this damage type is one of his. */
    public static boolean isHis(ResourceKey<DamageType> key) {
        // Unlike shaped(), this also counts crush damage.
        return key == VarynEntity.DMG_BLADE || key == VarynEntity.DMG_CURRENT || key == VarynEntity.DMG_CRUSH;
    }
}
