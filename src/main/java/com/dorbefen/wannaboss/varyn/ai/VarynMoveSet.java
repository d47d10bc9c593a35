/*
 * Builds every move Varyn can use and hands each one to the selector in a fixed order. Most melee
 * moves are one configurable BladeMove each, set up through constructor arguments and chained
 * calls, with a weight lambda that takes the context and the target distance. Two of them attach
 * an extra marker callback that adds an arena hazard at the boss's position on the arena floor.
 * Red Line's hazard length comes from redLineLength, which is read once, at the marker. The
 * remaining moves come from StrideMove, GripMove and the factory methods and nested classes of
 * CurrentMoves, BreakerMoves and LastMoves.
 */
package com.dorbefen.wannaboss.varyn.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.boss.MoveSelector;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;

import net.minecraft.world.phys.Vec3;

/**
 * Registers Varyn's full move set with the selector.
 */
public final class VarynMoveSet {

    /**
     * The class holds only static members and is never instantiated.
     */
    private VarynMoveSet() { }

    /**
     * Red Line length: 1.5 blocks past the target, clamped to 13.5–17.5; 13.5 without a target.
     */
    static float redLineLength(final VarynEntity boss, final MoveContext ctx) {
        // With no target there is no distance to measure, so the shortest allowed length is used.
        if (ctx.target == null) {
            return 13.5f;
        }
        // The target's distance from the boss plus 1.5, clamped. A target 10 away gives 11.5,
        // which is raised to 13.5. One 14 away gives 15.5, which is kept. One 20 away gives 21.5,
        // which is cut to 17.5.
        return (float) Math.max(13.5, Math.min(17.5, ctx.target.m_20270_(boss) + 1.5));
    }

