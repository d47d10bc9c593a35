/*
 * Keeps, per realm id, a growable list of numbered slots with their lifecycle state and party,
 * plus each player's return point, as one saved-data object shared by the whole server. Callers
 * reserve a FREE slot, add and remove members, and free the slot again, and each change marks the
 * data as changed. A map from player to "realm#index" gives a one-step lookup of a member's slot.
 * That map is never written to disk and is rebuilt from the saved party sets on load, so
 * addMember, removeMember and free must keep it in step with Slot.party.
 */
package com.dorbefen.wannaboss.core.realm;

import com.dorbefen.wannaboss.WannabeBosses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent, server-wide registry of every realm slot plus player return points. */
public final class RealmSlots extends SavedData {

	private static final String NAME = "wannaboss_realm_slots";

	public enum State {
		/** No party — allocatable. */
		FREE,
		/** Reserved and being built. */
		BUILDING,
		/** Allocated, built, and open for new party members. */
		OPEN,
		/** A boss encounter is in progress. */
		FIGHT
	}

	/**
	 * One slot's mutable record; its index must equal its position in the realm's list, which
	 * slots() and load both rely on.
	 */
	public static final class Slot {
		public final int index;
		public State state = State.FREE;
		public final Set<UUID> party = new LinkedHashSet<>();
		/** The player that reserved this slot. */
		@Nullable
		public UUID bearer;
		/** Realm time until which the slot stays open. */
		public long openUntil;
		/**
		 * reserve sets this and allocatedAt to the reservation time; free leaves them and
		 * builtVersion as they were.
		 */
		public long lastOccupied;
		public long allocatedAt;
		public int builtVersion;
		@Nullable
		public String sealDim;
		@Nullable
		public BlockPos sealPos;

		Slot(int index) {
			this.index = index;
		}

		public boolean inUse() {
			return this.state != State.FREE;
		}

		CompoundTag save() {
			CompoundTag t = new CompoundTag();
			t.m_128405_("i", this.index);
			t.m_128359_("state", this.state.name());
			ListTag p = new ListTag();
			for (UUID id : this.party) p.add(NbtUtils.m_129226_(id));
			t.m_128365_("party", p);
			if (this.bearer != null) t.m_128362_("bearer", this.bearer);
			t.m_128356_("openUntil", this.openUntil);
			t.m_128356_("lastOccupied", this.lastOccupied);
			t.m_128356_("allocatedAt", this.allocatedAt);
			t.m_128405_("built", this.builtVersion);
			if (this.sealDim != null) t.m_128359_("sealDim", this.sealDim);
			if (this.sealPos != null) t.m_128365_("sealPos", NbtUtils.m_129224_(this.sealPos));
			return t;
		}

		static Slot load(CompoundTag t) {
			Slot s = new Slot(t.m_128451_("i"));
			try {
				s.state = State.valueOf(t.m_128461_("state"));
			} catch (IllegalArgumentException e) {
				s.state = State.FREE; // unknown state in this build — treat as reusable
			}
			ListTag p = t.m_128437_("party", 11);
			for (Tag e : p) s.party.add(NbtUtils.m_129233_(e));
			// bearer and the seal fields are optional: absent keys leave them null, matching save,
			// which omits them when null.
			if (t.m_128403_("bearer")) s.bearer = t.m_128342_("bearer");
			s.openUntil = t.m_128454_("openUntil");
			s.lastOccupied = t.m_128454_("lastOccupied");
			s.allocatedAt = t.m_128454_("allocatedAt");
			s.builtVersion = t.m_128451_("built");
			if (t.m_128441_("sealDim")) s.sealDim = t.m_128461_("sealDim");
			if (t.m_128441_("sealPos")) s.sealPos = NbtUtils.m_129239_(t.m_128469_("sealPos"));
			return s;
		}
	}

	private final Map<String, List<Slot>> slots = new LinkedHashMap<>();
	private final Map<UUID, ReturnPoint> returns = new HashMap<>();
	/**
	 * Not persisted; load rebuilds it from every slot's party set.
	 */
	private final Map<UUID, String> memberOf = new HashMap<>(); // player -> "realm#slot"

	public static RealmSlots get(MinecraftServer server) {
		// Fetched from the overworld's data storage under NAME, either loaded from disk on first
		// access or created empty.
		return server.m_129783_().m_8895_().m_164861_(RealmSlots::load, RealmSlots::new, NAME);
	}

	/** The slot list of a realm, grown on demand up to its permanent ceiling. */
	public List<Slot> slots(RealmSpec spec) {
		List<Slot> list = this.slots.computeIfAbsent(spec.id(), k -> new ArrayList<>());
		// The target is at least 1 and at most maxSlotsEver, e.g. maxSlots 0 gives 1, and maxSlots
		// 100 with the default ceiling gives 64; the list only grows, so lowering maxSlots leaves
		// the extra slots in place.
		int want = Math.min(spec.maxSlotsEver(), Math.max(1, spec.maxSlots()));
		while (list.size() < want) list.add(new Slot(list.size()));
		return list;
	}

