// Stand-in for Forge 47 (not the real thing): mod-bus events where item and block tint handlers are registered into maps.
package net.minecraftforge.client.event;

import java.util.Map;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class RegisterColorHandlersEvent extends Event {
    public static class Item extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.item.Item, ItemColor> colors;

        public Item(Map<net.minecraft.world.item.Item, ItemColor> colors) { this.colors = colors; }

        public void register(ItemColor color, ItemLike... items) {
            for (ItemLike i : items) colors.put(i.m_5456_(), color);
        }
    }

    public static class Block extends RegisterColorHandlersEvent {
        private final BlockColors blockColors;

        public Block(BlockColors blockColors) { this.blockColors = blockColors; }

        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) { blockColors.register(color, blocks); }
    }
}
