/*
 * Holds the synced state of one fight scope, float values with blend times, long marks and
 * one-shot events, and pushes it to the players watching. A static registry gives one instance per
 * scope. Writers call set, mark and event between syncs; each key changed since the last sync is
 * remembered, and sync sends newcomers a full snapshot and the other watchers just those changes,
 * then resets them. end removes a scope and tells its watchers to clear it.
 */
package com.dorbefen.wannaboss.core.fight;

import com.dorbefen.wannaboss.core.fight.net.FightStatePacket;
import com.dorbefen.wannaboss.core.net.CoreNetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class FightState {

	/**
	 * One instance per scope name, created on first use by of.
	 */
	private static final Map<String, FightState> ALL = new HashMap<>();

	public final String scope;

	private final Map<String, Float> values = new LinkedHashMap<>();
	private final Map<String, Integer> blends = new HashMap<>();
	private final Map<String, Long> marks = new LinkedHashMap<>();

	private final Set<String> dirtyValues = new LinkedHashSet<>();
	private final Set<String> dirtyMarks = new LinkedHashSet<>();
	private final List<FightStatePacket.Event> pending = new ArrayList<>();

	private final Set<UUID> audience = new HashSet<>();

	private FightState(String scope) {
		this.scope = scope;
	}

	public static FightState of(String scope) {
		return ALL.computeIfAbsent(scope, FightState::new);
	}

	@Nullable
	public static FightState get(String scope) {
		return ALL.get(scope);
	}

	/**
	 * The blend time is always stored, but only a change of value marks the key for sending, so a
	 * new blend alone goes out with the next full snapshot or value change.
	 */
	public void set(String key, float v, int blendTicks) {
		Float old = values.put(key, v);
		blends.put(key, Math.max(0, blendTicks));
		// Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0, so a NaN written twice
		// is sent once.
		if (old == null || Float.compare(old, v) != 0) dirtyValues.add(key);
	}

	public boolean has(String key) {
		return values.containsKey(key) || marks.containsKey(key);
	}

	public float value(String key, float fallback) {
		Float v = values.get(key);
		return v == null ? fallback : v;
	}

	public void mark(String key, long v) {
		Long old = marks.put(key, v);
		// old is unboxed here, so this compares numbers, not Long objects.
		if (old == null || old != v) dirtyMarks.add(key);
	}

	public long markOf(String key, long fallback) {
		Long v = marks.get(key);
		return v == null ? fallback : v;
	}

	/**
	 * Events are queued and sent with the next sync only, then discarded.
	 */
	public void event(String id, long time, float a, float b) {
		pending.add(new FightStatePacket.Event(id, time, a, b));
	}

	public void sync(Collection<ServerPlayer> now) {
		Set<UUID> ids = new HashSet<>();
		for (ServerPlayer p : now) ids.add(p.m_20148_());

		// players who left the audience get their state cleared
		if (!audience.isEmpty()) {
			for (UUID id : new ArrayList<>(audience)) {
				if (ids.contains(id)) continue;
				audience.remove(id);
				ServerPlayer p = findIn(now, id);
				if (p == null) p = lookup(id);
				if (p != null) CoreNetwork.send(p, FightStatePacket.clear(scope));
			}
		}

		FightStatePacket delta = null;
		if (!dirtyValues.isEmpty() || !dirtyMarks.isEmpty() || !pending.isEmpty()) {
			delta = new FightStatePacket(scope, FightStatePacket.Op.DELTA,
					valuesOf(dirtyValues), marksOf(dirtyMarks), new ArrayList<>(pending));
		}

		// newcomers get a full snapshot, everyone else only the changes
		for (ServerPlayer p : now) {
			// audience.add is true only for a player not yet watching, who therefore gets
			// everything, including this round's events.
			if (audience.add(p.m_20148_())) {
				CoreNetwork.send(p, new FightStatePacket(scope, FightStatePacket.Op.FULL,
						valuesOf(values.keySet()), marksOf(marks.keySet()), new ArrayList<>(pending)));
			} else if (delta != null) {
				CoreNetwork.send(p, delta);
			}
		}

		// Changes are cleared after one send, so a player not in the given collection at this sync
		// never receives them as a delta.
		dirtyValues.clear();
		dirtyMarks.clear();
		pending.clear();
	}

	/**
	 * No clear packet is sent; if the player appears in a later sync, it is treated as new and
	 * gets a full snapshot.
	 */
	public void drop(UUID player) {
		audience.remove(player);
	}

	/**
	 * With no server the scope is still removed, but no clear packets go out.
	 */
	public static void end(String scope, @Nullable MinecraftServer server) {
		FightState s = ALL.remove(scope);
		if (s == null || server == null) return;
		for (UUID id : s.audience) {
			ServerPlayer p = server.m_6846_().m_11259_(id);
			if (p != null) CoreNetwork.send(p, FightStatePacket.clear(scope));
		}
	}

	/**
	 * Empties the registry without notifying any player.
	 */
	public static void clearAll() {
		ALL.clear();
	}

	/**
	 * Keys with no stored value are skipped, so the list can be shorter than the keys given.
	 */
	private List<FightStatePacket.Value> valuesOf(Collection<String> keys) {
		List<FightStatePacket.Value> out = new ArrayList<>(keys.size());
		for (String k : keys) {
			Float v = values.get(k);
			if (v != null) out.add(new FightStatePacket.Value(k, v, blends.getOrDefault(k, 0)));
		}
		return out;
	}

	private List<FightStatePacket.Mark> marksOf(Collection<String> keys) {
		List<FightStatePacket.Mark> out = new ArrayList<>(keys.size());
		for (String k : keys) {
			Long v = marks.get(k);
			if (v != null) out.add(new FightStatePacket.Mark(k, v));
		}
		return out;
	}

	@Nullable
	private static ServerPlayer findIn(Collection<ServerPlayer> players, UUID id) {
		for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
		return null;
	}

	@Nullable
	private static ServerPlayer lookup(UUID id) {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		return server == null ? null : server.m_6846_().m_11259_(id);
	}
}
