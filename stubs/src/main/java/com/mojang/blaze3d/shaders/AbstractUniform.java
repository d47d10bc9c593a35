// Stand-in for Minecraft 1.20.1 (not the real game): a shader uniform that keeps the values set on it.
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    private final String name;
    private final float[] values = new float[4];

    public AbstractUniform(String name) { this.name = name; }

    public void m_5985_(float value) { values[0] = value; }

    public String getName() { return name; }
    public float get(int i) { return values[i]; }
}
