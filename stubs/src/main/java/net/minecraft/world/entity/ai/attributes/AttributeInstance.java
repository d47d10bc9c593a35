// Stand-in for Minecraft 1.20.1 (not the real game): one attribute of one entity: base value plus modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;
import java.util.function.Consumer;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new HashSet<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.getDefaultValue();
    }

    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }

    public void m_22100_(double value) {
        if (value != baseValue) { baseValue = value; onDirty.accept(this); }
    }

    public Set<AttributeModifier> getModifiers() { return Set.copyOf(modifiers.values()); }
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    private void add(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) throw new IllegalArgumentException("that modifier is on this attribute already");
        onDirty.accept(this);
    }

    public void addTransientModifier(AttributeModifier modifier) { add(modifier); }

    public void m_22118_(AttributeModifier modifier) { add(modifier); permanent.add(modifier.m_22209_()); }

    public void removeModifier(AttributeModifier modifier) { m_22120_(modifier.m_22209_()); }

    public void m_22120_(UUID id) {
        if (modifiers.remove(id) != null) { permanent.remove(id); onDirty.accept(this); }
    }

    public void removeModifiers() {
        if (!modifiers.isEmpty()) { modifiers.clear(); permanent.clear(); onDirty.accept(this); }
    }

    public Collection<AttributeModifier> permanentModifiers() {
        List<AttributeModifier> out = new ArrayList<>();
        for (UUID id : permanent) out.add(modifiers.get(id));
        return out;
    }

    /**
     * The value is recomputed on every call here, where the real instance caches it until a change
     * marks it dirty.
     */
    public double getValue() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
        return attribute.sanitizeValue(value);
    }

}
