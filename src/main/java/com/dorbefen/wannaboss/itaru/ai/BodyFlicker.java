/*
 * A repeating teleport strike. Each round waits in phase 0 for the vanish marker to set vis(1),
 * picks a destination, waits a few ticks in phase 1, then reappears there and plays the strike
 * clip in phase 2. When that clip ends the round count rises, and while it is below the two or
 * three rounds rolled in start and a target remains, flicker_out replays and the cycle restarts.
 * Live crow anchors raise the move's weight, and one near the target becomes the destination and
 * is shattered on arrival.
 */
package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.itaru.entity.FlickerAnchorEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Disappear → crow burst → reappear behind/beside the chosen target. If a crow anchor is alive and
 * close to the target, it takes priority: the boss reappears at the anchor, which shatters.
 */
public final class BodyFlicker extends ItaruMove {

    /**
     * strikes is this cast's round total and done counts finished rounds. phase and phaseStart
     * track the current step as age offsets, and anchor is the current round's chosen anchor or
     * null.
     */
    private int strikes, done, phase, phaseStart;
    private Vec3 dest = Vec3.f_82478_;
    private FlickerAnchorEntity anchor;

    public BodyFlicker(ItaruEntity boss) {
        super(boss, "body_flicker", Move.Role.VERSE, 130);
    }

    @Override
    public boolean canStart(MoveContext ctx) {
        return formOne() && ctx.target != null;
    }

    @Override
    public float weight(MoveContext ctx) {
        // The weight is a base of 1.2, plus 0.8 per live anchor, plus 1.2 against a kiting or
        // ranged target. Two anchors and a kiting target give 1.2 + 1.6 + 1.2 = 4.0.
        float w = 1.2f + ((ItaruEntity) boss).liveAnchors().size() * 0.8f;
        BehaviorTracker.Profile p = ctx.targetProfile();
        if (p != null && (p.isKiting() || p.isRanged())) {
            w += 1.2f; // it wants you far away: collapse the distance
        }
        return w;
    }

    @Override
    public String clip() {
        return "flicker_out";
    }

    @Override
    public void start(MoveContext ctx) {
        // Two strikes, or three when the random float falls below 0.45.
        strikes = 2 + (ctx.random.m_188501_() < 0.45f ? 1 : 0);
        done = 0;
        phase = 0;
        phaseStart = 0;
        anchor = null;
        boss.holdFacing(false);
    }

    @Override
    public boolean tick(MoveContext ctx, int age) {
        int local = age - phaseStart;
        switch (phase) {
            case 0 -> {
                stay(ctx);
                if (boss.vis(1)) {
                    chooseDestination(ctx);
                    phase = 1;
                    phaseStart = age;
                }
                if (local > 30 && !boss.vis(1)) {
                    return true; // the vanish never happened
                }
            }
            case 1 -> {
                int wait = anchor != null ? 7 : 10; // anchors shorten the wait
                if (local >= wait) {
                    boss.flickerTo(dest);
                    if (ctx.target != null) {
                        boss.faceToward(ctx.target.m_20182_(), 180f);
                    }
                    boss.setVis(1, false);
                    // shatter runs only when m_6084_ still returns true, while the shorter anchor
                    // wait above applies either way.
                    if (anchor != null && anchor.m_6084_()) {
                        anchor.shatter(false); // the used anchor is spent
                    }
                    fx(ctx, "itaru:crow_burst", dest.m_82520_(0, 1.1, 0));
                    boss.playClip("flicker_strike");
                    phase = 2;
                    phaseStart = age;
                }
            }
            default -> {
                float hitT = markerTick("hit");
                // Until two ticks before the hit marker the boss turns toward the target at rate
                // 14. From then on, or throughout if there is no hit marker or no target, facing
                // is held.
                if (hitT >= 0f && elapsed() < hitT - 2f && ctx.target != null) {
                    boss.holdFacing(false);
                    boss.setTurnRate(14f); // final approach tracks the target
                } else {
                    boss.holdFacing(true); // strike resolves where Itaru appeared
                }
                stay(ctx);
                if (clipDone()) {
                    done++;
                    if (done < strikes && ctx.target != null) {
                        boss.playClip("flicker_out"); // another hop
                        phase = 0;
                        phaseStart = age;
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void chooseDestination(MoveContext ctx) {
        LivingEntity t = ctx.target;
        anchor = null;
        if (t == null) {
            dest = boss.m_20182_();
            return;
        }
        List<FlickerAnchorEntity> anchors = ((ItaruEntity) boss).liveAnchors();
        double bestD = Double.MAX_VALUE;
        for (FlickerAnchorEntity a : anchors) {
            // Picks the anchor nearest the target among those closer than 9 blocks, and on a tie
            // keeps the first one found.
            double d = a.m_20270_(t);
            if (d < 9.0 && d < bestD) {
                bestD = d;
                anchor = a;
            }
        }
        if (anchor != null) {
            anchor.glint(10);
            fx(ctx, "itaru:anchor_caw", anchor.m_20182_().m_82520_(0, 0.5, 0));
            dest = anchor.m_20182_();
            return;
        }
        // behind the target, or on its side away from the arena center if behind is outside
        Vec3 look = t.m_20252_(1f);
        Vec3 fwd = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        Vec3 behind = t.m_20182_().m_82546_(fwd.m_82490_(2.6));
        // The fallback sits 2.6 blocks from the target toward ctx.center(), because target minus
        // center is scaled by -2.6. With the center at the origin and the target at (10, y, 0) at
        // the same height, dest is (7.4, y, 0), and this point is not tested with inside.
        dest = inside(ctx, behind, 1.5) ? behind : t.m_20182_().m_82549_(t.m_20182_().m_82546_(ctx.center()).m_82541_().m_82490_(-2.6));
        fx(ctx, "itaru:crow_trail", dest.m_82520_(0, 1.1, 0));
    }

    @Override
    public void onMarker(MoveContext ctx, String key) {
        switch (key) {
            case "vanish" -> {
                fx(ctx, "itaru:crow_burst", boss.m_20182_().m_82520_(0, 1.1, 0));
                boss.setVis(1, true);
            }
            case "tell" -> fx(ctx, "itaru:kunai_glint", boss.m_20182_().m_82520_(0, 1.3, 0));
            case "hit" -> strikeSector(ctx, 3.4f, 75f, 16f, 0.4f);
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
