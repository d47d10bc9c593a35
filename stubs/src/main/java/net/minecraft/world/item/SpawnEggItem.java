// Stand-in for Minecraft 1.20.1 (not the real game): a spawn egg of an entity type.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    private final EntityType<?> type;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(EntityType<?> type, int backgroundColor, int highlightColor, Properties props) {
        super(props);
        this.type = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    public EntityType<?> getType() { return type; }
    public int getColor(int layer) { return layer == 0 ? backgroundColor : highlightColor; }
}
