package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

/**
 * The body failing rather than the body moving: the boss coughs, stumbles or collapses and is left exposed.
 *
 * <p>All of these have weight 0: they are never picked by weight, only started on purpose.</p>
 */
public final class StrainMoves {

    private StrainMoves() {}

    /** A cough that leaves the boss exposed for a moment. */
    public static final class Cough extends ItaruMove {
        public Cough(ItaruEntity boss) { super(boss, "cough", Move.Role.UTILITY, 0); }
        @Override public boolean canStart(MoveContext c) { return true; }
        @Override public float weight(MoveContext c) { return 0; }
        /**
         * Form 1 uses the second-form clips.
         */
        @Override public String clip() { return boss.form() == 1 ? "p2_cough" : "cough"; }

        @Override
        public void start(MoveContext c) {
            // Exposed for 26 ticks from the start, whether or not the clip is still playing.
            boss.expose(26);
            boss.holdFacing(true);
        }

        @Override
        public void onMarker(MoveContext c, String marker) {
            if ("cough".equals(marker))
                fx(c, "itaru:cough", boss.m_146892_().m_82549_(boss.m_20154_().m_82490_(0.4)));
        }

        @Override
        public boolean tick(MoveContext c, int t) {
            stay(c);
            return clipDone();
        }

        @Override
        public void stop(MoveContext c, boolean interrupted) {
            boss.holdFacing(false);
        }

        @Override public int recovery(MoveContext c) { return 10; }
    }

    /**
     * He staggers back a step and stays exposed for a while, with his gaze blocked.
     */
    public static final class Stumble extends ItaruMove {
        public Stumble(ItaruEntity boss) { super(boss, "stumble", Move.Role.UTILITY, 0); }

        @Override public boolean canStart(MoveContext c) { return true; }   // the controller decides, not the move
        @Override public float weight(MoveContext c) { return 0; }
        @Override public String clip() { return boss.form() == 1 ? "p2_cough" : "cough"; }

        @Override
        public void start(MoveContext c) {
            boss.expose(40);
            // The gaze stays blocked for 60 ticks, 20 past the 40-tick exposure.
            boss.blockGaze(60);
            boss.holdFacing(true);
            fx(c, "itaru:stumble", boss.m_20182_());
        }

        @Override
        public void onMarker(MoveContext c, String marker) {
            if ("cough".equals(marker))
                fx(c, "itaru:cough", boss.m_146892_().m_82549_(boss.m_20154_().m_82490_(0.4)));
        }

        @Override
        public boolean tick(MoveContext c, int t) {
            // stagger backwards for the first ten ticks, ignoring the target
            if (t < 10) {
                // The goal is 1.5 blocks behind his flattened facing. It is recomputed every tick,
                // so it keeps moving back with him.
                boss.moveGoal(boss.m_20182_().m_82546_(boss.m_20154_().m_82542_(1, 0, 1).m_82490_(1.5)), 0.08);
            } else stay(c);
            // Needs both the clip finished and 40 ticks, so it never ends before the exposure
            // does.
            return clipDone() && t >= 40;
        }

        @Override
        public void stop(MoveContext c, boolean interrupted) {
            boss.holdFacing(false);
        }

        @Override public int recovery(MoveContext c) { return 10; }
    }

    /**
     * Collapse: the boss goes down, exposed for as long as he stays down, then rises. In the
     * second form this also breaks the Susanoo.
     */
    public static final class Collapse extends ItaruMove {
        public Collapse(ItaruEntity boss) { super(boss, "strain_collapse", Move.Role.UTILITY, 0); }

        private boolean form2;
        private boolean fromStrain;
        private int length;

        @Override public boolean canStart(MoveContext c) { return true; }   // the controller decides, not the move
        @Override public float weight(MoveContext c) { return 0; }
        @Override public String clip() { return boss.form() == 1 ? "p2_collapse" : "kneel"; }

        @Override
        public void start(MoveContext c) {
            form2 = boss.form() == 1;
            // the second form stays down longer
            length = form2 ? 100 : 60;
            boss.expose(length);
            boss.holdFacing(true);
            // Read once at the start. stop acts on it even when the collapse is interrupted.
            fromStrain = boss.collapseFromStrain();
            if (form2) boss.shatterSusanoo();        // the Susanoo breaks here
            fx(c, "itaru:collapse", boss.m_20182_());
        }

        @Override
        public void onMarker(MoveContext c, String marker) {
            if ("cough".equals(marker))
                fx(c, "itaru:cough", boss.m_146892_().m_82549_(boss.m_20154_().m_82490_(0.4)));
        }

        @Override
        public boolean tick(MoveContext c, int t) {
            stay(c);
            // Exact match: the rise clip plays only if a tick lands on length itself.
            if (t == length) boss.playClip(form2 ? "p2_rise" : "rise");
            return t >= length + 24;
        }

        @Override
        public void stop(MoveContext c, boolean interrupted) {
            boss.holdFacing(false);
            // only a collapse caused by strain runs the after-collapse handling
            if (fromStrain) boss.afterCollapse();
        }

        @Override public int recovery(MoveContext c) { return 16; }
    }
}
