// Stand-in for Minecraft 1.20.1 (not the real game): a boat item (places a boat); only its kind matters here.
package net.minecraft.world.item;

public class BoatItem extends Item {
    public BoatItem(Properties props) { super(props); }
}
