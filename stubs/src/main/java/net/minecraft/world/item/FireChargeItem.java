// Stand-in for Minecraft 1.20.1 (not the real game): a fire charge; only its kind matters here.
package net.minecraft.world.item;

public class FireChargeItem extends Item {
    public FireChargeItem(Properties props) { super(props); }
}
