package com.dorbefen.wannaboss.varyn.sound;

import com.dorbefen.wannaboss.WannabeBosses;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Varyn's sound events, registered from {@link VarynSoundNames}, plus
 * null-safe helpers to play them by name.
 */
public final class VarynSounds {

    /**
     * Sound ids are in the "wannaboss" namespace. register(bus) must be called for these holders
     * to be filled; until then get returns null.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "wannaboss");

    /** name → registry holder; music tracks are keyed {@code music:<track>}. */
    private static final Map<String, RegistryObject<SoundEvent>> BY_NAME = new HashMap<>();

    static {
        // Runs when the class loads, so every entry is queued on SOUNDS before register(bus) can
        // hand it to the bus.
        for (String n : VarynSoundNames.SFX) {
            BY_NAME.put(n, SOUNDS.register("varyn." + n,
                    () -> SoundEvent.m_262824_(WannabeBosses.id("varyn." + n))));
        }
        for (String n : VarynSoundNames.MUSIC) {
            // The "music:" key prefix keeps a track apart from an effect of the same name, such as
            // "new_star".
            BY_NAME.put("music:" + n, SOUNDS.register("music.varyn." + n,
                    () -> SoundEvent.m_262824_(WannabeBosses.id("music.varyn." + n))));
        }
    }

    private VarynSounds() {}

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }

    /** A registered sound by name, or {@code null} when the name is unknown
     * or the registry entry is not present. */
    @Nullable
    public static SoundEvent get(String name) {
        RegistryObject<SoundEvent> r = BY_NAME.get(name);
        // An unknown name and a holder that is not yet present both give null rather than
        // throwing.
        return r != null && r.isPresent() ? r.get() : null;
    }

    /** A music track by name, or {@code null}. */
    @Nullable
    public static SoundEvent music(String track) {
        // The lookup always adds "music:", so passing an effect name here never finds the effect.
        return get("music:" + track);
    }

    /** Play a Varyn sound at a position on the HOSTILE source. */
    public static void play(Level level, Vec3 at, String name, float volume, float pitch) {
        play(level, at.f_82479_, at.f_82480_, at.f_82481_, name,
                SoundSource.HOSTILE, volume, pitch);
    }

    public static void play(Level level, double x, double y, double z,
                            String name, float volume, float pitch) {
        play(level, x, y, z, name, SoundSource.HOSTILE, volume, pitch);
    }

    /** Full form with an explicit sound source; unknown names do nothing. */
    public static void play(Level level, double x, double y, double z,
                            String name, SoundSource source,
                            float volume, float pitch) {
        SoundEvent e = get(name);
        // Unknown names are silently dropped.
        if (e != null) level.m_6263_(null, x, y, z, e, source, volume, pitch);
    }

    /** Block-position convenience, played at the block's centre. */
    public static void play(Level level, BlockPos pos, String name,
                            SoundSource source, float volume, float pitch) {
        // Plays at the block's centre, e.g. block (3, 64, -2) plays at (3.5, 64.5, -1.5).
        play(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5, name, source, volume, pitch);
    }

    /** A local, listener-only play on the HOSTILE source. */
    public static void local(Level level, double x, double y, double z,
                             String name, float volume, float pitch) {
        SoundEvent e = get(name);
        if (e != null) {
            level.m_7785_(x, y, z, e, SoundSource.HOSTILE, volume, pitch, false);
        }
    }
}
