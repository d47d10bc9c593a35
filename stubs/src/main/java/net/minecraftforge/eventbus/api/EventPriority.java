// Stand-in for Forge 47 (not the real thing): listener priorities, run first to last in declaration order.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
