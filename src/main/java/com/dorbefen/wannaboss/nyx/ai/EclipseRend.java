/*
 * Makes the boss vanish on the clip's vanish marker, relocates it while hidden, then plays a
 * second clip whose hit marker strikes a sector. tick steps through three phases: waiting for the
 * out clip, counting hidden ticks with a teleport on the second, and waiting for the in clip to
 * end. stop undoes the visual, flag, facing and turn-rate changes whether or not the move
 * completed.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import net.minecraft.world.phys.Vec3;

/** The blink: vanish, stay hidden a few ticks, reappear near where the target was and strike. */
public final class EclipseRend extends NyxMove {

    private static final int HIDDEN_TICKS = 6;

    private int phase;
    private int hidden;

    public EclipseRend(NyxEntity boss) {
        super(boss, "eclipse_rend", Move.Role.VERSE, 190);
    }

    @Override
    public boolean canStart(MoveContext c) {
        return formTwo() && c.target != null;
    }

    @Override
    public float weight(MoveContext c) {
        BehaviorTracker.Profile pr = c.targetProfile();
        // Base 1.2, plus 1.8 for a kiting or ranged target and plus 1.2 for a still one; a target
        // matching both gets 4.2.
        float w = 1.2f;
        if (pr != null && (pr.isKiting() || pr.isRanged())) w += 1.8f;
        if (pr != null && pr.isStill()) w += 1.2f;
        return w;
    }

    @Override
    public String clip() {
        return "rend_out";
    }

    @Override
    public void start(MoveContext c) {
        phase = 0;
        hidden = 0;
        boss.holdFacing(false);
        boss.setTurnRate(10f);
    }

    @Override
    public boolean tick(MoveContext c, int t) {
        stay(c);
        switch (phase) {
            case 0 -> {
                if (clipDone()) phase = 1;
            }
            case 1 -> {
                // The post-increment compares the old value, so the relocation runs only on the
                // second hidden tick.
                if (hidden++ == 1 && c.target != null) {
                    // reappear a short step from where the target was 10 ticks ago, on his side, facing it
                    Vec3 ago = c.arena.paths.positionAgo(
                            c.target.m_20148_(), c.now, 10);
                    // Without a path sample from 10 ticks ago, the current position is used. The
                    // unit direction points from that spot toward the boss, or along +z when they
                    // coincide, so the boss lands 3.2 blocks out on its own side before
                    // clampToArena.
                    Vec3 where = ago != null ? ago : c.target.m_20182_();
                    Vec3 from = new Vec3(boss.m_20185_() - where.f_82479_, 0,
                            boss.m_20189_() - where.f_82481_);
                    double d = from.m_82553_();
                    from = d < 0.001 ? new Vec3(0, 0, 1) : from.m_82490_(1 / d);
                    Vec3 at = boss.clampToArena(where.m_82549_(from.m_82490_(3.2)), 2, 0);
                    boss.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
                    boss.m_20256_(Vec3.f_82478_);
                    boss.setYawInstant(yawOf(where.f_82479_ - at.f_82479_, where.f_82481_ - at.f_82481_));
                    boss.holdFacing(true);
                    boss.noteImpact(where.f_82479_, where.f_82481_, 4f);
                }
                // After six phase-1 ticks the vanish changes are undone and rend_in plays.
                if (hidden >= HIDDEN_TICKS) {
                    boss.setVis(2, false);
                    boss.setFlag(1, false);
                    boss.playClip("rend_in");
                    phase = 2;
                }
            }
            default -> {
                if (clipDone()) return true;
            }
        }
        return false;
    }

    @Override
    public void onMarker(MoveContext c, String marker) {
        if ("vanish".equals(marker)) {
            boss.setVis(2, true);
            boss.setFlag(1, true);
        } else if ("hit".equals(marker) && phase == 2) {
            // Only phase 2 strikes, so a hit marker during the out clip does nothing.
            strikeSector(c, 7f, 80f, 24f, 0.8f);
        }
    }

    @Override
    public void stop(MoveContext c, boolean interrupted) {
        boss.setVis(2, false);
        boss.setFlag(1, false);
        boss.holdFacing(false);
        boss.setTurnRate(6f);
    }

    @Override
    public int recovery(MoveContext c) {
        return 18;
    }
}
