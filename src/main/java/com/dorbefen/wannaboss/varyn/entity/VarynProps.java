/*
 * Defines four prop types on VarynPropEntity, each acting from serverTick or a hit handler. Blade
 * follows a caller-supplied Path for a fixed tick count and hurts players and the owner's battle
 * foes within reach; Shard glides along an arc to a point, then hands the first live arena
 * participant in reach to a callback; Knot counts hits from participants other than the held
 * player and fires a callback on the second. Hand only displays. Each callback field is set to
 * null before it runs, so it fires once, and the prop is discarded right after.
 */
package com.dorbefen.wannaboss.varyn.entity;

import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.battle.BattleFoes;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Varyn's prop entities; all movement and hit logic runs on the server. */
public final class VarynProps {
    private VarynProps() { }

    /* -------------------- Blade: follows a path, hurting what it passes -------------------- */
    public static class Blade extends VarynPropEntity {
        private VarynEntity owner;
        private Path path;
        /**
         * t counts serverTick calls since launch; length is the t at which the blade finishes.
         */
        private int t, length;
        private float damage;
        /**
         * Maps each hit entity's UUID to the t of its last hit, for the 16-tick gap; entries stay
         * for the blade's whole life.
         */
        private final Map<UUID, Integer> lastHit = new HashMap<>();
        private Consumer<Blade> onDone;

        public Blade(EntityType<?> type, Level level) { super(type, level); }

        @Override public String display() { return "varyn_blade"; }

        public interface Path { Vec3 at(int tick); } // where the blade is at the given tick

        public void launch(VarynEntity owner, Path path, int length, float damage,
                           Consumer<Blade> onDone) {
            this.owner = owner; this.path = path; this.length = length; this.damage = damage;
            // Life is length + 40, so the t >= length branch normally ends the blade; with onDone
            // null that branch does nothing and the blade keeps following path.at(t) past length
            // for 39 more ticks until life runs out.
            this.onDone = onDone; this.t = 0; play("spin"); setLife(length + 40);
        }

