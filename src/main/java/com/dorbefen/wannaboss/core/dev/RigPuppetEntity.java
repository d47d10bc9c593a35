package com.dorbefen.wannaboss.core.dev;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * A standalone animation puppet — a <strong>prop, not an actor</strong>. It carries a rig
 * key and a clip id, synced to the client, which plays that clip. It is deliberately
 * <em>inert</em>: no goals, no navigation, no locomotion — so it can only be posed by its
 * clip.
 *
 * <p>Deliberately <em>not</em> a {@code Mob}: it needs no brain, no AI, and no path nodes.
 * It has physics disabled, takes no damage and is not saved.
 */
public class RigPuppetEntity extends Entity
{
    private static final EntityDataAccessor<String> DATA_RIG =
        SynchedEntityData.m_135353_(RigPuppetEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> DATA_CLIP =
        SynchedEntityData.m_135353_(RigPuppetEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> DATA_START =
        SynchedEntityData.m_135353_(RigPuppetEntity.class, EntityDataSerializers.f_244073_);
    /**
     * A bitmask of LOOP and OVERLAY.
     */
    private static final EntityDataAccessor<Byte> DATA_FLAGS =
        SynchedEntityData.m_135353_(RigPuppetEntity.class, EntityDataSerializers.f_135027_);
    /** Tick to freeze the clip at, or -1 to play through. */
    private static final EntityDataAccessor<Float> DATA_FREEZE =
        SynchedEntityData.m_135353_(RigPuppetEntity.class, EntityDataSerializers.f_135029_);

    /** Flag : replay the clip forever. */
    public static final int LOOP = 1;
    /** Flag : play the clip as an overlay. */
    public static final int OVERLAY = 2;

    /** Client-side render state slot. */
    public Object clientState;

    public RigPuppetEntity(final EntityType<?> type, final Level level)
    {
        super(type, level);
        this.f_19794_ = true;   // no physics
    }

    @Override
    protected void m_8097_()
    {
        this.f_19804_.m_135372_(DATA_RIG, "");
        this.f_19804_.m_135372_(DATA_CLIP, -1);
        this.f_19804_.m_135372_(DATA_START, 0L);
        this.f_19804_.m_135372_(DATA_FLAGS, (byte) 0);
        // -1 is the play-through default, matching the short configure overload.
        this.f_19804_.m_135372_(DATA_FREEZE, -1f);
    }

    public String rig() { return this.f_19804_.m_135370_(DATA_RIG); }
    public int clip() { return this.f_19804_.m_135370_(DATA_CLIP); }
    public long clipStart() { return this.f_19804_.m_135370_(DATA_START); }
    /**
     * Bitwise test, e.g. flags 3 makes both has(LOOP) and has(OVERLAY) true.
     */
    public boolean has(final int flag) { return (this.f_19804_.m_135370_(DATA_FLAGS) & flag) != 0; }
    /** The tick to freeze at, or -1 to play the clip through. */
    public float freeze() { return this.f_19804_.m_135370_(DATA_FREEZE); }

    /**
     * Points the puppet at a clip, playing it through. Stamps the gametime it started so the
     * client can compute how far into the clip it is.
     */
    public void configure(final String rig, final int clip, final boolean loop, final boolean overlay)
    {
        this.configure(rig, clip, loop, overlay, -1f);
    }

    /**
     * As above, but freezing the clip at {@code freezeTick} rather than playing it through.
     * {@code -1} plays through.
     */
    public void configure(final String rig, final int clip, final boolean loop, final boolean overlay,
        final float freezeTick)
    {
        // Every call restamps the start, so configuring the same clip again restarts it from tick
        // 0.
        this.f_19804_.m_135381_(DATA_FREEZE, freezeTick);
        this.f_19804_.m_135381_(DATA_RIG, rig);
        this.f_19804_.m_135381_(DATA_CLIP, clip);
        this.f_19804_.m_135381_(DATA_START, this.m_9236_().m_46467_());
        // Packs the flags into one byte: loop only gives 1, overlay only 2, both 3.
        this.f_19804_.m_135381_(DATA_FLAGS, (byte) ((loop ? LOOP : 0) | (overlay ? OVERLAY : 0)));
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        // While looping, clear any motion once a second so it stays in place.
        if (!this.m_9236_().f_46443_ && this.has(LOOP) && this.f_19797_ % 20 == 0)
        {
            this.m_20334_(0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    public boolean m_6087_()
    {
        return true;
    }

    @Override
    public boolean m_6469_(final DamageSource source, final float amount)
    {
        return false;
    }

    /**
     * Nothing is read or written, so rig, clip, start, flags and freeze exist only while the
     * entity is loaded.
     */
    @Override
    protected void m_7378_(final CompoundTag tag) { }

    @Override
    protected void m_7380_(final CompoundTag tag) { }

    @Override
    public boolean m_142391_()
    {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_()
    {
        // Uses Forge's spawning packet so the client builds this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
