// Stand-in for Minecraft 1.20.1 (not the real game): extra codecs.
package net.minecraft.util;

import com.mojang.serialization.Codec;

public final class ExtraCodecs {
    private ExtraCodecs() {}

    /** an int that must be zero or more */
    public static final Codec<Integer> f_144628_ = Codec.intRange(0, Integer.MAX_VALUE);
}
