package com.dorbefen.wannaboss.core.client.rig;

import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.rig.RigSpec;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

/**
 * One reusable display of a character model: model + texture + optional emissive layer +
 * animations + render passes, registered by id and drawn by {@link RigRenderer}.
 */
public final class RigDisplay {

    /** One extra pass over the skeleton after the textured body (overlays, effects). */
    @FunctionalInterface
    public interface Pass {
        void render(RigInstance rig, PoseStack pose, MultiBufferSource buffers,
                    float ageTicks, int packedLight, float alpha);
    }

    public final String id;
    public final RigSpec spec;
    public final ModelLayerLocation layer;
    public final AnimLibrary library;
    public final ResourceLocation texture;
    @Nullable public final ResourceLocation emissive;
    public final List<Pass> passes;
    /** One-time controller setup applied to every new controller. */
    public final Consumer<AnimController> setup;
    public final float scale;
    public final float shadow;
    /** Bone tags that are hidden by default. */
    public final List<String> hidden;

    /**
     * Shared by every controller built from this display. It is null until instance() runs and
     * again after invalidate().
     */
    private RigInstance shared; // bound lazily on first use

    private RigDisplay(Builder b) {
        this.id = b.id;
        this.spec = b.spec;
        this.layer = b.layer;
        this.library = b.library;
        this.texture = b.texture;
        this.emissive = b.emissive;
        // Copies keep the display's lists immutable, so later builder calls do not affect displays
        // already built.
        this.passes = List.copyOf(b.passes);
        this.setup = b.setup;
        this.scale = b.scale;
        this.shadow = b.shadow;
        this.hidden = List.copyOf(b.hidden);
    }

    /**
     * The display's shared skeleton, baked from its layer on first use; call
     * {@link #invalidate()} to rebind it.
     */
    public RigInstance instance() {
        // Baking happens on first use only. Later calls return the same instance until
        // invalidate().
        if (shared == null) {
            shared = new RigInstance(spec,
                    Minecraft.m_91087_()
                            .m_167973_().m_171103_(layer));
        }
        return shared;
    }

    /** Drop the skeleton binding so the next {@link #instance()} rebakes it. */
    public void invalidate() {
        // Controllers created earlier keep the old instance. Only later instance() calls,
        // including draws and new controllers, get the rebaked one.
        shared = null;
    }

    /** A fresh controller driving this display, with its declared setup applied. */
    public AnimController newController() {
        // Every controller shares this display's single RigInstance, so they all pose the same
        // ModelParts.
        AnimController c = new AnimController(instance(), library);
        // Setup runs once per controller, right after it is constructed.
        setup.accept(c);
        return c;
    }

    // ---- registry ------------------------------------------------------------------------

    private static final Map<String, RigDisplay> REGISTRY = new HashMap<>();

    public static RigDisplay register(RigDisplay d) {
        // A second display with the same id replaces the first.
        REGISTRY.put(d.id, d);
        return d;
    }

    @Nullable
    public static RigDisplay get(String id) {
        // Returns null for an unknown id.
        return REGISTRY.get(id);
    }

    public static Collection<RigDisplay> all() {
        // Live view in HashMap order, not registration order.
        return REGISTRY.values();
    }

    // ---- builder --------------------------------------------------------------------------

    public static Builder builder(String id, RigSpec spec, ModelLayerLocation layer,
                                  AnimLibrary library, ResourceLocation texture) {
        return new Builder(id, spec, layer, library, texture);
    }

    public static final class Builder {
        private final String id;
        private final RigSpec spec;
        private final ModelLayerLocation layer;
        private final AnimLibrary library;
        private final ResourceLocation texture;
        private ResourceLocation emissive;
        private final List<Pass> passes = new ArrayList<>();
        /**
         * The default is a no-op, so setup is never null.
         */
        private Consumer<AnimController> setup = c -> {};
        private float scale = 1.0f;
        private float shadow = 0.6f;
        private final List<String> hidden = new ArrayList<>();

        private Builder(String id, RigSpec spec, ModelLayerLocation layer,
                        AnimLibrary library, ResourceLocation texture) {
            this.id = id;
            this.spec = spec;
            this.layer = layer;
            this.library = library;
            this.texture = texture;
        }

        /** Layer a fullbright texture on top of the body (eyes, glow). */
        public Builder emissive(ResourceLocation tex) {
            this.emissive = tex;
            return this;
        }

        /** An extra pass over the skeleton (overlays, effects) — order of calls is draw order. */
        public Builder pass(Pass p) {
            this.passes.add(p);
            return this;
        }

        /** One-time controller setup applied to every new controller. */
        public Builder setup(Consumer<AnimController> c) {
            // This replaces any earlier setup rather than chaining to it.
            this.setup = c;
            return this;
        }

        public Builder scale(float s) {
            this.scale = s;
            return this;
        }

        public Builder shadow(float strength) {
            this.shadow = strength;
            return this;
        }

        /** Hide these tagged bones by default. */
        public Builder hide(String... tags) {
            // Repeated calls append, and duplicate tags are kept.
            Collections.addAll(this.hidden, tags);
            return this;
        }

        public RigDisplay build() {
            return new RigDisplay(this);
        }
    }
}
