package com.dorbefen.wannaboss.core.realm;

import com.dorbefen.wannaboss.core.fight.FightState;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ArmorStandItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.EndCrystalItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.SolidBucketItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Server-side realm hooks: lifecycle, leaving the realm, capturing drops and XP
 * as remains, the build lockdown, boat/cart and explosion cleanup, and teleport
 * and elytra limits. Every hook early-outs unless a realm's dimension is
 * involved. Ops (level 2+) in creative are exempt.
 */
@Mod.EventBusSubscriber(modid = "wannaboss")
public final class RealmEvents {
    private RealmEvents() {}

    /** An op in creative: the lockdown and the leash never apply to them. */
    private static boolean exempt(Entity e) {
        return e instanceof Player p && p.m_7500_() && p.m_20310_(2);
    }

    // --- lifecycle ---

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Server ticks fire in both phases; acting only at END runs realm logic once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no realms defined, nothing is ticked.
        if (server == null || RealmSpec.all().isEmpty()) return;
        RealmService.tick(server);
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        if (!RealmSpec.all().isEmpty()) RealmService.onServerStarted(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Runs even when no realms exist, so no realm or fight state carries over into a later
        // server start.
        RealmService.onServerStopped();
        FightState.clearAll();
    }

    // --- arriving and leaving ---

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // LOW priority lets normal-priority login handlers run first.
        if (event.getEntity() instanceof ServerPlayer p) RealmService.onLogin(p);
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        for (RealmSpec spec : RealmSpec.all()) {
            // Only a move out of a realm dimension counts. Moving between two different realms
            // counts as leaving the first.
            if (event.getFrom().equals(spec.dimension()) && !event.getTo().equals(spec.dimension())) {
                RealmService.onLeftRealm(p);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // LOWEST priority and the cancel check mean this only sees deaths that no other handler
        // prevented.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer p)) return;
        // A realm death ends the realm stay.
        if (RealmSpec.of(p.m_9236_()) != null) RealmService.onLeftRealm(p);
    }

    /** Drops of a player dying inside the realm are captured as remains instead of spilling. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDrops(LivingDropsEvent event) {
        // An empty drop list creates no remains entry.
        if (!(event.getEntity() instanceof ServerPlayer p) || event.getDrops().isEmpty()) return;
        RealmSpec spec = RealmSpec.of(p.m_9236_());
        if (spec != null) {
            // slotAt can be negative for a position outside every slot; such captures are filed
            // under slot 0.
            int slot = spec.slotAt(p.m_20185_(), p.m_20189_());
            MinecraftServer server = p.f_8924_;
            RemainsStore.get(server)
                .capture(p, spec.id(), Math.max(0, slot), event.getDrops(), p.m_9236_().m_46467_());
            // Cleared only after capture has been handed the drops, so none of them spawn in the
            // world.
            event.getDrops().clear(); // the remains hold them now
        }
    }

    /** The dropped XP joins the remains too. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onXp(LivingExperienceDropEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || event.getDroppedExperience() <= 0) return;
        RealmSpec spec = RealmSpec.of(p.m_9236_());
        if (spec != null) {
            int slot = spec.slotAt(p.m_20185_(), p.m_20189_());
            RemainsStore.get(p.f_8924_)
                .captureXp(p, spec.id(), Math.max(0, slot), event.getDroppedExperience(), p.m_9236_().m_46467_());
            // Zeroing stops the orbs from spawning; the amount is already recorded with the
            // remains.
            event.setDroppedExperience(0);
        }
    }

    // --- lockdown: nothing built or broken, exempt players aside ---

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        Entity e = event.getEntity();
        // A place event can have no entity; those placements are let through.
        if (e != null && inRealm(e) && !exempt(e)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        Player p = event.getPlayer();
        if (p != null && inRealm(p) && !exempt(p)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onToolModify(BlockEvent.BlockToolModificationEvent event) {
        // tilling, pathing and stripping change blocks too
        Player p = event.getPlayer();
        if (p != null && inRealm(p) && !exempt(p)) event.setCanceled(true);
    }

    /** Filling or emptying a bucket changes the world without a place or break event. */
    @SubscribeEvent
    public static void onBucket(FillBucketEvent event) {
        Player p = event.getEntity();
        if (inRealm(p) && !exempt(p)) event.setCanceled(true);
    }

    /**
     * Item uses that change the world without a place event — bone meal, flint &amp; steel,
     * boats, minecarts and the like — are denied before they happen. Only the item
     * classes listed in {@link #placesSomething(ItemStack)} are covered.
     */
    @SubscribeEvent
    public static void onUseOnBlock(PlayerInteractEvent.RightClickBlock event) {
        Player p = event.getEntity();
        if (!inRealm(p) || exempt(p)) return;
        if (placesSomething(event.getItemStack())) {
            // Denying the item use and cancelling the event together stop the interaction before
            // the item acts.
            event.setUseItem(Event.Result.DENY);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        Player p = event.getEntity();
        if (!inRealm(p) || exempt(p)) return;
        if (placesSomething(event.getItemStack())) event.setCanceled(true);
    }

    /** Items whose use places blocks, fluids, fire or entities. */
    private static boolean placesSomething(ItemStack s) {
        Item item = s.m_41720_();
        // instanceof also matches subclasses. An item that places things without extending one of
        // these classes is not caught.
        return item instanceof BucketItem
            || item instanceof MobBucketItem
            || item instanceof SolidBucketItem
            || item instanceof FlintAndSteelItem
            || item instanceof FireChargeItem
            || item instanceof BoatItem
            || item instanceof MinecartItem
            || item instanceof EndCrystalItem
            || item instanceof ArmorStandItem
            || item instanceof HangingEntityItem
            || item instanceof SpawnEggItem
            || item instanceof BoneMealItem;
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        Entity e = event.getEntity();
        // Catches boats and carts from any source, including ones not spawned through a player's
        // item use.
        if ((e instanceof Boat || e instanceof AbstractMinecart)
            && event.getLevel() instanceof ServerLevel l && RealmSpec.of(l) != null) {
            event.setCanceled(true); // no boats or minecarts in the realm
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel l && RealmSpec.of(l) != null) {
            // Only the block list is emptied; the explosion still goes off.
            event.getAffectedBlocks().clear(); // explosions break no blocks here
        }
    }

    // --- the leash: teleports stay within the player's slot ---

    @SubscribeEvent
    public static void onPearl(EntityTeleportEvent.EnderPearl event) {
        ServerPlayer p = event.getPlayer();
        RealmSpec spec = RealmSpec.of(p.m_9236_());
        if (spec == null || exempt(p)) return;
        int slot = spec.slotAt(p.m_20185_(), p.m_20189_());
        // A player outside every slot cannot pearl at all. Inside a slot, teleportAllowed decides
        // based on the target point.
        if (slot < 0 || !spec.teleportAllowed(slot,
                new Vec3(event.getTargetX(), event.getTargetY(), event.getTargetZ()))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onChorus(EntityTeleportEvent.ChorusFruit event) {
        // Chorus teleports are blocked outright in a realm, with no per-slot check like the one
        // for pearls.
        if (event.getEntityLiving() instanceof Player p && inRealm(p) && !exempt(p)) event.setCanceled(true);
    }

    // --- no elytra flight in the realm ---

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        // Checked at END of every player tick, so the test repeats each tick instead of happening
        // once.
        if (p.m_21255_() && inRealm(p) && !exempt(p)) p.m_36321_();
    }

    private static boolean inRealm(Entity e) {
        // A client-side level never counts as a realm.
        return e.m_9236_() instanceof ServerLevel l && RealmSpec.of(l) != null;
    }
}
