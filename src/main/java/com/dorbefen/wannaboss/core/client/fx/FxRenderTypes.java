/*
 * Builds five families of render types that all use vertex format f_85812_ in QUADS mode, which
 * matches FxDraw emitting four vertices per quad. Each family is a function from texture to
 * RenderType, and each public accessor just applies one, so callers pick a family and pass a
 * texture. The families differ in shader, transparency, buffer size, sorting and which extra state
 * shards they set.
 */
package com.dorbefen.wannaboss.core.client.fx;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Custom {@link RenderType}s for effects, memoized per texture.
 */
public final class FxRenderTypes extends RenderType {
    /**
     * Never called here; a subclass must chain to RenderType's constructor, and extending
     * RenderType lets the builders below name its inherited fields and m_173215_ without
     * qualification.
     */
    private FxRenderTypes(String name, VertexFormat fmt, VertexFormat.Mode mode, int buf, boolean crumble, boolean sort,
                          Runnable setup, Runnable clear) {
        super(name, fmt, mode, buf, crumble, sort, setup, clear);
    }

    /**
     * Shares shader f_173073_ and transparency f_110135_ with DECAL_ADDITIVE; every family builds
     * its TextureStateShard from the texture with both flags false.
     */
    private static final Function<ResourceLocation, RenderType> ADDITIVE = Util.m_143827_(tex ->
            m_173215_("wannaboss_fx_additive", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 4096, false, false,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(f_173073_)
                            .m_173290_(new RenderStateShard.TextureStateShard(tex, false, false))
                            .m_110685_(f_110135_)
                            .m_110661_(f_110110_)
                            .m_110687_(f_110115_)
                            .m_110691_(false)));

    /**
     * The only family passing true in the slot the constructor calls sort; it also adds the
     * m_110677_ shard.
     */
    private static final Function<ResourceLocation, RenderType> TRANSLUCENT = Util.m_143827_(tex ->
            m_173215_("wannaboss_fx_translucent", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 4096, false, true,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(f_234323_)
                            .m_173290_(new RenderStateShard.TextureStateShard(tex, false, false))
                            .m_110685_(f_110139_)
                            .m_110661_(f_110110_)
                            .m_110687_(f_110115_)
                            .m_110677_(f_110154_)
                            .m_110691_(false)));

    /**
     * TRANSLUCENT's state plus the m_110669_(f_110118_) shard, with sorting off and 8192 instead
     * of TRANSLUCENT's 4096.
     */
    private static final Function<ResourceLocation, RenderType> DECAL = Util.m_143827_(tex ->
            m_173215_("wannaboss_fx_decal", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 8192, false, false,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(f_234323_)
                            .m_173290_(new RenderStateShard.TextureStateShard(tex, false, false))
                            .m_110685_(f_110139_)
                            .m_110661_(f_110110_)
                            .m_110687_(f_110115_)
                            .m_110669_(f_110118_)
                            .m_110677_(f_110154_)
                            .m_110691_(false)));

    /**
     * ADDITIVE's state plus the same m_110669_ shard as DECAL, also with 8192.
     */
    private static final Function<ResourceLocation, RenderType> DECAL_ADDITIVE = Util.m_143827_(tex ->
            m_173215_("wannaboss_fx_decal_add", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 8192, false, false,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(f_173073_)
                            .m_173290_(new RenderStateShard.TextureStateShard(tex, false, false))
                            .m_110685_(f_110135_)
                            .m_110661_(f_110110_)
                            .m_110687_(f_110115_)
                            .m_110669_(f_110118_)
                            .m_110691_(false)));

    /** Self-lit variant that writes depth and affects the outline. */
    private static final Function<ResourceLocation, RenderType> SOLID_EMISSIVE = Util.m_143827_(tex ->
            m_173215_("wannaboss_fx_solid", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 4096, true, false,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(f_234323_)
                            .m_173290_(new RenderStateShard.TextureStateShard(tex, false, false))
                            .m_110685_(f_110139_)
                            .m_110661_(f_110158_)
                            .m_110687_(f_110114_)
                            .m_110677_(f_110154_)
                            .m_110691_(true)));

    /**
     * Every texture in a family gets the same name string, so instances are told apart only by
     * what the family's function returns for that texture.
     */
    public static RenderType additive(ResourceLocation tex) { return ADDITIVE.apply(tex); }
    public static RenderType translucent(ResourceLocation tex) { return TRANSLUCENT.apply(tex); }
    public static RenderType decal(ResourceLocation tex) { return DECAL.apply(tex); }
    public static RenderType decalAdditive(ResourceLocation tex) { return DECAL_ADDITIVE.apply(tex); }
    /**
     * Unlike the other four, this family passes true in the crumble slot and to m_110691_, and
     * swaps in m_110661_(f_110158_) and m_110687_(f_110114_).
     */
    public static RenderType solidEmissive(ResourceLocation tex) { return SOLID_EMISSIVE.apply(tex); }
}
