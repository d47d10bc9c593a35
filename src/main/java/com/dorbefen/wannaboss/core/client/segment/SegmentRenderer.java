/*
 * Draws a segment entity's blocks as one model that turns and scales about the assembly's
 * centroid. On the first frame, build reads the entity's parallel offsets and states lists and
 * keeps each block's quads, minus faces hidden by a qualifying neighbour. It records a colour for
 * each tinted quad and stores the result in the entity's clientCache. Later frames reuse that
 * cache unchanged. m_7392_ draws a solid pass in the entity's tint and, when glow exceeds 0.01, a
 * second pass in the glow colour.
 */
package com.dorbefen.wannaboss.core.client.segment;

import com.dorbefen.wannaboss.core.segment.SegmentEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

/**
 * Renders a segment entity's block assembly as one rigid model.
 *
 * <p>Each piece's quads are collected once into a cache stored on the entity.
 * A face is kept unless the neighbouring block of the assembly in that
 * direction is a full block; unculled quads are always kept. Pieces whose
 * block emits light are drawn full-bright.
 */
public class SegmentRenderer extends EntityRenderer<SegmentEntity> {

    /**
     * x, y, z are the block's integer offset; tints runs parallel to quads, so tints[q] belongs to
     * quads.get(q).
     */
    private record Piece(float x, float y, float z, boolean emissive,
                         java.util.List<BakedQuad> quads, int[] tints) {}

    /** Render cache stored on the entity. */
    private static final class Cache {
        /**
         * Blocks whose model yields no quads get no Piece, yet they still count towards the
         * centroid.
         */
        final java.util.List<Piece> pieces = new java.util.ArrayList<>();
        /**
         * Mean of the block-cell centres; for one block at offset (0,0,0) it is (0.5, 0.5, 0.5).
         */
        float cx, cy, cz;   // assembly centre (render-space origin pivot)
    }

