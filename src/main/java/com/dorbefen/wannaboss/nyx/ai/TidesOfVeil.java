package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.hazard.HazardManager;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * CHORUS / Form I — Tides of the Veil.  Nyx lays an EBB — a pulling sphere — on the target's
 * position, then a pushing FLOW off to one side of it, and finally fires a beam along the line from
 * the ebb to the flow.  Both spheres are removed when the beam ends.
 */
public final class TidesOfVeil extends NyxMove {

    private int stage;

    private Vec3 ebb;
    private Vec3 flow;
    private int ebbId = -1;
    private int flowId = -1;
    private int beamId = -1;

    public TidesOfVeil(NyxEntity boss) { super(boss, "tides_of_the_veil", Move.Role.CHORUS, 360); }

    @Override
    public boolean canStart(MoveContext ctx) { return formOne() && ctx.target != null; }

    @Override
    public float weight(MoveContext ctx) {
        BehaviorTracker.Profile pr = ctx.targetProfile();
        float w = 1.3f;
        if (pr != null && pr.isStill()) w += 0.8f;
        return w;
    }

    @Override public String clip() { return "tide_place_l"; }

    @Override
    public void start(MoveContext ctx) {
        stage = 0;
        ebb = flow = null;
        beamId = ebbId = flowId = -1;
    }

    @Override
    public boolean tick(MoveContext ctx, int age) {
        stay(ctx);
        // Stages advance only when a clip finishes: tide_place_l, then tide_place_r, then
        // tide_merge. The move ends when the merge clip is done.
        if (!clipDone()) return false;
        switch (stage) {
            case 0 -> { stage = 1; boss.playClip("tide_place_r"); }
            case 1 -> { stage = 2; boss.playClip("tide_merge"); }
            default -> { return true; }
        }
        return false;
    }

    @Override
    public void onMarker(MoveContext ctx, String marker) {
        switch (marker) {
            case "place" -> {
                // Both placing clips send "place", and the stage picks which sphere it sets. The
                // null checks make a repeated marker do nothing.
                if (stage == 0 && ebb == null && ctx.target != null) {
                    ebb = boss.clampToArena(ctx.target.m_20182_(), 3.0, 0);
                    ebbId = ctx.arena.hazards.add(ctx.level,
                            Hazard.sphere(ebb.f_82479_, ebb.f_82480_ + 1, ebb.f_82481_, 6)
                            .timing(8, 200, 6).force(-0.085f).style("nyx:ebb").color(0xFF8A5CFF));
                } else if (stage == 1 && flow == null && ebb != null) {
                    // Land the flow a fixed standoff off the EBB: perpendicular to the line through
                    // the boss and the ebb, on a random side.
                    double dx = ebb.f_82479_ - boss.m_20185_(), dz = ebb.f_82481_ - boss.m_20189_();
                    // The 0.001 floor avoids dividing by zero when the ebb sits right under the
                    // boss.
                    double d = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
                    double side = ctx.random.m_188499_() ? 1 : -1;
                    // (-dz, dx)/d is the boss-to-ebb direction turned 90° and scaled to 10 blocks.
                    // Boss at the origin and ebb at (0, 0, 5) give an offset of (-10·side, 0, 0).
                    Vec3 want = ebb.m_82520_(-dz / d * 10 * side, 0, dx / d * 10 * side);
                    flow = boss.clampToArena(want, 3.0, 0);
                    // If clamping left the spheres under 6 apart, the flow is mirrored to the
                    // other side. That second result is used as it comes.
                    if (flow.m_82554_(ebb) < 6) // arena clamp squeezed the standoff away
                        flow = boss.clampToArena(ebb.m_82520_(dz / d * 10 * side, 0, -dx / d * 10 * side),
                                3.0, 0);
                    flowId = ctx.arena.hazards.add(ctx.level,
                            Hazard.sphere(flow.f_82479_, flow.f_82480_ + 1, flow.f_82481_, 7)
                            .timing(8, 200, 6).force(0.07f).style("nyx:flow").color(0xFFE8EEFF));
                }
            }
            case "merge" -> {
                // The beamId check stops a repeated merge marker from firing a second beam.
                if (stage != 2 || ebb == null || flow == null || beamId >= 0) return;
                double ux = flow.f_82479_ - ebb.f_82479_, uz = flow.f_82481_ - ebb.f_82481_;
                double len = Math.sqrt(ux * ux + uz * uz);
                // Coinciding spheres fall back to the +x direction so the beam still has a
                // heading.
                if (len < 0.001) { ux = 1; uz = 0; } else { ux /= len; uz /= len; }
                double[] ch = chord(ctx, ebb.f_82479_, ebb.f_82481_, ux, uz, 3.0);
                // The listener reads these locals, not the fields, so a restart that resets the
                // fields cannot redirect or drop the removal.
                int ebbH = ebbId, flowH = flowId; // ids captured now; the fields are reset when the move restarts
                // The beam runs along the ebb-to-flow line.
                beamId = ctx.arena.hazards.add(ctx.level,
                        Hazard.line(ch[0], ctx.floorY(), ch[1],
                                yawOf(ux, uz), (float) ch[2], 1.6f, 6)
                        .timing(ctx.telegraph(20, 14), 10, 6)
                        .damage(boss.hit(18), "wannaboss:nyx_void").flags(4)
                        .style("nyx:tide_beam").color(0xFFC9B8FF),
                        // The pull and the push die with the beam.
                        new HazardManager.Listener() {
                            @Override public void onEnd(ServerLevel level, Hazard h) {
                                if (ebbH >= 0) ctx.arena.hazards.remove(level, ebbH);
                                if (flowH >= 0) ctx.arena.hazards.remove(level, flowH);
                            }
                        });
            }
            default -> { }
        }
    }

    @Override
    public void stop(MoveContext c, boolean interrupted) {
        // On normal completion all three hazards keep running, and the beam's listener later
        // removes both spheres.
        if (!interrupted) return; // only an interrupted run clears its hazards here
        if (ebbId >= 0) c.arena.hazards.remove(c.level, ebbId);
        if (flowId >= 0) c.arena.hazards.remove(c.level, flowId);
        if (beamId >= 0) c.arena.hazards.remove(c.level, beamId);
    }

    @Override public int recovery(MoveContext ctx) { return 30; }
}
