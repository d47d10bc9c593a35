/*
 * Gauntlet item whose use does one of two server-side actions, chosen by whether the player is
 * sneaking. repulse pushes and hurts living things in a forward horizontal cone and always reports
 * success. pull uses target to find one entity under the crosshair with a clear line of sight and
 * replaces its velocity with a jump toward the player, reporting failure when none is found. The
 * use handler spends durability and starts the cooldown only when the chosen action reports
 * success.
 */
package com.dorbefen.wannaboss.varyn.item;

import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Snuffer Gauntlet. Use pushes living things in a cone in front of
 * the player away; sneaking and using pulls the targeted entity toward
 * the player instead.
 */
public class SnufferGauntletItem extends Item {

    /** 8 second cooldown. */
    static final int REST = 8 * 20;

    /**
     * Horizontal radius of the push; the pull reaches much further.
     */
    static final double CONE_RANGE = 7.0;
    static final double PULL_RANGE = 20.0;

    public SnufferGauntletItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the server does the work and sets the cooldown. A pull that finds nothing returns
        // before durability or cooldown is spent.
        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer sp) {
            boolean used = sp.m_6144_() ? pull(serverLevel, sp) : repulse(serverLevel, sp);
            // A failed pull leaves before the swing, durability and cooldown.
            if (!used) return InteractionResultHolder.m_19100_(stack);

            // One point of durability, with the break callback for the used hand.
            stack.m_41622_(1, sp, p -> p.m_21190_(hand));
            player.m_36335_().m_41524_(this, REST);
        }
        // The client always falls through to here and returns the side-dependent result.
        player.m_6674_(hand);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    // ---- repulse -----------------------------------------------------

    static boolean repulse(ServerLevel level, ServerPlayer player) {
        // Drops the vertical part so the cone is horizontal.
        Vec3 look = player.m_20154_().m_82542_(1, 0, 1);
        // Looking straight up or down leaves a near-zero vector, so +Z is used to avoid
        // normalising it.
        look = look.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : look.m_82541_();

        // The box is only a coarse filter, 7 horizontally and 2.5 vertically; the distance check
        // below makes it a circle.
        for (LivingEntity e : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82377_(CONE_RANGE, 2.5, CONE_RANGE))) {
            if (e == player || !e.m_6084_() || e instanceof ArmorStand) continue;
            // Other players are affected only when the player-versus-player check permits it.
            if (e instanceof Player other && !player.m_7099_(other)) continue;

            Vec3 to = e.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
            double dist = to.m_82553_();
            if (dist > CONE_RANGE) continue;
            // Within arm's length the cone is ignored, so anything right
            // next to the player is pushed too.
            if (dist > 0.3 && to.m_82541_().m_82526_(look) < 0.55) continue;

            // Weaker with distance; heavy (non-liftable) targets barely move.
            double scale = 1.0 - 0.5 * (dist / CONE_RANGE);
            boolean heavy = !VerdictCombat.liftable(e);
            Vec3 dir = dist > 0.3 ? to.m_82541_() : look;
            e.m_20256_(e.m_20184_()
                    .m_82520_(dir.f_82479_ * 1.6 * scale * (heavy ? 0.25 : 1),
                            0.45 * (heavy ? 0.3 : 1),
                            dir.f_82481_ * 1.6 * scale * (heavy ? 0.25 : 1)));
            // Marks the entity so the new motion is sent rather than overwritten.
            e.f_19864_ = true;
            // Two damage attributed to the player as both direct and causing entity.
            e.m_6469_(player.m_269291_().m_269104_(player, player), 2.0f);
        }

        CoreFx.play(level, "varyn:push", player.m_146892_().m_82520_(0, -0.3, 0),
                (float) look.f_82479_, (float) look.f_82481_, (float) CONE_RANGE, 0f, -1, player.m_19879_());
        VarynSounds.play(level, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                "repulse", SoundSource.PLAYERS, 1.2f, 1.1f);
        // Always true, so durability and cooldown are spent even when nothing was in the cone.
        return true;
    }

    // ---- pull --------------------------------------------------------

    static boolean pull(ServerLevel level, ServerPlayer player) {
        LivingEntity target = target(player);
        if (target == null) {
            VarynSounds.play(level, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                    "grip_release", SoundSource.PLAYERS, 0.5f, 1.3f);
            return false;  // nothing to pull: no durability spent
        }

        // The pull ends just in front of the player, with a little lift.
        Vec3 ahead = player.m_20182_().m_82549_(player.m_20154_().m_82542_(1, 0, 1).m_82490_(1.5));
        Vec3 to = ahead.m_82546_(target.m_20182_());
        double dist = to.m_82553_();
        // Speed grows with distance and caps at 2.2: 10 blocks gives 0.35 + 1.6 = 1.95, and from
        // about 11.6 blocks on it is 2.2; 0.35 upward is then added.
        Vec3 impulse = to.m_82541_().m_82490_(Math.min(2.2, 0.35 + dist * 0.16)).m_82520_(0, 0.35, 0);
        // Replaces the target's velocity outright, unlike repulse which adds to it.
        target.m_20256_(impulse);
        target.f_19864_ = true;

        CoreFx.play(level, "varyn:grip", target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0));
        VarynSounds.play(level, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(),
                "pull", SoundSource.PLAYERS, 1.1f, 1.1f);
        return true;
    }

    /** The pullable entity under the player's crosshair, if nothing blocks the line of sight. */
    @Nullable
    static LivingEntity target(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(PULL_RANGE));
        // The player's box swept 20 blocks along the look and grown by 1 bounds the entity search.
        AABB box = player.m_20191_().m_82369_(look.m_82490_(PULL_RANGE)).m_82400_(1);
        // Accepts liftable entities, or other players the player may harm, within 20 blocks (400
        // squared).
        EntityHitResult hit = ProjectileUtil
                .m_37287_(player, eye, end, box,
                        e -> VerdictCombat.liftable(e)
                                || (e instanceof Player other && other != player && player.m_7099_(other)),
                        PULL_RANGE * PULL_RANGE);
        if (hit == null) return null;

        // A block between the player and the target prevents the pull.
        BlockHitResult blocked = player.m_9236_().m_45547_(new ClipContext(eye, hit.m_82450_(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Squared distances are compared, so the block must be nearer than the entity by more than
        // 0.25 in squared terms to block the pull.
        if (blocked.m_6662_() != HitResult.Type.MISS
                && blocked.m_82450_().m_82557_(eye) < hit.m_82450_().m_82557_(eye) - 0.25) {
            return null;
        }
        return (LivingEntity) hit.m_82443_();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.wannaboss.snuffer_gauntlet.repulse")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.wannaboss.snuffer_gauntlet.pull")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.wannaboss.snuffer_gauntlet.lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
