/*
 * Per-boss-type hooks that ArenaManager calls at reset, victory, join, leave, each sealed tick and
 * dome enforcement. Every hook has a no-op or permissive default, so an implementation overrides
 * only what it needs. Types sit in a shared static registry by id. get returns a fallback with
 * default behaviour when an id is unregistered.
 */
package com.dorbefen.wannaboss.core.arena;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public interface ArenaType {

    ResourceLocation id();

    default void onReset(ServerLevel level, ArenaInstance arena) {
    }

    default void onVictory(ServerLevel level, ArenaInstance arena) {
    }

    default boolean allowJoinMidFight(ArenaInstance arena, ServerPlayer player) {
        return true;
    }

    default void onJoin(ServerLevel level, ArenaInstance arena, ServerPlayer player) {
    }

    default void onLeave(ServerLevel level, ArenaInstance arena, ServerPlayer player) {
    }

    default void tick(ServerLevel level, ArenaInstance arena) {
    }

    default boolean customDome() {
        return false;
    }

    default void enforceDome(ServerLevel level, ArenaInstance arena, ServerPlayer player) {
    }

    default long cooldownTicks() {
        return 0;
    }

    /**
     * Plain map; registering a second type with the same id replaces the first.
     */
    Map<ResourceLocation, ArenaType> REGISTRY = new HashMap<>();

    static void register(ArenaType type) {
        REGISTRY.put(type.id(), type);
    }

    static ArenaType get(ResourceLocation id) {
        return REGISTRY.getOrDefault(id, Fallback.INSTANCE);
    }

    final class Fallback implements ArenaType {
        static final Fallback INSTANCE = new Fallback();

        @Override
        public ResourceLocation id() {
            return ResourceLocation.fromNamespaceAndPath("wannaboss", "unknown");
        }
    }
}
