/*
 * Supplies rendering for the Regalia armor pieces. extensions pairs a rig chosen by armor type
 * with a new Animator inside RigArmorExtensions. On each pose call the Animator sets the cloak,
 * veil and shard parts from RegaliaMotion, using entity age and walk amount. glow maps each glow
 * group's name to a brightness for the same age. The parts are looked up from the first model
 * passed to pose and reused after that.
 */
package com.dorbefen.wannaboss.nyx.client;

import com.dorbefen.wannaboss.core.client.armor.ArmorAnimator;
import com.dorbefen.wannaboss.core.client.armor.RigArmorExtensions;
import com.dorbefen.wannaboss.core.client.armor.RigArmorModel;
import com.dorbefen.wannaboss.core.rig.RigSpec;
import com.dorbefen.wannaboss.nyx.rig.RegaliaArmorRigs;
import com.dorbefen.wannaboss.nyx.rig.RegaliaMotion;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Client extension for the Regalia armor: each piece renders its own rig, with the cloak, veils
 * and shards animated and the glow groups pulsing.
 */
public final class RegaliaArmorClient {
    private RegaliaArmorClient() {}

    /** The client extension for a Regalia armor piece. */
    public static IClientItemExtensions extensions(ArmorItem item) {
        // The rig is chosen by a supplier from the item's armor type, and each extension gets its
        // own Animator with its own cached parts.
        return new RigArmorExtensions(() -> spec(item.m_266204_()), new Animator());
    }

    static RigSpec spec(ArmorItem.Type type) {
        // A switch expression over the enum must cover every constant, so a new armor type would
        // fail to compile here until it is given a rig.
        return switch (type) {
            case HELMET -> RegaliaArmorRigs.DIADEM;
            case CHESTPLATE -> RegaliaArmorRigs.MANTLE;
            case LEGGINGS -> RegaliaArmorRigs.GREAVES;
            case BOOTS -> RegaliaArmorRigs.SANDALS;
        };
    }

    static final class Animator implements ArmorAnimator {
        private boolean bound;
        private ModelPart cloak, veilFront, veilR, veilL;
        private final ModelPart[] shards = new ModelPart[RegaliaArmorRigs.SHARDS.length];
        /**
         * A scratch buffer that RegaliaMotion.shard fills with one shard's x, y and z, reused for
         * each shard so no array is allocated per frame.
         */
        private final float[] at = new float[3];

        @Override
        public void pose(RigArmorModel model, LivingEntity entity, ItemStack stack,
                         HumanoidModel<?> vanilla, float ageInTicks) {
            // look the animated parts up once
            if (!bound) {
                cloak = model.part("cloak");
                veilFront = model.part("veil_front");
                veilR = model.part("veil_r");
                veilL = model.part("veil_l");
                // Any part missing from the rig stays null and is skipped below, so a rig without
                // a cloak or veil still renders.
                for (int i = 0; i < shards.length; i++) shards[i] = model.part(RegaliaArmorRigs.SHARDS[i]);
                bound = true;
            }
            // The walk amount is interpolated with the current partial tick so the cloth motion
            // stays smooth between ticks.
            float walk = entity.f_267362_.m_267711_(Minecraft.m_91087_().m_91296_());
            if (cloak != null) cloak.f_104203_ = RegaliaMotion.cloak(ageInTicks, walk,
                    vanilla.f_102817_, vanilla.f_102609_);
            // The front veil follows two rotations taken from the vanilla model along with age and
            // walk.
            if (veilFront != null) veilFront.f_104203_ = RegaliaMotion.veilFront(
                    vanilla.f_102813_.f_104203_, vanilla.f_102814_.f_104203_, ageInTicks, walk);
            // The side veils share one motion, with the last argument mirroring it: 1 for the
            // right side and -1 for the left.
            if (veilR != null) veilR.f_104205_ = RegaliaMotion.veilSide(ageInTicks, walk, 1f);
            if (veilL != null) veilL.f_104205_ = RegaliaMotion.veilSide(ageInTicks, walk, -1f);
            // each shard's position and spin
            for (int i = 0; i < shards.length; i++) {
                ModelPart s = shards[i];
                if (s == null) continue;
                // The shard's position comes back through the buffer, and its spin is computed
                // separately for the same index and age.
                RegaliaMotion.shard(i, ageInTicks, at);
                s.f_104200_ = at[0]; s.f_104201_ = at[1]; s.f_104202_ = at[2];
                s.f_104204_ = RegaliaMotion.shardSpin(i, ageInTicks);
            }
        }

        /** Glow per group; the two star groups pulse half a cycle apart. */
        @Override
        public float glow(RigArmorModel model, int group, LivingEntity entity, ItemStack stack,
                          float ageInTicks) {
            // The group index is resolved to a name through the model's group list, and any
            // unnamed group glows at a constant 1.
            return switch (model.groups()[group]) {
                case "stars_a" -> RegaliaMotion.stars(ageInTicks, 0f);
                // An offset of π puts stars_b half a cycle behind stars_a, so one group brightens
                // as the other dims.
                case "stars_b" -> RegaliaMotion.stars(ageInTicks, 3.1415927F);
                case "gem" -> RegaliaMotion.gem(ageInTicks);
                case "moon" -> RegaliaMotion.moon(ageInTicks);
                case "shards" -> RegaliaMotion.shards(ageInTicks);
                default -> 1f;
            };
        }
    }
}
