/*
 * Gives a small block-free outline and, on about one random display tick in three, asks
 * VarynFxClient to spawn a sparkle at the block.
 */
package com.dorbefen.wannaboss.varyn.block;

import com.dorbefen.wannaboss.varyn.client.VarynFxClient;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** A small seed block that sparkles on the client. */
public class NewStarSeedBlock extends Block {

    /**
     * A six-sixteenths cube from height 4 to 10, centred horizontally, so the outline hangs clear
     * of the block floor.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(5, 4, 5, 11, 10, 11);

    public NewStarSeedBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (random.m_188503_(3) != 0) return;
        // The nested lambda keeps the reference to the client effects class from running anywhere
        // but the physical client, so a dedicated server does not load it.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> VarynFxClient.seedSparkle(pos, random));
    }
}
