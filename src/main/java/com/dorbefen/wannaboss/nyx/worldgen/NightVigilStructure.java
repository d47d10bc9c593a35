package com.dorbefen.wannaboss.nyx.worldgen;

import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The Night Vigil's structure: picks an origin above the highest ground under the footprint and
 * hands the rotation and seed to {@link NightVigilPiece}, which holds all the keep code.
 */
public class NightVigilStructure extends Structure {

    public static final Codec<NightVigilStructure> CODEC =
            m_226607_(NightVigilStructure::new);

    public NightVigilStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        int x = ctx.f_226628_().m_151390_(), z = ctx.f_226628_().m_151393_();
        // Squares are taken in long because x*x overflows int past 46340. The config value falls
        // back to 1300, and keeps closer to world 0,0 are not placed.
        long minDist = CoreConfig.safe(CoreConfig.VIGIL_MIN_ORIGIN_DISTANCE, 1300);
        if ((long) x * x + (long) z * z < minDist * minDist) return Optional.empty();
        Rotation rot = Rotation.m_221990_(ctx.f_226626_());
        // The highest ground sampled across the footprint decides the height: the origin sits
        // 12 above it, and never below y 124.
        int[] e = VigilLayout.EXTENTS;
        // Starts at the level floor so any sampled height raises it.
        int peak = ctx.f_226629_().m_141937_();
        // Samples every 8 blocks in layout space, rotated into world space. The far edge is only
        // sampled when its span is a multiple of 8.
        for (int lx = e[0]; lx <= e[3]; lx += 8) for (int lz = e[2]; lz <= e[5]; lz += 8) {
            int[] p = rotate(rot, lx, lz);
            int h = ctx.f_226622_().m_214096_(x + p[0], z + p[1], Heightmap.Types.WORLD_SURFACE_WG,
                    ctx.f_226629_(), ctx.f_226624_());
            peak = Math.max(peak, h);
        }
        // Example: peak 70 gives 124, peak 150 gives 162.
        int originY = Math.max(peak + 12, 124);
        // The keep must fit between the level's floor and ceiling.
        if (originY + e[1] < ctx.f_226629_().m_141937_() + 4) return Optional.empty();
        if (originY + e[4] > ctx.f_226629_().m_151558_() - 2) return Optional.empty(); // over the height
        BlockPos origin = new BlockPos(x, originY, z);
        // XOR with the packed origin is one-to-one for a fixed seed. Keeps at different origins
        // get different seeds, and the same keep always gets the same one.
        long seed = ctx.f_226627_() ^ origin.m_121878_();
        return Optional.of(new GenerationStub(origin, builder ->
                builder.m_142679_(new NightVigilPiece(origin, rot, seed))));
    }

    /** One block-rotation step on a footprint offset. */
    static int[] rotate(Rotation r, int x, int z) {
        // A quarter turn clockwise maps (x, z) to (-z, x). Example: (3, 1) becomes (-1, 3).
        return switch (r) {
            case NONE -> new int[]{x, z};
            case CLOCKWISE_90 -> new int[]{-z, x};
            case CLOCKWISE_180 -> new int[]{-x, -z};
            case COUNTERCLOCKWISE_90 -> new int[]{z, -x};
        };
    }

    @Override
    public StructureType<?> m_213658_() {
        return NyxWorldgen.NIGHT_VIGIL.get();
    }
}
