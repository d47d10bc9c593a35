// Stand-in for Minecraft 1.20.1 (not the real game): a kind of block entity: how to make one and which blocks carry it.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = register("chest", Builder.m_155273_(ChestBlockEntity::new, Blocks.f_50087_));
    public static final BlockEntityType<BarrelBlockEntity> BARREL = register("barrel", Builder.m_155273_(BarrelBlockEntity::new, Blocks.f_50618_));
    public static final BlockEntityType<LecternBlockEntity> LECTERN = register("lectern", Builder.m_155273_(LecternBlockEntity::new, Blocks.f_50624_));
    public static final BlockEntityType<JukeboxBlockEntity> JUKEBOX = register("jukebox", Builder.m_155273_(JukeboxBlockEntity::new, Blocks.JUKEBOX));

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    /**
     * The game's constructor also takes the data-fixer type; this one keeps only the factory and
     * block set.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory; this.validBlocks = validBlocks;
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id, builder.m_58966_(null));
    }

    @Nullable
    public T m_155264_(BlockPos pos, BlockState state) { return factory.m_155267_(pos, state); }
    public boolean m_155262_(BlockState state) { return validBlocks.contains(state.m_60734_()); }
    @Nullable
    public static ResourceLocation m_58954_(BlockEntityType<?> type) { return BuiltInRegistries.BLOCK_ENTITY_TYPE.m_7981_(type); }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T m_155267_(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) { this.factory = factory; this.validBlocks = validBlocks; }

        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            // Set.of throws when a block is listed twice, where the game's immutable copy keeps
            // one of them.
            return new Builder<>(factory, Set.of(blocks));
        }
        /** The argument is the data-fixer type, which the stand-in does not use. */
        public BlockEntityType<T> m_58966_(@Nullable Object dataFixerType) { return new BlockEntityType<>(factory, validBlocks); }
    }
}
