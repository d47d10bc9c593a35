package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.itaru.entity.FlickerAnchorEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntities;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

import net.minecraft.world.phys.Vec3;

/**
 * Kunai Fan — five kunai fanned 13° apart. Two fly on to the arena rim; the other
 * three land 7–12 blocks out (or at the rim) and plant flicker anchors where they
 * land inside the arena.
 */
public final class KunaiFan extends ItaruMove {

    public KunaiFan(ItaruEntity boss) { super(boss, "kunai_fan", Move.Role.VERSE, 170); }

    @Override public boolean canStart(MoveContext ctx) {
        double d = ctx.targetDistance(boss);
        return formOne() && ctx.target != null && d > 4 && d < 22;
    }

    @Override public float weight(MoveContext ctx) {
        // favoured while fewer than two anchors are live
        return ((ItaruEntity) boss).liveAnchors().size() < 2 ? 1.8f : 0.6f;
    }

    @Override public String clip() { return "throw_fan"; }

    @Override public void start(MoveContext ctx) {
        boss.holdFacing(false);
        boss.setTurnRate(12f);
    }

    @Override public boolean tick(MoveContext ctx, int tick) {
        stay(ctx);
        if (tick == 6) lockOnTarget(ctx);
        return clipDone();
    }

    @Override public void onMarker(MoveContext ctx, String marker) {
        if (!"throw".equals(marker)) return;
        Vec3 from = boss.m_20182_().m_82520_(0, 1.35, 0);
        float base = boss.m_146908_();
        int[] anchorsOf = pickThree(ctx); // three of the five plant anchors
        for (int i = 0; i < 5; i++) {
            // (i - 2) gives offsets of -26, -13, 0, 13 and 26 degrees around the current facing.
            float yaw = base + (i - 2) * 13f;
            Vec3 dir = dirOfYaw(yaw);
            boolean sticks = i == anchorsOf[0] || i == anchorsOf[1] || i == anchorsOf[2];
            if (!sticks) {
                // missile: flies to the arena edge, done
                throwHazard(ctx, "itaru:kunai", from, dir, 0.85, 0.45f, 8f, DMG, 60, null);
                continue;
            }
            // anchor kunai: fly 7-12 blocks, then plant
            double dist = 7 + ctx.random.m_188500_() * 5;
            // Example: 10 blocks at 0.85 per tick rounds to 12 ticks, cut short if the rim comes
            // first.
            int ticks = Math.min(ticksToRim(ctx, from, dir, 0.85),
                    (int) Math.round(dist / 0.85));
            throwHazard(ctx, "itaru:kunai", from, dir, 0.85, 0.45f, 8f, DMG, ticks, null);
            // Landing point is fixed at throw time, with y on the floor; the boss moving
            // afterwards does not shift it.
            Vec3 land = new Vec3(from.f_82479_ + dir.f_82479_ * 0.85 * ticks, ctx.floorY(),
                    from.f_82481_ + dir.f_82481_ * 0.85 * ticks);
            ((ItaruEntity) boss).later(ticks, cc -> plant(cc, land));
        }
    }

    /** Three distinct indices out of five, skipping two random ones. */
    private static int[] pickThree(MoveContext ctx) {
        int skip1 = ctx.random.m_188503_(5);
        // Adding 1 to 4 mod 5 never returns skip1, so exactly three indices remain. Example: skip1
        // = 4 with a draw of 0 gives skip2 = 0 and out = {1, 2, 3}.
        int skip2 = (skip1 + 1 + ctx.random.m_188503_(4)) % 5;
        int[] out = new int[3]; int k = 0;
        for (int i = 0; i < 5 && k < 3; i++) if (i != skip1 && i != skip2) out[k++] = i;
        return out;
    }

    private void plant(MoveContext ctx, Vec3 at) {
        // ticksToRim stops one block inside the rim, so a kunai stopped by the rim lands near this
        // 1.0 margin.
        if (!inside(ctx, at, 1.0)) return; // landed too close to the rim: no anchor
        FlickerAnchorEntity a = ItaruEntities.ANCHOR.get().m_20615_(ctx.level);
        // If the entity cannot be created, no anchor is planted and none is registered.
        if (a == null) return;
        // The anchor gets a random yaw and zero pitch.
        a.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, ctx.random.m_188501_() * 360, 0);
        a.bindArena(boss.arenaId(), boss.runId());
        ctx.level.m_7967_(a);
        boss.addAnchor(a);
        fx(ctx, "itaru:anchor_plant", at);
    }

    @Override public void stop(MoveContext ctx, boolean interrupted) { boss.holdFacing(false); }

    @Override public int recovery(MoveContext ctx) { return 18; }
}
