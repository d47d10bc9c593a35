package com.dorbefen.wannaboss.core.client.armor;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Drives a rig armor every frame: poses its bones and supplies the
 * per-group glow levels.
 *
 * <p>Pass {@link #STILL} for at-rest rigs.
 */
public interface ArmorAnimator {

    /** Pose the rig's bones. {@code vanilla} is the wearer's original armor model. */
    void pose(RigArmorModel model, LivingEntity entity, ItemStack stack,
              HumanoidModel<?> vanilla, float time);

    /** Glow level in {@code [0, 1]} for one glow group this frame. */
    float glow(RigArmorModel model, int group, LivingEntity entity, ItemStack stack, float time);

    /** Leaves the authored pose untouched and glows at full strength. */
    ArmorAnimator STILL = new ArmorAnimator() {
        @Override public void pose(RigArmorModel model, LivingEntity entity, ItemStack stack,
                                   HumanoidModel<?> vanilla, float time) {}
        // Returning 1 raises block light to 15. Every glow group then gets its own pass unless the
        // incoming block light is already 15.
        @Override public float glow(RigArmorModel model, int group, LivingEntity entity, ItemStack stack, float time) {
            return 1f;
        }
    };
}
