package com.dorbefen.wannaboss.core.client.armor;

import com.dorbefen.wannaboss.core.rig.RigSpec;

import java.util.function.Supplier;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a {@link RigSpec} as worn armor. The {@link RigArmorModel} is built
 * on first use and shared by every slot; each call prepares it for the
 * current wearer and slot.
 */
public final class RigArmorExtensions implements IClientItemExtensions {

    private final Supplier<RigSpec> spec;
    private final ArmorAnimator animator;
    /**
     * Built lazily, so the spec supplier is read only once. Every slot shares this instance, so
     * its state comes from the latest prepare call.
     */
    private RigArmorModel model;

    public RigArmorExtensions(Supplier<RigSpec> spec, ArmorAnimator animator) {
        this.spec = spec;
        this.animator = animator;
    }

    @Override
    public @NotNull HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                           EquipmentSlot slot, HumanoidModel<?> original) {
        if (model == null) {
            model = new RigArmorModel(spec.get(), animator);
        }
        // Must run before each render, because the shared model keeps only this wearer's and
        // slot's state.
        model.prepare(entity, stack, slot, original);
        return model;
    }
}
