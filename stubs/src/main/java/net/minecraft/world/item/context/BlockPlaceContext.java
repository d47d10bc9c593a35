// Stand-in for Minecraft 1.20.1 (not the real game): a use-on that places a block: next to the clicked face, or into it when it is air.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.m_43725_(), ctx.m_43723_(), ctx.getHand(), ctx.m_43722_(), ctx.m_8083_(), ctx.getClickedFace(),
                ctx.getClickLocation());
        this.replaceClicked = ctx.m_43725_().m_8055_(ctx.m_8083_()).m_60795_();
        this.placePos = replaceClicked ? ctx.m_8083_() : ctx.m_8083_().m_121945_(ctx.getClickedFace());
    }

    /** getClickedPos: where the block goes. */
    @Override public BlockPos m_8083_() { return placePos; }

    public boolean replacingClickedOnBlock() { return replaceClicked; }

    /** The target spot is free (air). */
    public boolean canPlace() { return replaceClicked || m_43725_().m_8055_(placePos).m_60795_(); }
}
