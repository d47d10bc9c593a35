package com.dorbefen.wannaboss.core.client.rig;

import com.dorbefen.wannaboss.core.rig.RigSpec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Build the Minecraft {@link ModelPart} skeleton a {@link RigSpec} describes, and bind a
 * baked model back to the spec's bones.
 *
 * <p><b>Rest pose:</b> each bone's declared pivot and rotation (degrees) become its
 * {@link PartPose} default.
 */
public final class RigModelFactory {

    /** degrees → radians. */
    private static final float DEG = (float) (Math.PI / 180.0);

    private RigModelFactory() {}

    /** A LayerDefinition built from the rig's bones and cubes. */
    public static LayerDefinition create(RigSpec spec) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        Map<String, PartDefinition> parts = new HashMap<>();
        // Bones must come parent before child. A parent not yet added gives null here, and adding
        // the child then throws NullPointerException.
        for (RigSpec.Bone b : spec.bones()) {
            PartDefinition parent = b.parent == null ? root : parts.get(b.parent);
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            for (RigSpec.Cube c : b.cubes) {
                cubes.m_171514_(c.u(), c.v()).m_171488_(
                        c.x, c.y, c.z, c.w, c.h, c.d,
                        new CubeDeformation(c.inflate));
            }
            // Pivots stay in pixels and only rotations convert, so 90 degrees becomes about 1.5708
            // radians.
            PartDefinition pd = parent.m_171599_(b.name, cubes, PartPose.m_171423_(
                    b.px, b.py, b.pz, b.rx * DEG, b.ry * DEG, b.rz * DEG));
            // Keyed by name, so a repeated bone name redirects later children to the newer part.
            parts.put(b.name, pd);
        }
        return LayerDefinition.m_171565_(mesh, spec.texWidth, spec.texHeight);
    }

    /**
     * Bind a spec to a baked model root: one {@link ModelPart} handle per bone,
     * index-aligned with the spec's bone indices.
     */
    public static ModelPart[] bind(RigSpec spec, ModelPart bakedRoot) {
        ModelPart[] out = new ModelPart[spec.boneCount()];
        for (int i = 0; i < out.length; i++) {
            RigSpec.Bone b = spec.bone(i);
            // This needs the same parent-first order as create(), so out[parent] is already
            // filled.
            ModelPart parent = b.parent == null ? bakedRoot : out[spec.indexOf(b.parent)];
            out[i] = parent.m_171324_(b.name);
        }
        return out;
    }
}