	@Nullable
	public Slot slot(RealmSpec spec, int index) {
		List<Slot> list = this.slots(spec);
		// slots() runs first and may grow the list; an out-of-range or negative index yields null.
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/**
	 * Reserve the first FREE slot inside the realm's limit. Returns
	 * null when every slot is taken.
	 */
	@Nullable
	public Slot reserve(RealmSpec spec, UUID bearer, long now) {
		List<Slot> list = this.slots(spec);
		// Slots that exist from earlier growth but lie beyond the current maxSlots are not
		// offered, e.g. with 5 slots and maxSlots 3 only indices 0 to 2 are searched.
		int limit = Math.min(list.size(), Math.max(1, spec.maxSlots()));
		for (int i = 0; i < limit; i++) {
			Slot s = list.get(i);
			if (s.inUse()) continue;
			s.state = State.BUILDING;
			s.party.clear();
			s.bearer = bearer;
			s.allocatedAt = now;
			s.lastOccupied = now;
			// e.g. now 1000 with the default 1200 seal ticks gives openUntil 2200.
			s.openUntil = now + spec.sealOpenTicks();
			this.m_77762_();
			return s;
		}
		return null;
	}

	public int inUse(RealmSpec spec) {
		int n = 0;
		for (Slot s : this.slots(spec)) if (s.inUse()) n++;
		return n;
	}

	void free(RealmSpec spec, Slot s) {
		// Dropping the map entries first means no player still points at this slot once its party
		// is cleared.
		for (UUID id : s.party) this.memberOf.remove(id);
		s.party.clear();
		s.state = State.FREE;
		s.bearer = null;
		s.openUntil = 0;
		s.sealDim = null;
		s.sealPos = null;
		this.m_77762_();
	}

	public void addMember(RealmSpec spec, Slot s, UUID player) {
		// A player belongs to at most one realm slot; moving implies leaving.
		String key = this.memberOf.get(player);
		// e.g. a player mapped to arena#1 who joins arena slot 3 is first taken out of slot 1's
		// party; rejoining the same slot skips the removal.
		if (key != null && !key.equals(spec.id() + "#" + s.index)) removeMember(player);
		if (s.party.add(player)) this.m_77762_();
		this.memberOf.put(player, spec.id() + "#" + s.index);
	}

	public void removeMember(UUID player) {
		String key = this.memberOf.remove(player);
		if (key == null) return;
		// Splitting at the last '#' keeps realm ids that contain '#' intact; if the realm is no
		// longer registered, the map entry is still dropped but no party set changes.
		int hash = key.lastIndexOf('#');
		RealmSpec spec = RealmSpec.byId(key.substring(0, hash));
		if (spec == null) return;
		Slot s = this.slot(spec, Integer.parseInt(key.substring(hash + 1)));
		if (s != null && s.party.remove(player)) this.m_77762_();
	}

	@Nullable
	public Slot slotOf(RealmSpec spec, UUID player) {
		String key = this.memberOf.get(player);
		// Comparing the whole realm part before the last '#' keeps realm "foo" from matching a key
		// such as "foobar#2" or "foo#x#2".
		if (key == null || !key.substring(0, key.lastIndexOf('#')).equals(spec.id())) return null;
		return this.slot(spec, Integer.parseInt(key.substring(key.lastIndexOf('#') + 1)));
	}

	public void setReturn(UUID player, ReturnPoint p) {
		this.returns.put(player, p);
		this.m_77762_();
	}

	@Nullable
	public ReturnPoint returnOf(UUID player) {
		return this.returns.get(player);
	}

	public void clearReturn(UUID player) {
		if (this.returns.remove(player) != null) this.m_77762_();
	}

	private static RealmSlots load(CompoundTag tag) {
		RealmSlots r = new RealmSlots();
		CompoundTag all = tag.m_128469_("realms");
		for (String spec : all.m_128431_()) {
			ListTag list = all.m_128437_(spec, 10);
			List<Slot> out = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				try {
					Slot s = Slot.load(list.m_128728_(i));
					while (out.size() < s.index) out.add(new Slot(out.size()));
					if (out.size() == s.index) out.add(s);
				} catch (RuntimeException e) {
					WannabeBosses.LOGGER.error("Skipping unreadable realm slot", e);
				}
			}
			r.slots.put(spec, out);
			// If one player appears in several parties, the last one read wins the mapping.
			for (Slot s : out)
				for (UUID id : s.party) r.memberOf.put(id, spec + "#" + s.index);
		}
		CompoundTag ret = tag.m_128469_("returns");
		for (String k : ret.m_128431_()) {
			try {
				// A key that is not a UUID or a point that fails to parse is logged and skipped,
				// so one bad entry does not fail the whole load.
				r.returns.put(UUID.fromString(k), ReturnPoint.load(ret.m_128469_(k)));
			} catch (RuntimeException e) {
				WannabeBosses.LOGGER.error("Skipping unreadable return point", e);
			}
		}
		return r;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		CompoundTag all = new CompoundTag();
		for (var e : this.slots.entrySet()) {
			ListTag list = new ListTag();
			for (Slot s : e.getValue()) list.add(s.save());
			all.m_128365_(e.getKey(), list);
		}
		tag.m_128365_("realms", all);
		CompoundTag ret = new CompoundTag();
		for (var e : this.returns.entrySet()) ret.m_128365_(e.getKey().toString(), e.getValue().save());
		tag.m_128365_("returns", ret);
		return tag;
	}
}
