package com.dorbefen.wannaboss.core.hazard;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.arena.ArenaBound;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.battle.BattleFoes;
import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.damage.CoreDamage;
import com.dorbefen.wannaboss.core.dev.audit.AuditHooks;
import com.dorbefen.wannaboss.core.hazard.net.HazardPacket;
import com.dorbefen.wannaboss.core.net.CoreNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Per-arena AOE hazard registry: lifecycle, occupant damage/knockback, force
 * fields, and a lifecycle listener.
 */
public final class HazardManager {
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private final ArenaInstance arena;

	/** Observer for a hazard's lifecycle. */
	public interface Listener {
		/** Entering ACTIVE. */
		default void onLive(ServerLevel level, Hazard h) {}

		/** A player hit by the hazard (respects the hit interval). Fires even
		 * when the hazard has no damage or knockback. */
		default void onHit(ServerLevel level, Hazard h, ServerPlayer target) {}

		/** Expired or removed; not called on clear. */
		default void onEnd(ServerLevel level, Hazard h) {}
	}

	private static final class Live {
		final Hazard h;
		final Listener listener;
		// uuid -> last hit tick.
		final Map<UUID, Long> lastHit = new HashMap<>();
		boolean wentLive;

		Live(Hazard h, Listener listener) {
			this.h = h;
			this.listener = listener;
		}
	}

	private final Map<Integer, Live> live = new LinkedHashMap<>();
	// uuid -> last tick seen inside an inversion hazard.
	private final Map<UUID, Long> inversionInside = new HashMap<>();

	public HazardManager(ArenaInstance arena) {
		this.arena = arena;
	}

	/** Adds without a listener. */
	public int add(ServerLevel level, Hazard h) {
		return add(level, h, null);
	}

	/**
	 * Read once when the class loads; setting the property later has no effect.
	 */
	private static final boolean TRACE = System.getProperty("wannaboss.capture") != null;

	/**
	 * Adds and broadcasts. A zero {@code start} is stamped with the current
	 * game time.
	 *
	 * @return the new hazard id.
	 */
	public int add(ServerLevel level, Hazard h, Listener listener) {
		// Ids come from one counter shared by every arena, so they never repeat across managers
		// while the server runs.
		h.id = NEXT_ID.getAndIncrement();
		h.arenaId = arena.id;
		// A hazard built with start 0 begins at the current tick; any other start is kept,
		// including a start in the future.
		if (h.start == 0) h.start = level.m_46467_();
		// In a battle every hazard gets at least 2 of slack.
		if (arena.battle()) h.slack = Math.max(h.slack, 2.0f);
		if (TRACE) WannabeBosses.LOGGER.info("[hazard] t={} #{} {} {} at ({}, {}, {}) a={} b={} c={} yaw={} spin={} warn={} active={} start+{} dmg={} force={} mask={}/{}",
				level.m_46467_(), h.id, h.style, h.shape, String.format("%.1f", h.x), String.format("%.1f", h.y), String.format("%.1f", h.z),
				h.a, h.b, h.c, h.yaw, h.spin, h.warn, h.active, h.start - level.m_46467_(), h.damage, h.force, Integer.toHexString(h.mask), h.count);
		// Insertion order is kept, so tick and syncAllTo handle hazards in the order they were
		// added.
		live.put(h.id, new Live(h, listener));
		broadcast(level, new HazardPacket(HazardPacket.Op.ADD, arena.id, h.id, h));
		return h.id;
	}

	public Hazard get(int id) {
		Live l = live.get(id);
		return l == null ? null : l.h;
	}

	public List<Hazard> all() {
		List<Hazard> out = new ArrayList<>(live.size());
		for (Live l : live.values()) out.add(l.h);
		return out;
	}

	public void remove(ServerLevel level, int id) {
		Live l = live.remove(id);
		if (l != null) {
			if (l.listener != null) l.listener.onEnd(level, l.h);
			broadcast(level, new HazardPacket(HazardPacket.Op.REMOVE, arena.id, id, null));
		}
	}

	/** Wipes every hazard of the arena; listeners are not notified. */
	public void clear(ServerLevel level) {
		// With nothing live, no CLEAR packet is sent.
		if (live.isEmpty()) return;
		live.clear();
		// Inversion state is dropped too, so players inside an inversion at clear time get no
		// leaving effect.
		inversionInside.clear();
		broadcast(level, new HazardPacket(HazardPacket.Op.CLEAR, arena.id, 0, null));
	}

