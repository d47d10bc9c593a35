// Stand-in for Minecraft 1.20.1 (not the real game): a named entity statistic with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private boolean syncable;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }
    public String getDescriptionId() { return descriptionId; }
    public Attribute setSyncable(boolean syncable) { this.syncable = syncable; return this; }
    /** Clamps a computed value into the attribute's range. */
    public double sanitizeValue(double value) { return value; }

    @Override public String toString() { return descriptionId; }
}
