package com.dorbefen.wannaboss.itaru.entity;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.fx.ScreenPacket;
import com.dorbefen.wannaboss.core.swarm.SwarmEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Itaru's crow flock, built on {@link SwarmEntity}. The factories below set
 * up the flock's style, movement and damage.
 */
public class ItaruFlockEntity extends SwarmEntity {

    /** Last darkening time per player, to throttle the screen effect. */
    private final Map<UUID, Long> darkened = new HashMap<>();

    public ItaruFlockEntity(EntityType<? extends ItaruFlockEntity> type, Level level) {
        super(type, level);
    }

    // ---- factories ---------------------------------------------------------

    /**
     * A dive that seeks a target. In Itaru's crimson form the crows use the
     * crimson style and fire damage.
     */
    @Nullable
    public static ItaruFlockEntity dive(ServerLevel level, ItaruEntity owner, Vec3 from,
                                        Entity target, int birds, float baseDamage) {
        boolean crimson = owner.form() == 1;
        return spawn(level, owner, from, birds, crimson ? "itaru:crimson_crow" : "itaru:crow",
                1.1F,
                f -> f.seek(target, 0.42, 0.16)
                        .damage(owner.hit(baseDamage), crimson ? "itaru_fire" : "itaru", 10, 3)
                        .life(110)); // 5.5 s
    }

    /** A flock that flies along a straight lane with the given velocity. */
    @Nullable
    public static ItaruFlockEntity lane(ServerLevel level, ItaruEntity owner, Vec3 from,
                                        Vec3 direction, int birds, float baseDamage, int life) {
        // Lane flocks always use the plain crow style and damage id, whatever the owner's form,
        // and jink more (1.6 against 1.1).
        return spawn(level, owner, from, birds, "itaru:crow", 1.6F,
                f -> f.lane(direction).damage(owner.hit(baseDamage), "itaru", 10, 3).life(life));
    }

    @Nullable
    private static ItaruFlockEntity spawn(ServerLevel level, ItaruEntity owner, Vec3 from,
                                          int birds, String style, float jink, Consumer<ItaruFlockEntity> setup) {
        // Reserve up to 12 birds from the swarm budget; none left means no flock.
        int n = SwarmEntity.reserve(level, Math.min(12, birds));
        // Logged before the check, so refused reservations show up too.
        if (ItaruEntity.TRACE) WannabeBosses.LOGGER.info(
                "[itaru] flock {} birds={} at {}", style, n, from);
        if (n <= 0) return null;
        ItaruFlockEntity f = ItaruEntities.FLOCK.get().m_20615_(level);
        if (f == null) return null;
        f.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
        f.setup(n, level.f_46441_.m_188502_(), style, jink);
        f.owner(owner);
        // Tie the flock to the owner's arena run.
        f.bindArena(owner.arenaId(), owner.runId());
        // Setup runs after owner and arena are set and before the flock enters the level.
        setup.accept(f);
        level.m_7967_(f);
        return f;
    }

    // ---- style impacts -----------------------------------------------------

    @Override
    protected void onScatter() {
        if (m_9236_() instanceof ServerLevel sl) {
            CoreFx.play(sl, "itaru:flock_scatter", m_20182_());
        }
    }

    @Override
    protected void onPassThrough(ServerPlayer p) {
        // Darken the screen of a player the flock passes through, at most
        // once per 24 ticks per player.
        long now = m_9236_().m_46467_();
        // The map belongs to this flock, so each flock throttles on its own: darkened at game time
        // 100, the next is at 124 or later.
        Long last = darkened.get(p.m_20148_());
        if (last != null && now - last < 24) return;
        darkened.put(p.m_20148_(), now);
        CoreFx.screen(List.of(p), ScreenPacket.vignette(0.55F, 0x0A0708));
        CoreFx.screen(List.of(p), ScreenPacket.darkness(0.35F, 16));
    }
}
