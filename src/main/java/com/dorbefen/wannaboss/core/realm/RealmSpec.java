package com.dorbefen.wannaboss.core.realm;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The contract between the shared realm machinery and one concrete
 * realm/instance.
 */
public abstract class RealmSpec {

	/**
	 * Iterates in registration order. Registering an id again replaces the earlier spec under that
	 * id.
	 */
	private static final Map<String, RealmSpec> BY_ID = new LinkedHashMap<>();

	public static void register(RealmSpec spec) {
		BY_ID.put(spec.id(), spec);
	}

	@Nullable
	public static RealmSpec byId(String id) {
		return BY_ID.get(id);
	}

	/** The spec that owns a dimension, by the level's registry key. */
	@Nullable
	public static RealmSpec of(Level level) {
		// Returns the first registered spec whose dimension matches, or null if none does.
		for (RealmSpec s : BY_ID.values())
			if (s.dimension().equals(level.m_46472_())) return s;
		return null;
	}

	public static Collection<RealmSpec> all() {
		return BY_ID.values();
	}

	/** Stable, persistent realm id. */
	public abstract String id();

	/** The dimension this realm lives in. */
	public abstract ResourceKey<Level> dimension();

	/** How many slots may be allocated right now. */
	public abstract int maxSlots();

	/** Block-aligned centre of a slot. */
	public abstract BlockPos slotCenter(int slot);

	/**
	 * The slot whose region (within {@link #slotRegion()} of its centre on X
	 * and Z) contains the point.
	 *
	 * @return the slot index, or -1 if the point is in no slot's region.
	 */
	public int slotAt(double x, double z) {
		int r = slotRegion();
		// Scans up to maxSlotsEver, not maxSlots, so points in slots that are not yet allocated
		// still map. Bounds are inclusive: with a centre at x=0 and r=160, x from -160 to 160
		// counts. Where regions overlap, the lowest index wins.
		for (int i = 0; i < Math.max(1, this.maxSlotsEver()); i++) {
			BlockPos c = this.slotCenter(i);
			if (Math.abs(x - c.m_123341_()) <= r && Math.abs(z - c.m_123343_()) <= r) return i;
		}
		return -1;
	}

	/** Horizontal half-extent of a slot's region, for {@link #slotAt}. */
	public int slotRegion() {
		return 160;
	}

	/** How many slots this realm may ever grow to. */
	public int maxSlotsEver() {
		return 64;
	}

	/** Where a party stands when they arrive. */
	public abstract Vec3 arrival(int slot);

	/** Facing a party arrives with. */
	public float arrivalYaw() {
		return 0f;
	}

	/** Radius, in chunks, of the ticket kept around a slot. */
	public int ticketRadius() {
		return 6;
	}

	/** Bump when {@link #build} changes. */
	public abstract int buildVersion();

	/** Lay the slot's blocks. Must be deterministic for a given slot. */
	public abstract void build(int slot, BuildSink sink);

	/** Bounding box of everything {@link #build} places. */
	public abstract BlockPos[] buildBounds(int slot);

	/** Ticks an idle slot is kept before it is cleaned up for reuse. */
	public int idleCleanupTicks() {
		return 1200; // 1 minute
	}

	/** Ticks a reserved Boss Seal slot stays open. */
	public int sealOpenTicks() {
		return 1200; // 1 minute
	}

	/** Below this Y a live player is "fallen", not merely walking the build. */
	public abstract double voidY(int slot);

	/** Below this Y a player is rescued. */
	public abstract double rescueY(int slot);

	/** Where a player who fell is recovered to. */
	public abstract Vec3 rescuePoint(int slot);

	/** Whether a teleport to {@code pos} within the slot is allowed. */
	public abstract boolean teleportAllowed(int slot, Vec3 pos);

	/** Called when a player arrives in the slot. */
	public void onArrive(ServerLevel level, int slot, ServerPlayer player) {}

	/** Per-tick work for a slot. */
	public void tickSlot(ServerLevel level, int slot, RealmSlots.Slot state) {}

	/** Called when a slot is cleaned up. */
	public void onCleanup(ServerLevel level, int slot) {}

	/** A party member fell below the void. */
	public abstract void onVoid(ServerLevel level, int slot, ServerPlayer player);

	/** True while a fight is running in the slot. */
	public boolean fightRunning(ServerLevel level, int slot) {
		return false;
	}

	public interface BuildSink {
		void put(BlockPos pos, BlockState state);
	}
}
