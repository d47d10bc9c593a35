/*
 * A three-phase feint driven by clip markers. The vanish marker sets vis(1), which phase 0 polls
 * before spawning two afterimage clones in front of the target and fixing the strike destination.
 * Phase 1 waits 12 ticks, then moves the boss to that destination, turns it to the target and
 * plays the strike clip, whose hit marker deals the sector damage. Phase 2 locks facing near the
 * hit and ends when the clip finishes, and stop clears the hidden state however the move ends.
 */
package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.itaru.entity.ItaruCloneEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntities;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Flickers away, leaves two afterimages in front of the target, then strikes from behind or the side. */
public final class AfterimageFeint extends ItaruMove {

    /**
     * phase selects the tick branch, and phaseStart is the move age at which that phase began, so
     * age minus phaseStart is the time spent in the current phase.
     */
    private int phase, phaseStart;
    private Vec3 dest = Vec3.f_82478_;

    public AfterimageFeint(ItaruEntity boss) {
        super(boss, "afterimage", Move.Role.VERSE, 220);
    }

    @Override
    public boolean canStart(MoveContext ctx) {
        return formOne() && ctx.target != null && ctx.targetDistance(boss) < 18.0;
    }

    @Override
    public float weight(MoveContext ctx) {
        return 1.1f;
    }

    @Override
    public String clip() {
        return "flicker_out";
    }

    @Override
    public void start(MoveContext ctx) {
        phase = 0;
        phaseStart = 0;
        boss.holdFacing(false);
    }

    @Override
    public boolean tick(MoveContext ctx, int age) {
        int local = age - phaseStart;
        stay(ctx);
        switch (phase) {
            case 0 -> {
                if (boss.vis(1)) {
                    spawnAfterimages(ctx);
                    phase = 1;
                    phaseStart = age;
                }
                // The 30-tick cap counts from phaseStart and applies whether or not the vanish has
                // happened.
                if (local > 30) {
                    return true;
                }
            }
            case 1 -> {
                if (local >= 12) {
                    boss.flickerTo(dest);
                    if (ctx.target != null) {
                        boss.faceToward(ctx.target.m_20182_(), 180f);
                    }
                    boss.setVis(1, false);
                    boss.playClip("flicker_strike");
                    phase = 2;
                    phaseStart = age;
                }
            }
            default -> {
                // Facing is held once elapsed time reaches two ticks before the hit marker. When
                // markerTick is negative, facing is never held.
                boss.holdFacing(markerTick("hit") >= 0f && elapsed() >= markerTick("hit") - 2f);
                if (clipDone()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void spawnAfterimages(MoveContext ctx) {
        LivingEntity t = ctx.target;
        if (t == null) {
            dest = boss.m_20182_();
            return;
        }
        // fwd is the target's look flattened to the horizontal and normalized, and side is fwd
        // turned a quarter turn. For a target at the origin looking along +x, fwd is (1,0,0) and
        // side is (0,0,1), so the clones stand at x 3.2 with z -2.4 and 2.4, and the strike lands
        // at x -2.6.
        Vec3 look = t.m_20252_(1f);
        Vec3 fwd = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        String[] clips = {"kunai_1", "kunai_3"};
        for (int i = 0; i < 2; i++) {
            Vec3 at = t.m_20182_().m_82549_(fwd.m_82490_(3.2)).m_82549_(side.m_82490_(i == 0 ? -2.4 : 2.4));
            if (inside(ctx, at, 1.5)) {
                ItaruCloneEntity clone = ItaruEntities.CLONE.get().m_20615_(ctx.level);
                if (clone != null) {
                    clone.m_7678_(at.f_82479_, ctx.floorY(), at.f_82481_, 0, 0);
                    clone.setOwner(boss);
                    clone.bindArena(boss.arenaId(), boss.runId());
                    clone.asAfterimage(clips[i], 26);
                    clone.faceToward(t.m_20182_(), 180f);
                    ctx.level.m_7967_(clone);
                }
            }
        }
        // the real strike: behind the target, or beside it if behind is outside the arena
        Vec3 behind = t.m_20182_().m_82546_(fwd.m_82490_(2.6));
        dest = inside(ctx, behind, 1.5) ? behind : t.m_20182_().m_82549_(side.m_82490_(2.6));
    }

    @Override
    public void onMarker(MoveContext ctx, String key) {
        switch (key) {
            case "vanish" -> {
                fx(ctx, "itaru:crow_burst", boss.m_20182_().m_82520_(0, 1.1, 0));
                boss.setVis(1, true);
            }
            case "tell" -> fx(ctx, "itaru:kunai_glint", boss.m_20182_().m_82520_(0, 1.3, 0));
            case "hit" -> strikeSector(ctx, 3.4f, 75f, 17f, 0.4f);
        }
    }

    @Override
    public void stop(MoveContext ctx, boolean interrupted) {
        boss.setVis(1, false);
        boss.holdFacing(false);
    }

    @Override
    public int recovery(MoveContext ctx) {
        return 22;
    }
}
