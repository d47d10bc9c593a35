/*
 * Creates deferred registers for blocks, their block items and block entity types, all in the
 * wannaboss namespace, and fills them from static field initializers. Most blocks go through
 * block(), which adds a BlockItem under the same id; GATE is registered straight on BLOCKS and so
 * gets no item. The altar's block entity type calls STARLOCK_ALTAR.get() inside its supplier, so
 * it relies on the block registry being filled first. Nothing is created until register(bus)
 * attaches all three registers to an event bus.
 */
package com.dorbefen.wannaboss.varyn.block;

import com.dorbefen.wannaboss.core.block.ProtectedBlock;

import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class VarynBlocks {

    /**
     * The register fields are declared before every entry field, and static initializers run top
     * to bottom, so BLOCKS and BLOCK_ITEMS exist before block() first uses them.
     */
    public static final DeferredRegister<Block>           BLOCKS        = DeferredRegister.create(ForgeRegistries.BLOCKS,            "wannaboss");
    public static final DeferredRegister<Item>            BLOCK_ITEMS   = DeferredRegister.create(ForgeRegistries.ITEMS,             "wannaboss");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "wannaboss");

    /**
     * The lambda passed to m_60953_ ignores the state and returns 9, so every altar state gets the
     * same value.
     */
    public static final RegistryObject<Block> STARLOCK_ALTAR = block("starlock_altar",
            () -> new StarlockAltarBlock(ProtectedBlock.protectedProps()
                    .m_284180_(MapColor.f_283927_)
                    .m_60918_(SoundType.f_154679_)
                    .m_60953_(s -> 9)
                    .m_60955_()));

    public static final RegistryObject<Block> SEAL_STONE = block("seal_stone",
            () -> new ProtectedBlock(ProtectedBlock.protectedProps()
                    .m_284180_(MapColor.f_283875_)
                    .m_60918_(SoundType.f_154679_)
                    .m_60953_(s -> 3)));

    /**
     * Mural and inscription share colour and sound settings and differ only in block class.
     */
    public static final RegistryObject<Block> DROWNED_MURAL = block("drowned_mural",
            () -> new DrownedMuralBlock(ProtectedBlock.protectedProps()
                    .m_284180_(MapColor.f_283947_)
                    .m_60918_(SoundType.f_56742_)));

    public static final RegistryObject<Block> DROWNED_INSCRIPTION = block("drowned_inscription",
            () -> new DrownedInscriptionBlock(ProtectedBlock.protectedProps()
                    .m_284180_(MapColor.f_283947_)
                    .m_60918_(SoundType.f_56742_)));

    // False-sky blocks; starstone variant 3 glows brighter than the others
    public static final RegistryObject<Block> STARSTONE = block("false_sky_starstone",
            () -> new StarstoneBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(3.0F, 6.0F)
                    .m_60918_(SoundType.f_154679_)
                    .m_60999_()
                    .m_60953_(s -> s.m_61143_(StarstoneBlock.VARIANT) == 3 ? 10 : 2)));

    /**
     * Returns 11 for every state; compare STARSTONE, where variant 3 maps to 10 and variants 0 to
     * 2 map to 2.
     */
    public static final RegistryObject<Block> SEAM = block("false_sky_seam",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283869_)
                    .m_60913_(3.0F, 6.0F).m_60918_(SoundType.f_154654_).m_60999_()
                    .m_60953_(s -> 11)));

    /**
     * No state-to-int lambda is given here, unlike STARSTONE and SEAM.
     */
    public static final RegistryObject<Block> METAL = block("false_sky_metal",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283818_)
                    .m_60913_(4.0F, 8.0F).m_60918_(SoundType.f_56725_).m_60999_()));

    // Gate: indestructible, no loot table and no block item
    public static final RegistryObject<Block> GATE = BLOCKS.register("false_sky_gate",
            () -> new GateVeilBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283869_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_()
                    .m_60910_()
                    .m_60955_()
                    .m_60918_(SoundType.f_154654_)
                    .m_60953_(s -> 12)
                    .m_278166_(PushReaction.BLOCK)));

    // === Cracked Mask ===
    public static final RegistryObject<Block> CRACKED_MASK = block("cracked_mask",
            () -> new CrackedMaskBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56725_).m_60955_()),
            new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());

    // === Seed of a New Star ===
    public static final RegistryObject<Block> SEED_OF_A_NEW_STAR = block("seed_of_a_new_star",
            () -> new NewStarSeedBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_)
                    .m_60978_(0.8F).m_60918_(SoundType.f_154654_)
                    .m_60953_(s -> 15).m_60955_().m_60910_()),
            new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC).m_41486_());

    /**
     * The builder call sits inside the supplier, so STARLOCK_ALTAR.get() runs only when block
     * entity types are registered, after blocks; calling it during class loading would find the
     * RegistryObject still empty. The altar is the only block listed as valid for this type.
     */
    public static final RegistryObject<BlockEntityType<StarlockAltarBlockEntity>> STARLOCK_BE =
            BLOCK_ENTITIES.register("starlock_altar", () ->
                    BlockEntityType.Builder.m_155273_(StarlockAltarBlockEntity::new,
                            STARLOCK_ALTAR.get()).m_58966_(null));

    private VarynBlocks() {}

    /**
     * Uses default Item.Properties; entries that need their own item settings, such as
     * CRACKED_MASK and SEED_OF_A_NEW_STAR, call the three-argument form.
     */
    private static RegistryObject<Block> block(String id, Supplier<Block> s) {
        return block(id, s, new Item.Properties());
    }

    private static RegistryObject<Block> block(String id, Supplier<Block> s,
                                               Item.Properties itemProps) {
        RegistryObject<Block> b = BLOCKS.register(id, s);
        // b.get() is deferred into the item supplier, which runs after blocks are registered; the
        // same itemProps instance is captured for that later call.
        BLOCK_ITEMS.register(id, () -> new BlockItem(b.get(), itemProps));
        // Only the block handle is returned; the item's RegistryObject is not kept.
        return b;
    }

    /**
     * All three registers must be attached; leaving one out means its RegistryObjects never
     * receive values.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        BLOCK_ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }
}