    public SegmentRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;   // no shadow
    }

    /** Colour of the glow pass. */
    protected float glowR(SegmentEntity e) { return 1.0f; }
    /**
     * Each channel is multiplied by e.glow(); at glow 0.5 the default colour becomes (0.5, 0.09,
     * 0.08).
     */
    protected float glowG(SegmentEntity e) { return 0.18f; }
    protected float glowB(SegmentEntity e) { return 0.16f; }

    private static Cache build(SegmentEntity e) {
        Cache c = new Cache();

        // Occupancy — for each piece, the block state of its neighbours in the assembly.
        java.util.Map<Long, BlockState> grid = new java.util.HashMap<>();
        // Offsets and states are read by the same index, so states must be at least as long as
        // offsets. With duplicate offsets, the later state wins in grid, but both blocks are
        // drawn.
        java.util.List<int[]> offs = e.offsets();
        java.util.List<BlockState> states = e.states();
        for (int i = 0; i < offs.size(); i++) {
            int[] o = offs.get(i);
            // The key is built with the same call as the neighbour lookup below, so the two always
            // match.
            grid.put(BlockPos.m_121882_(o[0], o[1], o[2]), states.get(i));
        }

        BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();
        BlockColors colors = Minecraft.m_91087_().m_91298_();
        float sx = 0, sy = 0, sz = 0;
        RandomSource rand = RandomSource.m_216335_(42L);

        for (int i = 0; i < offs.size(); i++) {
            int[] o = offs.get(i);
            BlockState s = states.get(i);
            // Adding 0.5 sums the centre of each cell rather than its corner.
            sx += o[0] + 0.5f;
            sy += o[1] + 0.5f;
            sz += o[2] + 0.5f;
            BakedModel model = dispatcher.m_110910_(s);
            java.util.List<BakedQuad> quads = new java.util.ArrayList<>();
            for (Direction d : Direction.values()) {
                // A neighbour outside the assembly returns null, so that face is kept.
                BlockState n = grid.get(BlockPos.m_121882_(o[0] + d.m_122429_(), o[1] + d.m_122430_(), o[2] + d.m_122431_()));
                // The neighbour test runs against EmptyBlockGetter at a fixed position, so the
                // real world around the entity never affects culling.
                if (n == null || !n.m_60804_(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.f_121853_)) {
                    rand.m_188584_(42L);
                    quads.addAll(model.getQuads(s, d, rand, ModelData.EMPTY, null));
                }
            }
            rand.m_188584_(42L);
            // The null-direction query returns the quads that are not tied to a face; they are
            // added whatever the neighbours.
            quads.addAll(model.getQuads(s, null, rand, ModelData.EMPTY, null));
            if (quads.isEmpty()) continue;

            // Block colour per tinted quad; -1 marks an untinted quad.
            int[] tints = new int[quads.size()];
            for (int q = 0; q < quads.size(); q++) {
                BakedQuad bq = quads.get(q);
                // A colour of 0xFFFFFFFF would equal the -1 marker, but both give a factor of 1
                // per channel, so the drawn result is the same.
                tints[q] = bq.m_111304_() ? colors.m_92577_(s, null, null, bq.m_111305_()) : -1;
            }
            c.pieces.add(new Piece(o[0], o[1], o[2], s.m_60791_() > 0, quads, tints));
        }

        // Pivot about the assembly's own centroid so rotation and scaling
        // happen in place rather than around the entity origin.
        int n = java.lang.Math.max(1, offs.size());
        // The divisor is clamped to 1 so an empty offsets list cannot divide by zero.
        c.cx = sx / n;
        c.cy = sy / n;
        c.cz = sz / n;
        return c;
    }

    @Override
    public void m_7392_(SegmentEntity e, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        Cache cache;
        // A null or foreign object in clientCache triggers a fresh build.
        if (e.clientCache instanceof Cache built) {
            cache = built;
        } else {
            // An empty entity is never cached, so this check runs again on every frame until
            // blocks appear.
            if (e.size() == 0) return;
            cache = build(e);
            e.clientCache = cache;
        }

        float s = e.scale();
        int tint = e.tint();
        // Only the low 24 bits are read; 0xFF8000 gives (1.0, 0.502, 0.0).
        float tr = ((tint >> 16) & 0xFF) / 255f;
        float tg = ((tint >> 8) & 0xFF) / 255f;
        float tb = (tint & 0xFF) / 255f;

        pose.m_85836_();
        // Moving to the centre, rotating, scaling and moving back keeps the centroid fixed. Yaw is
        // interpolated by partial and negated, then pitch and roll are applied.
        pose.m_252880_(cache.cx, cache.cy, cache.cz);
        pose.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(partial, e.f_19859_, e.m_146908_())));
        pose.m_252781_(Axis.f_252529_.m_252977_(e.pitch()));
        pose.m_252781_(Axis.f_252403_.m_252977_(e.roll()));
        pose.m_85841_(s, s, s);
        pose.m_252880_(-cache.cx, -cache.cy, -cache.cz);

        VertexConsumer solid = buffers.m_6299_(RenderType.m_110452_(TextureAtlas.f_118259_));
        for (Piece p : cache.pieces) {
            pose.m_85836_();
            pose.m_252880_(p.x, p.y, p.z);
            // Emissive pieces use the same fixed light value that the glow pass uses.
            int l = p.emissive ? 0xF000F0 : light;
            for (int q = 0; q < p.quads.size(); q++) {
                int c = p.tints[q];
                float r = tr, g = tg, b = tb;
                // The block colour scales the entity tint. White tint with 0x7CBD6B gives (0.486,
                // 0.741, 0.420).
                if (c != -1) {
                    r *= ((c >> 16) & 0xFF) / 255f;
                    g *= ((c >> 8) & 0xFF) / 255f;
                    b *= (c & 0xFF) / 255f;
                }
                solid.m_85987_(pose.m_85850_(), p.quads.get(q), r, g, b, l, OverlayTexture.f_118083_);
            }
            // Each per-piece push is popped here so the offsets never accumulate.
            pose.m_85849_();
        }

        // Glow pass: the assembly drawn again full-bright in the glow colour.
        float glow = e.glow();
        // Near-zero glow skips the second pass entirely.
        if (glow > 0.01f) {
            VertexConsumer add = buffers.m_6299_(RenderType.m_110488_(TextureAtlas.f_118259_));
            float gr = glow * glowR(e);
            float gg = glow * glowG(e);
            float gb = glow * glowB(e);
            for (Piece p : cache.pieces) {
                pose.m_85836_();
                pose.m_252880_(p.x, p.y, p.z);
                for (BakedQuad q : p.quads) {
                    // The glow pass ignores block tints and the emissive flag, so every quad gets
                    // the same colour and light.
                    add.m_85987_(pose.m_85850_(), q, gr, gg, gb, 0xF000F0, OverlayTexture.f_118083_);
                }
                pose.m_85849_();
            }
        }

        // Popping before the super call hands it the pose exactly as it was received.
        pose.m_85849_();
        super.m_7392_(e, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(SegmentEntity e) {
        // This is the same atlas both render passes bind.
        return TextureAtlas.f_118259_;
    }
}
