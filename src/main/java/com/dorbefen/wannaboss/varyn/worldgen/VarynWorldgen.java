/*
 * Two deferred registers, one for structure types and one for structure piece types, both under
 * the "wannaboss" namespace, expose the drowned seal entries as registry objects; register must be
 * given the mod event bus before either entry can resolve.
 */
package com.dorbefen.wannaboss.varyn.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the drowned seal structure type and its piece type.
 */
public final class VarynWorldgen {
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
        DeferredRegister.create(Registries.f_256938_, "wannaboss");
    public static final DeferredRegister<StructurePieceType> PIECES =
        DeferredRegister.create(Registries.f_256786_, "wannaboss");

    /**
     * The outer lambda supplies the StructureType, and the inner one is that type, returning the
     * structure's codec.
     */
    public static final RegistryObject<StructureType<DrownedSealStructure>> DROWNED_SEAL =
        STRUCTURE_TYPES.register("drowned_seal", () -> () -> DrownedSealStructure.CODEC);
    public static final RegistryObject<StructurePieceType> DROWNED_SEAL_PIECE =
        PIECES.register("drowned_seal_piece", () -> DrownedSealPiece::new);

    private VarynWorldgen() {}

    /**
     * DrownedSealStructure reads its type through DROWNED_SEAL.get(), which resolves only once
     * this has attached the registers to the bus.
     */
    public static void register(IEventBus modBus) {
        STRUCTURE_TYPES.register(modBus);
        PIECES.register(modBus);
    }
}
