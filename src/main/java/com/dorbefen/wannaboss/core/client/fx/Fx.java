/*
 * Pools short-lived visual effect records so effects reuse objects instead of allocating them.
 * Sprites, rings and beams live in arrays that are scanned from a rotating cursor for a dead slot.
 * When no slot is free, the caller gets a shared dummy that sits in no array, so tick and the
 * accessors never reach it. Trails live in a map by long key and are swept once stale. tick ages
 * every live record once and kills those whose age reaches life; the package-private accessors
 * expose the arrays and trail map to package code.
 */
package com.dorbefen.wannaboss.core.client.fx;

import com.dorbefen.wannaboss.core.config.CoreConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * The fx pool: pre-allocated records in four kinds —
 * {@link Sprite} (the particle), {@link Ring} (expanding annulus), {@link Beam}
 * and {@link Trail} (sampled ribbon) — reused instead of allocated per effect.
 */
public final class Fx {

    private Fx() {
    }

    /** How a sprite is faced. */
    public enum Mode {
        BILLBOARD, GROUND, ORIENTED, AXIS
    }

    /**
     * One sprite. A nested public class, not a record: the pool recycles
     * instances.
     */
    public static final class Sprite {
        /**
         * Set only by the allocators and cleared by tick on expiry or by clearAll; being
         * package-private, it can't be flipped from outside the package.
         */
        boolean alive;
        public SpriteSheet sheet;

        public double x, y, z;
        /** Position at the last tick, for partial-tick interpolation. */
        public double px, py, pz;
        /**
         * Added each tick to the position, or to the follow offset while the followed entity is
         * found, after gravity and drag are applied.
         */
        public float vx, vy, vz;
        /** Per-tick multiplicative drag applied to velocity. */
        public float drag = 1f;
        /** Downward accel per tick (world y). */
        public float gravity;
        /** Overall scale; {@code sizeEnd >= 0} gives an end size. */
        public float size = 1f;
        public float sizeEnd = -1f;
        /** Width/height ratio. */
        public float stretch = 1f;
        /** Rotation and per-tick spin. */
        public float rot, spin;

        /**
         * Field initializers only apply when ensureCapacity builds a new Sprite; a recycled slot
         * gets its defaults from reset, so the two must agree.
         */
        public int color = 0xFFFFFFFF;
        public float fadeIn = 0.0f, fadeOut = 0.25f;

        public float age;
        /**
         * With life 20 the sprite moves on 19 ticks; on the 20th tick age reaches 20 and it dies
         * before the movement step.
         */
        public float life = 20f;
        public Mode mode = Mode.BILLBOARD;

        /** Orientation vectors for {@code ORIENTED} and {@code AXIS}. */
        public float nx, ny = 1f, nz, ux, uy, uz = 1f;

        public boolean fitLife;
        public int frameOffset;

        /** Id of the entity to move with, and the offset from it. */
        public int follow = -1;
        /**
         * While the followed entity is found, velocity moves this offset rather than the position;
         * if the lookup gives null, the sprite drifts from its last position and the offset stays
         * as it was.
         */
        public double fx, fy, fz;

        /**
         * Leaves sizeEnd untouched, so an end size set earlier still applies.
         */
        public Sprite size(float s) {
            this.size = s;
            return this;
        }

        public Sprite size(float a, float b) {
            this.size = a;
            this.sizeEnd = b;
            return this;
        }

        public Sprite stretch(float s) {
            this.stretch = s;
            return this;
        }

        /**
         * Clamped to at least 1 so a zero or negative life still gives one tick before tick's age
         * >= life check kills it.
         */
        public Sprite life(float t) {
            this.life = Math.max(1f, t);
            return this;
        }

        public Sprite color(int argb) {
            this.color = argb;
            return this;
        }

        /**
         * Doubles are narrowed to the float velocity fields.
         */
        public Sprite vel(double ax, double ay, double az) {
            this.vx = (float) ax;
            this.vy = (float) ay;
            this.vz = (float) az;
            return this;
        }

        public Sprite drag(float d) {
            this.drag = d;
            return this;
        }

        public Sprite gravity(float g) {
            this.gravity = g;
            return this;
        }

