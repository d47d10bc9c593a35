/*
 * Spawns a marker holding one player's reward bundle for FalseSkyRealm. spawn stores the items
 * with keepReward and keeps only the slot and the returned key on the entity, plus synched owner,
 * owner name and a stack to show. Using or hitting the marker calls claim, which turns away anyone
 * but the owner, then fetches the bundle with takeReward using the same slot and key, gives each
 * stack, drops what did not fit at the player and discards the marker. Owner, name, shown stack,
 * slot and key go through the saved tag, so a reloaded marker still finds its bundle.
 */
package com.dorbefen.wannaboss.varyn.entity;

import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.realm.RemainsStore;
import com.dorbefen.wannaboss.varyn.item.VerdictItem;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A reward marker bound to one player. Its items are kept in RemainsStore; only the
 * owner can claim them, by using or hitting the marker. It shows the Verdict if the
 * bundle holds one (lit), otherwise the first item.
 */
public class VarynRewardEntity extends Entity {
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(VarynRewardEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<String> DATA_OWNER_NAME =
            SynchedEntityData.m_135353_(VarynRewardEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<ItemStack> DATA_SHOWN =
            SynchedEntityData.m_135353_(VarynRewardEntity.class, EntityDataSerializers.f_135033_);

    /**
     * Stays -1 until spawn or load sets it.
     */
    private int slot = -1;
    private long key;
    /**
     * Set before takeReward, so a second use or hit reaching claim returns at its first check.
     */
    private boolean claimed;
    public float appear;

    public VarynRewardEntity(EntityType<? extends VarynRewardEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Nullable
    public static VarynRewardEntity spawn(ServerLevel level, Vec3 at, ServerPlayer owner,
                                          int slot, List<ItemStack> items) {
        // Returns null when no instance is created; at that point nothing has been stored with
        // keepReward.
        VarynRewardEntity e = VarynEntities.REWARD.get().m_20615_(level);
        if (e == null) return null;
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        e.slot = slot;
        // The bundle is filed under owner, realm id and slot with the current m_46467_ value; the
        // returned key must be passed back to takeReward.
        e.key = RemainsStore.get(level.m_7654_())
                .keepReward(owner.m_20148_(), FalseSkyRealm.INSTANCE.id(), slot, items, level.m_46467_());
        e.f_19804_.m_135381_(DATA_OWNER, Optional.of(owner.m_20148_()));
        e.f_19804_.m_135381_(DATA_OWNER_NAME, owner.m_36316_().getName());
        ItemStack shown = ItemStack.f_41583_;
        // With [stone, Verdict] the Verdict is shown, with [stone, dirt] the stone, and with
        // several Verdicts the last one, since the loop never breaks.
        for (ItemStack s : items) if (s.m_41720_() instanceof VerdictItem) shown = s.m_41777_();
        if (shown.m_41619_() && !items.isEmpty()) shown = items.get(0).m_41777_();
        // With an empty list shown stays ItemStack.f_41583_ and nothing is marked lit.
        if (shown.m_41720_() instanceof VerdictItem) VerdictItem.setLit(shown, true);
        e.f_19804_.m_135381_(DATA_SHOWN, shown);
        level.m_7967_(e);
        CoreFx.play(level, "varyn:starlit", at.m_82520_(0, 1.4, 0));
        return e;
    }

    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty()); this.f_19804_.m_135372_(DATA_OWNER_NAME, "");
        this.f_19804_.m_135372_(DATA_SHOWN, ItemStack.f_41583_);
    }

    public ItemStack shown() { return this.f_19804_.m_135370_(DATA_SHOWN); }
    public String ownerName() { return this.f_19804_.m_135370_(DATA_OWNER_NAME); }
    @Nullable public UUID owner() { return this.f_19804_.m_135370_(DATA_OWNER).orElse(null); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_20256_(Vec3.f_82478_);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Claiming happens only where f_46443_ is false; the cast to ServerPlayer relies on that
        // branch.
        if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
        claim((ServerPlayer) player);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Returns false in every case, whether or not a claim took place.
        if (!m_9236_().f_46443_ && source.m_7639_() instanceof ServerPlayer sp) claim(sp);
        return false;
    }

    private void claim(ServerPlayer p) {
        if (claimed || m_213877_()) return;
        // When no owner is set, owner() is null, equals fails and every player gets the not_yours
        // message.
        if (!p.m_20148_().equals(owner())) {
            p.m_5661_(Component.m_237110_("reward.wannaboss.varyn.not_yours", new Object[]{ownerName()})
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        claimed = true;
        ServerLevel sl = (ServerLevel) m_9236_();
        List<ItemStack> items = RemainsStore.get(sl.m_7654_())
                .takeReward(p.m_20148_(), FalseSkyRealm.INSTANCE.id(), slot, key);
        boolean blade = false;
        for (ItemStack s : items) {
            // One Verdict in the bundle sets blade, which sends the red italic verdict message
            // once after all stacks are given.
            if (s.m_41720_() instanceof VerdictItem) blade = true;
            ItemStack give = s.m_41777_();
            p.m_150109_().m_36054_(give);
            // whatever did not fit is dropped at the player
            if (!give.m_41619_()) {
                ItemEntity drop = new ItemEntity(m_9236_(), p.m_20185_(), p.m_20186_() + 0.5, p.m_20189_(), give);
                drop.m_266426_(p.m_20148_());
                drop.m_32061_();
                drop.m_149678_();
                m_9236_().m_7967_(drop);
            }
        }
        CoreFx.play(sl, "varyn:star_hit", m_20182_().m_82520_(0, 1.4, 0));
        VarynSounds.play(sl, m_20185_(), m_20186_() + 1.0, m_20189_(), "starlit", SoundSource.PLAYERS, 1.2f, 0.9f);
        if (blade) p.m_213846_(Component.m_237115_("reward.wannaboss.varyn.verdict")
                .m_130944_(new ChatFormatting[]{ChatFormatting.RED, ChatFormatting.ITALIC}));
        if (items.isEmpty()) p.m_5661_(
                Component.m_237115_("reward.wannaboss.varyn.already").m_130940_(ChatFormatting.GRAY), true);
        m_146870_();
    }

    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6097_() { return true; }
    /**
     * Returns true for any d below 16384, which is 128 squared.
     */
    @Override public boolean m_6783_(double d) { return d < 128.0 * 128.0; }
    @Override public boolean m_5825_() { return true; }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Owner is optional; without it the synched owner stays empty and claim turns every player
        // away.
        if (tag.m_128403_("Owner")) this.f_19804_.m_135381_(DATA_OWNER, Optional.of(tag.m_128342_("Owner")));
        this.f_19804_.m_135381_(DATA_OWNER_NAME, tag.m_128461_("OwnerName"));
        this.f_19804_.m_135381_(DATA_SHOWN, ItemStack.m_41712_(tag.m_128469_("Shown")));
        this.slot = tag.m_128451_("Slot");
        this.key = tag.m_128454_("Key");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Written only when present, matching the m_128403_ check on load.
        if (owner() != null) tag.m_128362_("Owner", owner());
        tag.m_128359_("OwnerName", ownerName());
        tag.m_128365_("Shown", shown().m_41739_(new CompoundTag()));
        tag.m_128405_("Slot", slot);
        tag.m_128356_("Key", key);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses a plain ClientboundAddEntityPacket, while VarynPropEntity goes through
        // NetworkHooks.getEntitySpawningPacket.
        return new ClientboundAddEntityPacket(this);
    }
}
