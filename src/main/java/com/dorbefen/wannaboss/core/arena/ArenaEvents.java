package com.dorbefen.wannaboss.core.arena;

import com.dorbefen.wannaboss.core.arena.net.ArenaSyncPacket;
import com.dorbefen.wannaboss.core.config.CoreConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Arena sealing policy: ticks arenas, removes players who log out, change dimension or die, and guards
 * teleports and block edits inside arenas.
 */
@Mod.EventBusSubscriber(modid = "wannaboss")
public final class ArenaEvents {

    private ArenaEvents() {}

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per tick per server level, after the level's own tick. Client levels are
        // ignored.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        ArenaManager.get(level).tick(level);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            ArenaManager.leaveEverywhere(p, ArenaSyncPacket.Reason.LEFT);
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            ArenaManager.leaveEverywhere(p, ArenaSyncPacket.Reason.LEFT);
        }
    }

    /**
     * LOWEST priority plus the cancel check means a death that an earlier listener cancelled
     * leaves the player in the arena.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (event.isCanceled()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (victim instanceof ServerPlayer p) {
            ArenaManager.leaveEverywhere(p, ArenaSyncPacket.Reason.DIED);
        }
    }

    @SubscribeEvent
    public static void onPearl(EntityTeleportEvent.EnderPearl event) {
        handleTeleport(event, event.getPlayer());
    }

    @SubscribeEvent
    public static void onChorus(EntityTeleportEvent.ChorusFruit event) {
        // Only players are handled here; chorus teleports by other entities pass untouched.
        if (event.getEntityLiving() instanceof ServerPlayer p) {
            handleTeleport(event, p);
        }
    }

    /** Endermen and similar mobs may not teleport into a ruled arena. */
    @SubscribeEvent
    public static void onEnderEntity(EntityTeleportEvent.EnderEntity event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Vec3 target = new Vec3(event.getTargetX(), event.getTargetY(), event.getTargetZ());
        // The 2-block margin also rejects targets just outside the dome edge.
        if (ArenaManager.get(level).ruledAt(target, 2.0) != null) {
            event.setCanceled(true);
        }
    }

    /**
     * Enderpearls and chorus fruit. A player in a non-battle arena may not teleport out of it; otherwise a
     * teleport into a ruled arena that isn't ACTIVE is cancelled.
     */
    private static void handleTeleport(EntityTeleportEvent event, ServerPlayer p) {
        if (!(p.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ArenaManager m = ArenaManager.get(level);
        ArenaInstance mine = m.arenaOf(p);
        Vec3 target = new Vec3(event.getTargetX(), event.getTargetY(), event.getTargetZ());
        // A member of a non-battle arena is confined to it. Battle-mode members and players
        // outside any arena fall through to the entry check below.
        if (mine != null && !mine.battle()) {
            // Stays in the room: cancel if the target is outside it.
            if (!mine.def.contains(target.f_82479_, target.f_82480_, target.f_82481_, -0.8)) {
                event.setCanceled(true);
            }
            return;
        }
        ArenaInstance sealed = m.ruledAt(target, 1.0);
        // Teleporting into a ruled arena is allowed only while it is ACTIVE.
        if (sealed != null && sealed.state() != ArenaState.ACTIVE) {
            event.setCanceled(true);
        }
    }

    /** Block placement inside a ruled arena is blocked when the config says so; creative ops are exempt. */
    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (blocked(event.getLevel() instanceof ServerLevel l ? l : null,
                event.getEntity(), event.getPos().m_252807_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (blocked(event.getLevel() instanceof ServerLevel l ? l : null,
                event.getPlayer(), event.getPos().m_252807_())) {
            event.setCanceled(true);
        }
    }

    private static boolean blocked(ServerLevel level, Entity who, net.minecraft.world.phys.Vec3 at) {
        // Non-server levels are never guarded.
        if (level == null || !CoreConfig.safe(CoreConfig.BLOCK_BUILDING_IN_ARENA, true)) {
            return false;
        }
        // Creative-mode players with permission level 2 are exempt.
        if (who instanceof Player pl && (pl.m_7500_() && pl.m_20310_(2))) {
            return false;
        }
        // Uses a 2-block margin, so edits just outside the dome are blocked too.
        return ArenaManager.get(level).ruledAt(at, 2.0) != null;
    }
}
