// Stand-in for Minecraft 1.20.1 (not the real game): names one model layer (model id + layer name).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayerLocation {
    private final ResourceLocation model;
    private final String layer;

    public ModelLayerLocation(ResourceLocation model, String layer) { this.model = model; this.layer = layer; }

    public ResourceLocation model() { return model; }
    public String layer() { return layer; }

    @Override public boolean equals(Object o) {
        return this == o || (o instanceof ModelLayerLocation l && model.equals(l.model) && layer.equals(l.layer));
    }
    @Override public int hashCode() { return 31 * model.hashCode() + layer.hashCode(); }
    @Override public String toString() { return model + "#" + layer; }
}
