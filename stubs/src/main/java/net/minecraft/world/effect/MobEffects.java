// Stand-in for Minecraft 1.20.1 (not the real game): the vanilla status effects, with what each does.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MobEffects {
    private static final Map<ResourceLocation, MobEffect> BY_ID = new LinkedHashMap<>();

    public static final MobEffect f_19596_ = register("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 0x7CAFC6)
            .addAttributeModifier(Attributes.f_22279_, "91AEAA56-376B-4498-935B-2F7F68070635", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19597_ = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x5A6C81)
            .addAttributeModifier(Attributes.f_22279_, "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19600_ = register("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 0x932423)
            .addAttributeModifier(Attributes.f_22281_, "648D7064-6A60-4F59-8ABE-C2C23A6DD7A9", 3.0, AttributeModifier.Operation.ADDITION));
    public static final MobEffect INSTANT_HEALTH = register("instant_health", new Instant(MobEffectCategory.BENEFICIAL, 0xF82423, true));
    public static final MobEffect INSTANT_DAMAGE = register("instant_damage", new Instant(MobEffectCategory.HARMFUL, 0x430A09, false));
    public static final MobEffect JUMP_BOOST = register("jump_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 0x22FF4C));
    public static final MobEffect f_19605_ = register("regeneration", new Periodic(MobEffectCategory.BENEFICIAL, 0xCD5CAB, 50, Periodic.Kind.HEAL));
    public static final MobEffect f_19606_ = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x99453A));
    public static final MobEffect FIRE_RESISTANCE = register("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0xE49A3A));
    public static final MobEffect INVISIBILITY = register("invisibility", new MobEffect(MobEffectCategory.BENEFICIAL, 0x7F8392));
    public static final MobEffect f_19610_ = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23));
    public static final MobEffect f_19611_ = register("night_vision", new MobEffect(MobEffectCategory.BENEFICIAL, 0x1F1FA1));
    public static final MobEffect f_19613_ = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48)
            .addAttributeModifier(Attributes.f_22281_, "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0, AttributeModifier.Operation.ADDITION));
    public static final MobEffect POISON = register("poison", new Periodic(MobEffectCategory.HARMFUL, 0x4E9331, 25, Periodic.Kind.POISON));
    public static final MobEffect WITHER = register("wither", new Periodic(MobEffectCategory.HARMFUL, 0x352A27, 40, Periodic.Kind.WITHER));
    /**
     * Health boost uses the plain effect here, while Minecraft, when it ends, also lowers any
     * health above the new maximum to that maximum.
     */
    public static final MobEffect HEALTH_BOOST = register("health_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF87D23)
            .addAttributeModifier(Attributes.f_22276_, "5D6F0BA2-1186-46AC-B896-C61C5CEE99CC", 4.0, AttributeModifier.Operation.ADDITION));
    public static final MobEffect f_19617_ = register("absorption", new Absorption(MobEffectCategory.BENEFICIAL, 0x2552A5));
    public static final MobEffect f_19619_ = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    public static final MobEffect LEVITATION = register("levitation", new MobEffect(MobEffectCategory.HARMFUL, 0xCEFFFF));
    public static final MobEffect f_19591_ = register("slow_falling", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFEFD1));

    private static MobEffect register(String path, MobEffect effect) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        BY_ID.put(id, effect);
        net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT, id, effect);
        return effect;
    }

    public static ResourceLocation idOf(MobEffect effect) {
        ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.m_7981_(effect);
        if (id != null) return id;
        for (Map.Entry<ResourceLocation, MobEffect> e : BY_ID.entrySet()) if (e.getValue() == effect) return e.getKey();
        return null;
    }

    public static MobEffect byId(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null) return null;
        MobEffect e = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.get(rl);
        return e != null ? e : BY_ID.get(rl);
    }

    /** Instant health / instant damage: applied once, scaled by the amplifier. */
    static final class Instant extends MobEffect {
        private final boolean heal;
        Instant(MobEffectCategory c, int color, boolean heal) { super(c, color); this.heal = heal; }
        @Override public boolean isInstantenous() { return true; }
        @Override public boolean isDurationEffectTick(int duration, int amplifier) { return duration >= 1; }
        @Override public void applyEffectTick(LivingEntity e, int amplifier) {
            // Healing and harm act the same on every entity here, while Minecraft swaps them for
            // undead entities, so instant health hurts them and instant damage heals them.
            if (heal) e.heal((float) Math.max(4 << amplifier, 0));
            else e.m_6469_(e.m_269291_().m_269425_(), (float) (6 << amplifier));
        }
    }

    /** Regeneration, poison, wither: one point every (interval >> amplifier) ticks. */
    static final class Periodic extends MobEffect {
        enum Kind { HEAL, POISON, WITHER }
        private final int interval;
        private final Kind kind;
        Periodic(MobEffectCategory c, int color, int interval, Kind kind) { super(c, color); this.interval = interval; this.kind = kind; }
        @Override public boolean isDurationEffectTick(int duration, int amplifier) {
            int every = interval >> amplifier;
            return every <= 0 || duration % every == 0;
        }
        @Override public void applyEffectTick(LivingEntity e, int amplifier) {
            switch (kind) {
                case HEAL -> { if (e.m_21223_() < e.m_21233_()) e.heal(1.0f); }
                case POISON -> { if (e.m_21223_() > 1.0f) e.m_6469_(e.m_269291_().m_269425_(), 1.0f); }
                case WITHER -> e.m_6469_(e.m_269291_().wither(), 1.0f);
            }
        }
    }

    /** Absorption: adds 4 absorption points per level while active. */
    static final class Absorption extends MobEffect {
        Absorption(MobEffectCategory c, int color) { super(c, color); }
        @Override public void addAttributeModifiers(LivingEntity e, AttributeMap map, int amplifier) {
            e.m_7911_(e.m_6103_() + 4 * (amplifier + 1));
            super.addAttributeModifiers(e, map, amplifier);
        }
        @Override public void removeAttributeModifiers(LivingEntity e, AttributeMap map, int amplifier) {
            e.m_7911_(Math.max(0f, e.m_6103_() - 4 * (amplifier + 1)));
            super.removeAttributeModifiers(e, map, amplifier);
        }
    }
}
