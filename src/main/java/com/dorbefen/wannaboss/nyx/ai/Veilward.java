/*
 * Runs a blocking move in which the boss raises a ward that cuts incoming damage to 30 percent,
 * guarded by three stars that orbit it. The "ward" marker calls raiseWard, which sets the warded
 * flag, adds a dome hazard and spawns the stars; each star keeps itself alive only while warded is
 * true. In HOLD, onBossHurt counts direct hits from each attacker, and the third hit switches to
 * REBUKE, whose "hit" marker strikes a sector. Breaking all three stars calls shatter and staggers
 * the boss; a ward that outlasts MAX ticks instead bursts outward and fades. dropWard is the
 * single teardown path, and its warded guard makes repeat calls harmless.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.hazard.HazardManager;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.dorbefen.wannaboss.nyx.entity.NyxHelper;

import java.util.HashMap;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Nyx blocks for once. A ward powered by three stars: soak the blow and the hit is answered hard,
 *  or break the stars for a real opening.
 *  Break all three within the window and the ward shatters. */
public final class Veilward extends NyxMove implements DamageAware {
    /**
     * RAISE runs until the raise clip ends, HOLD keeps the ward up, REBUKE answers a third hit,
     * and STAGGER and FADE count timer down to the move's end.
     */
    private enum Stage { RAISE, HOLD, REBUKE, STAGGER, FADE }

    private static final int MAX = 220, STAGGER = 60; // 11 second window
    private Stage stage = Stage.RAISE;
    private final NyxHelper[] stars = new NyxHelper[3];
    /**
     * broken counts destroyed stars and shatters at 3; domeId is -1 while no dome hazard is
     * registered; timer is read only in STAGGER and FADE.
     */
    private int broken, domeId = -1, timer;
    /**
     * Set to c.now when the ward rises; HOLD compares against it to expire the ward after more
     * than MAX ticks.
     */
    private long wardStart;
    private boolean warded;
    /**
     * Direct hits per attacker UUID, counted only during HOLD; an entry is removed when it
     * triggers a rebuke, so the next rebuke needs three fresh hits.
     */
    private final java.util.Map<UUID, Integer> stacks = new HashMap<>();
    /**
     * The player who triggered the current rebuke; REBUKE keeps turning toward them, and the field
     * is cleared when the clip ends.
     */
    @Nullable private ServerPlayer riposteAt;

    public Veilward(NyxEntity boss) { super(boss, "veilward", Role.CHORUS, 440); }

    @Override public boolean canStart(MoveContext c) { return formOne() && c.targetPlayer() != null; }
    @Override public float weight(MoveContext c) {
        var pr = c.targetProfile(); float w = 1f;
        if (pr != null && pr.isHugging()) w += 1.6f;
        if (pr != null && pr.melee > 4f) w += 1f;
        return w;
    }
    @Override public String clip() { return "ward_raise"; }

    /**
     * Resets all per-use state, because one instance is reused across casts of the move.
     */
    @Override public void start(MoveContext c) {
        stage = Stage.RAISE; broken = 0; domeId = -1; timer = 0; warded = false;
        stacks.clear(); riposteAt = null;
        for (int i = 0; i < 3; i++) stars[i] = null;
    }

    @Override public void onMarker(MoveContext c, String m) {
        switch (m) {
            // The warded check keeps a repeated marker from stacking a second dome and a second
            // set of stars.
            case "ward" -> { if (stage == Stage.RAISE && !warded) raiseWard(c); }
            case "hit" -> {
                if (stage != Stage.REBUKE) return; // a stray rebuke marker must not deal damage
                strikeSector(c, 5.5f, 70f, 20f, 1.0f);
                boss.sound(boss.m_20182_().m_82520_(0, 2, 0), "ward_rebuke", 2.5f);
            }
        }
    }

