// Stand-in for Minecraft 1.20.1 (not the real game): the registered layer definitions; baking builds a fresh part tree.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    public EntityModelSet() {}

    public ModelPart m_171103_(ModelLayerLocation layer) {
        LayerDefinition def = roots.get(layer);
        if (def == null) throw new IllegalArgumentException("No model for layer " + layer);
        return def.m_171564_();
    }

    /** Replaces the layers with those of the layer registration event (each supplier is asked once). */
    public void load(Map<ModelLayerLocation, Supplier<LayerDefinition>> layers) {
        roots.clear();
        layers.forEach((k, v) -> roots.put(k, v.get()));
    }

    public void register(ModelLayerLocation layer, LayerDefinition def) { roots.put(layer, def); }
    public boolean has(ModelLayerLocation layer) { return roots.containsKey(layer); }
    public Map<ModelLayerLocation, LayerDefinition> layers() { return roots; }
}
