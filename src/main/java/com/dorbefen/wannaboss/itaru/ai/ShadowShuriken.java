package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Fan throw of three or four shurikens (five on presets with shorter telegraphs), plus a shadow shuriken that, where it stops,
 * releases a new shuriken aimed at where the target is heading.
 */
public final class ShadowShuriken extends ItaruMove {

    public ShadowShuriken(ItaruEntity boss) {
        super(boss, "shadow_shuriken", Move.Role.VERSE, 110);
    }

    @Override public boolean canStart(MoveContext c) {
        double d = c.targetDistance(boss);
        // Only for targets strictly between 4 and 24 blocks away.
        return formOne() && c.target != null && d > 4 && d < 24;
    }

    @Override
    public float weight(MoveContext c) {
        double d = c.targetDistance(boss);
        BehaviorTracker.Profile pr = c.targetProfile();
        float w = d > 9 ? 2.4f : 1.2f;
        if (pr != null && pr.isRanged()) w += 1f;        // favoured against ranged players
        return w;
    }

    @Override public String clip() { return "throw_shuriken"; }

    @Override
    public void start(MoveContext c) {
        boss.holdFacing(false);
        boss.setTurnRate(14f);
    }

    @Override
    public boolean tick(MoveContext c, int t) {
        stay(c);
        // The target is locked on once, at tick 6.
        if (t == 6) lockOnTarget(c);
        return clipDone();
    }

    @Override
    public void onMarker(MoveContext c, String marker) {
        if (!"throw".equals(marker) || c.target == null) return;
        LivingEntity target = c.target;
        Vec3 from = boss.m_20182_().m_82520_(0, 1.35, 0);
        int count = c.preset.telegraph < 1.0 ? 5 : 3 + c.random.m_188503_(2);
        float base = boss.m_146908_();
        float spread = 11f;
        for (int i = 0; i < count; i++) {
            // The fan is centred on the boss's yaw. With 4 shurikens the offsets are -16.5, -5.5,
            // 5.5 and 16.5°, and with 5 they are -22 to 22° in steps of 11.
            float yaw = base + (i - (count - 1) / 2f) * spread;
            throwHazard(c, "itaru:shuriken", from, dirOfYaw(yaw), 0.95, 0.55f, 9f, "wannaboss:itaru", 60, null);
        }
        // pick the side the target is strafing toward, or a random one if he is barely moving sideways
        Vec3 v = target.m_20184_();
        double rr = Math.toRadians(base);
        double rx = -Math.cos(rr), rz = -Math.sin(rr);    // the boss's right-hand direction
        double lateral = v.f_82479_ * rx + v.f_82481_ * rz;
        // Sideways speed under 0.03 per tick counts as standing still, and a coin flip picks the
        // side.
        int side = Math.abs(lateral) > 0.03 ? (lateral > 0 ? 1 : -1) : (c.random.m_188499_() ? 1 : -1);
        int split = 6 + c.random.m_188503_(3);
        // the shadow shuriken flies straight ahead for `split` ticks
        Vec3 dir0 = dirOfYaw(base);
        // The 0.95 speed here must match the 0.95 used below to work out where the shadow stops.
        // With split=7 that is 6.65 blocks ahead.
        throwHazard(c, "itaru:shuriken_shadow", from, dir0, 0.95, 0.5f, 10f, "wannaboss:itaru", split, null);
        // where it stops, a new shuriken heads for the side of the target's predicted position
        Vec3 at = from.m_82549_(dir0.m_82490_(0.95 * split));
        // 2.5 blocks to the chosen side plus ten ticks of his current velocity, at height 1.2.
        Vec3 aim = target.m_20182_().m_82520_(rx * side * 2.5 + v.f_82479_ * 10, 1.2, rz * side * 2.5 + v.f_82481_ * 10);
        ((ItaruEntity) boss).later(split, cc -> {
            // The stop point and aim were fixed at throw time. The second shuriken goes where he
            // was predicted to be, not where he is when it fires.
            fx(cc, "itaru:shuriken_tink", at);
            Vec3 d = aim.m_82546_(at);
            // Flattened so the second shuriken flies level.
            Vec3 dir = new Vec3(d.f_82479_, 0, d.f_82481_).m_82541_();
            throwHazard(cc, "itaru:shuriken", at, dir, 1.05, 0.55f, 10f, "wannaboss:itaru", 50, null);
        });
    }

    @Override
    public void stop(MoveContext c, boolean interrupted) {
        boss.holdFacing(false);
    }

    @Override
    public int recovery(MoveContext c) {
        return 18;
    }
}
