/*
 * Tracks one timed window, in ticks, for answering the named attack: open schedules it after a
 * delay, isOpen and pending test it, tryConsume spends it and starts a cooldown that blocks later
 * opens, and publish writes its bounds into a FightState.
 */
package com.dorbefen.wannaboss.core.duel;

import com.dorbefen.wannaboss.core.fight.FightState;

public final class ClashWindow {

	private long from = -1;
	private long until = -1;
	private long cooldownUntil;
	private boolean consumed;
	private String attack = "";

	/**
	 * Refused while the cooldown runs; e.g. now 100, delay 5, length 10 gives an inclusive window
	 * of ticks 105 to 115.
	 */
	public boolean open(long now, int delay, int length, String attackId) {
		if (now < cooldownUntil) return false;
		from = now + Math.max(0, delay);
		until = from + Math.max(1, length);
		consumed = false;
		attack = attackId;
		return true;
	}

	public void close() {
		until = -1;
		from = -1;
	}

	public boolean isOpen(long now) {
		return !consumed && from >= 0 && now >= from && now <= until;
	}

	/**
	 * Unlike isOpen, this is also true before the window starts.
	 */
	public boolean pending(long now) {
		return !consumed && from >= 0 && now <= until;
	}

	public String attack() {
		return attack;
	}

	public boolean tryConsume(long now, int cooldown) {
		if (!isOpen(now)) return false;
		consumed = true;
		cooldownUntil = now + cooldown;
		return true;
	}

	/**
	 * A consumed window is shown as -1 bounds.
	 */
	public void publish(FightState fs, String prefix) {
		fs.mark(prefix + ".from", consumed ? -1 : from);
		fs.mark(prefix + ".until", consumed ? -1 : until);
	}
}
