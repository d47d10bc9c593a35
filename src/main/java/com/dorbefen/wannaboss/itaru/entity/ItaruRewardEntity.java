/*
 * Holds copies of item rewards for one player and hands them over when that player clicks or hits
 * it. spawn copies the stacks into contents, then records the owner's UUID and name and picks a
 * display stack. Those three values live in synced data, so clients can read owner(), ownerName()
 * and shown(). claim runs only on the server: it moves the contents into the owner's inventory,
 * drops what does not fit, plays effects and removes the entity. Saving and loading carry the same
 * owner, name, items and display stack, with a fallback display stack on load.
 */
package com.dorbefen.wannaboss.itaru.entity;

import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.itaru.ItaruAdvancements;
import com.dorbefen.wannaboss.itaru.item.ItaruItems;
import com.dorbefen.wannaboss.itaru.item.TotsukaBladeItem;
import com.dorbefen.wannaboss.itaru.sound.ItaruSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
 * Reward holder left for a single player. Clicking or hitting it moves its
 * contents into the owner's inventory, dropping whatever does not fit; anyone
 * else is told whose reward it is.
 */
public class ItaruRewardEntity extends Entity {

    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(ItaruRewardEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<String> DATA_OWNER_NAME =
            SynchedEntityData.m_135353_(ItaruRewardEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<ItemStack> DATA_SHOWN =
            SynchedEntityData.m_135353_(ItaruRewardEntity.class, EntityDataSerializers.f_135033_);

    private final List<ItemStack> contents = new ArrayList<>();
    private boolean claimed;

    public float appear;

    public ItaruRewardEntity(EntityType<? extends ItaruRewardEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public static ItaruRewardEntity spawn(ServerLevel level, Vec3 at, ServerPlayer owner,
                                          List<ItemStack> items) {
        // Returns null without spawning when the entity type cannot create an instance, so callers
        // must check the result.
        var e = ItaruEntities.REWARD.get().m_20615_(level);
        if (e == null) return null;
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        e.f_19804_.m_135381_(DATA_OWNER, Optional.of(owner.m_20148_()));
        e.f_19804_.m_135381_(DATA_OWNER_NAME, owner.m_36316_().getName());
        // The display stack is the last Totsuka blade in the list, else the first item, else
        // empty; for example, items [ember, blade] show the blade. Every stack is copied, so later
        // changes to the caller's stacks do not reach the reward.
        ItemStack shown = ItemStack.f_41583_;
        for (ItemStack s : items) {
            e.contents.add(s.m_41777_());
            if (s.m_41720_() instanceof TotsukaBladeItem) {
                shown = s.m_41777_();
            }
        }
        if (shown.m_41619_() && !items.isEmpty()) shown = items.get(0).m_41777_();
        e.f_19804_.m_135381_(DATA_SHOWN, shown);
        level.m_7967_(e);
        CoreFx.play(level, "itaru:reward_appear", at);
        return e;
    }

    @Override
    protected void m_8097_() {
        // Defaults are no owner, an empty name and an empty display stack; spawn and loading
        // overwrite them.
        f_19804_.m_135372_(DATA_OWNER, Optional.empty());
        f_19804_.m_135372_(DATA_OWNER_NAME, "");
        f_19804_.m_135372_(DATA_SHOWN, ItemStack.f_41583_);
    }

    public ItemStack shown() { return f_19804_.m_135370_(DATA_SHOWN); }
    public String ownerName() { return f_19804_.m_135370_(DATA_OWNER_NAME); }
    /**
     * Yields null when no owner UUID is stored; a null owner never equals a clicker's UUID, so
     * claim then turns everyone away.
     */
    @Nullable

    public UUID owner() { return f_19804_.m_135370_(DATA_OWNER).orElse(null); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Zeroes the motion after the parent tick so the holder stays where it was placed.
        m_20256_(Vec3.f_82478_);
    }

    /** Any click attempts a claim. */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // On the client it only reports success; the claim itself happens on the server, where the
        // player is cast to ServerPlayer.
        if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
        claim((ServerPlayer) player);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Hits never damage the holder, since this always returns false; a hit whose attacking
        // entity is a server player counts as a claim attempt, and other damage is ignored.
        if (!m_9236_().f_46443_ && source.m_7639_() instanceof ServerPlayer p) {
            claim(p);
        }
        return false;
    }

    private void claim(ServerPlayer p) {
        // The claimed flag stops a second claim in the same tick, before removal takes effect; an
        // already removed holder does nothing.
        if (claimed || m_213877_()) return;
        // A non-owner gets a gray message naming the owner, and the contents stay.
        if (!p.m_20148_().equals(owner())) {
            p.m_5661_(Component.m_237110_("reward.wannaboss.itaru.not_yours",
                    new Object[]{ownerName()}).m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        claimed = true;
        boolean blade = false;
        for (ItemStack s : contents) {
            if (s.m_41720_() instanceof TotsukaBladeItem) {
                blade = true;
            }
            // A copy goes to the inventory so the stored stack stays intact. Whatever remains in
            // the copy after inserting did not fit, and it is dropped half a block above the
            // player's position, tagged with the player's UUID.
            ItemStack give = s.m_41777_();
            p.m_150109_().m_36054_(give);
            if (!give.m_41619_()) {
                ItemEntity drop = new ItemEntity(m_9236_(), p.m_20185_(), p.m_20186_() + 0.5D, p.m_20189_(), give);
                drop.m_266426_(p.m_20148_());
                drop.m_32061_();
                drop.m_149678_();
                m_9236_().m_7967_(drop);
            }
        }
        // Clearing contents before removal means a save from here on writes no items.
        contents.clear();
        ServerLevel sl = (ServerLevel) m_9236_();
        CoreFx.play(sl, "itaru:reward_claim", m_20182_().m_82520_(0, 1.2, 0));
        ItaruSounds.play(sl, m_20182_(), "mirror_chime", 1.2F, 0.8F);
        ItaruSounds.play(sl, m_20182_(), "crow_departure", 1.0F, 1.1F);
        // A blade among the contents grants the the_blade advancement and sends a dark-red italic
        // message.
        if (blade) {
            ItaruAdvancements.award(p, "the_blade");
            p.m_213846_(Component.m_237115_("reward.wannaboss.itaru.blade")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        }
        m_146870_();
    }

    /**
     * Returns true only until the entity is removed.
     */
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6097_() { return true; }
    /**
     * Accepts squared distances below 16384, that is, within 128 blocks.
     */
    @Override public boolean m_6783_(double d) { return d < 128 * 128; }
    @Override public boolean m_5825_() { return true; }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Owner is optional in the tag; without it the owner stays empty and no one can claim.
        if (tag.m_128403_("Owner")) {
            f_19804_.m_135381_(DATA_OWNER, Optional.of(tag.m_128342_("Owner")));
        }
        f_19804_.m_135381_(DATA_OWNER_NAME, tag.m_128461_("OwnerName"));
        contents.clear();
        // Items is read as a list of compound tags (type 10); stacks that load empty are skipped.
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            ItemStack s = ItemStack.m_41712_(list.m_128728_(i));
            if (!s.m_41619_()) contents.add(s);
        }
        // The display stack falls back from the saved stack to the first content item and then to
        // a crimson ember, so a loaded holder never shows an empty stack.
        ItemStack shown = ItemStack.m_41712_(tag.m_128469_("Shown"));
        if (shown.m_41619_() && !contents.isEmpty()) shown = contents.get(0).m_41777_();
        if (shown.m_41619_()) shown = new ItemStack(ItaruItems.CRIMSON_EMBER.get());
        f_19804_.m_135381_(DATA_SHOWN, shown);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        UUID o = owner();
        // Owner is written only when present, which matches the optional read.
        if (o != null) tag.m_128362_("Owner", o);
        tag.m_128359_("OwnerName", ownerName());
        ListTag list = new ListTag();
        for (ItemStack s : contents) list.add(s.m_41739_(new CompoundTag()));
        tag.m_128365_("Items", list);
        tag.m_128365_("Shown", shown().m_41739_(new CompoundTag()));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
