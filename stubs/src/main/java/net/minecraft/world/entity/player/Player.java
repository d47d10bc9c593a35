// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): a player: inventory, abilities, cooldowns, experience, attacking, shields.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private static final Map<Pose, EntityDimensions> POSES = Map.of(
            Pose.STANDING, EntityDimensions.m_20395_(0.6f, 1.8f),
            Pose.SLEEPING, EntityDimensions.fixed(0.2f, 0.2f),
            Pose.FALL_FLYING, EntityDimensions.m_20395_(0.6f, 0.6f),
            Pose.SWIMMING, EntityDimensions.m_20395_(0.6f, 0.6f),
            Pose.SPIN_ATTACK, EntityDimensions.m_20395_(0.6f, 0.6f),
            Pose.CROUCHING, EntityDimensions.m_20395_(0.6f, 1.5f),
            Pose.DYING, EntityDimensions.fixed(0.2f, 0.2f));

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected int attackStrengthTicker;
    private final Map<Stat<?>, Integer> stats = new LinkedHashMap<>();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.setUUID(profile.getId());
        this.gameProfile = profile;
        this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0f);
        this.maxUpStep = 0.6f;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
                .add(Attributes.f_22283_).add(Attributes.LUCK);
    }

    // ------------------------------------------------------------------ accessors

    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public GameProfile m_36316_() { return gameProfile; }
    public abstract boolean m_7500_();
    @Override public abstract boolean m_5833_();
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    public Map<Stat<?>, Integer> stats() { return Collections.unmodifiableMap(stats); }

    /** Shows a line to the player: in chat, or above the hotbar when {@code overlay}. */
    public void m_5661_(Component message, boolean overlay) {}

    public void m_36246_(Stat<?> stat) { stats.merge(stat, 1, Integer::sum); }
    /** The pick-up animation and statistic for a collected item. */
    public void take(Entity item, int count) {}

    /**
     * Always true here; the game returns false when both players share a team that forbids
     * friendly fire.
     */
    public boolean m_7099_(Player other) { return true; }

    private int shownModelParts = 0x7F;
    public boolean m_36170_(PlayerModelPart part) { return (shownModelParts & part.getMask()) == part.getMask(); }

    // ------------------------------------------------------------------ equipment lives in the inventory

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand[0];
            default -> inventory.armor[slot.m_20749_()];
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = m_6844_(slot);
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand[0] = stack;
            default -> inventory.armor[slot.m_20749_()] = stack;
        }
        onEquipmentChanged(slot, old, stack);
    }

    @Override public Iterable<ItemStack> getArmorSlots() { return Arrays.asList(inventory.armor); }

    // ------------------------------------------------------------------ dropping items

    @Nullable public ItemEntity m_36176_(ItemStack stack, boolean randomly) { return drop(stack, randomly, false); }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean randomly, boolean withThrower) {
        if (stack.m_41619_()) return null;
        double y = m_20188_() - 0.3;
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), y, m_20189_(), stack);
        e.m_32010_(40);
        if (withThrower) e.setThrower(m_20148_());
        if (randomly) {
            float f = f_19796_.m_188501_() * 0.5f, g = f_19796_.m_188501_() * ((float) Math.PI * 2f);
            e.m_20334_(-Math.sin(g) * f, 0.2, Math.cos(g) * f);
        } else {
            float p = m_146909_() * ((float) Math.PI / 180f), yw = m_146908_() * ((float) Math.PI / 180f);
            double sp = Math.sin(p), cp = Math.cos(p), sy = Math.sin(yw), cy = Math.cos(yw);
            double r = f_19796_.m_188501_() * ((float) Math.PI * 2f), rr = 0.02 * f_19796_.m_188501_();
            e.m_20334_(-sy * cp * 0.3 + Math.cos(r) * rr, -sp * 0.3 + 0.1 + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.1,
                    cy * cp * 0.3 + Math.sin(r) * rr);
        }
        m_9236_().m_7967_(e);
        return e;
    }

    // ------------------------------------------------------------------ experience

    public void m_6756_(int amount) {
        experienceProgress += (float) amount / getXpNeededForNextLevel();
        totalExperience = Math.max(0, Math.min(totalExperience + amount, Integer.MAX_VALUE));
        while (experienceProgress < 0.0f) {
            float f = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0f + f / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0f;
            }
        }
        while (experienceProgress >= 1.0f) {
            experienceProgress = (experienceProgress - 1.0f) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0f;
            totalExperience = 0;
        }
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    @Override
    public int getExperienceReward() {
        // Ignores the keepInventory game rule, under which the game's players drop no experience.
        return m_5833_() ? 0 : Math.min(experienceLevel * 7, 100);
    }

    @Override protected boolean isAlwaysExperienceDropper() { return true; }

    // ------------------------------------------------------------------ flight and shields

    public void m_36321_() { setFallFlying(false); }

    /** A shield hit by an axe-like blow: it goes on cooldown for 5 seconds and is lowered. */
    public void m_36384_(boolean becauseOfAxe) {
        // Leaves out the game's bonus of 0.05 per level of the efficiency enchantment on the
        // disabling chance.
        float chance = 0.25f + (becauseOfAxe ? 0.75f : 0.0f);
        if (f_19796_.m_188501_() < chance) {
            cooldowns.m_41524_(Items.f_42740_, 100);
            m_5810_();
            if (m_9236_() instanceof net.minecraft.server.level.ServerLevel level) level.m_7605_(this, (byte) 30);
        }
    }

    @Override
    protected void hurtCurrentlyUsedShield(float amount) {
        // Accepts only the vanilla shield here, where Forge checks for the shield-block tool
        // action.
        if (!useItem.m_150930_(Items.f_42740_) || amount < 3.0f) return;
        int damage = 1 + (int) Math.floor(amount);
        InteractionHand hand = m_7655_();
        useItem.m_41622_(damage, this, p -> p.m_21190_(hand));
        if (useItem.m_41619_()) {
            m_21008_(hand, ItemStack.f_41583_);
            useItem = ItemStack.f_41583_;
            m_5810_();
        }
    }

    @Override
    protected void hurtArmor(DamageSource source, float amount) {
        if (amount <= 0.0f) return;
        int damage = Math.max(1, (int) (amount / 4.0f));
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            ItemStack s = m_6844_(slot);
            if (s.m_41720_() instanceof ArmorItem && !(source.m_269533_(tag("is_fire")) && s.m_41720_().m_41475_())) {
                s.m_41622_(damage, this, p -> p.broadcastBreakEvent(slot));
            }
        }
    }

    // ------------------------------------------------------------------ damage

    @Override
    public boolean m_6673_(DamageSource source) {
        // Fall, fire, freeze and drowning damage are never turned off by game rules here. The
        // abilities' invulnerable flag, which the game checks only in hurt, is folded in here.
        if (super.m_6673_(source)) return true;
        return abilities.invulnerable && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingAttackEvent(this, source, amount))) return false;
        if (isDeadOrDying()) return false;
        if (source.m_7986_()) {
            switch (m_9236_().m_46791_()) {
                case PEACEFUL -> amount = 0.0f;
                case EASY -> amount = Math.min(amount / 2.0f + 1.0f, amount);
                case HARD -> amount = amount * 3.0f / 2.0f;
                default -> {}
            }
        }
        if (amount == 0.0f) return false;
        return super.m_6469_(source, amount);
    }

    /** Swings at a target the way a left click does: attack damage, crits, knockback, the held item's hit hook. */
    public void attack(Entity target) {
        // Far plainer than the game: there is no enchantment damage or knockback, sweep, fire
        // aspect, exhaustion or climbing check for crits. A sprinting hit here always knocks back,
        // where the game also needs a charge above 0.9.
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        if (!target.m_6097_()) return;
        float damage = (float) m_21133_(Attributes.f_22281_);
        float scale = getAttackStrengthScale(0.5f);
        damage *= 0.2f + scale * scale * 0.8f;
        boolean crit = scale > 0.9f && f_19789_ > 0.0f && !m_20096_() && !m_20069_() && !m_21023_(net.minecraft.world.effect.MobEffects.f_19610_)
                && !m_20159_() && target instanceof LivingEntity && !isSprinting();
        if (crit) damage *= 1.5f;
        resetAttackStrengthTicker();
        if (damage <= 0.0f) return;
        Vec3 before = target.m_20184_();
        boolean hit = target.m_6469_(m_269291_().m_269075_(this), damage);
        if (!hit) return;
        if (isSprinting() && target instanceof LivingEntity le) {
            le.m_147240_(0.5, Math.sin(m_146908_() * ((float) Math.PI / 180f)), -Math.cos(m_146908_() * ((float) Math.PI / 180f)));
            m_20256_(m_20184_().m_82542_(0.6, 1.0, 0.6));
            setSprinting(false);
        }
        if (target instanceof net.minecraft.server.level.ServerPlayer && target.f_19864_) target.m_20256_(before);
        setLastHurtMob(target);
        ItemStack held = m_21205_();
        if (!held.m_41619_() && target instanceof LivingEntity le) {
            held.hurtEnemy(le, this);
            if (held.m_41619_()) m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    public float getCurrentItemAttackStrengthDelay() { return (float) (1.0 / m_21133_(Attributes.f_22283_) * 20.0); }
    public float getAttackStrengthScale(float partial) {
        return Math.max(0.0f, Math.min(1.0f, (attackStrengthTicker + partial) / getCurrentItemAttackStrengthDelay()));
    }
    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    // ------------------------------------------------------------------ ticking and pose

    @Override
    public void m_8119_() {
        f_19794_ = m_5833_();
        if (m_5833_()) setOnGround(false);
        super.m_8119_();
        cooldowns.tick();
        attackStrengthTicker++;
        inventory.tick();
        updatePlayerPose();
    }

    protected void updatePlayerPose() {
        Pose pose;
        // Picks from four poses with no headroom check. The game also sets sleeping, swimming and
        // spin-attack poses, and falls back to crouching or swimming when a pose does not fit.
        if (isDeadOrDying()) pose = Pose.DYING;
        else if (m_21255_()) pose = Pose.FALL_FLYING;
        else if (m_6144_() && !abilities.f_35935_) pose = Pose.CROUCHING;
        else pose = Pose.STANDING;
        if (m_20089_() != pose) setPose(pose);
    }

    @Override public EntityDimensions m_6972_(Pose pose) { return POSES.getOrDefault(pose, POSES.get(Pose.STANDING)); }

    @Override
    protected float getEyeHeight(Pose pose, EntityDimensions dims) {
        return switch (pose) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.4f;
            case CROUCHING -> 1.27f;
            default -> 1.62f;
        };
    }

    @Override public double getMyRidingOffset() { return -0.35; }
    @Override protected boolean isControlledByLocalInstance() { return false; }

    // ------------------------------------------------------------------ death

    @Override
    protected void dropEquipment(List<ItemEntity> drops) {
        // Ignores keepInventory and keeps curse-of-vanishing items, which the game destroys before
        // its player drops everything.
        for (ItemStack s : inventory.takeAll()) {
            ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), s);
            e.m_32010_(40);
            drops.add(e);
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (isDeadFlag()) {
            // Always pushes straight up; given a damage source, the game also pushes 0.1 sideways
            // along the hurt direction.
            m_20334_(0.0, 0.1, 0.0);
            m_20095_();
        }
    }

    // ------------------------------------------------------------------ saving

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.selected);
        tag.m_128350_("XpP", experienceProgress);
        tag.m_128405_("XpLevel", experienceLevel);
        tag.m_128405_("XpTotal", totalExperience);
        abilities.addSaveData(tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.load(tag.m_128437_("Inventory", 10));
        inventory.selected = tag.m_128451_("SelectedItemSlot");
        experienceProgress = tag.m_128457_("XpP");
        experienceLevel = tag.m_128451_("XpLevel");
        totalExperience = tag.m_128451_("XpTotal");
        abilities.loadSaveData(tag);
    }
}
