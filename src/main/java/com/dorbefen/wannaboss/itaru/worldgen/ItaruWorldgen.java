/*
 * Holds the deferred registers for the Crow's Rest structure type and its piece type under the
 * "wannaboss" namespace, and attaches both to the mod event bus in register so their entries are
 * created when the registry events fire.
 */
package com.dorbefen.wannaboss.itaru.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Registries for Itaru's world content. */
public final class ItaruWorldgen {
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, "wannaboss");
    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.f_256786_, "wannaboss");

    /**
     * The outer supplier returns a lambda that is itself the StructureType, whose single method
     * hands back the structure's codec.
     */
    public static final RegistryObject<StructureType<CrowsRestStructure>> CROWS_REST =
            STRUCTURE_TYPES.register("crows_rest", () -> () -> CrowsRestStructure.CODEC);

    public static final RegistryObject<StructurePieceType> CROWS_REST_PIECE =
            PIECES.register("crows_rest_piece", () -> CrowsRestPiece::new);

    private ItaruWorldgen() {}

    /**
     * Call with the mod event bus; until both registers are attached and the registry events run,
     * CROWS_REST and CROWS_REST_PIECE hold no value.
     */
    public static void register(IEventBus bus) {
        STRUCTURE_TYPES.register(bus);
        PIECES.register(bus);
    }
}
