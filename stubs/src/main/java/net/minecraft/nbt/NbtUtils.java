// Stand-in for Minecraft 1.20.1 (not the real game): NBT forms of positions, UUIDs and block states.
package net.minecraft.nbt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class NbtUtils {
    private NbtUtils() {}

    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("X", pos.m_123341_());
        t.m_128405_("Y", pos.m_123342_());
        t.m_128405_("Z", pos.m_123343_());
        return t;
    }
    public static BlockPos m_129239_(CompoundTag t) { return new BlockPos(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z")); }

    public static IntArrayTag m_129226_(UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        return new IntArrayTag(new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }
    public static UUID m_129233_(Tag tag) {
        if (!(tag instanceof IntArrayTag t) || t.size() != 4)
            throw new IllegalArgumentException("a UUID is 4 ints, not " + tag);
        int[] a = t.getAsArray();
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    /** {Name: "ns:id", Properties: {name: value, ...}} */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Name", String.valueOf(BuiltInRegistries.BLOCK.m_7981_(state.m_60734_())));
        Map<Property<?>, Comparable<?>> values = state.m_61148_();
        if (!values.isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) props.m_128359_(e.getKey().m_61708_(), valueName(e.getKey(), e.getValue()));
            t.m_128365_("Properties", props);
        }
        return t;
    }

    /** the state written by m_129202_; unknown blocks read as air, unknown properties are skipped */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag t) {
        if (!t.m_128441_("Name")) return air();
        ResourceLocation id = ResourceLocation.m_135820_(t.m_128461_("Name"));
        Optional<Holder.Reference<Block>> holder = id == null ? Optional.empty() : blocks.get(ResourceKey.m_135785_(Registries.BLOCK, id));
        if (holder.isEmpty()) return air();
        Block block = holder.get().m_203334_();
        BlockState state = block.m_49966_();
        if (t.m_128441_("Properties")) {
            CompoundTag props = t.m_128469_("Properties");
            for (String name : props.m_128431_()) {
                Property<?> p = block.m_49965_().m_61081_(name);
                // A value that cannot be parsed is skipped silently; the game also keeps the
                // state, but it logs a warning.
                if (p != null) state = withValue(state, p, props.m_128461_(name));
            }
        }
        return state;
    }

    private static BlockState air() {
        Block air = BuiltInRegistries.BLOCK.get(new ResourceLocation("minecraft", "air"));
        // This gives null when the registry has no minecraft:air; the game always returns the air
        // block's default state.
        return air == null ? null : air.m_49966_();
    }
    private static <T extends Comparable<T>> BlockState withValue(BlockState s, Property<T> p, String text) {
        Optional<T> v = p.m_6215_(text);
        return v.isPresent() ? s.m_61124_(p, v.get()) : s;
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(Property p, Comparable v) { return p.m_6940_(v); }
}
