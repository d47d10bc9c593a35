package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.dorbefen.wannaboss.nyx.entity.NyxHelper;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/*
 * Remembrance: every living player gets a pursuant that replays their own
 * path from a while ago, slowly catching up. Touching the player makes it
 * detonate.
 */
public final class Remembrance extends NyxMove {

    /** Ticks of path the pursuant starts behind its player. */
    static final int MEMORY = 160;
    /** Ticks a pursuant lives. */
    static final int LIFE = 300;
    /** Ticks between pursuant wake-ups. */
    static final int STAGGER = 20;

    /**
     * Path ticks replayed per real tick. The lag shrinks by 0.3 ticks per tick, so after LIFE
     * (300) ticks a pursuant still trails its player's path by 160 - 90 = 70 ticks.
     */
    static final float SPEED = 1.3f;
    /**
     * Horizontal contact radius in blocks.
     */
    static final float CATCH = 1.6f;

    public Remembrance(NyxEntity boss) {
        super(boss, "remembrance", Move.Role.CHORUS, 480);
    }

    @Override
    public boolean canStart(MoveContext ctx) {
        return formTwoOrFinal() && ctx.targetPlayer() != null;
    }

    @Override
    public float weight(MoveContext ctx) {
        BehaviorTracker.Profile p = ctx.targetProfile();
        float w = 1.2f;
        // The replayed path matters most when the target keeps moving.
        if (p != null && (p.isKiting() || p.speed > 0.1f)) w += 0.6f;
        return w;
    }

    @Override
    public String clip() {
        return "cast_echo";
    }

    @Override
    public boolean tick(MoveContext ctx, int time) {
        stay(ctx);
        return clipDone();
    }

    @Override
    public void onMarker(MoveContext ctx, String marker) {
        if (!"echo".equals(marker)) return;
        // i counts only spawned pursuants, so wake times step STAGGER ticks apart with no gaps for
        // dead players.
        int i = 0;
        for (ServerPlayer p : ctx.players) {
            if (!p.m_6084_()) {
                continue;
            }
            Vec3 at = ctx.arena.paths.positionAgo(p.m_20148_(), ctx.now, MEMORY);
            // With no recorded path, start at the player's current spot.
            if (at == null) {
                at = p.m_20182_();
            }
            NyxHelper e = NyxHelper.spawn(boss, NyxHelper.Kind.PURSUANT,
                    new Vec3(at.f_82479_, ctx.floorY(), at.f_82481_), p.m_146908_(),
                    new PursuantMind(p.m_20148_(), ctx.now + i * (long) STAGGER));
            // Hidden until it wakes.
            e.setFade(0);
            i++;
        }
    }

    @Override
    public int recovery(MoveContext ctx) {
        return 20;
    }

    /**
     * Pursuant: follows its player's recorded path and detonates on
     * contact with that player.
     */
    private final class PursuantMind implements NyxHelper.Mind {

        private final UUID player;
        private final long wakeAt;

        /** The path tick it is following; NaN until it starts moving. */
        private double pathTime = Double.NaN;
        private int age = 0;

        private int detonateIn = -1;
        private boolean detonated;

        PursuantMind(UUID player, long wakeAt) {
            this.player = player;
            this.wakeAt = wakeAt;
        }

        @Override
        public boolean tick(NyxHelper me) {
            long now = me.m_9236_().m_46467_();
            if (now < wakeAt) return true; // staggered start: stay hidden
            MoveContext ctx = ((NyxEntity) Remembrance.this.boss).moveContext();
            // Without an arena the pursuant despawns.
            if (ctx.arena == null) return false;

            if (Double.isNaN(pathTime)) {
                // First awake tick: start the replay MEMORY ticks behind.
                pathTime = now - MEMORY;
                me.setFade(1);
            }

            age++;
            // Once detonated, the pursuant stops moving and ignores LIFE and its player's state.
            // It counts down 16 ticks, matching the blast's first timing value, starts the clip at
            // 8 remaining, then lives until the clip ends.
            if (detonated) {
                if (detonateIn == 8) me.playClip("detonate");
                if (detonateIn > 0) {
                    detonateIn--;
                    return true;
                }
                return !me.clipDone();
            }
            if (age > LIFE) return false; // expired

            ServerPlayer target = ctx.level.m_7654_().m_6846_().m_11259_(player);
            if (target == null || !target.m_6084_() || !ctx.arena.isParticipant(player)) {
                return false; // the player died, left or is no longer in the fight
            }

            // Replay: the path clock runs faster than real time, but never
            // runs ahead of the present.
            pathTime = Math.min(now, pathTime + SPEED);
            // Lag is rounded to whole ticks; if no position is recorded for it, the pursuant stays
            // where it is.
            Vec3 at = ctx.arena.paths.positionAgo(player, now, (int) Math.round(now - pathTime));
            if (at != null) {
                double dx = at.f_82479_ - me.m_20185_();
                double dz = at.f_82481_ - me.m_20189_();
                // Turning is skipped for moves under 0.01 blocks, which also avoids taking a yaw
                // from a zero vector.
                if (dx * dx + dz * dz > 1.0e-4) {
                    float yaw = yawOf(dx, dz);
                    me.m_146922_(yaw);
                    me.m_5618_(yaw);
                    me.m_5616_(yaw);
                }
                me.m_6034_(at.f_82479_, ctx.floorY(), at.f_82481_);
            }

            // Contact with the living target detonates.
            double dx = target.m_20185_() - me.m_20185_();
            double dz = target.m_20189_() - me.m_20189_();
            // Contact ignores height.
            if (dx * dx + dz * dz < CATCH * CATCH) {
                detonate(me, ctx);
            }
            return true;
        }

        private void detonate(NyxHelper me, MoveContext ctx) {
            // The blast is placed where the pursuant stands now; it no longer moves afterwards.
            detonated = true;
            detonateIn = 16;
            ctx.arena.hazards.add((ServerLevel) me.m_9236_(),
                    Hazard.circle(me.m_20185_(), ctx.floorY(), me.m_20189_(), 2.6f, 3)
                            .timing(16, 3, 6)
                            .damage(((NyxEntity) Remembrance.this.boss).hit(18f), "wannaboss:nyx_void").knockback(0.6f)
                            .flags(4).style("nyx:pursuant_blast").color(0xFFC23BFF));
        }
    }
}
