// Stand-in for Minecraft 1.20.1 (not the real game): a bucket (places or picks up fluids); only its kind matters here.
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(Properties props) { super(props); }
}
