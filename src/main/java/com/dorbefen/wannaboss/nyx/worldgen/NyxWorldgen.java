/*
 * Sets up two deferred registers under the wannaboss namespace, one for structure types and one
 * for structure piece types, each holding the Night Vigil's single entry. Neither entry exists
 * until register has attached both registers to the mod event bus.
 */
package com.dorbefen.wannaboss.nyx.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** The Night Vigil's structure and piece types. */
public final class NyxWorldgen {

    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, "wannaboss");

    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.f_256786_, "wannaboss");

    /**
     * The outer lambda is the registry supplier; the inner lambda is the StructureType itself,
     * whose only job is to hand back the structure's codec.
     */
    public static final RegistryObject<StructureType<NightVigilStructure>> NIGHT_VIGIL =
            STRUCTURE_TYPES.register("night_vigil", () -> () -> NightVigilStructure.CODEC);

    /**
     * NightVigilPiece::new binds to the (context, tag) constructor, which is how saved pieces are
     * read back from NBT.
     */
    public static final RegistryObject<StructurePieceType> NIGHT_VIGIL_PIECE =
            PIECES.register("night_vigil_piece", () -> NightVigilPiece::new);

    private NyxWorldgen() {}

    public static void register(IEventBus bus) {
        STRUCTURE_TYPES.register(bus);
        PIECES.register(bus);
    }
}
