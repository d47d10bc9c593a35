// Stand-in for Minecraft 1.20.1 (not the real game): the local player's actions (use, attack, interact), carried out on the player's server copy as the server would.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** useItemOn: RightClickBlock, then the block's use, then the held item's useOn (unless denied or sneaking with items). */
    public InteractionResult m_233732_(Player player, InteractionHand hand, BlockHitResult hit) {
        ServerPlayer sp = connection.serverPlayer();
        if (sp == null || clickCancelled(player, 1, hand)) return InteractionResult.PASS;
        BlockPos pos = hit.m_82425_();
        Level level = sp.m_9236_();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(sp, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return cancelled(event);
        ItemStack stack = sp.m_21120_(hand);
        boolean bypass = sp.m_6144_() && (!sp.m_21205_().m_41619_() || !sp.m_21206_().m_41619_());
        if (event.getUseBlock() == Event.Result.ALLOW || (event.getUseBlock() != Event.Result.DENY && !bypass)) {
            BlockState state = level.m_8055_(pos);
            InteractionResult r = state.m_60734_().m_6227_(state, level, pos, sp, hand, hit);
            if (r.consumesAction()) return r;
        }
        if (event.getUseItem() == Event.Result.DENY || stack.m_41619_() || sp.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(level, sp, hand, stack, pos, hit.m_82434_(), hit.m_82450_()));
    }

    /** useItem: RightClickItem, then the held item's use (the client's copy first, then the server's); the result stack goes back into the hand. */
    public InteractionResult m_233721_(Player player, InteractionHand hand) {
        ServerPlayer sp = connection.serverPlayer();
        if (sp == null || clickCancelled(player, 1, hand)) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(sp, hand);
        ItemStack stack = sp.m_21120_(hand);
        // An item resting on its cooldown is not used at all.
        if (!stack.m_41619_() && sp.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        if (MinecraftForge.EVENT_BUS.post(event)) return cancelled(event);
        if (stack.m_41619_()) return InteractionResult.PASS;
        // The client runs the use on its own copy first (client-only parts such as opening a screen), then the server.
        ItemStack local = player.m_21120_(hand);
        if (!local.m_41619_() && player != sp) local.use(player.m_9236_(), player, hand);
        InteractionResultHolder<ItemStack> result = stack.use(sp.m_9236_(), sp, hand);
        if (result.getObject() != stack) sp.m_21008_(hand, result.getObject());
        return result.getResult();
    }

    /** interact: EntityInteract, then the target's own interaction. */
    public InteractionResult m_105226_(Player player, Entity target, InteractionHand hand) {
        ServerPlayer sp = connection.serverPlayer();
        Entity st = serverCopy(target);
        if (sp == null || st == null || clickCancelled(player, 1, hand)) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(sp, hand, st);
        if (MinecraftForge.EVENT_BUS.post(event)) return cancelled(event);
        return st.m_6096_(sp, hand);
    }

    /** The swap-hands key: the player's server copy trades its main-hand and off-hand items. */
    public void swapHands() {
        ServerPlayer sp = connection.serverPlayer();
        if (sp == null) return;
        ItemStack off = sp.m_21120_(InteractionHand.OFF_HAND);
        sp.m_21008_(InteractionHand.OFF_HAND, sp.m_21120_(InteractionHand.MAIN_HAND));
        sp.m_21008_(InteractionHand.MAIN_HAND, off);
    }

    /** attack: the server copy of the player attacks the server copy of the target. */
    public void m_105223_(Player player, Entity target) {
        ServerPlayer sp = connection.serverPlayer();
        Entity st = serverCopy(target);
        if (sp != null && st != null && !clickCancelled(player, 0, InteractionHand.MAIN_HAND)) sp.attack(st);
    }

    /** releaseUsingItem */
    public void m_105277_(Player player) {
        ServerPlayer sp = connection.serverPlayer();
        if (sp != null) sp.releaseUsingItem();
        player.m_5810_();
    }

    /** The click behind an action (button 0 attack, 1 use) posts InteractionKeyMappingTriggered first; cancelled, it only swings the arm if asked. */
    private boolean clickCancelled(Player player, int button, InteractionHand hand) {
        KeyMapping key = button == 0 ? minecraft.f_91066_.keyAttack : minecraft.f_91066_.f_92095_;
        InputEvent.InteractionKeyMappingTriggered click = new InputEvent.InteractionKeyMappingTriggered(button, key, hand);
        if (!MinecraftForge.EVENT_BUS.post(click)) return false;
        if (click.shouldSwingHand()) player.m_6674_(hand);
        return true;
    }

    private static InteractionResult cancelled(PlayerInteractEvent event) {
        return event.getCancellationResult() != null ? event.getCancellationResult() : InteractionResult.PASS;
    }

    @Nullable private Entity serverCopy(Entity clientEntity) {
        ServerPlayer sp = connection.serverPlayer();
        return sp == null ? null : sp.m_9236_().m_6815_(clientEntity.m_19879_());
    }
}
