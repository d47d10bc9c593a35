package com.dorbefen.wannaboss.core.realm;

import com.dorbefen.wannaboss.WannabeBosses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player ledger of items and XP left behind in realm slots, kept until
 * they are delivered back to the player.
 */
public final class RemainsStore extends SavedData {

	private static final String NAME = "wannaboss_realm_remains";

	/** One death's worth of remains. */
	public static final class Remains {
		public final String realm;
		public final int slot;
		/**
		 * Also serves as the key for reward entries; see keepReward.
		 */
		public final long time;
		public final List<ItemStack> items = new ArrayList<>();
		public int xp;
		/** Set once the slot has been cleaned up; due remains are handed out by {@link #deliverDue}. */
		public boolean due;
		/** Empty for captured remains, "reward" for kept reward items. */
		public String tag = "";

		Remains(String realm, int slot, long time) {
			this.realm = realm;
			this.slot = slot;
			this.time = time;
		}

		public boolean isEmpty() {
			return this.items.isEmpty() && this.xp <= 0;
		}
	}

	/** player -> their pending remains, oldest first. */
	private final Map<UUID, List<Remains>> byPlayer = new HashMap<>();

	public static RemainsStore get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(RemainsStore::load, RemainsStore::new, NAME);
	}

	/**
	 * File a death's loot. Captures for the same player in the same slot within
	 * the same tick coalesce into one set of remains.
	 */
	public void capture(ServerPlayer p, String realm, int slot, Collection<ItemEntity> drops, long now) {
		// Coalescing checks only the newest entry. A capture in another slot or tick in between
		// starts a new entry.
		Remains r = current(p.m_20148_(), realm, slot, now);
		for (ItemEntity e : drops) {
			ItemStack s = e.m_32055_();
			// Stores a copy and skips empty stacks.
			if (!s.m_41619_()) r.items.add(s.m_41777_());
		}
		this.m_77762_();
	}

	/** Add XP to the player's current remains. */
	public void captureXp(ServerPlayer p, String realm, int slot, int xp, long now) {
		// Returns before touching the ledger, so zero or negative XP never creates an entry.
		if (xp <= 0) return;
		this.current(p.m_20148_(), realm, slot, now).xp += xp;
		this.m_77762_();
	}

	private Remains current(UUID player, String realm, int slot, long now) {
		List<Remains> list = this.byPlayer.computeIfAbsent(player, k -> new ArrayList<>());
		if (!list.isEmpty()) {
			Remains last = list.get(list.size() - 1);
			// Reward entries are never merged with captured remains.
			if (last.realm.equals(realm) && last.slot == slot && last.time == now && last.tag.isEmpty()) return last;
		}
		Remains r = new Remains(realm, slot, now);
		list.add(r);
		return r;
	}

	/**
	 * Store reward items in the owner's ledger under the "reward" tag.
	 * Returns the key to pass to {@link #takeReward}.
	 */
	public long keepReward(UUID owner, String realm, int slot, List<ItemStack> items, long now) {
		Remains r = new Remains(realm, slot, now);
		r.tag = "reward";
		for (ItemStack s : items) if (!s.m_41619_()) r.items.add(s.m_41777_());
		this.byPlayer.computeIfAbsent(owner, k -> new ArrayList<>()).add(r);
		this.m_77762_();
		// The tick is the key. Two rewards for the same owner, realm, slot and tick share a key,
		// and takeReward removes only the first.
		return now;
	}

	/** Remove and return the kept reward items without giving them
	 *  to the player. */
	public List<ItemStack> takeReward(UUID owner, String realm, int slot, long key) {
		List<Remains> list = this.byPlayer.get(owner);
		if (list == null) return List.of();
		Iterator<Remains> it = list.iterator();
		while (it.hasNext()) {
			Remains r = it.next();
			if ("reward".equals(r.tag) && r.realm.equals(realm) && r.slot == slot && r.time == key) {
				it.remove();
				if (list.isEmpty()) this.byPlayer.remove(owner);
				this.m_77762_();
				// Hands back the stored list itself; the entry is already removed from the ledger.
				return r.items;
			}
		}
		return List.of();
	}

	/** Anything waiting for this player anywhere. */
	public boolean has(UUID player) {
		List<Remains> list = this.byPlayer.get(player);
		return list != null && !list.isEmpty();
	}

	/** Anything waiting specifically in this realm slot. */
	public boolean hasIn(UUID player, String realm, int slot) {
		List<Remains> list = this.byPlayer.get(player);
		if (list == null) return false;
		// Counts every entry in the slot, reward and not-yet-due entries included.
		for (Remains r : list) if (r.realm.equals(realm) && r.slot == slot) return true;
		return false;
	}

	/** Total stacks waiting for this player. */
	public int count(UUID player) {
		List<Remains> list = this.byPlayer.get(player);
		int n = 0;
		// Counts stacks, not items, and includes reward entries.
		if (list != null) for (Remains r : list) n += r.items.size();
		return n;
	}

	/**
	 * Give back every remains of the player, XP included. Returns the stacks
	 * given back.
	 */
	public int deliverAll(ServerPlayer p) {
		// Removes the player's whole list before giving anything back, including reward and
		// not-yet-due entries.
		List<Remains> list = this.byPlayer.remove(p.m_20148_());
		if (list == null || list.isEmpty()) return 0;
		this.m_77762_();
		int stacks = 0;
		int xp = 0;
		for (Remains r : list) {
			for (ItemStack s : r.items) {
				stacks++;
				give(p, s);
			}
			xp += r.xp;
		}
		if (xp > 0) p.m_6756_(xp);
		p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1f, 0.7f);
		p.m_213846_(Component.m_237110_("message.wannaboss.realm.remains_returned", stacks)
				.m_130940_(ChatFormatting.GRAY));
		return stacks;
	}

	/**
	 * A realm slot was cleaned up: every remains in it becomes due, and
	 * players who are online right then get theirs at once.
	 */
	public void slotCleaned(MinecraftServer server, String realm, int slot) {
		// Collects players first and delivers afterwards. deliverDue can remove map entries, which
		// is not allowed while iterating this entry set.
		List<UUID> online = new ArrayList<>();
		for (Map.Entry<UUID, List<Remains>> e : this.byPlayer.entrySet()) {
			boolean any = false;
			for (Remains r : e.getValue()) {
				// Reward-tagged entries in the slot become due here too.
				if (r.realm.equals(realm) && r.slot == slot && !r.due) {
					r.due = true;
					any = true;
				}
			}
			if (any) {
				this.m_77762_();
				// Players not online keep their due remains until deliverDue runs for them.
				if (server.m_6846_().m_11259_(e.getKey()) != null) online.add(e.getKey());
			}
		}
		for (UUID id : online) {
			ServerPlayer p = server.m_6846_().m_11259_(id);
			if (p != null) this.deliverDue(p);
		}
	}

	/** Give back only due remains. Returns the stacks delivered. */
	public int deliverDue(ServerPlayer p) {
		List<Remains> list = this.byPlayer.get(p.m_20148_());
		if (list == null) return 0;
		List<Remains> due = new ArrayList<>();
		Iterator<Remains> it = list.iterator();
		while (it.hasNext()) {
			Remains r = it.next();
			if (r.due) {
				due.add(r);
				it.remove();
			}
		}
		// Drops an emptied list so has() reports false.
		if (list.isEmpty()) this.byPlayer.remove(p.m_20148_());
		if (due.isEmpty()) return 0;
		this.m_77762_();
		int stacks = 0;
		int xp = 0;
		for (Remains r : due) {
			for (ItemStack s : r.items) {
				stacks++;
				give(p, s);
			}
			xp += r.xp;
		}
		if (xp > 0) p.m_6756_(xp);
		p.m_213846_(Component.m_237110_("message.wannaboss.realm.remains_drift_back", stacks)
				.m_130940_(ChatFormatting.GRAY));
		return stacks;
	}

	private static void give(ServerPlayer p, ItemStack s) {
		ItemStack copy = s.m_41777_();
		// Inserts a copy so the ledger's stack is left unchanged. Whatever the inventory does not
		// take is dropped as an item entity and tied to this player's id.
		if (!p.m_150109_().m_36054_(copy) && !copy.m_41619_()) {
			ItemEntity e = p.m_36176_(copy, false);
			if (e != null) {
				e.m_32061_();
				e.m_266426_(p.m_20148_());
			}
		}
	}

	private static RemainsStore load(CompoundTag tag) {
		RemainsStore st = new RemainsStore();
		CompoundTag all = tag.m_128469_("players");
		for (String k : all.m_128431_()) {
			try {
				UUID id = UUID.fromString(k);
				ListTag list = all.m_128437_(k, 10);
				List<Remains> out = new ArrayList<>();
				for (int i = 0; i < list.size(); i++) {
					CompoundTag t = list.m_128728_(i);
					// Missing keys read as defaults. save omits an empty tag, and it loads back as
					// empty, meaning captured remains.
					Remains r = new Remains(
							t.m_128461_("realm"), t.m_128451_("slot"), t.m_128454_("time"));
					r.xp = t.m_128451_("xp");
					r.due = t.m_128471_("due");
					r.tag = t.m_128461_("tag");
					ListTag items = t.m_128437_("items", 10);
					for (int j = 0; j < items.size(); j++) {
						ItemStack s = ItemStack.m_41712_(items.m_128728_(j));
						if (!s.m_41619_()) r.items.add(s);
					}
					// Entries with no items and no XP are discarded, so an empty reward entry
					// disappears on load.
					if (!r.isEmpty()) out.add(r);
				}
				if (!out.isEmpty()) st.byPlayer.put(id, out);
			} catch (RuntimeException e) {
				// One unreadable entry skips every remains of that player.
				WannabeBosses.LOGGER.error("Skipping unreadable remains entry {}", k, e);
			}
		}
		return st;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		CompoundTag all = new CompoundTag();
		for (var e : this.byPlayer.entrySet()) {
			ListTag list = new ListTag();
			for (Remains r : e.getValue()) {
				CompoundTag t = new CompoundTag();
				t.m_128359_("realm", r.realm);
				t.m_128405_("slot", r.slot);
				t.m_128356_("time", r.time);
				t.m_128405_("xp", r.xp);
				t.m_128379_("due", r.due);
				if (!r.tag.isEmpty()) t.m_128359_("tag", r.tag);
				ListTag items = new ListTag();
				for (ItemStack s : r.items) items.add(s.m_41739_(new CompoundTag()));
				t.m_128365_("items", items);
				list.add(t);
			}
			all.m_128365_(e.getKey().toString(), list);
		}
		tag.m_128365_("players", all);
		return tag;
	}
}
