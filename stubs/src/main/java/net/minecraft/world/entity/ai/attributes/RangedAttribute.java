// Stand-in for Minecraft 1.20.1 (not the real game): an attribute whose value is clamped to [min, max].
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double minValue;
    private final double maxValue;

    public RangedAttribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        super(descriptionId, defaultValue);
        if (minValue > maxValue) throw new IllegalArgumentException("min above max");
        if (defaultValue < minValue || defaultValue > maxValue) throw new IllegalArgumentException("the default lies outside the range");
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double m_147362_() { return maxValue; }

    @Override public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value));
    }
}
