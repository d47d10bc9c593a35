// Stand-in for Minecraft 1.20.1 (not the real game): vines on the sides and top of a block space.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike the game's vine, this class defines no random tick, survival check or neighbour update,
 * so nothing in it spreads the vine or removes it.
 */
public class VineBlock extends Block {
    private static final Direction[] FACES = {Direction.UP, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    public VineBlock(Properties properties) {
        super(properties);
        BlockState s = f_49792_.m_61090_();
        for (Direction d : FACES) s = s.m_61124_(m_57883_(d), false);
        m_49959_(s);
    }

    public static BooleanProperty m_57883_(Direction face) { return BlockStateProperties.face(face); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        for (Direction d : FACES) b.m_61104_(m_57883_(d));
    }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return faceShapes(state, FACES);
    }
    /** One-pixel plates on each face whose property is set. */
    static VoxelShape faceShapes(BlockState state, Direction[] faces) {
        VoxelShape s = Shapes.m_83040_();
        for (Direction d : faces) {
            if (!state.m_61143_(m_57883_(d))) continue;
            s = Shapes.m_83110_(s, switch (d) {
                case UP -> m_49796_(0, 15, 0, 16, 16, 16);
                case DOWN -> m_49796_(0, 0, 0, 16, 1, 16);
                case NORTH -> m_49796_(0, 0, 0, 16, 16, 1);
                case SOUTH -> m_49796_(0, 0, 15, 16, 16, 16);
                case WEST -> m_49796_(0, 0, 0, 1, 16, 16);
                case EAST -> m_49796_(15, 0, 0, 16, 16, 16);
            });
        }
        return s;
    }
}
