package com.dorbefen.wannaboss.varyn.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.core.registry.CoreRegistries;
import com.dorbefen.wannaboss.core.telekinesis.Grip;
import com.dorbefen.wannaboss.varyn.VarynAdvancements;
import com.dorbefen.wannaboss.varyn.entity.VarynEntities;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynProps;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * VARYN's grip attack: a casting tell marks a ring under the victim, then at
 * the "grip" marker the ring closes. If the player is still inside and in
 * line of sight, {@link Grip} holds them and applies crush damage on a timer
 * while they struggle out.
 *
 * For the whole hold a Knot (see {@link VarynProps.Knot}) sits between the
 * Varyn's hand and the victim. How the hold ended decides the clip and the
 * recovery window.
 */
public final class GripMove extends VarynMove {

    private Vec3 ring;
    private int ringHazard = -1;
    private boolean holding;
    /** Set true on dodge/release paths: the move is effectively done. */
    private boolean ended;
    /** The Knot shown between the Varyn and the victim during the hold. */
    @Nullable private VarynProps.Knot knot;
    private int holdTicks;
    private int hitsOnHim;
    @Nullable private Grip.End endReason;
    /**
     * Static, so one value is shared by every GripMove. It is written only when a hold actually
     * starts, never on a dodge or a failed grab.
     */
    private static UUID lastVictim = null;
    /** Recovery, set in {@link #finishHold} by how the hold ended; reset in {@link #start}. */
    private int after = 20;

    public GripMove(VarynEntity varyn) {
        super(varyn, "grip", Move.Role.CHORUS, 420, 7);
        minRange = 6;
        maxRange = 28;
        cost = 25;
        needsBlade = false;
        lockAt = 30;
        trackRate = 6f;
    }

    @Override protected String clipId() { return "grip_cast"; }

    @Override
    public boolean canStart(MoveContext ctx) {
        // Only one grip may exist per arena at a time.
        if (!inAct() || !((VarynEntity) boss).weight.has(cost) || Grip.count(boss.arenaId()) > 0) return false;
        return pickVictim(ctx) != null;
    }

    @Override
    public float weight(MoveContext ctx) {
        ServerPlayer v = pickVictim(ctx);
        if (v == null) return 0f;
        BehaviorTracker.Profile p = ctx.behavior.of(v.m_20148_());
        // Example: ranged and kiting gives 1.2 + 1.5 + 1.0 = 3.7. Neither gives 1.2.
        return 1.2f + (p.isRanged() ? 1.5f : 0f) + (p.isKiting() ? 1.0f : 0f);
    }

    @Nullable
    private ServerPlayer pickVictim(MoveContext ctx) {
        ServerPlayer best = null;
        double bestScore = -1;
        for (ServerPlayer p : ctx.players) {
            if (!p.m_6084_() || p.m_5833_() || Grip.held(p.m_20148_())) continue;
            double d = p.m_20270_(boss);
            if (d < minRange || d > maxRange || !sight(ctx, p)) continue;
            // With two or more players, the last one held is skipped so the grip rotates. A lone
            // player can be picked every time.
            if (ctx.players.size() > 1 && p.m_20148_().equals(lastVictim)) continue;
            // Farther players score higher, and ranged adds 20. A ranged player at 6 (score 26)
            // beats a non-ranged one at 25. Every candidate is at least minRange away, so any of
            // them beats the starting -1.
            double score = d + (ctx.behavior.of(p.m_20148_()).isRanged() ? 20 : 0);
            if (score > bestScore) {
                bestScore = score;
                best = p;
            }
        }
        return best;
    }

