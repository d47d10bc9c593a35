package com.dorbefen.wannaboss.varyn.ai;

import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.registry.CoreRegistries;
import com.dorbefen.wannaboss.core.segment.ArenaSegments;
import com.dorbefen.wannaboss.core.segment.SegmentEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyLayout;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Varyn's arena manipulation. The outer ring breaks and its plates orbit, one can be taken out of
 * orbit, the middle ring splits, island seams open and close, and Collapse drops a single plate.
 * All moving plates are {@link SegmentEntity} bodies stepped here from her server tick.
 */
public final class VarynField {
    /** Outer-ring plate indices that break away. */
    public static final int[] BREAKING = {0, 2, 4, 6, 8, 10, 14};

    private final VarynEntity boss;
    private final List<Orbiter> orbit = new ArrayList<>();
    private final List<Faller> falling = new ArrayList<>();
    /** Seam blocks removed for the final island drift, held so they can be restored. */
    private final Map<Integer, List<BlockPos>> finalSeams = new HashMap<>();
    private long breakAt = -1;
    private boolean outerBroken, middleSplit;

    public VarynField(VarynEntity boss) { this.boss = boss; }

    public boolean outerBroken() { return outerBroken; }

    public boolean middleSplit() { return middleSplit; }

    public int orbiting() {
        // Only plates that have not been removed are counted.
        return (int) orbit.stream().filter(o -> !o.entity.m_213877_()).count();
    }

    private record Faller(SegmentEntity entity, long start, double vy) {}

    /**
     * Field Break, phase one: warn. Each breaking plate gets a sector hazard on the floor, then
     * {@link #breakOuterRing} lifts them.
     */
    public void markOuterRing(ServerLevel level, ArenaInstance arena, int windUpTicks) {
        Vec3 c = arena.def.centerVec();
        for (int slot : BREAKING) {
            // Slots are 22.5 degrees apart, sixteen around the ring, so slot 4 gives a yaw of 0.
            float yaw = (float) (slot * 22.5 - 90.0);
            arena.hazards.add(level, Hazard.sector(c.f_82479_, arena.def.floorY(), c.f_82481_,
                    yaw, 31f, 11.25f, 22f, 2f)
                    .timing(windUpTicks, 2, 4).style("varyn:crumble").color(0xFFC9A6FF));
        }
    }

    /**
     * Field Break, phase two: the breaking plates lift off and start to orbit.
     */
    public void breakOuterRing(ServerLevel level, ArenaInstance arena, long now) {
        // This flag makes repeat calls do nothing until clear().
        if (outerBroken) return;
        outerBroken = true;
        BlockPos center = arena.def.center();
        Vec3 fcenter = arena.def.centerVec();
        Map<String, List<BlockPos>> segs = FalseSkyLayout.segments();
        // Players standing on a breaking plate are moved inward before it lifts
        for (ServerPlayer sp : level.m_45976_(ServerPlayer.class, arena.def.bounds(2.0))) {
            double ox = sp.m_20185_() - fcenter.f_82479_, oz = sp.m_20189_() - fcenter.f_82481_;
            double r = Math.sqrt(ox * ox + oz * oz);
            // Only players in the 21.5 to 32 band of the outer ring can be on a breaking plate.
            if (r < 21.5 || r > 32.0) continue;
            int plate = FalseSkyLayout.outerPlate((int) Math.floor(ox), (int) Math.floor(oz));
            for (int b : BREAKING) {
                if (plate != b) continue;
                // The player is scaled to radius 19.5 on the same bearing, e.g. at r = 26, k =
                // 0.75.
                double k = 19.5 / r;
                sp.m_6021_(fcenter.f_82479_ + ox * k, arena.def.floorY() + 0.1, fcenter.f_82481_ + oz * k);
                sp.m_20256_(Vec3.f_82478_);
            }
        }
        for (int slot : BREAKING) {
            List<BlockPos> local = segs.get("outer_" + slot);
            List<BlockPos> world = worldList(center, local);
            double ang = java.lang.Math.toRadians(slot * 22.5);
            // The anchor sits at radius 26, half a block below the floor, at the same slot angle
            // as the warning sector.
            Vec3 anchorScene = new Vec3(fcenter.f_82479_ + java.lang.Math.cos(ang) * 26.0,
                    arena.def.floorY() - 0.5, fcenter.f_82481_ + java.lang.Math.sin(ang) * 26.0);
            SegmentEntity e = ArenaSegments.lift(level, arena, CoreRegistries.SEGMENT.get(), world, anchorScene, "outer_" + slot);
            // If the lift fails, that slot simply gets no orbiter.
            if (e == null) continue;
            e.setGlow(0.35f);
            // For these slots the orbit radius is 35 or 37 and the height 7, 9.5 or 12. Direction
            // follows slot parity, and every listed slot is even.
            orbit.add(new Orbiter(e, ang, 35 + (slot % 4),
                    7 + (slot % 3) * 2.5, 0.0035 * (slot % 2 == 0 ? 1 : -1), now, anchorScene));
        }
        VarynSounds.play(level, fcenter.f_82479_, fcenter.f_82480_, fcenter.f_82481_, "world_impact",
                SoundSource.HOSTILE, 3f, 0.8f);
    }

