package com.dorbefen.wannaboss.itaru.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.arena.ClientArenas;
import com.dorbefen.wannaboss.core.client.sequence.ClientSequences;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.itaru.sound.ItaruSounds;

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
 * Itaru's boss music: picks a track from the sequence, arena and fight state, and fades between tracks.
 * The requiem, once playing, is not faded out by leaving the arena.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class ItaruMusic {

    private ItaruMusic() {}

    /** One music track, fading toward a target level. */
    static final class Track extends AbstractTickableSoundInstance {
        final String track;
        private float level;
        private float target = 1f;

        Track(SoundEvent sound, String track, boolean loop) {
            super(sound, SoundSource.MUSIC, RandomSource.m_216327_());
            this.track = track;
            this.f_119578_ = loop;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
            // Starts at the same floor volume the tick keeps, so every track fades in from
            // silence.
            this.f_119573_ = 0.0001f;
        }

        void fadeTo(float t) { this.target = t; }

        @Override
        public void m_7788_() {
            // 0.025 a tick crosses 0 to 1 in 40 ticks.
            float step = 0.025f; // roughly two seconds across the board
            level = level < target ? Math.min(target, level + step) : Math.max(target, level - step);
            float mod = CoreConfig.safe(CoreConfig.MUSIC_VOLUME, 1.0).floatValue();
            // volume follows the level, scaled by the music volume setting; stops once fully faded out
            f_119573_ = Math.max(0.0001f, level * mod);
            if (target <= 0 && level <= 0) m_119609_();
        }

        boolean finished() {
            // The requiem, played to its end, is let go once no sealed arena holds it.
            ClientArenas.Entry a = ClientArenas.current();
            return m_7801_() || (!f_119578_ && (a == null || !a.state.sealed())
                    && !Minecraft.m_91087_().m_91106_().m_120403_(this));
        }
    }

    private static final int FADE = 40; // ticks
    @Nullable private static Track current;
    @Nullable private static Track fading; // the track being let go, kept until it is gone

    static {
        // leaving an arena fades out the battle music, but not the requiem
        ClientArenas.onLeave((id, reason) -> {
            if (current != null && !current.track.equals("requiem")) fadeOut();
        });
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // a track that has finished its fade is released
        if (current != null && current.finished()) current = null;
        if (fading != null && fading.finished()) fading = null;

        String want = desired(mc);
        if (want == null) {
            // nothing wanted: fade out, but let the requiem play on
            if (current != null && !current.track.equals("requiem")) fadeOut();
            return;
        }
        if (current != null && current.track.equals(want)) {
            mc.m_91397_().m_120186_();
            return;
        }
        SoundEvent e = ItaruSounds.music(want);
        // With no sound for the wanted track, the current track keeps playing untouched.
        if (e == null) return; // no sound for this track
        // The old track is moved to fading while the new one starts, so the two cross-fade.
        fadeOut();
        if (ItaruEntity.TRACE) WannabeBosses.LOGGER.info("[itaru] music: {}", want);
        // Only the requiem plays once; every other track loops.
        current = new Track(e, want, !want.equals("requiem"));
        mc.m_91397_().m_120186_();
        mc.m_91106_().m_120367_(current);
    }

    private static void fadeOut() {
        if (current == null) return;
        // A track already fading is dropped from tracking here; its target is 0, so it still stops
        // itself.
        if (fading != null) fading.fadeTo(0f);
        current.fadeTo(0f);
        fading = current;
        current = null;
    }

    /** The track that should be playing, or {@code null} for none. */
    @Nullable
    private static String desired(Minecraft mc) {
        ClientSequences.Active seq = ClientSequences.current();
        // This sequence overrides any arena state.
        if (seq != null && "wannaboss:itaru_tsukuyomi".equals(seq.id)) {
            return "illusion";
        }
        ClientArenas.Entry entry = ClientArenas.current();
        // Once the requiem is current it is chosen again both outside the arena and when no Itaru
        // is found.
        boolean requiem = (current != null && current.track.equals("requiem"));
        if (entry != null && entry.state.sealed()) {
            Vec3 c = entry.def.centerVec();
            // The search box is the arena centre grown by radius + 24 sideways and 48 up and down.
            List<ItaruEntity> list = mc.f_91073_.m_45976_(ItaruEntity.class,
                    new AABB(c, c).m_82377_(entry.def.radius() + 24, 48, entry.def.radius() + 24));
            if (list.isEmpty()) return requiem ? "requiem" : null;
            // Only the first Itaru found decides the track.
            ItaruEntity it = list.get(0);
            if (it.f_20919_ > 0) return "requiem";
            return it.form() == 1 ? "crimson_flames" : "quiet_crow";
        }
        // outside a sealed arena only a playing requiem carries on
        return requiem ? "requiem" : null;
    }

    /** While a track plays, all other music is muted. */
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance s = event.getSound();
        if (s == null || current == null) return;
        // Only music that is not a Track is blocked, and only while current is set; fading tracks
        // and new tracks pass.
        if (s.m_8070_() == SoundSource.MUSIC && !(s instanceof Track)) event.setSound(null);
    }

    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        // Levels failing the m_5776_ check are ignored.
        if (!event.getLevel().m_5776_()) return;
        if (current != null) current.fadeTo(0f);
        // Both slots are cleared, so the next tick starts fresh; the fading track keeps its zero
        // target and stops itself.
        current = null;
        fading = null;
    }
}
