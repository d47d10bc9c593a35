package com.dorbefen.wannaboss.nyx.sound;

import com.dorbefen.wannaboss.WannabeBosses;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All of Nyx's sounds in one registry: effect sounds, music tracks and the music disc, looked up
 * by name. {@link #play} is null-safe, so a missing registration only means silence.
 */
public final class NyxSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "wannaboss");

    /**
     * Keys are the bare SFX name, "music:" plus the track, or "disc:nocturne". The prefixes keep
     * "first_dawn" in SFX and MUSIC from overwriting each other.
     */
    private static final Map<String, RegistryObject<SoundEvent>> BY_NAME = new HashMap<>();

    private NyxSounds() {}

    static {
        // Runs at class load, so every entry is already on SOUNDS before register(bus) can reach
        // it.
        for (String n : NyxSoundNames.SFX) {
            BY_NAME.put(n, SOUNDS.register("nyx." + n,
                    () -> SoundEvent.m_262824_(WannabeBosses.id("nyx." + n))));
        }
        for (String n : NyxSoundNames.MUSIC) {
            BY_NAME.put("music:" + n, SOUNDS.register("music.nyx." + n,
                    () -> SoundEvent.m_262824_(WannabeBosses.id("music.nyx." + n))));
        }
        // The music disc's song.
        BY_NAME.put("disc:nocturne", SOUNDS.register("music_disc.nocturne",
                () -> SoundEvent.m_262824_(WannabeBosses.id("music_disc.nocturne"))));
    }

    /** Registers the deferred entries on the given bus. */
    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }

    @Nullable
    public static SoundEvent get(String name) {
        RegistryObject<SoundEvent> r = BY_NAME.get(name);
        // Before the registry fills the object, isPresent is false and this returns null instead
        // of throwing.
        return r != null && r.isPresent() ? r.get() : null;
    }

    @Nullable
    public static SoundEvent music(String track) {
        // Same as get with the "music:" key prefix, so only MUSIC names resolve here.
        return get("music:" + track);
    }

    /** Plays an effect sound at a world position (audible to all nearby players). */
    public static void play(ServerLevel level, Vec3 at, String name, float volume, float pitch) {
        SoundEvent e = get(name);
        // A null player sends the sound to every player in range. An unknown name plays nothing.
        if (e != null) level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                e, SoundSource.HOSTILE, volume, pitch);
    }

    public static void play(ServerLevel level, BlockPos at, String name, float volume, float pitch) {
        play(level, Vec3.m_82512_(at), name, volume, pitch);
    }
}
