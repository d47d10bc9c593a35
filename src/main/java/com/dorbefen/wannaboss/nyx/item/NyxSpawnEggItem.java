/*
 * Handles using the egg on a block. On the server it refuses on peaceful difficulty; otherwise it
 * builds an ArenaDef at the clicked block, facing the player's yaw, and passes it to
 * NyxArena.summonBattle. A null result from summonBattle means failure: the text summonBattle left
 * in a StringBuilder is shown and the egg is kept. On success the stack shrinks by one unless a
 * creative player used it.
 */
package com.dorbefen.wannaboss.nyx.item;

import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.nyx.entity.NyxArena;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Summons the Nyx battle at the clicked block, facing the player's yaw.
 * Consumed on success unless the player is in creative.
 */
public class NyxSpawnEggItem extends Item {

    public NyxSpawnEggItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        // The ServerLevel cast below is only reached past this early return, which answers SUCCESS
        // without summoning anything.
        if (ctx.m_43725_().f_46443_) return InteractionResult.SUCCESS;
        ServerLevel level = (ServerLevel) ctx.m_43725_();
        // Refuse on peaceful and tell the player why.
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            // A use context may carry no player, so every message is guarded. The peaceful refusal
            // still returns FAIL without one.
            if (ctx.m_43723_() != null) {
                ctx.m_43723_().m_5661_(Component
                        .m_237115_("ritual.wannaboss.peaceful").m_130940_(ChatFormatting.GRAY), true);
            }
            return InteractionResult.FAIL;
        }
        BlockPos at = ctx.m_8083_();
        // Without a player the arena faces yaw 0.
        float yaw = ctx.m_43723_() == null ? 0f : ctx.m_43723_().m_146908_();
        ArenaDef def = new ArenaDef(NyxEntity.TYPE, at, 25, 30, yaw);
        // Whatever reason summonBattle appends here is shown as literal text, not as a translation
        // key.
        StringBuilder why = new StringBuilder();
        if (NyxArena.summonBattle(level, def, why) == null) {
            if (ctx.m_43723_() != null) {
                ctx.m_43723_().m_5661_(Component.m_237113_(why.toString())
                        .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // The egg is also consumed when there is no player at all, not only for non-creative
        // players.
        if (ctx.m_43723_() == null || !ctx.m_43723_().m_150110_().f_35937_) {
            ctx.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("item.wannaboss.nyx_spawn_egg.use").m_130940_(ChatFormatting.GRAY));
    }
}
