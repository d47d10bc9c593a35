// Stand-in for Minecraft 1.20.1 (not the real game): limb swing position and speed of a walking entity.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld, speed, position;

    public void setSpeed(float speed) { this.speed = speed; }

    /** One tick: speed eases toward the movement amount, position advances by speed. */
    public void update(float movement, float factor) {
        speedOld = speed;
        speed += (movement - speed) * factor;
        position += speed;
    }

    public float speed() { return speed; }
    public float speed(float partial) { return speedOld + (speed - speedOld) * partial; }
    public float position() { return position; }
    public float m_267711_(float partial) { return position - speed * (1.0f - partial); }
}
