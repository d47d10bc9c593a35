package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import net.minecraft.world.phys.Vec3;

/**
 * "Moonpath" — reposition (verse). At medium range Nyx draws a thin damaging line through the target and dashes
 * along it; at long range she vanishes, reappears beside the target and cuts.
 *
 * <p><b>Distance-gated:</b> only starts at {@link #MIN} blocks or more; from {@link #FAR} on she uses the
 * vanish instead of the dash.</p>
 */
public final class Moonpath extends NyxMove {

    public static final double MIN = 9.0;
    public static final double FAR = 15.0;

    /**
     * Tick counts. TELL bounds the tell, DASH is the dash length, HIDDEN is how long she stays
     * vanished, and CUT_DELAY delays the far cut.
     */
    private static final int TELL = 14, DASH = 8, HIDDEN = 8, CUT_DELAY = 8;

    private int phase;             // 0 tell, 1 dash, 2 vanish/teleport, 3 strike
    private boolean far;           // true = vanish and reappear beside the target instead of dashing
    private Vec3 from = Vec3.f_82478_, to = Vec3.f_82478_;
    private int phaseStart;

    public Moonpath(NyxEntity boss) {
        super(boss, "moonpath", Move.Role.VERSE, 200);
    }

    @Override
    public boolean canStart(MoveContext c) {
        return formOne() && c.target != null && c.targetDistance(boss) >= MIN;
    }

    @Override
    public float weight(MoveContext c) {
        double d = c.targetDistance(boss);
        return d >= FAR ? 8f : d >= 12.0 ? 3f : 1.4f;   // the farther the target, the likelier
    }

    @Override
    public String clip() { return "blink_out"; }

    @Override
    public void start(MoveContext c) {
        phase = 0; phaseStart = 0;
        // The branch is fixed at start; how the distance changes during the move does not switch
        // it.
        far = c.targetDistance(boss) >= FAR;
        lockOnTarget(c);
        boss.setTurnRate(10f);
        from = boss.m_20182_();
        // The far branch picks its destination later, at the teleport, from where the target is
        // then.
        if (far || c.target == null) return;

        // SHORT DASH: the line runs from Nyx through the target and 2.5 blocks past it, kept inside the arena
        Vec3 dir = new Vec3(c.target.m_20185_() - from.f_82479_, 0, c.target.m_20189_() - from.f_82481_);
        double d0 = dir.m_82553_();
        // If the target stands on Nyx, the dash falls back to her facing, flattened to the
        // horizontal and normalised.
        dir = d0 < 0.001 ? boss.m_20154_().m_82542_(1, 0, 1).m_82541_() : dir.m_82490_(1 / d0);
        // A target 10 blocks away gives a line end 12.5 blocks out, before it is clamped to the
        // arena.
        to = boss.clampToArena(from.m_82549_(dir.m_82490_(d0 + 2.5)), 1.5, 0);
        // Keeps her starting height so the dash stays horizontal.
        to = new Vec3(to.f_82479_, from.f_82480_, to.f_82481_);

        // the short line is drawn immediately so the path is telegraphed the whole tell
        float len = (float) Math.sqrt((to.f_82479_ - from.f_82479_) * (to.f_82479_ - from.f_82479_)
                + (to.f_82481_ - from.f_82481_) * (to.f_82481_ - from.f_82481_));
        // Clamping can shrink the path. Under 1 block no facing change and no line are made, but
        // the dash still runs to `to`.
        if (len < 1f) return;
        float yaw = yawOf(to.f_82479_ - from.f_82479_, to.f_82481_ - from.f_82481_);
        boss.setYawInstant(yaw);
        c.arena.hazards.add(c.level, Hazard.line(from.f_82479_, c.floorY(), from.f_82481_, yaw, len, 1.4f, 4.5f)
                .timing(TELL, HIDDEN, 0).damage(boss.hit(20f), DMG).knockback(0.6f)
                .flags(4).color(0xFFA9B4FF));
    }

