package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import net.minecraft.server.level.ServerPlayer;

/**
 * Devouring Tide (Chorus, form two): floods four of the arena's eight lanes, a pair around the target's lane plus the opposite pair. A second
 * wave follows later, turned two lanes further round.
 */
public final class DevouringTide extends NyxMove {
    private static final int WAVES = 2;
    private static final int WARN = 40;
    private static final int LIVE = 160;

    public DevouringTide(NyxEntity boss) {
        super(boss, "devouring_tide", Move.Role.CHORUS, 520);
    }

    @Override
    public boolean canStart(MoveContext ctx) {
        return formTwo() && ctx.target != null;
    }

    @Override
    public float weight(MoveContext ctx) {
        return 1.3F;
    }

    @Override
    public String clip() {
        return "cast_devour";
    }

    private int waves;
    private int mask;

    @Override public void start(MoveContext ctx) {
        waves = 0;
        int lane = 0;
        if (ctx.target != null) {
            // Lane 0 starts at the arena's facing yaw; e.g. with facing 0 a target due -x gives
            // 90°, lane 2.
            double yaw = Math.toDegrees(Math.atan2(-(ctx.target.m_20185_() - ctx.center().f_82479_), ctx.target.m_20189_() - ctx.center().f_82481_))
                    - ctx.arena.def.facingYaw();
            lane = Math.floorMod((int) Math.floor(yaw / 45), 8);
        }
        // two adjacent lanes plus the opposite pair: half the arena floods
        int first = ctx.random.m_188499_() ? lane : Math.floorMod(lane - 1, 8);
        // Example: first = 1 floods lanes 1, 2, 5, 6, mask 0x66.
        this.mask = pair(first) | pair(first + 4);
    }

    private static int pair(int lane) {
        // floorMod wraps the pair, so lane 7 pairs with lane 0.
        return (1 << Math.floorMod(lane, 8)) | (1 << Math.floorMod(lane + 1, 8));
    }

    @Override public boolean tick(MoveContext ctx, int e) {
        stay(ctx);
        // Ends only once the clip is done and the "devour" marker has queued the waves.
        return clipDone() && waves >= 1;
    }

    @Override public void onMarker(MoveContext ctx, String label) {
        // Only the first "devour" marker queues waves.
        if (!"devour".equals(label) || waves > 0) {
            return;
        }
        for (int w = 0; w < WAVES; w++) {
            // Example: 0x66 turned by 2 floods lanes 3, 4, 7, 0, mask 0x99.
            int m = rotate(mask, w * 2); // each later wave turns two lanes further round
            Hazard h = Hazard.lanes(ctx.center().f_82479_, ctx.floorY(), ctx.center().f_82481_, ctx.arena.def.facingYaw(), 8, m,
                            0, (float) ctx.radius() + 3, ctx.arena.def.domeHeight())
                    .timing(ctx.telegraph(WARN, 30), LIVE, 10)
                    .damage(boss.hit(4), "wannaboss:nyx_void").interval(10)
                    .style("nyx:devour").color(0xFFFF7AF5);
            // The second wave starts 200 ticks after the first.
            h.start = ctx.now + w * 200L;
            ctx.arena.hazards.add(ctx.level, h);
            waves++;
        }
    }

    /** Rotates a lane mask by the given number of lanes. */
    private static int rotate(int mask, int by) {
        int out = 0;
        for (int i = 0; i < 8; i++) {
            // Bits move but none are lost, so a wave always floods four lanes.
            if ((mask >> i & 1) != 0) {
                out |= 1 << Math.floorMod(i + by, 8);
            }
        }
        return out;
    }

    @Override
    public int recovery(MoveContext ctx) {
        return 24;
    }

    /** True when the player stands in one of the lanes set in the mask. */
    static boolean consumed(MoveContext ctx, ServerPlayer p, int mask) {
        // Same lane formula as start(), so a player is caught exactly in the flooded lanes.
        int lane = Math.floorMod((int) Math.floor(
                (Math.toDegrees(Math.atan2(-(p.m_20185_() - ctx.center().f_82479_), p.m_20189_() - ctx.center().f_82481_))
                        - ctx.arena.def.facingYaw())
                        / 45),
                8);
        return (mask >> lane & 1) != 0;
    }
}
