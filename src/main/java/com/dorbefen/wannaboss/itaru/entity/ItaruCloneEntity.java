package com.dorbefen.wannaboss.itaru.entity;

import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.decoy.DecoyEntity;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.itaru.anim.ItaruAnims;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Itaru's decoys, in two kinds.
 *
 *  CLONE       — circles the owner's target at a distance, switching sides
 *                now and then, and sends a crow dive when it bursts.
 *
 *  AFTERIMAGE  — holds still, plays one clip, and bursts at the first
 *                ordinary hit instead of taking damage.
 */
public class ItaruCloneEntity extends DecoyEntity {

    /** Synced: what this decoy is, so the renderer and client feedback match. */
    private static final EntityDataAccessor<Byte> DATA_KIND =
            SynchedEntityData.m_135353_(ItaruCloneEntity.class, EntityDataSerializers.f_135027_);

    /**
     * Values stored in DATA_KIND as a byte; kind() reads them back as an int.
     */
    public static final int CLONE = 0;
    public static final int AFTERIMAGE = 1;

    // --- clone brain ---
    private float orbitSign = 1F;
    private int strafeFlip;

    // --- afterimage playback ---
    @Nullable private String afterimageClip;
    private int fadeTicks = -1;

    public ItaruCloneEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 2.0)
                .m_22268_(Attributes.f_22279_, 0.30)
                // Full knockback resistance.
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every decoy starts as CLONE until asAfterimage switches it.
        f_19804_.m_135372_(DATA_KIND, (byte) CLONE);
    }

    public int kind() {
        return f_19804_.m_135370_(DATA_KIND);
    }

    // ---- construction ------------------------------------------------------

    /** Turn this decoy into an afterimage that plays the given clip once. */
    public ItaruCloneEntity asAfterimage(String clip, int liveTicks) {
        f_19804_.m_135381_(DATA_KIND, (byte) AFTERIMAGE);
        // The clip is not played here; the next decoyTick plays it, then clears it so it runs only
        // once.
        this.afterimageClip = clip;
        setLife(liveTicks);
        return this;
    }

    public boolean fading() {
        return fadeTicks >= 0;
    }

    /** Uses Itaru's animation library. */
    @Override
    public AnimLibrary library() {
        return ItaruAnims.ITARU;
    }

    @Nullable
    private ItaruEntity itaru() {
        return owner() instanceof ItaruEntity it ? it : null;
    }

    // ---- brain -------------------------------------------------------------

    @Override
    protected void decoyTick(ServerLevel level) {
        ItaruEntity it = itaru();
        LivingEntity target = it == null ? null : it.moveContext().target;

        if (kind() == AFTERIMAGE) {
            if (afterimageClip != null) {
                // Turn toward the target, then play the clip once.
                if (target != null) faceToward(target.m_20182_(), 30F);
                playClip(afterimageClip);
                afterimageClip = null;
            }
            // It never moves on its own. It is a mark on the floor.
            m_20334_(0, m_20184_().f_82480_, 0);
            return;
        }

        // ---- CLONE: circle the target, switching sides now and then --------
        if (target == null) return;

        Vec3 tc = target.m_20182_();
        Vec3 fromTarget = new Vec3(m_20185_() - tc.f_82479_, 0, m_20189_() - tc.f_82481_);
        double d = fromTarget.m_82553_();
        // A clone standing on the target's spot would divide by zero; the +x direction is used
        // instead.
        fromTarget = d < 1e-3 ? new Vec3(1, 0, 0) : fromTarget.m_82490_(1 / d);

        // The random bound is redrawn each tick, so a flip lands between 51 and 100 ticks after
        // the last one.
        if (++strafeFlip > 50 + f_19796_.m_188503_(50)) {
            orbitSign = -orbitSign;
            strafeFlip = 0;
        }

        // Six blocks out from the target, three to the current side.
        Vec3 side = new Vec3(-fromTarget.f_82481_, 0, fromTarget.f_82479_).m_82490_(orbitSign * 3.0);
        // The side vector (-z, x) is perpendicular to fromTarget and scaled by ±3, which puts the
        // goal about 6.7 blocks from the target (√(36+9)).
        Vec3 goal = tc.m_82549_(fromTarget.m_82490_(6.0)).m_82549_(side);

        // Stay inside the arena radius.
        ArenaInstance a = arenaOf(level);
        if (a != null) {
            Vec3 c = a.def.centerVec();
            double gx = goal.f_82479_ - c.f_82479_, gz = goal.f_82481_ - c.f_82481_;
            double gd = Math.sqrt(gx * gx + gz * gz);
            double lim = a.def.radius() - 2;
            // The goal is pulled back along the line from the centre, keeping its height: with
            // radius 20, a goal 25 out moves to 18.
            if (gd > lim) goal = new Vec3(c.f_82479_ + gx * lim / gd, goal.f_82480_, c.f_82481_ + gz * lim / gd);
        }

        glideToward(goal, 0.14, 0.05);
        faceToward(tc, 10F);

        // Occasional kunai draw animation.
        if (f_19797_ % 70 == 20 && clipDone()) playClip("kunai_draw");
    }

    @Nullable
    private ArenaInstance arenaOf(ServerLevel level) {
        // An empty arenaId means the decoy is bound to no arena.
        return arenaId.isEmpty() ? null : ArenaManager.get(level).byId(arenaId);
    }

    // Body yaw always follows the entity's yaw.
    protected float m_5632_(float bodyTarget, float walked) {
        this.f_20883_ = this.m_146908_();
        return walked;
    }

    // ---- being hit ---------------------------------------------------------

    @Override
    protected void onBurst(ServerLevel level, @Nullable DamageSource cause) {
        CoreFx.play(level, "itaru:clone_burst", m_20182_().m_82520_(0, 1.1, 0));

        // An afterimage only bursts. A clone sends crows at the player who
        // burst it, or else at the nearest participant.
        if (kind() == AFTERIMAGE) return;

        ItaruEntity it = itaru();
        // Only a player who caused the damage counts; any other or null cause falls back to the
        // nearest participant.
        Entity victim = cause != null && cause.m_7639_() instanceof ServerPlayer sp
                ? sp : (Entity) nearestPlayer(level);
        if (it != null && victim != null) {
            // 10 birds at base damage 4, released 1.2 above the clone's position.
            ItaruFlockEntity.dive(level, it, m_20182_().m_82520_(0, 1.2, 0), victim, 10, 4F);
        }
    }

    @Nullable
    private ServerPlayer nearestPlayer(ServerLevel level) {
        // Null when the decoy is unbound or the arena has no participants.
        ArenaInstance a = arenaOf(level);
        if (a == null) return null;
        List<ServerPlayer> ps = ArenaManager.get(level).participants(level, a);
        ServerPlayer best = null;
        double bd = Double.MAX_VALUE;
        for (ServerPlayer p : ps) {
            double d = p.m_20280_(this);
            if (d < bd) { bd = d; best = p; }
        }
        return best;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // On the server an afterimage bursts instead of taking the hit,
        // unless the damage type carries the exempt tag.
        if (!m_9236_().f_46443_ && kind() == AFTERIMAGE
                && !source.m_269533_(DamageTypeTags.f_268738_)) {
            // The attacker is not passed on, since an afterimage's onBurst returns before using
            // the cause; false reports the hit as not taken.
            burst(null);
            return false;
        }
        return super.m_6469_(source, amount);
    }
}
