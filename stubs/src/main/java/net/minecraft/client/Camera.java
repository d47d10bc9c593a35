// Stand-in for Minecraft 1.20.1 (not the real game): the view point: position, rotation, the entity it follows, detached or not.
package net.minecraft.client;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f look = new Vector3f(0, 0, 1), up = new Vector3f(0, 1, 0), left = new Vector3f(1, 0, 0);
    @Nullable private Entity entity;
    private boolean detached, mirrored;

    /** Places the camera at the entity's eye (interpolated by partial); third person pulls it 4 blocks back (or forward when mirrored). */
    public void setup(@Nullable Entity entity, boolean detached, boolean mirrored, float partial) {
        this.entity = entity;
        this.detached = detached;
        this.mirrored = mirrored;
        if (entity == null) return;
        float yaw = entity.m_146908_(), pitch = entity.m_146909_();
        if (mirrored) { yaw += 180f; pitch = -pitch; }
        setRotation(yaw, pitch);
        Vec3 eye = entity.m_20299_(partial);
        if (detached) eye = eye.m_82520_(look.x() * -4.0, look.y() * -4.0, look.z() * -4.0);
        setPosition(eye);
    }

    public void setPosition(Vec3 pos) { this.position = pos; }

    /** yaw 0 looks along +Z, positive pitch looks down. */
    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), (float) -Math.toRadians(xRot), 0f);
        look.set(0, 0, -1).rotate(rotation);
        up.set(0, 1, 0).rotate(rotation);
        left.set(-1, 0, 0).rotate(rotation);
    }

    public Vec3 m_90583_() { return position; }
    public float m_90590_() { return yRot; }
    public float getXRot() { return xRot; }
    public Quaternionf m_253121_() { return rotation; }
    public Vector3f m_252775_() { return left; }
    public Vector3f m_253028_() { return up; }
    @Nullable public Entity entity() { return entity; }
    public boolean isDetached() { return detached; }
    public boolean isMirrored() { return mirrored; }
}
