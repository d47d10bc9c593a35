package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.boss.MoveContext;

/** A rule ticked with a move context. */
public interface Mechanic {
    /**
     * Implementations must supply tick; end is optional.
     */
    boolean tick(MoveContext ctx);

    /** Called when the mechanic ends; does nothing by default. */
    default void end(MoveContext ctx, boolean interrupted) {}
}
