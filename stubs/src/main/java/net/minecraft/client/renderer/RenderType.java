// Stand-in for Minecraft 1.20.1 (not the real game): named render types (layout, mode, state shards); buffers count vertices per name.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> BY_KEY = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling, sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    /** The texture this type draws with, if it has one. */
    public ResourceLocation texture() { return null; }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    // Entity types keyed by texture; one instance per (kind, texture).
    public static RenderType m_110452_(ResourceLocation tex) { return entity("entity_cutout", tex, f_110158_, null); }
    public static RenderType m_110458_(ResourceLocation tex) { return entity("entity_cutout_no_cull", tex, f_110110_, null); }
    public static RenderType m_110473_(ResourceLocation tex) { return entity("entity_translucent", tex, f_110110_, f_110139_); }
    public static RenderType m_110488_(ResourceLocation tex) { return entity("eyes", tex, f_110158_, f_110135_); }
    public static RenderType m_110436_(ResourceLocation tex, float u, float v) {
        // The scroll offset changes every frame; the type is keyed by texture only, with the latest offset kept.
        CompositeRenderType t = (CompositeRenderType) entity("energy_swirl", tex, f_110110_, f_110135_);
        // Minecraft makes a new energy swirl type per call holding its offset; here the offset is
        // stored on a shared instance and applied to no vertex.
        t.scrollU = u;
        t.scrollV = v;
        return t;
    }

    /** Stand-in: a plain textured translucent type under a given name (beacon beams, items, name tags). */
    public static RenderType named(String name, ResourceLocation tex) { return entity(name, tex, f_110110_, f_110139_); }

    /**
     * Types here carry only shader, texture, cull and optional transparency shards; Minecraft's
     * entity types also add lightmap and overlay, and eyes stops depth writes.
     */
    private static RenderType entity(String kind, ResourceLocation tex, CullStateShard cull, TransparencyStateShard transparency) {
        return BY_KEY.computeIfAbsent(kind + "|" + tex, k -> {
            CompositeState.CompositeStateBuilder b = CompositeState.m_110628_()
                    .m_173292_(new ShaderStateShard("rendertype_" + kind, () -> GameRenderer.shader("rendertype_" + kind)))
                    .m_173290_(new TextureStateShard(tex, false, false)).m_110661_(cull);
            if (transparency != null) b.m_110685_(transparency);
            return new CompositeRenderType(kind, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true,
                    transparency != null, b.m_110691_(false));
        });
    }

    private static final class CompositeRenderType extends RenderType {
        private final CompositeState state;
        float scrollU, scrollV;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::setupRenderState),
                    () -> state.states.forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        @Override public ResourceLocation texture() {
            for (RenderStateShard s : state.states) if (s instanceof TextureStateShard t) return t.texture();
            return null;
        }

        @Override public String toString() {
            ResourceLocation t = texture();
            return t == null ? name : name + "[" + t + "]";
        }
    }

    public static final class CompositeState {
        final List<RenderStateShard> states;
        final boolean outline;

        private CompositeState(List<RenderStateShard> states, boolean outline) { this.states = List.copyOf(states); this.outline = outline; }

        public List<RenderStateShard> states() { return states; }
        public boolean outline() { return outline; }

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {
            private final List<RenderStateShard> states = new ArrayList<>();

            private CompositeStateBuilder set(RenderStateShard s) {
                states.removeIf(o -> o.getClass() == s.getClass());
                states.add(s);
                return this;
            }

            public CompositeStateBuilder m_173292_(ShaderStateShard s) { return set(s); }
            public CompositeStateBuilder m_173290_(TextureStateShard s) { return set(s); }
            public CompositeStateBuilder m_110685_(TransparencyStateShard s) { return set(s); }
            public CompositeStateBuilder m_110661_(CullStateShard s) { return set(s); }
            public CompositeStateBuilder m_110663_(DepthTestStateShard s) { return set(s); }
            public CompositeStateBuilder m_110687_(WriteMaskStateShard s) { return set(s); }
            public CompositeStateBuilder m_110669_(LayeringStateShard s) { return set(s); }
            public CompositeStateBuilder m_110677_(OverlayStateShard s) { return set(s); }
            /**
             * Only shards that were set are kept; Minecraft's builder fills each unset kind with a
             * default, such as back-face culling, no blending and a lequal depth test.
             */
            public CompositeState m_110691_(boolean outline) { return new CompositeState(states, outline); }
        }
    }
}
