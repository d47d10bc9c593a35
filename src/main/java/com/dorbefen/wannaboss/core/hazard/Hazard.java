/*
 * Describes one timed area hazard through shared public fields, tests whether a point lies inside
 * it, and writes it to or reads it from a FriendlyByteBuf. A static factory per shape sets the
 * position and what a, b, c and d mean, then the chained setters add timing, damage, flags and
 * motion. Time runs from start through warn, active and linger ticks. The position drifts by vx,
 * vy and vz from start, while yaw turns by spin only once warn is over.
 */
package com.dorbefen.wannaboss.core.hazard;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class Hazard {

    public int id;

    public enum Shape { CIRCLE, RING, LINE, SECTOR, LANES, CYLINDER, ORBIT, SPHERE, TETHER }

    public String arenaId = "";
    public Shape shape = Shape.CIRCLE;
    public String style = "";

    /**
     * The tick at which the warn phase begins; phase and the position methods measure time from
     * here.
     */
    public long start;
    public int warn;
    public int active;
    public int linger;

    public double x, y, z;
    // shape-specific parameters, see the factory methods
    public float a, b, c, d;
    public float yaw;
    public float spin;
    public float vx, vy, vz;
    public int anchor = -1;
    public double x2, y2, z2;
    public int anchor2 = -1;
    public int count = 8;
    public int mask;
    public float damage;
    public String damageType = "";
    public int hitInterval = 10;
    public float slack;
    public float knockback;
    public float force;
    public int flags;
    /**
     * All bits set, which is opaque white in ARGB.
     */
    public int color = 0xFFFFFFFF;
    public int seed;

    public long end() { return start + warn + active + linger; }

    public enum Phase { WARN, ACTIVE, LINGER, DONE }

    public Phase phase(long tick) {
        long t = tick - start;
        // Times before start count as WARN, so a scheduled hazard reads as warning even before it
        // begins.
        if (t < 0) return Phase.WARN;
        if (t < warn) return Phase.WARN;
        if (t < warn + active) return Phase.ACTIVE;
        if (t < warn + active + linger) return Phase.LINGER;
        return Phase.DONE;
    }

    public float phaseProgress(double time) {
        double t = time - start;
        // A zero-length phase reports full progress instead of dividing by zero. E.g. with warn 20
        // and active 40, time start+30 passes warn, leaves 10, and gives 10/40 = 0.25 of active.
        if (t < warn) return warn <= 0 ? 1f : (float) Mth.m_14008_(t / warn, 0, 1);
        t -= warn;
        if (t < active) return active <= 0 ? 1f : (float) Mth.m_14008_(t / active, 0, 1);
        t -= active;
        return linger <= 0 ? 1f : (float) Mth.m_14008_(t / linger, 0, 1);
    }

    /**
     * Each flag is its own bit, so flags combine with |, and flags(int) ORs them in.
     */
    public static final int JUMPABLE = 1, SNEAKABLE = 2, ONCE = 4, FORCE_UP = 8, DOMAIN = 16, NO_DECAL = 32;

    public boolean has(int flag) { return (flags & flag) != 0; }

    public double ox(double time, Vec3 anchorPos) {
        // Drift is zero before start because elapsed time is floored at 0; an anchor position,
        // when given, replaces the stored x.
        return (anchorPos != null ? anchorPos.f_82479_ : x) + vx * Math.max(0, time - start);
    }
    public double oy(double time, Vec3 anchorPos) {
        return (anchorPos != null ? anchorPos.f_82480_ : y) + vy * Math.max(0, time - start);
    }
    public double oz(double time, Vec3 anchorPos) {
        return (anchorPos != null ? anchorPos.f_82481_ : z) + vz * Math.max(0, time - start);
    }
    public float yawAt(double time) {
        // Spin adds no rotation until warn ends, so the warning shows the starting yaw.
        double live = Math.max(0, time - start - warn);
        return (float) (yaw + spin * live);
    }

    public float ringRadius(double time) {
        // The radius grows from a to b over the active span; e.g. a 2, b 10 and active 20 give 6
        // ten ticks into active. Math.max(1, active) keeps a zero active from dividing by zero.
        float p = (float) Mth.m_14008_((time - start - warn) / Math.max(1, active), 0, 1);
        return a + (b - a) * p;
    }

    public Vec3 orbitPos(double time, Vec3 anchorPos) {
        // Unlike yawAt, the orbit angle advances from start, warn included.
        double ang = Math.toRadians(yaw + spin * (time - start));
        return new Vec3(ox(time, anchorPos) + Math.cos(ang) * a, oy(time, anchorPos), oz(time, anchorPos) + Math.sin(ang) * a);
    }

    public boolean contains(double px, double py, double pz, double pad, double time,
                            Vec3 anchorPos, boolean airborne, boolean sneaking) {
        return contains(px, py, pz, pad, time, anchorPos, null, airborne, sneaking);
    }

    public boolean contains(double px, double py, double pz, double pad, double time,
                            Vec3 anchorPos, Vec3 b2, boolean airborne, boolean sneaking) {
        // A JUMPABLE hazard misses anyone airborne and a SNEAKABLE one misses anyone sneaking,
        // before the shape is checked.
        if (has(JUMPABLE) && airborne) return false;
        if (has(SNEAKABLE) && sneaking) return false;

        double cx = ox(time, anchorPos), cy = oy(time, anchorPos), cz = oz(time, anchorPos);
        double dx = px - cx, dz = pz - cz;
        double dy = py - cy;

        switch (shape) {
            case CIRCLE, CYLINDER -> {
                // The vertical band reaches 1 block below the centre and b above it, both widened
                // by slack. E.g. a 3 with pad 0.3 hits dx 2, dz 2, since 8 ≤ 10.89.
                if (dy < -1.0 - slack || dy > b + slack) return false;
                double r = this.a + pad;
                return dx * dx + dz * dz <= r * r;
            }
            case SPHERE -> {
                double r = this.a + pad;
                // Measures from 0.9 above py rather than from py itself.
                double fy = (py + 0.9) - cy;
                return dx * dx + fy * fy + dz * dz <= r * r;
            }
            case RING -> {
                if (dy < -1.0 - slack || dy > d + slack) return false;
                double r = ringRadius(time);
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > r + pad) return false;
                // The hit band lies within width c inside the current radius, so r 6 with c 1.5
                // hits only distances from 4.5 to 6, each edge eased by pad.
                if (dist < r - c - pad) return false;
                if (mask == 0) return true;
                double ang = Mth.m_14175_(Math.toDegrees(Math.atan2(-dx, dz)) - yawAt(time));
                if (ang < 0) ang += 360;
                // With 8 lanes each spans 45 degrees: an angle of 100 gives lane 2, and bit 2 of
                // mask decides the hit. A mask of 0 makes the whole ring hit.
                int lane = (int) (ang / (360.0 / count)) % count;
                return (mask >> lane & 1) != 0;
            }
            case LINE -> {
                if (dy < -1.5 - slack || dy > c + slack) return false;
                double yr = Math.toRadians(yawAt(time));
                // Forward is (-sin yaw, cos yaw); a player is hit from 0 to a along it and within
                // b on either side. E.g. yaw 0, dx 1, dz 5, length 8 and half-width 2 give along 5
                // and across 1, a hit.
                double fx = -Math.sin(yr), fz = Math.cos(yr);
                double along = dx * fx + dz * fz;
                if (along < -pad || along > a + pad) return false;
                double across = Math.abs(dx * fz - dz * fx);
                return across <= b + pad;
            }
            case SECTOR -> {
                if (dy < -1.0 - slack || dy > d + slack) return false;
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > a + pad || dist < c - pad) return false;
                double ang = Math.toDegrees(Math.atan2(-dx, dz));
                double diff = Mth.m_14175_(ang - yawAt(time));
                // Pad is turned into an angle at the player's distance; e.g. pad 0.5 at 4 blocks
                // adds about 7 degrees. Within 0.5 blocks of the centre, any angle passes.
                double padDeg = dist > 0.5 ? Math.toDegrees(pad / dist) : 180;
                return Math.abs(diff) <= b + padDeg;
            }
            case ORBIT -> {
                Vec3 o = orbitPos(time, anchorPos);
                double ex = px - o.f_82479_, ey = (py + 0.9) - o.f_82480_, ez = pz - o.f_82481_;
                double r = b + pad;
                return ex * ex + ey * ey + ez * ez <= r * r;
            }
            case TETHER -> {
                // A given second position b2 overrides x2, y2 and z2.
                double bx = b2 != null ? b2.f_82479_ : x2;
                double by = b2 != null ? b2.f_82480_ : y2;
                double bz = b2 != null ? b2.f_82481_ : z2;
                double sx = bx - cx, sy = by - cy, sz = bz - cz;
                double len2 = sx * sx + sy * sy + sz * sz;
                double qx = px - cx, qy = (py + 0.9) - cy, qz = pz - cz;
                // closest point on the segment between both ends
                double t = len2 < 1e-6 ? 0 : Math.max(0, Math.min(1, (qx * sx + qy * sy + qz * sz) / len2));
                double ex = qx - sx * t, ey = qy - sy * t, ez = qz - sz * t;
                double r = b + pad;
                return ex * ex + ey * ey + ez * ez <= r * r;
            }
            case LANES -> {
                if (dy < -1.0 - slack || dy > c + slack) return false;
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Unlike the outer radius, the inner radius a gets no pad.
                if (dist < a || dist > b + pad) return false;
                double ang = Mth.m_14175_(Math.toDegrees(Math.atan2(-dx, dz)) - yawAt(time));
                if (ang < 0) ang += 360;
                int lane = (int) (ang / (360.0 / count)) % count;
                return (mask >> lane & 1) != 0;
            }
        }
        return false;
    }

    public int laneOf(double px, double pz, double time) {
        // Measures from the stored x and z, with no drift or anchor, unlike contains.
        double ang = Mth.m_14175_(Math.toDegrees(Math.atan2(-(px - x), pz - z)) - yawAt(time));
        if (ang < 0) ang += 360;
        return (int) (ang / (360.0 / count)) % count;
    }

    /**
     * Writes fields in the fixed order decode reads them. damage, damageType, hitInterval, slack
     * and knockback are not written, so a decoded hazard keeps their initial values.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(id);
        buf.m_130070_(arenaId);
        buf.m_130068_(shape);
        buf.m_130070_(style);
        buf.writeLong(start);
        buf.m_130130_(warn);
        buf.m_130130_(active);
        buf.m_130130_(linger);
        buf.writeDouble(x); buf.writeDouble(y); buf.writeDouble(z);
        buf.writeFloat(a); buf.writeFloat(b); buf.writeFloat(c); buf.writeFloat(d);
        buf.writeFloat(yaw); buf.writeFloat(spin); buf.writeFloat(vx); buf.writeFloat(vy); buf.writeFloat(vz);
        // Sent shifted by one so the default -1 goes out as 0; decode subtracts the one again.
        buf.m_130130_(anchor + 1);
        buf.writeDouble(x2); buf.writeDouble(y2); buf.writeDouble(z2);
        buf.m_130130_(anchor2 + 1);
        buf.m_130130_(count);
        buf.m_130130_(mask);
        buf.writeFloat(force);
        buf.m_130130_(flags);
        buf.writeInt(color);
        buf.writeInt(seed);
    }

    public static Hazard decode(FriendlyByteBuf buf) {
        Hazard h = new Hazard();
        h.id = buf.m_130242_();
        h.arenaId = buf.m_130277_();
        h.shape = buf.m_130066_(Shape.class);
        h.style = buf.m_130277_();
        h.start = buf.readLong();
        h.warn = buf.m_130242_();
        h.active = buf.m_130242_();
        h.linger = buf.m_130242_();
        h.x = buf.readDouble(); h.y = buf.readDouble(); h.z = buf.readDouble();
        h.a = buf.readFloat(); h.b = buf.readFloat(); h.c = buf.readFloat(); h.d = buf.readFloat();
        h.yaw = buf.readFloat(); h.spin = buf.readFloat();
        h.vx = buf.readFloat(); h.vy = buf.readFloat(); h.vz = buf.readFloat();
        h.anchor = buf.m_130242_() - 1;
        h.x2 = buf.readDouble(); h.y2 = buf.readDouble(); h.z2 = buf.readDouble();
        h.anchor2 = buf.m_130242_() - 1;
        h.count = buf.m_130242_();
        h.mask = buf.m_130242_();
        h.force = buf.readFloat();
        h.flags = buf.m_130242_();
        h.color = buf.readInt();
        h.seed = buf.readInt();
        return h;
    }

    /**
     * For CIRCLE and CYLINDER, a is the radius and b the height, and contains treats both shapes
     * alike.
     */
    public static Hazard circle(double x, double y, double z, float radius, float height) {
        Hazard h = new Hazard(); h.shape = Shape.CIRCLE;
        h.x = x; h.y = y; h.z = z; h.a = radius; h.b = height; return h;
    }

    public static Hazard ring(double x, double y, double z, float r0, float r1, float width, float height) {
        Hazard h = new Hazard(); h.shape = Shape.RING;
        h.x = x; h.y = y; h.z = z; h.a = r0; h.b = r1; h.c = width; h.d = height; return h;
    }

    public static Hazard line(double x, double y, double z, float yawDeg, float length, float halfWidth, float height) {
        Hazard h = new Hazard(); h.shape = Shape.LINE;
        h.x = x; h.y = y; h.z = z; h.yaw = yawDeg; h.a = length; h.b = halfWidth; h.c = height; return h;
    }

    public static Hazard sector(double x, double y, double z, float yawDeg, float radius, float halfAngle, float inner, float height) {
        Hazard h = new Hazard(); h.shape = Shape.SECTOR;
        h.x = x; h.y = y; h.z = z; h.yaw = yawDeg; h.a = radius; h.b = halfAngle; h.c = inner; h.d = height; return h;
    }

    public static Hazard lanes(double x, double y, double z, float yawDeg, int count, int mask, float inner, float outer, float height) {
        Hazard h = new Hazard(); h.shape = Shape.LANES;
        h.x = x; h.y = y; h.z = z; h.yaw = yawDeg; h.count = count; h.mask = mask; h.a = inner; h.b = outer; h.c = height; return h;
    }

    public static Hazard cylinder(double x, double y, double z, float radius, float height) {
        Hazard h = new Hazard(); h.shape = Shape.CYLINDER;
        h.x = x; h.y = y; h.z = z; h.a = radius; h.b = height; return h;
    }

    /**
     * spin here is degrees per tick around the centre at orbit radius a, and b is the body radius
     * that contains tests.
     */
    public static Hazard orbit(double cx, double cy, double cz, float orbitRadius, float bodyRadius, float startDeg, float degPerTick) {
        Hazard h = new Hazard(); h.shape = Shape.ORBIT;
        h.x = cx; h.y = cy; h.z = cz; h.a = orbitRadius; h.b = bodyRadius; h.yaw = startDeg; h.spin = degPerTick; return h;
    }

    public static Hazard sphere(double x, double y, double z, float radius) {
        Hazard h = new Hazard(); h.shape = Shape.SPHERE;
        h.x = x; h.y = y; h.z = z; h.a = radius; return h;
    }

    public static Hazard tether(double x, double y, double z, double x2, double y2, double z2, float radius) {
        Hazard h = new Hazard(); h.shape = Shape.TETHER;
        h.x = x; h.y = y; h.z = z; h.x2 = x2; h.y2 = y2; h.z2 = z2; h.b = radius; return h;
    }

    public Hazard anchor2(int entityId) { this.anchor2 = entityId; return this; }
    public Hazard style(String s) { this.style = s; return this; }
    public Hazard timing(int warnTicks, int activeTicks, int lingerTicks) { this.warn = warnTicks; this.active = activeTicks; this.linger = lingerTicks; return this; }
    public Hazard damage(float amount, String type) { this.damage = amount; this.damageType = type; return this; }
    public Hazard interval(int ticks) { this.hitInterval = ticks; return this; }
    public Hazard knockback(float k) { this.knockback = k; return this; }
    public Hazard force(float f) { this.force = f; return this; }
    /**
     * ORs rather than replaces, so repeated calls add flags and none can be cleared through this
     * method.
     */
    public Hazard flags(int f) { this.flags |= f; return this; }
    public Hazard color(int argb) { this.color = argb; return this; }
    public Hazard drift(float x, float y, float z) { this.vx = x; this.vy = y; this.vz = z; return this; }
    public Hazard spin(float degPerTick) { this.spin = degPerTick; return this; }
    public Hazard anchor(int entityId) { this.anchor = entityId; return this; }
    public Hazard seed(int s) { this.seed = s; return this; }
    /**
     * Shares its name with the static lanes factory, but only sets count and mask on an existing
     * hazard.
     */
    public Hazard lanes(int laneCount, int laneMask) { this.count = laneCount; this.mask = laneMask; return this; }
}
