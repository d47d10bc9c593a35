/*
 * Keeps a short, sampled history of positions for each player so that earlier positions can be
 * looked up or replayed. record stores one sample every STEP ticks in a fixed ring per player,
 * overwriting the oldest sample once the ring is full; positionAgo and path read that ring back by
 * tick.
 */
package com.dorbefen.wannaboss.core.echo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public final class PathRecorder {

	public static final int STEP = 2;
	/**
	 * At one sample every 2 ticks, 200 samples hold roughly the last 400 ticks.
	 */
	public static final int CAPACITY = 200;

	// ring buffer of sampled positions; head is the newest entry
	private static final class Track {
		final double[] x = new double[CAPACITY];
		final double[] y = new double[CAPACITY];
		final double[] z = new double[CAPACITY];
		final long[] t = new long[CAPACITY];
		int head = -1;
		int size;
	}

	private final Map<UUID, Track> tracks = new HashMap<>();

	public void record(UUID player, Vec3 pos, long tick) {
		// Ticks that are not a multiple of STEP are ignored, so only every second tick is stored.
		if (tick % STEP != 0) return;
		Track tr = tracks.computeIfAbsent(player, k -> new Track());
		// Once the ring is full, head wraps round and overwrites the oldest sample.
		tr.head = (tr.head + 1) % CAPACITY;
		tr.x[tr.head] = pos.f_82479_;
		tr.y[tr.head] = pos.f_82480_;
		tr.z[tr.head] = pos.f_82481_;
		tr.t[tr.head] = tick;
		tr.size = Math.min(CAPACITY, tr.size + 1);
	}

	public void forget(UUID player) {
		tracks.remove(player);
	}

	public void clear() {
		tracks.clear();
	}

	public Vec3 positionAgo(UUID player, long now, int ticksAgo) {
		Track tr = tracks.get(player);
		if (tr == null || tr.size == 0) return null;
		long want = now - ticksAgo;
		// Walks from newest to oldest and returns the first sample taken at or before the wanted
		// tick.
		for (int i = 0; i < tr.size; i++) {
			int idx = Math.floorMod(tr.head - i, CAPACITY);
			if (tr.t[idx] <= want) return new Vec3(tr.x[idx], tr.y[idx], tr.z[idx]);
		}
		// If every sample is newer than the wanted tick, the oldest one is the best available
		// answer.
		int oldest = Math.floorMod(tr.head - tr.size + 1, CAPACITY);
		return new Vec3(tr.x[oldest], tr.y[oldest], tr.z[oldest]);
	}

	public List<Vec3> path(UUID player, long now, int ticks) {
		Track tr = tracks.get(player);
		List<Vec3> out = new ArrayList<>();
		if (tr == null) return out;
		// Goes oldest to newest, so the list is in time order, keeping samples no more than ticks
		// old.
		for (int i = tr.size - 1; i >= 0; i--) {
			int idx = Math.floorMod(tr.head - i, CAPACITY);
			if (now - tr.t[idx] <= ticks) out.add(new Vec3(tr.x[idx], tr.y[idx], tr.z[idx]));
		}
		return out;
	}
}
