// Stand-in for Minecraft 1.20.1 (not the real game): an armour stand item (places a stand); only its kind matters here.
package net.minecraft.world.item;

public class ArmorStandItem extends Item {
    public ArmorStandItem(Properties props) { super(props); }
}