        /**
         * Spin is added to rot once per tick in tick.
         */
        public Sprite rot(float start, float spin) {
            this.rot = start;
            this.spin = spin;
            return this;
        }

        public Sprite fade(float in, float out) {
            this.fadeIn = in;
            this.fadeOut = out;
            return this;
        }

        public Sprite fitLife() {
            this.fitLife = true;
            return this;
        }

        public Sprite frame(int offset) {
            this.frameOffset = offset;
            return this;
        }

        public Sprite ground() {
            this.mode = Mode.GROUND;
            return this;
        }

        public Sprite oriented(float onx, float ony, float onz, float oux, float ouy, float ouz) {
            this.mode = Mode.ORIENTED;
            this.nx = onx;
            this.ny = ony;
            this.nz = onz;
            this.ux = oux;
            this.uy = ouy;
            this.uz = ouz;
            return this;
        }

        /**
         * Only the n vector is written; ux, uy, uz keep their values, which are 0, 0, 1 after
         * reset.
         */
        public Sprite axis(float vx, float vy, float vz) {
            this.mode = Mode.AXIS;
            this.nx = vx;
            this.ny = vy;
            this.nz = vz;
            return this;
        }

        /**
         * Move with {@code target} from now on. The offset is measured now
         * and re-applied to the target's live position each tick.
         */
        public Sprite follow(Entity target) {
            // The offset is taken from the sprite's current x, y, z. While the entity is found,
            // tick recomputes the position from the entity, so later direct writes to x, y, z are
            // overwritten.
            this.follow = target.m_19879_();
            this.fx = x - target.m_20185_();
            this.fy = y - target.m_20186_();
            this.fz = z - target.m_20189_();
            return this;
        }
    }

    /** An expanding ring at a point in space. */
    public static final class Ring {
        boolean alive;
        public SpriteSheet sheet;
        public double x, y, z;
        public float r0, r1, width = 0.6f;
        public float age;
        public float life = 20f;
        public int color = -1;
        /** Tilt out of the horizontal plane. */
        public float tiltX, tiltZ;
        public boolean shrinkWidth = true;

        public Ring life(float t) {
            this.life = Math.max(1f, t);
            return this;
        }

        public Ring color(int argb) {
            this.color = argb;
            return this;
        }

        public Ring width(float w) {
            this.width = w;
            return this;
        }

        /**
         * Angles are stored as given, in degrees, with no conversion.
         */
        public Ring tilt(float tipDeg, float rollDeg) {
            this.tiltX = tipDeg;
            this.tiltZ = rollDeg;
            return this;
        }
    }

    /** A textured beam between two points. */
    public static final class Beam {
        boolean alive;
        public SpriteSheet sheet;
        public double x0, y0, z0, x1, y1, z1;
        public float width = 0.5f;
        public float age;
        public float life = 10f;
        /** UV scroll speed along the beam. */
        public float scroll = 0.08f;
        public int color = -1;
        public int followA = -1;
        public int followB = -1;

        public Beam life(float t) {
            this.life = Math.max(1f, t);
            return this;
        }

        public Beam color(int argb) {
            this.color = argb;
            return this;
        }

        public Beam width(float w) {
            this.width = w;
            return this;
        }

        public Beam scroll(float s) {
            this.scroll = s;
            return this;
        }
    }

    /**
     * A ribbon: the sampled path of a point. Keyed — {@link Fx#trail} returns
     * the same instance for the same key. Holds at most {@link #CAP} samples.
     */
    public static final class Trail {
        /**
         * Once 32 samples are held, each push overwrites the oldest.
         */
        static final int CAP = 32;

        public SpriteSheet sheet;
        /** Ring buffer; {@link #head} is the newest sample. */
        public final double[] xs = new double[CAP], ys = new double[CAP], zs = new double[CAP];
        public final float[] ws = new float[CAP], ts = new float[CAP];
        public int head, count;
        public int color = -1;
        public float life = 6f;

        long lastPush = Long.MIN_VALUE;
        float lastTouched;