    /**
     * Every move is built around this same boss. The act mask VarynMove.ALL used by the blade
     * moves here covers P1, P2 and P3 but not FINAL.
     */
    public static void register(final VarynEntity boss, final MoveSelector selector) {
        // ===== Verdict =====
        selector.add(new BladeMove(boss, "verdict", Move.Role.VERSE, 75, VarynMove.ALL,
                "verdict", new float[] { 7, 8 }, 0.55, 0.30, 0.0,
                3.4, (ctx, dist) -> dist < 3.2 ? 1.8f : 0.0f)
                .lock(10).recover(14).pursue(1.5, 1.0f, 2.8f));

        // ===== Sentence =====
        selector.add(new BladeMove(boss, "sentence", Move.Role.VERSE, 95, VarynMove.ALL,
                "sentence", new float[] { 6, 6, 9 }, 0.55, 0.30, 0.0,
                5.4, (ctx, dist) -> dist < 5.2 ? 1.5f : 0.0f)
                .lock(13).recover(16).pursue(2.2, 1.0f, 2.6f));

        // ===== Measured Step =====
        selector.add(new BladeMove(boss, "measured_step", Move.Role.VERSE, 110, VarynMove.ALL,
                "measured_step", new float[] { 8 }, 0.60, 0.40, 3.5,
                9.0, (ctx, dist) -> dist > 4.0 ? 1.9f : 0.5f)
                .lock(16).recover(16).approach(8, 3.0, 1.2, 0.45f, 2.6f).strike(17).front(3.0));

        // ===== Dark Stride — long, lunging, closes the distance =====
        selector.add(new StrideMove(boss));

        // ===== Feint — zero damage =====
        selector.add(new BladeMove(boss, "feint", Move.Role.VERSE, 220, VarynMove.ALL,
                "sentence_feint", new float[] { 0 }, 0.5, 0.0, 2.0,
                8.5, (ctx, dist) -> boss.tier() >= 1 ? 0.8f : 0.0f)
                .lock(12).recover(0));

        // ===== Executioner's Arc =====
        selector.add(new BladeMove(boss, "executioners_arc", Move.Role.BRIDGE, 240, VarynMove.ALL,
                "executioners_arc", new float[] { 9, 9, 9 }, 0.65, 0.60, 0.0,
                4.2, (ctx, dist) -> 0.6f + 0.4f * CurrentMoves.nearCount(boss, ctx, 5.0))
                .hold(30).lock(18).recover(26));

        // ===== Pommel Break — point-blank =====
        // Strongly preferred against a target that hugs the boss.
        selector.add(new BladeMove(boss, "pommel_break", Move.Role.UTILITY, 70, VarynMove.ALL,
                "pommel_break", new float[] { 4, 5 }, 0.90, 1.2, 0.0,
                2.6, (ctx, dist) -> {
                    // The profile is null-checked before use. A hugging target returns 4.0 at any
                    // distance, which outranks the distance rule below.
                    if (ctx.targetProfile() != null && ctx.targetProfile().isHugging()) {
                        return 4.0f;
                    }
                    // Otherwise the weight is distance-based: a target 2.0 away gives 1.5, and one
                    // 2.4 away gives 0.
                    return dist < 2.2 ? 1.5f : 0.0f;
                })
                .lock(2).front(3.0));

        // ===== Descending Judgment =====
        selector.add(new BladeMove(boss, "descending_judgment", Move.Role.VERSE, 260, VarynMove.ALL,
                "descending_judgment", new float[] { 12 }, 0.80, 0.50, 4.5,
                14.0, (ctx, dist) -> 0.9f)
                .hold(25).lock(16)
                .approach(16, 3.98, 0.9, 0.8f, 3.2f)
                .strike(34).around(3.0).extra((ctx, marker) -> {
                    // The callback is called with every marker name, and only "ring" spawns
                    // anything.
                    if (!marker.equals("ring")) {
                        return;
                    }
                    // The ring is centred on where the boss stands when the marker fires. Its
                    // height is the arena floor, not the boss's own Y.
                    final var p = boss.m_20182_();
                    ctx.arena.hazards.add(ctx.level,
                            Hazard.ring(
                                            p.f_82479_, ctx.floorY(), p.f_82481_, 1.5f, 9.0f, 1.2f, 2.0f)
                                    .timing(1, 12, 4).damage(2.0f, "wannaboss:varyn_current").flags(5)
                                    .style("varyn:shock").color(0xFFFF2A2A));
                }));

        // ===== Red Line — ground line, length set at the tell =====
        selector.add(new BladeMove(boss, "red_line", Move.Role.VERSE, 300, VarynMove.ALL,
                "red_line", new float[] { 0 }, 0.60, 0.50, 5.0,
                16.0, (ctx, dist) -> dist > 8.0 ? 1.3f : 0.7f)
                .hold(25).lock(5).strike(26).extra((ctx, marker) -> {
                    // Only "tell" acts. The line takes the boss's yaw and redLineLength at that
                    // tick, so the line does not follow the target if it moves afterwards.
                    if (!marker.equals("tell")) {
                        return;
                    }
                    final var p = boss.m_20182_();
                    ctx.arena.hazards.add(ctx.level,
                            Hazard.line(
                                            p.f_82479_, ctx.floorY(), p.f_82481_, boss.m_146908_(),
                                            VarynMoveSet.redLineLength(boss, ctx), 1.1f, 3.0f)
                                    .timing(21, 10, 4).damage(10.0f, "wannaboss:varyn_blade")
                                    .flags(4).knockback(0.6f).style("varyn:red_line").color(0xFFFF2A2A));
                }));

        // ===== Red Tempest — weighted lower in P1 =====
        selector.add(new BladeMove(boss, "red_tempest", Move.Role.VERSE, 700, VarynMove.ALL,
                "red_tempest", new float[] {
                        1.5f, 0, 1.5f, 0, 1.5f, 0, 1.5f, 0, 1.5f, 0, 1.5f, 0, 1.5f, 0, 4 },
                0.65, 0.20, 3.0,
                11.0, (ctx, dist) -> dist < 3.0 || dist > 11.0 ? 0.0f
                        : boss.stage() == VarynEntity.Stage.P1 ? 0.5f : 0.9f) {
            /**
             * Only starts when there is ground below every block of the first 11 toward the target.
             */
            @Override
            public boolean canStart(final MoveContext ctx) {
                // The ground scan below runs only after the inherited checks pass.
                if (!super.canStart(ctx)) {
                    return false;
                }
                // Multiplying by (1, 0, 1) drops the vertical part, so the scan runs level with
                // the ground.
                Vec3 dir = ctx.target.m_20182_().m_82546_(boss.m_20182_()).m_82542_(1, 0, 1);
                // A target straight above or below the boss, or on the same spot, leaves no
                // horizontal heading to scan along, so the move is refused.
                if (dir.m_82556_() < 0.0001) {
                    return false;
                }
                dir = dir.m_82541_();
                // The scan checks every whole block from 1 to 11 along the heading, starting half
                // a block above the boss's feet. Any one point without ground rejects the move.
                for (int i = 1; i <= 11; i++) {
                    final Vec3 p = boss.m_20182_().m_82549_(dir.m_82490_(i));
                    if (!VarynEntity.groundBelow(ctx.level, p.f_82479_, boss.m_20186_() + 0.5, p.f_82481_, 2)) {
                        return false;
                    }
                }
                // All 11 points had ground, so the dash path is clear of drops.
                return true;
            }
        }.hold(22).track(14.0f).recover(26).pursue(1.6, 0.3f, 1.8f));

        // ===== Current =====
        selector.add(CurrentMoves.shock(boss));
        selector.add(CurrentMoves.faultLines(boss));
        selector.add(new GripMove(boss));
        selector.add(CurrentMoves.repulse(boss));
        selector.add(new CurrentMoves.ComeToMe(boss));
        selector.add(new CurrentMoves.HurledDebris(boss));
        selector.add(new CurrentMoves.Kneel(boss));

        // ===== The Breaker =====
        selector.add(new BreakerMoves.BladeThrow(boss));
        selector.add(BreakerMoves.starfall(boss));
        selector.add(new BreakerMoves.DarkLightning(boss));
        selector.add(BreakerMoves.stormCrown(boss));
        selector.add(BreakerMoves.collapsingRings(boss));
        selector.add(new BreakerMoves.LiftAndSlam(boss));
        selector.add(new BreakerMoves.PillarToss(boss));
        selector.add(new BreakerMoves.RingOfRuin(boss));
        selector.add(new BreakerMoves.CurrentStep(boss));
        selector.add(new BreakerMoves.Collapse(boss));
        selector.add(new BreakerMoves.ElevenWorlds(boss));

        // ===== Last moves =====
        selector.add(LastMoves.emberFlurry(boss));
        selector.add(new LastMoves.DesperateCharge(boss));
        selector.add(new LastMoves.CrushingHand(boss));
        selector.add(new LastMoves.TwinGrip(boss));
        selector.add(LastMoves.shiftingGround(boss));
        selector.add(new LastMoves.Nova(boss));
        selector.add(new LastMoves.LastBreath(boss));
        selector.add(new LastMoves.StarLance(boss));
        selector.add(new LastMoves.GravityWell(boss));
        selector.add(LastMoves.collapseWave(boss));

        // ===== Current, continued =====
        selector.add(new CurrentMoves.DrawBreath(boss));
        // DrawBreath and Riposte come from CurrentMoves but are added after the last-move group.
        selector.add(new CurrentMoves.Riposte(boss));
    }
}
