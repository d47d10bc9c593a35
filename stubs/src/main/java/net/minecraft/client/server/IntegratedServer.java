// Stand-in for Minecraft 1.20.1 (not the real game): the in-process server of a single-player world; keeps the average tick time.
package net.minecraft.client.server;

import java.io.File;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    private static final int SAMPLES = 100;
    private final Minecraft minecraft;
    private final String levelName;
    private final long[] tickNanos = new long[SAMPLES];
    private int samples;

    public IntegratedServer(Minecraft minecraft, RegistryAccess registryAccess, String levelName, File worldDir) {
        super(registryAccess);
        this.minecraft = minecraft;
        this.levelName = levelName;
        setServerDirectory(worldDir);
    }

    public String levelName() { return levelName; }

    @Override public void tickOnce() {
        long start = System.nanoTime();
        super.tickOnce();
        tickNanos[samples++ % SAMPLES] = System.nanoTime() - start;
    }

    /** getAverageTickTime in milliseconds over the last 100 ticks */
    public float m_129903_() {
        int n = Math.min(samples, SAMPLES);
        if (n == 0) return 0f;
        long sum = 0;
        for (int i = 0; i < n; i++) sum += tickNanos[i];
        return sum / (float) n / 1.0E6f;
    }
}
