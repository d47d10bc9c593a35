package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.damage.CoreDamage;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.fx.ScreenPacket;
import com.dorbefen.wannaboss.core.sequence.PlayerSequences;
import com.dorbefen.wannaboss.itaru.ItaruAdvancements;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The Tsukuyomi illusion. {@link #begin} hands the victim to a player sequence.
 *
 * <ul>
 *   <li><b>Watch the white crow</b> for 15 consecutive ticks and you are free: ten
 *       ticks later the sequence ends with a white flash and 15% of max health as
 *       damage.</li>
 *   <li><b>Otherwise</b> the sequence runs out with a red flash and 45% of max health
 *       as damage.</li>
 * </ul>
 *
 * <p>A victim that started at full health is never brought below one health point.
 */
public final class IllusionWorld {
    /**
     * Sequence id passed to PlayerSequences.start; the same string identifies this sequence
     * wherever it is looked up.
     */
    public static final String SEQ = "wannaboss:itaru_tsukuyomi";

    private IllusionWorld() {}

    /** The cycle length in ticks, from config, clamped to [4,8] seconds. */
    public static int duration() {
        int s = CoreConfig.safe(CoreConfig.ILLUSION_SECONDS, 7);
        // Clamped before converting to ticks: a config value of 10 gives 160 ticks, 2 gives 80,
        // and the default 7 gives 140.
        return Math.max(4, Math.min(8, s)) * 20;
    }

    /**
     * Take a player. Returns false if the sequence could not be started.
     */
    public static boolean begin(ItaruEntity boss, ServerPlayer victim) {
        int seed = IllusionPath.seed(
                victim.m_217043_().m_188502_(), victim.m_146908_());
        // The 0.01 tolerance lets a victim at full health still count as full despite float
        // rounding.
        boolean fullAtStart = victim.m_21223_() >= victim.m_21233_() - 0.01f;
        boolean ok = PlayerSequences.start(victim, SEQ, boss.arenaId(), duration(), seed,
                new PlayerSequences.Listener() {
                    @Override public void onTick(ServerPlayer p, PlayerSequences.Sequence s,
                                                 int t) {
                        // Once freed, the gaze check stops; only the wait for the ten-tick pause
                        // runs.
                        if (s.data.m_128471_("free")) {
                            // Ten-tick pause after freedom, then end.
                            if (t >= s.data.m_128451_("freeAt") + 10) {
                                PlayerSequences.end(p, PlayerSequences.EndReason.DONE);
                            }
                            return;
                        }
                        // held counts consecutive ticks on the white crow;
                        // resets when the gaze leaves.
                        Vec3 look = p.m_20252_(1f);
                        // Any tick off the white crow resets held to 0, so freedom needs 15 ticks
                        // in a row, not 15 in total.
                        int held = IllusionPath.onWhite(look, s.seed, t)
                                ? s.data.m_128451_("held") + 1 : 0;
                        s.data.m_128405_("held", held);
                        if (held >= 15) {
                            s.data.m_128379_("free", true);
                            // freeAt records the tick of release; the pause above counts from it.
                            s.data.m_128405_("freeAt", t);
                            if (TRACE) WannabeBosses.LOGGER.info(
                                    "[itaru] illusion: {} found the white crow at t={}",
                                    p.m_36316_().getName(), t);
                            ItaruAdvancements.award(p, "white_crow");
                        }
                    }

                    @Override public void onEnd(@Nullable ServerPlayer p,
                                                PlayerSequences.Sequence s,
                                                PlayerSequences.EndReason reason) {
                        // Other end reasons, a missing player or a dead one skip the damage, the
                        // flash and the boss callback.
                        if (p == null || reason != PlayerSequences.EndReason.DONE
                                || !p.m_6084_()) return;
                        boolean free = s.data.m_128471_("free");
                        float frac = free ? 0.15f : 0.45f;
                        float dmg = p.m_21233_() * frac;
                        // Full-health victims keep at least one health point.
                        if (s.data.m_128471_("full"))
                            dmg = Math.min(dmg, p.m_21223_() - 1f);
                        // The cap can bring dmg to zero or below for a full-health victim already
                        // at 1 health; then no hit is applied.
                        if (dmg > 0f)
                            p.m_6469_(CoreDamage.source(p.m_284548_(),
                                    CoreDamage.key("itaru_illusion"), boss), dmg);
                        // White flash when freed, red otherwise.
                        CoreFx.screen(
                                List.of(p),
                                ScreenPacket.flash(free ? 0xFFFFFF : 0xB3121F, 6));
                        // The callback runs only while the boss is still alive.
                        if (boss.m_6084_()) boss.onIllusionEnded(p, free);
                        if (TRACE) WannabeBosses.LOGGER.info(
                                "[itaru] illusion ended for {}: free={} dmg={}",
                                p.m_36316_().getName(), free, (int) dmg);
                    }
                });
        if (!ok) return false;
        PlayerSequences.Sequence s = PlayerSequences.get(victim.m_20148_());
        // The full flag is written only after the sequence has started; onEnd reads it when it
        // applies the one-health cap.
        if (s != null) s.data.m_128379_("full", fullAtStart);
        return true;
    }

    /**
     * Read once, when the class loads. Any value of the property turns tracing on; only its
     * presence matters.
     */
    static final boolean TRACE = System.getProperty("wannaboss.capture") != null;
}
