// Stand-in for Minecraft 1.20.1 (not the real game): per-item use cooldowns of one player, counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private record Instance(int start, int end) {}

    private final Map<Item, Instance> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean m_41519_(Item item) { return getCooldownPercent(item, 0.0f) > 0.0f; }

    /** Fraction of the cooldown still to run (0 when none). */
    public float getCooldownPercent(Item item, float partial) {
        Instance c = cooldowns.get(item);
        if (c == null) return 0.0f;
        float total = c.end - c.start;
        float left = c.end - (tickCount + partial);
        return Math.max(0.0f, Math.min(1.0f, left / total));
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(c -> c.end <= tickCount);
    }

    public void m_41524_(Item item, int ticks) { cooldowns.put(item, new Instance(tickCount, tickCount + ticks)); }

    public void m_41527_(Item item) { cooldowns.remove(item); }

}
