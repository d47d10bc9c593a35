package com.dorbefen.wannaboss.varyn.entity;

import com.dorbefen.wannaboss.core.realm.RemainsStore;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyLayout;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A floating marker tied to one player in the False Sky. When its owner touches it or comes
 * close, their stored remains are delivered and it disappears. It also fades once the owner has
 * nothing left in the Remains or it is outside the False Sky.
 */
public class RemnantEntity extends Entity {

    /**
     * Synced to clients and starts empty. It is never saved, so after a reload the remnant has no
     * owner and fades on its next 40-tick check.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(RemnantEntity.class, EntityDataSerializers.f_135041_);

    public RemnantEntity(EntityType<? extends RemnantEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;     // it floats
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
    }

    public Optional<UUID> owner() {
        return this.f_19804_.m_135370_(DATA_OWNER);
    }

    /**
     * Place a remnant for {@code owner} in the False Sky {@code slot} — once; nothing happens if
     * one for them is already nearby.
     */
    public static void placeFor(ServerLevel level, int slot, ServerPlayer owner) {
        BlockPos center = FalseSkyLayout.center(slot);
        // already there?
        for (RemnantEntity e : level.m_45976_(RemnantEntity.class,
                new AABB(center).m_82400_(80))) {
            // A remnant with no owner never matches, so only a remnant of this same player within
            // 80 blocks of the slot centre blocks a second one.
            if (e.owner().map(owner.m_20148_()::equals).orElse(false)) return;
        }
        RemnantEntity remnant = VarynEntities.REMNANT.get().m_20615_(level);
        // If the entity type can't create an instance, nothing is placed and nothing is reported.
        if (remnant == null) return;
        // spread owners along an arc south of the centre, offset by a hash of their UUID
        double off = ((owner.m_20148_().hashCode() & 0xFF) / 255.0 * Math.PI) - Math.PI / 2;
        remnant.m_7678_(center.m_123341_() + 0.5 + Math.sin(off) * 3.5, center.m_123342_() + 1.6,
                center.m_123343_() - 58 + 0.5 + Math.cos(off) * 1.5, 0f, 0f);
        // The owner is set before the entity is added, so it is already in the data sent with the
        // spawn.
        remnant.f_19804_.m_135381_(DATA_OWNER, Optional.of(owner.m_20148_()));
        remnant.m_6593_(Component.m_237110_("entity.wannaboss.varyn_remnant.of", owner.m_36316_().getName()));
        remnant.m_20340_(true);
        level.m_7967_(remnant);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp) {
            // An ownerless remnant answers every player with the "not yours" message.
            if (owner().map(sp.m_20148_()::equals).orElse(false)) {
                // Touching your own remnant delivers your listings in the Remains.
                RemainsStore.get(sp.f_8924_).deliverAll(sp);
                VarynSounds.play(m_9236_(), m_20185_(), m_20186_(), m_20189_(), "starlit",
                        SoundSource.PLAYERS, 1.0F, 0.8F);
                m_146870_();
            } else {
                // The custom name can be null, so an empty string stands in for the translation
                // argument.
                sp.m_5661_(Component.m_237110_("message.wannaboss.remnant.not_yours",
                        m_7770_() == null ? "" : m_7770_())
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            // The server consumes both branches. Only a player that is not a ServerPlayer reaches
            // the SUCCESS below.
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean m_6094_() { return false; }

    /**
     * Deliberately empty, so an owner never survives a save.
     */
    @Override
    protected void m_7378_(CompoundTag tag) { /* the owner is not persisted */ }
    @Override
    protected void m_7380_(CompoundTag tag) { /* the owner is not persisted */ }

    @Override
    public boolean m_6087_() { return true; }

    @Override
    public boolean m_6097_() { return false; }

    @Override
    public boolean m_142391_() { return false; }

    @Override
    public boolean m_5825_() { return true; }

    @Override
    public boolean m_6052_() { return true; }

    // Vertical bob offset: a gentle sine.
    public Vec3 bob(float partialTick) {
        // A period of 2π / 0.07 ≈ 90 ticks (about 4.5 s) and an amplitude of ±0.12 blocks. The
        // partial tick keeps motion smooth between ticks.
        return new Vec3(0, Math.sin((this.f_19797_ + partialTick) * 0.07) * 0.12, 0);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Delivery and fading are decided only on the server.
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // Every 5 ticks the owner, if online, alive and in this level, collects by coming within
        // 1.6 blocks (squared distance below 2.56).
        if (f_19797_ % 5 == 0) {
            UUID owedTo = owner().orElse(null);
            ServerPlayer sp = owedTo == null ? null : sl.m_7654_().m_6846_().m_11259_(owedTo);
            if (sp != null && sp.m_9236_() == sl && sp.m_6084_() && sp.m_20280_(this) < 1.6 * 1.6) {
                RemainsStore.get(sl.m_7654_()).deliverAll(sp);
                VarynSounds.play(sl, m_20185_(), m_20186_(), m_20189_(), "starlit", SoundSource.PLAYERS, 1.0F, 0.8F);
                m_146870_();
                // Returns at once, so the fade check below never runs on a remnant that has just
                // been delivered.
                return;
            }
        }
        // Every 40 ticks (2 s) the remnant fades when it has no owner, when the owner has nothing
        // stored, or when it is outside the False Sky dimension.
        if (f_19797_ % 40 == 0) {
            // fade if the owner has nothing left in the Remains or it's outside the False Sky
            UUID o = owner().orElse(null);
            if (o == null || !RemainsStore.get(sl.m_7654_()).has(o)) m_146870_();
            if (!sl.m_46472_().equals(FalseSkyRealm.DIMENSION)) m_146870_();
        }
    }
}
