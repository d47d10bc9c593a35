/*
 * Spawns void blossoms around the arena that bloom into heralds, turrets that turn toward the
 * nearest living player and fire line beams. The "seed" marker places the blossoms; when a
 * blossom's "bloomed" marker fires, it spawns a herald in its place and dissolves. Each herald
 * reads the boss's current move context every tick and ends once no arena is set or its age passes
 * HERALD_LIFE.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.dorbefen.wannaboss.nyx.entity.NyxHelper;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Bloom -> rise -> beam. Heralds turn toward the nearest player, so never stand still. */
public final class VoidBlossoms extends NyxMove {
    static final int HERALD_LIFE = 300; // ticks; a herald does not hang around forever

    public VoidBlossoms(NyxEntity boss) { super(boss, "void_blossoms", Move.Role.VERSE, 340); }

    @Override public boolean canStart(MoveContext c) { return formTwoOrFinal() && c.targetPlayer() != null; }
    @Override public float weight(MoveContext c) {
        var pr = c.targetProfile();
        return 1.1f + (pr != null && pr.isHugging() ? 0.6f : 0f);
    }
    @Override public String clip() { return "cast_blossoms"; }

    @Override public boolean tick(MoveContext c, int t) { stay(c); return clipDone(); }

    @Override public void onMarker(MoveContext c, String m) {
        if (!"seed".equals(m)) return;
        // The blossoms are evenly spaced from a random base yaw, with each one jittered by up to
        // 15 degrees either way. With n = 4, the base angles are 90 degrees apart.
        int n = c.scaled(3, 1.0f, 5);
        float base = c.random.m_188501_() * 360f;
        for (int i = 0; i < n; i++) {
            float yaw = base + i * 360f / n + (c.random.m_188501_() - 0.5f) * 30f;
            // In other forms the radius falls between 7 and 19, which reaches closer to the
            // center.
            float r = inFinal() ? 15f + c.random.m_188501_() * 7f   // outer band in the final form
                                : 7f + c.random.m_188501_() * 12f;
            Vec3 p = arenaPoint(c, yaw, r);
            // The blossom is spawned facing yaw + 180, and the herald it spawns inherits that
            // facing as its starting aim.
            NyxHelper b = NyxHelper.spawn(boss, NyxHelper.Kind.VOID_BLOSSOM, p, yaw + 180f, new BlossomMind());
            b.playClip("bloom");
        }
    }
    @Override public int recovery(MoveContext c) { return 20; }

    private final class BlossomMind implements NyxHelper.Mind {
        @Override public boolean tick(NyxHelper e) { return true; } // rooted
        @Override public void onMarker(NyxHelper e, String m) {
            if (!"bloomed".equals(m)) return;
            NyxHelper h = NyxHelper.spawn(boss, NyxHelper.Kind.VOID_HERALD,
                e.m_20182_().m_82520_(0, 0.2, 0), e.m_146908_(), new HeraldMind());
            h.playClip("rise");
            e.dissolve();
        }
    }

    private final class HeraldMind implements NyxHelper.Mind {
        /**
         * next is the age at which the next beam may fire; firing is the countdown of ticks left
         * until a placed beam goes off, and -1 means the herald is idle.
         */
        private int next = 40, firing = -1; // first beam after 2s
        private float aim;

        @Override public boolean tick(NyxHelper e) {
            MoveContext c = boss.moveContext();
            if (c.arena == null || e.age > HERALD_LIFE) return false;
            var t = nearest(e, c);
            // The yaw step is computed from want minus the current yaw through Mth.m_14177_ and
            // Mth.m_14036_ with bounds -6 and 6.
            if (firing < 0 && t != null) { // slow turret; it only turns while not firing
                float want = yawOf(t.m_20185_() - e.m_20185_(), t.m_20189_() - e.m_20189_());
                float yaw = e.m_146908_() + Mth.m_14036_(
                    Mth.m_14177_(want - e.m_146908_()), -6f, 6f);
                e.m_146922_(yaw); e.m_5618_(yaw); e.m_5616_(yaw);
            }
            // The yaw is stored in aim when the beam is placed, so the hazard line stays where it
            // was aimed.
            if (firing < 0 && e.age >= next && t != null) {
                aim = e.m_146908_();
                int warn = c.telegraph(22, 16);
                c.arena.hazards.add((ServerLevel) e.m_9236_(),
                    Hazard.line(e.m_20185_(), c.floorY(), e.m_20189_(), aim, 32f, 0.9f, 3f)
                        .timing(warn, 6, 6).damage(boss.hit(14f), "wannaboss:nyx_void")
                        .flags(4).style("nyx:herald_beam").color(0xFFC23BFF));
                firing = warn;
                // Example: placed at age 40 with warn 22 and a random value of 7, the next beam
                // becomes possible at age 119.
                next = e.age + warn + 50 + c.random.m_188503_(20);
            }
            if (firing >= 0) {
                // start the fire clip so its "fire" marker lands when the beam goes off
                float fireAt = e.kind.library().get(e.kind.library().index("fire"))
                    .markerTick("fire");
                // Example: with warn 22 and the fire marker at tick 8, the clip starts when the
                // countdown reads 8, so its marker lands as the countdown runs out.
                if (firing == Math.round(fireAt)) e.playClip("fire");
                if (--firing < 0) firing = -1;
            }
            return true;
        }

        /**
         * Skips players that fail m_6084_ and keeps the one with the smallest m_20280_ value; it
         * returns null when none qualify, and a tie keeps the player listed first.
         */
        @Nullable private ServerPlayer nearest(NyxHelper e, MoveContext c) {
            ServerPlayer best = null; double bd = Double.MAX_VALUE;
            for (ServerPlayer p : c.players) {
                if (!p.m_6084_()) continue;
                double d = p.m_20280_(e);
                if (d < bd) { bd = d; best = p; }
            }
            return best;
        }

        @Override public void onBroken(NyxHelper e, @Nullable ServerPlayer by) {
            CoreFx.play((ServerLevel) e.m_9236_(), "nyx:herald_burst", e.m_20182_().m_82520_(0, 1, 0));
        }
    }
}
