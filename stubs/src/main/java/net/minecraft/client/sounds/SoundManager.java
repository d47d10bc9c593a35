// Stand-in for Minecraft 1.20.1 (not the real game): records sounds played and stopped; ticks tickable ones; nothing is heard.
package net.minecraft.client.sounds;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundManager {
    /** How long a non-looping sound lasts when no length was set for its id. */
    public static final int DEFAULT_LENGTH_TICKS = 100;
    private static final int LOG_LIMIT = 512;

    public record Event(long tick, String action, ResourceLocation id, SoundSource source, float volume, float pitch,
                        double x, double y, double z) {
        @Override public String toString() {
            return String.format("%d %s %s [%s] vol=%.2f pitch=%.2f at %.1f %.1f %.1f", tick, action, id,
                    source.name().toLowerCase(), volume, pitch, x, y, z);
        }
    }

    /** Playing sounds with the tick each one started (insertion order). */
    private final Map<SoundInstance, Long> playing = new LinkedHashMap<>();
    private final Map<ResourceLocation, Integer> lengths = new HashMap<>();
    private final Deque<Event> log = new ArrayDeque<>();
    private long tick;
    private boolean paused;

    /** Posts PlaySoundEvent and starts the sound the listeners leave (null: nothing plays). */
    public void m_120367_(SoundInstance sound) {
        if (sound == null) return;
        PlaySoundEvent event = new PlaySoundEvent(sound.getLocation().m_135815_(), sound);
        MinecraftForge.EVENT_BUS.post(event);
        sound = event.getSound();
        if (sound == null) return;
        if (sound instanceof TickableSoundInstance t && t.m_7801_()) return;
        playing.put(sound, tick);
        record("play", sound);
    }

    public void stop(SoundInstance sound) {
        if (playing.remove(sound) != null) record("stop", sound);
    }

    /** Stops every playing sound of the id and/or source (null matches all). */
    public void stop(@Nullable ResourceLocation id, @Nullable SoundSource source) {
        for (SoundInstance s : new ArrayList<>(playing.keySet()))
            if ((id == null || id.equals(s.getLocation())) && (source == null || source == s.m_8070_())) stop(s);
    }

    public void stopAll() { for (SoundInstance s : new ArrayList<>(playing.keySet())) stop(s); }

    public boolean m_120403_(SoundInstance sound) { return playing.containsKey(sound); }

    public List<SoundInstance> playing() { return List.copyOf(playing.keySet()); }

    public void setLength(ResourceLocation id, int ticks) { lengths.put(id, ticks); }

    /** One client tick: tickable sounds tick; stopped ones and non-looping ones past their length end. */
    public void tick() {
        if (paused) return;
        tick++;
        for (Map.Entry<SoundInstance, Long> e : new ArrayList<>(playing.entrySet())) {
            SoundInstance s = e.getKey();
            if (s instanceof TickableSoundInstance t) {
                if (!t.m_7801_()) t.m_7788_();
                if (t.m_7801_()) { stop(s); continue; }
            }
            int length = lengths.getOrDefault(s.getLocation(), DEFAULT_LENGTH_TICKS) + s.getDelay();
            if (!s.isLooping() && tick - e.getValue() >= length) {
                playing.remove(s);
                record("end", s);
            }
        }
    }

    private void record(String action, SoundInstance s) {
        if (log.size() >= LOG_LIMIT) log.removeFirst();
        log.addLast(new Event(tick, action, s.getLocation(), s.m_8070_(), s.getVolume(), s.getPitch(), s.getX(), s.getY(), s.getZ()));
    }

    /** What was played, stopped and ended, oldest first. */
    public Deque<Event> log() { return log; }
}
