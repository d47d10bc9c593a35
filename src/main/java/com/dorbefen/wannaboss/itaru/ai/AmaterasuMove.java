/*
 * A two-marker area attack. The focus marker drops a telegraphed sigil circle at a lead point on
 * the target and remembers it. The ignite marker turns that spot into a black-flame hazard and
 * adds strain to the boss. The public static ignite builds the burning zone with a listener that
 * applies the black-flame affliction to each player it hits, while tick only keeps the boss in
 * place until the clip ends.
 */
package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.affliction.Afflictions;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.hazard.HazardManager;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Amaterasu. Needs form one and strain below 92. The move marks a black-flame sigil, then ignites it
 * in a clip marker so presentation and damage cannot drift.
 */
public final class AmaterasuMove extends ItaruMove {

    public static final String AFFLICTION = "itaru_black_flame";

    /**
     * sigil keeps the reference Vec3.f_82478_ until focus places a spot, and sigilId stays -1
     * until the telegraph hazard exists. start resets both on each cast.
     */
    private Vec3 sigil = Vec3.f_82478_;
    private int sigilId = -1;

    public AmaterasuMove(ItaruEntity boss) {
        super(boss, "amaterasu", Move.Role.CHORUS, 420);
    }

    @Override
    public boolean canStart(MoveContext ctx) {
        return formOne() && ctx.targetPlayer() != null && boss.strain() < 92f;
    }

    @Override
    public float weight(MoveContext ctx) {
        return 1.5f;
    }

    @Override
    public String clip() {
        return "amaterasu";
    }

    @Override
    public void start(MoveContext ctx) {
        sigil = Vec3.f_82478_;
        sigilId = -1;
        boss.holdFacing(false);
        boss.setTurnRate(6f);
    }

    @Override
    public boolean tick(MoveContext ctx, int age) {
        stay(ctx);
        return clipDone();
    }

    @Override
    public void onMarker(MoveContext ctx, String key) {
        switch (key) {
            case "focus" -> {
                if (ctx.target == null) {
                    return;
                }
                sigil = lead(ctx, ctx.target, 16);
                int tele = ctx.telegraph(16, 12);
                sigilId = ctx.arena.hazards.add(ctx.level,
                        Hazard.circle(sigil.f_82479_, sigil.f_82480_, sigil.f_82481_, 3.4f, 1f)
                        .timing(tele, 1, 0)
                        .style("itaru:amaterasu_sigil"));
            }
            case "ignite" -> {
                // This is a reference check against the constant that start stores. If focus
                // placed no sigil, for example for lack of a target, nothing ignites and no strain
                // is added. Each ignite adds 25 strain, so 70 becomes 95 and canStart's below-92
                // test then fails.
                if (sigil == Vec3.f_82478_) {
                    return;
                }
                ignite(ctx, boss, sigil, 3.4f, 160);
                boss.addStrain(25f);
            }
            default -> {}
        }
    }

    /**
     * The affliction is applied on actual ticks inside the volume; merely creating the hazard never
     * marks players burning.
     */
    public static int ignite(MoveContext ctx, ItaruEntity boss, Vec3 at, float radius, int durationTicks) {
        // The arena id is read once here and captured by the listener, so every affliction this
        // zone applies is tagged with that arena.
        String arena = boss.arenaId();
        return ctx.arena.hazards.add(ctx.level,
                Hazard.circle(at.f_82479_, at.f_82480_, at.f_82481_, radius, 2.2f)
                .timing(0, durationTicks, 20)
                .damage(0f, "")
                .interval(10)
                .style("itaru:black_flame"),
                new HazardManager.Listener() {
                    @Override
                    public void onHit(ServerLevel level, Hazard zone, ServerPlayer player) {
                        // Each hit reported to the listener applies the affliction with 60. The
                        // log line needs both a positive return value and the wannaboss.capture
                        // system property.
                        int added = Afflictions.apply(player, AFFLICTION, 60, arena);
                        if (added > 0 && System.getProperty("wannaboss.capture") != null) {
                            WannabeBosses.LOGGER.info("[itaru] black flame on {} +{}t",
                                    player.m_36316_().getName(), added);
                        }
                    }
                });
    }

    @Override
    public void stop(MoveContext ctx, boolean interrupted) {
        boss.holdFacing(false);
        // Only an interrupted cast removes the telegraph circle; after a normal finish it is left
        // to its own timing.
        if (interrupted && sigilId >= 0) {
            ctx.arena.hazards.remove(ctx.level, sigilId);
        }
    }

    @Override
    public int recovery(MoveContext ctx) {
        return 26;
    }
}