	/** The whole live set, sent to one player only. */
	public void syncAllTo(ServerPlayer p) {
		// Clear first so the ADDs land on an empty set.
		CoreNetwork.send(p, new HazardPacket(HazardPacket.Op.CLEAR, arena.id, 0, null));
		for (Live l : live.values()) {
			CoreNetwork.send(p, new HazardPacket(HazardPacket.Op.ADD, arena.id, l.h.id, l.h));
		}
	}

	public void tick(ServerLevel level) {
		if (live.isEmpty()) return;
		long now = level.m_46467_();
		List<ServerPlayer> players = ArenaManager.get(level).participants(level, arena);
		Entity boss = arena.bossId() == null ? null : level.m_8791_(arena.bossId());
		double dmgMul = CoreConfig.preset().damage;

		// Players standing in an inversion hazard this tick.
		Map<UUID, Boolean> inInversion = new HashMap<>();

		// Iterates a copy because listeners may add or remove hazards mid-loop, which would
		// otherwise break iteration of the live map.
		for (Live l : new ArrayList<>(live.values())) {
			Hazard h = l.h;
			// Listener callbacks earlier in this loop can remove or replace hazards, so a hazard
			// whose id no longer maps to this same entry is skipped.
			if (live.get(h.id) != l) continue;

			Hazard.Phase ph = h.phase(now);
			if (ph == Hazard.Phase.DONE) {
				live.remove(h.id);
				if (l.listener != null) l.listener.onEnd(level, h);
				continue;
			}
			if (ph != Hazard.Phase.ACTIVE) continue;
			if (!l.wentLive) {
				l.wentLive = true;
				if (l.listener != null) l.listener.onLive(level, h);
			}

			Vec3 anchor = anchorPos(level, h);
			Vec3 anchor2 = h.anchor2 < 0 ? null : entityPos(level, h.anchor2);

			for (ServerPlayer p : players) {
				// Airborne: off the ground and more than 0.6 above the hazard's origin.
				boolean airborne = !p.m_20096_()
						&& p.m_20186_() - h.oy(now, anchor) > 0.6;
				if (!h.contains(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_20205_() * 0.5,
						now, anchor, anchor2, airborne, p.m_6047_()))
					continue;
				if (h.has(8))
					inInversion.put(p.m_20148_(), true);
				// The inversion check runs first, so a hazard with no damage, knockback or
				// listener still counts for inversion.
				if (h.damage <= 0 && h.knockback == 0 && l.listener == null) continue;
				Long last = l.lastHit.get(p.m_20148_());
				// With has(4) a target is hit at most once over the hazard's life; otherwise once
				// per hitInterval ticks, an interval below 1 counting as 1.
				if (last != null && (h.has(4) || now - last < Math.max(1, h.hitInterval)))
					continue;
				// The hit is stamped before damage is applied, so a target still waits out the
				// interval even if the damage does not land.
				l.lastHit.put(p.m_20148_(), now);
				if (h.damage > 0 && !h.damageType.isEmpty()) {
					// The audit tags this hit with the hazard and its telegraph age, then drops the tag.
					AuditHooks.hazard(h, now);
					p.m_6469_(source(level, h), (float) (h.damage * dmgMul));
					AuditHooks.clear();
				}
				if (h.knockback != 0) knock(p, h, now, anchor);
				if (l.listener != null) l.listener.onHit(level, h, p);
			}

			// Force fields push mobs; players are not pushed here.
			if (h.force != 0)
				pushMobs(level, h, now, anchor, boss);

			if (arena.battle() && boss instanceof BossEntity bb
					&& (h.damage > 0 || h.knockback != 0))
				hitFoes(level, l, h, now, anchor, anchor2, bb, dmgMul);
		}

		// On leaving an inversion: a short effect and the fall distance reset.
		for (ServerPlayer p : players) {
			boolean inside = inInversion.containsKey(p.m_20148_());
			if (inside) {
				inversionInside.put(p.m_20148_(), now);
				continue;
			}
			// Only a player recorded inside on an earlier tick and absent from every inversion
			// hazard this tick gets the 60-tick effect.
			if (inversionInside.remove(p.m_20148_()) != null) {
				p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 60, 0, false, false, true));
				p.f_19789_ = 0.0F;
			}
		}
	}

	/**
	 * Hits the boss's foes inside the hazard during a battle. The boss itself
	 * takes no knockback.
	 */
	private void hitFoes(ServerLevel level, Live l, Hazard h, long now,
			Vec3 anchor, Vec3 anchor2, BossEntity boss, double dmgMul) {
		for (LivingEntity e : level.m_6443_(LivingEntity.class,
				arena.def.bounds(8), e -> BattleFoes.isFoe(boss, e))) {
			boolean airborne = !e.m_20096_()
					&& e.m_20186_() - h.oy(now, anchor) > 0.6;
			if (!h.contains(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_20205_() * 0.5,
					now, anchor, anchor2, airborne, e.m_6047_())) continue;
			// Players and foes share one lastHit map keyed by UUID, so each keeps its own
			// interval.
			Long last = l.lastHit.get(e.m_20148_());
			if (last != null && (h.has(4) || now - last < Math.max(1, h.hitInterval)))
				continue;
			l.lastHit.put(e.m_20148_(), now);
			if (h.damage > 0 && !h.damageType.isEmpty() && e.m_6469_(
					source(level, h, boss), (float) (h.damage * dmgMul)))
				BattleFoes.trace("{} hazard {} hits {} ({} left)",
						boss.m_7755_().getString(), h.style,
						e.m_7755_().getString(), (int) e.m_21223_());
			// No BossEntity is knocked back, not only the boss of this arena.
			if (h.knockback != 0 && !(e instanceof BossEntity))
				knockMob(e, h, now, anchor);
		}
	}

	/** Damage source attributed to the given entity; falls back to a mob attack. */
	private static DamageSource source(ServerLevel level, Hazard h, Entity by) {
		try {
			return CoreDamage.source(level,
					CoreDamage.key(ResourceLocation.parse(h.damageType).m_135815_()), by);
		} catch (RuntimeException e) {
			// The mob-attack fallback carries the attacker only when it is a LivingEntity.
			return level.m_269111_().m_269333_(by instanceof LivingEntity le ? le : null);
		}
	}

	/** Pushes a mob outward from the hazard's centre, or sideways off a LINE,
	 * kept rim-safe. The upward part is capped at 0.45. */
	private void knockMob(Entity e, Hazard h, long now, Vec3 anchor) {
		double cx = h.ox(now, anchor), cz = h.oz(now, anchor);
		double dx = e.m_20185_() - cx, dz = e.m_20189_() - cz;
		if (h.shape == Hazard.Shape.LINE) {
			// Push re-resolves against the moving beam this tick.
			double yr = Math.toRadians(h.yawAt(now));
			double fx = -Math.sin(yr), fz = Math.cos(yr);
			double side = (e.m_20185_() - cx) * fz - (e.m_20189_() - cz) * fx;
			dx = fz * Math.signum(side == 0 ? 1 : side);
			dz = -fx * Math.signum(side == 0 ? 1 : side);
		}
		double len = Math.sqrt(dx * dx + dz * dz);
		if (len < 1.0E-4) { dx = 1; dz = 0; len = 1; }
		Vec3 safe = rimSafe(e.m_20185_(), e.m_20189_(),
				dx / len * h.knockback, dz / len * h.knockback, arena);
		e.m_5997_(safe.f_82479_, Math.min(0.45,
				Math.abs(h.knockback) * 0.35), safe.f_82481_);
		// Sync the velocity change to clients.
		e.f_19864_ = true;
	}

	/** Unattributed damage source; falls back to generic on an unknown type. */
	private static DamageSource source(ServerLevel level, Hazard h) {
		try {
			return CoreDamage.source(level,
					CoreDamage.key(ResourceLocation.parse(h.damageType).m_135815_()));
		} catch (RuntimeException e) {
			WannabeBosses.LOGGER.warn("Unknown hazard damage type {}", h.damageType);
			return level.m_269111_().m_269425_();
		}
	}

	private static Vec3 entityPos(ServerLevel level, int id) {
		Entity e = level.m_6815_(id);
		return e == null ? null : e.m_20182_();
	}

	/** Null when the hazard has no anchor or the anchor entity isn't found. */
	public static Vec3 anchorPos(ServerLevel level, Hazard h) {
		if (h.anchor < 0) return null;
		Entity e = level.m_6815_(h.anchor);
		return e == null ? null : e.m_20182_();
	}

	/** Pushes a player outward from the hazard's centre, or sideways off a
	 * LINE, kept rim-safe. The upward part is capped at 0.45. */
	private void knock(ServerPlayer p, Hazard h, long now, Vec3 anchor) {
		double cx = h.ox(now, anchor), cz = h.oz(now, anchor);
		double dx, dz;
		if (h.shape == Hazard.Shape.LINE) {
			// Beam frame at the hazard's current yaw; pick the side the player
			// is already on (deterministic when dead-centre).
			double yr = Math.toRadians(h.yawAt(now));
			double fx = -Math.sin(yr), fz = Math.cos(yr);
			// The sign of this cross product tells which side of the beam the player is on;
			// dead-centre counts as the positive side.
			double side = (p.m_20185_() - cx) * fz - (p.m_20189_() - cz) * fx;
			dx = fz * Math.signum(side == 0 ? 1 : side);
			dz = -fx * Math.signum(side == 0 ? 1 : side);
		} else {
			dx = p.m_20185_() - cx;
			dz = p.m_20189_() - cz;
		}
		double len = Math.sqrt(dx * dx + dz * dz);
		// A target exactly at the centre is pushed along +x so the direction is never NaN.
		if (len < 1.0E-4) { dx = 1; dz = 0; len = 1; }
		dx /= len;
		dz /= len;

		double kx = dx * h.knockback, kz = dz * h.knockback;
		Vec3 safe = rimSafe(p.m_20185_(), p.m_20189_(), kx, kz, arena);
		// Flag the move so it reaches the player's client.
		p.m_5997_(safe.f_82479_, Math.min(0.45, Math.abs(h.knockback) * 0.35), safe.f_82481_);
		p.f_19864_ = true;
	}

	/** Strips the outward part of a push near the arena rim: none of it is kept
	 * within 1 block of the edge, fading back to all of it 4 blocks in.
	 * Tangential and inward pushes pass unchanged. */
	public static Vec3 rimSafe(double px, double pz, double kx, double kz,
			ArenaInstance arena) {
		Vec3 c = arena.def.centerVec();
		double rx = px - c.f_82479_, rz = pz - c.f_82481_;
		double d = Math.sqrt(rx * rx + rz * rz);
		double edge = arena.def.radius() - d;
		// More than 4 blocks in, or exactly at the centre where no outward direction exists, the
		// push is returned as given.
		if (edge > 4.0 || d < 1.0E-4) return new Vec3(kx, 0, kz);
		rx /= d;
		rz /= d;
		double out = kx * rx + kz * rz;
		// Inward pushes, including pulls from negative knockback, are never reduced.
		if (out <= 0.0) return new Vec3(kx, 0, kz); // tangential / inward: free
		// Example: 2.5 blocks from the edge gives keep = 0.5, so half the outward part is removed;
		// at 1 block or less, or past the rim, keep is 0 and all of it goes.
		double keep = Math.max(0.0, (edge - 1.0) / 3.0); // approach-ramp component
		return new Vec3(kx - rx * out * (1.0 - keep),
				0, kz - rz * out * (1.0 - keep));
	}

	/** Applies the hazard's force field to non-player mobs inside it, other
	 * than the boss and arena-bound entities. */
	private void pushMobs(ServerLevel level, Hazard h, long now, Vec3 anchor, Entity boss) {
		double cx = h.ox(now, anchor), cy = h.oy(now, anchor), cz = h.oz(now, anchor);
		for (Entity e : level.m_6443_(LivingEntity.class, arena.def.bounds(2),
				e -> !(e instanceof ServerPlayer) && e != boss && !(e instanceof ArenaBound))) {
			// Mobs are tested without the second anchor and with the crouch flag false.
			if (!h.contains(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_20205_() * 0.5,
					now, anchor, !e.m_20096_(), false)) continue;
			Vec3 f = HazardForces.forceAt(h, e.m_20185_(), e.m_20186_(), e.m_20189_(), cx, cy, cz);
			// Rim-safe like knock; the vertical part passes unchanged.
			Vec3 s = rimSafe(e.m_20185_(), e.m_20189_(), f.f_82479_, f.f_82481_, arena);
			// The force is added to the mob's current velocity each tick, so it builds up while
			// the mob stays inside.
			e.m_20256_(e.m_20184_().m_82520_(s.f_82479_, f.f_82480_, s.f_82481_));
			e.f_19864_ = true;
		}
	}

	private void broadcast(ServerLevel level, HazardPacket pkt) {
		// Participants always get the packet; others only within 64 blocks of
		// the arena's edge.
		Vec3 c = arena.def.centerVec();
		double r = arena.def.radius() + 64;
		for (ServerPlayer p : level.m_6907_()) {
			if (arena.isParticipant(p.m_20148_())
					|| p.m_20238_(c) < r * r)
				CoreNetwork.send(p, pkt);
		}
	}
}
