/*
 * An item that adds only tooltip text: two lines built from its id, an italic dark-gray lore line
 * and a gray use line.
 */
package com.dorbefen.wannaboss.itaru.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Inert materials and relics. Hover-lore plus a one-line use instruction. */
public class LoreItem extends Item {
    /**
     * Slotted into item.wannaboss.<id>.lore and .use, so it must match the language-file entries.
     */
    private final String id;

    public LoreItem(Properties props, String id) {
        super(props);
        this.id = id;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("item.wannaboss." + id + ".lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        lines.add(Component.m_237115_("item.wannaboss." + id + ".use").m_130940_(ChatFormatting.GRAY));
    }
}
