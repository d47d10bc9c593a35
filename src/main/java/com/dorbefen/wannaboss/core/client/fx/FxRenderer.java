/*
 * Draws client-side visuals in two render stages: hazards from ClientHazards after translucent
 * blocks, and the sprites, rings, beams and trails returned by Fx after particles. All geometry is
 * made camera-relative by subtracting the camera position before vertices are written. Static
 * scratch objects (CTX, TYPES, CORNERS and the three vectors) are shared by every draw call, so
 * each frame reuses them instead of allocating. Fx.tick runs at the END phase of client ticks, and
 * Fx.clearAll runs on a level unload and on an arena leave with a null id.
 */
package com.dorbefen.wannaboss.core.client.fx;

import com.dorbefen.wannaboss.core.client.arena.ClientArenas;
import com.dorbefen.wannaboss.core.client.hazard.ClientHazards;
import com.dorbefen.wannaboss.core.client.screen.WorldDarkness;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/** Renders the {@link Fx} store (sprites, rings, beams, trails) and the client-side hazards. */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class FxRenderer {

    /**
     * Only static members are used, so no instance is ever created.
     */
    private FxRenderer() {
    }

    /** Squared render distance for hazards and sprites. */
    private static final double CULL2 = 160.0 * 160.0;

    /**
     * Scratch list of the distinct sprite render types, rebuilt at the start of every
     * renderEffects call.
     */
    private static final java.util.List<RenderType> TYPES = new java.util.ArrayList<>();
    /**
     * Four corners times x, y, z, written by corners, drawAxisQuad and drawTrail, then read by the
     * next FxDraw.quad call. Each writer overwrites it, so a quad must be emitted before the next
     * corner set is built.
     */
    private static final float[] CORNERS = new float[12];
    /**
     * Scratch vectors for the ORIENTED and AXIS sprite modes, overwritten per sprite.
     */
    private static final Vector3f S_N = new Vector3f(), S_R = new Vector3f(), S_U = new Vector3f();

    /** Reused each frame. */
    private static final HazardVisuals.Ctx CTX = new HazardVisuals.Ctx();

    static {
        // A null id clears every effect.
        ClientArenas.onLeave((dim, reason) -> {
            // Leaves with a non-null dimension are ignored here.
            if (dim == null) Fx.clearAll();
        });
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Without this check Fx.tick would run twice per tick, once at START and once at END.
        if (e.phase != TickEvent.Phase.END) return;
        // No tick runs while this check on the client instance returns true, so effect ages stay
        // put during that time.
        if (Minecraft.m_91087_().m_91104_()) return;
        Fx.tick();
    }

    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload e) {
        // The clear only happens when m_5776_ is true for the unloading level.
        if (e.getLevel().m_5776_()) Fx.clearAll();
    }

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent e) {
        // Darkness is drawn before the hazards in the same stage. Sprites and other effects wait
        // for the later AFTER_PARTICLES stage.
        if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            WorldDarkness.render(e.getPartialTick());
            renderHazards(e);
        } else if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            renderEffects(e);
        }
    }

    // ------------------------------------------------------------------ hazards

    /**
     * Draws the streamed {@link ClientHazards}, skipping those beyond {@link #CULL2} horizontally.
     */
    private static void renderHazards(RenderLevelStageEvent e) {
        // Returns early when there is no level or no hazard, so nothing touches CTX in that case.
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || ClientHazards.all().isEmpty()) return;

        PoseStack stack = e.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        Vec3 cam = e.getCamera().m_90583_();
        float partial = e.getPartialTick();
        // Level time plus the partial tick gives a fractional clock that is compared with h.start
        // and passed to the per-hazard position and progress calls.
        double serverAge = level.m_46467_() + partial;

        // Shared frame fields are set once here. The per-hazard fields (anchor, offsets, phase,
        // progress) are overwritten inside the loop.
        HazardVisuals.Ctx ctx = CTX;
        ctx.stack = stack;
        ctx.buffers = buffers;
        ctx.time = serverAge;
        ctx.partial = partial;
        ctx.cam = cam;
        ctx.reduced = CoreConfig.reducedVisuals();

        // Hazards without a registered visual are collected and drawn by the generic path below.
        java.util.List<Hazard> generic = new java.util.ArrayList<>();
        for (Hazard h : ClientHazards.all()) {
            // Hazards for which has(32) is true are never drawn by this method.
            if (h.has(32)) continue;
            if (serverAge < h.start) continue; // not yet spawned

            // Finished hazards draw nothing.
            Hazard.Phase phase = h.phase((long) Math.floor(serverAge));
            if (phase == Hazard.Phase.DONE) continue;

            ctx.anchor = ClientHazards.anchorPos(h, partial);
            // The world position comes from the hazard and its interpolated anchor, so it can move
            // with the anchor between ticks.
            double wx = h.ox(serverAge, ctx.anchor), wy = h.oy(serverAge, ctx.anchor), wz = h.oz(serverAge, ctx.anchor);
            double dx = wx - cam.f_82479_, dz = wz - cam.f_82481_;
            // The cull is horizontal only, so a hazard far above or below the camera still draws
            // if it lies within 160 blocks in x and z.
            if (dx * dx + dz * dz > CULL2) continue;
            ctx.ox = (float) dx;
            ctx.oy = (float) (wy - cam.f_82480_);
            ctx.oz = (float) dz;
            ctx.phase = phase;
            ctx.progress = h.phaseProgress(serverAge);
            HazardVisuals.Visual visual = HazardVisuals.get(h.style);
            if (visual != null) visual.render(h, ctx);
            else generic.add(h);
            // Optional extra layer drawn on top of the fill.
            HazardVisuals.Visual extra = HazardVisuals.extra(h.style);
            // The extra layer draws right away, even for generic hazards, so their extra layer
            // comes before their deferred generic fill.
            if (extra != null) extra.render(h, ctx);
        }

        // Generic fallback for hazards without a registered visual.
        if (generic.isEmpty()) return;
        // Every generic fill goes into one buffer that is flushed before the outlines start, so
        // outlines layer over all fills.
        com.mojang.blaze3d.vertex.VertexConsumer fillBuf = buffers.m_6299_(FxRenderTypes.decal(HazardVisuals.FILL));
        for (Hazard h : generic) {
            // CTX was overwritten by each later hazard in the first loop, so prep rebuilds the
            // offsets, phase and progress for this hazard.
            prep(ctx, h, serverAge, partial, cam);
            HazardVisuals.genericFill(h, ctx, fillBuf);
        }
        buffers.m_109912_(FxRenderTypes.decal(HazardVisuals.FILL));

        com.mojang.blaze3d.vertex.VertexConsumer lineBuf = buffers.m_6299_(FxRenderTypes.decalAdditive(HazardVisuals.OUTLINE));
        for (Hazard h : generic) {
            prep(ctx, h, serverAge, partial, cam);
            HazardVisuals.genericOutline(h, ctx, lineBuf);
        }
        buffers.m_109912_(FxRenderTypes.decalAdditive(HazardVisuals.OUTLINE));
    }

    /**
     * Repeats the per-hazard setup from the main loop without the cull, which is not needed
     * because generic only holds hazards that passed it.
     */
    private static void prep(HazardVisuals.Ctx ctx, Hazard h, double serverAge, float partial, Vec3 cam) {
        ctx.anchor = ClientHazards.anchorPos(h, partial);
        ctx.ox = (float) (h.ox(serverAge, ctx.anchor) - cam.f_82479_);
        ctx.oy = (float) (h.oy(serverAge, ctx.anchor) - cam.f_82480_);
        ctx.oz = (float) (h.oz(serverAge, ctx.anchor) - cam.f_82481_);
        // A DONE phase cannot show up here, because such hazards were skipped before being added
        // to generic.
        ctx.phase = h.phase((long) Math.floor(serverAge));
        ctx.progress = h.phaseProgress(serverAge);
    }

    // ------------------------------------------------------------------ effects

    private static void renderEffects(RenderLevelStageEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        PoseStack stack = e.getPoseStack();
        Camera camera = e.getCamera();
        Vec3 cam = camera.m_90583_();
        float partial = e.getPartialTick();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // The camera's two direction vectors form the basis for billboard sprites in drawSprite's
        // default mode.
        Vector3f left = camera.m_252775_(), up = camera.m_253028_();

        // Sprites are grouped by render type, so each buffer is opened and flushed once. The cost
        // is types times sprites, and types are matched by identity.
        TYPES.clear();
        for (Fx.Sprite s : Fx.sprites()) if (s.alive) {
            RenderType t = s.sheet.renderType();
            if (!TYPES.contains(t)) TYPES.add(t);
        }
        for (RenderType type : TYPES) {
            VertexConsumer vc = buffers.m_6299_(type);
            for (Fx.Sprite s : Fx.sprites()) {
                if (s.alive && s.sheet.renderType() == type) drawSprite(vc, stack.m_85850_(), s, cam, left, up, partial, mc);
            }
            buffers.m_109912_(type);
        }

        // Rings.
        for (Fx.Ring r : Fx.rings()) {
            if (!r.alive) continue;
            RenderType type = r.sheet.renderType();
            VertexConsumer vc = buffers.m_6299_(type);
            // Age fraction: (age + partial) / life, with the Mth call given the bounds 0 and 1.
            float frac = Mth.m_14036_((r.age + partial) / r.life, 0f, 1f);
            // Ease-out curve: frac 0.5 gives eased 0.75, so the ring grows fast at first and slows
            // near r1.
            float eased = 1f - (1f - frac) * (1f - frac);
            float radius = Mth.m_14179_(eased, r.r0, r.r1);
            // With shrinkWidth the band narrows to 30% of width at the end. For example, frac 0.5
            // gives width times 0.65.
            float band = r.shrinkWidth ? r.width * (1f - 0.7f * frac) : r.width;
            // Alpha falls as 1 - frac squared: 1.0 at birth, 0.75 at half life, 0 at the end.
            int col = FxDraw.alpha(r.color, 1f - frac * frac);

            stack.m_85836_();
            // The ring origin is moved camera-relative on the pose stack, and the tilt rotations
            // are applied about that point.
            stack.m_85837_(r.x - cam.f_82479_, r.y - cam.f_82480_, r.z - cam.f_82481_);
            if (r.tiltX != 0f) stack.m_252781_(Axis.f_252529_.m_252977_(r.tiltX));
            if (r.tiltZ != 0f) stack.m_252781_(Axis.f_252403_.m_252977_(r.tiltZ));
            // The inner radius is held at 0 or more, so a band wider than the radius gives a full
            // disc. The segment count starts at 24 + radius * 4 with 24 and 128 as bounds, so
            // radius 10 gives 64.
            FxDraw.arc(vc, stack.m_85850_(), 0f, 0.02f, 0f, Math.max(0f, radius - band), radius,
                    0f, 360f, Mth.m_14045_((int) (24 + radius * 4), 24, 128), col, Math.max(1f, radius * 0.5f));
            stack.m_85849_();
            buffers.m_109912_(type);
        }

        // Beams.
        for (Fx.Beam b : Fx.beams()) {
            if (!b.alive) continue;
            // Each end either follows an entity or stays at its stored point, as chosen by
            // beamEnd.
            Vec3 a = beamEnd(b.followA, b.x0, b.y0, b.z0, partial, mc);
            Vec3 z = beamEnd(b.followB, b.x1, b.y1, b.z1, partial, mc);
            RenderType type = b.sheet.renderType();
            VertexConsumer vc = buffers.m_6299_(type);
            float frac = Mth.m_14036_((b.age + partial) / b.life, 0f, 1f);
            // Fade in over the first 15%, fade out over the last 30%.
            float fade = frac < 0.15f ? frac / 0.15f : 1f - Math.max(0f, (frac - 0.7f) / 0.3f);
            float width = b.width * fade;
            drawAxisQuad(vc, stack.m_85850_(), a.m_82546_(cam), z.m_82546_(cam), width, b.color,
                    (level.m_46467_() + partial) * b.scroll, cam);
            buffers.m_109912_(type);
        }

        // Trails.
        float now = level.m_46467_() + partial;
        for (Fx.Trail t : Fx.trails()) {
            // A trail needs at least two stored points to form a segment.
            if (t.count < 2 || t.sheet == null) continue;
            RenderType type = t.sheet.renderType();
            VertexConsumer vc = buffers.m_6299_(type);
            drawTrail(vc, stack.m_85850_(), t, cam, now);
            buffers.m_109912_(type);
        }
    }

    /**
     * A negative follow id always uses the fixed point. The fixed point is also used when no
     * entity with that id is found.
     */
    private static net.minecraft.world.phys.Vec3 beamEnd(int follow, double x, double y, double z, float partial, Minecraft mc) {
        if (follow >= 0 && mc.f_91073_ != null) {
            Entity ent = mc.f_91073_.m_6815_(follow);
            // The entity end sits above the interpolated position by 0.6 times ent.m_20206_().
            if (ent != null) return ent.m_20318_(partial).m_82520_(0.0, ent.m_20206_() * 0.6, 0.0);
        }
        return new net.minecraft.world.phys.Vec3(x, y, z);
    }

    private static void drawSprite(VertexConsumer vc, PoseStack.Pose pose, Fx.Sprite s, Vec3 cam,
                                   Vector3f left, Vector3f up, float partial, Minecraft mc) {
        // Position is blended with the partial tick between the previous (px, py, pz) and current
        // coordinates.
        double x = Mth.m_14139_(partial, s.px, s.x), y = Mth.m_14139_(partial, s.py, s.y), z = Mth.m_14139_(partial, s.pz, s.z);
        double rx = x - cam.f_82479_, ry = y - cam.f_82480_, rz = z - cam.f_82481_;
        // Unlike the hazard cull, this one uses full 3D distance.
        if (rx * rx + ry * ry + rz * rz > CULL2) return;

        float age = s.age + partial;
        float frac = Mth.m_14036_(age / s.life, 0f, 1f);
        float size = s.sizeEnd >= 0 ? Mth.m_14179_(frac, s.size, s.sizeEnd) : s.size;
        float fade = 1f;
        // Fade-in and fade-out are fractions of life. For example, fadeIn 0.2 at frac 0.1 gives
        // 0.5, and fadeOut 0.25 at frac 0.9 gives 0.4. The lower of the two wins.
        if (s.fadeIn > 0 && frac < s.fadeIn) fade = frac / s.fadeIn;
        if (s.fadeOut > 0 && frac > 1f - s.fadeOut) fade = Math.min(fade, (1f - frac) / s.fadeOut);
        int col = FxDraw.alpha(s.color, fade);
        int frame = s.fitLife ? s.sheet.frameForProgress(frac) : s.sheet.frameForAge(age);
        // floorMod keeps the frame index within the sheet even when the offset is negative.
        if (s.frameOffset != 0) frame = Math.floorMod(frame + s.frameOffset, s.sheet.frames());
        float u0 = s.sheet.u0(frame), v0 = s.sheet.v0(frame);
        float u1 = u0 + s.sheet.du(), v1 = v0 + s.sheet.dv();

        // h is the half height and w is the half width, scaled by stretch.
        float h = size * 0.5f, w = h * s.stretch;
        // Rotation is in degrees and converted to radians here. GROUND instead passes degrees
        // straight to groundQuad.
        float rot = (s.rot + s.spin * partial) * 0.017453292F;
        float cs = Mth.m_14089_(rot), sn = Mth.m_14031_(rot);
        float ox = (float) rx, oy = (float) ry, oz = (float) rz;

        switch (s.mode) {
            // Lifted 0.02 above its y, like the rings, to keep the quad off the surface below.
            case GROUND -> FxDraw.groundQuad(vc, pose, ox, oy + 0.02f, oz, h, s.rot + s.spin * partial, col, u0, v0, u1, v1);
            case ORIENTED -> {
                Vector3f n = S_N.set(s.nx, s.ny, s.nz).normalize();
                // The basis is built from the normal and the (ux, uy, uz) hint: rr = hint × n and
                // uu = n × rr, so both lie in the quad plane and are perpendicular.
                Vector3f rr = S_R.set(s.ux, s.uy, s.uz).cross(n).normalize();
                Vector3f uu = S_U.set(n).cross(rr).normalize();
                corners(ox, oy, oz, rr, uu, w, h, cs, sn);
                FxDraw.quad(vc, pose, CORNERS, col, u0, v0, u1, v1);
            }
            case AXIS -> {
                Vector3f ax = S_N.set(s.nx, s.ny, s.nz).normalize();
                // The quad's long edge stays on the axis. The side is perpendicular to both the
                // axis and the direction to the camera, so the quad turns about the axis to face
                // the viewer. It gets no spin.
                Vector3f side = S_R.set(ax).cross(S_U.set(-ox, -oy, -oz).normalize()).normalize();
                corners(ox, oy, oz, side, ax, w, h, 1f, 0f);
                FxDraw.quad(vc, pose, CORNERS, col, u0, v0, u1, v1);
            }
            default -> {
                corners(ox, oy, oz, left, up, w, h, cs, sn);
                FxDraw.quad(vc, pose, CORNERS, col, u0, v0, u1, v1);
            }
        }
    }

    private static void corners(float ox, float oy, float oz, Vector3f r, Vector3f u,
                                float w, float h, float cs, float sn) {
        // Rotates the r and u basis by the angle whose cosine and sine are cs and sn. Passing 1
        // and 0 leaves the basis unchanged.
        float rrx = r.x() * cs + u.x() * sn, rry = r.y() * cs + u.y() * sn, rrz = r.z() * cs + u.z() * sn;
        float ruX = u.x() * cs - r.x() * sn, ruY = u.y() * cs - r.y() * sn, ruZ = u.z() * cs - r.z() * sn;
        float[] c = CORNERS;
        // Corners go around the quad in order: (-w,-h), (+w,-h), (+w,+h), (-w,+h).
        c[0] = ox - rrx * w - ruX * h; c[1] = oy - rry * w - ruY * h; c[2] = oz - rrz * w - ruZ * h;
        c[3] = ox + rrx * w - ruX * h; c[4] = oy + rry * w - ruY * h; c[5] = oz + rrz * w - ruZ * h;
        c[6] = ox + rrx * w + ruX * h; c[7] = oy + rry * w + ruY * h; c[8] = oz + rrz * w + ruZ * h;
        c[9] = ox - rrx * w + ruX * h; c[10] = oy - rry * w + ruY * h; c[11] = oz - rrz * w + ruZ * h;
    }

    /** Full view-facing quad along segment a→b (cam-relative), width perpendicular. */
    private static void drawAxisQuad(VertexConsumer vc, PoseStack.Pose pose, Vec3 a, Vec3 b,
                                     float width, int col, float scroll, Vec3 cam) {
        Vec3 axis = b.m_82546_(a);
        double len = axis.m_82553_();
        // Near-zero length skips the beam, since the cross product below would give no usable side
        // direction.
        if (len < 0.001) return;
        Vec3 mid = a.m_82549_(b).m_82490_(0.5);
        // The camera sits at the origin in these relative coordinates, so negating mid gives the
        // view direction used in the cross product.
        Vec3 side = axis.m_82537_(mid.m_82490_(-1.0)).m_82541_().m_82490_(width * 0.5);
        float[] c = CORNERS;
        c[0] = (float) (a.f_82479_ - side.f_82479_); c[1] = (float) (a.f_82480_ - side.f_82480_); c[2] = (float) (a.f_82481_ - side.f_82481_);
        c[3] = (float) (a.f_82479_ + side.f_82479_); c[4] = (float) (a.f_82480_ + side.f_82480_); c[5] = (float) (a.f_82481_ + side.f_82481_);
        c[6] = (float) (b.f_82479_ + side.f_82479_); c[7] = (float) (b.f_82480_ + side.f_82480_); c[8] = (float) (b.f_82481_ + side.f_82481_);
        c[9] = (float) (b.f_82479_ - side.f_82479_); c[10] = (float) (b.f_82480_ - side.f_82480_); c[11] = (float) (b.f_82481_ - side.f_82481_);
        // The texture repeats once per width along the beam. Width 0.5 and length 4 give 8
        // repeats. Widths below 0.25 count as 0.25.
        float vLen = (float) (len / Math.max(0.25f, width));
        FxDraw.quad(vc, pose, c, col, 0f, scroll, 1f, scroll + vLen);
    }

    private static void drawTrail(VertexConsumer vc, PoseStack.Pose pose, Fx.Trail t, Vec3 cam, float now) {
        int n = t.count;
        for (int k = 0; k < n - 1; k++) {
            // The ring holds 32 entries with head as the newest. With head 1, k 0 pairs slots 1
            // and 0, and k 1 pairs slots 0 and 31.
            int i0 = Math.floorMod(t.head - k, 32), i1 = Math.floorMod(t.head - k - 1, 32);
            float age0 = now - t.ts[i0], age1 = now - t.ts[i1];
            if (age1 > t.life) break; // older ones only get older
            // Both ends taper by their own age fraction, so the width and alpha shrink toward the
            // old end of the trail.
            float f0 = 1f - Mth.m_14036_(age0 / t.life, 0f, 1f);
            float f1 = 1f - Mth.m_14036_(age1 / t.life, 0f, 1f);
            Vec3 p0 = new Vec3(t.xs[i0] - cam.f_82479_, t.ys[i0] - cam.f_82480_, t.zs[i0] - cam.f_82481_);
            Vec3 p1 = new Vec3(t.xs[i1] - cam.f_82479_, t.ys[i1] - cam.f_82480_, t.zs[i1] - cam.f_82481_);
            Vec3 d = p1.m_82546_(p0);
            // Points closer than 0.001 apart are skipped, because their cross product would have
            // no usable direction.
            if (d.m_82556_() < 1.0e-6) continue;
            Vec3 side0 = d.m_82537_(p0.m_82490_(-1.0)).m_82541_().m_82490_(t.ws[i0] * 0.5 * f0);
            Vec3 side1 = d.m_82537_(p1.m_82490_(-1.0)).m_82541_().m_82490_(t.ws[i1] * 0.5 * f1);
            // v spreads from 0 to 1 across the n - 1 segments. With n 5, segment k 1 spans 0.25 to
            // 0.5.
            float v0 = (float) k / (n - 1), v1 = (float) (k + 1) / (n - 1);
            float[] c = CORNERS;
            c[0] = (float) (p0.f_82479_ - side0.f_82479_); c[1] = (float) (p0.f_82480_ - side0.f_82480_); c[2] = (float) (p0.f_82481_ - side0.f_82481_);
            c[3] = (float) (p0.f_82479_ + side0.f_82479_); c[4] = (float) (p0.f_82480_ + side0.f_82480_); c[5] = (float) (p0.f_82481_ + side0.f_82481_);
            c[6] = (float) (p1.f_82479_ + side1.f_82479_); c[7] = (float) (p1.f_82480_ + side1.f_82480_); c[8] = (float) (p1.f_82481_ + side1.f_82481_);
            c[9] = (float) (p1.f_82479_ - side1.f_82479_); c[10] = (float) (p1.f_82480_ - side1.f_82480_); c[11] = (float) (p1.f_82481_ - side1.f_82481_);
            // The segment alpha is the mean of its two end fade factors.
            int col = FxDraw.alpha(t.color, (f0 + f1) * 0.5f);
            FxDraw.quad(vc, pose, c, col, 0f, v0, 1f, v1);
        }
    }
}
