// Stand-in for Minecraft 1.20.1 (not the real game): a bucket holding a solid block (powder snow); only its kind matters here.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class SolidBucketItem extends BlockItem {
    public SolidBucketItem(Block block, Properties props) { super(block, props); }
}
