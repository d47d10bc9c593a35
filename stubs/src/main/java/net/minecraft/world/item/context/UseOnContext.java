// Stand-in for Minecraft 1.20.1 (not the real game): who used which stack on which block face, and where.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class UseOnContext {
    private final Level level;
    @Nullable private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockPos clickedPos;
    private final Direction clickedFace;
    private final Vec3 clickLocation;

    /** A player's use of the stack in its hand on a block face. */
    public UseOnContext(Player player, InteractionHand hand, BlockPos pos, Direction face) {
        this(player.m_9236_(), player, hand, player.m_21120_(hand), pos, face,
                new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5));
    }

    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack,
                        BlockPos pos, Direction face, Vec3 clickLocation) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.clickedPos = pos;
        this.clickedFace = face;
        this.clickLocation = clickLocation;
    }

    /** getClickedPos */
    public BlockPos m_8083_() { return clickedPos; }
    public Direction getClickedFace() { return clickedFace; }
    public Vec3 getClickLocation() { return clickLocation; }
    /** getItemInHand */
    public ItemStack m_43722_() { return stack; }
    /** getPlayer */
    @Nullable public Player m_43723_() { return player; }
    /** getLevel */
    public Level m_43725_() { return level; }
    public InteractionHand getHand() { return hand; }

    /** getHorizontalDirection: the way the player faces, NORTH without a player. */
    public Direction m_8125_() { return player == null ? Direction.NORTH : Direction.m_122364_(player.m_146908_()); }

}
