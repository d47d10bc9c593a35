// Stand-in for Minecraft 1.20.1 (not the real game): a post-processing program known by name; uniforms keep their values.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import java.util.LinkedHashMap;
import java.util.Map;

public class EffectInstance implements AutoCloseable {
    private final String name;
    private final Map<String, AbstractUniform> uniforms = new LinkedHashMap<>();

    public EffectInstance(String name) { this.name = name; }

    public String getName() { return name; }

    /** The uniform by name; one is made on first use, so a set value is always kept. */
    public AbstractUniform m_108960_(String name) { return uniforms.computeIfAbsent(name, AbstractUniform::new); }

    @Override public void close() {}
}
