package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Substitution. Itaru leaves a feather husk behind and reappears beside the player recorded as
 * {@code substituteFrom()}, facing them, then throws a kunai back at that player.
 *
 * <p>If that player isn't found among the arena's players, Itaru just steps a fixed distance away.
 */
public final class Substitution extends ItaruMove {

    private ServerPlayer from;

    public Substitution(ItaruEntity b) { super(b, "substitution", Move.Role.UTILITY, 0); }

    /**
     * Weight 0 keeps this out of weighted selection, so it only runs when started directly, and
     * canStart then never refuses it.
     */
    @Override public float weight(MoveContext c) { return 0f; } // never picked by weight
    @Override public boolean canStart(MoveContext c) { return true; }
    @Override public String clip() { return "substitute"; }

    @Override public void start(MoveContext c) {
        // Cleared on every start so a player found on an earlier run is never reused; it stays
        // null if nobody matches.
        from = null;
        // The last player whose id equals substituteFrom() wins.
        for (ServerPlayer p : c.players) if (p.m_20148_().equals(boss.substituteFrom())) from = p;
        // Flag 1 stays set for the whole move; stop() always clears it, even when interrupted
        // before the swap.
        boss.setFlag(1, true);
    }

    @Override public boolean tick(MoveContext c, int t) {
        stay(c);
        // The swap happens once, at tick 4. The kunai follows at tick 12 and the move ends at 18,
        // so there are 8 ticks between landing and throwing.
        if (t == 4) swap(c);
        if (t == 12 && from != null && from.m_6084_()) {            // the reply: a kunai back at the player
            Vec3 at = boss.m_20182_().m_82520_(0, 1.35, 0);
            Vec3 d = from.m_20182_().m_82520_(0, 1.1, 0).m_82546_(at).m_82541_();
            throwHazard(c, "itaru:kunai", at, d, 1.0, 0.45f, 10f, "wannaboss:itaru", 40, null);
        }
        return t >= 18;
    }

    private void swap(MoveContext c) {
        Vec3 old = boss.m_20182_();
        fx(c, "itaru:feather_husk", old.m_82520_(0, 1.0, 0)); // the body left behind
        Vec3 dest;
        if (from != null) {
            // Land to a random side of the player and a little behind them; fall back to the other
            // side, then to the arena centre, if the spot is outside the arena.
            Vec3 toBoss = old.m_82546_(from.m_20182_()).m_82542_(1, 0, 1);
            // If the boss stands on the player's column the horizontal offset is near zero and
            // cannot be normalised, so +X is used instead.
            Vec3 n = toBoss.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : toBoss.m_82541_();
            // Rotating (x, z) to (-z, x) gives the perpendicular, and the random sign picks left
            // or right.
            Vec3 side = new Vec3(-n.f_82481_, 0, n.f_82479_).m_82490_(c.random.m_188499_() ? 1 : -1);
            // n points from the player toward the old spot, so -2.5·n puts the landing on the
            // player's far side. For example, with n = (1,0,0) and side = (0,0,1), dest = player +
            // (-2.5, 0, 5).
            dest = from.m_20182_().m_82549_(side.m_82490_(5.0)).m_82549_(n.m_82490_(-2.5));
            if (!inside(c, dest, 2.0)) dest = from.m_20182_().m_82549_(side.m_82490_(-5.0)).m_82549_(n.m_82490_(-2.5));
            if (!inside(c, dest, 2.0)) dest = c.center();
        } else {
            dest = old.m_82520_(6, 0, 0); // no player to trade with — just step away
        }
        boss.flickerTo(dest);
        boss.endPale();
        // After the vanish Itaru is already facing the player.
        if (from != null) boss.faceToward(from.m_20182_(), 180f);
        boss.playClip("throw_fan");
        fx(c, "itaru:crow_burst", boss.m_20182_().m_82520_(0, 1.1, 0));
    }

    @Override public int recovery(MoveContext c) { return 8; }
    @Override public void stop(MoveContext c, boolean interrupted) { boss.endPale(); boss.setFlag(1, false); }
}
