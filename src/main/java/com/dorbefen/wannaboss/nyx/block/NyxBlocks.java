/*
 * Fills three deferred registers under the wannaboss namespace. Each block constant goes through
 * block(), which also registers a plain BlockItem under the same id, and the two block-entity
 * types are bound to the altar and brazier blocks. Every block starts from
 * ProtectedBlock.protectedProps() and differs in map colour, sound, a per-state int given to
 * m_60953_, and a few flags. The suppliers run only once the registries fill, which needs
 * register(modBus) to have attached all three registers to the mod event bus first.
 */
package com.dorbefen.wannaboss.nyx.block;

import com.dorbefen.wannaboss.core.block.ProtectedBlock;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** All of NYX's blocks, their items and their block entities. */
public final class NyxBlocks {

    private NyxBlocks() {}

    /**
     * All three registers share the wannaboss namespace, so an id like nightstone becomes
     * wannaboss:nightstone.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "wannaboss");
    public static final DeferredRegister<Item> BLOCK_ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wannaboss");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "wannaboss");

    /**
     * Registers the block, then an item under the same id. The item supplier calls block.get()
     * only when it runs, so it needs the block to be registered before items are built. Every
     * block constant in this class goes through here, so each one gets a default BlockItem with
     * empty Item.Properties.
     */
    private static RegistryObject<Block> block(String id, Supplier<Block> supplier) {
        RegistryObject<Block> block = BLOCKS.register(id, supplier);
        BLOCK_ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * A plain protected block with no m_60953_ value and no extra callback.
     */
    public static final RegistryObject<Block> NIGHTSTONE = block("nightstone",
            () -> new ProtectedBlock(ProtectedBlock.protectedProps()
                    .m_284180_(MapColor.f_283927_).m_60918_(SoundType.f_154679_)));

    /**
     * The m_60953_ lambda gives a fixed value for every state: 4 here, and 7, 11, 2, 5 and 12 on
     * later blocks.
     */
    public static final RegistryObject<Block> NIGHTSTONE_INLAY = block("nightstone_inlay",
            () -> new ProtectedBlock(ProtectedBlock.protectedProps()
                    .m_284180_(MapColor.f_283942_)
                    .m_60918_(SoundType.f_154679_)
                    .m_60953_(state -> 4)));

    public static final RegistryObject<Block> NIGHTSTONE_TRACE = block("nightstone_trace",
            () -> new ProtectedBlock(ProtectedBlock.protectedProps()
                    .m_284180_(MapColor.f_283869_)
                    .m_60918_(SoundType.f_154679_)));

    /**
     * The second constructor argument is a callback taking state, level, pos and random. It spawns
     * a particle on about 1 in 60 calls, just above the top face at y + 1.02, at a random x and z,
     * drifting up at 0.012.
     */
    public static final RegistryObject<Block> STARLIT_NIGHTSTONE = block("starlit_nightstone",
            () -> new ProtectedBlock(ProtectedBlock.protectedProps()
                    .m_284180_(MapColor.f_283743_)
                    .m_60918_(SoundType.f_154679_)
                    .m_60953_(state -> 7),
                    (state, level, pos, random) -> {
                        if (random.m_188503_(60) == 0) {
                            level.m_7106_(ParticleTypes.f_123810_,
                                    pos.m_123341_() + random.m_188500_(),
                                    pos.m_123342_() + 1.02,
                                    pos.m_123343_() + random.m_188500_(),
                                    0.0, 0.012, 0.0);
                        }
                    }));

    public static final RegistryObject<Block> VIGIL_RIM = block("vigil_rim",
            () -> new ProtectedBlock(ProtectedBlock.protectedProps()
                    .m_284180_(MapColor.f_283927_)
                    .m_60918_(SoundType.f_154680_)));

    /**
     * The altar, brazier, veil stone and moonbeam also call m_60955_(). VEIL_STONE and MOONBEAM
     * add m_60960_ and m_60971_ lambdas that return false for every position.
     */
    public static final RegistryObject<Block> SEAM_ALTAR = block("seam_altar",
            () -> new SeamAltarBlock(ProtectedBlock.protectedProps()
                    .m_284180_(MapColor.f_283942_)
                    .m_60918_(SoundType.f_154654_)
                    .m_60953_(state -> 11)
                    .m_60955_()));

    public static final RegistryObject<Block> STAR_BRAZIER = block("star_brazier",
            () -> new StarBrazierBlock(ProtectedBlock.protectedProps()
                    .m_284180_(MapColor.f_283906_)
                    .m_60918_(SoundType.f_56762_)
                    .m_60953_(state -> state.m_61143_(StarBrazierBlock.LIT) ? 14 : 3)
                    .m_60955_()));

    public static final RegistryObject<Block> VIGIL_MURAL = block("vigil_mural",
            () -> new MuralBlock(ProtectedBlock.protectedProps()
                    .m_284180_(MapColor.f_283927_)
                    .m_60918_(SoundType.f_154678_)
                    .m_60953_(state -> 2)));

    public static final RegistryObject<Block> VIGIL_INSCRIPTION =
            block("vigil_inscription",
            () -> new InscriptionBlock(ProtectedBlock.protectedProps()
                    .m_284180_(MapColor.f_283927_)
                    .m_60918_(SoundType.f_154678_)
                    .m_60953_(state -> 5)));

    public static final RegistryObject<Block> VEIL_STONE = block("veil_stone",
            () -> new VeilStoneBlock(ProtectedBlock.protectedProps()
                    .m_284180_(MapColor.f_283927_)
                    .m_60918_(SoundType.f_154680_)
                    .m_60960_((state, level, pos) -> false)
                    .m_60971_((state, level, pos) -> false)
                    .m_60955_()));

    /**
     * The moonbeam adds m_60910_() and a third always-false predicate, m_60924_, on top of the
     * settings the veil stone uses.
     */
    public static final RegistryObject<Block> MOONBEAM = block("moonbeam",
            () -> new MoonbeamBlock(ProtectedBlock.protectedProps()
                    .m_284180_(MapColor.f_283808_)
                    .m_60918_(SoundType.f_154654_)
                    .m_60953_(state -> 12)
                    .m_60910_()
                    .m_60955_()
                    .m_60960_((state, level, pos) -> false)
                    .m_60971_((state, level, pos) -> false)
                    .m_60924_((state, level, pos) -> false)));

    /**
     * The type names only SEAM_ALTAR.get() as its block, and SeamAltarBlockEntity looks this type
     * up in its constructor, so it must be registered before any altar entity is built; null is
     * passed to m_58966_.
     */
    public static final RegistryObject<BlockEntityType<SeamAltarBlockEntity>> SEAM_ALTAR_BE =
            BLOCK_ENTITIES.register("seam_altar", () -> BlockEntityType.Builder
                    .m_155273_(SeamAltarBlockEntity::new, SEAM_ALTAR.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<StarBrazierBlockEntity>> STAR_BRAZIER_BE =
            BLOCK_ENTITIES.register("star_brazier", () -> BlockEntityType.Builder
                    .m_155273_(StarBrazierBlockEntity::new, STAR_BRAZIER.get()).m_58966_(null));

    /**
     * Attaches the three registers to the mod event bus; without this none of the suppliers above
     * run and these RegistryObjects get no value.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }
}
