/*
 * Turns each nearby VarynEntity's synced breath cycle and fight state into sound on the client. At
 * the end of every unpaused client tick, onClientTick walks the level's entities, keeps one Ear
 * per boss in a weak map, and passes the boss's scope to breath and hum. breath plays a one-shot
 * sample on a new breath stage, picking respirator or human samples by form and stretching pitch
 * to the stage's length. hum starts a looping Hum when the blade is lit and the boss is not
 * hidden, then only sets its target, which the Hum eases toward each tick until it stops itself
 * after fading out.
 */
package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.fight.ClientFightState;
import com.dorbefen.wannaboss.core.client.tempo.ClientBreath;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Varyn's body, read into sound. Two voices:
 * <ul>
 *   <li><b>The breath.</b> Follows Varyn's breath cycle: respirator sounds for the
 *       machine form, a human breath otherwise, and an occasional cough in P3.</li>
 *   <li><b>The hum.</b> A looping hostile sound that follows him while the blade
 *       is lit and he is not hidden.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class VarynClientAudio {

    private VarynClientAudio() {
    }

    /**
     * Per-boss memory between ticks: the last breath stage and cycle heard, and the running hum if
     * any; cycle starts at Integer.MIN_VALUE so the first cycle read counts as new.
     */
    private static final class Ear {
        ClientBreath.Stage stage;
        int cycle = Integer.MIN_VALUE;
        Hum hum;
    }

    /**
     * Weak keys let a boss that is no longer referenced elsewhere drop out; the tick also prunes
     * dead bosses and bosses from another level, and the map is emptied whenever there is no
     * level.
     */
    private static final Map<VarynEntity, Ear> EARS = new WeakHashMap<>();
    private static final RandomSource RNG = RandomSource.m_216327_();

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            EARS.clear();
        }
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) {
            return;
        }
        // Pruning takes the stored stage and Hum reference with the boss, so a boss seen again
        // later starts from an empty Ear.
        EARS.keySet().removeIf(v -> !v.m_6084_() || v.m_9236_() != mc.f_91073_);
        long now = mc.f_91073_.m_46467_();
        for (Entity en : mc.f_91073_.m_104735_()) {
            // The range check compares m_20280_ against 80 * 80 = 6400; a boss out of range is
            // skipped, and an existing Hum keeps its last target level meanwhile.
            if (!(en instanceof VarynEntity v) || !v.m_6084_()
                    || v.m_20280_(mc.f_91074_) > 80.0 * 80.0) {
                continue;
            }
            Ear ear = EARS.computeIfAbsent(v, k -> new Ear());
            // A boss with a realm slot reads that realm's scope; otherwise the scope is keyed to
            // its m_19879_, for example "varyn#cmd42". Breath and fight state are both read under
            // this one key.
            String scope = v.slot() >= 0
                    ? FalseSkyRealm.scope(v.slot())
                    : "varyn#cmd" + v.m_19879_();

            breath(mc, v, ear, ClientBreath.at(scope, "breath", now, 0f));
            hum(mc, v, ear, ClientFightState.scope(scope));
        }
    }

    // -- The breath -----------------------------------------------------------

    private static void breath(Minecraft mc, VarynEntity v, Ear ear, ClientBreath.Moment m) {
        if (m == null || v.syncedStage() == VarynEntity.Stage.DEATH) {
            ear.stage = null; // idle and death are silence
            return;
        }
        // A sound is due when the stage changes, or when a new cycle begins while still in INHALE,
        // which comparing stages alone would miss.
        boolean fresh = m.stage() != ear.stage
                || (m.cycle() != ear.cycle && m.stage() == ClientBreath.Stage.INHALE);
        ClientBreath.Stage was = ear.stage;
        ear.stage = m.stage();
        ear.cycle = m.cycle();
        // was is null when the boss has just come into hearing or after idle or death cleared the
        // stage; past 20% progress that stage is skipped, so first seen at progress 0.5 nothing
        // plays, at 0.1 it plays.
        if (!fresh || (was == null && m.progress() > 0.2f)) {
            return; // joined mid-breath: the next stage change speaks
        }

        boolean machine = v.form() == 0;
        double x = v.m_20185_(), y = v.m_20186_() + 2.7, z = v.m_20189_();
        float cycleSec = m.period() / 20f;
        // Quieter while he is hidden, but still present.
        boolean hidden = v.vis(8);
        float vol = hidden ? 0.35f : 1f;
        switch (m.stage()) {
            case INHALE -> {
                // Inhale gets 45% of the cycle and exhale 55%; with a 60-tick period the inhale
                // lasts 1.35 s, so the 1.55 s respirator sample plays at 1.55 / 1.35 ≈ 1.15 pitch.
                float len = cycleSec * 0.45f;
                if (machine) {
                    VarynSounds.local(v.m_9236_(), x, y, z, "breath_in", 1.1f * vol, pitchFor(1.55f, len));
                } else {
                    VarynSounds.local(v.m_9236_(), x, y, z, "human_inhale", 1.0f * vol, pitchFor(1.08f, len));
                }
                traceOnce(machine ? "respirator" : "human breath");
            }
            case EXHALE -> {
                float len = cycleSec * 0.55f;
                if (machine) {
                    VarynSounds.local(v.m_9236_(), x, y, z, "breath_out", 1.0f * vol, pitchFor(1.75f, len));
                } else if (RNG.m_188503_(7) == 0 && v.syncedStage() == VarynEntity.Stage.P3) {
                    VarynSounds.local(v.m_9236_(), x, y, z, "cough", 0.9f * vol, 0.95f + RNG.m_188501_() * 0.1f);
                } else {
                    VarynSounds.local(v.m_9236_(), x, y, z, "human_exhale", 0.9f * vol, pitchFor(1.25f, len));
                }
            }
            case HOLD -> {
                if (machine) {
                    VarynSounds.local(v.m_9236_(), x, y, z, "breath_hold", 1.0f * vol, 1f);
                }
            }
            default -> { }
        }
    }

    private static final Set<String> TRACED = new HashSet<>();

    /** Logs the first firing of each sound when tracing is on. */
    static void traceOnce(String what) {
        if (VarynEntity.TRACE && TRACED.add(what)) {
            WannabeBosses.LOGGER.info("[varyn] body sound: {}", what);
        }
    }

    /** Time-stretch to the measured length, bounded to an ear that notices. */
    private static float pitchFor(float soundSec, float stageSec) {
        // Pitch is the sample's length over the stage's; the stage is floored at 0.2 s so the
        // division stays finite, and the result is clamped to 0.85–1.25, so a 1.75 s sample over a
        // 0.55 s exhale gives 3.18, clamped to 1.25.
        return Mth.m_14036_(soundSec / Math.max(0.2f, stageSec), 0.85f, 1.25f);
    }

    // -- The distant hum --------------------------------------------------------

    private static void hum(Minecraft mc, VarynEntity v, Ear ear, ClientFightState.Scope fs) {
        float lit = fs == null ? 0f : fs.get("v.blade", 1f, 0f);
        boolean on = lit > 0.05f && !v.vis(1) && !v.vis(8);
        // Once the instance reports m_7801_ the reference is dropped, letting a later lit blade
        // start a fresh Hum.
        if (ear.hum != null && ear.hum.m_7801_()) {
            ear.hum = null; // a fade-out finished on its own
        }
        if (on && ear.hum == null) {
            SoundEvent e = VarynSounds.get("hum");
            if (e == null) {
                return;
            }
            ear.hum = new Hum(e, v);
            mc.m_91106_().m_120367_(ear.hum);
            traceOnce("blade hum");
        }
        if (ear.hum != null) {
            // Only the target changes here; when off, want 0 makes the instance fade out and stop
            // itself rather than cut off.
            ear.hum.want = on ? Math.min(1f, lit) : 0f;
        }
    }

    /** Follows him; its level eases toward whether the hum is warranted. */
    static final class Hum extends AbstractTickableSoundInstance {
        private final VarynEntity boss;
        float want = 1f;
        private float level;

        Hum(SoundEvent e, VarynEntity boss) {
            super(e, SoundSource.HOSTILE, RandomSource.m_216327_());
            this.boss = boss;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119580_ = SoundInstance.Attenuation.LINEAR;
            this.f_119573_ = 0.0001f;
            this.f_119575_ = boss.m_20185_();
            this.f_119576_ = boss.m_20186_() + 1.6;
            this.f_119577_ = boss.m_20189_();
        }

        @Override
        public void m_7788_() {
            if (!boss.m_6084_() || boss.m_213877_()) {
                m_119609_();
                return;
            }
            // level rises at most 0.12 and falls at most 0.08 per tick, so from 0 to 1 takes 9
            // ticks and from 1 back to 0 takes 13; f_119573_ follows it scaled by 0.55.
            level += Mth.m_14036_(want - level, -0.08f, 0.12f);
            f_119573_ = Math.max(0.0001f, level * 0.55f);
            // Pitch rises slightly with his horizontal speed.
            f_119574_ = 0.97f + 0.06f * (float) Math.min(1.0, boss.m_20184_().m_165924_() * 4);
            f_119575_ = boss.m_20185_();
            f_119576_ = boss.m_20186_() + 1.6;
            f_119577_ = boss.m_20189_();
            if (want <= 0f && level <= 0.001f) {
                m_119609_();
            }
        }
    }
}
