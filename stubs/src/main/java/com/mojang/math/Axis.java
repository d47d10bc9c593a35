// Stand-in for Minecraft 1.20.1 (not the real game): rotation axes that build JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    Axis XN = a -> new Quaternionf().rotationX(-a);
    Axis f_252529_ = a -> new Quaternionf().rotationX(a);
    Axis YN = a -> new Quaternionf().rotationY(-a);
    Axis f_252436_ = a -> new Quaternionf().rotationY(a);
    Axis ZN = a -> new Quaternionf().rotationZ(-a);
    Axis f_252403_ = a -> new Quaternionf().rotationZ(a);

    /** rotation by an angle in radians */
    Quaternionf rotation(float radians);

    default Quaternionf m_252977_(float degrees) { return rotation((float) Math.toRadians(degrees)); }

    static Axis of(Vector3f axis) { return a -> new Quaternionf().rotationAxis(a, axis); }
}
