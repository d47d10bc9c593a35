// Stand-in for Minecraft 1.20.1 (not the real game): bone meal (grows plants); only its kind matters here.
package net.minecraft.world.item;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties props) { super(props); }
}
