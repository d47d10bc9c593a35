// Stand-in for Minecraft 1.20.1 (not the real game): the client's copy of a boss bar; progress eases to a new value over 100 ms.
package net.minecraft.client.gui.components;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class LerpingBossEvent extends BossEvent {
    private static final long LERP_MS = 100;
    private float target;
    private float from;
    private long setAt;

    public LerpingBossEvent(UUID id, Component name, float progress, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay,
                            boolean darkenScreen, boolean playMusic, boolean worldFog) {
        super(id, name, color, overlay);
        this.target = this.from = this.progress = progress;
        this.setAt = System.currentTimeMillis();
        setDarkenScreen(darkenScreen);
        setPlayBossMusic(playMusic);
        setCreateWorldFog(worldFog);
    }

    /** A copy of a server-side bar. */
    public static LerpingBossEvent of(BossEvent e) {
        return new LerpingBossEvent(e.m_18860_(), e.m_18861_(), e.m_142717_(), e.getColor(), e.getOverlay(),
                e.shouldDarkenScreen(), e.shouldPlayBossMusic(), e.shouldCreateWorldFog());
    }

    @Override public void m_142711_(float progress) {
        this.from = m_142717_();
        this.target = progress;
        this.setAt = System.currentTimeMillis();
    }

    @Override public float m_142717_() {
        // Elapsed time comes from the wall clock here, while the game uses Util.getMillis, which
        // is built on the monotonic System.nanoTime.
        float k = Math.min(1f, (System.currentTimeMillis() - setAt) / (float) LERP_MS);
        return from + (target - from) * k;
    }

    public float targetProgress() { return target; }
}
