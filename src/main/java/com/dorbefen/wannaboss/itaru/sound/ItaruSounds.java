package com.dorbefen.wannaboss.itaru.sound;

import com.dorbefen.wannaboss.WannabeBosses;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The sounds of Itaru's fight.
 *
 * The names are sounds.json's.
 */
public final class ItaruSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "wannaboss");

    /**
     * Keys are the bare name for SFX and RECORDED, "music:" plus the track for MUSIC, and
     * "disc:requiem" for the disc.
     */
    private static final Map<String, RegistryObject<SoundEvent>>
            BY_NAME = new HashMap<>();

    static {
        // a SoundEvent per sfx name, events named wannaboss:itaru.<name>
        for (String n : ItaruSoundNames.SFX) {
            // The supplier runs only when the registry fires. Until then the RegistryObject is
            // empty.
            BY_NAME.put(n, SOUNDS.register("itaru." + n, () ->
                    SoundEvent.m_262824_(WannabeBosses.id("itaru." + n))));
        }
        // recorded sounds — wannaboss:itaru.<name>
        for (String n : ItaruSoundNames.RECORDED) {
            BY_NAME.put(n, SOUNDS.register("itaru." + n, () ->
                    SoundEvent.m_262824_(WannabeBosses.id("itaru." + n))));
        }
        // the score, events named wannaboss:music.itaru.<name>
        for (String n : ItaruSoundNames.MUSIC) {
            // The "music:" key prefix keeps track names apart from effect names that share this
            // one map.
            BY_NAME.put("music:" + n, SOUNDS.register("music.itaru." + n, () ->
                    SoundEvent.m_262824_(WannabeBosses.id("music.itaru." + n))));
        }
        // the music disc
        BY_NAME.put("disc:requiem", SOUNDS.register("music_disc.requiem", () ->
                SoundEvent.m_262824_(WannabeBosses.id("music_disc.requiem"))));
    }

    private ItaruSounds() {}

    /**
     * This must be called with the event bus before registration fires. Otherwise every lookup
     * here returns null.
     */
    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }

    /** The SoundEvent for a name (null if the name is unknown or not yet registered). */
    @Nullable
    public static SoundEvent get(String name) {
        var r = BY_NAME.get(name);
        // This returns null instead of throwing when the entry is not yet filled, so play() stays
        // silent early on.
        return r != null && r.isPresent() ? r.get() : null;
    }

    /** A music track by name, or null. */
    @Nullable
    public static SoundEvent music(String track) {
        // For example, music("requiem") looks up "music:requiem".
        return get("music:" + track);
    }

    /**
     * Plays a sound by name from a {@link ServerLevel}, or does nothing if the
     * sound is not available.
     */
    public static void play(ServerLevel level, Vec3 at, String name, float volume, float pitch) {
        SoundEvent e = get(name);
        // This plays in the HOSTILE category, so the players' hostile-creature volume applies.
        if (e != null) level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, e, SoundSource.HOSTILE, volume, pitch);
    }
}
