// Stand-in for Minecraft 1.20.1 (not the real game): shared block-state properties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    private BlockStateProperties() {}

    public static final DirectionProperty f_61372_ = DirectionProperty.create("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN);
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    public static final IntegerProperty f_155994_ = IntegerProperty.m_61631_("candles", 1, 4);
    public static final BooleanProperty HANGING = BooleanProperty.m_61465_("hanging");
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");
    public static final BooleanProperty HAS_BOOK = BooleanProperty.m_61465_("has_book");
    public static final BooleanProperty WATERLOGGED = BooleanProperty.m_61465_("waterlogged");
    public static final EnumProperty<Half> HALF = EnumProperty.create("half", Half.class);
    public static final EnumProperty<SlabType> SLAB_TYPE = EnumProperty.create("type", SlabType.class);
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.create("axis", Direction.Axis.class);
    public static final IntegerProperty LEVEL = IntegerProperty.m_61631_("level", 0, 15);
    public static final BooleanProperty UP = BooleanProperty.m_61465_("up");
    public static final BooleanProperty DOWN = BooleanProperty.m_61465_("down");
    public static final BooleanProperty NORTH = BooleanProperty.m_61465_("north");
    public static final BooleanProperty EAST = BooleanProperty.m_61465_("east");
    public static final BooleanProperty SOUTH = BooleanProperty.m_61465_("south");
    public static final BooleanProperty WEST = BooleanProperty.m_61465_("west");

    /** The boolean face property for a direction (vines, lichen). */
    public static BooleanProperty face(Direction d) {
        // The game's BlockStateProperties has no such lookup, because blocks there keep their own
        // direction-to-property maps.
        return switch (d) {
            case UP -> UP; case DOWN -> DOWN; case NORTH -> NORTH; case EAST -> EAST; case SOUTH -> SOUTH; case WEST -> WEST;
        };
    }
}
