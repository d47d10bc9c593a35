/*
 * Spawns four shadow-copy helpers on a ring around the target when the cast clip hits its "copies"
 * marker, while the boss holds its position until the clip ends. Each copy runs its own CopyMind
 * state machine: wait, rise, reach, lunge, then either release or hold a grabbed player. All
 * copies of one cast share the outer `held` set, so two copies never grab the same player. The set
 * is cleared when a new cast spawns its copies. A hold ends when it times out, the player is gone,
 * the copy is hit, or the copy is removed. Each ending goes through release, which also sinks the
 * copy.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.damage.CoreDamage;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.dorbefen.wannaboss.nyx.entity.NyxHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/*
 * Penumbral embrace: four shadow copies rise on a ring around the target's
 * spot (one of them late), reach in and lunge. A lunge grabs the nearest
 * free player in front of the copy and holds them in place until the hold
 * times out, the player is gone, or the copy is hit.
 */
public final class PenumbralEmbrace extends NyxMove {

    static final int HANDS = 1;

    /**
     * Distance from the ring centre to each copy.
     */
    private static final float RING = 4.5f;
    /**
     * Rise delay, in ticks, for the one copy chosen to come late; the others rise on their first
     * tick.
     */
    private static final int LATE = 12;
    /** Maximum target distance for starting the move. */
    private static final int REACH = 24;
    /**
     * Hold length in ticks. The slowing effect applied on a grab lasts the same 40 ticks.
     */
    private static final int HOLD_MAX = 40;

    /** Players currently held by a copy. */
    private final Set<UUID> held = new HashSet<>();

    public PenumbralEmbrace(NyxEntity boss) {
        super(boss, "penumbral_embrace", Move.Role.VERSE, 360);
    }

    @Override
    public boolean canStart(MoveContext ctx) {
        return formOne() && ctx.targetPlayer() != null
                && ctx.targetDistance(boss) < REACH;
    }

    @Override
    public float weight(MoveContext ctx) {
        BehaviorTracker.Profile p = ctx.targetProfile();
        float w = 1.1f;
        if (p != null && p.isStill()) w += 1.2f;
        if (p != null && p.isRanged()) w += 0.6f;
        return w;
    }

    @Override
    public String clip() {
        return "cast_embrace";
    }

    @Override
    public boolean tick(MoveContext ctx, int time) {
        stay(ctx);
        return clipDone();
    }

    @Override
    public void onMarker(MoveContext ctx, String marker) {
        if ("copies".equals(marker) && ctx.target != null) {
            // The ring centre is the target's position clamped to the arena; each copy stands RING
            // blocks from it and faces inward.
            Vec3 mid = boss.clampToArena(ctx.target.m_20182_(), 6, 0);
            held.clear();
            // One of the copies rises late.
            float base = ctx.random.m_188501_() * 360f;
            // Index 0 to 3 of the copy that gets the LATE delay, so exactly one of the four is
            // late.
            int late = ctx.random.m_188503_(4);
            final int LUNGE = 44;
            // Ground mark on the ring centre; its first timing value is LUNGE + 6, or 50 ticks.
            ctx.arena.hazards.add(ctx.level,
                    Hazard.circle(mid.f_82479_, ctx.floorY(), mid.f_82481_, 2.4f, 3).timing(LUNGE + 6, 0, 6)
                            .style("nyx:embrace_mark").color(0x805A57C9));
            for (int i = 0; i < 4; i++) {
                double a = Math.toRadians(base + i * 90f);
                // Offsets use (-sin, cos) of the angle, the same forward convention CopyMind uses
                // to find its hands.
                Vec3 at = new Vec3(mid.f_82479_ - Math.sin(a) * RING, ctx.floorY(), mid.f_82481_ + Math.cos(a) * RING);
                float face = yawOf(mid.f_82479_ - at.f_82479_, mid.f_82481_ - at.f_82481_);
                NyxHelper copy = NyxHelper.spawn(boss, NyxHelper.Kind.SHADOW_COPY, at, face,
                        new CopyMind(i == late ? LATE : 0, mid));
                // Copies start invisible; stage 0 raises the fade once the delay has passed.
                copy.setFade(0);
            }
        }
    }

    @Override
    public int recovery(MoveContext ctx) {
        return 20;
    }

    /**
     * Shadow copy: rise, reach, lunge. A lunge catches the nearest free
     * player close to its hands and holds them.
     */
    private final class CopyMind implements NyxHelper.Mind {

        /**
         * Ticks to wait before rising: 0 or LATE.
         */
        private final int delay;
        private final Vec3 mid;

        /**
         * Stage 0 is waiting, 1 rising, 2 reaching, 3 lunging, 4 holding, and anything else
         * released.
         */
        private int stage;
        /**
         * Ticks since the current stage began; each stage change resets it to 0.
         */
        private int t;
        @Nullable
        private ServerPlayer holding;
        /**
         * Grab point the held player is pinned to; it is set in onMarker.
         */
        private Vec3 holdAt = Vec3.f_82478_;

        CopyMind(int delay, Vec3 mid) {
            this.delay = delay;
            this.mid = mid;
        }

