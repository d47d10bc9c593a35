// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): a dimension's sky/fog look, registered by effects id; nothing is drawn here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public abstract class DimensionSpecialEffects {
    private final float cloudLevel;
    private final boolean hasGround, forceBrightLightmap, constantAmbientLight;
    private final SkyType skyType;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    public abstract Vec3 m_5927_(Vec3 fogColor, float brightness);

    public abstract boolean m_5781_(int x, int z);

    /** Forge hook: draw the sky yourself; true skips the default sky. */
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, Camera camera,
                             Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        return false;
    }

    public enum SkyType { NONE, NORMAL, END }
}
