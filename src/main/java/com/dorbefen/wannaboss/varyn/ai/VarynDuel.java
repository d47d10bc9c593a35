package com.dorbefen.wannaboss.varyn.ai;

import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.duel.ClashWindow;
import com.dorbefen.wannaboss.core.duel.Deflection;
import com.dorbefen.wannaboss.core.fight.FightState;

/**
 * Varyn's blade duel: the clash window and the budget of deflection returns.
 */
public final class VarynDuel {
    /** A return's facing tolerance. */
    public static final double DEFLECT_ARC = 150;
    public static final int CLASH_COOLDOWN = 120;

    /** Clash window length in ticks by difficulty preset, widened when duel assist is on. */
    public static int window() {
        // Any preset other than NORMAL or HARD gets the narrowest window.
        int w = switch (CoreConfig.preset()) {
            case NORMAL -> 10;
            case HARD -> 8;
            default -> 6;
        };
        // NORMAL with duel assist on gives 13 ticks.
        if (CoreConfig.safe(CoreConfig.DUEL_ASSIST, false)) w += 3;
        return w;
    }

    public final ClashWindow clash = new ClashWindow();
    /** Budget for deflection returns. */
    public final Deflection.Budget returns = new Deflection.Budget(3, 200);

    /** Open the clash window for the given attack. */
    public boolean open(long now, String attack) {
        // The window is read on every open, so config changes take effect at the next clash.
        return clash.open(now, 0, window(), attack);
    }

    public void close() {
        clash.close();
    }

    /** Publish the clash window state. */
    public void publish(FightState state) {
        clash.publish(state, "clash");
    }

    public void reset() {
        // Reset both parts so a new fight starts with no open window and an empty return budget.
        clash.close();
        returns.clear();
    }
}
