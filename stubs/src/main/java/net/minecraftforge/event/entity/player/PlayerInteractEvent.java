// Stand-in for Forge 47 (not the real thing): posted when a player right-clicks an entity, a block or the air with an item; cancelable.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;
    private final Direction face;
    private InteractionResult cancellationResult;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, Direction face) {
        super(player);
        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    public InteractionHand getHand() { return hand; }
    public ItemStack getItemStack() { return getEntity().m_21120_(hand); }
    public BlockPos getPos() { return pos; }
    public Level getLevel() { return getEntity().m_9236_(); }
    /**
     * In this stub this always returns null, because the field has no setter and no starting
     * value; Forge starts it at InteractionResult.PASS and lets listeners set it.
     */
    public InteractionResult getCancellationResult() { return cancellationResult; }

    @Cancelable
    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand, target.m_20183_(), null);
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }

    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        private final BlockHitResult hitVec;
        private Event.Result useBlock = Event.Result.DEFAULT;
        private Event.Result useItem = Event.Result.DEFAULT;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
            this(player, hand, pos, hitVec, null);
        }

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec, Direction face) {
            super(player, hand, pos, face);
            this.hitVec = hitVec;
        }

        public Event.Result getUseBlock() { return useBlock; }
        public Event.Result getUseItem() { return useItem; }
        /**
         * Forge also has setUseBlock; in this stub only the item result can be set directly, and
         * the block result changes only by canceling.
         */
        public void setUseItem(Event.Result value) { useItem = value; }

        @Override
        public void setCanceled(boolean canceled) {
            super.setCanceled(canceled);
            if (canceled) {
                useBlock = Event.Result.DENY;
                useItem = Event.Result.DENY;
            }
        }
    }

    @Cancelable
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand, player.m_20183_(), null);
        }
    }
}
