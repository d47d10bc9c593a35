/*
 * Holds a player's dimension, position and facing, and converts them to and from an NBT compound
 * with the keys dim, x, y, z and yaw.
 */
package com.dorbefen.wannaboss.core.realm;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Where a player comes back to after leaving a realm. */
public record ReturnPoint(ResourceKey<Level> dimension, Vec3 pos, float yaw) {

	public CompoundTag save() {
		CompoundTag t = new CompoundTag();
		// The dimension is stored as its resource location string, so load can rebuild the key.
		t.m_128359_("dim", this.dimension.m_135782_().toString());
		t.m_128347_("x", this.pos.f_82479_);
		t.m_128347_("y", this.pos.f_82480_);
		t.m_128347_("z", this.pos.f_82481_);
		t.m_128350_("yaw", this.yaw);
		return t;
	}

	public static ReturnPoint load(CompoundTag t) {
		// A malformed dim string makes parse throw, and RealmSlots.load catches that and skips the
		// entry.
		ResourceKey<Level> dim = ResourceKey.m_135785_(Registries.f_256858_,
				ResourceLocation.parse(t.m_128461_("dim")));
		return new ReturnPoint(dim,
				new Vec3(t.m_128459_("x"), t.m_128459_("y"), t.m_128459_("z")),
				t.m_128457_("yaw"));
	}
}
