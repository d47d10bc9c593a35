// Stand-in for Minecraft 1.20.1 (not the real game): the vertical build range of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int m_141928_();
    int m_141937_();

    default int m_151558_() { return m_141937_() + m_141928_(); }
    /** Index of the 16-high section holding y, counted from the bottom of the level. */
    default int m_151564_(int y) { return (y >> 4) - (m_141937_() >> 4); }
    default boolean m_151562_(int y) { return y < m_141937_() || y >= m_151558_(); }
}
