// Stand-in for Minecraft 1.20.1 (not the real game): a painting / item frame item (hangs an entity); only its kind matters here.
package net.minecraft.world.item;

public class HangingEntityItem extends Item {
    public HangingEntityItem(Properties props) { super(props); }
}
