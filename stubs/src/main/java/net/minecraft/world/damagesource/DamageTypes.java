// Stand-in for Minecraft 1.20.1 (not the real game): keys of the vanilla damage types, with their built-in definitions and tags.
package net.minecraft.world.damagesource;

import java.util.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DamageTypes {
    private static final Map<ResourceKey<DamageType>, DamageType> BUILT_IN = new LinkedHashMap<>();

    public static final ResourceKey<DamageType> f_268464_ = key("player_attack", "player", 0.1f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> GENERIC = key("generic", "generic", 0f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill", "genericKill", 0f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world", "outOfWorld", 0f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> MAGIC = key("magic", "magic", 0f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic", "indirectMagic", 0f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack", "mob", 0.1f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile", "mob", 0.1f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> ARROW = key("arrow", "arrow", 0.1f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> FALL = key("fall", "fall", 0f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire", "inFire", 0.1f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire", "onFire", 0f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> LAVA = key("lava", "lava", 0.1f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> DROWN = key("drown", "drown", 0f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> IN_WALL = key("in_wall", "inWall", 0f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> WITHER = key("wither", "wither", 0f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion", "explosion", 0.1f, DamageScaling.ALWAYS);
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion", "explosion.player", 0.1f, DamageScaling.ALWAYS);
    public static final ResourceKey<DamageType> THORNS = key("thorns", "thorns", 0.1f, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER);

    static {
        // built-in contents of the vanilla tags the entity damage pipeline reads (DamageTypeTags holds the mod's own)
        net.minecraft.tags.DamageTypeTags.f_268738_.location();
        // Each tag here lists only types defined in this class, while Minecraft's tags of these
        // names hold more, such as cramming, starve and freeze in bypasses_armor.
        builtInTag("bypasses_armor", "on_fire", "in_wall", "drown", "generic", "wither", "fall", "magic", "indirect_magic",
                "out_of_world", "generic_kill");
        builtInTag("bypasses_shield", "#minecraft:bypasses_armor");
        builtInTag("bypasses_enchantments");
        builtInTag("is_projectile", "arrow", "mob_projectile");
        builtInTag("is_fire", "in_fire", "on_fire", "lava");
        builtInTag("is_fall", "fall");
        builtInTag("is_explosion", "explosion", "player_explosion");
        builtInTag("no_impact");
        builtInTag("no_anger");
    }

    private static ResourceKey<DamageType> key(String path, String msgId, float exhaustion, DamageScaling scaling) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
        // Every definition here keeps the hurt effect and default death message, while in
        // Minecraft fall uses the fall-variant death messages and the fire types, drown and thorns
        // have their own hurt effects.
        BUILT_IN.put(key, new DamageType(msgId, scaling, exhaustion));
        return key;
    }

    private static void builtInTag(String tag, String... members) {
        net.minecraft.tags.TagStore.addAll(vanillaTag(tag), java.util.Arrays.stream(members)
                .map(m -> m.startsWith("#") ? m : "minecraft:" + m).toArray(String[]::new));
    }

    /** The built-in definition of a vanilla damage type, for levels whose data does not define it. */
    public static DamageType builtIn(ResourceKey<DamageType> key) { return BUILT_IN.get(key); }

    public static Map<ResourceKey<DamageType>, DamageType> builtIns() { return Collections.unmodifiableMap(BUILT_IN); }

    /** The vanilla tag with this path, e.g. "bypasses_armor". */
    public static TagKey<DamageType> vanillaTag(String path) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", path));
    }
}