    /** The nearest in-orbit plate to a point, removed from the orbit. */
    @Nullable public SegmentEntity takeOrbiter(Vec3 near) {
        Orbiter best = null;
        double bd = Double.MAX_VALUE;
        for (Orbiter o : orbit) {
            if (o.entity.m_213877_()) continue;
            double d = o.entity.m_20182_().m_82557_(near);
            if (d < bd) { bd = d; best = o; }
        }
        if (best == null) return null;
        // Once removed from the orbit, tick no longer moves the plate, and clear() will not
        // discard it.
        orbit.remove(best);
        return best.entity;
    }

    /** Island Facture pt.1 — the middle ring opens along the seams between its six petals. */
    public void splitMiddleRing(ServerLevel level, ArenaInstance arena, long now) {
        if (middleSplit) return;
        middleSplit = true;
        BlockPos center = arena.def.center();
        // Seams between petals: within 1.1 blocks of arc of each junction angle, middle zone only.
        List<BlockPos> gap = new ArrayList<>();
        // Coordinates are local to the arena centre. Each hit adds two blocks, the floor layer and
        // the one below.
        for (int lx = -23; lx <= 23; lx++) {
            for (int lz = -23; lz <= 23; lz++) {
                FalseSkyLayout.Zone z = FalseSkyLayout.zone(lx, lz);
                if (z != FalseSkyLayout.Zone.MIDDLE) continue;
                double a = FalseSkyLayout.angle(lx, lz);
                double r = FalseSkyLayout.r(lx, lz);
                for (int k = 0; k < 6; k++) {
                    // Junctions between petals lie at -15, 45, 105 ... degrees.
                    double start = -15 + 60 * k;
                    // This is the unsigned angular gap in 0..180 degrees, e.g. a = 350 and start =
                    // -15 give 5.
                    double d = java.lang.Math.abs(((a - start) % 360 + 540) % 360 - 180);
                    // Comparing arc length, not angle, keeps the seam about 1.1 blocks wide at
                    // every radius.
                    if (java.lang.Math.toRadians(d) * r < 1.1) {
                        gap.add(new BlockPos(lx, 0, lz).m_121955_(center));
                        gap.add(new BlockPos(lx, -1, lz).m_121955_(center)); // and the layer below
                    }
                }
            }
        }
        // Push players standing over a seam aside before the blocks go
        Vec3 fcenter = arena.def.centerVec();
        for (ServerPlayer sp : level.m_45976_(ServerPlayer.class, arena.def.bounds(2.0))) {
            BlockPos feetBlock = BlockPos.m_274561_(sp.m_20185_(), arena.def.floorY() - 1, sp.m_20189_());
            if (gap.contains(feetBlock)) {
                double dx = sp.m_20185_() - fcenter.f_82479_;
                // The push is along x only, away from the centre. A player exactly on the centre's
                // x gets only the 0.2 lift.
                sp.m_6021_(sp.m_20185_() + java.lang.Math.signum(dx) * 1.6, sp.m_20186_() + 0.2, sp.m_20189_());
            }
        }
        // Players are moved before the blocks go so no one is left standing over the opened seam.
        ArenaSegments.remove(level, arena, gap);
        CoreFx.shake(level, arena.def.centerVec(), 40, 0.6f, 20);
        VarynSounds.play(level, arena.def.centerVec().f_82479_, arena.def.floorY(), arena.def.centerVec().f_82481_,
                "crack", SoundSource.HOSTILE, 3f, 0.8f);
    }

