package com.dorbefen.wannaboss.varyn.ai;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynPower;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The common shape of a blade move. It plays its clip, deals
 * {@code damage[i]} on the i-th {@code hit} marker (a zero entry deals
 * nothing), and strikes either through a front cone ({@link #front} /
 * {@link #around}) or through a blade hit of {@code radius}. The last
 * damaging hit may chain into another move. Configuration is chained
 * through the fluent setters below.
 */
public class BladeMove extends VarynMove {

    @FunctionalInterface
    public interface Weigher { float weight(MoveContext ctx, double dist); }

    private final String clip;
    private final float[] damage;
    private final double radius;
    private final double knock;
    private final Weigher weigher;
    private BiConsumer<MoveContext, String> extra;

    private int hitIndex;
    private int recover = 20;

    // Front gate: a positive front() reach hits targets inside the cone;
    // around() widens the cone to a full circle.
    private double front;
    private double cone = 50;           // front cone half-angle, degrees
    /**
     * A value of -1 leaves the approach off.
     */
    private int approachAt = -1;
    private double approachTravel, approachContact;
    private float approachMin = 1, approachMax = 1;
    /**
     * A negative value leaves pursuit off.
     */
    private double pursueKeep = -1;
    private float pursueMin = 1, pursueMax = 1;
    // Clip tick at which a chained follow-up cuts this move short, and the
    // clip ticks of the damaging hit markers, cached when the move begins.
    private int cancelAt = -1;
    private float[] blows = new float[0];

    public BladeMove(VarynEntity boss, String id, Move.Role role, int cd,
                     int acts, String clip, float[] dmg, double radius,
                     double knock, double minRange, double maxRange, Weigher weigher) {
        super(boss, id, role, cd, acts);
        this.clip = clip;
        this.damage = dmg;
        this.radius = radius;
        this.knock = knock;
        this.minRange = minRange;
        this.maxRange = maxRange;
        this.weigher = weigher;
    }

    @Override protected String clipId() { return clip; }

    // ------------------------------------------------------------------
    // fluent configuration
    // ------------------------------------------------------------------

    public BladeMove hold(int ticks) { holdBreath = ticks; return this; }
    public BladeMove lock(int clipTick) { lockAt = clipTick; return this; }
    public BladeMove track(float rate) { trackRate = rate; return this; }
    public BladeMove extra(BiConsumer<MoveContext, String> f) { extra = f; return this; }
    public BladeMove recover(int ticks) { recover = ticks; return this; }
    public BladeMove cost(float c) { cost = c; return this; }
    public BladeMove bare() { needsBlade = false; return this; }

    /** Hits targets up to {@code reach} blocks away inside the front cone. */
    public BladeMove front(double reach) { front = reach; return this; }
    /** Hits every target up to {@code reach} blocks away, in any direction. */
    public BladeMove around(double reach) { front = reach; cone = 180; return this; }

    /** Sets the clip tick of the strike. */
    public BladeMove strike(int t) { strikeAt = t; return this; }

    /** Each tick, walks toward the victim faster the further it is beyond
     *  {@code keep} blocks, with the stride clamped to {@code min}..{@code max}. */
    public BladeMove pursue(double keep, float min, float max) {
        pursueKeep = keep; pursueMin = min; pursueMax = max; return this;
    }

    /** Closes in on the target up to clip tick {@code at} (only once at
     *  the start when {@code at} is 0). */
    public BladeMove approach(int at, double travel, double contact, float min, float max) {
        approachAt = at; approachTravel = travel; approachContact = contact;
        approachMin = min; approachMax = max; return this;
    }

    @Override
    protected void onBegin(MoveContext ctx) {
        // These are reset on every begin because the same instance runs again.
        hitIndex = 0;
        cancelAt = -1;
        AnimClip clip = boss.currentClip();
        List<Float> at = new ArrayList<>();
        // The k-th hit marker uses damage[k] (the last entry for any extra
        // markers); only damaging hits are recorded.
        if (clip != null) for (int i = 0, k = 0; i < clip.markerCount(); i++)
            if (clip.markerNameAt(i).equals("hit")) {
                int ord = k++;
                // Hit markers are counted in clip order and index damage with a clamp, so extra
                // markers reuse the last entry. With damage {4, 0, 6} and hit markers at ticks 5,
                // 9 and 14, blows becomes {5, 14}.
                if (damage[Math.min(ord, damage.length - 1)] > 0) at.add(clip.markerTickAt(i));
            }
        blows = new float[at.size()];
        for (int i = 0; i < blows.length; i++) blows[i] = at.get(i);
        // An approach at tick 0 closes in once here; step handles only positive values.
        if (approachAt == 0) stride = closeOn(ctx, approachTravel, approachContact, approachMin, approachMax);
    }

    @Override
    public float weight(MoveContext ctx) { return weigher.weight(ctx, ctx.targetDistance(boss)); }

    // ------------------------------------------------------------------
    // ticking
    // ------------------------------------------------------------------

    @Override
    public void onMarker(MoveContext ctx, String marker) {
        // Markers are ignored until the move has started.
        if (!started) return;
        switch (marker) {
            case "hit" -> {
                // This uses the same clamp as onBegin, so every marker past the end of damage
                // deals the last entry.
                float d = damage[Math.min(hitIndex, damage.length - 1)];
                // Only the last hit knocks back; earlier hits are dealt
                // under holdKnockback with no knockback of their own.
                boolean exit = hitIndex >= damage.length - 1;
                String tag = "h" + hitIndex;
                if (d > 0 && front > 0) {
                    if (exit) frontHit(ctx, d, tag, knock);
                    else VarynPower.holdKnockback(() -> { frontHit(ctx, d, tag, 0); return null; });
                } else if (d > 0) {
                    if (exit) bladeHit(ctx, d, 3, radius, tag, knock);
                    else VarynPower.holdKnockback(() -> bladeHit(ctx, d, 3, radius, tag, 0));
                }
                // A damaging last hit may chain: the move ends 6 ticks later.
                if (exit && d > 0 && boss.decideChain(this)) cancelAt = clipT + 6;
                hitIndex++;
            }
            case "glint" -> ((VarynEntity) boss).duel.open(ctx.now, id);
        }
        // extra receives every marker, including hit and glint, after the built-in handling.
        if (extra != null) extra.accept(ctx, marker);
    }

    private void frontHit(MoveContext ctx, float dmg, String tag, double kb) {
        double yaw = Math.toRadians(boss.m_146908_());
        // This is the facing vector from yaw: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
        Vec3 f = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        for (LivingEntity p : ((VarynEntity) boss).targets(ctx)) {
            Vec3 to = p.m_20182_().m_82546_(boss.m_20182_()).m_82542_(1, 0, 1);
            double d = to.m_82553_();
            // Only the horizontal gap is measured. A target within 0.001 blocks skips the angle
            // test, so its zero vector is never normalized. With cone 180, cos is -1 and every
            // target within reach passes. With 50, the dot product must be at least about 0.64.
            if (d > front || (d > 1.0e-3 && to.m_82541_().m_82526_(f) < Math.cos(Math.toRadians(cone)))) continue;
            // The key joins the hit index and the target UUID, so each target takes one strike per
            // hit marker.
            if (!struck.add(tag + p.m_20148_())) continue;
            // Knockback is applied only when hurtTarget reports the hit landed.
            if (((VarynEntity) boss).hurtTarget(p, dmg, VarynEntity.DMG_BLADE) && kb > 0)
                boss.push(p, boss.m_20182_(), kb, 0.3);
        }
    }

    /** Re-aims between consecutive damaging hits, from 2 ticks after one
     *  until 3 ticks before the next. */
    @Override
    protected boolean reaims(int clipT) {
        // With blows {5, 14}, this returns true only for clip ticks 8 through 10.
        for (int i = 1; i < blows.length; i++)
            if (clipT > blows[i - 1] + 2 && clipT < blows[i] - 3) return true;
        return false;
    }

    @Override
    protected boolean step(MoveContext ctx, int t) {
        if (approachAt > 0 && t <= approachAt) // approachAt==0 was handled in onBegin()
            stride = closeOn(ctx, approachTravel, approachContact, approachMin, approachMax);
        if (pursueKeep >= 0 && victim != null && victim.m_6084_()) {
            double dr = victim.m_20182_().m_82546_(boss.m_20182_()).m_82542_(1, 0, 1).m_82553_();
            // Stride grows with the horizontal gap beyond pursueKeep
            float sp = (float) Math.max(pursueMin, Math.min(pursueMax,
                    pursueMin + (pursueMax - pursueMin) * (dr - pursueKeep) / 1.5));
            // Stand still instead of walking off a ledge
            Vec3 ahead = forward(1.5);
            stride = VarynEntity.groundBelow(ctx.level, ahead.f_82479_,
                    ctx.floorY() + 1.5, ahead.f_82481_, 3) ? sp : 0;
        }
        // The cancel check runs after the stride updates and before the base step, so a pending
        // chain ends the move on that tick.
        if (cancelAt >= 0 && t >= cancelAt) return true;
        return super.step(ctx, t);
    }

    @Override public int recovery(MoveContext ctx) { return recover; }
}
