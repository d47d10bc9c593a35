package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.arena.ClientArenas;
import com.dorbefen.wannaboss.core.client.fight.ClientFightState;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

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
 * Varyn's fight music. While a sealed Varyn arena is active, picks the track for the boss's
 * synced stage, crossfades between tracks and blocks all other music.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class VarynMusic {
    private VarynMusic() {}

    /**
     * Fade length in ticks: level moves 1/40 = 0.025 per tick, so a full fade takes 40 ticks.
     */
    private static final int FADE = 40;
    /** Wanted when nothing should play. */
    private static final String SILENCE = "";
    /** Final track; once started it is not replaced. */
    private static final String ENDING = "new_star";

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
            this.f_119580_ = Attenuation.NONE;
            // Volume starts above zero and the tick keeps it there; a track ends through m_119609_
            // once faded out, not by reaching volume 0.
            this.f_119573_ = 0.0001f;
        }

        void fadeTo(float v) {
            target = v;
        }

        @Override
        public void m_7788_() {
            float step = 1f / FADE;
            // Moves level one step toward target without overshooting.
            level = level < target ? Math.min(target, level + step) : Math.max(target, level - step);
            // Config volume is read every tick, so a change applies to a playing track.
            float mod = CoreConfig.safe(CoreConfig.MUSIC_VOLUME, 1.0).floatValue();
            f_119573_ = Math.max(0.0001f, level * mod);
            if (target <= 0 && level <= 0) m_119609_();
        }

        boolean finished() {
            // A non-looping track that played to its end is no longer active in the sound manager;
            // it is let go once the arena no longer holds, so the ending does not start again.
            return m_7801_() || (!holding && !f_119578_ && !Minecraft.m_91087_().m_91106_().m_120403_(this));
        }
    }

    @Nullable private static Track current;
    /** Track currently fading out. */
    @Nullable private static Track fading;
    private static boolean holding;

    static {
        // Registered once, when the class initialises.
        ClientArenas.onLeave((id, reason) -> {
            // Leaving the arena fades the music unless the ending plays.
            if (current != null && !current.track.equals(ENDING)) fadeOut();
            holding = false;
        });
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        // Drop finished instances so a stopped track is not taken for the one playing.
        if (current != null && current.finished()) current = null;
        if (fading != null && fading.finished()) fading = null;

        String want = desired(mc); // also updates holding
        // Both null and SILENCE fade the current track, never the ending; only while holding is
        // vanilla music still stopped, so the arena stays quiet.
        if (want == null || want.equals(SILENCE)) {
            if (current != null && !current.track.equals(ENDING)) fadeOut();
            if (holding) mc.m_91397_().m_120186_();
            return;
        }

        mc.m_91397_().m_120186_(); // stop vanilla music

        // Same track already playing.
        if (current != null && current.track.equals(want)) return;
        // The ending is never replaced.
        if (current != null && current.track.equals(ENDING)) return;

        SoundEvent sound = VarynSounds.music(want);
        // Unknown track name: keep whatever plays now.
        if (sound == null) return;
        // The old track fades out while the new one fades in from level 0, giving the crossfade.
        fadeOut();
        // Every track but the ending loops.
        current = new Track(sound, want, !want.equals(ENDING));
        mc.m_91106_().m_120367_(current);
        if (VarynEntity.TRACE) WannabeBosses.LOGGER.info("[varyn] music: {}", want);
    }

    /** Fades the current track out; it becomes the fading track. */
    private static void fadeOut() {
        if (current == null) return;
        // An older fading track keeps target 0 and still stops itself once silent, though it is no
        // longer referenced here.
        if (fading != null) fading.fadeTo(0f);
        current.fadeTo(0f);
        fading = current;
        current = null;
    }

    /** What should be playing right now; also updates {@code holding}. */
    @Nullable
    private static String desired(Minecraft mc) {
        boolean ending = current != null && current.track.equals(ENDING);
        ClientArenas.Entry arena = ClientArenas.current();
        holding = arena != null && arena.state.sealed()
                && FalseSkyRealm.BOSS.equals(arena.def.bossType());
        // Outside a sealed Varyn arena only the ending keeps playing; null fades the rest.
        if (!holding) return ending ? ENDING : null;
        Vec3 center = arena.def.centerVec();
        List<VarynEntity> list = mc.f_91073_.m_45976_(VarynEntity.class,
                new AABB(center, center).m_82377_(arena.def.radius() + 24, 48, arena.def.radius() + 24));
        if (list.isEmpty()) return ending ? ENDING : SILENCE;

        // With several bosses in range, the first one returned decides.
        VarynEntity boss = list.get(0);
        return switch (boss.syncedStage()) {
            case INTRO -> bladeLit(boss) ? "inevitable" : SILENCE;
            case P1 -> "inevitable";
            case P2 -> "breaker";
            case P3 -> "last_breath";
            case FINAL -> "kept_star";
            case DEATH -> ENDING;
            default -> ending ? ENDING : SILENCE;
        };
    }

    /** Whether the boss's fight scope reports the blade as lit. */
    private static boolean bladeLit(VarynEntity boss) {
        // Bosses without a slot use a scope keyed by entity id.
        String scope = boss.slot() >= 0 ? FalseSkyRealm.scope(boss.slot())
                : "varyn#cmd" + boss.m_19879_();
        ClientFightState.Scope state = ClientFightState.scope(scope);
        return state != null && state.get("v.blade", 0f, 0f) > 0.5f;
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        if (sound == null) return;
        // Other music is blocked only while one of ours plays or the arena holds.
        if (current == null && !holding) return;
        // Block any other music while ours plays or the arena holds.
        if (sound.m_8070_() == SoundSource.MUSIC && !(sound instanceof Track)) {
            event.setSound(null);
        }
    }

    /** Clears the music state when the client level unloads. */
    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        // Only the client level's unload resets the state.
        if (!event.getLevel().m_5776_()) return;
        // The current track is told to fade; afterwards neither track is referenced.
        if (current != null) current.fadeTo(0f);
        current = null;
        fading = null;
        holding = false;
    }
}
