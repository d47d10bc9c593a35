/*
 * Holds one arena's live and saved state, while ArenaManager drives the run lifecycle through the
 * package-private setters. beginRun draws a fresh random run id, forgets the boss and empty timer,
 * clears participants and enters STARTING. endRun resets the run fields but leaves state and epoch
 * to the caller. Temporary blocks record their first original in restoreLog, and restoreAll or
 * restoreOne write those originals back. Every log change flags the level's ArenaManager data for
 * saving, and save/load round-trip only part of the fields through NBT.
 */
package com.dorbefen.wannaboss.core.arena;

import com.dorbefen.wannaboss.core.echo.PathRecorder;
import com.dorbefen.wannaboss.core.gauge.GaugeBoard;
import com.dorbefen.wannaboss.core.hazard.HazardManager;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One arena: its definition, run state, participants, temporary block log and per-arena facilities.
 */
public final class ArenaInstance {

    public final String id;
    public final ArenaDef def;

    /**
     * Changed only through setState, which also stamps stateSince with the caller's tick.
     */
    private ArenaState state = ArenaState.DORMANT;
    private long cooldownUntil;
    private int epoch;
    /** Original states of temporarily replaced blocks, restored later; persisted with the arena. */
    private final Map<BlockPos, BlockState> restoreLog = new LinkedHashMap<>();
    /** Free-form per-arena data, persisted with the arena. */
    private CompoundTag custom = new CompoundTag();
    private boolean adHoc;
    /** Battle mode flag, independent of {@link #adHoc}; shared by everyone in the room. */
    private boolean battle;

    /**
     * Keeps players in join order and stores UUIDs only, so a player stays listed until removed
     * explicitly or the run begins or ends.
     */
    private final Set<UUID> participants = new LinkedHashSet<>();
    private UUID bossId;
    /**
     * Replaced by a random UUID in beginRun; endRun restores this same initial constant.
     */
    private UUID runId = new UUID(0L, 0L);

    /**
     * Not persisted, so after load it reads 0 until the next setState.
     */
    private long stateSince;
    /** Tick the room first went empty; -1 when occupied. */
    private long emptySince = -1L;

    public final HazardManager hazards;
    public final GaugeBoard gauges;
    /** Path recorder for this arena; cleared when a run ends, not persisted. */
    public final com.dorbefen.wannaboss.core.echo.PathRecorder paths = new com.dorbefen.wannaboss.core.echo.PathRecorder();

    /**
     * hazards and gauges receive this instance, so they are built after id and def are assigned.
     */
    public ArenaInstance(String id, ArenaDef def) {
        this.id = id;
        this.def = def;
        this.hazards = new HazardManager(this);
        this.gauges = new GaugeBoard(this);
    }

    public ArenaState state() {
        return state;
    }

    public long stateSince() {
        return stateSince;
    }

    public int epoch() {
        return epoch;
    }

    public long cooldownUntil() {
        return cooldownUntil;
    }

    public UUID runId() {
        return runId;
    }

    public UUID bossId() {
        return bossId;
    }

    /**
     * Returns the live set, so callers' changes alter the arena's membership directly.
     */
    public Set<UUID> participants() {
        return participants;
    }

    public boolean isParticipant(UUID player) {
        return participants.contains(player);
    }

    /**
     * Returns the live tag, and edits are written at the next save of the arena data.
     */
    public CompoundTag custom() {
        return custom;
    }

    public boolean adHoc() {
        return adHoc;
    }

    public void setAdHoc(boolean v) {
        this.adHoc = v;
    }

    public boolean battle() {
        return battle;
    }

    public void setBattle(boolean v) {
        this.battle = v;
    }

    // ----- transitions — package-private, written by the manager -----

    void setState(ArenaState s, long now) {
        this.state = s;
        this.stateSince = now;
    }

    /**
     * Participants are cleared here, so joining players must be added after this call, not before.
     */
    UUID beginRun(UUID boss, long now) {
        this.runId = UUID.randomUUID();
        this.bossId = boss;
        this.emptySince = -1L;
        this.participants.clear();
        setState(ArenaState.STARTING, now);
        return runId;
    }

    /**
     * State, epoch and cooldown are untouched; the manager sets those separately.
     */
    void endRun() {
        paths.clear(); // memory only
        this.bossId = null;
        this.runId = new UUID(0L, 0L);
        this.participants.clear();
        this.emptySince = -1L;
    }

    void bumpEpoch() {
        this.epoch++;
    }