        @Override
        protected void serverTick() {
            // Before launch both are null, so an unlaunched blade just waits for its life to end.
            if (path == null || owner == null) return;
            t++;
            // t is raised first, so the first position used is path.at(1).
            Vec3 p = path.at(t);
            Vec3 prev = m_20182_();
            m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
            Vec3 v = p.m_82546_(prev);
            // v is this tick's movement; below a squared length of 1e-6 the angle is left as is
            // rather than taking atan2 of a near-zero vector. Moving toward +z gives atan2(-0, 1)
            // = 0 degrees, moving toward -x gives atan2(1, 0) = 90 degrees.
            if (v.m_82556_() > 1.0e-6) m_146922_((float) Math.toDegrees(Math.atan2(-v.f_82479_, v.f_82481_)));
            // a blade whistles through the air
            if (m_9236_() instanceof ServerLevel sl && t % 8 == 0) {
                VarynSounds.play(sl, m_20185_(), m_20186_(), m_20189_(), "swing", SoundSource.HOSTILE, 0.7f, 1.15f);
            }
            // hits players and the owner's battle foes, each at most once every 16 ticks
            for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(1.1),
                    e -> e instanceof ServerPlayer || (owner.battle() && BattleFoes.isFoe(owner, e)))) {
                // A first contact always hits since last is null. Example: hit at t = 10, still
                // touching at t = 20 is skipped (10 < 16), t = 26 hits again.
                Integer last = lastHit.get(e.m_20148_());
                if (last != null && t - last < 16) continue;
                lastHit.put(e.m_20148_(), t);
                owner.hurtTarget(e, damage, VarynEntity.DMG_BLADE);
            }
            if (t >= length && onDone != null) {
                // onDone is cleared before accept so it runs only once, and the blade is discarded
                // whatever the callback did.
                var d = onDone; onDone = null; d.accept(this);
                this.m_146870_();
            }
        }
    }

    /* ---------------- Shard: drifts to a point, then waits to be touched --------------- */
    public static class Shard extends VarynPropEntity {
        private Vec3 from, to;
        /**
         * drift replaces the default of 40 with at least 1, so t / travel in serverTick never
         * divides by zero.
         */
        private int t, travel = 40;
        private Consumer<ServerPlayer> onTouch;

        public Shard(EntityType<?> type, Level level) { super(type, level); }

        @Override public String display() { return "varyn_shard"; }

        public void drift(Vec3 from, Vec3 to, int travel, Consumer<ServerPlayer> onTouch) {
            this.from = from; this.to = to; this.travel = Math.max(1, travel); this.onTouch = onTouch;
            // Life of 6000 ticks (20 * 60 * 5) bounds how long the shard waits for a touch after
            // arriving.
            this.t = 0; m_6034_(from.f_82479_, from.f_82480_, from.f_82481_); play("spin"); setLife(20 * 60 * 5);
        }

        @Override
        protected void serverTick() {
            if (from == null) return;
            t++;
            float k = Math.min(1f, t / (float) travel);
            // At t = 10 of travel 40, k = 0.25 and e = 0.0625 * 2.5 = 0.15625, so the shard has
            // covered about 16% of the distance.
            float e = k * k * (3f - 2f * k);                  // smoothstep
            // Height adds sin(k * PI) * 3, an arch peaking at k = 0.5 and back to 0 on arrival,
            // plus a 0.15 bob from t that keeps going after arrival.
            Vec3 p = from.m_82549_(to.m_82546_(from).m_82490_(e)).m_82520_(0, Math.sin(k * Math.PI) * 3 + Math.sin(t * 0.08) * 0.15, 0);
            m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
            // Touches are checked only from t = travel on, and never once onTouch has been used.
            if (k < 1f || onTouch == null) return;
            for (ServerPlayer sp : m_9236_().m_45976_(ServerPlayer.class, m_20191_().m_82377_(0.9, 1.2, 0.9))) {
                // arena() is looked up per player; an unbound shard has no arena, so no player can
                // trigger it.
                ArenaInstance a = arena();
                if (a != null && a.isParticipant(sp.m_20148_()) && sp.m_6084_()) {
                    // The first live participant in the list wins; the rest of the list is
                    // ignored.
                    var c = onTouch; onTouch = null; c.accept(sp); this.m_146870_(); return;
                }
            }
        }

        /**
         * Matches the k >= 1 condition in serverTick.
         */
        public boolean arrived() { return t >= travel; }
    }

    /* ------------------- Knot: broken by two hits from other participants -------------------- */
    public static class Knot extends VarynPropEntity {
        private UUID held;
        private int hits;
        private Runnable onBroken;

        public Knot(EntityType<?> type, Level level) { super(type, level); }

        @Override public String display() { return "varyn_knot"; }

        /**
         * held names the one player whose own hits never count; configure resets the count to 0.
         */
        public void configure(UUID held, Runnable onBroken) { this.held = held; this.onBroken = onBroken; this.hits = 0; }

        @Override public boolean m_6087_() { return true; }
        @Override public boolean m_6097_() { return true; }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            if (m_9236_().f_46443_ || m_213877_()) return false;
            // Only sources whose m_7639_ is a ServerPlayer other than held go on; every other
            // source returns false without counting.
            if (!(source.m_7639_() instanceof ServerPlayer sp) || sp.m_20148_().equals(held)) return false;
            ArenaInstance a = arena();
            if (a == null || !a.isParticipant(sp.m_20148_())) return false;
            hits++;
            // Pitch rises with the count: 1.0 on the first counted hit, 1.2 on the second.
            VarynSounds.play(m_9236_(), m_20185_(), m_20186_(), m_20189_(), "deflect", SoundSource.HOSTILE, 1.2f, 0.8f + hits * 0.2f);
            // Without onBroken the count keeps rising past 2 and the knot stays until its life
            // ends.
            if (hits >= 2 && onBroken != null) { var r = onBroken; onBroken = null; r.run(); this.m_146870_(); }
            return true;
        }
    }

    /* ----------------- Hand: display-only prop ------------------- */
    public static class Hand extends VarynPropEntity {
        public Hand(EntityType<?> type, Level level) { super(type, level); }
        @Override public String display() { return "varyn_hand"; }
    }

    static boolean isProp(Entity e) { return e instanceof VarynPropEntity; }
}
