/*
 * Arena lifecycle states; sealed() holds for STARTING, ACTIVE and ENDING.
 */
package com.dorbefen.wannaboss.core.arena;

public enum ArenaState {
    DORMANT,
    STARTING,
    ACTIVE,
    ENDING,
    COOLDOWN;

    public boolean sealed() {
        return this == STARTING || this == ACTIVE || this == ENDING;
    }
}
