// Stand-in for Minecraft 1.20.1 (not the real game): owns the main camera and the named shader programs.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Camera;

public class GameRenderer {
    private static final Map<String, ShaderInstance> SHADERS = new ConcurrentHashMap<>();
    private final Camera mainCamera = new Camera();

    public GameRenderer() {}

    public Camera m_109153_() { return mainCamera; }

    public static ShaderInstance m_172811_() { return shader("position_color"); }
    public static ShaderInstance m_172817_() { return shader("position_tex"); }
    public static ShaderInstance m_172820_() { return shader("position_tex_color"); }

    /** Stand-in: the shader program of this name (one instance each). */
    public static ShaderInstance shader(String name) { return SHADERS.computeIfAbsent(name, ShaderInstance::new); }
}
