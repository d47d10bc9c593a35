/*
 * Sends diving crow flocks at the current target while Itaru stands still. canStart limits it to
 * form one at mid range, and weight favours it when the target's profile reports kiting. The
 * "release" animation marker launches the dives, and the move ends when the clip finishes.
 */
package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruFlockEntity;

import net.minecraft.world.phys.Vec3;

/** Crows sent diving at the target; favoured against kiting players. */
public final class CrowFlockMove extends ItaruMove {

    public CrowFlockMove(ItaruEntity boss) { super(boss, "crow_flock", Move.Role.VERSE, 150); }

    @Override public boolean canStart(MoveContext c) {
        double d = c.targetDistance(boss);
        // Both distance bounds are exclusive: 5 < distance < 26.
        return formOne() && c.target != null && d > 5 && d < 26;
    }

    @Override public float weight(MoveContext c) {
        BehaviorTracker.Profile p = c.targetProfile();
        return p != null && p.isKiting() ? 2.6f : 1.4f;
    }

    @Override public String clip() { return "flock_release"; }

    @Override public void start(MoveContext c) {
        boss.holdFacing(false);
        boss.setTurnRate(10f);
    }

    @Override public boolean tick(MoveContext c, int t) {
        stay(c);
        return clipDone();
    }

    @Override public void onMarker(MoveContext c, String marker) {
        if (!"release".equals(marker) || c.target == null) return;

        // First flock from one side; a second from the other side on sharper presets or with more than two players
        Vec3 from = boss.m_20182_().m_82549_(dirOfYaw(boss.m_146908_() - 50).m_82490_(1.2)).m_82520_(0, 1.4, 0);
        ItaruFlockEntity.dive(c.level, boss, from, c.target, 12, 5f);

        if (c.preset.telegraph < 1.0 || c.playerCount() > 2) {
            Vec3 from2 = boss.m_20182_().m_82549_(dirOfYaw(boss.m_146908_() + 50).m_82490_(1.2)).m_82520_(0, 1.4, 0);
            // from2 is fixed now, at the boss's position at the marker. The target is read again
            // from the callback context eight ticks later, and the dive is skipped if there is
            // none.
            boss.later(8, cc -> {
                if (cc.target != null) ItaruFlockEntity.dive(cc.level, boss, from2, cc.target, 10, 5f);
            });
        }
    }

    @Override public void stop(MoveContext c, boolean interrupted) { boss.holdFacing(false); }
    @Override public int recovery(MoveContext c) { return 20; }
}
