// Stand-in for Minecraft 1.20.1 (not the real game): a part's cubes, rest pose and named children; bakes to a ModelPart tree.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<CubeDefinition> cubes;
    private final PartPose pose;
    /**
     * Children keep insertion order in this stub; the game holds them in a plain HashMap, with no
     * set order.
     */
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    public PartDefinition(List<CubeDefinition> cubes, PartPose pose) { this.cubes = List.copyOf(cubes); this.pose = pose; }

    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.cubes(), pose);
        children.put(name, child);
        return child;
    }

    public ModelPart bake(int texW, int texH) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, def) -> baked.put(name, def.bake(texW, texH)));
        List<ModelPart.Cube> out = new ArrayList<>();
        for (CubeDefinition c : cubes) out.add(c.bake(texW, texH));
        ModelPart part = new ModelPart(out, baked);
        part.setInitialPose(pose);
        part.loadPose(pose);
        return part;
    }
}
