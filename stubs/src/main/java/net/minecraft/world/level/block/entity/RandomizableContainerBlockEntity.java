// Stand-in for Minecraft 1.20.1 (not the real game): a container block entity whose contents come from a loot table when first opened.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BlockEntity {
    @Nullable protected ResourceLocation f_59605_;
    protected long f_59606_;
    /** what the container holds once its loot table was rolled */
    protected final java.util.List<net.minecraft.world.item.ItemStack> items = new java.util.ArrayList<>();
    /** rolls a loot table with a seed into stacks; set by the host from the data files (standin.DataPacks) */
    public static java.util.function.BiFunction<ResourceLocation, Long, java.util.List<net.minecraft.world.item.ItemStack>> lootRoller;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    /** As when a player first opens it: rolls the loot table into the items once, then forgets the table. */
    public java.util.List<net.minecraft.world.item.ItemStack> unpackLootTable() {
        if (f_59605_ != null && lootRoller != null) {
            items.addAll(lootRoller.apply(f_59605_, f_59606_));
            f_59605_ = null;
            m_6596_();
        }
        return items;
    }

    public static void m_222766_(BlockGetter level, RandomSource random, BlockPos pos, ResourceLocation table) {
        if (level.m_7702_(pos) instanceof RandomizableContainerBlockEntity c) c.m_59626_(table, random.m_188505_());
    }
    public void m_59626_(ResourceLocation table, long seed) { this.f_59605_ = table; this.f_59606_ = seed; m_6596_(); }
    @Nullable public ResourceLocation lootTable() { return f_59605_; }
    public long lootTableSeed() { return f_59606_; }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        f_59605_ = tag.m_128441_("LootTable") ? new ResourceLocation(tag.m_128461_("LootTable")) : null;
        f_59606_ = tag.m_128454_("LootTableSeed");
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (f_59605_ != null) {
            tag.m_128359_("LootTable", f_59605_.toString());
            if (f_59606_ != 0) tag.m_128356_("LootTableSeed", f_59606_);
        }
    }
}