        public void push(double x, double y, double z, float width, float time) {
            // head advances before writing, so a fresh trail's first sample lands at index 1;
            // after 3 pushes head is 3, count is 3, and samples sit at 1 to 3, the oldest at (head
            // - count + 1 + CAP) % CAP.
            head = (head + 1) % CAP;
            xs[head] = x;
            ys[head] = y;
            zs[head] = z;
            ws[head] = width;
            ts[head] = time;
            count = Math.min(CAP, count + 1);
            // tick compares this with the world's game time and drops the trail once the gap
            // exceeds life + 40, e.g. 46 ticks for the default life of 6.
            lastTouched = time;
        }
    }

    /**
     * Starts empty and is sized on the first sprite call.
     */
    private static Sprite[] sprites = new Sprite[0];
    private static final Ring[] RINGS = new Ring[160];
    private static final Beam[] BEAMS = new Beam[96];
    private static final Map<Long, Trail> TRAILS = new HashMap<>();

    /**
     * Each scan starts just past the last slot handed out, so allocation rotates through the array
     * instead of always reusing the lowest dead slot.
     */
    private static int spriteCursor, ringCursor, beamCursor;

    /** Throwaways for when the live pool is full. Never drawn. */
    private static final Sprite DUMMY_SPRITE = new Sprite();
    private static final Ring DUMMY_RING = new Ring();
    private static final Beam DUMMY_BEAM = new Beam();

    static {
        for (int i = 0; i < RINGS.length; i++) RINGS[i] = new Ring();
        for (int i = 0; i < BEAMS.length; i++) BEAMS[i] = new Beam();
    }

    private static void ensureCapacity() {
        int cap = CoreConfig.safe(CoreConfig.MAX_SPRITES, 1200);
        if (sprites.length == cap) return;
        Sprite[] n = new Sprite[cap];
        // Grows or shrinks in place: sprites below the new cap are kept, live ones included, while
        // those at or above it are dropped even if alive.
        for (int i = 0; i < cap; i++) n[i] = i < sprites.length ? sprites[i] : new Sprite();
        sprites = n;
        spriteCursor = 0;
    }

    /** Allocate and initialize one sprite. */
    public static Sprite sprite(SpriteSheet sheet, double x, double y, double z) {
        ensureCapacity();
        for (int n = 0; n < sprites.length; n++) {
            // The cursor may equal the length after the last slot is used; with 1200 slots and i =
            // 1199 it becomes 1200, and the next scan starts at 1200 % 1200 = 0.
            int i = (spriteCursor + n) % sprites.length;
            Sprite s = sprites[i];
            if (!s.alive) {
                spriteCursor = i + 1;
                // reset does not clear sheet or the follow offset; the offset goes unused because
                // follow is reset to -1.
                reset(s);
                s.alive = true;
                s.sheet = sheet;
                // The previous position is set equal to the new one so interpolation doesn't sweep
                // from the slot's former position.
                s.px = s.x = x;
                s.py = s.y = y;
                s.pz = s.z = z;
                return s;
            }
        }
        return DUMMY_SPRITE; // pool full
    }

    private static void reset(Sprite s) {
        s.vx = s.vy = s.vz = 0;
        s.drag = 1;
        s.gravity = 0;
        s.size = 1;
        s.sizeEnd = -1;
        s.stretch = 1;
        s.rot = s.spin = 0;
        s.color = 0xFFFFFFFF;
        s.fadeIn = 0.0f;
        s.fadeOut = 0.25f;
        s.age = 0;
        s.life = 20f;
        s.mode = Mode.BILLBOARD;
        s.nx = s.nz = s.ux = s.uy = 0;
        s.ny = s.uz = 1;
        s.fitLife = false;
        s.follow = -1;
        s.frameOffset = 0;
    }

    /** Allocate a ring, untilted by default. */
    public static Ring ring(SpriteSheet sheet, double x, double y, double z, float r0, float r1) {
        for (int n = 0; n < RINGS.length; n++) {
            int i = (ringCursor + n) % RINGS.length;
            Ring r = RINGS[i];
            if (!r.alive) {
                ringCursor = i + 1;
                r.alive = true;
                r.sheet = sheet;
                r.x = x;
                r.y = y;
                r.z = z;
                r.r0 = r0;
                r.r1 = r1;
                r.width = 0.6f;
                r.age = 0;
                r.life = 20f;
                r.color = 0xFFFFFFFF;
                // Uses the builder to zero both tilt angles, the same as the defaults on a new
                // Ring.
                r.tilt(0, 0);
                r.shrinkWidth = true;
                return r;
            }
        }
        return DUMMY_RING;
    }

