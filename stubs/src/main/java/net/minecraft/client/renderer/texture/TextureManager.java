// Stand-in for Minecraft 1.20.1 (not the real game): remembers which textures were asked for; nothing is loaded.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Set<ResourceLocation> used = new LinkedHashSet<>();

    public TextureManager() {}

    public void use(ResourceLocation texture) { used.add(texture); }
}
