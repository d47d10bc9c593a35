/*
 * Makes a beam with no obstacle shape that steers the vertical speed of each entity passed to
 * m_7892_ toward a fixed rise or sink speed. It also damps horizontal drift and clears fall
 * distance, so the ride up or down stays smooth. Both shape methods return empty, except that one
 * gives a small centred pillar when the context matches the block's own item. The block refuses
 * pathfinding for every computation type, returns fixed values from two more queries, and spawns
 * rising particles.
 */
package com.dorbefen.wannaboss.nyx.block;

import com.dorbefen.wannaboss.core.block.ProtectedBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A lift beam without collision: entities inside are pulled up toward a
 * rising speed, or down toward a gentle sink while sneaking.
 */
public class MoonbeamBlock extends ProtectedBlock {

    /**
     * Target vertical speeds: RISE is used when the entity's m_6144_() is false, and SINK when it
     * is true.
     */
    private static final double RISE = 0.42;
    private static final double SINK = -0.16;

    /**
     * This shape is returned only when ctx.m_7142_ matches this block's item, giving the otherwise
     * empty beam a 6/16-wide, full-height box in that one case.
     */
    private static final VoxelShape HELD_SHAPE =
            Block.m_49796_(5.0, 0.0, 5.0, 11.0, 16.0, 11.0);

    public MoonbeamBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext ctx) {
        return ctx.m_7142_(m_5456_()) ? HELD_SHAPE : Shapes.m_83040_();
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
                              CollisionContext ctx) {
        // This shape is empty for every context.
        return Shapes.m_83040_();
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        Vec3 v = entity.m_20184_();
        double target = entity.m_6144_() ? SINK : RISE;
        // Each call moves vertical speed 30% of the way to the target and keeps 90% of horizontal
        // speed. For example, starting at vy 0 while rising gives 0.126, then 0.214, then 0.276,
        // closing on 0.42; horizontal 1.0 falls to 0.9, then 0.81.
        entity.m_20334_(v.f_82479_ * 0.9,
                v.f_82480_ + (target - v.f_82480_) * 0.3,
                v.f_82481_ * 0.9);
        entity.m_183634_(); // reset fall distance while riding the beam
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos,
                           PathComputationType type) {
        // Returning false for every PathComputationType stops pathfinders from treating the beam
        // as a route.
        return false;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0f;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Spawns one particle per call at a random point in the central column, with x and z from
        // 0.3 to 0.7 and any height in the block, drifting up at 0.05 to 0.10.
        level.m_7106_(ParticleTypes.f_123810_,
                pos.m_123341_() + 0.3 + random.m_188500_() * 0.4,
                pos.m_123342_() + random.m_188500_(),
                pos.m_123343_() + 0.3 + random.m_188500_() * 0.4,
                0.0, 0.05 + random.m_188500_() * 0.05, 0.0);
    }
}
