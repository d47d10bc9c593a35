// Stand-in for Minecraft 1.20.1 (not the real game): a shader program known only by name; uniforms keep their values.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import java.util.HashMap;
import java.util.Map;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final Map<String, AbstractUniform> uniforms = new HashMap<>();

    public ShaderInstance(String name) { this.name = name; }

    public String getName() { return name; }
    @Override public void close() {}
    @Override public String toString() { return name; }
}
