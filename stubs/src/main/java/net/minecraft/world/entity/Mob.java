// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): a mob: target, persistence, body control, the server AI step.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    private static final double SIMULATION_DISTANCE = 160.0;
    protected int f_21364_;
    private final BodyRotationControl bodyRotationControl;
    @Nullable private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;

    /**
     * Unlike the real Mob, only body rotation is built here, with no goal selectors, navigation,
     * sensing or look, move and jump controls.
     */
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.bodyRotationControl = this.m_7560_();
        if (level != null && !level.f_46443_) this.m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.createLivingAttributes().m_22268_(Attributes.f_22277_, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected BodyRotationControl m_7560_() { return new BodyRotationControl(this); }
    protected void m_8099_() {}

    // ------------------------------------------------------------------ target

    @Nullable public LivingEntity m_5448_() { return target; }

    public void m_6710_(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }

    // ------------------------------------------------------------------ persistence and despawning

    public void m_21530_() { persistenceRequired = true; }
    public boolean m_6785_(double distanceToClosestPlayer) { return true; }
    protected boolean m_6125_() { return false; }
    public boolean requiresCustomPersistence() { return m_20159_(); }

    /**
     * Despawn radii are fixed at 128 and 32 blocks here, where the real Mob takes them from its
     * type's category.
     */
    public void m_6043_() {
        if (m_9236_().m_46791_() == Difficulty.PEACEFUL && m_6125_()) {
            m_146870_();
            return;
        }
        if (persistenceRequired || requiresCustomPersistence()) {
            noActionTime = 0;
            return;
        }
        Player nearest = m_9236_().m_45930_(this, -1.0);
        if (nearest == null) return;
        double d = nearest.m_20280_(this);
        // This level ticks every entity; a real server would not tick one beyond its simulation
        // distance (10 chunks) at all, so such a mob is kept rather than despawned.
        if (d > SIMULATION_DISTANCE * SIMULATION_DISTANCE) return;
        if (d > 128.0 * 128.0 && m_6785_(d)) m_146870_();
        else if (noActionTime > 600 && f_19796_.m_188503_(800) == 0 && d > 32.0 * 32.0 && m_6785_(d)) m_146870_();
        else if (d < 32.0 * 32.0) noActionTime = 0;
    }

    // ------------------------------------------------------------------ interaction

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) return InteractionResult.PASS;
        return m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /**
     * This is always false here, where the real Mob allows a lead on any mob that is not leashed
     * already and is not an enemy.
     */
    public boolean m_6573_(Player player) { return false; }

    // ------------------------------------------------------------------ ticking

    @Override
    public void m_8119_() {
        // Here the tick runs this despawn check itself, where the real server level runs it before
        // ticking each entity.
        if (!m_9236_().f_46443_ && !m_213877_()) m_6043_();
        super.m_8119_();
    }

    @Override
    protected final void serverAiStep() {
        // Only the custom step follows here, where the real step also ticks sensing, goals,
        // navigation and the controls.
        noActionTime++;
        if (noAi) return;
        m_8024_();
    }

    protected void m_8024_() {}

    @Override
    protected float m_5632_(float bodyTarget, float walked) {
        bodyRotationControl.m_8121_();
        return walked;
    }

    @Override public int getExperienceReward() { return f_21364_; }

    // ------------------------------------------------------------------ saving

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) tag.m_128379_("NoAI", true);
        saveEquipment(tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
        loadEquipment(tag);
    }

    @Override
    protected void dropEquipment(java.util.List<ItemEntity> drops) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            net.minecraft.world.item.ItemStack stack = m_6844_(slot);
            if (!stack.m_41619_() && dropsEquipment) {
                drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 0.5, m_20189_(), stack.m_41777_()));
                m_8061_(slot, net.minecraft.world.item.ItemStack.f_41583_);
            }
        }
    }

    /** Whether worn and held items fall when the mob dies (vanilla: by drop chance; here all or nothing). */
    protected boolean dropsEquipment;
}
