/*
 * Starts the Itaru fight where a player clicks a block, running only on the server side. It
 * rejects Peaceful difficulty, then builds an ArenaDef centred on the clicked position and facing
 * the player's yaw. It passes that to ItaruArena.summonBattle, which fills a StringBuilder with
 * the reason when it refuses. The egg is used up only after a successful summon.
 */
package com.dorbefen.wannaboss.itaru.item;

import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.itaru.entity.ItaruArena;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Spawn egg that summons the whole Itaru encounter at the clicked block. */
public class ItaruSpawnEggItem extends Item {

    public ItaruSpawnEggItem(Properties props) { super(props); }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        // The client only reports success; all checks and the summon happen on the server.
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
        Player player = ctx.m_43723_();
        // On Peaceful the player gets a message and the egg is kept.
        if (sl.m_46791_() == Difficulty.PEACEFUL) {
            if (player != null) player.m_5661_(
                    Component.m_237115_("ritual.wannaboss.itaru.peaceful")
                            .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.CONSUME;
        }
        BlockPos at = ctx.m_8083_();
        // ctx.m_43723_() can be null here, so yaw falls back to 0 and the messages below are
        // skipped.
        float yaw = player != null ? player.m_146908_() : 0f;
        ArenaDef def = new ArenaDef(ItaruEntity.TYPE, at, 26, 34, yaw);
        // Filled with the reason when the battle cannot be summoned.
        StringBuilder why = new StringBuilder();
        // A null result means no battle; the text in why is shown as it is and the egg is not
        // spent.
        if (ItaruArena.summonBattle(sl, def, why) == null) {
            if (player != null) player.m_5661_(
                    Component.m_237113_(why.toString()), true);
            return InteractionResult.CONSUME;
        }
        // When there is no player, the egg is always consumed; otherwise one is removed only when
        // the player's f_35937_ ability flag is off.
        if (player == null || !player.m_150110_().f_35937_) ctx.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("item.wannaboss.itaru_spawn_egg.use").m_130940_(ChatFormatting.GRAY));
    }
}
