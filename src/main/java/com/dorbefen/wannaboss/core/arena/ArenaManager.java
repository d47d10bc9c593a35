/*
 * Keeps each level's arenas by id, persists them under an "arenas" list, and drives every fight
 * from sealing to cooldown. begin enrolls players standing inside and broadcasts state, activate
 * moves STARTING to ACTIVE, victory enters ENDING, and finishVictory or reset clean up and drop
 * the arena to COOLDOWN or DORMANT. tick runs a one-time recovery after load, expires cooldowns,
 * runs tickSealed on sealed arenas and drops idle ad-hoc ones. Membership changes go through join
 * and leave, which send an ArenaSyncPacket and call the ArenaType hook for the arena's boss type.
 */
package com.dorbefen.wannaboss.core.arena;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.affliction.Afflictions;
import com.dorbefen.wannaboss.core.arena.net.ArenaHeartbeatPacket;
import com.dorbefen.wannaboss.core.arena.net.ArenaSyncPacket;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.damage.CoreDamage;
import com.dorbefen.wannaboss.core.net.CoreNetwork;
import com.dorbefen.wannaboss.core.sequence.PlayerSequences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public final class ArenaManager extends SavedData {

    /**
     * Storage key under which get looks up this data.
     */
    private static final String NAME = "wannaboss_arenas";

    /**
     * Insertion order is kept, so the lookups below return the earliest-added arena when several
     * match.
     */
    private final Map<String, ArenaInstance> arenas = new LinkedHashMap<>();
    /**
     * Not saved, so every freshly loaded instance starts false and runs recovery on its first
     * tick.
     */
    private boolean recovered;
    /**
     * Consecutive tickSealed calls, per arena id, in which the boss was absent or failed its
     * check; kept in memory only.
     */
    private final Map<String, Integer> bossMissingTicks = new HashMap<>();

    /**
     * Hands load and the empty constructor, with NAME, to the level's data storage, so each level
     * has its own manager.
     */
    public static ArenaManager get(ServerLevel level) {
        return level.m_8895_().m_164861_(ArenaManager::load, ArenaManager::new, NAME);
    }

    /**
     * The id comes from boss type and centre, so repeated calls with the same def return one
     * shared instance.
     */
    public ArenaInstance getOrCreate(ArenaDef def) {
        String id = ArenaDef.idFor(def.bossType(), def.center());
        ArenaInstance a = arenas.get(id);
        if (a == null) {
            a = new ArenaInstance(id, def);
            arenas.put(id, a);
            m_77762_();
        }
        return a;
    }

    /**
     * Always makes a new ad-hoc battle instance. It probes base, base#2, base#3 and so on; a
     * probed entry that is ad hoc, unsealed and has no pending restore is replaced under its own
     * id. For example, if base and base#2 both hold sealed fights, the new arena gets base#3.
     */
    public ArenaInstance battleArena(ArenaDef def) {
        String base = ArenaDef.idFor(def.bossType(), def.center());
        String id = base;
        int n = 2;
        while (arenas.containsKey(id)) {
            ArenaInstance old = arenas.get(id);
            if (old.adHoc() && !old.state().sealed() && !old.hasPendingRestore()) {
                arenas.remove(id);
                break;
            }
            id = base + "#" + n++;
        }
        ArenaInstance a = new ArenaInstance(id, def);
        a.setAdHoc(true);
        a.setBattle(true);
        arenas.put(id, a);
        m_77762_();
        return a;
    }

    @Nullable
    public ArenaInstance byId(String id) {
        return arenas.get(id);
    }

    public Collection<ArenaInstance> all() {
        return arenas.values();
    }

    @Nullable
    public ArenaInstance ruledAt(Vec3 p, double margin) {
        for (ArenaInstance a : arenas.values()) {
            if (a.state().sealed() && !a.battle() && a.def.contains(p.f_82479_, p.f_82480_, p.f_82481_, margin)) return a;
        }
        return null;
    }

    @Nullable
    public ArenaInstance sealedAt(Vec3 p, double margin) {
        for (ArenaInstance a : arenas.values()) {
            if (a.state().sealed() && a.def.contains(p.f_82479_, p.f_82480_, p.f_82481_, margin)) return a;
        }
        return null;
    }

    @Nullable
    public ArenaInstance arenaOf(ServerPlayer p) {
        for (ArenaInstance a : arenas.values()) {
            if (a.state().sealed() && a.isParticipant(p.m_20148_())) return a;
        }
        return null;
    }

    public void remove(String id) {
        if (arenas.remove(id) != null) m_77762_();
    }

    /**
     * Starts a run for the boss and returns its run id, enrolls each eligible player within 0.5 of
     * the arena without a sound, then broadcasts the new state.
     */
    public UUID begin(ServerLevel level, ArenaInstance arena, Entity boss) {
        UUID run = arena.beginRun(boss.m_20148_(), level.m_46467_());
        for (ServerPlayer p : level.m_6907_()) {
            if (eligible(p) && arena.def.contains(p.m_20185_(), p.m_20186_(), p.m_20189_(), 0.5)) {
                join(level, arena, p, false);
            }
        }
        broadcast(arena, level);
        m_77762_();
        return run;
    }

    public void activate(ServerLevel level, ArenaInstance arena) {
        if (arena.state() != ArenaState.STARTING) return;
        arena.setState(ArenaState.ACTIVE, level.m_46467_());
        broadcast(arena, level);
    }

    public void victory(ServerLevel level, ArenaInstance arena) {
        // Ignored unless sealed and not yet ENDING, so a second victory call does not restart ENDING.
        if (!arena.state().sealed() || arena.state() == ArenaState.ENDING) return;
        arena.setState(ArenaState.ENDING, level.m_46467_());
        arena.hazards.clear(level);
        broadcast(arena, level);
    }

    /**
     * onVictory runs before cleanup, so the hook still finds the arena's entities and hazards.
     * Cleanup keeps the boss. A cooldown of zero goes straight to DORMANT. Players are notified
     * from the current participant list before endRun.
     */
    public void finishVictory(ServerLevel level, ArenaInstance arena) {
        ArenaType type = ArenaType.get(arena.def.bossType());
        type.onVictory(level, arena);
        cleanup(level, arena, false);
        long cd = type.cooldownTicks();
        arena.bumpEpoch();
        arena.setCooldownUntil(level.m_46467_() + cd);
        arena.setState(cd > 0 ? ArenaState.COOLDOWN : ArenaState.DORMANT, level.m_46467_());
        notifyLeft(level, arena, arena.participants(), ArenaSyncPacket.Reason.VICTORY);
        arena.endRun();
        bossMissingTicks.remove(arena.id);
        m_77762_();
    }

    /**
     * Unlike finishVictory this removes the boss and sets no new cooldown: a cooldown from an
     * earlier victory that has not yet passed still yields COOLDOWN, otherwise DORMANT.
     */
    public void reset(ServerLevel level, ArenaInstance arena, String reason) {
        WannabeBosses.LOGGER.info("Arena {} reset ({})", arena.id, reason);
        cleanup(level, arena, true);
        ArenaType.get(arena.def.bossType()).onReset(level, arena);
        notifyLeft(level, arena, arena.participants(), ArenaSyncPacket.Reason.RESET);
        arena.endRun();
        boolean cooling = arena.cooldownUntil() > level.m_46467_();
        arena.setState(cooling ? ArenaState.COOLDOWN : ArenaState.DORMANT, level.m_46467_());
        bossMissingTicks.remove(arena.id);
        m_77762_();
    }

    private void cleanup(ServerLevel level, ArenaInstance arena, boolean removeBoss) {
        // Sweeps a box 48 beyond the arena for ArenaBound entities tagged with this arena's id,
        // sparing the boss unless removeBoss is set.
        for (Entity e : level.m_6443_(Entity.class, arena.def.bounds(48),
                e -> e instanceof ArenaBound b
                        && arena.id.equals(b.arenaId())
                        && (removeBoss || !e.m_20148_().equals(arena.bossId())))) {
            ((ArenaBound) e).discardFromArena();
        }
        // The boss is looked up by UUID as well, so it is removed even when it is outside the
        // swept box.
        if (removeBoss && arena.bossId() != null) {
            Entity boss = level.m_8791_(arena.bossId());
            if (boss instanceof ArenaBound b) b.discardFromArena();
            else if (boss != null) boss.m_146870_();
        }
        arena.hazards.clear(level);
        arena.gauges.clear(level);
        arena.restoreAll(level);
        PlayerSequences.endAllIn(arena.id, PlayerSequences.EndReason.RESET);
        Afflictions.clearArena(arena.id);
    }

    private static boolean eligible(ServerPlayer p) {
        return p.m_6084_() && !p.m_5833_();
    }

    public void join(ServerLevel level, ArenaInstance arena, ServerPlayer p, boolean announce) {
        // When addParticipant returns false nothing is sent or called, so repeated join calls have
        // no further effect.
        if (!arena.addParticipant(p)) return;
        CoreNetwork.send(p, ArenaSyncPacket.of(arena, true, ArenaSyncPacket.Reason.JOIN));
        // Hazards and gauges are synced so a player joining mid-fight sees what already exists.
        arena.hazards.syncAllTo(p);
        arena.gauges.syncAllTo(p);
        ArenaType.get(arena.def.bossType()).onJoin(level, arena, p);
        // announce only adds a sound.
        if (announce) {
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_12326_,
                    SoundSource.PLAYERS, 0.6f, 0.5f);
        }
    }

    public void leave(ServerLevel level, ArenaInstance arena, ServerPlayer p, ArenaSyncPacket.Reason reason) {
        // Only a sequence bound to this arena is ended, but every affliction on the player is
        // cleared.
        if (!arena.removeParticipant(p.m_20148_())) return;
        PlayerSequences.Sequence seq = PlayerSequences.get(p.m_20148_());
        if (seq != null && seq.arenaId.equals(arena.id)) {
            PlayerSequences.end(p, PlayerSequences.EndReason.LEFT_FIGHT);
        }
        Afflictions.clearAll(p);
        CoreNetwork.send(p, ArenaSyncPacket.of(arena, false, reason));
        ArenaType.get(arena.def.bossType()).onLeave(level, arena, p);
    }

    /**
     * Scans every level's manager and removes the player from each arena listing them; unlike
     * leave, it neither ends sequences nor clears afflictions.
     */
    public static void leaveEverywhere(ServerPlayer p, ArenaSyncPacket.Reason reason) {
        for (ServerLevel level : p.f_8924_.m_129785_()) {
            ArenaManager m = ArenaManager.get(level);
            for (ArenaInstance a : m.arenas.values()) {
                if (a.isParticipant(p.m_20148_())) {
                    a.removeParticipant(p.m_20148_());
                    CoreNetwork.send(p, ArenaSyncPacket.of(a, false, reason));
                    ArenaType.get(a.def.bossType()).onLeave(level, a, p);
                }
            }
        }
    }

    private void notifyLeft(ServerLevel level, ArenaInstance arena, Collection<UUID> who,
                            ArenaSyncPacket.Reason reason) {
        // Iterates a copy, so changes to the participant set during sending do not disturb the
        // loop; players who cannot be found are skipped.
        for (UUID id : new ArrayList<>(who)) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(id);
            if (p != null) CoreNetwork.send(p, ArenaSyncPacket.of(arena, false, reason));
        }
    }

    /**
     * Resolves ids to players and keeps only those found and in this level; the others stay in the
     * arena's own list.
     */
    public List<ServerPlayer> participants(ServerLevel level, ArenaInstance arena) {
        List<ServerPlayer> out = new ArrayList<>(arena.participants().size());
        for (UUID id : arena.participants()) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(id);
            if (p != null && p.m_9236_() == level) out.add(p);
        }
        return out;
    }

    private void broadcast(ArenaInstance arena, ServerLevel level) {
        for (ServerPlayer p : participants(level, arena)) {
            CoreNetwork.send(p, ArenaSyncPacket.of(arena, true, ArenaSyncPacket.Reason.STATE));
        }
    }

    public void tick(ServerLevel level) {
        long now = level.m_46467_();

        // Fights that were running when the world was saved cannot be resumed.
        if (!recovered) {
            recovered = true;
            for (ArenaInstance a : arenas.values()) {
                // Sealed fights are reset outright, while unsealed arenas with a pending restore
                // only get their restore applied.
                if (a.state().sealed()) {
                    reset(level, a, "recovered after reload");
                } else if (a.hasPendingRestore()) {
                    a.restoreAll(level);
                }
            }
        }

        // Explicit iterator so idle ad-hoc arenas can be removed during the loop.
        for (var it = arenas.values().iterator(); it.hasNext(); ) {
            ArenaInstance a = it.next();

            // Cooldown expiry is checked first, so an arena can become DORMANT and be dropped in
            // the same pass.
            if (a.state() == ArenaState.COOLDOWN && now >= a.cooldownUntil()) {
                a.setState(ArenaState.DORMANT, now);
                m_77762_();
            }
            if (a.state().sealed()) {
                tickSealed(level, a, now);
            } else if (a.adHoc() && a.state() == ArenaState.DORMANT && a.participants().isEmpty()) {
                it.remove();
                m_77762_();
            }
        }
    }

    private void tickSealed(ServerLevel level, ArenaInstance a, long now) {
        Entity boss = a.bossId() == null ? null : level.m_8791_(a.bossId());
        if (boss == null || !boss.m_6084_()) {
            // Counts consecutive calls. Reset happens on the 41st call without the boss, but never
            // during ENDING, so a finished fight can end after the boss is gone.
            int missing = bossMissingTicks.merge(a.id, 1, Integer::sum);
            if (a.state() != ArenaState.ENDING && missing > 40) {
                reset(level, a, "boss missing");
                return;
            }
        } else {
            bossMissingTicks.remove(a.id);
        }

        // Copied because removeParticipant and leave change the set.
        for (UUID id : new ArrayList<>(a.participants())) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(id);
            // Players who cannot be found are dropped silently, with no packet and no hook.
            if (p == null) {
                a.removeParticipant(id);
                continue;
            }
            // The leash is wider than the entry check: 32 for battle arenas and 24 otherwise,
            // against 0 for entering.
            if (p.m_9236_() != level || !eligible(p)
                    || !a.def.contains(p.m_20185_(), p.m_20186_(), p.m_20189_(), a.battle() ? 32 : 24)) {
                leave(level, a, p, p.m_6084_() ? ArenaSyncPacket.Reason.LEFT : ArenaSyncPacket.Reason.DIED);
            }
        }

        // Non-participants strictly inside are joined silently in battle arenas. In other arenas
        // they are admitted with a sound only while ACTIVE and only if the type allows. Otherwise,
        // including during STARTING and ENDING, they are pushed out.
        for (ServerPlayer p : level.m_6907_()) {
            if (!eligible(p) || a.isParticipant(p.m_20148_())) continue;
            if (!a.def.contains(p.m_20185_(), p.m_20186_(), p.m_20189_(), 0)) continue;
            ArenaType type = ArenaType.get(a.def.bossType());
            if (a.battle()) {
                join(level, a, p, false);
            } else if (a.state() == ArenaState.ACTIVE && type.allowJoinMidFight(a, p)) {
                join(level, a, p, true);
            } else {
                pushOut(p, a);
            }
        }

        ArenaType domeType = ArenaType.get(a.def.bossType());
        // Dome rules apply only to non-battle arenas, and a type with a custom dome replaces the
        // built-in one; positions are recorded for every participant found.
        for (ServerPlayer p : participants(level, a)) {
            if (!a.battle()) {
                if (domeType.customDome()) domeType.enforceDome(level, a, p);
                else enforceDome(level, a, p);
            }
            a.paths.record(p.m_20148_(), p.m_20182_(), now);
        }

        // Hostile mobs that wander into a sealed arena are removed.
        if (now % 10 == 0 && !a.battle()) {
            // Runs on every tenth tick; ArenaBound enemies are spared, and the box hit is
            // rechecked against the exact arena shape.
            for (Entity e : level.m_6443_(Entity.class, a.def.bounds(0),
                    e -> e instanceof Enemy
                            && !(e instanceof ArenaBound))) {
                if (a.def.contains(e.m_20185_(), e.m_20186_(), e.m_20189_(), 0)) e.m_146870_();
            }
        }

        // emptySince of -1 means not empty. With LEASH_EMPTY_SECONDS at 6 the limit is 120 ticks,
        // so an arena empty since tick 1000 resets at tick 1121.
        if (a.participants().isEmpty() && a.state() != ArenaState.ENDING && !a.battle()) {
            if (a.emptySince() < 0) {
                a.setEmptySince(now);
            } else if (now - a.emptySince()
                    > 20L * CoreConfig.safe(CoreConfig.LEASH_EMPTY_SECONDS, 6)) {
                reset(level, a, "no participants left");
                return;
            }
        } else {
            a.setEmptySince(-1);
        }

        // These run only when no reset returned earlier in this call.
        a.hazards.tick(level);
        a.gauges.tick(level);
        ArenaType.get(a.def.bossType()).tick(level, a);

        // Heartbeat on every twentieth tick.
        if (now % 20 == 0) {
            ArenaHeartbeatPacket hb = new ArenaHeartbeatPacket(a.id, now);
            for (ServerPlayer p : participants(level, a)) CoreNetwork.send(p, hb);
        }
    }

    private void enforceDome(ServerLevel level, ArenaInstance a, ServerPlayer p) {
        if (p.m_21255_()) p.m_36321_();

        Vec3 c = a.def.centerVec();
        double floor = a.def.floorY();
        // A player beyond radius minus 0.6 is scaled back along the same direction to radius minus
        // 1.0. For radius 20 the limit is 19.4, so a player at distance 21 lands at 19.0. The 1e-4
        // guard avoids dividing by zero.
        double limit = a.def.radius() - 0.6;
        double dx = p.m_20185_() - c.f_82479_;
        double dz = p.m_20189_() - c.f_82481_;
        double d = Math.sqrt(dx * dx + dz * dz);
        double y = p.m_20186_();
        boolean moved = false;
        double nx = p.m_20185_(), nz = p.m_20189_(), ny = y;

        if (d > limit && d > 1.0e-4) {
            double k = (limit - 0.4) / d;
            nx = c.f_82479_ + dx * k;
            nz = c.f_82481_ + dz * k;
            moved = true;
        }
        // Above 1.5 below the dome top the player drops to 2.5 below it.
        if (y > floor + a.def.domeHeight() - 1.5) {
            ny = floor + a.def.domeHeight() - 2.5;
            moved = true;
        }
        // Fell through the floor: recall near the centre at a health cost.
        if (y < floor - 5) {
            // Overrides any earlier correction: the player goes to a random point 5 from the
            // centre, just above the floor. The penalty is a quarter of the first health value,
            // capped one below the second, and damage is dealt only when it is positive.
            double ang = level.f_46441_.m_188500_() * Math.PI * 2;
            nx = c.f_82479_ + Math.cos(ang) * 5;
            nz = c.f_82481_ + Math.sin(ang) * 5;
            ny = floor + 0.1;
            float penalty = Math.min(p.m_21233_() * 0.25f, p.m_21223_() - 1f);
            p.m_6021_(nx, ny, nz);
            p.f_19789_ = 0;
            if (penalty > 0) p.m_6469_(CoreDamage.arenaRecall(level), penalty);
            level.m_6263_(null, nx, ny, nz, SoundEvents.f_11852_, SoundSource.PLAYERS, 1f, 0.5f);
            return;
        }
        if (moved) {
            p.m_6021_(nx, ny, nz);
            p.f_19789_ = 0;
            // The sound plays only on every eighth tick, so a player held at the wall is not
            // spammed.
            if (level.m_46467_() % 8 == 0) {
                level.m_6263_(null, nx, ny, nz, SoundEvents.f_276532_, SoundSource.PLAYERS, 0.7f, 0.6f);
            }
        }
    }

    /**
     * Places the player 1.5 beyond the radius along their horizontal direction from the centre,
     * keeping height; the 0.001 floor avoids dividing by zero.
     */
    private static void pushOut(ServerPlayer p, ArenaInstance a) {
        Vec3 c = a.def.centerVec();
        double dx = p.m_20185_() - c.f_82479_;
        double dz = p.m_20189_() - c.f_82481_;
        double d = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
        double k = (a.def.radius() + 1.5) / d;
        p.m_6021_(c.f_82479_ + dx * k, p.m_20186_(), c.f_82481_ + dz * k);
    }

    /**
     * An entry that throws while loading is logged and skipped, and the rest still load; a
     * repeated id keeps the later entry.
     */
    private static ArenaManager load(CompoundTag tag) {
        ArenaManager m = new ArenaManager();
        ListTag list = tag.m_128437_("arenas", 10);
        for (int i = 0; i < list.size(); i++) {
            try {
                ArenaInstance a = ArenaInstance.load(list.m_128728_(i));
                m.arenas.put(a.id, a);
            } catch (RuntimeException e) {
                WannabeBosses.LOGGER.error("Skipping unreadable arena entry", e);
            }
        }
        return m;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (ArenaInstance a : arenas.values()) list.add(a.save());
        tag.m_128365_("arenas", list);
        return tag;
    }

    @Nullable
    public ArenaInstance atCenter(BlockPos center) {
        for (ArenaInstance a : arenas.values()) {
            if (a.def.center().equals(center)) return a;
        }
        return null;
    }
}
