package com.dorbefen.wannaboss.core.realm;

import com.dorbefen.wannaboss.WannabeBosses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The single realm orchestrator. For any {@link RealmSpec} it leads a player onto a reserved
 * slot, builds the slot's content, keeps its chunks loaded, lets the spec's hooks tick for
 * the slot, frees the slot when it goes idle, sends stragglers home (back to the spot they
 * came from), and on every login re-seats a player who woke in the realm dimension (or sends
 * anyone out of it who shouldn't be there).
 *
 * <h3>Chunk ownership</h3>
 * Each occupied slot installs a ticket over the spec's ticket radius and keeps it until
 * {@link #cleanup}. It is re-ensured every tick (idempotent). A player that falls below the
 * spec's void level is handed to the spec's void hook; loose items and XP orbs are moved back
 * to a slot's rescue point.
 *
 * <h3>Slots and building</h3>
 * Slots are leased through {@link RealmSlots}. A reserved slot whose built version differs
 * from the spec's is built by a per-slot {@link BuildJob}, {@link #BLOCKS_PER_TICK} blocks a
 * tick (a rebuild first clears the old structure); the party is held back until the build
 * completes, then teleported to the arrival point.
 */
public final class RealmService {

    /** Blocks placed per tick for a slot build, so no single tick gets expensive; the party
     *  waits while the slot builds. */
    public static final int BLOCKS_PER_TICK = 6_000;
    /** Clearing budget per tick for a rebuild, so peeling the old structure off a region is
     *  amortised like building the new one. */
    private static final int CLEAR_PER_TICK = 120_000;

    /**
     * The slot index is the ticket key, so tickets of different slots stay distinct even when
     * their centers and radii coincide.
     */
    private static final TicketType<Integer> TICKET =
            TicketType.m_9462_("wannaboss_realm", Integer::compareTo);

    private RealmService() {}

    /** Per-slot orchestration state that doesn't need to survive a restart. */
    private static final Map<String, Runtime> RUNTIME = new HashMap<>();

    private static final class Runtime {
        @Nullable
        BuildJob job;
        boolean ticket;
        int ticketRadius;
        BlockPos ticketCenter;
        /** players admitted while the slot builds, in admission order; they all arrive once it's done. */
        final Map<UUID, ReturnPoint> waiting = new LinkedHashMap<>();
    }

    private static Runtime rt(RealmSpec spec, int slot) {
        // releaseTicket parses the text after the last '#' as the slot number, so this key format
        // must keep the slot index as its final part.
        return RUNTIME.computeIfAbsent(spec.id() + "#" + slot, k -> new Runtime());
    }

    // ---- leasing ----------------------------------------------------------------------

    /** Outcome of {@link #open}: a slot was reserved, none was free, or the realm level is missing. */
    public enum Result { OPENED, BUSY, NO_LEVEL }

    public record Opening(Result result, @Nullable RealmSlots.Slot slot) {}

    /** Lease a fresh slot for {@code bearer}, remembering the seal's dimension and position,
     *  and start building it if its built version is out of date. */
    public static Opening open(MinecraftServer server, RealmSpec spec, ServerPlayer bearer,
            ResourceKey<Level> sealDim, BlockPos sealPos) {
        ServerLevel realm = server.m_129880_(spec.dimension());
        if (realm == null) return new Opening(Result.NO_LEVEL, null);

        RealmSlots slots = RealmSlots.get(server);
        RealmSlots.Slot s = slots.reserve(spec, bearer.m_20148_(), realm.m_46467_());
        if (s == null) return new Opening(Result.BUSY, null);

        // Stored as the dimension's text form so openedBy can compare it with a string built the
        // same way.
        s.sealDim = sealDim.m_135782_().toString();
        s.sealPos = sealPos.m_7949_();
        slots.m_77762_();

        Runtime r = rt(spec, s.index);
        // Clears leftover waiters from an earlier lease of the same slot index, so they are not
        // teleported when this build completes.
        r.waiting.clear();
        // The ticket is installed at reservation so the build's chunks are loaded before the first
        // build step.
        ensureTicket(realm, spec, s.index, r);
        if (s.builtVersion != spec.buildVersion()) {
            // A positive builtVersion means something was built there before, so the job clears
            // the bounds first. Zero means never built, and no clear is done.
            r.job = new BuildJob(realm, spec, s.index, s.builtVersion > 0);
            WannabeBosses.LOGGER.info("[realm] {} slot {} reserved; building version {}",
                    spec.id(), s.index, spec.buildVersion());
        } else {
            r.job = null;
            s.state = RealmSlots.State.OPEN;
            WannabeBosses.LOGGER.info("[realm] {} slot {} reserved (already built)",
                    spec.id(), s.index);
        }
        return new Opening(Result.OPENED, s);
    }

    /** Admit a player onto a reserved slot. If the slot is still building, they wait and
     *  arrive the instant the build completes. */
    public static void admit(ServerPlayer p, RealmSpec spec, RealmSlots.Slot s, ReturnPoint back) {
        MinecraftServer server = p.f_8924_;
        RealmSlots slots = RealmSlots.get(server);
        slots.addMember(spec, s, p.m_20148_());
        slots.setReturn(p.m_20148_(), back);
        if (s.state == RealmSlots.State.BUILDING) {
            rt(spec, s.index).waiting.put(p.m_20148_(), back);
            // teleport on completion (handled in tick()).
            return;
        }
        arrive(server, spec, s, p);
    }

    /** Send an admitted player to the slot's arrival point. */
    private static void arrive(MinecraftServer server, RealmSpec spec, RealmSlots.Slot s, ServerPlayer p) {
        ServerLevel realm = server.m_129880_(spec.dimension());
        if (realm == null) return;
        Vec3 at = spec.arrival(s.index);
        teleport(p, realm, at, spec.arrivalYaw(), 0f);
        s.lastOccupied = realm.m_46467_();
        spec.onArrive(realm, s.index, p);
    }

    // ---- joining ----------------------------------------------------------------------

    /** Whether a player can still join a slot: it is in use, the fight has not begun
     *  ({@code FIGHT} / the content hook), and its open window hasn't run out. */
    public static boolean acceptsFollowers(MinecraftServer server, RealmSpec spec, RealmSlots.Slot s) {
        ServerLevel realm = server.m_129880_(spec.dimension());
        if (realm == null || !s.inUse() || s.state == RealmSlots.State.FIGHT) return false;
        if (spec.fightRunning(realm, s.index)) return false;
        // openUntil is exclusive: a slot stops accepting on the tick equal to it.
        return realm.m_46467_() < s.openUntil;
    }

    /** The slot whose opened seal sits at ({@code dim}, {@code sealPos}), if one is still
     *  {@linkplain #acceptsFollowers accepting}. */
    @Nullable
    public static RealmSlots.Slot openedBy(MinecraftServer server, RealmSpec spec,
            ResourceKey<Level> dim, BlockPos sealPos) {
        String d = dim.m_135782_().toString();
        for (RealmSlots.Slot s : RealmSlots.get(server).slots(spec)) {
            if (!s.inUse() || s.sealPos == null) continue;
            // Both the position and the dimension must match, so seals at the same coordinates in
            // different dimensions do not share a slot.
            if (!sealPos.equals(s.sealPos) || !d.equals(s.sealDim)) continue;
            if (acceptsFollowers(server, spec, s)) return s;
        }
        return null;
    }

    // ---- teleporting / no-fall --------------------------------------------------------

    /** Send a player back to their recorded return point and drop them from any slot. */
    public static void sendBack(ServerPlayer p) {
        MinecraftServer server = p.f_8924_;
        RealmSlots slots = RealmSlots.get(server);
        ReturnPoint back = slots.returnOf(p.m_20148_());
        slots.removeMember(p.m_20148_());
        slots.clearReturn(p.m_20148_());
        ServerLevel dest = back == null ? null : server.m_129880_(back.dimension());
        if (dest == null || back == null) {
            // no recorded return (or its dimension is gone) → fail over to the overworld
            // spawn so the player is never stranded anywhere.
            ServerLevel ow = server.m_129783_();
            BlockPos spawn = ow.m_220360_();
            // Places the player on the topmost motion-blocking, non-leaf block at spawn; the 0.5
            // offsets center them in the block.
            BlockPos top = ow.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn);
            teleport(p, ow, new Vec3(top.m_123341_() + 0.5, top.m_123342_(), top.m_123343_() + 0.5),
                    p.m_146908_(), 0f);
            return;
        }
        teleport(p, dest, back.pos(), back.yaw(), 0f);
    }

    /** Teleport after dismounting and stopping flight, resetting fall distance and motion. */
    public static void teleport(ServerPlayer p, ServerLevel dest, Vec3 at, float yaw, float pitch) {
        if (p.m_20159_()) p.m_8127_();
        if (p.m_21255_()) p.m_36321_();
        p.f_19789_ = 0f;
        p.m_20256_(Vec3.f_82478_);
        p.m_8999_(dest, at.f_82479_, at.f_82480_, at.f_82481_, yaw, pitch);
        // Fall distance is reset again after the move, so nothing gathered during the teleport
        // itself counts.
        p.f_19789_ = 0f;
        // Max keeps a longer existing value; 20 ticks is one second at the standard 20 ticks per
        // second.
        p.f_19802_ = Math.max(p.f_19802_, 20); // brief invulnerability after landing
    }

    // ---- fight window -----------------------------------------------------------------

    /** Open or close a slot's no-new-followers window (called by content when a fight
     *  starts or ends). */
    public static void setFight(MinecraftServer server, RealmSpec spec, int slot, boolean running) {
        RealmSlots slots = RealmSlots.get(server);
        RealmSlots.Slot s = slots.slot(spec, slot);
        // BUILDING slots ignore fight changes, so completing the build in tick() remains the only
        // way out of BUILDING.
        if (s == null || !s.inUse() || s.state == RealmSlots.State.BUILDING) return;
        RealmSlots.State want = running ? RealmSlots.State.FIGHT : RealmSlots.State.OPEN;
        // Entering FIGHT zeroes openUntil, so when the fight ends and the slot returns to OPEN,
        // acceptsFollowers still refuses joiners because now < 0 never holds.
        if (s.state != want) { s.state = want; if (running) s.openUntil = 0; slots.m_77762_(); }
    }

    /** Which slot an entity's current position puts it on, or -1. */
    public static int slotOf(RealmSpec spec, Entity e) {
        if (!e.m_9236_().m_46472_().equals(spec.dimension())) return -1;
        return spec.slotAt(e.m_20185_(), e.m_20189_());
    }

    // ---- cleanup ----------------------------------------------------------------------

    /** Free a slot: send its occupants home, run the content cleanup hook, sweep loose items,
     *  finish any pending build and release the slot's chunk ticket. */
    public static void cleanup(MinecraftServer server, RealmSpec spec, RealmSlots.Slot s, String reason) {
        ServerLevel realm = server.m_129880_(spec.dimension());
        RealmSlots slots = RealmSlots.get(server);
        WannabeBosses.LOGGER.info("[realm] {} slot {} cleaned up ({})", spec.id(), s.index, reason);

        Runtime r = rt(spec, s.index);
        if (realm != null) {
            // send everyone from this slot home first.
            for (ServerPlayer p : new ArrayList<>(realm.m_6907_())) {
                if (spec.slotAt(p.m_20185_(), p.m_20189_()) == s.index) sendBack(p);
            }
            try { spec.onCleanup(realm, s.index); }
            catch (RuntimeException e) { WannabeBosses.LOGGER.error(
                    "[realm] cleanup hook failed for {} slot {}", spec.id(), s.index, e); }
            // sweep the slot's loose items/orbs before releasing the chunks, recording
            // player-owned items with the remains store.
            sweepItems(realm, spec, s.index);
            // make sure the slot is fully built before the next party, so a reuse never
            // meets a half-cleared structure.
            if (r.job != null && !r.job.done()) { while (!r.job.done()) r.job.step(Integer.MAX_VALUE); s.builtVersion = spec.buildVersion(); }
            releaseTicket(realm, r);
        }
        r.job = null;
        r.waiting.clear();
        RemainsStore.get(server).slotCleaned(server, spec.id(), s.index);
        slots.free(spec, s);
    }

    /** Discard every loose item and XP orb in the slot's region; items whose owner is an
     *  online player are captured in the remains store first. */
    private static void sweepItems(ServerLevel realm, RealmSpec spec, int slot) {
        BlockPos c = spec.slotCenter(slot);
        int r = spec.slotRegion();
        // The box spans the level's full height, so items that fell below or rose above the slot
        // are swept too.
        AABB box = new AABB(c.m_123341_() - r, realm.m_141937_(), c.m_123343_() - r,
                c.m_123341_() + r, realm.m_151558_(), c.m_123343_() + r);
        RemainsStore store = RemainsStore.get(realm.m_7654_());
        long now = realm.m_46467_();
        for (ItemEntity e : realm.m_45976_(ItemEntity.class, box)) {
            Entity owner = e.m_19749_();
            if (owner instanceof ServerPlayer sp)
                store.capture(sp, spec.id(), slot, List.of(e), now);
            e.m_146870_();
        }
        for (ExperienceOrb o : realm.m_45976_(ExperienceOrb.class, box)) o.m_146870_();
    }

    // ---- the per-tick driver ----------------------------------------------------------

    static void tick(MinecraftServer server) {
        RealmSlots slots = RealmSlots.get(server);
        for (RealmSpec spec : RealmSpec.all()) {
            ServerLevel realm = server.m_129880_(spec.dimension());
            if (realm == null) continue;
            long now = realm.m_46467_();

            // snapshot who is in the realm: per-slot, and strays.
            Map<Integer, List<ServerPlayer>> inside = new HashMap<>();
            List<ServerPlayer> strays = new ArrayList<>();
            for (ServerPlayer p : new ArrayList<>(realm.m_6907_())) {
                int i = spec.slotAt(p.m_20185_(), p.m_20189_());
                // Off-slot players are also filed under -1; slot indices are never negative, so
                // that entry is never read as a slot.
                inside.computeIfAbsent(i, k -> new ArrayList<>()).add(p);
                // Only players that pass all three checks count as strays; the void check on a
                // slot skips the last of them.
                if (i < 0 && p.m_6084_() && !p.m_5833_() && !p.m_7500_()) strays.add(p);
                else if (i >= 0 && p.m_6084_() && !p.m_5833_()
                        && p.m_20186_() < spec.voidY(i)) {
                    try { spec.onVoid(realm, i, p); } catch (RuntimeException e) {
                        WannabeBosses.LOGGER.error("[realm] void hook failed", e); }
                }
            }

            // re-seat strays (in the realm dimension but off any slot).
            for (ServerPlayer p : strays) {
                RealmSlots.Slot own = slots.slotOf(spec, p.m_20148_());
                // A stray whose own slot is still building is sent home rather than onto an
                // unfinished arrival point.
                if (own != null && own.inUse() && own.state != RealmSlots.State.BUILDING) {
                    teleport(p, realm, spec.arrival(own.index), spec.arrivalYaw(), 0f);
                } else {
                    p.m_5661_(Component.m_237115_("message.wannaboss.realm.stray")
                            .m_130940_(ChatFormatting.GRAY), false);
                    sendBack(p);
                }
            }

            // per occupied slot: keep its chunks, drive the build, fire content hooks, free
            // the slot when its people have all left for long enough.
            for (RealmSlots.Slot s : slots.slots(spec)) {
                if (!s.inUse()) continue;
                Runtime r = rt(spec, s.index);
                ensureTicket(realm, spec, s.index, r); // idempotent
                List<ServerPlayer> here = inside.getOrDefault(s.index, List.of());
                // lastOccupied only moves forward while someone is on the slot, which is what the
                // idle checks below measure from.
                if (!here.isEmpty()) s.lastOccupied = now;

                if (s.state == RealmSlots.State.BUILDING) {
                    // A BUILDING slot without a job gets one here, clearing first only when a
                    // version was built before.
                    if (r.job == null) r.job = new BuildJob(realm, spec, s.index, s.builtVersion > 0);
                    r.job.step(BLOCKS_PER_TICK);
                    if (r.job.done()) {
                        s.builtVersion = spec.buildVersion();
                        s.state = RealmSlots.State.OPEN;
                        slots.m_77762_();
                        WannabeBosses.LOGGER.info("[realm] {} slot {} built ({} blocks)",
                                spec.id(), s.index, r.job.placed());
                        r.job = null;
                        // release the waiting party to the arrival point.
                        for (Map.Entry<UUID, ReturnPoint> w : new ArrayList<>(r.waiting.entrySet())) {
                            ServerPlayer p = server.m_6846_().m_11259_(w.getKey());
                            // Waiters who are offline or fail the check are skipped, but they stay
                            // party members with their return point recorded.
                            if (p != null && p.m_6084_()) arrive(server, spec, s, p);
                        }
                        r.waiting.clear();
                    }
                    // Skipping the rest of the loop also skips the idle check, so a slot is never
                    // freed for idleness while it builds.
                    continue; // no content hooks while the slot is still building
                }

                try { spec.tickSlot(realm, s.index, s); } catch (RuntimeException e) {
                    WannabeBosses.LOGGER.error("[realm] slot tick failed for {} slot {}",
                            spec.id(), s.index, e); }

                boolean fighting = s.state == RealmSlots.State.FIGHT
                        || spec.fightRunning(realm, s.index);
                // The threshold is strict, and an abandoned fight waits three times as long: with
                // idleCleanupTicks of 1200, that is 3600 ticks. The 3L keeps the product in long.
                if (here.isEmpty() && !fighting && (now - s.lastOccupied) > spec.idleCleanupTicks()) {
                    cleanup(server, spec, s, "idle");
                } else if (here.isEmpty() && fighting
                        && (now - s.lastOccupied) > spec.idleCleanupTicks() * 3L) {
                    // everyone left mid-fight: don't let a fight flag pin the slot open forever.
                    cleanup(server, spec, s, "abandoned fight");
                }
            }

            // rescue loose items/orbs every 10 ticks.
            if (now % 10 == 0) rescueFallen(realm, spec);
        }
    }

    /** Move loose items and XP orbs that fell below their slot's rescue level, or drifted off
     *  every slot, to the (nearest) slot's rescue point. */
    private static void rescueFallen(ServerLevel realm, RealmSpec spec) {
        for (Entity e : realm.m_8583_()) {
            if (!(e instanceof ItemEntity)
                    && !(e instanceof ExperienceOrb)) continue;
            // rescue loose items / orbs only.
            int i = spec.slotAt(e.m_20185_(), e.m_20189_());
            // Entities off every slot are moved whatever their height. Entities on a slot are
            // moved only below that slot's rescue level.
            if (i < 0) i = nearestSlot(spec, e.m_20185_(), e.m_20189_());
            else if (e.m_20186_() >= spec.rescueY(i)) continue;
            // nearestSlot returns -1 only when the spec has no slots.
            if (i < 0) continue;
            Vec3 to = spec.rescuePoint(i);
            e.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            e.m_20256_(Vec3.f_82478_);
            e.f_19789_ = 0f;
        }
    }

    private static int nearestSlot(RealmSpec spec, double x, double z) {
        int best = -1; double bestD = Double.MAX_VALUE;
        // All slot positions are considered, leased or not, so an item can be moved to an unused
        // slot.
        for (int i = 0; i < spec.maxSlotsEver(); i++) {
            BlockPos c = spec.slotCenter(i);
            // Squared horizontal distance is enough to compare. The strict comparison keeps the
            // lower index on a tie.
            double d = (c.m_123341_() - x) * (c.m_123341_() - x)
                    + (c.m_123343_() - z) * (c.m_123343_() - z);
            if (d < bestD) { bestD = d; best = i; }
        }
        return best;
    }

    // ---- lifecycle --------------------------------------------------------------------

    static void onServerStarted(MinecraftServer server) {
        // Runtime state does not survive a restart, so it is emptied before the in-use slots are
        // cleaned up.
        RUNTIME.clear();
        // A restart can't orphan a realm: every slot still in use is cleaned up.
        // A BUILDING slot was mid-build, so it is marked unbuilt and gets built again
        // before it's ever handed out again.
        RealmSlots slots = RealmSlots.get(server);
        for (RealmSpec spec : RealmSpec.all()) {
            for (RealmSlots.Slot s : slots.slots(spec)) {
                if (!s.inUse()) continue;
                // This must happen before cleanup, which frees the slot; otherwise the partly
                // built slot would keep its old version and count as built.
                if (s.state == RealmSlots.State.BUILDING) s.builtVersion = 0;
                cleanup(server, spec, s, "server restart");
            }
        }
    }

    static void onServerStopped() { RUNTIME.clear(); }

    static void onLogin(ServerPlayer p) {
        // first thing on coming back: deliver any remains that are due to this player.
        RemainsStore.get(p.f_8924_).deliverDue(p);
        RealmSpec spec = RealmSpec.of(p.m_9236_());
        if (spec == null) return; // logged in outside any realm — nothing to do
        RealmSlots slots = RealmSlots.get(p.f_8924_);
        int i = spec.slotAt(p.m_20185_(), p.m_20189_());
        RealmSlots.Slot s = i < 0 ? null : slots.slot(spec, i);
        // Party membership is required, so someone standing on an active slot who is not in its
        // party is sent home.
        if (s != null && s.inUse() && s.party.contains(p.m_20148_())
                && s.state != RealmSlots.State.BUILDING) {
            // one of ours, back on their slot — re-seat them.
            ServerLevel realm = p.m_284548_();
            teleport(p, realm, spec.arrival(i), spec.arrivalYaw(), 0f);
            s.lastOccupied = realm.m_46467_();
            spec.onArrive(realm, i, p);
        } else {
            // woke in the realm but shouldn't be there (or on a building slot) → home.
            sendBack(p);
            p.m_213846_(Component.m_237115_("message.wannaboss.realm.woke_elsewhere")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    static void onLeftRealm(ServerPlayer p) {
        RealmSlots slots = RealmSlots.get(p.f_8924_);
        // Only membership is dropped; the recorded return point stays.
        slots.removeMember(p.m_20148_());
    }

    // ---- chunk ownership helpers ------------------------------------------------------

    private static void ensureTicket(ServerLevel realm, RealmSpec spec, int slot, Runtime r) {
        if (r.ticket) return;
        r.ticketCenter = spec.slotCenter(slot);
        r.ticketRadius = spec.ticketRadius();
        // Center and radius are stored in the runtime so the later removal repeats exactly the
        // ticket added here, even if the spec's radius changes in the meantime.
        realm.m_7726_().m_8387_(TICKET, new ChunkPos(r.ticketCenter), r.ticketRadius, slot);
        r.ticket = true;
    }

    private static void releaseTicket(ServerLevel realm, Runtime r) {
        if (!r.ticket) return;
        // remove the exact ticket we added (same type/center/radius/key).
        int slot = -1;
        // The ticket key must equal the slot index ensureTicket used, so it is read back from this
        // runtime's map key after the last '#'. This only works while r is still held in RUNTIME.
        for (Map.Entry<String, Runtime> e : RUNTIME.entrySet()) if (e.getValue() == r) {
            slot = Integer.parseInt(e.getKey().substring(e.getKey().lastIndexOf('#') + 1)); }
        realm.m_7726_().m_8438_(TICKET, new ChunkPos(r.ticketCenter), r.ticketRadius, slot);
        r.ticket = false;
    }

    // ---- amortised, generation-aware building -----------------------------------------

    /** One slot's build queue. Two phases: first, when this is a rebuild (the structure was
     *  built before), clear the slot's build bounds to air so the new structure can never
     *  collide with the old one; then place the fresh structure from the spec. Both phases
     *  are spread over ticks by a per-tick budget. */
    static final class BuildJob {
        private final ServerLevel level;
        private final long[] positions; // packed
        private final BlockState[] states;
        private int cursor;

        // clear phase: sweep the bounding region to air before placing.
        private final boolean clearFirst;
        private boolean cleared;
        private final BlockPos min, max;
        private int clearChunkX, clearChunkZ, clearSection = Integer.MIN_VALUE;

        BuildJob(ServerLevel level, RealmSpec spec, int slot, boolean clearFirst) {
            this.level = level;
            List<Long> pos = new ArrayList<>(40_000);
            List<BlockState> st = new ArrayList<>(40_000);
            // Blocks are recorded in the order the spec emits them, and placement follows that
            // order.
            spec.build(slot, (p, s) -> { pos.add(p.m_121878_()); st.add(s); });
            this.positions = new long[pos.size()];
            for (int i = 0; i < positions.length; i++) positions[i] = pos.get(i);
            this.states = st.toArray(new BlockState[0]);
            this.clearFirst = clearFirst;
            BlockPos[] b = spec.buildBounds(slot);
            this.min = b[0]; this.max = b[1];
            // The shift by 4 floors toward negative infinity, so block -1 falls in chunk -1, where
            // division by 16 would give 0.
            this.clearChunkX = min.m_123341_() >> 4;
            this.clearChunkZ = min.m_123343_() >> 4;
            // A never-built slot has no old structure to remove, so it starts directly in the
            // placing phase.
            this.cleared = !clearFirst; // nothing to clear on a fresh (never-built) slot
        }

        /**
         * Both phases must be finished: clearing done and every recorded block placed.
         */
        boolean done() { return cleared && cursor >= positions.length; }
        int placed() { return cursor; }

        void step(int budget) {
            if (!cleared) {
                // Integer.MAX_VALUE is passed through as an unlimited clear so cleanup can drain
                // the job in one call; any other budget is replaced by CLEAR_PER_TICK, whatever
                // its size.
                clearStep(budget == Integer.MAX_VALUE ? Integer.MAX_VALUE : CLEAR_PER_TICK);
                // When clearing finishes partway through a tick, no blocks are placed until the
                // next tick, so clearing and placing never share one tick's budget.
                if (!cleared) return; // clearing takes this tick's budget; place next tick
            }
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            // The sum is taken in long because cleanup passes Integer.MAX_VALUE as the budget:
            // with cursor 10, an int sum would overflow to a negative end and place nothing, while
            // the long sum is capped at positions.length.
            int end = (int) Math.min(positions.length, (long) cursor + budget);
            // cursor persists between calls, so each step resumes where the previous one stopped.
            for (; cursor < end; cursor++) {
                m.m_122178_(BlockPos.m_121983_(positions[cursor]),
                        BlockPos.m_122008_(positions[cursor]), BlockPos.m_122015_(positions[cursor]));
                level.m_7731_(m, states[cursor], 2);
            }
        }

        /** Sweep the bounding box to air, chunk column by chunk column and section by section:
         *  an all-air section is skipped cheaply; otherwise every non-air block inside the
         *  bounds is set to air. */
        private void clearStep(int budget) {
            int work = 0;
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            BlockState air = Blocks.f_50016_.m_49966_();
            while (work < budget) {
                // Columns advance along X first, then Z; the clear ends once Z passes the last
                // chunk row of the bounds.
                if (clearChunkZ > (max.m_123343_() >> 4)) { cleared = true; return; }
                LevelChunk chunk = level.m_6325_(clearChunkX, clearChunkZ);
                // Bounds are clamped to the level's height range so the section indices stay
                // valid; the top uses height minus one because that limit is exclusive.
                int minSec = level.m_151564_(Math.max(min.m_123342_(), level.m_141937_()));
                int maxSec = level.m_151564_(Math.min(max.m_123342_(), level.m_151558_() - 1));
                // Integer.MIN_VALUE marks the start of a new column. It is reset there when a
                // column finishes, so each column restarts at its lowest section.
                if (clearSection == Integer.MIN_VALUE) clearSection = minSec;
                if (clearSection > maxSec) { // next column
                    clearSection = Integer.MIN_VALUE;
                    clearChunkX++; if (clearChunkX > (max.m_123341_() >> 4)) { clearChunkX = min.m_123341_() >> 4; clearChunkZ++; }
                    continue;
                }
                LevelChunkSection sec = chunk.m_183278_(clearSection);
                // clearSection counts sections from the bottom of the level, so its lowest world Y
                // is the level's minimum height plus 16 per section.
                int baseY = level.m_141937_() + clearSection * 16;
                if (!sec.m_188008_()) { // not already all-air
                    // clear only the cells of this section that lie inside the bounds.
                    for (int y = 0; y < 16; y++) { int wy = baseY + y; if (wy < min.m_123342_() || wy > max.m_123342_()) continue;
                        for (int z = 0; z < 16; z++) { int wz = (clearChunkZ << 4) + z; if (wz < min.m_123343_() || wz > max.m_123343_()) continue;
                            for (int x = 0; x < 16; x++) { int wx = (clearChunkX << 4) + x; if (wx < min.m_123341_() || wx > max.m_123341_()) continue;
                                if (!sec.m_62982_(x, y, z).m_60795_()) { m.m_122178_(wx, wy, wz); level.m_7731_(m, air, 18); }
                            }
                        }
                    }
                    // A section with blocks costs 4096 work and an all-air one 64, so with
                    // CLEAR_PER_TICK at 120000 a tick clears 30 non-air sections (29 leave 118784,
                    // still under budget) or about 1875 air ones. Moving to the next column costs
                    // nothing.
                    work += 16 * 16 * 16;
                } else work += 64; // skip an air section cheaply
                clearSection++;
            }
        }
    }
}
