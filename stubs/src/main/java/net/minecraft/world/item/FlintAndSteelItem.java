// Stand-in for Minecraft 1.20.1 (not the real game): flint and steel (lights fires); only its kind matters here.
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties props) { super(props); }
}