        @Override
        public boolean tick(NyxHelper me) {
            // t is raised before the checks, so a copy with delay 0 passes stage 0 on its first
            // tick.
            t++;

            switch (stage) {
                case 0 -> { // waiting out the delay
                    if (t >= delay) {
                        me.setFade(1);
                        me.playClip("copy_rise");
                        stage = 1;
                        t = 0;
                    }
                }
                case 1 -> { // rise
                    if (me.clipDone()) {
                        me.playClip("copy_reach");
                        me.setState(1, true);
                        stage = 2;
                        t = 0;
                    }
                }
                case 2 -> { // reach, then lunge
                    if (t >= 24) {
                        me.playClip("copy_lunge");
                        stage = 3;
                        t = 0;
                    }
                }
                case 3 -> { // lunge: the "hit" marker may grab a free player
                    // A lunge that grabs nobody ends here and goes straight to the released stage;
                    // a grab moves to stage 4 in onMarker before this runs.
                    if (me.clipDone()) {
                        me.setState(1, false);
                        stage = 5;
                        t = 0;
                        me.setFade(0);
                    }
                }
                case 4 -> { // holding: ends when the player is gone or the hold times out
                    ServerPlayer v = holding;
                    if (v == null || !v.m_6084_() || v.m_213877_() || v.m_5833_()
                            || t >= HOLD_MAX) {
                        // release sets stage 5, so the copy lingers 10 ticks before despawning
                        // instead of vanishing at once.
                        release(me, true);
                        return true;
                    }
                    // Pin the held player to the grab point.
                    if (v.m_20182_().m_82557_(holdAt) > 0.8 * 0.8) {
                        v.m_6021_(holdAt.f_82479_, holdAt.f_82480_, holdAt.f_82481_);
                    }
                    // With t reset at the grab, this hurts at t = 20; at t = 40 the timeout check
                    // above releases first, so a full hold deals the 6-damage grab plus one
                    // 3-damage tick.
                    if (t % 20 == 0) {
                        hurt(me, v, 3f);
                    }
                }
                default -> { // released: linger briefly, then despawn
                    if (t >= 10) return false;
                }
            }
            return true;
        }

        @Override
        public void onMarker(NyxHelper me, String marker) {
            // Only the lunge's "hit" marker can grab, and only while still lunging.
            if (!"hit".equals(marker) || stage != 3) return;
            double rad = Math.toRadians(me.m_146908_());
            // The hand point is 1.2 blocks ahead along the copy's yaw.
            Vec3 hand = me.m_20182_().m_82520_(-Math.sin(rad) * 1.2,
                    0, Math.cos(rad) * 1.2);
            ServerPlayer pick = null;
            // Only players within 1.7 blocks horizontally count, starting from 2.89 squared, and
            // from 1 below to 3 above the hands; the nearest one that is not held wins.
            double best = 1.7 * 1.7;
            for (ServerPlayer p : ((NyxEntity) boss).moveContext().players) {
                if (held.contains(p.m_20148_())) continue;
                double dx = p.m_20185_() - hand.f_82479_;
                double dz = p.m_20189_() - hand.f_82481_;
                double dy = p.m_20186_() - hand.f_82480_;
                double d = dx * dx + dz * dz;
                if (dy > -1 && dy < 3 && d < best) {
                    best = d;
                    pick = p;
                }
            }
            if (pick == null) return;

            holding = pick;
            held.add(pick.m_20148_());
            // The hold uses the hands' x and z but the ring centre's y.
            holdAt = new Vec3(hand.f_82479_, mid.f_82480_, hand.f_82481_);
            pick.m_6021_(holdAt.f_82479_, holdAt.f_82480_, holdAt.f_82481_);
            // The 40-tick, amplifier-6 effect matches HOLD_MAX; release removes it early if the
            // hold ends sooner.
            pick.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 6,
                    false, false, true));
            hurt(me, pick, 6f);
            ((NyxEntity) boss).sound(pick.m_20182_(), "copy_grab", 1.5f);
            me.playClip("copy_hold");
            stage = 4;
            t = 0;
        }

        @Override
        public void onHit(NyxHelper me, @Nullable ServerPlayer by) {
            // A grab broken by a hit ends without the push given at timeout.
            if (stage == 4) release(me, false); // hitting the copy breaks the grab
        }

        @Override
        public void onRemoved(NyxHelper me) {
            // A copy removed mid-hold still frees its player and clears it from `held`.
            if (holding != null) release(me, false);
        }

        /**
         * Lets go of the held player and sinks the copy. When the hold ends
         * on its own, the player is pushed away from the copy.
         */
        private void release(NyxHelper me, boolean byEnd) {
            ServerPlayer v = holding;
            // holding is cleared before anything else, so a second call, such as onRemoved after a
            // hit, returns at once.
            holding = null;
            if (v == null) return;
            held.remove(v.m_20148_());
            v.m_21195_(MobEffects.f_19597_);
            if (byEnd) {
                double dx = v.m_20185_() - me.m_20185_();
                double dz = v.m_20189_() - me.m_20189_();
                // The push is horizontal, directed away from the copy at 0.5 with 0.25 upward; a
                // floor of 0.1 on the distance avoids dividing by zero when the player stands on
                // the copy.
                double ln = Math.max(0.1, Math.sqrt(dx * dx + dz * dz));
                v.m_5997_(dx / ln * 0.5, 0.25, dz / ln * 0.5);
                // Flags the player so the new motion reaches their client.
                v.f_19864_ = true;
            }
            // A copy already removed is left alone; otherwise its hands state is cleared and it
            // fades out.
            if (!me.m_213877_()) {
                me.setState(1, false);
                me.setFade(0);
            }
            stage = 5;
            t = 0;
        }

        private void hurt(NyxHelper me, ServerPlayer v, float amount) {
            ServerLevel level = (ServerLevel) me.m_9236_();
            // Damage is the boss's scaled hit multiplied by the config preset's damage factor.
            v.m_6469_(CoreDamage.source(level, CoreDamage.key("nyx_void")),
                    ((NyxEntity) boss).hit(amount)
                            * (float) CoreConfig.preset().damage);
        }
    }
}
