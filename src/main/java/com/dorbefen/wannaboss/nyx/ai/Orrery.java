/*
 * Summons one or two pairs of moon hazards for this boss move once the cast clip reaches its
 * "moons" marker. The boss holds its position each tick until the clip ends. Each pair orbits the
 * arena centre in opposite directions, with start angles and speeds solved so both reach the same
 * angle after `fall` ticks. At that tick a blast circle goes live at that point, with effects
 * played by a listener. Weight rises for targets that camp the rim or kite.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.hazard.HazardManager;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/*
 * Orrery: pairs of moons circle the arena edge in opposite directions and
 * meet at one point, which then blasts. A second pair joins with three or
 * more players or once the boss drops below 70% health.
 */
public final class Orrery extends NyxMove {

    /**
     * Moons orbit this far inside the arena radius, so the orbit circle's radius is ctx.radius()
     * minus 1.5.
     */
    private static final float ORBIT_INSET = 1.5f;
    private static final float BODY = 1.8f;
    /**
     * Radius of the blast circle at the meeting point, also passed to noteImpact along with that
     * point.
     */
    private static final float BLAST = 5.5f;

    public Orrery(NyxEntity boss) {
        super(boss, "orrery", Move.Role.CHORUS, 340);
    }

    @Override
    public boolean canStart(MoveContext ctx) {
        return formOne() && ctx.target != null;
    }

    @Override
    public float weight(MoveContext ctx) {
        BehaviorTracker.Profile p = ctx.targetProfile();
        // Base 1.3, plus 2.0 for a rim camper and 0.8 for kiting, so a target doing both gives
        // 4.1.
        float w = 1.3f;
        if (p != null && p.campsRim()) w += 2.0f;
        if (p != null && p.isKiting()) w += 0.8f;
        return w;
    }

    @Override
    public String clip() {
        return "cast_orrery";
    }

    @Override
    public boolean tick(MoveContext ctx, int time) {
        stay(ctx);
        return clipDone();
    }

    @Override
    public void onMarker(MoveContext ctx, String marker) {
        if (!"moons".equals(marker)) {
            return;
        }
        // Health divided by max health: at 0.7 or above with one or two players, one pair spawns;
        // otherwise two.
        int count = ctx.playerCount() >= 3 || boss.m_21223_() / boss.m_21233_() < 0.7f ? 2 : 1;
        Vec3 c = ctx.center();
        double floor = ctx.floorY() + 1.0;
        float radius = (float) ctx.radius() - ORBIT_INSET;
        float phase0 = ctx.random.m_188501_() * 360f;
        for (int i = 0; i < count; i++) {
            // Each pair's travel time comes from the telegraph value plus a random 0 to 23 ticks,
            // and the second pair lands 30 ticks later still.
            int fall = ctx.telegraph(64, 48) + ctx.random.m_188503_(24) + i * 30;
            float swept = 160f + ctx.random.m_188501_() * 40f;
            float speed0 = swept / fall * (0.4f + ctx.random.m_188501_() * 0.2f);
            // speed1 runs the other way so that speed0 - speed1 equals swept / fall. For example,
            // swept 180, fall 100 and factor 0.5 give 0.9 and -0.9 degrees per tick, start1 =
            // start0 + 180, and both moons reach start0 + 90.
            float speed1 = -(swept / fall - speed0);
            // The second pair's start is turned a quarter circle from the first, and each pair
            // gets up to 20 degrees of jitter either way.
            float start0 = phase0 + (i * 90f) + (ctx.random.m_188501_() - 0.5f) * 40f;
            // Start the second moon where both arrive at the same angle after `fall` ticks.
            float start1 = start0 + (speed0 - speed1) * fall;
            // The meeting point is the first moon's final angle, start0 + speed0 * fall, placed on
            // the orbit circle.
            double ex = c.f_82479_ + Math.cos(Math.toRadians(start0 + speed0 * fall)) * radius;
            double ez = c.f_82481_ + Math.sin(Math.toRadians(start0 + speed0 * fall)) * radius;
            boss.noteImpact(ex, ez, BLAST);
            for (float[] moon : new float[][]{{start0, speed0}, {start1, speed1}}) {
                ctx.arena.hazards.add(ctx.level,
                        Hazard.orbit(c.f_82479_, floor, c.f_82481_, radius, BODY, moon[0], moon[1])
                                .timing(0, fall, 0)
                                .damage(boss.hit(10f), "wannaboss:nyx_void")
                                .interval(10).style("nyx:moon").color(0xFFE8EEFF));
            }
            // The blast's timing begins at fall, the same span the moons live, so it goes live as
            // they meet; the listener then plays the burst effect and shakes nearby views.
            ctx.arena.hazards.add(ctx.level,
                    Hazard.circle(ex, ctx.floorY(), ez, BLAST, 6f)
                            .timing(fall, 3, 10)
                            .damage(boss.hit(16f), "wannaboss:nyx_void").knockback(0.4f)
                            .flags(4).style("nyx:orrery_blast").color(0xFFA9B4FF),
                            new HazardManager.Listener() {
                                @Override
                                public void onLive(ServerLevel level, Hazard hazard) {
                                    CoreFx.play(level, "nyx:moon_burst", new Vec3(hazard.x, hazard.y + 1, hazard.z));
                                    CoreFx.shake(level, new Vec3(hazard.x, hazard.y, hazard.z), 24, 0.5f, 8);
                                }
                            });
        }
    }

    @Override
    public int recovery(MoveContext ctx) {
        return 24;
    }
}
