package com.dorbefen.wannaboss.core.client.armor;

import com.dorbefen.wannaboss.core.client.rig.RigModelFactory;
import com.dorbefen.wannaboss.core.rig.ArmorRigs;
import com.dorbefen.wannaboss.core.rig.RigSpec;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SpriteCoordinateExpander;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.ItemStack;

/**
 * Renders a {@link RigSpec} as worn armor.
 *
 * <p>Bones in a glow group stay hidden in the normal pass and are drawn in
 * one extra pass per group at raised block light. Bones tagged
 * {@code hide_with_elytra} / {@code hide_with_cape} are hidden while the
 * wearer shows an elytra or a cape. Trim passes (drawn through a
 * {@link SpriteCoordinateExpander}) go to the original vanilla model.
 */
public final class RigArmorModel extends HumanoidModel<LivingEntity> {

    public final RigSpec spec;
    private final ArmorAnimator animator;

    /** All bones in spec order. */
    private final ModelPart[] parts;

    /** Bones outside any glow group. */
    private final ModelPart[] solid;
    /** Bones in a glow group, with the group index of each. */
    private final ModelPart[] glow;
    /**
     * Runs parallel to glow. Each value indexes groups and level.
     */
    private final int[] glowGroup;
    /** Glow group names and their levels for the current frame. */
    private final String[] groups;
    /**
     * Indexed like groups and refilled on every prepare.
     */
    private final float[] level;

    /** Bones hidden by an elytra and/or a cape. */
    private final ModelPart[] hiding;
    /**
     * hideElytra and hideCape run parallel to hiding.
     */
    private final boolean[] hideElytra;
    private final boolean[] hideCape;

    private HumanoidModel<?> vanilla;
    /**
     * Set by prepare and cleared by the first draw after it. Only that draw adds the glow passes.
     */
    private boolean armed;

    public RigArmorModel(RigSpec spec, ArmorAnimator animator) {
        this(spec, animator, RigModelFactory.create(spec).m_171564_());
    }

    private RigArmorModel(RigSpec spec, ArmorAnimator animator, ModelPart root) {
        super(root);
        this.spec = spec;
        this.animator = animator;
        parts = RigModelFactory.bind(spec, root);

        List<ModelPart> solidList = new ArrayList<>();
        List<ModelPart> glowList = new ArrayList<>();
        List<ModelPart> hideList = new ArrayList<>();
        List<String> groupNames = new ArrayList<>();
        List<Integer> glowIdx = new ArrayList<>();
        List<Boolean> byElytra = new ArrayList<>();
        List<Boolean> byCape = new ArrayList<>();
        for (int i = 0; i < spec.boneCount(); i++) {
            RigSpec.Bone b = spec.bone(i);
            String g = ArmorRigs.glowGroup(b);
            if (g != null) {
                // Groups are numbered in the order their first bone appears in the spec.
                if (!groupNames.contains(g)) {
                    groupNames.add(g);
                }
                glowList.add(parts[i]);
                glowIdx.add(groupNames.indexOf(g));
            } else {
                solidList.add(parts[i]);
            }
            boolean e = b.hasTag("hide_with_elytra");
            boolean c = b.hasTag("hide_with_cape");
            if (e || c) {
                hideList.add(parts[i]);
                byElytra.add(e);
                byCape.add(c);
            }
        }
        solid = solidList.toArray(new ModelPart[0]);
        glow = glowList.toArray(new ModelPart[0]);
        glowGroup = glowIdx.stream().mapToInt(Integer::intValue).toArray();
        groups = groupNames.toArray(new String[0]);
        level = new float[groups.length];
        hiding = hideList.toArray(new ModelPart[0]);
        hideElytra = new boolean[hiding.length];
        hideCape = new boolean[hiding.length];
        for (int i = 0; i < hiding.length; i++) {
            hideElytra[i] = byElytra.get(i);
            hideCape[i] = byCape.get(i);
        }
        // glow bones are only shown during their own pass
        for (ModelPart p : glow) {
            p.f_104207_ = false;
        }
    }

    /* --------- queries ---------- */

    public ModelPart part(String name) {
        int i = spec.indexOf(name);
        // Returns null for a name the spec does not contain.
        return i < 0 ? null : parts[i];
    }

    public String[] groups() {
        return groups;
    }

    /** Index of the named glow group, or -1. */
    public int group(String name) {
        for (int i = 0; i < groups.length; i++) {
            if (groups[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /* --------- per-frame setup ---------- */

    void prepare(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        vanilla = original;
        armed = true;
        // Ticks plus the partial tick, passed to both pose and glow.
        float time = entity.f_19797_ + Minecraft.m_91087_().m_91296_();
        if (hiding.length > 0) {
            boolean elytra = entity.m_6844_(EquipmentSlot.CHEST).m_41720_() instanceof ElytraItem;
            boolean cape = entity instanceof AbstractClientPlayer p
                    && (!p.m_20145_() && p.m_108555_() && p.m_36170_(PlayerModelPart.CAPE) && p.m_108561_() != null);
            for (int i = 0; i < hiding.length; i++) {
                // Visibility is recomputed each frame, so bones return once the elytra or cape is
                // gone. A bone with both tags hides if either one applies.
                hiding[i].f_104207_ = (!hideElytra[i] || !elytra) && (!hideCape[i] || !cape);
            }
        }
        animator.pose(this, entity, stack, original, time);
        for (int g = 0; g < groups.length; g++) {
            level[g] = animator.glow(this, g, entity, stack, time);
        }
    }

    /* --------- render ---------- */

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay,
                        float red, float green, float blue, float alpha) {
        // Trim passes go to the vanilla model. Before the first prepare, vanilla is null and the
        // trim is drawn with the rig instead.
        if (consumer instanceof SpriteCoordinateExpander && vanilla != null) {
            vanilla.m_7695_(pose, consumer, light, overlay, red, green, blue, alpha);
            return;
        }
        // glow passes only follow the first draw after prepare
        boolean base = armed;
        armed = false;
        super.m_7695_(pose, consumer, light, overlay, red, green, blue, alpha);
        if (base && glow.length != 0) {
            // Solid bones have f_233556_ set only for the glow passes and reset afterwards, so
            // later normal draws see them unchanged.
            for (ModelPart p : solid) {
                p.f_233556_ = true;
            }
            for (int grp = 0; grp < groups.length; grp++) {
                // Every group gets its pass, even when the raised light equals the incoming light,
                // as its bones are drawn nowhere else.
                int lit = glowLight(light, level[grp]);
                for (int i = 0; i < glow.length; i++) {
                    // During a group's pass, only that group's bones are shown.
                    glow[i].f_104207_ = glowGroup[i] == grp;
                }
                super.m_7695_(pose, consumer, lit, overlay, red, green, blue, alpha);
            }
            for (ModelPart p : solid) {
                p.f_233556_ = false;
            }
            // Glow bones are hidden again so the next normal draw leaves them out.
            for (ModelPart p : glow) {
                p.f_104207_ = false;
            }
        }
    }

    /** Raises the block light of {@code light} to {@code k * 15}, keeping sky light. */
    static int glowLight(int light, float k) {
        // k is clamped to [0, 1]. Example: k 0.5 gives round(7.5) = 8. Block light 10 returns the
        // input unchanged, while block light 3 becomes 8 with the same sky light.
        int lit = Math.round(15f * Math.max(0f, Math.min(1f, k)));
        return lit <= LightTexture.m_109883_(light) ? light : LightTexture.m_109885_(lit, LightTexture.m_109894_(light));
    }
}