    /** Island Facture pt.2: the inner seams are removed and kept per island until
     *  {@link #pullBack} restores them. */
    public void driftIslands(ServerLevel level, ArenaInstance arena) {
        BlockPos center = arena.def.center();
        finalSeams.clear();
        for (int lx = -13; lx <= 13; lx++) {
            for (int lz = -13; lz <= 13; lz++) {
                if (FalseSkyLayout.zone(lx, lz) != FalseSkyLayout.Zone.SEAM1) continue;
                double a = FalseSkyLayout.angle(lx, lz);
                double r = FalseSkyLayout.r(lx, lz);
                // floorMod keeps negative angles in 0..5, e.g. a = -15 gives petal 0 and a = 45
                // gives petal 1.
                int petal = java.lang.Math.floorMod((int) java.lang.Math.floor((a + 15) / 60), 6);
                // The middle angle is 15 + 60 * petal.
                double start = -15 + 60 * petal + 30; // the petal's middle angle
                double d = java.lang.Math.abs(((a - start) % 360 + 540) % 360 - 180);
                // Blocks within 1.2 blocks of arc of the petal's middle line stay in place. The
                // rest of the seam is removed and kept by petal.
                if (!(java.lang.Math.toRadians(d) * r < 1.2)) {
                    finalSeams.computeIfAbsent(petal, k -> new ArrayList<>()).add(new BlockPos(lx, 0, lz).m_121955_(center));
                    finalSeams.get(petal).add(new BlockPos(lx, -1, lz).m_121955_(center));
                }
            }
        }
        for (List<BlockPos> seam : finalSeams.values()) ArenaSegments.remove(level, arena, seam);
    }

    /** Restore the seam of the island nearest to a point, or any remaining one. */
    public void pullBack(ServerLevel level, ArenaInstance arena, Vec3 near) {
        if (finalSeams.isEmpty()) return;
        Vec3 c = arena.def.centerVec();
        double a = java.lang.Math.toDegrees(java.lang.Math.atan2(near.f_82481_ - c.f_82481_, near.f_82479_ - c.f_82479_));
        // The petal is worked out from the angle the same way as in driftIslands.
        int petal = java.lang.Math.floorMod((int) java.lang.Math.floor((a + 15) / 60), 6);
        List<BlockPos> seam = finalSeams.remove(petal);
        // If that petal's seam is already restored, any remaining one is taken. The map is known
        // to be non-empty here, so next() has an entry.
        if (seam == null) seam = finalSeams.remove(finalSeams.keySet().iterator().next());
        if (seam != null) ArenaSegments.restore(level, arena, seam);
    }

    /** Collapse — after the wind-up, one plate lifts free and falls. */
    public void collapse(ServerLevel level, ArenaInstance arena, String plate, int windUpTicks, long now) {
        List<BlockPos> local = FalseSkyLayout.segments().get(plate);
        if (local == null) return;
        BlockPos center = arena.def.center();
        List<BlockPos> world = worldList(center, local);
        double sx = 0, sz = 0;
        // The anchor is the centroid of the block centres, half a block below the floor.
        for (BlockPos p : world) { sx += p.m_123341_() + 0.5; sz += p.m_123343_() + 0.5; }
        Vec3 anchor = new Vec3(sx / world.size(), arena.def.floorY() - 0.5, sz / world.size());
        // Blocks and anchor are fixed now; the lift itself happens after the wind-up.
        boss.later(windUpTicks, b -> {
            SegmentEntity e = ArenaSegments.lift(level, arena, CoreRegistries.SEGMENT.get(), world, anchor, plate);
            if (e != null) falling.add(new Faller(e, level.m_46467_(), 0));
            VarynSounds.play(level, anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, "crack",
                    SoundSource.HOSTILE, 2.4f, 0.9f);
        });
    }

