// Stand-in for Minecraft 1.20.1 (not the real game): an effect applied for a duration at an amplifier.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    /** Duration that never runs out. */
    public static final int INFINITE_DURATION = -1;

    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect) { this(effect, 0, 0); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }
    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect getEffect() { return effect; }
    public int m_19564_() { return amplifier; }
    public boolean isVisible() { return visible; }

    /** Merges a newly added instance: a higher amplifier or a longer duration wins. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // A weaker effect with a longer duration is dropped here, while Minecraft keeps it as a
        // hidden effect that takes over when the stronger one runs out.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && longer(other.duration, duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }

    private static boolean longer(int a, int b) {
        if (a == INFINITE_DURATION) return b != INFINITE_DURATION;
        return b != INFINITE_DURATION && a > b;
    }

    /** One tick: runs the effect's action when due and counts down. Returns false when it ran out. */
    public boolean tick(LivingEntity entity) {
        if (duration == INFINITE_DURATION || duration > 0) {
            if (effect.isDurationEffectTick(duration, amplifier)) effect.applyEffectTick(entity, amplifier);
            if (duration != INFINITE_DURATION) duration--;
        }
        return duration == INFINITE_DURATION || duration > 0;
    }

    public net.minecraft.nbt.CompoundTag save(net.minecraft.nbt.CompoundTag tag) {
        net.minecraft.resources.ResourceLocation id = MobEffects.idOf(effect);
        // The effect is saved by name under Id here, while Minecraft 1.20.1 stores its numeric
        // registry id there, with Forge adding the name under a separate key.
        tag.m_128359_("Id", id == null ? "" : id.toString());
        tag.m_128405_("Amplifier", amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        tag.m_128379_("ShowIcon", showIcon);
        return tag;
    }

    public static MobEffectInstance load(net.minecraft.nbt.CompoundTag tag) {
        MobEffect effect = MobEffects.byId(tag.m_128461_("Id"));
        if (effect == null) return null;
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128451_("Amplifier"),
                tag.m_128471_("Ambient"), tag.m_128471_("ShowParticles"), tag.m_128471_("ShowIcon"));
    }

    @Override public int compareTo(MobEffectInstance o) { return Integer.compare(o.duration, duration); }

    @Override public boolean equals(Object o) {
        return o instanceof MobEffectInstance m && m.effect == effect && m.duration == duration && m.amplifier == amplifier
                && m.ambient == ambient;
    }
    @Override public int hashCode() { return effect.hashCode() * 31 * 31 + duration * 31 + amplifier; }
    @Override public String toString() { return effect.getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
