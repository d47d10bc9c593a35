// Stand-in for Minecraft 1.20.1 (not the real game): which attributes each living entity type gets.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        put(EntityType.f_20501_, net.minecraft.world.entity.monster.Zombie.createAttributes().m_22265_());
        put(EntityType.f_20529_, net.minecraft.world.entity.LivingEntity.createLivingAttributes().m_22265_());
        put(EntityType.PLAYER, net.minecraft.world.entity.player.Player.createAttributes().m_22265_());
    }

    /** Called for vanilla types here and by Forge's EntityAttributeCreationEvent for the mod's types. */
    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    public static AttributeSupplier getSupplier(EntityType<?> type) { return SUPPLIERS.get(type); }

    public static boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type); }
}
