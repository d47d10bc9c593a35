/*
 * Runs Itaru's staged Susanoo construct on top of ConstructEntity. Stage changes switch its parts
 * on, and setupIntegrity and reform size the integrity pool by stage and player count. Part hits
 * count only when they come from participants of Itaru's arena, and they are then scaled per part.
 * The mirror and the gourd each have their own hit pool and break for a timed period; a gourd
 * break cleanses the seal from every participant. Each server tick advances the manifest progress,
 * runs the break and reflection timers, sets the guard flag and turns the guard toward Itaru's
 * target. Gourd breaks, shattering and animation markers are forwarded to the owner when it is an
 * ItaruEntity.
 */
package com.dorbefen.wannaboss.itaru.entity;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.affliction.Afflictions;
import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.anim.BoneProbe;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.construct.ConstructEntity;
import com.dorbefen.wannaboss.core.construct.ConstructPart;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.rig.RigSpec;
import com.dorbefen.wannaboss.itaru.anim.ItaruAnims;
import com.dorbefen.wannaboss.itaru.rig.ItaruRigs;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Itaru's Susanoo construct. Its parts take shape stage by stage; once fully
 * manifested at stage 3 the mirror guards toward Itaru's target, projectiles are
 * reflected in bursts, breaking the gourd cleanses the seal, and shattering its
 * integrity is reported back to Itaru.
 */
public class SusanooEntity extends ConstructEntity {

    /**
     * These are bits in the shared construct flags, alongside the raw bits 1, 2 and 4 used below;
     * bit 2 is set from the guard state each tick.
     */
    public static final int FLAG_MIRROR_BROKEN = 1 << 4;
    public static final int FLAG_GOURD_BROKEN = 1 << 5;

    /**
     * Indexed by stage clamped to 1..3, so entry 0 is never read.
     */
    private static final float[] BASE_INTEGRITY = {0, 300, 420, 540};
    private static final float MIRROR_HP = 120;
    private static final float GOURD_HP = 90;

    /**
     * Separate hit pools for the mirror and the gourd, rescaled for player count and refilled when
     * their break timers expire.
     */
    private float mirrorHp = MIRROR_HP, gourdHp = GOURD_HP;
    private int mirrorBrokenTicks, gourdBrokenTicks;
    /**
     * reflects counts reflections toward a burst of six; reflectRest is the remaining cooldown in
     * ticks.
     */
    private int reflects, reflectRest;
    /**
     * Player count used for scaling, kept at 1 or more and reused by reform and the timer refills.
     */
    private int players = 1;

    public SusanooEntity(EntityType<? extends SusanooEntity> type, Level level) {
        super(type, level);
        setGuardArc(55);
    }

    /** 0..1 manifestation progress; passed to setForm each server tick. */
    private float manifest;

    @Override
    public RigSpec rig() { return ItaruRigs.SUSANOO; }

    @Override
    public AnimLibrary library() { return ItaruAnims.SUSANOO; }

    @Override
    public float displayScale() { return 3.0F; }

    @Override
    @Nullable
    protected String idleClip() { return "idle"; }

    @Override
    protected List<ConstructPart> createParts() {
        return List.of(
                new ConstructPart(this, "ribcage", "ribcage", 0, 11, -5, 4.6F, 4.6F),
                new ConstructPart(this, "spine", "spine", 0, -10, 0, 2.2F, 3.2F),
                new ConstructPart(this, "forearm_r", "forearm_r", 0, 13, 0, 1.7F, 1.7F),
                new ConstructPart(this, "forearm_l", "forearm_l", 0, 13, 0, 1.7F, 1.7F),
                new ConstructPart(this, "hand_r", "hand_r", 0, 7, -1, 2.2F, 2.2F),
                new ConstructPart(this, "hand_l", "hand_l", 0, 7, -1, 2.2F, 2.2F),
                new ConstructPart(this, "skull", "skull", 0, -10, 0, 3.8F, 3.8F),
                new ConstructPart(this, "torso", "torso", 0, 12, -4, 5.6F, 5.2F),
                new ConstructPart(this, "mirror", "mirror", 0, 0, 0, 4.4F, 4.4F),
                new ConstructPart(this, "gourd", "gourd_hand", 0, 4, 0, 2.4F, 2.4F));
    }

    @Override
    protected void onStageChanged(int stage) {
        if (ItaruEntity.TRACE && !m_9236_().f_46443_) {
            WannabeBosses.LOGGER.info("[itaru] susanoo stage {}", stage);
        }
        // parts activate by stage; the skull at 2, torso, mirror and gourd only at 3.
        for (ConstructPart p : partsArray()) {
            boolean on = switch (p.name) {
                case "skull" -> stage >= 2;
                case "torso", "mirror", "gourd" -> stage >= 3;
                default -> stage >= 1;
            };
            p.setActive(on);
        }
    }

