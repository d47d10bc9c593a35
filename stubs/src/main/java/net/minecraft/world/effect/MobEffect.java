// Stand-in for Minecraft 1.20.1 (not the real game): a status effect: category, colour, attribute modifiers, per-tick action.
package net.minecraft.world.effect;

import java.util.*;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.*;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public int getColor() { return color; }
    public boolean isInstantenous() { return false; }

    public MobEffect addAttributeModifier(Attribute attribute, String uuid, double amount, AttributeModifier.Operation op) {
        modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), this + " " + amount, amount, op));
        return this;
    }

    public Map<Attribute, AttributeModifier> getAttributeModifiers() { return Collections.unmodifiableMap(modifiers); }

    public double getAttributeModifierValue(int amplifier, AttributeModifier modifier) { return modifier.m_22218_() * (amplifier + 1); }

    public void addAttributeModifiers(LivingEntity entity, AttributeMap map, int amplifier) {
        modifiers.forEach((attr, mod) -> {
            AttributeInstance inst = map.getInstance(attr);
            if (inst != null) {
                inst.removeModifier(mod);
                inst.m_22118_(new AttributeModifier(mod.m_22209_(), mod.m_22214_() + " " + amplifier, getAttributeModifierValue(amplifier, mod), mod.m_22217_()));
            }
        });
    }

    public void removeAttributeModifiers(LivingEntity entity, AttributeMap map, int amplifier) {
        modifiers.forEach((attr, mod) -> {
            AttributeInstance inst = map.getInstance(attr);
            if (inst != null) inst.removeModifier(mod);
        });
    }

    /** Whether {@link #applyEffectTick} runs on this tick. */
    public boolean isDurationEffectTick(int duration, int amplifier) { return false; }

    /**
     * The base action is empty here, with the per-effect actions in subclasses in MobEffects,
     * while Minecraft's base class picks the action itself by comparing against its effect
     * constants.
     */
    public void applyEffectTick(LivingEntity entity, int amplifier) {}

    public String getDescriptionId() {
        net.minecraft.resources.ResourceLocation id = MobEffects.idOf(this);
        return id == null ? "effect.unknown" : "effect." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override public String toString() { return getDescriptionId(); }
}