    /**
     * Each star calls onBroken when destroyed, and the third one triggers shatter. Stars that are
     * never broken end when their tick returns false after dropWard clears warded.
     */
    private void raiseWard(MoveContext c) {
        warded = true; wardStart = c.now;
        boss.setVis(8, true); // REIFIED: the ward holds the arena visible; absorbed hits register clearly
        domeId = c.arena.hazards.add(c.level,
            Hazard.cylinder(boss.m_20185_(), c.floorY(), boss.m_20189_(), 6f, 6f)
                .anchor(boss.m_19879_()).timing(0, MAX + 40, 8)
                .interval(10).style("nyx:veil_dome").color(0x802E2C7A),
            new HazardManager.Listener() {
                @Override public void onHit(ServerLevel level, Hazard h, ServerPlayer p) {
                    p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19597_, 16, 1, false, false, true)); } });
        for (int i = 0; i < 3; i++) {
            // Stars sit 120 degrees apart (0, 120, 240), so the three stay evenly spaced as they
            // orbit.
            final float phase = i * 120f;
            stars[i] = NyxHelper.spawn(boss, NyxHelper.Kind.WARD_STAR, starPos(phase, c.now), 0,
                new NyxHelper.Mind() {
                    @Override public boolean tick(NyxHelper e) {
                        Vec3 p = starPos(phase, e.m_9236_().m_46467_());
                        e.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
                        return warded; }
                    @Override public void onBroken(NyxHelper e, @Nullable ServerPlayer by) {
                        if (++broken >= 3) shatter(); } });
        }
    }

    /**
     * The angle advances 3 degrees per tick, so one orbit takes 120 ticks; the radius is 3.6 and
     * the height bobs 0.2 around 2.6. For example, with phase 0 and now 30, a is 90 degrees and
     * the x offset is -3.6 while the z offset is 0.
     */
    private Vec3 starPos(float phase, long now) {
        double a = Math.toRadians(phase + now * 3.0);
        return boss.m_20182_().m_82520_(-Math.sin(a) * 3.6, 2.6 + Math.sin((now + phase) * 0.1) * 0.2,
            Math.cos(a) * 3.6);
    }

    /**
     * Called from a star's onBroken callback, which gets no context, so the context is fetched
     * from the boss.
     */
    private void shatter() {
        MoveContext c = boss.moveContext();
        // Debug log, only when capture is enabled.
        if (System.getProperty("wannaboss.capture") != null)
            WannabeBosses.LOGGER.info("[nyx] ward shattered, staggered");
        dropWard(c);
        if (c.level != null) CoreFx.play(c.level, "nyx:ward_shatter",
            boss.m_20182_().m_82520_(0, 2.5, 0));
        boss.sound(boss.m_20182_().m_82520_(0, 2.5, 0), "ward_shatter", 3f);
        // STAGGER counts 60 ticks down in tick and then ends the move; recovery returns the
        // shorter 10 while in this stage.
        stage = Stage.STAGGER; timer = STAGGER;
        boss.setFlag(2, true); boss.holdFacing(false);
        boss.playClip("stagger");
    }

    private void dropWard(MoveContext c) {
        if (!warded) return;
        warded = false;
        boss.setVis(8, false);
        if (domeId >= 0 && c.arena != null) c.arena.hazards.remove(c.level, domeId);
        domeId = -1;
        for (NyxHelper s : stars) if (s != null && !s.m_213877_()) s.dissolve();
    }

    /**
     * Returns the 0.3 multiplier while the ward is up and 1 otherwise.
     */
    public float wardScale() { return warded ? 0.3f : 1f; }

    @Override public float onBossHurt(MoveContext c, ServerPlayer attacker,
                                       net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Only hits taken while the ward is up are reduced or counted. Hits during RAISE after the
        // ward rises are reduced but add no stacks.
        if (!warded) return amount;
        boolean melee = source.m_7640_() == attacker; // direct, not projectile
        if (melee && stage == Stage.HOLD) {
            // Example: three direct hits of 10 from one player in HOLD each deal 3, and the third
            // starts the rebuke.
            int n = stacks.merge(attacker.m_20148_(), 1, Integer::sum);
            if (n >= 3) {
                stacks.remove(attacker.m_20148_());
                riposteAt = attacker;
                stage = Stage.REBUKE;
                boss.holdFacing(true);
                boss.faceToward(attacker.m_20182_(), 180f);
                boss.playClip("ward_rebuke");
            }
        }
        return amount * 0.3f;
    }

    /**
     * Clears the stagger flag and facing lock on any exit, interrupted or not.
     */
    @Override public void stop(MoveContext c, boolean interrupted) { dropWard(c); boss.setFlag(2, false); boss.holdFacing(false); }
    @Override public int recovery(MoveContext c) { return stage == Stage.STAGGER ? 10 : 24; }

    @Override public boolean tick(MoveContext c, int t) {
        stay(c);
        switch (stage) {
            case RAISE -> { if (clipDone()) { stage = Stage.HOLD; boss.playClip("ward_hold"); } }
            case HOLD -> {
                // The expiry check runs only in HOLD, so a rebuke in progress delays the burst
                // until it returns to HOLD.
                if (warded && c.now - wardStart > MAX) {
                    // The ward expended itself. Nyx spends the gathered force outward.
                    Vec3 p = boss.m_20182_();
                    c.arena.hazards.add(c.level, Hazard.ring(p.f_82479_, c.floorY(), p.f_82481_,
                        1f, 11f, 1.4f, 1.4f).timing(c.telegraph(10, 8), 14, 4)
                        .damage(boss.hit(14f), "wannaboss:nyx_void").knockback(0.5f)
                        .flags(5).style("nyx:veil_burst").color(0xFF5A57C9));
                    dropWard(c);
                    stage = Stage.FADE; timer = 16;
                    boss.playClip("vesper_end");
                }
            }
            case REBUKE -> {
                // Keep turning toward the attacker until the hit lands.
                if (riposteAt != null && elapsed() < markerTick("hit"))
                    boss.faceToward(riposteAt.m_20182_(), 25f);
                if (clipDone()) {
                    riposteAt = null; boss.holdFacing(false);
                    // If the stars were all broken during the rebuke, the ward is already gone and
                    // the move goes to a short FADE instead of HOLD.
                    if (warded) { stage = Stage.HOLD; boss.playClip("ward_hold"); }
                    else { stage = Stage.FADE; timer = 4; }
                }
            }
            case STAGGER -> { if (--timer <= 0) return true; }
            case FADE -> { if (--timer <= 0) return true; }
        }
        return false;
    }
}
