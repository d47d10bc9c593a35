package com.dorbefen.wannaboss.core.client.hazard;

import com.dorbefen.wannaboss.core.client.arena.ClientArenas;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.hazard.HazardForces;
import com.dorbefen.wannaboss.core.hazard.net.HazardPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side hazard state.
 *
 * <p>Mirrors the server's hazards on each client via {@link HazardPacket}s, evicts expired
 * ones by world game time, and applies field forces to the LOCAL player each client tick.
 * Forces only apply inside an ACTIVE field of THIS player's arena.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class ClientHazards {

    /**
     * Keyed by hazard id in insertion order, so fields are listed and their forces summed in ADD
     * order. Re-adding an id replaces the field but keeps its original position.
     */
    private static final Map<Integer, Hazard> HAZARDS = new LinkedHashMap<>();

    private ClientHazards() {}

    static {
        // Drop field state when the player leaves an arena (null: leave everything).
        ClientArenas.onLeave((arena, reason) -> {
            // A null arena drops every field. Otherwise only that arena's fields go, whatever
            // their ids.
            if (arena == null) HAZARDS.clear();
            else HAZARDS.values().removeIf(h -> h.arenaId.equals(arena));
        });
    }

    /** Fields currently known on the client (ADDed and not yet REMOVEd/CLEARed). */
    public static Collection<Hazard> all() {
        // This is the live map view, not a copy. It changes as packets arrive and ticks evict
        // fields.
        return HAZARDS.values();
    }

    public static void handle(HazardPacket p) {
        switch (p.op) {
            case ADD -> HAZARDS.put(p.id, p.hazard);
            case REMOVE -> HAZARDS.remove(p.id);
            // CLEAR drops every field of one arena regardless of id. REMOVE of an unknown id does
            // nothing.
            case CLEAR -> HAZARDS.values().removeIf(h -> h.arenaId.equals(p.arenaId));
        }
    }

    /**
     * World position of a hazard's anchor entity at {@code partialTick}, or {@code null} when the hazard
     * isn't attached to an entity (or the entity isn't loaded here).
     */
    @Nullable
    public static Vec3 anchorPos(Hazard h, float partialTick) {
        // A negative anchor means the hazard is not attached to any entity.
        if (h.anchor < 0) return null;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return null;
        Entity e = mc.f_91073_.m_6815_(h.anchor);
        return e == null ? null : e.m_20318_(partialTick);
    }

    /**
     * World position of a hazard's second point — follows the entity {@link Hazard#anchor2} when that entity is
     * loaded here, else the fixed {@link Hazard#x2}/{@code y2}/{@code z2} position.
     */
    public static Vec3 anchor2Pos(Hazard h, float partialTick) {
        // With a negative anchor2, no world, or the entity not found, this falls back to the fixed
        // point, so it never returns null.
        if (h.anchor2 >= 0) {
            Minecraft mc = Minecraft.m_91087_();
            Entity partner = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(h.anchor2);
            if (partner != null) return partner.m_20318_(partialTick);
        }
        return new Vec3(h.x2, h.y2, h.z2);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Only the START phase does work, so eviction and forces run once per tick rather than
        // twice.
        if (e.phase != TickEvent.Phase.START) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || HAZARDS.isEmpty()) return;
        if (mc.m_91104_()) return;
        // World game time is the same clock that end() and phase() are evaluated against.
        long now = mc.f_91073_.m_46467_();
        // Evict fields a couple of ticks after they end.
        Iterator<Hazard> it = HAZARDS.values().iterator();
        while (it.hasNext()) if (now > it.next().end() + 2) it.remove();
        applyForces(mc.f_91074_, now);
    }

    /**
     * Push the local player by the forces of the active fields they stand in. Fields flagged with 8 also
     * cap upward speed and reset fall distance.
     */
    private static void applyForces(@Nullable LocalPlayer p, long now) {
        if (p == null || !p.m_6084_() || p.m_5833_() || p.m_150110_().f_35935_) return;
        ClientArenas.Entry arena = ClientArenas.current();
        if (arena == null) return;

        double ax = 0.0D, ay = 0.0D, az = 0.0D;
        boolean lifted = false;
        // Snapshot: iterate a copy of the current fields.
        for (Hazard h : new ArrayList<>(HAZARDS.values())) {
            // Zero-force fields and fields outside their ACTIVE phase are skipped before the
            // costlier contains test.
            if (h.force == 0f || h.phase(now) != Hazard.Phase.ACTIVE) continue;
            // Fields of other arenas never push this player, even when the player stands inside
            // their volume.
            if (!h.arenaId.equals(arena.id)) continue;
            // Partial tick 0 is used because this runs per tick, not per rendered frame.
            Vec3 anchor = anchorPos(h, 0f);
            // Interior test uses the player's position and half their bounding-box width.
            if (!h.contains(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_20205_() * 0.5, now, anchor, false, false)) continue;
            Vec3 f = HazardForces.forceAt(h, p.m_20185_(), p.m_20186_(), p.m_20189_(), h.ox(now, anchor), h.oy(now, anchor), h.oz(now, anchor));
            ax += f.f_82479_; ay += f.f_82480_; az += f.f_82481_;
            if (h.has(8)) lifted = true;
        }
        // When no field contributed, velocity and fall distance are left untouched.
        if (ax == 0.0D && ay == 0.0D && az == 0.0D) return;

        // Cap the horizontal push, and damp outward push near the arena edge.
        double append = Math.sqrt(ax * ax + az * az);
        // x and z are scaled together so the direction is kept. For example, (0.3, 0.4) has length
        // 0.5 and becomes (0.072, 0.096).
        if (append > 0.12D) { ax *= 0.12D / append; az *= 0.12D / append; }
        Vec3 c = arena.def.centerVec();
        double rx = p.m_20185_() - c.f_82479_, rz = p.m_20189_() - c.f_82481_;
        double r = Math.sqrt(rx * rx + rz * rz), edge = arena.def.radius() - r;
        // The r guard avoids dividing by zero when the player stands on the arena centre.
        if (edge <= 4.0D && r > 1.0e-4D) {
            rx /= r; rz /= r;
            double out = ax * rx + az * rz;
            // Only the outward component is reduced. Inward and tangential push pass through
            // unchanged.
            if (out > 0.0D) {
                // release rises from 0 at 1 block inside the edge to 1 at 4 blocks. At edge 2.5 it
                // is 0.5, so half the outward push is removed. Within 1 block, all of it is
                // removed.
                double release = Math.max(0.0D, (edge - 1.0D) / 3.0D);
                ax -= rx * out * (1.0D - release); az -= rz * out * (1.0D - release);
            }
        }

        var v = p.m_20184_();
        double vy = v.f_82480_ + ay;
        // Lifting fields cap the resulting upward speed.
        if (lifted) vy = Math.min(vy, 0.32D);
        p.m_20334_(v.f_82479_ + ax, vy, v.f_82481_ + az);
        if (lifted) p.f_19789_ = 0f;
    }
}
