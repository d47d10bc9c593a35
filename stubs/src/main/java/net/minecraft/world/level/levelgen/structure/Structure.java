// Stand-in for Minecraft 1.20.1 (not the real game): a data-driven structure: biome filter plus the mod's generation hook.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /** A codec reading only the common structure settings, then building the structure with {@code factory}. */
    public static <S extends Structure> Codec<S> m_226607_(Function<StructureSettings, S> factory) {
        return StructureSettings.CODEC.xmap(factory, s -> s.settings).codec();
    }

    public abstract StructureType<?> m_213658_();

    /** Where (and with which pieces) this structure would start in the context's chunk, or empty. */
    protected abstract Optional<GenerationStub> m_214086_(GenerationContext ctx);

    public StructureSettings settings() {
        return settings;
    }

    /**
     * Runs the generation hook for the context's chunk; the start is kept only when the biome at the stub's
     * position passes the context's biome filter and at least one piece was added.
     */
    public StructureStart generate(GenerationContext ctx) {
        Optional<GenerationStub> stub = m_214086_(ctx);
        if (stub.isEmpty()) return StructureStart.INVALID_START;
        BlockPos p = stub.get().position();
        Holder<Biome> biome = ctx.f_226623_().m_203407_(p.m_123341_() >> 2, p.m_123342_() >> 2, p.m_123343_() >> 2,
                ctx.f_226624_().m_224579_());
        if (!ctx.f_226630_().test(biome)) return StructureStart.INVALID_START;
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        if (builder.isEmpty()) return StructureStart.INVALID_START;
        return new StructureStart(this, ctx.f_226628_(), 0, builder.pieces());
    }

    /**
     * The settings every structure JSON carries. {@code biomes} holds biome ids and {@code #tag} references as
     * written; {@code step} and {@code terrainAdaptation} are kept as their names.
     */
    public record StructureSettings(List<String> biomes, String step, String terrainAdaptation) {
        /** "biomes" may be one string (an id or a #tag) or a list of them. */
        private static final Codec<List<String>> BIOMES = new Codec<>() {
            public <T> DataResult<List<String>> parse(DynamicOps<T> ops, T in) {
                DataResult<String> one = Codec.STRING.parse(ops, in);
                return one.isSuccess() ? one.map(List::of) : Codec.STRING.listOf().parse(ops, in);
            }
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<String> v) {
                return v.size() == 1 ? Codec.STRING.encodeStart(ops, v.get(0)) : Codec.STRING.listOf().encodeStart(ops, v);
            }
        };

        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                BIOMES.fieldOf("biomes").forGetter(StructureSettings::biomes),
                Codec.STRING.optionalFieldOf("step", "surface_structures").forGetter(StructureSettings::step),
                Codec.STRING.optionalFieldOf("terrain_adaptation", "none").forGetter(StructureSettings::terrainAdaptation))
                .apply(inst, StructureSettings::new));
    }

    /** What a structure's generation hook is given for one candidate chunk. */
    public record GenerationContext(ChunkGenerator f_226622_, BiomeSource f_226623_, RandomState f_226624_,
            RandomSource f_226626_, long f_226627_, ChunkPos f_226628_, LevelHeightAccessor f_226629_,
            Predicate<Holder<Biome>> f_226630_) {
    }

    /** A chosen start position and the code that adds its pieces. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
