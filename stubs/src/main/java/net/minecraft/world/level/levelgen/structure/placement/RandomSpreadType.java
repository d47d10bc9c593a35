// Stand-in for Minecraft 1.20.1 (not the real game): how a grid cell's random offset is drawn.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;
import java.util.Random;

public enum RandomSpreadType {
    LINEAR, TRIANGULAR;

    public static final Codec<RandomSpreadType> f_205014_ = Codec.STRING.comapFlatMap(RandomSpreadType::byName,
            t -> t.name().toLowerCase(Locale.ROOT));

    private static DataResult<RandomSpreadType> byName(String s) {
        for (RandomSpreadType t : values()) if (t.name().equalsIgnoreCase(s)) return DataResult.success(t);
        return DataResult.error(() -> "Unknown spread type: " + s);
    }

    /** An offset in [0, bound): uniform for LINEAR, the mean of two draws (peaked in the middle) for TRIANGULAR. */
    public int evaluate(Random r, int bound) {
        return this == LINEAR ? r.nextInt(bound) : (r.nextInt(bound) + r.nextInt(bound)) / 2;
    }
}
