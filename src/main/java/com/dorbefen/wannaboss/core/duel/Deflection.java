/*
 * Decides how a defender meets an incoming projectile and then steers it. judge checks the shot
 * against the defender's facing arc and asks a Budget for a free return, yielding HIT, DEFLECT or
 * RETURN; the caller then applies returnToSender or deflectAside. Both steering methods tag the
 * shot in its persistent data, which judge reads so a shot already handled can only be deflected
 * again.
 */
package com.dorbefen.wannaboss.core.duel;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public final class Deflection {

	private Deflection() {}

	public static boolean fromFront(LivingEntity defender, Entity shot, double arcDeg) {
		// A melee attacker's own motion says nothing about where it stands, so only a projectile's counts.
		var v = shot instanceof Projectile ? shot.m_20184_() : Vec3.f_82478_;
		// Reversed motion gives the incoming direction; a nearly still shot or a melee attacker falls
		// back to the direction from defender to shot.
		Vec3 toward = v.m_82556_() > 1e-6
				? v.m_82490_(-1).m_82541_()
				: shot.m_20182_().m_82546_(defender.m_20182_()).m_82541_();
		// Turns the defender's yaw into a horizontal unit facing vector.
		double yaw = Math.toRadians(defender.m_146908_());
		Vec3 face = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
		Vec3 h = new Vec3(toward.f_82479_, 0, toward.f_82481_);
		// A shot coming straight down or up has no horizontal direction and counts as frontal.
		if (h.m_82556_() < 1e-6) return true;
		double cos = face.m_82526_(h.m_82541_());
		// arcDeg is the full width, split evenly to each side; e.g. 120 gives cos 60° = 0.5, so
		// only directions within 60° of facing pass.
		return cos >= Math.cos(Math.toRadians(arcDeg / 2));
	}

	public enum Outcome { HIT, DEFLECT, RETURN }

	public static Outcome judge(LivingEntity defender, Projectile shot, double arcDeg,
			boolean committed, Budget budget, long now) {
		if (!committed && fromFront(defender, shot, arcDeg)) {
			// The tag set when a shot is steered stops it from being returned a second time.
			if (shot.getPersistentData().m_128471_("wannaboss_returned")) return Outcome.DEFLECT;
			return budget.take(now) ? Outcome.RETURN : Outcome.DEFLECT;
		}
		return Outcome.HIT;
	}

	public static void returnToSender(LivingEntity defender, Projectile shot, double speedMul) {
		Entity shooter = shot.m_19749_();
		// The returned speed is never below 0.6, however slow the shot was.
		double speed = Math.max(0.6, shot.m_20184_().m_82553_() * speedMul);
		Vec3 from = shot.m_20182_();
		Vec3 dir;
		if (shooter != null && shooter.m_6084_()) {
			// Aims at 60% of the shooter's height rather than its feet.
			Vec3 aim = shooter.m_20182_().m_82520_(0, shooter.m_20206_() * 0.6, 0);
			dir = aim.m_82546_(from);
			// lift the aim to compensate for the drop over the flight time
			double flight = dir.m_82553_() / speed;
			// E.g. 10 blocks at speed 1 gives 10 ticks of flight and a lift of 0.025 × 10 × 10 =
			// 2.5.
			dir = dir.m_82520_(0, 0.025 * flight * flight, 0);
		} else {
			// With no living shooter, the shot simply reverses its current motion.
			dir = shot.m_20184_().m_82490_(-1);
		}
		Vec3 v = dir.m_82541_().m_82490_(speed);
		shot.m_5602_(defender);
		shot.m_20256_(v);
		shot.getPersistentData().m_128379_("wannaboss_returned", true);
		if (shot instanceof AbstractArrow arrow) arrow.m_36767_((byte) 0);
		shot.f_19864_ = true;
		shot.f_19812_ = true;
	}

	public static void deflectAside(LivingEntity defender, Projectile shot) {
		Vec3 v = shot.m_20184_();
		double yaw = Math.toRadians(defender.m_146908_()
				+ (defender.m_217043_().m_188499_() ? 90 : -90));
		Vec3 side = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
		// Sideways at a quarter of the old speed, at least 0.2, with a small downward push so the
		// shot falls away.
		Vec3 out = side.m_82490_(Math.max(0.2, v.m_82553_() * 0.25)).m_82520_(0, -0.1, 0);
		shot.m_20256_(out);
		shot.getPersistentData().m_128379_("wannaboss_returned", true);
		if (shot instanceof AbstractArrow arrow) {
			arrow.m_36781_(0.0);
			arrow.f_36705_ = AbstractArrow.Pickup.ALLOWED;
		}
		shot.f_19864_ = true;
		shot.f_19812_ = true;
	}

	/**
	 * Limits returns to max within a sliding window of ticks.
	 */
	public static final class Budget {
		private final int max;
		private final int window;
		private final Deque<Long> uses = new ArrayDeque<>();

		public Budget(int max, int window) {
			this.max = max;
			this.window = window;
		}

		/**
		 * Drops uses older than the window before counting; e.g. max 2 and window 40 with uses at
		 * 0 and 10: a take at 30 fails, a take at 45 drops 0 and succeeds.
		 */
		public boolean take(long now) {
			while (!uses.isEmpty() && now - uses.peekFirst() > window) uses.removeFirst();
			if (uses.size() >= max) return false;
			uses.addLast(now);
			return true;
		}

		public void clear() {
			uses.clear();
		}
	}
}
