// Stand-in for Minecraft 1.20.1 (not the real game): one instance of damage: its type, the entities behind it, where it came from.
package net.minecraft.world.damagesource;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;
    @Nullable private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 position) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Vec3 position) { this(type, null, null, position); }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) { this(type, entity, entity); }

    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    public Holder<DamageType> m_269150_() { return type; }
    public DamageType type() { return type.m_203334_(); }
    public String getMsgId() { return type().msgId(); }

    @Nullable public Entity m_7639_() { return causingEntity; }
    @Nullable public Entity m_7640_() { return directEntity; }
    public boolean isIndirect() { return causingEntity != directEntity; }

    /** Where the damage came from: the given position, else the direct entity's position. */
    @Nullable public Vec3 m_7270_() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.m_20182_() : null;
    }

    public boolean m_7986_() {
        return switch (type().scaling()) {
            case NEVER -> false;
            case WHEN_CAUSED_BY_LIVING_NON_PLAYER -> causingEntity instanceof LivingEntity && !(causingEntity instanceof Player);
            case ALWAYS -> true;
        };
    }

    public boolean m_276093_(ResourceKey<DamageType> key) { return type.m_203565_(key); }

    /** Tag test by the type's id (tag files plus the built-in vanilla contents). */
    public boolean m_269533_(TagKey<DamageType> tag) { return type.m_203656_(tag); }

    /** Same as {@link #m_269533_}, by the tag's Mojang name. */
    public boolean is(TagKey<DamageType> tag) { return m_269533_(tag); }

    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
