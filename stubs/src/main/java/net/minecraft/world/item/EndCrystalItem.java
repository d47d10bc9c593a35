// Stand-in for Minecraft 1.20.1 (not the real game): an end crystal item (places a crystal); only its kind matters here.
package net.minecraft.world.item;

public class EndCrystalItem extends Item {
    public EndCrystalItem(Properties props) { super(props); }
}