    void setCooldownUntil(long t) {
        this.cooldownUntil = t;
    }

    long emptySince() {
        return emptySince;
    }

    void setEmptySince(long t) {
        this.emptySince = t;
    }

    // ----- participants -----

    public boolean addParticipant(ServerPlayer p) {
        return participants.add(p.m_20148_());
    }

    public boolean removeParticipant(UUID p) {
        return participants.remove(p);
    }

    // ----- temporary block overrides -----

    /** Place a temporary block, logging the original only the FIRST time so repeated places restore the true original. */
    public void setTemporaryBlock(ServerLevel level, BlockPos pos, BlockState state) {
        BlockPos key = pos.m_7949_();
        // putIfAbsent keeps the first-seen state: stone replaced by glass and then by ice still
        // restores stone.
        restoreLog.putIfAbsent(key, level.m_8055_(key));
        // Flag 2 sends the change to clients without neighbour updates.
        level.m_7731_(key, state, 2);
        markDirty(level);
    }

    public boolean hasPendingRestore() {
        return !restoreLog.isEmpty();
    }

    public void restoreAll(ServerLevel level) {
        if (restoreLog.isEmpty()) {
            return;
        }
        for (Map.Entry<BlockPos, BlockState> e : restoreLog.entrySet()) {
            // Flag 3 also notifies neighbours, unlike the flag 2 used by setTemporaryBlock and
            // restoreOne.
            level.m_7731_(e.getKey(), e.getValue(), 3);
        }
        // Cleared after the loop rather than during it, since removing entries inside the for-each
        // would break the iteration.
        restoreLog.clear();
        markDirty(level);
    }

    public boolean isTemporary(BlockPos pos) {
        return restoreLog.containsKey(pos);
    }

    @Nullable
    public BlockState originalAt(BlockPos pos) {
        return restoreLog.get(pos);
    }

    /** Restore ONE logged temporary block to its original; returns false if the position isn't logged. */
    public boolean restoreOne(ServerLevel level, BlockPos pos) {
        // Removing first means a logged position is dropped even while the world write happens; an
        // unlogged one leaves the world unchanged.
        BlockState original = restoreLog.remove(pos);
        if (original == null) {
            return false;
        }
        level.m_7731_(pos, original, 2);
        markDirty(level);
        return true;
    }

    // ----- persistence -----

    public void markDirty(ServerLevel level) {
        // Dirtiness is tracked on the level's ArenaManager, not per arena, so any arena change
        // flags the whole manager's data.
        ArenaManager.get(level).m_77762_();
    }

    /**
     * Participants, boss id, run id, stateSince, emptySince and paths are not written, so a loaded
     * arena starts with no run data.
     */
    CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("id", id);
        t.m_128365_("def", def.save());
        t.m_128359_("state", state.name());
        t.m_128356_("cooldownUntil", cooldownUntil);
        t.m_128405_("epoch", epoch);
        t.m_128379_("adHoc", adHoc);
        t.m_128379_("battle", battle);
        t.m_128365_("custom", custom);
        ListTag log = new ListTag();
        for (Map.Entry<BlockPos, BlockState> e : restoreLog.entrySet()) {
            CompoundTag b = new CompoundTag();
            b.m_128365_("pos", NbtUtils.m_129224_(e.getKey()));
            b.m_128365_("state", NbtUtils.m_129202_(e.getValue()));
            log.add(b);
        }
        t.m_128365_("restore", log);
        return t;
    }

    static ArenaInstance load(CompoundTag t) {
        ArenaInstance a = new ArenaInstance(t.m_128461_("id"), ArenaDef.load(t.m_128469_("def")));
        try {
            a.state = ArenaState.valueOf(t.m_128461_("state"));
        } catch (IllegalArgumentException e) {
            a.state = ArenaState.DORMANT;
        }
        a.cooldownUntil = t.m_128454_("cooldownUntil");
        a.epoch = t.m_128451_("epoch");
        a.adHoc = t.m_128471_("adHoc");
        a.battle = t.m_128471_("battle");
        a.custom = t.m_128469_("custom");
        // Type 10 is the NBT compound tag, matching the entries written by save.
        ListTag log = t.m_128437_("restore", 10);
        for (int i = 0; i < log.size(); i++) {
            CompoundTag b = log.m_128728_(i);
            // Block states are read back against the block registry.
            a.restoreLog.put(NbtUtils.m_129239_(b.m_128469_("pos")),
                    NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), b.m_128469_("state")));
        }
        return a;
    }
}
