/*
 * Summons up to three voidling helpers near the boss that chase the nearest living player and
 * bite. alive counts this run's voidlings inside the arena bounds, and it both gates canStart and
 * sets how many the "birth" marker spawns. Each voidling runs a CrawlerMind: it turns and walks
 * toward its target, starts a bite clip when close, and deals damage on that clip's "hit" marker.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.damage.CoreDamage;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.dorbefen.wannaboss.nyx.entity.NyxHelper;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Little things in the dark: scuttle in and bite. */
public final class Voidlings extends NyxMove {
    /**
     * CAP is the most voidlings this move spawns up to; LIFE is the age after which a voidling's
     * mind returns false.
     */
    static final int CAP = 3, LIFE = 600; // 600 ticks = 30s

    public Voidlings(NyxEntity boss) { super(boss, "voidlings", Move.Role.VERSE, 380); }

    @Override public boolean canStart(MoveContext c) {
        return formTwoOrFinal() && c.targetPlayer() != null && alive(c) < CAP;
    }

    private int alive(MoveContext c) {
        // Counts only VOIDLING helpers whose runId matches the boss's, so helpers from another run
        // in the same area do not count toward the cap.
        var box = c.arena.def.bounds(8);
        return c.level.m_6443_(NyxHelper.class, box,
            e -> e.kind == NyxHelper.Kind.VOIDLING && e.runId().equals(boss.runId())).size();
    }

    @Override public float weight(MoveContext c) {
        var pr = c.targetProfile();
        return 1.0f + (pr != null && pr.isRanged() ? 1f : 0f);
    }
    @Override public String clip() { return "cast_voidlings"; }

    @Override public boolean tick(MoveContext c, int t) { stay(c); return clipDone(); }

    @Override public void onMarker(MoveContext c, String m) {
        if (!"birth".equals(m)) return;
        int n = CAP - alive(c); // refills to three, never past it
        for (int i = 0; i < n; i++) {
            double a = c.random.m_188500_() * Math.PI * 2;
            // Each voidling is placed 2.5 blocks from the boss at a random angle, passed through
            // clampToArena, and faces that angle.
            Vec3 p = boss.clampToArena(
                boss.m_20182_().m_82520_(Math.cos(a) * 2.5, 0, Math.sin(a) * 2.5), 2, 0);
            NyxHelper v = NyxHelper.spawn(boss, NyxHelper.Kind.VOIDLING, p, (float) Math.toDegrees(a),
                new CrawlerMind());
            // Scale health with the configured preset.
            float hp = 20f * (float) com.dorbefen.wannaboss.core.config.CoreConfig.preset().health;
            var max = v.m_21051_(Attributes.f_22276_);
            if (max != null) max.m_22100_(hp);
            v.m_21153_(hp);
        }
    }
    @Override public int recovery(MoveContext c) { return 18; }

    private final class CrawlerMind implements NyxHelper.Mind {
        /**
         * Ticks left before another bite may start; it is set to 26 after each bite.
         */
        private int cooldown;
        @Override public boolean tick(NyxHelper e) {
            MoveContext c = boss.moveContext();
            if (c.arena == null || e.age > LIFE) return false;
            if (cooldown > 0) cooldown--;
            var t = nearest(e, c);
            if (t == null) return true;
            double dx = t.m_20185_() - e.m_20185_(), dz = t.m_20189_() - e.m_20189_(), d = Math.sqrt(dx * dx + dz * dz);
            float want = yawOf(dx, dz);
            // The turn toward the target per tick is passed through Mth.m_14036_ with bounds -14
            // and 14, more than twice the herald's step.
            float yaw = e.m_146908_() + Mth.m_14036_(Mth.m_14177_(want - e.m_146908_()), -14f, 14f);
            e.m_146922_(yaw); e.m_5618_(yaw); e.m_5616_(yaw);
            // A bite is in progress while a clip is playing and unfinished; during that time the
            // voidling neither starts a new bite nor chases.
            boolean biting = e.clipIndex() >= 0 && !e.clipDone();
            if (!biting && d < 1.9 && cooldown == 0) {
                e.playClip("bite"); boss.sound(e.m_20182_(), "voidling_bite", 1f);
                cooldown = 26;
            }
            var v = e.m_20184_();
            // Beyond 1.4 blocks, the horizontal velocity is set to 0.17 toward the target; for
            // example, dx 3 and dz 4 give d 5 and a velocity of (0.102, 0.136). Closer in, or
            // while biting, the horizontal speed is halved each tick, while vertical velocity is
            // always kept.
            if (!biting && d > 1.4) {
                double s = 0.17 / Math.max(d, 0.001);
                e.m_20334_(dx * s, v.f_82480_, dz * s);
            } else e.m_20334_(v.f_82479_ * 0.5, v.f_82480_, v.f_82481_ * 0.5);
            return true;
        }

        @Override public void onMarker(NyxHelper e, String m) {
            if (!"hit".equals(m)) return;
            // Bite the first player within reach of the jaw.
            MoveContext c = boss.moveContext();
            double yr = Math.toRadians(e.m_146908_());
            // The jaw point sits 1 block out along the voidling's yaw, using the same sine and
            // cosine form as Veilward's starPos.
            Vec3 jaw = e.m_20182_().m_82520_(-Math.sin(yr) * 1.0, 0, Math.cos(yr) * 1.0);
            for (ServerPlayer p : c.players) {
                // Checks the squared distance against 1.6 squared; the order of c.players decides
                // who is bitten when several are in reach.
                if (p.m_20182_().m_82557_(jaw) < 1.6 * 1.6) {
                    p.m_6469_(CoreDamage.source((ServerLevel) e.m_9236_(),
                        CoreDamage.key("nyx"), e), boss.hit(6f)
                        * (float) com.dorbefen.wannaboss.core.config.CoreConfig.preset().damage);
                    break; // one player per bite
                }
            }
        }

        @Nullable private ServerPlayer nearest(NyxHelper e, MoveContext c) {
            ServerPlayer best = null; double bd = Double.MAX_VALUE;
            for (ServerPlayer p : c.players) {
                if (!p.m_6084_()) continue;
                double d = p.m_20280_(e);
                if (d < bd) { bd = d; best = p; }
            }
            return best;
        }
    }
}
