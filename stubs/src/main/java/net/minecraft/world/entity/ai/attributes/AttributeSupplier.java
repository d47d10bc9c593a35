// Stand-in for Minecraft 1.20.1 (not the real game): the attributes (and base values) an entity type has.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) { this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values)); }

    public static Builder builder() { return new Builder(); }

    public Map<Attribute, Double> values() { return values; }
    public boolean hasAttribute(Attribute attribute) { return values.containsKey(attribute); }

    public double getBaseValue(Attribute attribute) {
        Double v = values.get(attribute);
        if (v == null) throw new IllegalArgumentException("no attribute " + attribute + " here");
        return v;
    }

    public AttributeInstance createInstance(java.util.function.Consumer<AttributeInstance> onDirty, Attribute attribute) {
        if (!values.containsKey(attribute)) return null;
        AttributeInstance inst = new AttributeInstance(attribute, onDirty);
        inst.m_22100_(values.get(attribute));
        return inst;
    }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();
        private boolean built;

        public Builder() {}
        public Builder(AttributeSupplier from) { values.putAll(from.values); }

        public Builder add(Attribute attribute) { return m_22268_(attribute, attribute.getDefaultValue()); }

        public Builder m_22268_(Attribute attribute, double value) {
            if (built) throw new UnsupportedOperationException("default attribute instances are fixed once built");
            values.put(attribute, value);
            return this;
        }

        public AttributeSupplier m_22265_() { built = true; return new AttributeSupplier(values); }
    }
}
