// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): an entity type: factory, size, flags; vanilla types register themselves.
package net.minecraft.world.entity;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = register("item",
            Builder.<net.minecraft.world.entity.item.ItemEntity>m_20704_(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC).m_20699_(0.25f, 0.25f).m_20702_(6).m_20717_(20));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb",
            Builder.<ExperienceOrb>m_20704_(ExperienceOrb::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20702_(6).m_20717_(20));
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20501_ = register("zombie",
            Builder.<net.minecraft.world.entity.monster.Zombie>m_20704_(net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER).m_20699_(0.6f, 1.95f).m_20702_(8));
    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> f_20529_ = register("armor_stand",
            Builder.<net.minecraft.world.entity.decoration.ArmorStand>m_20704_(net.minecraft.world.entity.decoration.ArmorStand::new, MobCategory.MISC).m_20699_(0.5f, 1.975f).m_20702_(10));
    public static final EntityType<Marker> f_147036_ = register("marker",
            Builder.<Marker>m_20704_(Marker::new, MobCategory.MISC).m_20699_(0f, 0f).m_20702_(0));
    public static final EntityType<net.minecraft.world.entity.projectile.ThrownEnderpearl> ENDER_PEARL = register("ender_pearl",
            Builder.<net.minecraft.world.entity.projectile.ThrownEnderpearl>m_20704_(net.minecraft.world.entity.projectile.ThrownEnderpearl::new, MobCategory.MISC).m_20699_(0.25f, 0.25f).m_20702_(4).m_20717_(10));
    /**
     * No m_20716_ is called here, so PLAYER.canSerialize() returns true in this stub. The game's
     * player type is built with disableSaving, so it reports false there.
     */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player",
            Builder.<net.minecraft.world.entity.player.Player>createNothing(MobCategory.MISC).noSummon().m_20699_(0.6f, 1.8f).m_20702_(32).m_20717_(2));

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, new ResourceLocation("minecraft", id), builder.m_20712_(id));
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean serialize, summon, fireImmune;
    private final int clientTrackingRange, updateInterval;
    private final String builtId;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, boolean serialize, boolean summon, boolean fireImmune,
                      EntityDimensions dimensions, int clientTrackingRange, int updateInterval, String builtId) {
        this.factory = factory;
        this.category = category;
        this.serialize = serialize;
        this.summon = summon;
        this.fireImmune = fireImmune;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.builtId = builtId;
    }

    /** A new entity of this type in the level (not yet added to it), or null if the type cannot be made. */
    @Nullable public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }

    /** Builds an entity from saved NBT (the "id" names the type), as /summon and loading do. */
    public static Optional<Entity> create(CompoundTag tag, Level level) {
        return byString(tag.m_128461_("id")).map(t -> t.m_20615_(level)).map(e -> { e.load(tag); return (Entity) e; });
    }

    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        return rl == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(rl) ? Optional.empty() : Optional.of(BuiltInRegistries.ENTITY_TYPE.get(rl));
    }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.m_7981_(type); }

    public EntityDimensions getDimensions() { return dimensions; }
    public boolean canSerialize() { return serialize; }
    public boolean fireImmune() { return fireImmune; }

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return BuiltInRegistries.ENTITY_TYPE.isInTag(tag, this); }

    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation id = getKey(this);
            descriptionId = id != null ? id.m_214296_("entity") : "entity." + builtId.replace(':', '.');
        }
        return descriptionId;
    }

    /**
     * Returns the full id, such as minecraft:zombie, or the built id if the type is not
     * registered. The game's version of this method returns only the path, such as zombie.
     */
    public String m_147048_() {
        ResourceLocation id = getKey(this);
        return id == null ? builtId : id.toString();
    }

    @Override public String toString() { return m_147048_(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean serialize = true, summon = true, fireImmune;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6f, 1.8f);
        private int clientTrackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>(null, category); }

        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        public Builder<T> m_20716_() { serialize = false; return this; }
        public Builder<T> noSummon() { summon = false; return this; }
        public Builder<T> m_20719_() { fireImmune = true; return this; }
        public Builder<T> m_20702_(int range) { clientTrackingRange = range; return this; }
        public Builder<T> m_20717_(int interval) { updateInterval = interval; return this; }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, serialize, summon, fireImmune, dimensions, clientTrackingRange, updateInterval, id);
        }
    }
}
