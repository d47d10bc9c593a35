// Stand-in for Minecraft 1.20.1 (not the real game): a minecart item (places a minecart); only its kind matters here.
package net.minecraft.world.item;

public class MinecartItem extends Item {
    public MinecartItem(Properties props) { super(props); }
}
