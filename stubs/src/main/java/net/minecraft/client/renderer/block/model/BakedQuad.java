// Stand-in for Minecraft 1.20.1 (not the real game): one textured quad of a block model (four corners, uvs, face, tint).
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import org.joml.Vector3f;

public class BakedQuad {
    private final float[] positions;
    private final float[] uvs;
    private final int tintIndex;
    private final Direction direction;
    private final ResourceLocation sprite;
    private final boolean shade;

    public BakedQuad(float[] positions, float[] uvs, int tintIndex, Direction direction, ResourceLocation sprite, boolean shade) {
        if (positions.length != 12 || uvs.length != 8) throw new IllegalArgumentException("a quad has 4 corners");
        this.positions = positions.clone();
        this.uvs = uvs.clone();
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
        this.shade = shade;
    }

    public boolean m_111304_() { return tintIndex != -1; }
    public int m_111305_() { return tintIndex; }

    public Direction direction() { return direction; }
    public ResourceLocation sprite() { return sprite; }
    /** x,y,z of the four corners, in block units. */
    public float[] positions() { return positions; }
    /** u,v of the four corners. */
    public float[] uvs() { return uvs; }
    public Vector3f normal() { return new Vector3f(direction.m_122429_(), direction.m_122430_(), direction.m_122431_()); }
}
