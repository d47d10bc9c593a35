package com.dorbefen.wannaboss.core.arena;

import java.util.UUID;

/**
 * The narrow surface an arena-owned mob exposes to the manager.
 */
public interface ArenaBound {

    /** The arena id this mob belongs to. */
    String arenaId();

    /** The run it spawned under. */
    UUID runId();

    /** Bind to an arena/run. */
    void bindArena(String arenaId, UUID runId);

    /** Mark this mob as discarded from its arena. */
    void discardFromArena();
}
