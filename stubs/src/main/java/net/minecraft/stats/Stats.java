// Stand-in for Minecraft 1.20.1 (not the real game): the statistic kinds the mod awards.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public class Stats {
    // ITEM_USED
    public static final StatType<Item> f_12982_ = new StatType<>("minecraft:used");

    private Stats() { }
}
