// Stand-in for Minecraft 1.20.1 (not the real game): the background music: one current track played through the sound manager.
package net.minecraft.client.sounds;

import javax.annotation.Nullable;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class MusicManager {
    private final SoundManager sounds;
    @Nullable private SoundInstance current;
    private int stopCount;

    public MusicManager(SoundManager sounds) { this.sounds = sounds; }

    /** Stops the current background track, if any. */
    public void m_120186_() {
        stopCount++;
        if (current != null) {
            sounds.stop(current);
            current = null;
        }
    }

    public void tick() { if (current != null && !sounds.m_120403_(current)) current = null; }
    @Nullable public SoundInstance current() { return current; }
    public int stopCount() { return stopCount; }
}
