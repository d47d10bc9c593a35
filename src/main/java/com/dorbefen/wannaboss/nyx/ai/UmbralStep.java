package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import net.minecraft.world.phys.Vec3;

/**
 * VERSE — Umbral Step.  Nyx vanishes, reappears next to where the target stood a moment ago,
 * facing that spot, and slashes a sector: gather → vanish → a few hidden ticks → slash.
 * Favoured against still, kiting or ranged targets.
 */
public final class UmbralStep extends NyxMove {

    private static final int HIDDEN_TICKS = 7;

    private int phase; // 0 gather · 1 hidden · 2 slash
    private int hidden;
    private Vec3 where;

    public UmbralStep(NyxEntity boss) { super(boss, "umbral_step", Move.Role.VERSE, 160); }

    @Override
    public boolean canStart(MoveContext ctx) { return formOne() && ctx.target != null; }

    @Override
    public float weight(MoveContext ctx) {
        BehaviorTracker.Profile pr = ctx.targetProfile();
        float w = 1.4f;
        if (pr != null && pr.isStill()) w += 2.2f;
        if (pr != null && (pr.isKiting() || pr.isRanged())) w += 1.6f;
        return w;
    }

    @Override public String clip() { return "blink_out"; }

    @Override
    public void start(MoveContext ctx) {
        phase = 0;
        hidden = 0;
        where = null;
        boss.holdFacing(false);
        // stop sets the rate back to 6 on every exit, interrupted or not.
        boss.setTurnRate(10); // faster turning for the duration of the move
    }

    @Override
    public boolean tick(MoveContext ctx, int age) {
        switch (phase) {
            case 0 -> { stay(ctx); if (clipDone()) phase = 1; }
            case 1 -> {
                stay(ctx);
                // The teleport happens only on the second hidden tick. With no target at that
                // moment Nyx stays where she vanished and slashes from there.
                if (hidden++ == 1 && ctx.target != null) {
                    // Reappear 2.3 blocks from where the target stood 10 ticks ago, on the boss's
                    // side of that spot, facing it.
                    Vec3 ago = ctx.arena.paths.positionAgo(ctx.target.m_20148_(), ctx.now, 10);
                    where = ago != null ? ago : ctx.target.m_20182_();
                    Vec3 from = new Vec3(boss.m_20185_() - where.f_82479_, 0, boss.m_20189_() - where.f_82481_);
                    double d = from.m_82553_();
                    // If the boss stands exactly on the spot, she lands on its +z side.
                    from = d < 0.001 ? new Vec3(0, 0, 1) : from.m_82490_(1 / d);
                    // Lands 2.3 blocks toward the boss, kept 1.5 blocks inside the arena.
                    Vec3 at = boss.clampToArena(where.m_82549_(from.m_82490_(2.3)), 1.5, 0);
                    boss.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
                    boss.m_20256_(Vec3.f_82478_);
                    // atan2 gives the angle from +x. Minecraft yaw 0 faces +z, hence the -90.
                    float yaw = (float) (Math.toDegrees(Math.atan2(where.f_82481_ - at.f_82481_,
                            where.f_82479_ - at.f_82479_)) - 90);
                    boss.setYawInstant(yaw);
                    boss.holdFacing(true);
                }
                // Nyx shows again and starts the cut HIDDEN_TICKS (7) ticks after the gather clip
                // ends.
                if (hidden >= HIDDEN_TICKS) {
                    boss.setVis(2, false);
                    boss.setFlag(1, false);
                    boss.playClip("umbral_cut");
                    phase = 2;
                }
            }
            default -> { stay(ctx); if (clipDone()) return true; }
        }
        return false;
    }

    @Override
    public void onMarker(MoveContext ctx, String marker) {
        if ("vanish".equals(marker)) {
            boss.setVis(2, true);
            boss.setFlag(1, true);
        } else if ("hit".equals(marker) && phase == 2) {
            // Sector strike from the landing point.
            strikeSector(ctx, 4.8f, 70, 22, 0.5f);
        }
    }

    @Override
    public void stop(MoveContext c, boolean interrupted) {
        // Undoes the vanish, facing hold and turn rate on every exit, so an interrupted step never
        // leaves Nyx hidden.
        boss.setVis(2, false);
        boss.setFlag(1, false);
        boss.holdFacing(false);
        boss.setTurnRate(6);
    }

    @Override public int recovery(MoveContext ctx) { return 22; }
}
