// Stand-in for Minecraft 1.20.1 (not the real game): the ender pearl item: use throws a pearl along the look, with a short cooldown.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class EnderpearlItem extends Item {
    public EnderpearlItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Unlike the game, where the caller skips use during a cooldown, this stub checks it here;
        // it also plays no throw sound and awards no stat.
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        player.m_36335_().m_41524_(this, 20);
        if (!level.f_46443_) {
            ThrownEnderpearl pearl = new ThrownEnderpearl(level, player);
            Vec3 look = player.m_20154_();
            pearl.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 1.5f, 1.0f);
            level.m_7967_(pearl);
        }
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