    private boolean sight(MoveContext ctx, ServerPlayer p) {
        Vec3 eye = boss.m_20182_().m_82520_(0, 2.6, 0);
        return ctx.level.m_45547_(new ClipContext(eye, p.m_146892_(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, boss))
                .m_6662_() == HitResult.Type.MISS;
    }

    @Override
    public void start(MoveContext ctx) {
        super.start(ctx);
        // Picked again here. If no one qualifies, victim is null, the markers do nothing, and step
        // gives up at tick 60.
        victim = pickVictim(ctx);
        ended = false;
        holding = false;
        // Reset so a previous BROKEN outcome's 40 does not carry into this cast.
        after = 20;
        knot = null;
        hitsOnHim = 0;
        holdTicks = 0;
        ring = null;
        ringHazard = -1;
        endReason = null;
    }

    @Override
    public void onMarker(MoveContext ctx, String id) {
        if (victim == null) return;
        switch (id) {
            case "tell" -> {
                // The ring is fixed where the victim stood at the tell, so moving away before
                // "grip" is the dodge.
                ring = victim.m_20182_();
                Hazard h = Hazard.circle(ring.f_82479_, ctx.floorY(), ring.f_82481_, 1.7f, 3.0f)
                        .style("varyn:grip_ring")
                        .timing(23, 2, 4)
                        .color(0xFF8A4DFF);
                ringHazard = hazard(ctx, h);
                VarynSounds.play(ctx.level, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                        "grip_cast", SoundSource.HOSTILE, 1.4f, 1.0f);
            }
            case "grip" -> close(ctx);
        }
    }

    private void close(MoveContext ctx) {
        if (victim == null || ring == null) return;
        double dx = victim.m_20185_() - ring.f_82479_, dz = victim.m_20189_() - ring.f_82481_;
        // Horizontal only, radius 2 (4.0 is 2 squared). Example: dx = dz = 1.5 gives 4.5, which
        // counts as dodged.
        boolean inRing = dx * dx + dz * dz <= 4.0;
        if (!inRing || !victim.m_6084_() || !(victim instanceof ServerPlayer player)
                || !sight(ctx, player)) {
            // dodged the ring or broke sight: the grip misses
            boss.trace("grip dodged");
            boss.playClip("grip_release");
            ended = true;
            return;
        }
        Grip.Spec spec = new Grip.Spec();
        spec.crushFraction = 0.025f;
        // total crush damage over the whole hold is capped
        spec.totalCapFraction = 0.35f;
        // Any preset other than NORMAL or HARD gets 6.
        spec.window = switch (CoreConfig.preset()) {
            case NORMAL -> 8;
            case HARD   -> 7;
            default     -> 6;
        };
        spec.damage = VarynEntity.DMG_CRUSH;
        // Applies only when GRIP_ASSIST is on; it is read as false by default.
        if (CoreConfig.safe(CoreConfig.GRIP_ASSIST, false)) spec.autoReleaseAt = 40;
        Grip.Hold hold = Grip.start(player, ctx.arena, boss,
                CoreRegistries.HOLD.get(), spec, new Grip.Listener() {
                    @Override public void onCrush(ServerPlayer p, Grip.Hold h, float amount) {
                        VarynSounds.play(ctx.level, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                                "grip_crush", SoundSource.HOSTILE, 1.0f, 1.0f);
                    }
                    @Override public void onEnd(@Nullable ServerPlayer p, Grip.Hold h, Grip.End end) {
                        // Only records the outcome. finishHold reads it once step sees the hold
                        // gone.
                        endReason = end;
                    }
                });

        // Takes the same ending as a dodge: ended is set, so step finishes at tick 46.
        if (hold == null) {
            // could not grab: just play the empty close.
            boss.playClip("grip_release");
            ended = true;
            return;
        }
        UUID gripped = lastVictim = victim.m_20148_();
        holding = true;
        boss.trace("grip holds " + victim.m_7755_().getString());
        boss.setVis(4, true);
        boss.fs().set("v.anchor", 1.0f, 4);
        boss.playClip("grip_lift");

        // The Knot is only the visual of the hold; breaking it breaks the grip.
        // Everything mechanical stays on Grip.
        knot = VarynEntities.KNOT.get().m_20615_(ctx.level);
        if (knot != null) {
            knot.bindArena(boss.arenaId(), boss.runId());
            // Breaking the Knot routes through Grip.breakHold, so the hold stays owned by Grip.
            knot.configure(gripped, () -> Grip.breakHold(gripped));
            Vec3 p = knotPos();
            knot.m_6027_(p.f_82479_, p.f_82480_, p.f_82481_);
            knot.play("spin");
            ctx.level.m_7967_(knot);
        }

        CoreFx.play(ctx.level, "varyn:grip", victim.m_20182_().m_82520_(0, 1, 0));
    }

    /** Where the Knot sits: halfway between the Varyn's hand and the victim, slightly lowered. */
    private Vec3 knotPos() {
        Vec3 hand = boss.m_20182_()
                .m_82549_(boss.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(1.2))
                .m_82520_(0, 2.6, 0);
        Vec3 t = victim.m_20182_().m_82520_(0, 1.2, 0);
        // Midpoint of hand (+2.6) and victim (+1.2), then lowered 0.4. On level ground that puts
        // the Knot 1.5 above the feet.
        return hand.m_82549_(t).m_82490_(0.5).m_82520_(0, -0.4, 0);
    }

    /** The Varyn took a hit: enough of them break a grip. */
    public void onBossHit() {
        if (!holding) return;
        hitsOnHim++;
        // The third hit taken during the hold breaks it. The counter is cleared only in start.
        if (hitsOnHim >= 3 && victim != null) Grip.breakHold(victim.m_20148_());
    }

    @Override
    protected boolean step(MoveContext ctx, int tick) {
        if (ended) {
            // a short dodged ending so the player reads the failure.
            return tick >= 46;
        }
        if (!holding) {
            // waiting for the "grip" marker; a bounded patience so an
            // un-emitted marker can never strand the Varyn in this state.
            return tick >= 60;
        }
        // Counts only steps taken while holding, so the hold clip starts on the 13th of them.
        holdTicks++;
        if (holdTicks == 13) boss.playClip("grip_hold");
        // keep the Knot between hand and victim
        if (knot != null && victim != null && !knot.m_213877_()) {
            Vec3 p = knotPos();
            knot.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
        }
        // live while the Grip is live
        if (victim == null || !Grip.held(victim.m_20148_())) {
            finishHold(ctx);
            return true;
        }
        boss.faceToward(victim.m_20182_(), 4f); // VARYN faces what he's holding
        return false;
    }

    /** The hold ended; play the right clip for how it ended and set recovery. */
    private void finishHold(MoveContext ctx) {
        holding = false;
        boss.setVis(4, false);
        boss.fs().set("v.anchor", 0.0f, 8);
        // remove the Knot the moment the hold ends
        if (knot != null) knot.m_146870_();
        knot = null;
        // If Grip ended the hold without calling onEnd, it is treated as a timeout.
        Grip.End end = endReason != null ? endReason : Grip.End.TIMEOUT;
        boss.trace("grip ended: " + end);
        switch (end) {
            case STRUGGLE -> {
                boss.playClip("grip_broken");
                boss.expose(20, 0.15f);
                after = 20;
                if (victim instanceof ServerPlayer sp) VarynAdvancements.unbound(sp);
            }
            case BROKEN -> {
                boss.playClip("grip_broken");
                // BROKEN doubles both the exposure and the recovery of STRUGGLE. Both outcomes
                // grant the advancement.
                boss.expose(40, 0.30f); // a longer punish window
                after = 40;
                if (victim instanceof ServerPlayer sp) VarynAdvancements.unbound(sp);
            }
            // TIMEOUT, RELEASED and any other end throw the victim, with the base recovery of 20.
            default -> {
                boss.playClip("grip_throw");
                after = 20;
            }
        }
    }

    @Override
    public void stop(MoveContext ctx, boolean interrupted) {
        super.stop(ctx, interrupted);
        // Stopping while still holding frees the victim as RELEASED, so no hold outlives the move.
        if (holding && victim != null && Grip.held(victim.m_20148_())) {
            Grip.release(victim.m_20148_(), Grip.End.RELEASED);
        }
        if (knot != null) knot.m_146870_();
        knot = null;
        holding = false;
        boss.setVis(4, false);
        boss.fs().set("v.anchor", 0.0f, 8);
        // The ring is removed only on interruption. After a normal finish it is left to its own
        // timing.
        if (ringHazard >= 0 && interrupted) ctx.arena.hazards.remove(ctx.level, ringHazard);
    }

    @Override public boolean committed() { return true; }
    public boolean holding() { return holding; }

    @Override
    public int recovery(MoveContext ctx) {
        // recovery by outcome: set in finishHold, reset in start
        return after;
    }
}
