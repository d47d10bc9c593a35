package com.dorbefen.wannaboss.varyn.ai;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * What every Varyn move shares: the acts it may be picked in, the range and weight gates, the
 * telegraph hold before the clip, the facing lock at {@link #lockAt}, and the blade hit
 * {@link #bladeHit}.
 */
public abstract class VarynMove extends Move<VarynEntity> {

    /** Act bitmask — which stages a move may be drawn in. */
    public static final int P1 = 1, P2 = 2, P3 = 4, FINAL = 8, ALL = P1 | P2 | P3;

    /** Later acts only: P2 and P3. */
    public static final int LATE = P2 | P3;

    /**
     * Bitmask of P1, P2, P3 and FINAL. ALL leaves out FINAL.
     */
    protected final int acts;

    /** Target distances inside which the move may start. */
    protected double minRange;
    /**
     * Defaults to 99, which is effectively unbounded.
     */
    protected double maxRange = 99;

    /** Telegraph ticks before the clip starts, and the clip tick at which facing locks. */
    protected int holdBreath;
    /**
     * -1 means no lock: the move tracks the target for the whole clip.
     */
    protected int lockAt = -1;
    protected float trackRate = 7;
    /** Weight this move spends when it starts. */
    protected float cost;

    /** Moves that need the blade cannot start while {@code boss.vis(1)} is set. */
    protected boolean needsBlade = true;

    /** Playback speed of the clip; reset to 1 on start. */
    protected float stride = 1.0f;
    /** Clip tick of the strike, used to lead the aim. -1 = aim at the target directly. */
    protected int strikeAt = -1;
    /** Fixed point to aim at instead of the target. */
    @Nullable
    protected Vec3 fixedAim;

    /**
     * Telegraph ticks left before begin().
     */
    protected int hold;
    protected boolean started;
    /**
     * Incremented before step(), so step() sees 1 on the first clip tick.
     */
    protected int clipT;
    /** Keys of targets already hit, so each tag hits a target only once per move. */
    protected final Set<String> struck = new HashSet<>();

    protected VarynMove(final VarynEntity boss, final String id, final Role role,
                        final int cooldown, final int acts) {
        super(boss, id, role, cooldown);
        this.acts = acts;
    }

    /**
     * Any stage other than the four listed never allows a move.
     */
    protected boolean inAct() {
        return switch (boss.stage()) {
            case P1 -> (acts & P1) != 0;
            case P2 -> (acts & P2) != 0;
            case P3 -> (acts & P3) != 0;
            case FINAL -> (acts & FINAL) != 0;
            default -> false;
        };
    }

    @Override
    public boolean canStart(final MoveContext ctx) {
        if (!inAct() || ctx.target == null) {
            return false;
        }
        if (needsBlade && boss.vis(1)) {
            return false;
        }
        final double dist = ctx.targetDistance(boss);
        // A cost of 0 or less skips the weight check.
        return dist >= minRange && dist <= maxRange && (cost <= 0 || boss.weight.has(cost));
    }

    protected abstract String clipId();

    @Override
    public String clip() {
        // Returns null so the clip is not played at start. begin() plays it once the telegraph
        // hold has run out.
        return null; // the clip is played from begin() instead
    }

    @Override
    public void start(final MoveContext ctx) {
        // Per-use state is reset before begin(), which may run right away and call onBegin.
        victim = ctx.target;
        stride = 1.0f;
        fixedAim = null;
        struck.clear();
        started = false;
        clipT = 0;
        hold = holdBreath > 0 ? ctx.telegraph(holdBreath, 20) : 0;
        if (hold > 0) {
            boss.breath.hold(ctx.now, hold);
            // Keep turning freely during the telegraph.
            boss.holdFacing(false);
        } else {
            begin(ctx);
        }
        // The cost is spent at start, even if the move is stopped during the telegraph.
        if (cost > 0) {
            boss.weight.spend(cost);
        }
    }

    /** Starts the clip once the telegraph hold has run out, or at once when there is none. */
    protected void begin(final MoveContext ctx) {
        started = true;
        clipT = 0;
        boss.playClip(clipId());
        onBegin(ctx);
    }

    protected void onBegin(final MoveContext ctx) { }

    @Override
    public boolean tick(final MoveContext ctx, final int t) {
        // Aiming at a fixed or led point turns faster and holds facing.
        final boolean elsewhere = fixedAim != null || strikeAt >= 0;
        if (!started) {
            if (victim != null) {
                boss.faceToward(aim(ctx), elsewhere ? trackRate + VarynMove.STEER : trackRate);
                boss.holdFacing(elsewhere);
            }
            // Pre-decrement: a hold of N calls begin() on the Nth tick. When hold was 0 at start,
            // begin() has already run.
            if (--hold <= 0) {
                begin(ctx);
            }
            return false;
        }
        clipT++;
        if (lockAt >= 0) {
            // Track until lockAt; after that only on ticks reaims() allows.
            final boolean before = clipT < lockAt;
            final boolean between = !before && reaims(clipT);
            if ((before || between) && victim != null && victim.m_6084_()) {
                // The extra STEER applies only before the lock, not on the re-aim ticks after it.
                boss.faceToward(aim(ctx), before && elsewhere ? trackRate + VarynMove.STEER : trackRate);
            }
            // From the lock on, facing is always held.
            boss.holdFacing(!before || elsewhere);
        } else if (victim != null && victim.m_6084_()) {
            // No lock: keep tracking for the whole clip.
            boss.faceToward(aim(ctx), trackRate);
            boss.holdFacing(true);
        }
        return step(ctx, clipT);
    }

    /** Default finishes when the clip ends. */
    protected boolean step(final MoveContext ctx, final int t) {
        final AnimClip clip = boss.currentClip();
        return clip == null || t >= clip.length;
    }

    @Override
    public void stop(final MoveContext ctx, final boolean interrupted) {
        boss.holdFacing(false);
        // Releases the breath hold only while still in the telegraph. hold() is called only in
        // that branch.
        if (hold > 0 || !started) {
            boss.breath.release(ctx.now);
        }
    }

    public float stride() {
        return stride;
    }

    /**
     * Scale for a move that covers {@code travel} blocks, so that it ends {@code contact} blocks
     * short of the aim point, clamped to [{@code min}, {@code max}]. The scaled reach is checked
     * every half block and cut short where there is no ground below. Returns 1 without a live
     * victim or with no travel.
     */
    protected float closeOn(final MoveContext ctx, final double travel, final double contact,
                            final float min, final float max) {
        if (victim == null || !victim.m_6084_() || travel <= 0) {
            return 1;
        }
        final Vec3 to = aim(ctx).m_82546_(boss.m_20182_()).m_82542_(1, 0, 1);
        final double dist = to.m_82553_();
        // For example, dist 10, contact 1.2 and travel 3 give 8.8 / 3 ≈ 2.93, which is then
        // clamped to max.
        final float scale = (float) Math.max(min, Math.min(max, (dist - contact) / travel));
        // With the aim point under the boss there is no heading, so the ground check is skipped.
        if (dist < 0.001) {
            return scale;
        }
        final Vec3 unit = to.m_82490_(1.0 / dist);
        final double reach = travel * scale;
        // The 0.001 tolerance includes a reach that falls exactly on a half-block step.
        for (double along = 0.5; along <= reach + 0.001; along += 0.5) {
            final Vec3 p = boss.m_20182_().m_82549_(unit.m_82490_(along));
            if (!VarynEntity.groundBelow(ctx.level, p.f_82479_, boss.m_20186_() + 0.5, p.f_82481_, 2)) {
                // Stop a block before the ground gives out.
                return (float) Math.max(0, Math.min(scale, (along - 1.0) / travel));
            }
        }
        return scale;
    }

    /** Point the move aims at: the fixed aim, or the target, led by the ticks left until the strike. */
    protected Vec3 aim(final MoveContext ctx) {
        if (fixedAim != null) {
            return fixedAim;
        }
        if (victim == null) {
            return boss.m_20182_();
        }
        // Before the clip the lead counts the hold plus strikeAt. For example, hold 10 and
        // strikeAt 17 lead by 27 ticks. During the clip it counts strikeAt - clipT. At 0 or less
        // it aims at the victim's current position.
        final int ahead = strikeAt < 0 ? 0 : started ? strikeAt - clipT : hold + strikeAt;
        return ahead > 0 ? boss.lead(ctx, victim, ahead, 9.0) : victim.m_20182_();
    }

    /** Clip ticks after the lock on which the move may turn again. Default: none. */
    protected boolean reaims(final int clipT) {
        return false;
    }

    public boolean committed() {
        return started;
    }

    // --- the blade ---

    /**
     * Hurts every entity the blade swept over the last {@code span} of clip time, at most once per
     * tag and entity, with optional knockback. Returns how many were hurt.
     */
    protected int bladeHit(final MoveContext ctx, final float damage, final float span,
                           final double radius, final String tag, final double knock) {
        final float t = boss.clipElapsed();
        int n = 0;
        // The window starts at max(0, t - span), so early in the clip it starts at clip time 0.
        for (final LivingEntity p : boss.bladeSweep(ctx, Math.max(0f, t - span), t, radius)) {
            // The key is added before hurtTarget runs, so a hurt that returns false still uses up
            // this tag for that target.
            if (struck.add(tag + p.m_20148_()) && boss.hurtTarget(p, damage, VarynEntity.DMG_BLADE)) {
                n++;
                if (knock > 0) {
                    // Knockback pushes away from the boss's position.
                    boss.push(p, boss.m_20182_(), knock, 0.25);
                }
            }
        }
        // Diagnostic only; it does not affect damage or the return value.
        if (VarynMove.AIM_TRACE && victim != null) {
            final Vec3 to = victim.m_20182_().m_82546_(boss.m_20182_()).m_82542_(1, 0, 1);
            final double yawTo = Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_));
            WannabeBosses.LOGGER.info("[aim-trace] {} {} t={} dist={} off={} stride={} pace={} landed={}",
                    id, tag, clipT, String.format("%.2f", to.m_82553_()),
                    String.format("%.0f", Mth.m_14175_(yawTo - boss.m_146908_())),
                    String.format("%.2f", stride),
                    String.format("%.2f", boss.lead(ctx, victim, 10, 9.0)
                            .m_82546_(victim.m_20182_()).m_82553_() / 9.0),
                    n);
        }
        return n;
    }

    /** Adds a hazard to the arena and returns the arena's result. */
    protected int hazard(final MoveContext ctx, final Hazard h) {
        return ctx.arena.hazards.add(ctx.level, h);
    }

    /** Point {@code d} blocks ahead along the boss's current yaw. */
    protected Vec3 forward(final double d) {
        final double yaw = Math.toRadians(yaw());
        // Same yaw convention as Minecraft: 0 faces +Z and 90 faces -X.
        return boss.m_20182_().m_82520_(-Math.sin(yaw) * d, 0, Math.cos(yaw) * d);
    }

    /** The boss's current yaw. */
    protected float yaw() {
        return boss.m_146908_();
    }

    /** Arena floor height, {@link MoveContext#floorY()}. */
    protected double floor(final MoveContext ctx) {
        return ctx.floorY();
    }

    /** Weight contribution with a band: weight only when {@code d} sits in [lo, hi]. */
    protected static float weightBand(final double d, final double lo, final double hi,
                                      final float w) {
        // Both bounds are inclusive.
        return d < lo || d > hi ? 0 : w;
    }

    /** Extra turn rate while aiming at a fixed or led point. */
    static final float STEER = 6.0f;

    /** Logs one line per blade hit when the wannaboss.aimtrace system property is set. */
    static final boolean AIM_TRACE = Boolean.getBoolean("wannaboss.aimtrace");

    @Nullable
    protected LivingEntity victim;
}
