/*
 * Registers the Lume armor's client rendering and spawns the lamp motes that drift from full-set
 * wearers. Each armor item gets extensions built from the rig chosen for its slot and from its own
 * Animator. Each render, the Animator poses the cape and two flaps from the walk amount and the
 * default humanoid pose, and picks a glow curve by group name. Separately, a client tick handler
 * runs over the players in the level and spawns mote sprites for those that pass a chain of gates.
 */
package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.core.client.armor.ArmorAnimator;
import com.dorbefen.wannaboss.core.client.armor.RigArmorExtensions;
import com.dorbefen.wannaboss.core.client.armor.RigArmorModel;
import com.dorbefen.wannaboss.core.client.fx.Fx;
import com.dorbefen.wannaboss.core.client.fx.SpriteSheet;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.rig.RigSpec;
import com.dorbefen.wannaboss.varyn.item.LumeArmorItem;
import com.dorbefen.wannaboss.varyn.item.VarynItems;
import com.dorbefen.wannaboss.varyn.rig.LumeArmorRigs;
import com.dorbefen.wannaboss.varyn.rig.LumeMotion;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side of the Lume armor: the rig-backed item extensions, an animator
 * that poses the cape and the two mantle flaps and drives the glow groups
 * through {@link LumeMotion}, and the lamp motes drifting from full-set
 * wearers. The cape reads the crouching and riding state of the
 * {@link HumanoidModel}; the flaps follow its legs.
 */
public final class LumeArmorClient {

    private LumeArmorClient() {}

    /** The lamp mote sprite. */
    static final SpriteSheet LAMP_MOTE = SpriteSheet.strip(
            VarynFxClient.tex("lamp_mote"), 4, 8f, true, SpriteSheet.Blend.ADDITIVE);

    /** View-range gate for the lamp motes. */
    static final double MOTE_RANGE = 32.0;

    @Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
    public static final class ForgeBus {

        private ForgeBus() {}

        /** Full-set wearers shed lamp motes every fifth tick. */
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase counts, so each tick spawns motes at most once.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // Nothing runs without a level or while m_91104_ holds.
            if (mc.f_91073_ == null || mc.m_91104_()) return;
            if (mc.f_91073_.m_46467_() % 5 != 0) return; // a drift, not a flood
            Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
            RandomSource r = mc.f_91073_.f_46441_;
            for (Player p : mc.f_91073_.m_6907_()) {
                if (p.m_20145_() || !LumeArmorItem.fullSet(p)) continue;
                // The distance is compared against 32 squared, 1024, so range is checked without a
                // square root.
                if (p.m_20238_(cam) > MOTE_RANGE * MOTE_RANGE) continue;
                // The viewing wearer sees no motes in first person or while the
                // mantle cools down; every wearer is then thinned at random.
                if (p == mc.f_91074_ && (mc.f_91066_.m_92176_().m_90612_()
                        || p.m_36335_().m_41519_(VarynItems.LUME_MANTLE.get()))) continue;
                // Each draw below 0.6 drops the wearer for this tick; reduced visuals add a
                // further coin draw.
                if (r.m_188501_() < 0.6f) continue;
                if (CoreConfig.reducedVisuals() && r.m_188499_()) continue;
                // Scales degrees to radians by pi/180.
                float yaw = p.f_20883_ * 0.017453292F;
                double lx = -Mth.m_14031_(yaw), lz = Mth.m_14089_(yaw);
                // (rx, rz) is perpendicular to (lx, lz), since lx*rx + lz*rz = -s*c + c*s = 0. So
                // out pushes the mote along one axis and side shifts it across by 0.15 either way.
                double rx = Mth.m_14089_(yaw), rz = Mth.m_14031_(yaw);
                // The offset shrinks to 0.12 when p.m_6047_() holds, and is 0.27 otherwise.
                double out = p.m_6047_() ? 0.12 : 0.27;
                double side = r.m_188499_() ? 0.15 : -0.15;
                // The mote drifts mostly upward, with a slight push along (lx, lz). Its start
                // frame is picked among the 4 cells given to strip.
                Fx.sprite(LAMP_MOTE,
                                p.m_20185_() + lx * out + rx * side,
                                p.m_20186_() + 0.38 + r.m_188500_() * 0.06,
                                p.m_20189_() + lz * out + rz * side)
                        .vel((r.m_188500_() - 0.5) * 0.004 + lx * 0.002,
                                0.011 + r.m_188500_() * 0.006,
                                (r.m_188500_() - 0.5) * 0.004 + lz * 0.002)
                        .size(0.25f).life(26 + r.m_188503_(12))
                        .fade(0.15f, 0.5f).frame(r.m_188503_(4)).follow(p);
            }
        }
    }

    public static IClientItemExtensions extensions(ArmorItem item) {
        // The rig is resolved through a supplier on demand. A new Animator per call gives each
        // piece its own bound parts.
        return new RigArmorExtensions(() -> spec(item.m_266204_()), new Animator());
    }

    static RigSpec spec(ArmorItem.Type type) {
        // The switch covers all four slots, so every armor type maps to exactly one rig.
        return switch (type) {
            case HELMET -> LumeArmorRigs.HOOD;
            case CHESTPLATE -> LumeArmorRigs.MANTLE;
            case LEGGINGS -> LumeArmorRigs.GREAVES;
            case BOOTS -> LumeArmorRigs.TREADS;
        };
    }

    /** The animator. One per piece, shared across renders - parts are bound once. */
    static final class Animator implements ArmorAnimator {

        /**
         * This is set after the first pose, so part lookups happen only once per Animator.
         */
        private boolean bound;
        private ModelPart cape, flapR, flapL;

        @Override
        public void pose(RigArmorModel model, LivingEntity entity, ItemStack stack,
                         HumanoidModel<?> def, float t) {
            // A part missing at binding time stays null for good, which is why each use below
            // checks for null.
            if (!bound) {
                cape = model.part("cape");
                flapR = model.part("flap_r");
                flapL = model.part("flap_l");
                bound = true;
            }
            // The walk amount is sampled at the current partial tick, so it moves smoothly between
            // ticks.
            float walk = entity.f_267362_.m_267711_(Minecraft.m_91087_().m_91296_());
            if (cape != null) {
                cape.f_104203_ = LumeMotion.cape(t, walk, def.f_102817_, def.f_102609_);
            }
            if (flapR != null) flapR.f_104203_ = LumeMotion.flap(def.f_102813_.f_104203_, t, walk, 0);
            // The flaps follow opposite legs with phase offsets 0 and 1.9, so they do not swing in
            // step.
            if (flapL != null) flapL.f_104203_ = LumeMotion.flap(def.f_102814_.f_104203_, t, walk, 1.9f);
        }

        @Override
        public float glow(RigArmorModel model, int group, LivingEntity entity,
                          ItemStack stack, float t) {
            // The group index selects a name from model.groups(), and the name chooses the curve.
            // Any unknown group glows at a constant 1.
            return switch (model.groups()[group]) {
                // The lamp curve gets a flag that is true only for the local player while the
                // mantle is on cooldown.
                case "lamp" -> LumeMotion.lamp(t, entity == Minecraft.m_91087_().f_91074_
                        && Minecraft.m_91087_().f_91074_.m_36335_()
                        .m_41519_(VarynItems.LUME_MANTLE.get()));
                case "ember" -> LumeMotion.flame(t, 2.7f);
                case "glass" -> LumeMotion.glass(t);
                default -> 1f;
            };
        }
    }
}
