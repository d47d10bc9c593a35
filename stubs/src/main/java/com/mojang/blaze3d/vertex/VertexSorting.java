// Stand-in for Minecraft 1.20.1 (not the real game): how translucent primitives are ordered (by distance or by z).
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

@FunctionalInterface
public interface VertexSorting {
    VertexSorting f_276633_ = v -> -v.z();

    /** Sort key of a primitive centre; smaller draws first. */
    float apply(Vector3f centre);
}
