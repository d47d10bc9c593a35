// Stand-in for Minecraft 1.20.1 (not the real game): a creative tab: title, icon and a generator that lists its items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private ItemStack icon;
    private List<ItemStack> displayItems = List.of();

    CreativeModeTab(Builder b) {
        this.displayName = b.title;
        this.iconGenerator = b.icon;
        this.displayItemsGenerator = b.generator;
    }

    public static Builder builder() { return new Builder(); }

    /** buildContents: runs the generator; listing the same stack twice is an error, as in the game. */
    public void m_269498_(ItemDisplayParameters params) {
        List<ItemStack> out = new ArrayList<>();
        displayItemsGenerator.accept(params, stack -> {
            if (stack.m_41613_() != 1) throw new IllegalArgumentException("one item per stack here");
            for (ItemStack s : out) {
                if (ItemStack.isSameItemSameTags(s, stack)) {
                    throw new IllegalStateException(stack + " is listed twice in the tab " + displayName.getString());
                }
            }
            out.add(stack);
        });
        this.displayItems = Collections.unmodifiableList(out);
    }

    /** getDisplayItems: what the last buildContents listed. */
    public Collection<ItemStack> m_260957_() { return displayItems; }

    public boolean contains(ItemStack stack) {
        for (ItemStack s : displayItems) if (ItemStack.isSameItemSameTags(s, stack)) return true;
        return false;
    }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (p, o) -> {};

        /** title */
        public Builder m_257941_(Component title) { this.title = title; return this; }
        /** icon */
        public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        /** build */
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output out);
    }

    /** What the tab is being built for: the enabled features, operator rights and the registries. */
    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, RegistryAccess holders) {
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        /** accept(ItemStack) */
        default void m_246342_(ItemStack stack) { accept(stack); }

        /** accept(ItemLike) */
        default void m_246326_(ItemLike item) { accept(new ItemStack(item)); }
    }
}
