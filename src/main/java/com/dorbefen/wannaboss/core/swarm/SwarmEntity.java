package com.dorbefen.wannaboss.core.swarm;

import com.dorbefen.wannaboss.core.arena.ArenaBound;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.battle.BattleFoes;
import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.core.damage.CoreDamage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A swarm of small figures handled as one entity. The {@link #count}, {@link #seed},
 * {@link #style} and {@link #radius} are synced to clients, which draw the cloud.
 *
 * <p>The same class serves every kind of swarm; only the {@link #style} and the
 * locomotion mode ({@link Mode}) differ.</p>
 *
 * <ol>
 *   <li>Swarms scatter instead of dying: {@link #scatter()} disperses the cloud
 *       over a few ticks, then removes it.</li>
 *   <li>The summed figure count of live swarms per level is capped by {@link #LEVEL_CAP}.</li>
 *   <li>Damage is configured by the caller through {@link #damage}, using a damage key string.</li>
 * </ol>
 */
public class SwarmEntity extends Entity implements ArenaBound {

    public enum Mode { SEEK, LANE, ORBIT }

    private static final EntityDataAccessor<Integer> DATA_COUNT =
            SynchedEntityData.m_135353_(SwarmEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SEED =
            SynchedEntityData.m_135353_(SwarmEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<String> DATA_STYLE =
            SynchedEntityData.m_135353_(SwarmEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(SwarmEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_SCATTER =
            SynchedEntityData.m_135353_(SwarmEntity.class, EntityDataSerializers.f_135035_);

    /** Cap on the summed figure count of live swarms per level. */
    public static final int LEVEL_CAP = 48;

    /** Per-level live swarm population, for the cap. */
    private static final Map<ResourceKey<Level>, Integer> ALIVE = new HashMap<>();

    /**
     * Returns how many figures the level can still take, clamped to {@code wanted}
     * and never below zero.
     */
    public static int reserve(ServerLevel level, int wanted) {
        // With 40 figures alive, asking for 12 gives 8. With 50 alive, the negative room is
        // clamped to 0.
        int alive = ALIVE.getOrDefault(level.m_46472_(), 0);
        return Math.max(0, Math.min(wanted, LEVEL_CAP - alive));
    }

    // ---- behaviour configuration --------------------------------------------------

    private Mode mode = Mode.LANE;
    private int targetId = -1;
    private Vec3 orbitCentre = Vec3.f_82478_;
    private double speed = 0.5;
    private double turn = 0.08;
    private double orbitRadius = 4;

    private float damage;
    private String damageType = "";
    private int hitInterval = 12;
    /** Hits a swarm can land before it scatters. */
    private int hitsLeft = 3;

    /** Ticks before the swarm disperses on its own. */
    private int life = 100;
    private int age;
    private int ownerId = -1;

    private int scatterTicks;
    private boolean counted;
    /** Last game tick each entity was struck, for the hit interval. */
    private final Map<UUID, Long> lastHit = new HashMap<>();

    protected String arenaId = "";
    protected UUID runId = new UUID(0, 0);

    public SwarmEntity(EntityType<? extends SwarmEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // flies through terrain
    }

    /** Configure look; the values are synced to clients. */
    public SwarmEntity setup(int count, int seed, String style, float radius) {
        this.f_19804_.m_135381_(DATA_COUNT, count);
        this.f_19804_.m_135381_(DATA_SEED, seed);
        this.f_19804_.m_135381_(DATA_STYLE, style);
        this.f_19804_.m_135381_(DATA_RADIUS, radius);
        return this;
    }

    /** Home in on an entity — bats on a player, corvids at a kill. */
    public SwarmEntity seek(Entity target, double speed, double turn) {
        this.mode = Mode.SEEK;
        // The network id is resolved again each tick, so an unloaded target reads as gone.
        this.targetId = target.m_19879_();
        this.speed = speed;
        this.turn = turn;
        return this;
    }

    /** Fly a straight lane — locusts sweeping a field, a plague wave. */
    public SwarmEntity lane(Vec3 velocity) {
        this.mode = Mode.LANE;
        m_20256_(velocity);
        this.speed = velocity.m_82553_();
        return this;
    }

    /** Circle a fixed point — a guarding dome of flies. */
    public SwarmEntity orbit(Vec3 centre, double radius, double speed) {
        this.mode = Mode.ORBIT;
        this.orbitCentre = centre;
        this.orbitRadius = radius;
        this.speed = speed;
        return this;
    }

    /**
     * Make the cloud harmful. {@code type} is a {@link com.dorbefen.wannaboss.core.damage.CoreDamage}
     * key. The swarm scatters (stops hurting) after {@code maxHits} connects.
     */
    public SwarmEntity damage(float amount, String type, int hitInterval, int maxHits) {
        this.damage = amount;
        this.damageType = type;
        this.hitInterval = hitInterval;
        this.hitsLeft = maxHits;
        return this;
    }

    /** Auto-disperse after {@code ticks} of flight (default 100 ≈ 5 s). */
    public SwarmEntity life(int ticks) { this.life = ticks; return this; }

    /** Who summoned it; used as the attacker of the swarm's damage. */
    public SwarmEntity owner(Entity owner) { this.ownerId = owner.m_19879_(); return this; }

    // ---- synced data --------------------------------------------------------------

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_COUNT, 8);
        this.f_19804_.m_135372_(DATA_SEED, 0);
        this.f_19804_.m_135372_(DATA_STYLE, "");
        this.f_19804_.m_135372_(DATA_RADIUS, 1.2f);
        this.f_19804_.m_135372_(DATA_SCATTER, false);
    }

    public int count() { return f_19804_.m_135370_(DATA_COUNT); }
    public int seed() { return f_19804_.m_135370_(DATA_SEED); }
    public String style() { return f_19804_.m_135370_(DATA_STYLE); }
    public float radius() { return f_19804_.m_135370_(DATA_RADIUS); }
    public boolean scattering() { return f_19804_.m_135370_(DATA_SCATTER); }
    /** Ticks alive. */
    public int age() { return age; }

    /** Disperse now. Idempotent; starts the disperse clock once. */
    public void scatter() {
        // Only the server starts a scatter. Clients learn of it through the synced flag.
        if (scattering() || m_9236_().f_46443_) return;
        f_19804_.m_135381_(DATA_SCATTER, true);
        scatterTicks = 12;
        onScatter();
    }

    /** Hook called once when the swarm starts scattering. Default: nothing. */
    protected void onScatter() {}

    /**
     * Called each tick a player is inside the cloud, before any damage is applied.
     */
    protected void onPassThrough(ServerPlayer player) {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;
        if (m_9236_().f_46443_) return;

        // A swarm is counted on its first server tick, not when spawned, so reserve() does not see
        // swarms spawned earlier in the same tick.
        if (!counted) {
            counted = true;
            ALIVE.merge(m_9236_().m_46472_(), count(), Integer::sum);
        }
        // A swarm bound to an arena that is gone, unsealed or on another run is dropped at once,
        // even mid-scatter.
        if (staleRun()) { discardFromArena(); return; }

        if (scattering()) {
            // Just falling apart — no steering, no damage, then gone.
            m_20256_(m_20184_().m_82490_(0.6));
            if (--scatterTicks <= 0) m_146870_();
            move();
            return;
        }
        // Running out of life scatters rather than removes, so a swarm lives up to life plus 12
        // ticks.
        if (age >= life) { scatter(); return; }

        steer();
        move();
        hitPlayers((ServerLevel) m_9236_());
    }

    private void steer() {
        Vec3 v = m_20184_();
        switch (mode) {
            case SEEK -> {
                Entity t = targetId < 0 ? null : m_9236_().m_6815_(targetId);
                // Once the target is gone the swarm keeps its current velocity as a lane and never
                // seeks again.
                if (t == null || !t.m_6084_()) { mode = Mode.LANE; return; }
                Vec3 want = t.m_20182_().m_82520_(0, t.m_20206_() * 0.55, 0).m_82546_(m_20182_());
                double len = want.m_82553_();
                // Skips steering when already at the aim point, avoiding a division by a near-zero
                // length.
                if (len < 1.0E-3) return;
                Vec3 desired = want.m_82490_(speed / len);
                // Each tick the velocity moves the turn fraction toward the desired one and is
                // rescaled to speed. With turn 0.08 it closes 8% of the gap per tick.
                Vec3 nv = v.m_82549_(desired.m_82546_(v).m_82490_(turn));
                double l = nv.m_82553_();
                m_20256_(l < 1.0E-4 ? desired : nv.m_82490_(speed / l));
            }
            case LANE -> {
                // A lane swarm with no velocity is pushed along +z at its speed so it never hangs
                // in place.
                if (v.m_82556_() < 1.0E-6) m_20256_(new Vec3(0, 0, speed));
            }
            case ORBIT -> {
                // The angle advances speed / radius radians per tick, with radius floored at 1.
                // Speed 0.5 on radius 4 gives 0.125 rad, about 50 ticks per lap.
                double ang = Math.atan2(m_20189_() - orbitCentre.f_82481_, m_20185_() - orbitCentre.f_82479_)
                        + speed / Math.max(1, orbitRadius);
                Vec3 to = new Vec3(orbitCentre.f_82479_ + Math.cos(ang) * orbitRadius, orbitCentre.f_82480_,
                        orbitCentre.f_82481_ + Math.sin(ang) * orbitRadius);
                // The whole gap to the next circle point becomes the velocity, so move() lands on
                // the circle at the centre's height.
                m_20256_(to.m_82546_(m_20182_()));
            }
        }
    }

    private void move() {
        Vec3 v = m_20184_();
        // Position is set directly with no collision, in line with flying through terrain.
        m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
    }

    private void hitPlayers(ServerLevel level) {
        float r = radius();
        AABB box = new AABB(m_20182_(), m_20182_()).m_82377_(r, r, r);
        long now = level.m_46467_();
        Entity master = ownerId < 0 ? null : level.m_6815_(ownerId);

        // A battle boss's swarm strikes the boss's foes first; if that used up its hits,
        // stop here. Otherwise the swarm goes on to players.
        if (master instanceof BossEntity boss && boss.battle() && hitFoes(level, boss, box, r, now)) return;

        for (ServerPlayer p : level.m_6443_(ServerPlayer.class, box,
                pl -> pl.m_6084_() && !pl.m_5833_())) {
            // The box is a cube. This squared-distance test from the player's box to the centre
            // trims it to a sphere of the synced radius.
            if (p.m_20191_().m_272282_(m_20182_()) > r * r) continue;
            onPassThrough(p);
            // The pass-through hook fires for harmless or spent swarms too.
            if (damage <= 0 || hitsLeft <= 0 || damageType.isEmpty()) continue;
            Long last = lastHit.get(p.m_20148_());
            // The per-entity cooldown is stamped even if the damage is then rejected. Players and
            // foes share one map keyed by UUID.
            if (last != null && now - last < hitInterval) continue;
            lastHit.put(p.m_20148_(), now);

            // If the owner is unloaded, the damage carries no attacker.
            Entity owner = ownerId < 0 ? null : level.m_6815_(ownerId);
            var key = CoreDamage.key(damageType);
            DamageSource src = owner == null
                    ? CoreDamage.source(level, key)
                    : CoreDamage.source(level, key, owner);
            // Only accepted damage uses up a hit.
            if (p.m_6469_(src, damage)) hitsLeft--;
            if (hitsLeft <= 0) { scatter(); return; }
        }
    }

    /** Strike the boss's foes; returns true if the swarm used up its hits and scattered. */
    private boolean hitFoes(ServerLevel level, BossEntity boss, AABB box, float r, long now) {
        // A harmless swarm reports false so the player pass still runs its hooks.
        if (damage <= 0 || hitsLeft <= 0 || damageType.isEmpty()) return false;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                e -> BattleFoes.isFoe(boss, e))) {
            if (e.m_20191_().m_272282_(m_20182_()) > r * r) continue;
            Long last = lastHit.get(e.m_20148_());
            if (last != null && now - last < hitInterval) continue;
            lastHit.put(e.m_20148_(), now);
            if (e.m_6469_(CoreDamage.source(level,
                    CoreDamage.key(damageType), boss), damage)) {
                hitsLeft--;
                BattleFoes.trace("{} crows hit {} ({} left)",
                        boss.m_7755_().getString(), e.m_7755_().getString(), (int) e.m_21223_());
            }
            // Returning true stops the player pass once the hits are used up.
            if (hitsLeft <= 0) { scatter(); return true; }
        }
        return false;
    }

    private boolean staleRun() {
        // Without an arena id the swarm is never treated as stale.
        if (arenaId.isEmpty()) return false;
        ArenaInstance a = ArenaManager.get((ServerLevel) m_9236_()).byId(arenaId);
        return a == null || !a.state().sealed() || !a.runId().equals(runId);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Removal gives back exactly what the first counted tick added, and the flag stops a
        // second removal from subtracting again. A level at 20 with this swarm at 8 drops to 12. A
        // level at 8 loses its map entry instead of keeping a zero.
        if (!m_9236_().f_46443_ && counted) {
            counted = false;
            ALIVE.computeIfPresent(m_9236_().m_46472_(),
                    (k, n) -> Math.max(0, n - count()) == 0 ? null : n - count());
        }
        super.m_142687_(reason);
    }

    // ---- plumbing -----------------------------------------------------------------

    @Override public boolean m_6087_() { return !scattering(); }
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || scattering()) return false;
        // A hit from a player scatters the swarm.
        if (source.m_7639_() instanceof ServerPlayer) { scatter(); return true; }
        return false;
    }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_142391_() { return false; }
    /**
     * The renderer shows the swarm within 96 blocks, compared as squared distance.
     */
    @Override public boolean m_6783_(double d) { return d < 96 * 96; }

    /** The summoning mob, if still loaded. */
    @Nullable public Entity ownerEntity() {
        return ownerId < 0 ? null : m_9236_().m_6815_(ownerId);
    }

    @Override public String arenaId() { return arenaId; }
    @Override public java.util.UUID runId() { return runId; }
    @Override public void bindArena(String arenaId, java.util.UUID runId) {
        this.arenaId = arenaId;
        this.runId = runId;
    }
    @Override public void discardFromArena() { m_146870_(); }

    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    /** Facing angle (degrees) for the renderer — yaw of the flight vector. */
    public float flightYaw() {
        Vec3 v = m_20184_();
        // atan2(z, x) in degrees minus 90, so flight along +z gives 0.
        return (float) (Mth.m_14136_(v.f_82481_, v.f_82479_) * (180 / Math.PI)) - 90f;
    }

    // ---- counters -----------------------------------------------------------------
    public static int alive(ServerLevel level) { return ALIVE.getOrDefault(level.m_46472_(), 0); }
    public static void resetCounters() { ALIVE.clear(); }
}
