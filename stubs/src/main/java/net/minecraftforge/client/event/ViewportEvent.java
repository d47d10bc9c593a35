// Stand-in for Forge 47 (not the real thing): per-frame view events; listeners change camera angles, field of view and fog, the poster reads them back.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class ViewportEvent extends Event {
    private final Camera camera;
    private final double partialTick;

    /**
     * Forge's constructor also takes the game renderer and exposes it; this stub keeps only the
     * camera and the tick fraction.
     */
    public ViewportEvent(Camera camera, double partialTick) {
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Camera getCamera() { return camera; }
    public double getPartialTick() { return partialTick; }

    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw, pitch, roll;

        public ComputeCameraAngles(Camera camera, double partialTick, float yaw, float pitch, float roll) {
            super(camera, partialTick);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() { return yaw; }
        public void setYaw(float yaw) { this.yaw = yaw; }
        public float getPitch() { return pitch; }
        public void setPitch(float pitch) { this.pitch = pitch; }
        public float getRoll() { return roll; }
        public void setRoll(float roll) { this.roll = roll; }
    }

    public static class ComputeFov extends ViewportEvent {
        private double fov;

        public ComputeFov(Camera camera, double partialTick, double fov) {
            super(camera, partialTick);
            this.fov = fov;
        }

        public double getFOV() { return fov; }
        public void setFOV(double fov) { this.fov = fov; }
    }

    public static class ComputeFogColor extends ViewportEvent {
        private float red, green, blue;

        public ComputeFogColor(Camera camera, double partialTick, float red, float green, float blue) {
            super(camera, partialTick);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() { return red; }
        public void setRed(float red) { this.red = red; }
        public float getGreen() { return green; }
        public void setGreen(float green) { this.green = green; }
        public float getBlue() { return blue; }
        public void setBlue(float blue) { this.blue = blue; }
    }

    /** Fog distances; a listener that changes them cancels the event so the poster uses the new values. */
    @Cancelable
    public static class RenderFog extends ViewportEvent {
        /**
         * Forge also lets listeners set both distances and the fog shape; this stub offers only
         * getters, so nothing here can change them.
         */
        private float nearPlaneDistance, farPlaneDistance;

        public RenderFog(Camera camera, double partialTick, float nearPlaneDistance, float farPlaneDistance) {
            super(camera, partialTick);
            this.nearPlaneDistance = nearPlaneDistance;
            this.farPlaneDistance = farPlaneDistance;
        }

        public float getNearPlaneDistance() { return nearPlaneDistance; }
        public float getFarPlaneDistance() { return farPlaneDistance; }
    }
}
