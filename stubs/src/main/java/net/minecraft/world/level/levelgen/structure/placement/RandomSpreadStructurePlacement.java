// Stand-in for Minecraft 1.20.1 (not the real game): the grid placement: one candidate chunk per spacing x spacing cell.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Vec3i;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.ChunkPos;

import java.util.Optional;
import java.util.Random;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    /**
     * This codec has no check that spacing exceeds separation, while the game's codec rejects such
     * input; here a spacing of 0 is treated as 1, and a separation at or above spacing leaves an
     * offset range of 1.
     */
    public static final Codec<RandomSpreadStructurePlacement> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Vec3i.m_194650_(16).optionalFieldOf("locate_offset", Vec3i.f_123288_).forGetter(p -> p.m_227072_()),
            FrequencyReductionMethod.f_227108_.optionalFieldOf("frequency_reduction_method", FrequencyReductionMethod.DEFAULT)
                    .forGetter(p -> p.m_227073_()),
            Codec.floatRange(0.0F, 1.0F).optionalFieldOf("frequency", 1.0F).forGetter(p -> p.m_227074_()),
            ExtraCodecs.f_144628_.fieldOf("salt").forGetter(p -> p.m_227075_()),
            ExclusionZone.f_227077_.optionalFieldOf("exclusion_zone").forGetter(p -> p.m_227076_()),
            Codec.intRange(0, 4096).fieldOf("spacing").forGetter(RandomSpreadStructurePlacement::m_205003_),
            Codec.intRange(0, 4096).fieldOf("separation").forGetter(RandomSpreadStructurePlacement::m_205004_),
            RandomSpreadType.f_205014_.optionalFieldOf("spread_type", RandomSpreadType.LINEAR)
                    .forGetter(RandomSpreadStructurePlacement::m_205005_))
            .apply(inst, RandomSpreadStructurePlacement::new));

    private final int spacing;
    private final int separation;
    private final RandomSpreadType spreadType;

    public RandomSpreadStructurePlacement(Vec3i locateOffset, FrequencyReductionMethod frequencyReductionMethod,
            float frequency, int salt, Optional<ExclusionZone> exclusionZone, int spacing, int separation,
            RandomSpreadType spreadType) {
        super(locateOffset, frequencyReductionMethod, frequency, salt, exclusionZone);
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
    }

    public RandomSpreadStructurePlacement(int spacing, int separation, RandomSpreadType spreadType, int salt) {
        this(Vec3i.f_123288_, FrequencyReductionMethod.DEFAULT, 1.0F, salt, Optional.empty(), spacing, separation, spreadType);
    }

    public int m_205003_() { return spacing; }
    public int m_205004_() { return separation; }
    public RandomSpreadType m_205005_() { return spreadType; }

    /**
     * The one candidate chunk of the grid cell holding (chunkX, chunkZ): cell = floor(chunk / spacing); a random
     * seeded by (seed, cell, salt) picks an offset in [0, spacing - separation) on each axis.
     */
    public ChunkPos potentialChunk(long seed, int chunkX, int chunkZ) {
        int sp = Math.max(1, spacing);
        int cellX = Math.floorDiv(chunkX, sp);
        int cellZ = Math.floorDiv(chunkZ, sp);
        int range = Math.max(1, sp - separation);
        // The game draws the offset from a WorldgenRandom seeded with the world seed, cell and
        // salt, while this stub mixes its own seed through seeded, so chosen chunks differ from
        // the game's for the same seed.
        Random r = seeded(seed, cellX, cellZ, m_227075_());
        int ox = spreadType.evaluate(r, range);
        int oz = spreadType.evaluate(r, range);
        return new ChunkPos(cellX * sp + ox, cellZ * sp + oz);
    }

    @Override
    protected boolean isPlacementChunk(long seed, int chunkX, int chunkZ) {
        ChunkPos p = potentialChunk(seed, chunkX, chunkZ);
        return p.f_45578_ == chunkX && p.f_45579_ == chunkZ;
    }

    @Override
    public StructurePlacementType<?> m_203443_() {
        return StructurePlacementType.RANDOM_SPREAD;
    }
}
