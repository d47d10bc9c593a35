// Stand-in for Minecraft 1.20.1 (not the real game): the attribute instances of one living entity.
package net.minecraft.world.entity.ai.attributes;

import com.google.common.collect.Multimap;
import java.util.*;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();
    private final Set<AttributeInstance> dirty = new LinkedHashSet<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    /**
     * Every changed instance is queued here, where the real map queues only attributes that sync
     * to clients.
     */
    private void onDirty(AttributeInstance inst) { dirty.add(inst); }

    public AttributeInstance getInstance(Attribute attribute) {
        return instances.computeIfAbsent(attribute, a -> supplier.createInstance(this::onDirty, a));
    }

    public boolean hasAttribute(Attribute attribute) { return instances.get(attribute) != null || supplier.hasAttribute(attribute); }

    /**
     * An attribute the supplier lacks gives its default value here, where the real map throws.
     */
    public double getValue(Attribute attribute) {
        AttributeInstance inst = instances.get(attribute);
        return inst != null ? inst.getValue() : supplier.hasAttribute(attribute) ? supplier.getBaseValue(attribute) : attribute.getDefaultValue();
    }

    public double getBaseValue(Attribute attribute) {
        AttributeInstance inst = instances.get(attribute);
        return inst != null ? inst.getBaseValue() : supplier.getBaseValue(attribute);
    }

    public void removeAttributeModifiers(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.asMap().forEach((attr, mods) -> {
            AttributeInstance inst = instances.get(attr);
            if (inst != null) mods.forEach(inst::removeModifier);
        });
    }

    /** Adds the modifiers as transient ones (replacing any with the same id). */
    public void m_22178_(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((attr, mod) -> {
            AttributeInstance inst = getInstance(attr);
            if (inst != null) { inst.removeModifier(mod); inst.addTransientModifier(mod); }
        });
    }

    /** Instances whose value changed since the last call (e.g. to refresh max health). */
    public Set<AttributeInstance> takeDirty() {
        Set<AttributeInstance> out = new LinkedHashSet<>(dirty);
        dirty.clear();
        return out;
    }

    public Collection<AttributeInstance> instances() {
        for (Attribute a : supplier.values().keySet()) getInstance(a);
        return Collections.unmodifiableCollection(instances.values());
    }
}