    static BlockPos world(BlockPos center, BlockPos local) {
        return center.m_7918_(local.m_123341_(), local.m_123342_(), local.m_123343_());
    }

    static List<BlockPos> worldList(BlockPos center, List<BlockPos> local) {
        List<BlockPos> out = new ArrayList<>(local.size());
        for (BlockPos p : local) out.add(world(center, p));
        return out;
    }

    /** Once per server tick: step the orbiting and the falling plates. */
    public void tick(ServerLevel level, ArenaInstance arena, long now) {
        Vec3 c = arena.def.centerVec();
        for (Orbiter o : orbit) {
            if (o.entity.m_213877_()) continue;
            // Ease out to the orbit (cubic smoothstep) over 60 ticks from the lift.
            long since = now - o.born;
            // The ease runs from 0 to 1 over 60 ticks, e.g. 30 ticks in gives e = 0.5 and a
            // smoothstep of 0.5.
            double e = java.lang.Math.min(1.0, since / 60.0);
            double ease = e * e * (3.0 - 2.0 * e);
            if (since > 30) o.angle += o.speed; // start circling after 30 ticks
            // rBase is the lift point's horizontal distance from the centre, so the radius eases
            // from there, e.g. 26, out to 35 or 37.
            double rBase = o.origin.m_82554_(new Vec3(c.f_82479_, o.origin.f_82480_, c.f_82481_));
            double r = rBase + (o.radius - rBase) * ease;
            double y = o.origin.f_82480_ + o.height * ease + java.lang.Math.sin(now * 0.03 + o.radius) * 0.4 * ease;
            o.entity.m_6034_(c.f_82479_ + java.lang.Math.cos(o.angle) * r,
                    y,
                    c.f_82481_ + java.lang.Math.sin(o.angle) * r);
            // A wobble that grows in with the ease.
            float spin = (float) (java.lang.Math.sin(now * 0.02 + o.radius) * 6 * ease);
            // Yaw follows how far the plate has travelled round from its lift angle, so it turns
            // with its orbit.
            o.entity.setPose((float) (-java.lang.Math.toDegrees(o.angle - o.angle0)), spin,
                    (float) (java.lang.Math.cos(now * 0.017) * 4 * ease));
        }
        Iterator<Faller> it = falling.iterator();
        while (it.hasNext()) {
            Faller f = it.next();
            if (f.entity.m_213877_()) { it.remove(); continue; }
            long t = now - f.start;
            Vec3 p = f.entity.m_20182_();
            // Each tick drops the plate 0.03 * t, so the drop grows every tick and reaches about
            // 75 blocks by t = 70.
            f.entity.m_6034_(p.f_82479_, p.f_82480_ - 0.03 * t, p.f_82481_);
            // A tumble accelerating as it falls.
            f.entity.setPose(0f, t * 0.6f, t * 0.3f);
            // After 70 ticks the plate is discarded and no longer tracked.
            if (t > 70) { f.entity.discardFromArena(); it.remove(); }
        }
    }

    public void clear() {
        // Only plates still present are discarded; taken orbiters are no longer in this list.
        for (Orbiter o : orbit) if (!o.entity.m_213877_()) o.entity.discardFromArena();
        orbit.clear();
        for (Faller f : falling) if (!f.entity.m_213877_()) f.entity.discardFromArena();
        falling.clear();
        finalSeams.clear();
        // Resetting the flags lets the break and the split run again.
        middleSplit = outerBroken = false;
    }

    /** An in-orbit plate. */
    private static final class Orbiter {
        final SegmentEntity entity;
        /**
         * angle advances with the orbit; angle0 keeps the start for the pose yaw.
         */
        double angle;
        final double angle0;
        final double radius, height, speed;
        final long born;
        /** Where it was lifted; it eases out to its orbit from here. */
        final Vec3 origin;
        Orbiter(SegmentEntity entity, double startAngle, double radius, double height, double speed,
                long born, Vec3 origin) {
            this.entity = entity; this.angle = startAngle; this.angle0 = startAngle;
            this.radius = radius; this.height = height; this.speed = speed; this.born = born;
            this.origin = origin;
        }
    }
}