    @Override
    public boolean tick(MoveContext c, int t) {
        switch (phase) {
            case 0 -> {                                  // tell the whole line
                stay(c);
                // Advances when the clip ends, or at tick TELL + 2 (16) at the latest, so a long
                // clip cannot stall the tell.
                if (clipDone() || t >= TELL + 2) {
                    phaseStart = t;
                    if (far) { phase = 2; }              // far: snap out, skip the dash
                    else {
                        phase = 1;
                        boss.playClip("umbral_cut");     // step in
                        boss.sound(from, "glaive_throw", 2.2f);
                        CoreFx.play(c.level, "nyx:moonpath", from.m_82520_(0, 1.4, 0),
                                (float) to.f_82479_, (float) to.f_82480_ + 1.4f, (float) to.f_82481_, 8f, 0, boss.m_19879_());
                    }
                }
            }
            case 1 -> {                                  // short dash to the line end
                // k starts at 1 so the first dash tick already moves her.
                int k = t - phaseStart + 1;
                // Quadratic ease-out: k=1 gives 0.234, k=4 gives 0.75, and k=8 gives 1.0, landing
                // exactly on `to`.
                double e = 1 - Math.pow(1 - Math.min(1, k / (double) DASH), 2);
                boss.m_6034_(from.f_82479_ + (to.f_82479_ - from.f_82479_) * e, from.f_82480_,
                        from.f_82481_ + (to.f_82481_ - from.f_82481_) * e);
                boss.m_20256_(Vec3.f_82478_);
                // The dash goes straight to the cut; phase 2 is only ever entered on the far
                // branch.
                if (k >= DASH) phase = 3;
            }
            case 2 -> {                                  // far: vanish, reappear beside the target
                stay(c);
                int h = t - phaseStart;
                // Runs once, on the second hidden tick. With no target at that tick there is no
                // teleport, and she reappears where she vanished.
                if (h == 2 && c.target != null) {
                    // reappear 2.6 blocks from the target, on the side she blinked from, facing it
                    Vec3 tp = c.target.m_20182_();
                    Vec3 out = new Vec3(from.f_82479_ - tp.f_82479_, 0, from.f_82481_ - tp.f_82481_);
                    double d = out.m_82553_();
                    // If the target stands exactly where she blinked from, she reappears on its +Z
                    // side.
                    out = d < 0.001 ? new Vec3(0, 0, 1) : out.m_82490_(1 / d);
                    Vec3 at = boss.clampToArena(tp.m_82549_(out.m_82490_(2.6)), 1.5, 0);
                    CoreFx.play(c.level, "nyx:moonpath", from.m_82520_(0, 1.4, 0),
                            (float) at.f_82479_, (float) at.f_82480_ + 1.4f, (float) at.f_82481_, 12f, 1, boss.m_19879_());
                    boss.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
                    boss.m_20256_(Vec3.f_82478_);
                    // Matches yawOf(dx, dz) up to a full turn; a target due +X gives -90 both
                    // ways.
                    boss.setYawInstant((float) (Math.toDegrees(Math.atan2(tp.f_82481_ - at.f_82481_, tp.f_82479_ - at.f_82479_)) - 90));
                    boss.holdFacing(true);
                }
                if (h >= HIDDEN) {
                    boss.setVis(2, false); boss.setFlag(1, false);
                    boss.playClip("blink_in");
                    // a brief wedge telegraph for the cut that follows
                    c.arena.hazards.add(c.level, Hazard.sector(boss.m_20185_(), c.floorY(), boss.m_20189_(),
                            boss.m_146908_(), 4.4f, 60f, 0f, 4.5f).timing(12, 1, 0).color(0xFFA9B4FF));
                    phase = 3;
                    phaseStart = t;
                }
            }
            default -> {                                 // 3: the cut where she lands
                stay(c);
                // Only the far branch plays the cut here. The dash already played it when it
                // stepped in.
                if (far && t - phaseStart == CUT_DELAY) boss.playClip("umbral_cut");
                // On the far branch the move cannot end before the delayed cut, even if the
                // blink_in clip has already finished.
                if (clipDone() && (!far || t - phaseStart > CUT_DELAY)) return true;
            }
        }
        return false;
    }

    @Override
    public void onMarker(MoveContext c, String marker) {
        // Only the far branch hides on "vanish" and strikes on "hit". The dash deals its damage
        // through the line drawn at start.
        if ("vanish".equals(marker) && far) { boss.setVis(2, true); boss.setFlag(1, true); }
        else if ("hit".equals(marker) && far && phase == 3) strikeSector(c, 4.4f, 60f, 20f, 0.5f);
    }

    @Override
    public void stop(MoveContext c, boolean interrupted) {
        // Always undoes the hide, the held facing and the turn rate of 10 set at start, so an
        // interrupted vanish does not leave her hidden.
        boss.setVis(2, false);
        boss.setFlag(1, false);
        boss.holdFacing(false);
        boss.setTurnRate(6f);
    }

    @Override
    public int recovery(MoveContext c) { return 22; }
}
