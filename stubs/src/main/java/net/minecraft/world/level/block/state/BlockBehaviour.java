// Stand-in for Minecraft 1.20.1 (not the real game): a block's overridable behaviour and its build properties.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties f_60439_;

    protected BlockBehaviour(Properties properties) { this.f_60439_ = properties; }

    public Properties properties() { return f_60439_; }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.m_83144_(); }
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return f_60439_.hasCollision ? m_5940_(state, level, pos, ctx) : Shapes.m_83040_();
    }
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {}
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // The game counts LAND and AIR as passable whenever the collision shape is not a full
        // block, and WATER when the level's fluid there is water; here LAND and AIR call m_83281_
        // on the collision shape, and WATER looks only at the state's own fluid.
        return switch (type) {
            case LAND, AIR -> m_5939_(state, level, pos, CollisionContext.m_82749_()).m_83281_();
            case WATER -> !state.m_60819_().m_76178_();
        };
    }
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return !BlockState.isFullCube(m_5940_(state, level, pos, CollisionContext.m_82749_())) && state.m_60819_().m_76178_();
    }
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return BlockState.isFullCube(m_5939_(state, level, pos, CollisionContext.m_82749_())) ? 0.2F : 1.0F;
    }
    public FluidState m_5888_(BlockState state) { return FluidState.EMPTY; }
    public boolean m_6724_(BlockState state) { return f_60439_.randomTicks; }

    /** Turns every direction and axis property of the state. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // The game's base rotate returns the state unchanged and leaves turning to each block;
        // this stub turns direction and axis properties of every block, leaving up and down alone
        // and swapping X and Z only on quarter turns.
        if (rotation == Rotation.NONE) return state;
        BlockState out = state;
        for (Property p : state.m_61148_().keySet()) {
            Object v = state.m_61143_(p);
            if (v instanceof Direction d && d.m_122434_() != Direction.Axis.Y) out = out.m_61124_(p, rotation.m_55954_(d));
            else if (v instanceof Direction.Axis a && a != Direction.Axis.Y
                    && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90))
                out = out.m_61124_(p, a == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
        }
        return turnSides(state, out, rotation::m_55954_);
    }
    /** Mirrors every direction property of the state. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Likewise the game's base mirror returns the state as given; here every direction
        // property is mirrored.
        if (mirror == Mirror.NONE) return state;
        BlockState out = state;
        for (Property p : state.m_61148_().keySet())
            if (state.m_61143_(p) instanceof Direction d) out = out.m_61124_(p, mirror.m_54848_(d));
        return turnSides(state, out, mirror::m_54848_);
    }
    /** For blocks with one boolean per side (vines, lichen): the sides move with the rotation or mirror. */
    private static BlockState turnSides(BlockState from, BlockState out, java.util.function.UnaryOperator<Direction> turn) {
        Direction[] sides = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        for (Direction d : sides) if (!from.m_61138_(BlockStateProperties.face(d))) return out;
        for (Direction d : sides) out = out.m_61124_(BlockStateProperties.face(turn.apply(d)), from.m_61143_(BlockStateProperties.face(d)));
        return out;
    }

    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A arg);
    }

    public static class Properties {
        public float destroyTime, explosionResistance;
        public SoundType soundType = SoundType.STONE;
        public ToIntFunction<BlockState> lightEmission = s -> 0;
        public MapColor mapColor = MapColor.NONE;
        public boolean hasCollision = true, canOcclude = true, randomTicks, noLoot, requiresTool, replaceable, air;
        public PushReaction pushReaction = PushReaction.NORMAL;
        /**
         * These four tests default to null here, while the game's Properties start with working
         * default tests.
         */
        public StateArgumentPredicate<EntityType<?>> isValidSpawn;
        public StatePredicate isRedstoneConductor, isSuffocating, isViewBlocking;

        public static Properties m_284310_() { return new Properties(); }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime; this.explosionResistance = Math.max(0, explosionResistance); return this;
        }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_60918_(SoundType sound) { this.soundType = sound; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> light) { this.lightEmission = light; return this; }
        public Properties m_60955_() { this.canOcclude = false; return this; }
        public Properties m_60910_() { this.hasCollision = false; this.canOcclude = false; return this; }
        public Properties m_60999_() { this.requiresTool = true; return this; }
        public Properties m_60977_() { this.randomTicks = true; return this; }
        public Properties m_222994_() { this.noLoot = true; return this; }
        public Properties m_278166_(PushReaction reaction) { this.pushReaction = reaction; return this; }
        public Properties m_284180_(MapColor color) { this.mapColor = color; return this; }
        public Properties m_60922_(StateArgumentPredicate<EntityType<?>> p) { this.isValidSpawn = p; return this; }
        public Properties m_60924_(StatePredicate p) { this.isRedstoneConductor = p; return this; }
        public Properties m_60960_(StatePredicate p) { this.isSuffocating = p; return this; }
        public Properties m_60971_(StatePredicate p) { this.isViewBlocking = p; return this; }
        public Properties replaceable() { this.replaceable = true; return this; }
        public Properties air() { this.air = true; this.replaceable = true; return this; }
    }
}
