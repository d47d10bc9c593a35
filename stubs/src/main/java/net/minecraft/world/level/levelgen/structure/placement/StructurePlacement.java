// Stand-in for Minecraft 1.20.1 (not the real game): decides which chunks may start a structure set's structure.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

import java.util.Locale;
import java.util.Optional;
import java.util.Random;

public abstract class StructurePlacement {
    private final Vec3i locateOffset;
    private final FrequencyReductionMethod frequencyReductionMethod;
    private final float frequency;
    private final int salt;
    private final Optional<ExclusionZone> exclusionZone;

    protected StructurePlacement(Vec3i locateOffset, FrequencyReductionMethod frequencyReductionMethod, float frequency,
            int salt, Optional<ExclusionZone> exclusionZone) {
        this.locateOffset = locateOffset;
        this.frequencyReductionMethod = frequencyReductionMethod;
        this.frequency = frequency;
        this.salt = salt;
        this.exclusionZone = exclusionZone;
    }

    protected Vec3i m_227072_() { return locateOffset; }
    protected FrequencyReductionMethod m_227073_() { return frequencyReductionMethod; }
    protected float m_227074_() { return frequency; }
    protected int m_227075_() { return salt; }
    protected Optional<ExclusionZone> m_227076_() { return exclusionZone; }

    public abstract StructurePlacementType<?> m_203443_();

    /** Whether the grid (or other rule) picks this chunk, before the frequency roll. */
    protected abstract boolean isPlacementChunk(long seed, int chunkX, int chunkZ);

    /** Whether chunk (chunkX, chunkZ) may start this set's structure: picked by the rule and passing the frequency roll. */
    public boolean isStructureChunk(long seed, int chunkX, int chunkZ) {
        if (!isPlacementChunk(seed, chunkX, chunkZ)) return false;
        return frequency >= 1.0F || frequencyReductionMethod.passes(seed, salt, chunkX, chunkZ, frequency);
    }

    /** The position a locate reports for a start in {@code chunk}: its corner plus the locate offset. */
    public BlockPos getLocatePos(ChunkPos chunk) {
        return new BlockPos(chunk.m_151390_() + locateOffset.m_123341_(), locateOffset.m_123342_(),
                chunk.m_151393_() + locateOffset.m_123343_());
    }

    public Optional<ExclusionZone> getExclusionZone() {
        return exclusionZone;
    }

    /** A seeded java.util.Random from the world seed, two ints and a salt (a splitmix-style mix). */
    public static Random seeded(long seed, int a, int b, int salt) {
        long h = seed ^ 0x9E3779B97F4A7C15L;
        h = mix(h + a * 0xBF58476D1CE4E5B9L);
        h = mix(h + b * 0x94D049BB133111EBL);
        h = mix(h + salt * 0xD6E8FEB86659FD93L);
        return new Random(h);
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** How the frequency roll is made; every method is a seeded per-chunk roll, each with its own seed mix. */
    public enum FrequencyReductionMethod {
        DEFAULT, LEGACY_TYPE_1, LEGACY_TYPE_2, LEGACY_TYPE_3;

        public static final Codec<FrequencyReductionMethod> f_227108_ = Codec.STRING.comapFlatMap(s -> {
            for (FrequencyReductionMethod m : values()) if (m.name().equalsIgnoreCase(s)) return DataResult.success(m);
            return DataResult.error(() -> "Unknown frequency reduction method: " + s);
        }, m -> m.name().toLowerCase(Locale.ROOT));

        public boolean passes(long seed, int salt, int chunkX, int chunkZ, float frequency) {
            return seeded(seed + ordinal() * 0x632BE59BD9B4E019L, chunkX, chunkZ, salt).nextFloat() < frequency;
        }
    }

    /** Keeps this set's structures at least {@code chunkCount} chunks away from starts of {@code otherSet}. */
    public record ExclusionZone(ResourceLocation otherSet, int chunkCount) {
        public static final Codec<ExclusionZone> f_227077_ = RecordCodecBuilder.create(inst -> inst.group(
                Codec.STRING.xmap(ResourceLocation::parse, ResourceLocation::toString).fieldOf("other_set").forGetter(ExclusionZone::otherSet),
                Codec.intRange(1, 16).fieldOf("chunk_count").forGetter(ExclusionZone::chunkCount))
                .apply(inst, ExclusionZone::new));
    }
}
