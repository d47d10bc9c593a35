package com.dorbefen.wannaboss.nyx.client;

import com.dorbefen.wannaboss.core.client.arena.ClientArenas;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.dorbefen.wannaboss.nyx.sound.NyxSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Music for the Nyx fight: while a sealed arena holds Nyx, a track is picked from her state
 * (nocturne in the first form, hymn_of_the_hollow in the second, unwoven_sky when shattered,
 * first_dawn on death). Tracks fade in and out, and other music is muted while one plays.
 * first_dawn plays once and is allowed to finish after the fight.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class NyxMusic {
    private static final int FADE = 40;

    @Nullable private static Track current;
    @Nullable private static Track fading;

    private NyxMusic() {}

    static {
        // Leaving an arena fades the fight track, but first_dawn is left to play to its end.
        ClientArenas.onLeave((uuid, sealed) -> {
            if (current != null && !current.track.equals("first_dawn")) fadeOut();
        });
    }

    static final class Track extends AbstractTickableSoundInstance {
        final String track;
        private float level;
        private float target = 1f;
        private int age;

        Track(SoundEvent event, String track, boolean loop) {
            super(event, SoundSource.MUSIC, RandomSource.m_216327_());
            this.track = track;
            // Fight tracks loop, first_dawn does not. No attenuation means the volume does not
            // depend on position.
            this.f_119578_ = loop;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            // start just above silence; the tick fades it in
            this.f_119573_ = 0.0001f;
        }

        void fadeTo(float t) {
            target = t;
        }

        @Override
        public void m_7788_() {
            age++;
            float step = 0.025f; // 40 ticks from silence to full
            // Moves one step toward the target and clamps there without overshooting, in either
            // direction.
            level = level < target ? Math.min(target, level + step) : Math.max(target, level - step);
            float prefs = CoreConfig.safe(CoreConfig.MUSIC_VOLUME, 1.0).floatValue();
            // The configured music volume scales the level. The floor keeps the instance audible
            // to the engine until the fade is complete.
            this.f_119573_ = Math.max(0.0001f, level * prefs);
            // The track stops only when it has been told to fade out and has fully reached zero,
            // not merely passed through a low level.
            if (target <= 0 && level <= 0) m_119609_();
        }

        boolean finished() {
            // first_dawn, played to its end, is let go once no sealed arena holds it.
            ClientArenas.Entry a = ClientArenas.current();
            return m_7801_() || (!f_119578_ && (a == null || !a.state.sealed())
                    && !Minecraft.m_91087_().m_91106_().m_120403_(this));
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        // Drop the references to tracks the sound manager has already stopped, so a finished
        // first_dawn is no longer "current".
        if (current != null && current.finished()) current = null;
        if (fading != null && fading.finished()) fading = null;

        String want = desired(mc);
        if (want == null) {
            // nothing wanted: fade the fight track, first_dawn plays out
            if (current != null && !current.track.equals("first_dawn")) fadeOut();
            return;
        }
        if (current != null && current.track.equals(want)) {
            // Vanilla music is stopped on every tick while our track holds, because the vanilla
            // manager keeps trying to start its own.
            if (mc.m_91397_() != null) mc.m_91397_().m_120186_(); // vanilla music yields
            return;
        }
        SoundEvent e = NyxSounds.music(want);
        // An unknown track name leaves the current music untouched.
        if (e == null) return;

        // The old track fades out while the new one fades in, giving a crossfade of about 40
        // ticks.
        fadeOut();
        current = new Track(e, want, !want.equals("first_dawn"));
        // stop vanilla music before starting ours
        mc.m_91397_().m_120186_();
        mc.m_91106_().m_120367_(current);
    }

    private static void fadeOut() {
        if (current == null) return;
        // Only one fading slot exists. A track still fading is told to go silent and its reference
        // is dropped, and it then stops itself in its own tick.
        if (fading != null) fading.fadeTo(0f);
        current.fadeTo(0f);
        fading = current;
        current = null;
    }

    private static @Nullable String desired(Minecraft mc) {
        ClientArenas.Entry a = ClientArenas.current();
        if (a == null || !a.state.sealed()) {
            // no sealed arena: only a playing first_dawn carries on
            return current != null && current.track.equals("first_dawn") ? "first_dawn" : null;
        }
        Vec3 c = a.def.centerVec();
        List<NyxEntity> list = mc.f_91073_.m_45976_(NyxEntity.class,
                new AABB(c, c).m_82377_(a.def.radius() + 24, 48, a.def.radius() + 24));
        if (list.isEmpty())
            return current != null && current.track.equals("first_dawn") ? "first_dawn" : null;
        // Only the first Nyx found decides the track. The checks run in priority order: death,
        // then shattered, then form.
        NyxEntity n = list.get(0);
        if (n.f_20919_ > 0) return "first_dawn";
        if (n.vis(4)) return "unwoven_sky";
        return n.form() == 1 ? "hymn_of_the_hollow" : "nocturne";
    }

    /**
     * While one of our tracks holds, any other music is muted; only our tracks are admitted.
     */
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance s = event.getSound();
        if (s == null || current == null) return;
        // Only MUSIC-category sounds are blocked, and only while a track of ours is current. Our
        // own tracks always pass.
        if (s.m_8070_() == SoundSource.MUSIC && !(s instanceof Track)) event.setSound(null);
    }

    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        // Only client-side level unloads reset the music.
        if (!event.getLevel().m_5776_()) return;
        if (current != null) current.fadeTo(0f);
        current = null;
        fading = null;
    }
}
