package com.dorbefen.wannaboss.core.boss;

/**
 * One attack in a boss's repertoire. Stateful across ticks - a move owns its
 * own timeline (e.g. a slam = raise, pause, SLAM, recover) rather than the
 * base class guessing phases.
 */
public abstract class Move<B extends BossEntity> {

    /**
     * Ids must be unique within a selector. Cooldowns and anti-repeat history are keyed by id, and
     * byId returns the first match.
     */
    public final String id;
    protected final B boss;
    private final Role role;
    private final int baseCooldown;

    /**
     * MoveSelector paces by role: verses count toward the next chorus, choruses and bridges are
     * weighted by timing, and the other roles keep their own weight.
     */
    public enum Role {
        VERSE,      // regular move that carries the fight between choruses
        CHORUS,     // big spectacle
        BRIDGE,     // rare beat, saved for a pause
        UTILITY,    // situational move
        FINALE      // last-stand closer
    }

    /**
     * The selector scales baseCooldownTicks by its cooldown multiplier when the move starts.
     */
    protected Move(B boss, String id, Role role, int baseCooldownTicks) {
        this.boss = boss;
        this.id = id;
        this.role = role;
        this.baseCooldown = baseCooldownTicks;
    }

    public Role role() { return role; }
    public int baseCooldown() { return baseCooldown; }

    /** Whether this move is currently usable given phase/context. */
    public abstract boolean canStart(MoveContext ctx);

    /** Selection weight from the fight context. Higher = likelier. 0 = never. */
    public abstract float weight(MoveContext ctx);

    /** Data-driven timeline clip to play, or null to drive pose code directly. */
    public String clip() { return null; }

    /** Called once when the move begins. */
    public void start(MoveContext ctx) {}

    /**
     * Called every tick while active with the move-local tick. Return true
     * when the move is finished.
     */
    public abstract boolean tick(MoveContext ctx, int t);

    /** A clip marker fired at a move-local tick ("impact", "slam", ...). */
    public void onMarker(MoveContext ctx, String marker) {}

    public void stop(MoveContext ctx, boolean interrupted) {}

    /**
     * Post-action recovery in ticks. Default a neutral window; bold moves
     * override with longer.
     */
    public int recovery(MoveContext ctx) { return 20; }

    /**
     * True at move ticks where the boss may abandon this move and chain
     * another. Default false: the move always completes.
     */
    public boolean cancelWindow(int t) { return false; }
}
