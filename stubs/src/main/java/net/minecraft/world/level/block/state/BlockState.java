// Stand-in for Minecraft 1.20.1 (not the real game): one state of a block; shape, fluid and behaviour questions go to its block.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    final int id;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
        this.id = Block.registerStateId(this);
    }

    public int stateId() { return id; }
    public Block m_60734_() { return owner; }
    public boolean m_60713_(Block block) { return owner == block; }
    public boolean m_204336_(TagKey<Block> tag) { return owner.isInTag(tag); }
    public boolean m_60795_() { return owner.isAirBlock(); }
    public FluidState m_60819_() { return owner.m_5888_(this); }
    public boolean m_247087_() { return owner.properties().replaceable; }
    public boolean m_155947_() { return owner instanceof EntityBlock; }
    public int m_60791_() { return owner.properties().lightEmission.applyAsInt(this); }
    public boolean m_60823_() { return owner.m_6724_(this); }

    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return m_60651_(level, pos, CollisionContext.m_82749_()); }
    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.m_5940_(this, level, pos, ctx); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60742_(level, pos, CollisionContext.m_82749_()); }
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.m_5939_(this, level, pos, ctx); }

    /** Full-cube collision that occludes and is not turned off by the block's properties. */
    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        BlockBehaviour.StatePredicate p = owner.properties().isRedstoneConductor;
        // Unlike the game, whose default predicate asks only whether the collision shape is a full
        // block, this fallback also needs canOcclude and one single box that fills the whole cube.
        return p != null ? p.test(this, level, pos) : owner.properties().canOcclude && isFullCube(m_60812_(level, pos));
    }
    /** Whether the collision shape covers the whole given face of the block. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // A face counts here only when one box alone spans it, while the game tests the block's
        // support shape with all its boxes joined, so faces built from several boxes differ.
        for (AABB b : m_60812_(level, pos).m_83299_()) {
            boolean touches = switch (face) {
                case DOWN -> b.f_82289_ <= 0; case UP -> b.f_82292_ >= 1;
                case NORTH -> b.f_82290_ <= 0; case SOUTH -> b.f_82293_ >= 1;
                case WEST -> b.f_82288_ <= 0; case EAST -> b.f_82291_ >= 1;
            };
            boolean covers = switch (face.m_122434_()) {
                case Y -> b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1;
                case X -> b.f_82289_ <= 0 && b.f_82292_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1;
                case Z -> b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82289_ <= 0 && b.f_82292_ >= 1;
            };
            if (touches && covers) return true;
        }
        return false;
    }
    static boolean isFullCube(VoxelShape s) {
        for (AABB b : s.m_83299_())
            if (b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1) return true;
        return false;
    }

    public BlockState m_60717_(Rotation rotation) { return owner.m_6843_(this, rotation); }
    public BlockState m_60715_(Mirror mirror) { return owner.m_6943_(this, mirror); }
}
