// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): a living entity: health, attributes, effects, equipment, the damage pipeline, death.
package net.minecraft.world.entity;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.*;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Byte> DATA_LIVING_ENTITY_FLAGS = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);
    protected static final int LIVING_ENTITY_FLAG_IS_USING = 1, LIVING_ENTITY_FLAG_OFF_HAND = 2;

    protected static TagKey<DamageType> tag(String path) { return DamageTypes.vanillaTag(path); }

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final ItemStack[] handItems = {ItemStack.f_41583_, ItemStack.f_41583_};
    private final ItemStack[] armorItems = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public int f_20916_, hurtDuration;
    public int f_20919_;
    public boolean f_20911_;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    protected float f_20898_;
    protected int f_20936_;
    protected ItemStack useItem = ItemStack.f_41583_;
    protected boolean dead;
    public float xxa, yya, zza;
    protected int noActionTime;
    private float absorptionAmount;
    private float speed;
    private boolean effectsDirty = true;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable private LivingEntity lastHurtMob;
    @Nullable private DamageSource lastDamageSource;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        // With no registered default attributes, this stub builds a supplier from the entity's
        // class. The game has no such fallback.
        if (supplier == null) supplier = defaultAttributesFor(this);
        this.attributes = new AttributeMap(supplier);
        this.f_19804_.m_135381_(DATA_HEALTH_ID, (float) m_21233_());
        this.maxUpStep = 0.6f;
        float yaw = (float) (Math.random() * 360.0);
        this.m_146922_(yaw);
        this.f_20885_ = this.f_20883_ = yaw;
    }

    private static AttributeSupplier defaultAttributesFor(LivingEntity e) {
        if (e instanceof Player) return Player.createAttributes().m_22265_();
        if (e instanceof net.minecraft.world.entity.monster.Monster) return net.minecraft.world.entity.monster.Monster.m_33035_().m_22265_();
        if (e instanceof Mob) return Mob.m_21552_().m_22265_();
        return createLivingAttributes().m_22265_();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.f_22276_).add(Attributes.f_22278_).add(Attributes.f_22279_)
                .add(Attributes.f_22284_).add(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_LIVING_ENTITY_FLAGS, (byte) 0);
        this.f_19804_.m_135372_(DATA_HEALTH_ID, 1.0f);
    }

    // ------------------------------------------------------------------ health and attributes

    public float m_21223_() { return f_19804_.m_135370_(DATA_HEALTH_ID); }
    public void m_21153_(float health) { f_19804_.m_135381_(DATA_HEALTH_ID, Math.max(0f, Math.min(health, m_21233_()))); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public void heal(float amount) {
        float h = m_21223_();
        // Heals directly in this stub. Forge's LivingEntity first posts a cancellable
        // LivingHealEvent and heals by the amount the event leaves.
        if (h > 0f && amount > 0f) m_21153_(h + amount);
    }
    public boolean isDeadOrDying() { return m_21223_() <= 0f; }
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0f; }

    public float m_6103_() { return absorptionAmount; }
    public void m_7911_(float amount) { absorptionAmount = Math.max(0f, amount); }

    public AttributeMap m_21204_() { return attributes; }
    @Nullable public AttributeInstance m_21051_(Attribute attribute) { return attributes.getInstance(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.getValue(attribute); }
    public int getArmorValue() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }

    // ------------------------------------------------------------------ effects

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    @Nullable public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }

    public boolean m_7292_(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        // Forge posts MobEffectEvent.Added when an effect is applied; this stub posts no effect
        // events.
        if (!m_7301_(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            onEffectAdded(effect);
            return true;
        }
        if (old.update(effect)) {
            onEffectUpdated(old);
            return true;
        }
        return false;
    }

    /**
     * Always true in this stub. In the game, undead entities refuse regeneration and poison, and
     * Forge posts MobEffectEvent.Applicable, whose result can deny the effect.
     */
    public boolean m_7301_(MobEffectInstance effect) { return true; }

    /**
     * No MobEffectEvent.Remove is posted here. In Forge, a cancelled Remove event keeps the effect
     * and the method returns false.
     */
    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance old = activeEffects.remove(effect);
        if (old == null) return false;
        onEffectRemoved(old);
        return true;
    }

    /**
     * Clears effects on either side in this stub. The game returns false at once on the client,
     * and Forge skips each effect whose Remove event is cancelled.
     */
    public boolean m_21219_() {
        boolean any = false;
        for (MobEffectInstance inst : List.copyOf(activeEffects.values())) {
            activeEffects.remove(inst.getEffect());
            onEffectRemoved(inst);
            any = true;
        }
        return any;
    }

    protected void onEffectAdded(MobEffectInstance effect) {
        effectsDirty = true;
        if (!m_9236_().f_46443_) effect.getEffect().addAttributeModifiers(this, attributes, effect.m_19564_());
    }

    protected void onEffectUpdated(MobEffectInstance effect) {
        effectsDirty = true;
        if (!m_9236_().f_46443_) {
            MobEffect e = effect.getEffect();
            e.removeAttributeModifiers(this, attributes, effect.m_19564_());
            e.addAttributeModifiers(this, attributes, effect.m_19564_());
        }
    }

    protected void onEffectRemoved(MobEffectInstance effect) {
        effectsDirty = true;
        if (!m_9236_().f_46443_) {
            effect.getEffect().removeAttributeModifiers(this, attributes, effect.m_19564_());
            if (m_21223_() > m_21233_()) m_21153_(m_21233_());
        }
    }

    protected void tickEffects() {
        List<MobEffectInstance> ended = new ArrayList<>();
        for (MobEffectInstance inst : List.copyOf(activeEffects.values())) {
            // Ended effects are dropped without the MobEffectEvent.Expired that Forge posts for
            // each one.
            if (!inst.tick(this)) {
                if (!m_9236_().f_46443_) ended.add(inst);
            }
        }
        for (MobEffectInstance inst : ended) {
            if (activeEffects.get(inst.getEffect()) == inst) {
                activeEffects.remove(inst.getEffect());
                onEffectRemoved(inst);
            }
        }
        if (effectsDirty) {
            effectsDirty = false;
            m_6842_(m_21023_(MobEffects.INVISIBILITY));
            setSharedFlag(FLAG_GLOWING, hasGlowingTag() || m_21023_(MobEffects.f_19619_));
        }
    }

    // ------------------------------------------------------------------ equipment

    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.getType() == EquipmentSlot.Type.HAND ? handItems[slot.m_20749_()] : armorItems[slot.m_20749_()];
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = m_6844_(slot);
        if (slot.getType() == EquipmentSlot.Type.HAND) handItems[slot.m_20749_()] = stack;
        else armorItems[slot.m_20749_()] = stack;
        onEquipmentChanged(slot, old, stack);
    }

    /** A slot was set: its attribute modifiers follow at once (changes made behind our back are caught each tick). */
    protected void onEquipmentChanged(EquipmentSlot slot, ItemStack from, ItemStack to) {
        if (m_9236_() == null || m_9236_().f_46443_) return;
        updateEquipmentModifiers(slot, to);
    }

    private final ItemStack[] lastEquipment = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};

    /**
     * Moves modifiers without posting Forge's LivingEquipmentChangeEvent, which the game fires for
     * each slot whose item changed.
     */
    private void updateEquipmentModifiers(EquipmentSlot slot, ItemStack now) {
        ItemStack last = lastEquipment[slot.ordinal()];
        if (ItemStack.matches(last, now)) return;
        if (!last.m_41619_()) attributes.removeAttributeModifiers(last.m_41638_(slot));
        if (!now.m_41619_()) attributes.m_22178_(now.m_41638_(slot));
        lastEquipment[slot.ordinal()] = now.m_41619_() ? ItemStack.f_41583_ : now.m_41777_();
    }

    /** Compares every slot with last tick's item and moves attribute modifiers for the ones that changed. */
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) updateEquipmentModifiers(slot, m_6844_(slot));
    }

    public Iterable<ItemStack> getArmorSlots() { return Arrays.asList(armorItems); }

    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }

    public void m_21190_(InteractionHand hand) { broadcastBreakEvent(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void broadcastBreakEvent(EquipmentSlot slot) {
        if (m_9236_() instanceof ServerLevel level) level.m_7605_(this, entityEventFor(slot));
    }
    private static byte entityEventFor(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> 47; case OFFHAND -> 48; case HEAD -> 49; case CHEST -> 50; case FEET -> 52; case LEGS -> 51;
        };
    }

    public void m_6674_(InteractionHand hand) {
        // The swing length is fixed here at 6 ticks, so half is 3. The game takes it from
        // getCurrentSwingDuration, which haste shortens and mining fatigue lengthens.
        if (!f_20911_ || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            f_20911_ = true;
            swingingArm = hand;
        }
    }

    protected void updateSwingTime() {
        if (f_20911_) {
            if (++swingTime >= 6) { swingTime = 0; f_20911_ = false; }
        } else {
            swingTime = 0;
        }
    }

    // ------------------------------------------------------------------ using items

    protected boolean getLivingFlag(int bit) { return (f_19804_.m_135370_(DATA_LIVING_ENTITY_FLAGS) & bit) != 0; }
    protected void setLivingFlag(int bit, boolean on) {
        byte b = f_19804_.m_135370_(DATA_LIVING_ENTITY_FLAGS);
        f_19804_.m_135381_(DATA_LIVING_ENTITY_FLAGS, (byte) (on ? b | bit : b & ~bit));
    }

    public boolean m_6117_() { return getLivingFlag(LIVING_ENTITY_FLAG_IS_USING); }
    public InteractionHand m_7655_() { return getLivingFlag(LIVING_ENTITY_FLAG_OFF_HAND) ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND; }
    public ItemStack m_21211_() { return useItem; }

    /**
     * This stub posts none of Forge's LivingEntityUseItemEvent stages (Start, Tick, Stop, Finish),
     * so handlers cannot change the duration or the result. The use flags are set on the client
     * too, where the game sets them only on the server.
     */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        f_20936_ = stack.getUseDuration();
        setLivingFlag(LIVING_ENTITY_FLAG_IS_USING, true);
        setLivingFlag(LIVING_ENTITY_FLAG_OFF_HAND, hand == InteractionHand.OFF_HAND);
    }

    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        f_20936_ = 0;
        setLivingFlag(LIVING_ENTITY_FLAG_IS_USING, false);
    }

    /** Lets go of the item in use: the item's releaseUsing runs with the ticks left. */
    public void releaseUsingItem() {
        if (!useItem.m_41619_()) {
            ItemStack stack = useItem;
            int left = f_20936_;
            stack.m_41720_().m_5551_(stack, m_9236_(), this, left);
        }
        m_5810_();
    }

    protected void updatingUsingItem() {
        if (!m_6117_()) return;
        ItemStack inHand = m_21120_(m_7655_());
        if (inHand != useItem) {
            m_5810_();
            return;
        }
        useItem.m_41720_().m_5929_(m_9236_(), this, useItem, f_20936_);
        // Completes on the server whatever the item. The game skips this step for items whose
        // useOnRelease is true, so those finish only through releaseUsing.
        if (--f_20936_ <= 0 && !m_9236_().f_46443_) completeUsingItem();
    }

    protected void completeUsingItem() {
        InteractionHand hand = m_7655_();
        ItemStack result = useItem.m_41720_().m_5922_(useItem, m_9236_(), this);
        if (result != useItem) m_21008_(hand, result);
        m_5810_();
    }

    public boolean m_21254_() {
        if (!m_6117_() || useItem.m_41619_()) return false;
        // As Forge patches it: only an item that can do the shield-block action (a shield) blocks, not any BLOCK-pose item.
        if (!(useItem.m_41720_() instanceof net.minecraft.world.item.ShieldItem)) return false;
        return useItem.getUseDuration() - f_20936_ >= 5;
    }

    public boolean m_21255_() { return getSharedFlag(FLAG_FALL_FLYING); }
    public void setFallFlying(boolean flying) { setSharedFlag(FLAG_FALL_FLYING, flying); }

    // ------------------------------------------------------------------ damage

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // players post the attack event themselves, before their own checks
        if (!(this instanceof Player) && MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source)) return false;
        if (m_9236_().f_46443_) return false;
        if (isDeadOrDying()) return false;
        if (source.m_269533_(tag("is_fire")) && m_21023_(MobEffects.FIRE_RESISTANCE)) return false;
        noActionTime = 0;
        float original = amount;
        boolean blocked = false;
        float blockedAmount = 0f;
        if (amount > 0f && m_21275_(source)) {
            ShieldBlockEvent ev = new ShieldBlockEvent(this, source, amount);
            if (!MinecraftForge.EVENT_BUS.post(ev)) {
                if (ev.shieldTakesDamage()) hurtCurrentlyUsedShield(amount);
                blockedAmount = ev.getBlockedDamage();
                amount -= blockedAmount;
                if (!source.m_269533_(tag("is_projectile")) && source.m_7640_() instanceof LivingEntity attacker) blockUsingShield(attacker);
                blocked = amount <= 0f;
            }
        }
        // The game multiplies the damage at this point by 5 for freezing sources on entity types
        // that take extra freeze damage. It also multiplies by 0.75 for helmet-damaging sources
        // when a helmet is worn. This stub does neither.
        f_267362_.setSpeed(1.5f);
        boolean fresh = true;
        if (f_19802_ > 10 && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_273918_)) {
            if (amount <= f_20898_) return false;
            actuallyHurt(source, amount - f_20898_);
            f_20898_ = amount;
            fresh = false;
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            f_20916_ = hurtDuration;
        }
        Entity attacker = source.m_7639_();
        if (attacker != null) {
            if (attacker instanceof LivingEntity le && !source.m_269533_(tag("no_anger"))) setLastHurtByMob(le);
            if (attacker instanceof Player p) {
                lastHurtByPlayerTime = 100;
                lastHurtByPlayer = p;
            }
        }
        if (fresh) {
            if (!source.m_269533_(tag("no_impact")) && !blocked) markHurt();
            if (attacker != null && !source.m_269533_(tag("is_explosion"))) {
                double dx = attacker.m_20185_() - m_20185_(), dz = attacker.m_20189_() - m_20189_();
                while (dx * dx + dz * dz < 1.0E-4) {
                    dx = (Math.random() - Math.random()) * 0.01;
                    dz = (Math.random() - Math.random()) * 0.01;
                }
                m_147240_(0.4, dx, dz);
            }
        }
        // No hurt or death sound is played in this stub. The game plays the death sound before
        // dying and the hurt sound on a fresh hit.
        if (isDeadOrDying()) {
            if (!checkTotemDeathProtection(source)) m_6667_(source);
        }
        lastDamageSource = source;
        return !(blocked && original > 0f) || amount > 0f;
    }

    protected void markHurt() { f_19864_ = true; }

    /** Armour, magic reduction, absorption, then the health change (with the Forge hurt/damage events). */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0f) return;
        amount = m_21161_(source, amount);
        amount = m_6515_(source, amount);
        float afterAbsorb = Math.max(amount - m_6103_(), 0f);
        m_7911_(m_6103_() - (amount - afterAbsorb));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorb);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        afterAbsorb = damage.getAmount();
        if (afterAbsorb != 0f) m_21153_(m_21223_() - afterAbsorb);
    }

    protected float m_21161_(DamageSource source, float amount) {
        if (source.m_269533_(tag("bypasses_armor"))) return amount;
        hurtArmor(source, amount);
        float armor = getArmorValue(), toughness = (float) m_21133_(Attributes.f_22285_);
        float f = 2.0f + toughness / 4.0f;
        float effective = Math.max(armor * 0.2f, Math.min(armor - amount / f, 20.0f));
        return amount * (1.0f - effective / 25.0f);
    }

    protected float m_6515_(DamageSource source, float amount) {
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268630_)) return amount;
        if (m_21023_(MobEffects.f_19606_) && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268437_)) {
            int k = (m_21124_(MobEffects.f_19606_).m_19564_() + 1) * 5;
            float reduced = amount * (25 - k);
            amount = Math.max(reduced / 25.0f, 0.0f);
        }
        if (amount <= 0f) return 0f;
        if (source.m_269533_(tag("bypasses_enchantments"))) return amount;
        int protection = enchantmentProtection(source);
        if (protection > 0) amount = amount * (1.0f - Math.min(20, protection) / 25.0f);
        return amount;
    }

    /** Protection points from the worn items' enchantments. */
    protected int enchantmentProtection(DamageSource source) {
        return net.minecraft.world.item.enchantment.EnchantmentHelper.getDamageProtection(getArmorSlots(), source);
    }

    protected void hurtArmor(DamageSource source, float amount) {}
    protected void hurtCurrentlyUsedShield(float amount) {}

    public boolean m_21275_(DamageSource source) {
        // Piercing arrows can still be blocked here. The game treats damage from an arrow with a
        // pierce level above zero as unblockable.
        if (source.m_269533_(tag("bypasses_shield")) || !m_21254_()) return false;
        Vec3 from = source.m_7270_();
        if (from == null) return false;
        Vec3 view = m_20252_(1.0f);
        Vec3 to = from.m_82505_(m_20182_()).m_82541_();
        to = new Vec3(to.f_82479_, 0.0, to.f_82481_);
        return to.m_82526_(view) < 0.0;
    }

    protected void blockUsingShield(LivingEntity attacker) { attacker.blockedByShield(this); }
    protected void blockedByShield(LivingEntity defender) { m_147240_(0.5, defender.m_20185_() - m_20185_(), defender.m_20189_() - m_20189_()); }

    private boolean checkTotemDeathProtection(DamageSource source) {
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return false;
        // No LivingUseTotemEvent is posted in this stub. In Forge a cancelled event makes that
        // hand's totem be skipped.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = m_21120_(hand);
            if (stack.m_150930_(Items.f_42747_)) {
                stack.m_41774_(1);
                m_21153_(1.0f);
                m_21219_();
                m_7292_(new MobEffectInstance(MobEffects.f_19605_, 900, 1));
                m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 1));
                m_7292_(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
                if (m_9236_() instanceof ServerLevel level) level.m_7605_(this, (byte) 35);
                return true;
            }
        }
        return false;
    }

    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        strength = event.getStrength();
        x = event.getRatioX();
        z = event.getRatioZ();
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        f_19812_ = true;
        Vec3 v = m_20184_();
        Vec3 dir = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        m_20334_(v.f_82479_ / 2.0 - dir.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_, v.f_82481_ / 2.0 - dir.f_82481_);
    }

    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = f_19797_;
    }
    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public void setLastHurtMob(Entity target) { if (target instanceof LivingEntity le) lastHurtMob = le; }
    @Nullable public DamageSource getLastDamageSource() { return lastDamageSource; }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // The game subtracts the jump boost amplifier plus one from the distance. Forge also posts
        // LivingFallEvent, which can cancel or rescale the fall. Neither happens in this stub.
        int damage = (int) Math.ceil((fallDistance - 3.0f) * multiplier);
        if (damage > 0) {
            m_6469_(source, damage);
            return true;
        }
        return false;
    }

    @Override public void kill() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); }

    // ------------------------------------------------------------------ death

    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || dead) return;
        dead = true;
        Entity killer = source.m_7639_();
        if (killer instanceof LivingEntity le) le.killedEntity(this);
        if (m_9236_() instanceof ServerLevel level) {
            dropAllDeathLoot(source);
            level.m_7605_(this, (byte) 3);
        }
        setPose(Pose.DYING);
    }

    protected void killedEntity(LivingEntity victim) {}

    public boolean isDeadFlag() { return dead; }

    protected void dropAllDeathLoot(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        dropEquipment(drops);
        // Looting is always passed as 0 here, and no loot table or custom death loot is rolled.
        // Experience drops after the drops event, whereas Forge drops it before collecting the
        // drops.
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, 0, lastHurtByPlayerTime > 0);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            for (ItemEntity e : event.getDrops()) m_9236_().m_7967_(e);
        }
        dropExperience();
    }

    /** Adds death drops; living entities drop nothing by default. */
    protected void dropEquipment(List<ItemEntity> drops) {}

    protected void dropExperience() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        // In the game, an always-dropper skips every other check, while other entities also need
        // m_6149_ and the doMobLoot game rule. Here every entity needs m_6149_, and the game rule
        // is never read.
        if (!m_6149_() || (!isAlwaysExperienceDropper() && lastHurtByPlayerTime <= 0)) return;
        int xp = getExperienceReward();
        LivingExperienceDropEvent event = new LivingExperienceDropEvent(this, lastHurtByPlayer, xp);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        ExperienceOrb.award(level, m_20182_(), event.getDroppedExperience());
    }

    protected boolean isAlwaysExperienceDropper() { return false; }
    public int getExperienceReward() { return 0; }
    public boolean m_6149_() { return !isBaby(); }
    public boolean isBaby() { return false; }

    @Nullable protected SoundEvent m_7975_(DamageSource source) { return null; }
    @Nullable protected SoundEvent m_5592_() { return null; }
    protected float m_6121_() { return 1.0f; }

    protected void m_6153_() {
        f_20919_++;
        if (f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) {
            if (m_9236_() instanceof ServerLevel level) level.m_7605_(this, (byte) 60);
            m_142687_(RemovalReason.KILLED);
        }
    }

    // ------------------------------------------------------------------ ticking

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) detectEquipmentUpdates();
        updatingUsingItem();
        updateSwingTime();
        aiStep();
        float dx = (float) (m_20185_() - f_19854_), dz = (float) (m_20189_() - f_19856_);
        float moved = (float) Math.sqrt(dx * dx + dz * dz);
        f_267362_.update(Math.min(moved * 4.0f, 1.0f), 0.4f);
        float bodyTarget = f_20883_;
        if (moved > 0.05f) bodyTarget = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
        m_5632_(bodyTarget, moved);
        while (m_146908_() - f_19859_ < -180.0f) f_19859_ -= 360.0f;
        while (m_146908_() - f_19859_ >= 180.0f) f_19859_ += 360.0f;
        while (f_20883_ - f_20884_ < -180.0f) f_20884_ -= 360.0f;
        while (f_20883_ - f_20884_ >= 180.0f) f_20884_ += 360.0f;
        while (f_20885_ - f_20886_ < -180.0f) f_20886_ -= 360.0f;
        while (f_20885_ - f_20886_ >= 180.0f) f_20886_ += 360.0f;
    }

    @Override
    public void baseTick() {
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        super.baseTick();
        if (m_6084_() && !m_9236_().f_46443_ && m_20069_() && !canBreatheUnderwater()) {
            // air is not modelled: drowning is left out
        }
        if (isDeadOrDying()) m_6153_();
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0 && !(this instanceof net.minecraft.server.level.ServerPlayer)) f_19802_--;
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        else lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        // No suffocation damage inside blocks and no world-border damage are dealt in this stub.
        // The game's baseTick applies both.
        tickEffects();
        for (AttributeInstance inst : attributes.takeDirty()) {
            if (inst.getAttribute() == Attributes.f_22276_ && m_21223_() > m_21233_()) m_21153_(m_21233_());
        }
    }

    protected boolean canBreatheUnderwater() { return false; }

    /** Below the world: void damage each tick. */
    @Override
    protected void onBelowWorld() { m_6469_(m_269291_().fellOutOfWorld(), 4.0f); }

    protected float m_5632_(float bodyTarget, float walked) {
        float d = wrapDegrees(bodyTarget - f_20883_);
        f_20883_ += d * 0.3f;
        float head = wrapDegrees(m_146908_() - f_20883_);
        if (Math.abs(head) > 50.0f) f_20883_ += head - Math.signum(head) * 50.0f;
        return walked;
    }

    public void aiStep() {
        Vec3 v = m_20184_();
        double vx = Math.abs(v.f_82479_) < 0.003 ? 0 : v.f_82479_;
        double vy = Math.abs(v.f_82480_) < 0.003 ? 0 : v.f_82480_;
        double vz = Math.abs(v.f_82481_) < 0.003 ? 0 : v.f_82481_;
        m_20334_(vx, vy, vz);
        if (isDeadOrDying()) {
            xxa = zza = 0f;
        } else if (!m_9236_().f_46443_) {
            serverAiStep();
        }
        xxa *= 0.98f;
        zza *= 0.98f;
        if (!m_20159_() && isControlledByLocalInstance()) m_7023_(new Vec3(xxa, yya, zza));
        if (!m_9236_().f_46443_) pushEntities();
    }

    protected void serverAiStep() {}

    /** Whether this side moves the body (the server does for mobs, not for players, whose client moves them). */
    protected boolean isControlledByLocalInstance() { return !m_9236_().f_46443_; }

    public void m_7023_(Vec3 input) {
        boolean falling = m_20184_().f_82480_ <= 0.0;
        double gravity = falling && m_21023_(MobEffects.f_19591_) ? 0.01 : 0.08;
        if (falling && m_21023_(MobEffects.f_19591_)) m_183634_();
        float blockFriction = m_20096_() ? 0.6f : 1.0f;
        // Ground friction is fixed at 0.6 here instead of the friction of the block below, which
        // is 0.98 on ice in the game. Gravity ignores Forge's gravity attribute, and there is no
        // water, lava or elytra movement.
        float friction = m_20096_() ? blockFriction * 0.91f : 0.91f;
        float moveSpeed = m_20096_() ? getSpeed() * (0.21600002f / (blockFriction * blockFriction * blockFriction)) : 0.02f;
        moveRelative(moveSpeed, input);
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 v = m_20184_();
        double y = v.f_82480_;
        MobEffectInstance lev = m_21124_(MobEffects.LEVITATION);
        if (lev != null) y += (0.05 * (lev.m_19564_() + 1) - y) * 0.2;
        else if (!m_20068_()) y -= gravity;
        m_20334_(v.f_82479_ * friction, y * 0.98, v.f_82481_ * friction);
    }

    public void moveRelative(float speed, Vec3 input) {
        double len = input.m_82556_();
        if (len < 1.0E-7) return;
        Vec3 in = (len > 1.0 ? input.m_82541_() : input).m_82490_(speed);
        double sin = Math.sin(m_146908_() * (Math.PI / 180.0)), cos = Math.cos(m_146908_() * (Math.PI / 180.0));
        m_20256_(m_20184_().m_82549_(new Vec3(in.f_82479_ * cos - in.f_82481_ * sin, in.f_82480_, in.f_82481_ * cos + in.f_82479_ * sin)));
    }

    protected void pushEntities() {
        // Entity cramming, driven by the maxEntityCramming game rule and its damage, is not
        // applied here as it is in the game.
        for (Entity e : m_9236_().m_6249_(this, m_20191_(), x -> x.m_6094_() && !(x instanceof Player p && p.m_5833_()))) {
            m_7324_(e);
        }
    }

    protected void m_7324_(Entity entity) { entity.push(this); }

    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return m_6084_() && !m_5833_(); }

    @Override public float getYHeadRot() { return f_20885_; }
    @Override public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }
    @Override public void m_5618_(float yBodyRot) { f_20883_ = yBodyRot; }

    @Override
    protected float getEyeHeight(Pose pose, EntityDimensions dims) { return pose == Pose.SLEEPING ? 0.2f : dims.height * 0.85f; }

    // ------------------------------------------------------------------ saving

    @Override
    protected void m_7380_(CompoundTag tag) {
        // This stub does not write HurtByTimestamp or FallFlying, both of which the game saves.
        tag.m_128350_("Health", m_21223_());
        tag.putShort("HurtTime", (short) f_20916_);
        tag.putShort("DeathTime", (short) f_20919_);
        tag.m_128350_("AbsorptionAmount", m_6103_());
        ListTag attrs = new ListTag();
        for (AttributeInstance inst : attributes.instances()) {
            CompoundTag a = new CompoundTag();
            a.m_128359_("Name", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.m_7981_(inst.getAttribute())));
            a.m_128347_("Base", inst.getBaseValue());
            ListTag mods = new ListTag();
            for (AttributeModifier m : inst.permanentModifiers()) mods.add(m.save());
            if (!mods.isEmpty()) a.m_128365_("Modifiers", mods);
            attrs.add(a);
        }
        tag.m_128365_("Attributes", attrs);
        if (!activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance inst : activeEffects.values()) effects.add(inst.save(new CompoundTag()));
            tag.m_128365_("ActiveEffects", effects);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        m_7911_(tag.m_128457_("AbsorptionAmount"));
        if (tag.contains("Attributes", 9)) {
            ListTag attrs = tag.m_128437_("Attributes", 10);
            for (int i = 0; i < attrs.size(); i++) {
                CompoundTag a = attrs.m_128728_(i);
                net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.m_135820_(a.m_128461_("Name"));
                Attribute attr = id == null ? null : net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.get(id);
                AttributeInstance inst = attr == null ? null : attributes.getInstance(attr);
                if (inst == null) continue;
                inst.m_22100_(a.m_128459_("Base"));
                ListTag mods = a.m_128437_("Modifiers", 10);
                for (int j = 0; j < mods.size(); j++) {
                    AttributeModifier m = AttributeModifier.load(mods.m_128728_(j));
                    inst.m_22120_(m.m_22209_());
                    inst.m_22118_(m);
                }
            }
        }
        if (tag.contains("ActiveEffects", 9)) {
            ListTag effects = tag.m_128437_("ActiveEffects", 10);
            for (int i = 0; i < effects.size(); i++) {
                MobEffectInstance inst = MobEffectInstance.load(effects.m_128728_(i));
                if (inst != null) activeEffects.put(inst.getEffect(), inst);
            }
        }
        if (tag.contains("Health", 99)) m_21153_(tag.m_128457_("Health"));
        f_20916_ = tag.getShort("HurtTime");
        f_20919_ = tag.getShort("DeathTime");
    }

    /** Writes hand and armour items as "HandItems" / "ArmorItems" lists. */
    protected void saveEquipment(CompoundTag tag) {
        ListTag armor = new ListTag();
        for (ItemStack s : armorItems) armor.add(s.m_41619_() ? new CompoundTag() : s.m_41739_(new CompoundTag()));
        tag.m_128365_("ArmorItems", armor);
        ListTag hands = new ListTag();
        for (ItemStack s : handItems) hands.add(s.m_41619_() ? new CompoundTag() : s.m_41739_(new CompoundTag()));
        tag.m_128365_("HandItems", hands);
    }

    protected void loadEquipment(CompoundTag tag) {
        if (tag.contains("ArmorItems", 9)) {
            ListTag armor = tag.m_128437_("ArmorItems", 10);
            for (int i = 0; i < armorItems.length && i < armor.size(); i++) {
                m_8061_(ARMOR_SLOTS[i], ItemStack.m_41712_(armor.m_128728_(i)));
            }
        }
        if (tag.contains("HandItems", 9)) {
            ListTag hands = tag.m_128437_("HandItems", 10);
            for (int i = 0; i < handItems.length && i < hands.size(); i++) {
                m_8061_(i == 0 ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, ItemStack.m_41712_(hands.m_128728_(i)));
            }
        }
    }

    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    protected static float wrapDegrees(float a) {
        a %= 360.0f;
        if (a >= 180.0f) a -= 360.0f;
        if (a < -180.0f) a += 360.0f;
        return a;
    }
}
