// Stand-in for Minecraft 1.20.1 (not the real game): GL state calls are no-ops that keep the last state in fields.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

/**
 * Every call here sets a field at once on the calling thread and reaches no GL, while the game
 * asserts the render thread for state calls and queues some, such as setShader, when they come
 * from other threads.
 */
public final class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];
    private static ShaderInstance shader;
    private static Matrix4f projection = new Matrix4f(), savedProjection = new Matrix4f();
    private static VertexSorting sorting = VertexSorting.f_276633_, savedSorting = VertexSorting.f_276633_;
    private static final PoseStack modelViewStack = new PoseStack();
    private static final Matrix4f modelView = new Matrix4f();
    private static final Matrix4f textureMatrix = new Matrix4f();
    public static boolean blend, depthTest = true, depthMask = true, cull = true;
    public static GlStateManager.SourceFactor srcFactor = GlStateManager.SourceFactor.ONE;
    public static GlStateManager.DestFactor dstFactor = GlStateManager.DestFactor.ZERO;
    public static int lastClearMask;

    private RenderSystem() {}

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static ShaderInstance getShader() { return shader; }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        if (unit >= 0 && unit < shaderTextures.length) shaderTextures[unit] = texture;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static void defaultBlendFunc() {
        srcFactor = GlStateManager.SourceFactor.SRC_ALPHA;
        dstFactor = GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA;
    }
    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) { srcFactor = src; dstFactor = dst; }
    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static void depthMask(boolean write) { depthMask = write; }
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    /**
     * Nothing is cleared and checkError is ignored; only the mask is kept.
     */
    public static void clear(int mask, boolean checkError) { lastClearMask = mask; }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting vertexSorting) {
        projection = new Matrix4f(matrix);
        sorting = vertexSorting;
    }
    public static void backupProjectionMatrix() { savedProjection = projection; savedSorting = sorting; }
    public static void restoreProjectionMatrix() { projection = savedProjection; sorting = savedSorting; }

    public static PoseStack getModelViewStack() { return modelViewStack; }
    public static void applyModelViewMatrix() { modelView.set(modelViewStack.m_85850_().m_252922_()); }
    public static void resetTextureMatrix() { textureMatrix.identity(); }
}