    /** Full integrity for one player; each additional player adds 60%. */
    public void setupIntegrity(int participants) {
        // Zero or negative counts are treated as one player. Integrity scales by 60% per extra
        // player, and the mirror and gourd pools by 50%; for example, 3 players at stage 3 give
        // 540 × 2.2 = 1188 integrity and a mirror pool of 240. Because it reads stage(), call it
        // after the stage is set; it also clears both break flags.
        players = Math.max(1, participants);
        float full = BASE_INTEGRITY[Mth.m_14045_(stage(), 1, 3)] * (1 + 0.6F * (players - 1));
        setIntegrity(full, full);
        mirrorHp = MIRROR_HP * (1 + 0.5F * (players - 1));
        gourdHp = GOURD_HP * (1 + 0.5F * (players - 1));
        setFlag(FLAG_MIRROR_BROKEN, false);
        setFlag(FLAG_GOURD_BROKEN, false);
    }

    /** Restores integrity to the given fraction of the stage maximum. */
    public void reform(float fraction) {
        // Uses the stored player count; for example, fraction 0.5 at stage 2 with one player gives
        // 210 of 420. The fraction is not clamped.
        float full = BASE_INTEGRITY[Mth.m_14045_(stage(), 1, 3)] * (1 + 0.6F * (players - 1));
        setIntegrity(full * fraction, full);
    }

    /** Drains integrity directly, at most 40 per call. */
    public void absorb(float amount) {
        // Ignored on the client, once removed, for non-positive amounts, and while flag bit 4 or 1
        // is set.
        if (m_9236_().f_46443_ || m_213877_() || amount <= 0 || flag(4) || flag(1)) {
            return;
        }
        // Each call removes at most 40, so absorb(100) drains 40; reaching zero or below reports
        // the shatter through onBroken.
        setIntegrity(integrity() - Math.min(amount, 40), maxIntegrity());
        if (integrity() <= 0) {
            onBroken();
        }
    }

    @Nullable
    private ItaruEntity itaru() {
        return owner() instanceof ItaruEntity it ? it : null;
    }

    @Override
    protected float onPartDamaged(ConstructPart part, DamageSource source, float amount) {
        ItaruEntity it = itaru();
        // Without an ItaruEntity owner or a server level, the hit counts for nothing.
        if (it == null || !(m_9236_() instanceof ServerLevel sl)) {
            return 0;
        }
        var a = it.arena();
        // only damage from participants of Itaru's arena counts.
        if (!(source.m_7639_() instanceof ServerPlayer p) || a == null || !a.isParticipant(p.m_20148_())) {
            return 0;
        }
        // Hits are capped at 40 and then scaled by part. An intact mirror or gourd takes the full
        // capped hit into its own pool but passes on only 30%, and a broken one passes 50%. The
        // skull passes 125%, and every other part passes the capped amount. For example, a 60 hit
        // on an intact mirror costs its pool 40 and returns 12.
        amount = Math.min(amount, 40);
        switch (part.name) {
            case "mirror" -> {
                if (flag(FLAG_MIRROR_BROKEN)) {
                    return amount * 0.5F;
                }
                mirrorHp -= amount;
                if (mirrorHp <= 0) {
                    breakMirror(sl);
                }
                return amount * 0.3F;
            }
            case "gourd" -> {
                if (flag(FLAG_GOURD_BROKEN)) {
                    return amount * 0.5F;
                }
                gourdHp -= amount;
                if (gourdHp <= 0) {
                    breakGourd(sl, a, p);
                }
                return amount * 0.3F;
            }
            case "skull" -> {
                // the skull takes extra damage.
                return amount * 1.25F;
            }
            default -> {
                return amount;
            }
        }
    }

    private void breakMirror(ServerLevel sl) {
        setFlag(FLAG_MIRROR_BROKEN, true);
        // Clearing flag 2 here ends the guard at once rather than on the next tick.
        setFlag(2, false);
        // 400 ticks, or 20 seconds at 20 ticks per second, before the mirror reforms.
        mirrorBrokenTicks = 20 * 20;
        CoreFx.play(sl, "itaru:mirror_break", partPos("mirror"));
        CoreFx.shake(sl, m_20182_(), 32, 0.5F, 10);
    }

    private void breakGourd(ServerLevel sl, ArenaInstance a,
                            ServerPlayer by) {
        setFlag(FLAG_GOURD_BROKEN, true);
        // 300 ticks, or 15 seconds, before the gourd reforms.
        gourdBrokenTicks = 15 * 20;
        CoreFx.play(sl, "itaru:gourd_break", partPos("gourd"));
        // breaking the gourd cleanses the seal from every participant.
        for (var p : ArenaManager.get(sl).participants(sl, a)) {
            Afflictions.cleanse(p, "itaru_seal");
        }
        ItaruEntity it = itaru();
        if (it != null) {
            // The breaking player is passed on to Itaru.
            it.onGourdBroken(by);
        }
    }

