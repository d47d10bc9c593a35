package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.MoveContext;

/** An ongoing encounter mechanic that owns its entity and runs until it ends. */
public interface Mechanic {
    /** @return {@code true} when done and to be discarded. */
    boolean tick(MoveContext c);

    /** Called once when the mechanic finishes or is dropped. */
    default void end(MoveContext c, boolean interrupted) {}
}
