/*
 * Defines two static quad render types for the illusion effect, built once at class load through
 * RenderType's static factory. Both use the same vertex format and shader shard, and both pass
 * false for crumbling and upload sorting. They share the same cull, depth and write shards and end
 * with m_110691_(false). They differ only in the transparency shard and in buffer size: the
 * backdrop reserves 16384 against the glow's 4096, four times as much.
 */
package com.dorbefen.wannaboss.itaru.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/** Render types for the illusion effect. */
public final class IllusionRenderTypes extends RenderType {

    /**
     * Private and only forwards to the superclass. The class is never instantiated, and
     * subclassing RenderType gives the static fields access to its protected factory and
     * RenderStateShard members.
     */
    private IllusionRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode,
                              int buffer, boolean affectsCrumbling, boolean sortOnUpload,
                              Runnable setup, Runnable clear) {
        super(name, format, mode, buffer, affectsCrumbling, sortOnUpload, setup, clear);
    }

    /** The illusion's translucent backdrop pane. */
    public static final RenderType BACKDROP = RenderType.m_173215_(
            "wannaboss_illusion_backdrop",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            16384,
            false,
            false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(RenderStateShard.f_173104_)
                    .m_110685_(RenderStateShard.f_110139_)
                    .m_110661_(RenderStateShard.f_110110_)
                    .m_110663_(RenderStateShard.f_110111_)
                    .m_110687_(RenderStateShard.f_110115_)
                    .m_110691_(false));

    /** The illusion's glow layer. */
    public static final RenderType GLOW = RenderType.m_173215_(
            "wannaboss_illusion_glow",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            4096,
            false,
            false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(RenderStateShard.f_173104_)
                    .m_110685_(RenderStateShard.f_110135_)
                    .m_110661_(RenderStateShard.f_110110_)
                    .m_110663_(RenderStateShard.f_110111_)
                    .m_110687_(RenderStateShard.f_110115_)
                    .m_110691_(false));
}
