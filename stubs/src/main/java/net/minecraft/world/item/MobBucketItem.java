// Stand-in for Minecraft 1.20.1 (not the real game): a bucket holding a mob; only its kind matters here.
package net.minecraft.world.item;

public class MobBucketItem extends BucketItem {
    public MobBucketItem(Properties props) { super(props); }
}