    public boolean gourdBroken() { return flag(FLAG_GOURD_BROKEN); }

    public boolean mirrorBroken() { return flag(FLAG_MIRROR_BROKEN); }

    @Override
    protected void onBroken() {
        ItaruEntity it = itaru();
        if (it != null) {
            it.onSusanooShattered();
        }
    }

    @Override
    protected void onGuarded(ConstructPart part, DamageSource source) {
        if (m_9236_() instanceof ServerLevel sl) {
            CoreFx.play(sl, "itaru:mirror_chime", partPos("mirror"));
        }
    }

    @Override
    protected boolean onReflect(Projectile p, ConstructPart part) {
        // Reflection works in bursts. The count persists between hits, and the sixth reflection
        // starts an 80-tick rest during which projectiles are not reflected.
        if (reflectRest > 0) {
            return false;
        }
        if (++reflects >= 6) {
            reflects = 0;
            reflectRest = 80;
        }
        return true;
    }

    @Override
    protected void onMarker(String marker) {
        ItaruEntity it = itaru();
        if (it != null) {
            it.onSusanooMarker(marker);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            return;
        }
        // Manifest rises 0.06 per tick, reaching 1 in 17 ticks from zero, and falls 0.03 per tick
        // while the fade clip plays; it is clamped to 0..1 and handed to setForm every server
        // tick.
        boolean fading = currentClip() != null && "fade".equals(currentClip().id);
        manifest = Mth.m_14036_(manifest + (fading ? -0.03F : 0.06F), 0, 1);
        setForm(manifest);
        // a broken mirror or gourd recovers when its timer runs out.
        if (mirrorBrokenTicks > 0 && --mirrorBrokenTicks == 0) {
            setFlag(FLAG_MIRROR_BROKEN, false);
            mirrorHp = MIRROR_HP * (1 + 0.5F * (players - 1));
        }
        if (gourdBrokenTicks > 0 && --gourdBrokenTicks == 0) {
            setFlag(FLAG_GOURD_BROKEN, false);
            gourdHp = GOURD_HP * (1 + 0.5F * (players - 1));
        }
        if (reflectRest > 0) {
            reflectRest--;
        }
        // the mirror guards once stage 3 is fully manifested and the mirror is intact.
        boolean guard = stage() >= 3 && !flag(FLAG_MIRROR_BROKEN) && !flag(1) && manifest > 0.9F;
        // The guard also needs flag bit 1 clear and manifest above 0.9, which takes about 16 ticks
        // of rising; flag 2 is rewritten from this result every tick.
        setFlag(2, guard);
        ItaruEntity it = itaru();
        if (guard && it != null && it.moveContext().target != null) {
            Vec3 t = it.moveContext().target.m_20182_();
            // The target bearing comes from atan2 of the z and x offsets, in degrees minus 90 to
            // match yaw. The wrapped difference is clamped to 1.5 degrees per tick, so a 90-degree
            // turn takes 60 ticks.
            float want = (float) (Mth.m_14136_(t.f_82481_ - m_20189_(), t.f_82479_ - m_20185_()) * (180.0 / Math.PI)) - 90;
            float cur = guardYaw();
            setGuardYaw(cur + Mth.m_14036_(Mth.m_14177_(want - cur), -1.5F, 1.5F));
        }
    }

    // --- animated anchors (sticky to the current clip's pose) -------------------

    public Vec3 bonePoint(String bone, float lx, float ly, float lz) {
        // With no clip, or a finished one, the idle clip is sampled at world game time, so anchors
        // follow the looping idle; otherwise the current clip is sampled at its elapsed time. If
        // the library has no idle clip, a null clip at time 0 goes to the probe.
        AnimClip c = currentClip();
        float t;
        if (c == null || c.isFinished(clipElapsed())) {
            c = library().get("idle");
            t = c == null ? 0 : c.localTime(m_9236_().m_46467_());
        } else {
            t = c.localTime(clipElapsed());
        }
        Vec3 model = probe.modelPoint(bone, lx, ly, lz, c, t);
        // The model point is converted to world space using the position, the body yaw and the 3.0
        // display scale.
        return BoneProbe.toWorld(model, m_20185_(), m_20186_(), m_20189_(), bodyYaw(),
                displayScale());
    }

    public Vec3 partPos(String name) {
        ConstructPart p = part(name);
        // A missing part falls back to a point 6 blocks above the entity; otherwise the point is
        // at the middle of the part's height.
        return p == null ? m_20182_().m_82520_(0, 6, 0) : p.m_20182_().m_82520_(0, p.m_20206_() * 0.5, 0);
    }

    /** Anchor point on the skull bone. */
    public Vec3 eyes() {
        return bonePoint("skull", 0, -10, -10);
    }

    /** Tip point on the totsuka bone. */
    public Vec3 totsukaTip() {
        return bonePoint("totsuka", 0, -78, 0);
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Nullable
    public Entity ownerEntity() {
        return owner();
    }
}
