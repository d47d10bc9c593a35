// Stand-in for Minecraft 1.20.1 (not the real game): the fluid in a block (none, or water by level).
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState("empty", 0, false);
    public static final FluidState WATER_SOURCE = new FluidState("water", 8, true);

    private final String fluid;
    private final int amount;
    private final boolean source;

    public FluidState(String fluid, int amount, boolean source) { this.fluid = fluid; this.amount = amount; this.source = source; }

    public boolean m_76178_() { return amount == 0; }
    public boolean m_76170_() { return source; }
    public int m_76186_() { return amount; }
    @Override public String toString() { return "FluidState{" + fluid + (source ? ", source" : ", " + amount) + "}"; }
}
