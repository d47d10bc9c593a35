// Stand-in for Minecraft 1.20.1 (not the real game): named pieces of render state; setup/clear only touch RenderSystem fields.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String name;
    private final Runnable setup, clear;

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
        this.setup = setup;
        this.clear = clear;
    }

    public void setupRenderState() { setup.run(); }
    public void clearRenderState() { clear.run(); }
    public String name() { return name; }
    @Override public String toString() { return name; }

    protected static final ShaderStateShard f_173104_ = new ShaderStateShard("position_color", GameRenderer::m_172811_);
    protected static final ShaderStateShard f_173073_ = new ShaderStateShard("rendertype_eyes", () -> GameRenderer.shader("rendertype_eyes"));
    protected static final ShaderStateShard f_234323_ = new ShaderStateShard("rendertype_entity_translucent_emissive",
            () -> GameRenderer.shader("rendertype_entity_translucent_emissive"));

    protected static final TransparencyStateShard f_110135_ = new TransparencyStateShard("additive_transparency",
            () -> { RenderSystem.enableBlend(); RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE); },
            () -> { RenderSystem.disableBlend(); RenderSystem.defaultBlendFunc(); });
    /**
     * Minecraft's translucent setup blends alpha with ONE, ONE_MINUS_SRC_ALPHA rather than the
     * default function used here.
     */
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency",
            () -> { RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); },
            () -> { RenderSystem.disableBlend(); RenderSystem.defaultBlendFunc(); });

    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    protected static final CullStateShard f_110158_ = new CullStateShard(true);

    protected static final DepthTestStateShard f_110111_ = new DepthTestStateShard("always", false);

    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, true);
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);

    protected static final LayeringStateShard f_110118_ = new LayeringStateShard("view_offset_z_layering");

    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);

    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;

        public ShaderStateShard(String name, Supplier<ShaderInstance> shader) {
            super("shader:" + name, () -> RenderSystem.setShader(shader), () -> {});
            this.shader = shader;
        }

        public ShaderStateShard(Supplier<ShaderInstance> shader) { this("custom", shader); }

        public ShaderInstance shader() { return shader.get(); }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;
        private final boolean blur, mipmap;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // Blur and mipmap are ignored here; Minecraft's setup also sets the texture's filter
            // from them.
            super("texture:" + texture, () -> RenderSystem.setShaderTexture(0, texture), () -> {});
            this.texture = texture;
            this.blur = blur;
            this.mipmap = mipmap;
        }

        public ResourceLocation texture() { return texture; }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class CullStateShard extends RenderStateShard {
        public final boolean cull;

        public CullStateShard(boolean cull) {
            super(cull ? "cull" : "no_cull", () -> { if (!cull) RenderSystem.disableCull(); }, () -> { if (!cull) RenderSystem.enableCull(); });
            this.cull = cull;
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public final boolean test;

        public DepthTestStateShard(String name, boolean test) {
            // For always, Minecraft's setup and clear leave the depth test untouched instead of
            // disabling it.
            super("depth_test:" + name, () -> { if (!test) RenderSystem.disableDepthTest(); }, () -> { if (!test) RenderSystem.enableDepthTest(); });
            this.test = test;
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public final boolean color, depth;

        public WriteMaskStateShard(boolean color, boolean depth) {
            super("write_mask:" + (color ? "color" : "") + (depth ? "+depth" : ""),
                    () -> { if (!depth) RenderSystem.depthMask(false); }, () -> { if (!depth) RenderSystem.depthMask(true); });
            this.color = color;
            this.depth = depth;
        }
    }

    public static class LayeringStateShard extends RenderStateShard {
        /**
         * No-op here; Minecraft's layering shards apply polygon offset or a view scale.
         */
        public LayeringStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class OverlayStateShard extends RenderStateShard {
        public final boolean overlay;

        /**
         * No-op here; Minecraft's overlay shard sets up and tears down the overlay texture.
         */
        public OverlayStateShard(boolean overlay) { super(overlay ? "overlay" : "no_overlay", () -> {}, () -> {}); this.overlay = overlay; }
    }
}
