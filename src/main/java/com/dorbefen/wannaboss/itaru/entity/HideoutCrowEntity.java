/*
 * Runs a hideout crow as a two-state machine on the server tick: roosting pins it to its home
 * spot, and flying steers it round a circle above home until it may land. The flying state is
 * synced so clients can animate it, along with the current clip index and the game time that clip
 * started. Home comes from the crow's own position on its first server tick unless setHome or
 * saved data supplied it first. The scare check measures from home, so a player near the airborne
 * crow but far from its roost does not keep it up. Feeding goes through the interact override and
 * is limited by fedAt.
 */
package com.dorbefen.wannaboss.itaru.entity;

import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.itaru.ItaruAdvancements;
import com.dorbefen.wannaboss.itaru.sound.ItaruSounds;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A hideout crow. Server-authoritative, client-animated. It takes no damage except from
 *  one damage tag; other hits raise an alarm that sends it flying. A roosting crow gives a
 *  crow feather for nether wart ({@link #holdsWart}), at most once per in-game day.
 *
 *  It sits still on its roost until a player without an offering comes within
 *  {@link #SCARE_RANGE} or it is alarmed, then circles above its roost and lands again. */
public class HideoutCrowEntity extends net.minecraft.world.entity.Mob {
    /**
     * Index of the current animation clip; -1 until the first clip plays.
     */
    private static final EntityDataAccessor<Integer> DATA_CLIP =
            SynchedEntityData.m_135353_(HideoutCrowEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Game time at which the current clip started, so clients can work out how far into the clip
     * they are.
     */
    private static final EntityDataAccessor<Long> DATA_CLIP_START =
            SynchedEntityData.m_135353_(HideoutCrowEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Boolean> DATA_FLYING =
            SynchedEntityData.m_135353_(HideoutCrowEntity.class, EntityDataSerializers.f_135035_);

    /** Players inside this range wake her up. */
    private static final double SCARE_RANGE = 5.5;
    /**
     * Hard cap on ticks in the air; after this many the crow lands wherever the steering has got
     * it.
     */
    private static final int MAX_FLIGHT = 1200;

    /**
     * Roost position and facing; roosting keeps the crow here and flying circles around it.
     */
    private double homeX, homeY, homeZ;
    private float homeYaw;
    /**
     * False until setHome runs, which the tick does on the first server tick if nothing else set
     * it.
     */
    private boolean hasHome;
    private int flightTicks;
    /**
     * Ticks until the next idle caw while roosting; counts down only on the roost.
     */
    private int cawCooldown = 100;
    /**
     * Ticks left of the alarm set by a blocked hit; while above zero the crow takes off and will
     * not head home.
     */
    private int alarm;
    /**
     * With this start value, now minus fedAt is at least FEATHER_EVERY for any non-negative game
     * time without overflowing, so the first feeding always yields a feather.
     */
    private long fedAt = -4611686018427387904L;

    /** Game time between crow-feather yields, per crow. */
    public static final long FEATHER_EVERY = 24000L;

    /**
     * Angle round the circle in radians; it gains 0.05 per flying tick, so a full lap takes about
     * 126 ticks.
     */
    private float phase;
    /**
     * Circle radius in blocks; takeOff picks a new one between 4.5 and 7.5.
     */
    private float radius = 6.0f;

    /** Client-side animation state; not used on the server. */
    public Object clientState;

    /**
     * Turns off gravity and sets the mob as persistent, so it hovers on its roost and is not
     * despawned.
     */
    public HideoutCrowEntity(EntityType<? extends HideoutCrowEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.m_21530_();
        this.f_21364_ = 0; // no experience reward
    }

    /**
     * Sets max health to 4 and movement speed to 0.3 on top of the base mob attributes.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return net.minecraft.world.entity.Mob.m_21552_()
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_, 4.0)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.3);
    }

    /**
     * Also moves the crow to the home spot and sets head and body yaw, so calling it on a loaded
     * or airborne crow puts it straight back on its roost.
     */
    public void setHome(double x, double y, double z, float yaw) {
        this.homeX = x;
        this.homeY = y;
        this.homeZ = z;
        this.homeYaw = yaw;
        this.hasHome = true;
        this.m_7678_(x, y, z, yaw, 0);
        this.f_20885_ = yaw;
        this.f_20883_ = yaw;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CLIP, -1);
        this.f_19804_.m_135372_(DATA_CLIP_START, 0L);
        this.f_19804_.m_135372_(DATA_FLYING, false);
    }

    public int clipIndex() { return this.f_19804_.m_135370_(DATA_CLIP); }
    public long clipStart() { return this.f_19804_.m_135370_(DATA_CLIP_START); }
    public boolean flying() { return this.f_19804_.m_135370_(DATA_FLYING); }

    /**
     * Names not in the crow clip table are ignored; only a caw also plays a sound, with pitch
     * between 0.9 and 1.15.
     */
    private void play(String clip) {
        int idx = com.dorbefen.wannaboss.itaru.anim.ItaruAnims.CROW.index(clip);
        if (idx < 0) return;
        this.f_19804_.m_135381_(DATA_CLIP, idx);
        // Restarting the clip time on each call lets the same clip replay from its start even when
        // the index does not change.
        this.f_19804_.m_135381_(DATA_CLIP_START, this.m_9236_().m_46467_());
        if ("caw".equals(clip) && this.m_9236_() instanceof ServerLevel sl) {
            ItaruSounds.play(sl, this.m_20182_().m_82520_(0.0, 0.4, 0.0),
                    "caw", 1.2f, 0.9f + this.f_19796_.m_188501_() * 0.25f);
        }
    }

    @Override
    public void m_8119_() {
        // Everything below is server only; clients just read the synced flags.
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        if (!this.hasHome) setHome(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_());

        // Spectators are skipped, and the search is centred on home, not on the crow.
        Player near = this.m_9236_().m_5788_(this.homeX, this.homeY, this.homeZ, SCARE_RANGE,
                p -> !p.m_5833_());
        boolean offered = near != null && holdsWart(near);
        // The alarm counts down in both states, so 100 ticks after the last hit it stops blocking
        // the return.
        if (this.alarm > 0) this.alarm--;

        if (!flying()) {
            // A nearby player without an offering, or an alarm, sends her up.
            if ((near != null && !offered) || this.alarm > 0) { takeOff(); return; }
            // Roosting: pinned to her home spot.
            this.m_20256_(Vec3.f_82478_);
            // Snaps back only if pushed off by more than 0.01 blocks, which is a squared distance
            // of 1.0E-4.
            if (this.m_20275_(homeX, homeY, homeZ) > 1.0E-4) this.m_6034_(homeX, homeY, homeZ);
            // Face a player holding an offering.
            float face = offered
                    ? (float) (Mth.m_14136_(near.m_20189_() - this.m_20189_(), near.m_20185_() - this.m_20185_())
                            * 57.2957763671875) - 90.0f : this.homeYaw;
            this.m_146922_(face);
            this.f_20885_ = face;
            this.f_20883_ = face;
            if (--this.cawCooldown <= 0) {
                play("caw");
                // Next idle caw comes 240 to 839 ticks later.
                this.cawCooldown = 240 + this.f_19796_.m_188503_(600);
            }
            return;
        }

        // Flying: circle above home; head back and land once the scare is over or an
        // offering is held.
        this.flightTicks++;
        this.phase += 0.05f;
        // Heading home needs no plain player near home and no alarm, plus either 140 flight ticks
        // or an offering held; an offering cuts the circling short.
        boolean returning = ((near == null || offered) && this.alarm == 0)
                && (this.flightTicks > 140 || offered);
        double tx, ty, tz;
        if (returning) {
            tx = homeX; ty = homeY; tz = homeZ;
        } else {
            tx = homeX + Math.cos(phase) * radius;
            // Target height bobs between 3.3 and 5.7 blocks above home, on a faster cycle than the
            // lap.
            ty = homeY + 4.5 + Math.sin(phase * 1.7) * 1.2;
            tz = homeZ + Math.sin(phase) * radius;
        }
        Vec3 to = new Vec3(tx - this.m_20185_(), ty - this.m_20186_(), tz - this.m_20189_());
        double d = to.m_82553_();
        // Landing snaps to home once within 0.3 blocks on the way back.
        if ((returning && d < 0.3) || this.flightTicks > MAX_FLIGHT) { land(); return; }
        // Return speed grows with distance and is capped at 0.3: 1 block gives 0.12, 4 or more
        // blocks give 0.3; circling always uses 0.32.
        double speed = returning ? Math.min(0.3, 0.06 + d * 0.06) : 0.32;
        Vec3 dir = to.m_82490_(speed / Math.max(d, 1.0E-4));
        // Moves the current velocity 18 percent of the way toward the wanted one each tick, so
        // turns are smoothed over several ticks.
        Vec3 velocity = this.m_20184_().m_165921_(dir, 0.18);
        this.m_20256_(velocity);
        this.m_6478_(net.minecraft.world.entity.MoverType.SELF, velocity);
        // Yaw follows horizontal velocity only when it is not near zero, so a nearly vertical move
        // keeps the previous facing.
        if (velocity.m_165925_() > 1.0E-4) {
            float yaw = (float) (Mth.m_14136_(velocity.f_82481_, velocity.f_82479_) * 57.2957763671875) - 90.0f;
            this.m_146922_(yaw);
            this.f_20885_ = yaw;
            this.f_20883_ = yaw;
        }
    }

    private static boolean holdsWart(Player p) {
        // Either hand counts, so an offering in the off hand also calms the crow and makes it face
        // the player.
        return p.m_21205_().m_150930_(Items.f_42588_) || p.m_21206_().m_150930_(Items.f_42588_);
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (!held.m_150930_(Items.f_42588_)) return InteractionResult.PASS;
        // The client reports success without acting; the server below does the real feeding.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (flying()) return InteractionResult.CONSUME; // finish the loop first
        ServerLevel level = (ServerLevel) this.m_9236_();
        long now = level.m_46467_();
        // One feather per FEATHER_EVERY ticks of game time: fed at 1000, a try at 20000 is refused
        // with a caw, and one at 25000 succeeds.
        if (now - fedAt < FEATHER_EVERY) {
            play("caw");
            player.m_5661_(Component.m_237115_("ritual.wannaboss.itaru.crow_fed_today")
                    .m_130940_(net.minecraft.ChatFormatting.GRAY), true);
            return InteractionResult.CONSUME;
        }
        fedAt = now;
        // Creative players keep their item.
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        // Toss the feather toward the player.
        ItemEntity feather = new ItemEntity(level, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                new ItemStack(com.dorbefen.wannaboss.itaru.item.ItaruItems.CROW_FEATHER.get()));
        // Aims 1 block above the player's feet, normalised and scaled to 0.25 blocks per tick
        // horizontally, with a fixed upward push of 0.22.
        Vec3 to = player.m_20182_().m_82520_(0.0, 1.0, 0.0).m_82546_(this.m_20182_()).m_82541_().m_82490_(0.25);
        feather.m_20334_(to.f_82479_, 0.22, to.f_82481_);
        feather.m_32010_(10); // short pickup delay
        level.m_7967_(feather);
        play("caw");
        CoreFx.play(level, "itaru:flock_scatter", this.m_20182_().m_82520_(0.0, 0.3, 0.0));
        ItaruSounds.play(level, this.m_20182_(), "crow_takeoff", 0.5f, 1.4f);
        if (player instanceof ServerPlayer sp) ItaruAdvancements.award(sp, "fed_crow");
        return InteractionResult.CONSUME;
    }

    /** Caws right away and resets the caw cooldown. */
    public void cawAt(Entity e) {
        // The entity argument plays no part; only the caw and the new cooldown of 200 to 399 ticks
        // happen.
        play("caw");
        this.cawCooldown = 200 + this.f_19796_.m_188503_(200);
    }

    private void takeOff() {
        this.f_19804_.m_135381_(DATA_FLYING, true);
        this.flightTicks = 0;
        // Starts the lap at the crow's bearing from home plus up to one random radian, so flights
        // do not all start at the same point.
        this.phase = (float) Math.atan2(this.m_20189_() - this.homeZ, this.m_20185_() - this.homeX)
                + this.f_19796_.m_188501_();
        this.radius = 4.5f + this.f_19796_.m_188501_() * 3.0f;
        // A small upward kick so the first tick of flight lifts off the roost.
        this.m_20334_(0.0, 0.25, 0.0);
        play("caw");
        if (this.m_9236_() instanceof ServerLevel sl) ItaruSounds.play(sl, this.m_20182_(), "crow_takeoff", 1.0f, 1.0f);
    }

    private void land() {
        this.f_19804_.m_135381_(DATA_FLYING, false);
        // Snaps straight to home rather than settling there, and sets a shorter first caw cooldown
        // of 80 to 279 ticks.
        this.m_6034_(homeX, homeY, homeZ);
        this.m_20256_(Vec3.f_82478_);
        this.cawCooldown = 80 + this.f_19796_.m_188503_(200);
    }

    @Override
    protected float m_5632_(float bodyTarget, float walked) {
        // Keeps body yaw equal to the entity yaw that the tick sets, instead of letting walking
        // logic turn the body.
        this.f_20883_ = this.m_146908_();
        return walked;
    }

    @Override
    public void m_7023_(Vec3 input) {} // never walks

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only the one damage tag reaches normal mob damage; every other source is blocked.
        if (source.m_269533_(DamageTypeTags.f_268738_)) return super.m_6469_(source, amount);
        // Also sets the alarm while the crow is flying, which restarts its 100 tick count and
        // holds off the return.
        if (!this.m_9236_().f_46443_) this.alarm = 100; // alarm → takes flight
        return false; // no damage taken
    }

    @Override public boolean m_6094_() { return false; }
    @Override protected void m_7324_(Entity e) {}
    /**
     * Crows are never removed for distance and are kept in peaceful difficulty.
     */
    @Override public boolean m_6785_(double distance) { return false; }
    @Override protected boolean m_6125_() { return false; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Home is saved only once set; the flying flag is not saved, so a reloaded crow starts on
        // its roost.
        if (this.hasHome) {
            tag.m_128347_("HomeX", this.homeX);
            tag.m_128347_("HomeY", this.homeY);
            tag.m_128347_("HomeZ", this.homeZ);
            tag.m_128350_("HomeYaw", this.homeYaw);
        }
        tag.m_128356_("FedAt", this.fedAt);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Goes through setHome, which also places the crow on its roost on load.
        if (tag.m_128441_("HomeX")) {
            setHome(tag.m_128459_("HomeX"), tag.m_128459_("HomeY"), tag.m_128459_("HomeZ"), tag.m_128457_("HomeYaw"));
        }
        if (tag.m_128441_("FedAt")) this.fedAt = tag.m_128454_("FedAt");
    }
}
