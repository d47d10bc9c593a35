/*
 * Walks the boss to the arena centre, then plays one or two pose clips. Each clip's tell marker
 * adds a lane hazard whose pattern and colour depend on the pose chosen at random. The warning
 * length comes from the clip's own marker timing, and the move ends once the planned number of
 * reads has fired.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import net.minecraft.world.phys.Vec3;

/** The reads: from the centre he takes a gleam or gloom pose, each calling a different lane pattern. */
public final class GleamOrGloom extends NyxMove {

    /**
     * Lane patterns passed to Hazard.lanes, one for each pose.
     */
    private static final int STARRED = 85;  // lane pattern for the gleam pose
    private static final int STARLESS = 170; // lane pattern for the gloom pose

    private int stage; // 0 approach, 1 reading
    /**
     * Planned reads; done counts lane hazards fired on tell markers.
     */
    private int reads;
    private int done;
    private boolean gleam;

    public GleamOrGloom(NyxEntity boss) {
        super(boss, "gleam_or_gloom", Move.Role.CHORUS, 340);
    }

    @Override
    public boolean canStart(MoveContext c) {
        return formOne() && c.target != null;
    }

    @Override
    public float weight(MoveContext c) {
        return 1.5f;
    }

    @Override
    public void start(MoveContext c) {
        stage = 0;
        done = 0;
        // 1 or 2 reads; below 75% health, half the time there is a second read
        reads = boss.m_21223_() / boss.m_21233_() < 0.75f
                && c.random.m_188499_() ? 2 : 1;
        boss.setTurnRate(5f);
    }

    @Override
    public boolean tick(MoveContext c, int t) {
        Vec3 centre = new Vec3(c.center().f_82479_, c.floorY(), c.center().f_82481_);
        if (stage == 0) {
            boss.moveGoal(centre, 0.4, 0.06);
            double dx = boss.m_20185_() - centre.f_82479_;
            double dz = boss.m_20189_() - centre.f_82481_;
            // Reading starts within about 1.41 blocks of the centre (squared distance 2.0), or
            // after 60 ticks if the boss can't get there.
            if (dx * dx + dz * dz < 2.0 || t > 60) {
                stage = 1;
                read();
            }
            return false;
        }
        // still pose; players read the telegraphs
        boss.moveGoal(centre, 0.05, 0.02);
        // Another pose is played each time a clip ends until done reaches reads; a clip that fires
        // no tell marker doesn't count, so it is repeated.
        if (clipDone()) {
            if (done >= reads) return true;
            read();
        }
        return false;
    }

    private void read() {
        // The pose comes from the boss's own random source, not c.random.
        gleam = boss.m_217043_().m_188499_();
        boss.playClip(gleam ? "pose_gleam" : "pose_gloom");
    }

    @Override
    public void onMarker(MoveContext c, String marker) {
        if (!"tell".equals(marker) || stage != 1) return;
        float strike = markerTick("strike");
        float tell = markerTick("tell");
        // The warning is the tick gap between the tell and strike markers, at least 20: with tell
        // at 10 and strike at 42 it is 32.
        int warn = Math.max(20, Math.round(strike - tell));
        // The hint seed is 1 only with pose hints on and the NORMAL preset.
        boolean hint = CoreConfig.safe(CoreConfig.POSE_HINTS, true)
                && c.preset == CoreConfig.Preset.NORMAL;
        Vec3 o = c.center();
        c.arena.hazards.add(c.level, Hazard.lanes(o.f_82479_, c.floorY(), o.f_82481_,
                        c.arena.def.facingYaw(), 8, gleam ? STARRED : STARLESS, 0f,
                        (float) c.radius() + 3f, c.arena.def.domeHeight())
                .timing(warn, 6, 10)
                .damage(boss.hit(18f), "wannaboss:nyx_void").flags(4)
                .style("nyx:lanes").color(gleam ? 0xFFE8EEFF : 0xFF2E2C7A)
                .seed(hint ? 1 : 0));
        done++;
    }

    @Override
    public void stop(MoveContext c, boolean interrupted) {
        boss.setTurnRate(6f);
    }

    @Override
    public int recovery(MoveContext c) {
        return 34;
    }
}