    public static Beam beam(SpriteSheet sheet, double x0, double y0, double z0, double x1, double y1, double z1) {
        for (int n = 0; n < BEAMS.length; n++) {
            int i = (beamCursor + n) % BEAMS.length;
            Beam b = BEAMS[i];
            if (!b.alive) {
                beamCursor = i + 1;
                b.alive = true;
                b.sheet = sheet;
                b.x0 = x0;
                b.y0 = y0;
                b.z0 = z0;
                b.x1 = x1;
                b.y1 = y1;
                b.z1 = z1;
                b.width = 0.5f;
                b.age = 0;
                b.life = 10f;
                b.scroll = 0.08f;
                b.color = 0xFFFFFFFF;
                b.followA = b.followB = -1;
                return b;
            }
        }
        return DUMMY_BEAM;
    }

    /**
     * The trail keyed {@code key} — created on first touch, reused after.
     * Stale trails are swept in {@link #tick}.
     */
    public static Trail trail(long key, SpriteSheet sheet) {
        Trail t = TRAILS.get(key);
        if (t == null) {
            // The check allows an insert at size 64, so up to 65 trails are tracked. Past that,
            // each call returns a new unmapped Trail, so its samples are lost by the next call and
            // never reach trails().
            if (TRAILS.size() > 64) return new Trail(); // over the cap: untracked
            t = new Trail();
            TRAILS.put(key, t);
        }
        t.sheet = sheet;
        return t;
    }

    /** Advance every live record one tick. */
    static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        for (Sprite s : sprites) {
            if (!s.alive) continue;
            s.px = s.x;
            s.py = s.y;
            s.pz = s.z;
            s.age += 1f;
            if (s.age >= s.life) {
                s.alive = false;
                continue;
            }
            // Gravity is applied before drag, so it is damped the same tick: vy 0, gravity 0.04
            // and drag 0.9 give vy -0.036.
            s.vy -= s.gravity;
            s.vx *= s.drag;
            s.vy *= s.drag;
            s.vz *= s.drag;
            // A followed entity is only looked up when a world is loaded; with no world the sprite
            // moves by velocity alone.
            Entity e = s.follow >= 0 && mc.f_91073_ != null
                    ? mc.f_91073_.m_6815_(s.follow) : null;
            if (e != null) {
                // Velocity moves the offset from the followed entity.
                s.fx += s.vx;
                s.fy += s.vy;
                s.fz += s.vz;
                s.x = e.m_20185_() + s.fx;
                s.y = e.m_20186_() + s.fy;
                s.z = e.m_20189_() + s.fz;
            } else {
                s.x += s.vx;
                s.y += s.vy;
                s.z += s.vz;
            }
            s.rot += s.spin;
        }
        for (Ring r : RINGS) {
            if (!r.alive) continue;
            if (++r.age >= r.life) r.alive = false;
        }
        for (Beam b : BEAMS) {
            if (!b.alive) continue;
            if (++b.age >= b.life) b.alive = false;
        }
        // With no world, now is 0, so trails touched at a positive time give a negative gap and
        // none are swept.
        float now = mc.f_91073_ == null ? 0f : mc.f_91073_.m_46467_();
        // removeIf on the values view removes the matching map entries.
        TRAILS.values().removeIf(t -> now - t.lastTouched > t.life + 40);
    }

    static Sprite[] sprites() {
        return sprites;
    }

    static Ring[] rings() {
        return RINGS;
    }

    static Beam[] beams() {
        return BEAMS;
    }

    static Iterable<Trail> trails() {
        return TRAILS.values();
    }

    /** Tear out everything live. */
    public static void clearAll() {
        // Slots are only marked dead; the array size and cursors are kept.
        for (Sprite s : sprites) s.alive = false;
        for (Ring r : RINGS) r.alive = false;
        for (Beam b : BEAMS) b.alive = false;
        TRAILS.clear();
    }

    /** Number of live sprites. */
    public static int liveSprites() {
        // Scans the whole array on every call, dead slots included.
        int n = 0;
        for (Sprite s : sprites) if (s.alive) n++;
        return n;
    }
}
