/*
 * Builds three deferred registers under the wannaboss namespace and fills them through static
 * fields. block() registers each block together with a plain BlockItem of the same id. ALTAR_BE
 * ties the altar block entity type to the ALTAR block. The fields are created in declaration order
 * when the class loads. Their suppliers run only during registry events, after register(bus) has
 * attached all three registers. Most blocks use ProtectedBlock.protectedProps; the paper lantern
 * uses ordinary properties with strength 0.5.
 */
package com.dorbefen.wannaboss.itaru.block;

import com.dorbefen.wannaboss.core.block.ProtectedBlock;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 本模块的方块、方块物品与方块实体注册表。每个方块都会同时注册同名的方块物品。
 */
public final class ItaruBlocks {
    private ItaruBlocks() {}

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "wannaboss");
    public static final DeferredRegister<Item> BLOCK_ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wannaboss");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "wannaboss");

    private static RegistryObject<Block> block(String id, Supplier<Block> s) {
        RegistryObject<Block> b = BLOCKS.register(id, s);
        // b.get() is deferred into the item supplier, which works because the block registry fills
        // before items are registered.
        BLOCK_ITEMS.register(id, () -> new BlockItem(b.get(), new Item.Properties()));
        return b;
    }

    /** 灰瓦。 */
    public static final RegistryObject<Block> ASHEN_TILE = block("ashen_tile", () ->
            new ProtectedBlock(ProtectedBlock.protectedProps().m_284180_(MapColor.f_283927_).m_60918_(SoundType.f_154680_)));
    /** 发微光（亮度 3）的余烬瓦。 */
    public static final RegistryObject<Block> EMBER_TILE = block("ember_tile", () ->
            new ProtectedBlock(ProtectedBlock.protectedProps().m_284180_(MapColor.f_283909_).m_60918_(SoundType.f_56721_).m_60953_(s -> 3)));
    /** 骨瓦。 */
    public static final RegistryObject<Block> BONE_TILE = block("bone_tile", () ->
            new ProtectedBlock(ProtectedBlock.protectedProps().m_284180_(MapColor.f_283942_).m_60918_(SoundType.f_56724_)));
    /** 发光玻璃（亮度 12），偶尔在顶面飘出粒子。 */
    public static final RegistryObject<Block> EYE_GLASS = block("eye_glass", () ->
            new ProtectedBlock(ProtectedBlock.protectedProps().m_284180_(MapColor.f_283816_).m_60918_(SoundType.f_56744_).m_60953_(s -> 12),
                    (s, l, p, r) -> {
                        // When invoked, there is a 1-in-40 chance of spawning one particle at a
                        // random x/z over the top face. It appears 1.02 above the block's base and
                        // drifts upward at 0.01.
                        if (r.m_188503_(40) == 0) {
                            l.m_7106_(ParticleTypes.f_175834_,
                                    p.m_123341_() + r.m_188500_(), p.m_123342_() + 1.02, p.m_123343_() + r.m_188500_(), 0, 0.01, 0);
                        }
                    }));

    /** 鸦檐石块。 */
    public static final RegistryObject<Block> CROW_PARAPET = block("crow_parapet", () ->
            new ProtectedBlock(ProtectedBlock.protectedProps().m_284180_(MapColor.f_283927_).m_60918_(SoundType.f_154680_)));
    /** 乌鸦栖架，不遮挡相邻面。 */
    public static final RegistryObject<Block> CROW_PERCH = block("crow_perch", () ->
            new ProtectedBlock(ProtectedBlock.protectedProps().m_284180_(MapColor.f_283913_).m_60918_(SoundType.f_244244_).m_60955_()));

    /** 莲花盆：点亮时亮度 11，否则 3。 */
    public static final RegistryObject<Block> LOTUS_BASIN = block("lotus_basin", () ->
            new LotusBasinBlock(ProtectedBlock.protectedProps().m_284180_(MapColor.f_283765_).m_60918_(SoundType.f_154654_)
                    .m_60953_(s -> s.m_61143_(LotusBasinBlock.LIT) ? 11 : 3)));

    /** 闭眼神坛。 */
    public static final RegistryObject<Block> ALTAR = block("altar_of_closed_eye", () ->
            new ClosedEyeAltarBlock(ProtectedBlock.protectedProps().m_284180_(MapColor.f_283927_).m_60918_(SoundType.f_154680_)
                    .m_60953_(s -> 6).m_60955_()));
    /** 纸灯笼：不受保护、易破坏，亮度 14。 */
    public static final RegistryObject<Block> PAPER_LANTERN = block("paper_lantern", () ->
            new PaperLanternBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283913_).m_60978_(0.5F).m_60918_(SoundType.f_56745_).m_60953_(s -> 14).m_60955_()));

    /** 藏身处壁画（亮度 2）。 */
    public static final RegistryObject<Block> MURAL = block("hideout_mural", () ->
            new HideoutMuralBlock(ProtectedBlock.protectedProps().m_284180_(MapColor.f_283927_).m_60918_(SoundType.f_154680_).m_60953_(s -> 2)));
    /** 藏身处 12 态铭文（亮度 4），右击按 {@code line} 显示对应行。 */
    public static final RegistryObject<Block> INSCRIPTION = block("hideout_inscription", () ->
            new HideoutInscriptionBlock(ProtectedBlock.protectedProps().m_284180_(MapColor.f_283927_).m_60918_(SoundType.f_154680_).m_60953_(s -> 4)));

    /**
     * ALTAR.get() sits inside the supplier, so the block already exists when the type is built;
     * the type is built with no data-fixer type.
     */
    public static final RegistryObject<BlockEntityType<ClosedEyeAltarBlockEntity>> ALTAR_BE =
            BLOCK_ENTITIES.register("altar_of_closed_eye", () ->
                    BlockEntityType.Builder.m_155273_(ClosedEyeAltarBlockEntity::new, ALTAR.get()).m_58966_(null));

    /**
     * Attaches all three registers to the given bus; until this runs and their events fire, none
     * of the RegistryObject fields have anything to resolve to.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        BLOCK_ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }
}
