/*
 * Item whose tooltip is built from translation keys derived from a fixed key: an optional gray
 * ".use" line followed by a dark gray italic ".lore" line.
 */
package com.dorbefen.wannaboss.varyn.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class VarynLoreItem extends Item {

    /**
     * Forms keys such as item.wannaboss.dead_world_shard.lore when the key is "dead_world_shard".
     */
    private final String key;
    private final boolean hasUse;

    public VarynLoreItem(Properties props, String key, boolean hasUse) {
        super(props);
        this.key = key;
        this.hasUse = hasUse;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // The use line is added before the lore line, so it shows above it.
        if (hasUse) {
            lines.add(Component.m_237115_("item.wannaboss." + key + ".use").m_130940_(ChatFormatting.GRAY));
        }
        lines.add(Component.m_237115_("item.wannaboss." + key + ".lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
