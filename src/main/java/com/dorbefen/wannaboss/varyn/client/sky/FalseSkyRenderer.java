/*
 * Draws the Varyn false sky around the camera each frame. render() first makes sure the cached
 * static vertex buffers match the current quality tier and star density. Those buffers are the
 * dome cube, the nebula cube, three star batches and the rings. On a key change all of them are
 * rebuilt after close(). render() then advances SkyState for the frame, draws the static layers
 * and then the effect layers in a fixed order. Effect layers rebuild their quads every frame
 * between begin() and end(). quad() and line() turn unit directions into geometry on a sphere of
 * radius R. The static buffers are class-wide state owned here and released by close().
 */
package com.dorbefen.wannaboss.varyn.client.sky;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.varyn.sky.SkyGeometry;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Renders the Varyn false sky: a textured dome and nebula cubes, three static star batches, thin
 * rings, and the per-frame effect layers (nails, constellations, bodies, debris, the dying star,
 * lightning, embers, tile flips, tears and the new star) driven by {@link SkyState}.
 */
public final class FalseSkyRenderer {

    /**
     * Each texture path comes from tex(), giving textures/sky/varyn/<name>.png under the mod's id.
     * These fields are package-private, so other classes in this package can name the same
     * textures.
     */
    static final ResourceLocation DOME = tex("dome");
    static final ResourceLocation GREAT = tex("nebula_great");
    static final ResourceLocation WISPS = tex("nebula_wisps");
    static final ResourceLocation BAND = tex("band");
    static final ResourceLocation STARS = tex("stars");
    static final ResourceLocation OBJECTS = tex("objects");
    static final ResourceLocation TEARS = tex("tears");
    /**
     * Every vertex is a unit direction times R, and sprite and line sizes are tan(angle) * R. So
     * angular sizes on screen stay the same if R is changed.
     */
    private static final float R = 100F; // sky radius in blocks
    /**
     * Angular sizes in this class are written in degrees and multiplied by DEG before they reach
     * quad() or line(), which take radians.
     */
    private static final float DEG = 0.017453292F;

    // Static geometry, rebuilt only when the quality tier or star density changes
    @Nullable
    private static VertexBuffer domeCube;
    /**
     * nebulaCube serves the band, wisps and great-nebula layers; only the bound texture and shader
     * colour differ between those three draws.
     */
    @Nullable
    private static VertexBuffer nebulaCube;
    /**
     * Stays null when the tier is OFF.
     */
    @Nullable
    private static VertexBuffer rings;
    /** Stars in three batches, each twinkling on its own clock. */
    @Nullable
    private static VertexBuffer[] starGroups;
    /**
     * What the current buffers were built for: quality tier plus star density.
     */
    private static String builtFor = "";
    /**
     * perfNanos sums render() CPU time and perfFrames counts frames; both are reset after each
     * 600-frame log line.
     */
    private static long perfNanos;
    private static long perfFrames;
    // Frame-time logging, enabled by the wannaboss.capture system property
    private static final boolean PERF_LOG = !System.getProperty("wannaboss.capture", "").isEmpty();

    /**
     * All state is static; the class is never instantiated.
     */
    private FalseSkyRenderer() {
    }

    /**
     * Builds the resource id for a sky texture from its short name.
     */
    private static ResourceLocation tex(String n) {
        return WannabeBosses.id("textures/sky/varyn/" + n + ".png");
    }

    /** Draws the whole false sky for one frame. */
    public static void render(ClientLevel level, int ticks, float partial,
                              PoseStack pose, Camera camera, Matrix4f projection) {
        // Taken before ensureBuffers, so a frame that rebuilds the buffers counts the rebuild in
        // the logged average.
        long t0 = System.nanoTime();
        // Read once and passed down, so every layer in this frame uses the same tier.
        var q = quality();
        ensureBuffers(q);
        // Must run before any SkyState field is read below, because every layer reads those
        // fields.
        SkyState.update(partial);
        // A continuous clock for all animation. For example, now = 1200 and partial = 0.25 give
        // time = 1200.25, so motion does not step once per tick.
        final float time = SkyState.now + partial;

        // Depth writes are off so the sky never hides the world drawn after it. Culling is off so
        // quads show whichever way they are wound, since the camera sits inside the geometry. All
        // three are restored at the end of render().
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();

        // These two m_85836_ calls are matched by the m_85849_ after the dome draw and the one
        // after the effect layers. Any new transform or early return between them must keep the
        // counts matched.
        pose.m_85836_();
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(time * 0.0004F)); // the dome turns slowly

        // the dome darkens as fin rises
        final float domeK = 1F - 0.35F * SkyState.fin;
        // The dome uses normal blending and is drawn first, so every additive layer lands on top
        // of it.
        RenderSystem.defaultBlendFunc();
        drawCube(domeCube, DOME, pose, projection, domeK, domeK, domeK, 1F);

        // Galaxy layers: tilted axis, slow spin
        pose.m_85849_();
        pose.m_252781_(Axis.f_252403_.m_252977_(11F));
        pose.m_252781_(Axis.f_252436_.m_252977_(time * 0.0007F));
        // At OFF only the dome is drawn: no nebulae, stars, rings or effect layers.
        if (q != CoreConfig.SkyQuality.OFF) {
            additive();
            // Shared nebula alpha factor. For example, dim = 1 and fin = 0 give 0.7, and dim = 1
            // and fin = 1 give 0.7 * 0.4 = 0.28.
            final float nebA = (1F - 0.3F * SkyState.dim) * (1F - 0.6F * SkyState.fin);
            // Nebulae have their own toggle.
            if (CoreConfig.<Boolean>safe(CoreConfig.SKY_NEBULAE, true)) {
                drawCube(nebulaCube, BAND, pose, projection, 0.62F, 0.7F, 0.95F, 0.85F * nebA);
                // The wisps layer appears only on HIGH, using the same cube with a different
                // texture.
                if (q == CoreConfig.SkyQuality.HIGH) {
                    drawCube(nebulaCube, WISPS, pose, projection, 0.36F, 0.5F, 0.85F, 0.6F * nebA);
                }
                // This is 0 unless a lightning flash is on. With reduced flashes a full flash of 1
                // adds only 0.25, so red gets +0.075, green +0.0625 and blue +0.1.
                final float flashBoost = lightningFlash(time) * (CoreConfig.reduceFlashes() ? 0.25F : 1F);
                // the great nebula tints toward red, then gold, and brightens with lightning
                final float red = SkyState.red;
                final float gold = SkyState.heal;
                // Each channel first blends by red and then by gold through m_14179_, and the
                // flash boost is added after. So a strong flash can push a channel above 1.
                final float r = Mth.m_14179_(gold, Mth.m_14179_(red, 0.62F, 1F), 1F) + flashBoost * 0.3F;
                final float g = Mth.m_14179_(gold, Mth.m_14179_(red, 0.4F, 0.16F), 0.86F) + flashBoost * 0.25F;
                final float b = Mth.m_14179_(gold, Mth.m_14179_(red, 1F, 0.12F), 0.72F) + flashBoost * 0.4F;
                drawCube(nebulaCube, GREAT, pose, projection, r, g, b, nebA);
            }

            // Stars: three static batches drawn additively.
            final float starA = (1F - 0.45F * SkyState.dim) * (1F - 0.65F * SkyState.fin);
            // Bound once for all three batches, because drawVbo does not change the texture.
            RenderSystem.setShaderTexture(0, STARS);
            // Each batch twinkles on its own slow clock.
            for (int i = 0; i < starGroups.length; i++) {
                // The rate per batch is 0.045, 0.062 and 0.079 and the phase offset is 0, 2.1 and
                // 4.2, so the three batches never twinkle in step.
                final float tw = 0.78F + 0.22F * Mth.m_14031_(time * (0.045F + i * 0.017F) + i * 2.1F);
                RenderSystem.setShaderColor(1F, 1F, 1F, starA * tw);
                // Star and ring buffers are built in format f_85819_ and drawn with m_172820_,
                // while the cubes use f_85817_ with m_172817_. A buffer's vertex format and the
                // shader used for it must stay paired.
                drawVbo(starGroups[i], pose, projection, GameRenderer.m_172820_());
            }
            if (rings != null) {
                // Ring alpha is 0.22, falling to 0.11 at fin = 1.
                RenderSystem.setShaderColor(1F, 1F, 1F, 0.22F * (1F - 0.5F * SkyState.fin));
                // The ring spin sits in its own pose entry, so it does not reach the effect layers
                // below.
                pose.m_85836_(); // rings turn faster than the stars
                pose.m_252781_(Axis.f_252436_.m_252977_(time * 0.05F));
                drawVbo(rings, pose, projection, GameRenderer.m_172820_());
                pose.m_85849_();
            }
            // Effect layers, built per frame in the current pose.
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
            // Captured after the ring entry is removed, so effect geometry gets the galaxy tilt
            // and spin but not the ring spin. The matrix is passed as m to every quad and line and
            // given to the builder with each vertex.
            final Matrix4f m = pose.m_85850_().m_252922_();
            // Layers draw in this order, so later ones land over earlier ones. Each layer sets its
            // own blend mode, and the next layer must not rely on the previous one's.
            nails(m, time);
            constellations(m, time);
            if (CoreConfig.<Boolean>safe(CoreConfig.SKY_PLANETS, true)) bodies(m, time, q);
            debris(m, time);
            starDeath(m, time);
            lightningBolts(m, time);
            embers(m, time);
            // Tile flips run only on HIGH.
            if (q == CoreConfig.SkyQuality.HIGH) tileFlips(m, time);
            tears(m, time);
            newStar(m, time);
        }
        // Closes the remaining pose entry opened at the top of render().
        pose.m_85849_();

        // Returns the blend, cull, depth and colour state to the defaults the rest of the frame
        // expects.
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        if (PERF_LOG) {
            perfNanos += System.nanoTime() - t0;
            // For example, 600 frames totalling 480,000,000 ns log "800.0 us/frame".
            if (++perfFrames >= 600) {
                WannabeBosses.LOGGER.info("[sky] cpu {} us/frame (tier {}, {} star groups)",
                        String.format("%.1f", perfNanos / 1000.0 / perfFrames), q,
                        starGroups == null ? 0 : starGroups.length);
                perfNanos = 0;
                perfFrames = 0;
            }
        }
    }

    /**
     * Falls back to HIGH when reading the setting throws IllegalStateException.
     */
    static CoreConfig.SkyQuality quality() {
        try { return CoreConfig.SKY_QUALITY.get(); } catch (IllegalStateException e) { return CoreConfig.SkyQuality.HIGH; }
    }

    /**
     * Source alpha with destination ONE only adds light. So the additive layers can overlap in any
     * order with the same result.
     */
    private static void additive() {
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
    }

    private static void drawCube(@Nullable VertexBuffer cube, ResourceLocation texture, PoseStack pose, Matrix4f proj,
                                 float r, float g, float b, float a) {
        // Skips a missing buffer and a layer faded to alpha 0.003 or less, which saves a draw
        // call. For example, nebA near 0 at full dim and fin skips the great nebula.
        if (cube == null || a <= 0.003F) return;
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShaderColor(r, g, b, a);
        drawVbo(cube, pose, proj, GameRenderer.m_172817_());
        // Resets the shader colour so the tint does not leak into the next draw.
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
    }

    /**
     * Binds, draws and unbinds a static sky VertexBuffer with the current shader colour.
     */
    private static void drawVbo(@Nullable VertexBuffer vbo, PoseStack pose, Matrix4f proj,
                                @Nullable ShaderInstance shader) {
        // A null shader, or a buffer not yet built, draws nothing instead of failing.
        if (vbo == null || shader == null) return;
        vbo.m_85921_();
        vbo.m_253207_(pose.m_85850_().m_252922_(), proj, shader);
        VertexBuffer.m_85931_();
    }

    // -- static geometry ------------------------------------------------------------------

    static void ensureBuffers(CoreConfig.SkyQuality q) {
        // The star count follows the quality tier, scaled by the star-density setting.
        // Rebuild when either changes.
        final double density = CoreConfig.<Double>safe(CoreConfig.SKY_STAR_DENSITY, 1.0);
        // The cache key is the tier's string form and the density, such as the tier name followed
        // by "/1.0". A change in either makes the keys differ.
        final String key = q + "/" + density;
        // The null check also forces a build on first use and after close(), when builtFor is
        // empty.
        if (domeCube != null && key.equals(builtFor)) return;
        // Old buffers are closed before new ones replace the fields, so nothing is left
        // unreleased.
        close();
        builtFor = key;
        // These sizes must match the dome and nebula textures. They set only the half-texel inset,
        // and the UV layout is the 3 by 2 face grid in cube().
        domeCube = cube(384, 256);
        nebulaCube = cube(480, 320);
        // For example, MEDIUM at density 1.5 gives round(7000 * 1.5) = 10,500 stars, and LOW at
        // 0.5 gives 1,750.
        final int stars = (int) Math.round((q == CoreConfig.SkyQuality.HIGH ? 12_000
                : q == CoreConfig.SkyQuality.MEDIUM ? 7_000 : 3_500) * density);
        // OFF still yields an array of three buffers, but they hold no stars.
        starGroups = buildStars(q == CoreConfig.SkyQuality.OFF ? 0 : stars);
        rings = q == CoreConfig.SkyQuality.OFF ? null : buildRings();
    }

    /**
     * Releases all static buffers and clears builtFor, so the next ensureBuffers rebuilds
     * everything. A second call finds every field null and does nothing.
     */
    public static void close() {
        if (domeCube != null) domeCube.close();
        if (nebulaCube != null) nebulaCube.close();
        if (rings != null) rings.close();
        if (starGroups != null) for (var v : starGroups) if (v != null) v.close();
        rings = null;
        nebulaCube = null;
        domeCube = null;
        starGroups = null;
        builtFor = "";
    }

    /**
     * Whether the sky geometry has been built.
     */
    public static boolean open() {
        // True from the first ensureBuffers until close().
        return domeCube != null;
    }

    /**
     * Each of the six SkyGeometry.FACES entries gives a centre F[0] and two edge vectors F[1] and
     * F[2]. A corner is centre + k0*F[1] + k1*F[2], scaled by R. Face f takes the atlas cell in
     * column f % 3 and row f / 3. For example, face 4 starts at u = 1/3, v = 0.5.
     */
    private static VertexBuffer cube(int texW, int texH) {
        final BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // For example, on the 384-wide dome texture iu = 0.5/384. Each corner is pulled half a
        // texel inward so a face never samples its neighbour's cell.
        final float iu = 0.5F / texW, iv = 0.5F / texH; // half a texel : keeps bilinear off the seams
        // The corners go round the face in order, as a QUADS primitive needs.
        final int[][] corners = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        for (int f = 0; f < 6; f++) {
            final float[][] F = SkyGeometry.FACES[f];
            final float cu = (f % 3) / 3F, cv = (f / 3) / 2F;
            for (final int[] k : corners) {
                final float x = (F[0][0] + k[0] * F[1][0] + k[1] * F[2][0]) * R;
                final float y = (F[0][1] + k[0] * F[1][1] + k[1] * F[2][1]) * R;
                final float z = (F[0][2] + k[0] * F[1][2] + k[1] * F[2][2]) * R;
                // For example, face 0 corner (-1,-1) maps to (0 + iu, 0 + iv), and corner (1,1)
                // maps to (1/3 - iu, 0.5 - iv).
                float u = cu + ((k[0] + 1) / 2F) / 3F, v = cv + ((k[1] + 1) / 2F) / 2F;
                u += (k[0] < 0) ? iu : -iu;
                v += (k[1] < 0) ? iv : -iv;
                // Holds position and UV only; colour comes from the shader colour set in drawCube.
                bb.m_5483_(x, y, z).m_7421_(u, v).m_5752_();
            }
        }
        // A STATIC buffer is bound, filled from the finished builder and unbound; cube(),
        // buildStars() and buildRings() all use this sequence.
        final VertexBuffer vbo = new VertexBuffer(VertexBuffer.Usage.STATIC);
        vbo.m_85921_();
        vbo.m_231221_(bb.m_231175_());
        VertexBuffer.m_85931_();
        return vbo;
    }

    private static VertexBuffer[] buildStars(int count) {
        final VertexBuffer[] out = new VertexBuffer[3];
        // Stars are drawn in sequence from one seeded stream. Raising the count keeps the first
        // stars unchanged and only appends new ones.
        final Random rnd = new Random(1587671461L); // fixed seed : same stars every boot
        final float[][] pos = new float[count][];
        final float[] size = new float[count];
        final int[] sprite = new int[count];
        final int[] color = new int[count];
        for (int i = 0; i < count; i++) {
            float[] d = randomDir(rnd);
            // Every star with i % 3 == 0 is redrawn up to six times until |dot with BAND_POLE| ≤
            // 0.22. If all six redraws miss, the last one is kept. Because batch g takes indices ≡
            // g mod 3, all band-biased stars end up in batch 0.
            if (i % 3 == 0) {
                // bias a third of the stars toward the band
                int tries = 0;
                while (tries++ < 6 && Math.abs(SkyGeometry.dot(d, SkyGeometry.BAND_POLE)) > 0.22) d = randomDir(rnd);
            }
            pos[i] = d;
            // magnitude skewed toward faint; brighter stars get later sprites
            final double mag = Math.pow(rnd.nextDouble(), 3.2);
            // Only the brightest stars, with mag ≥ 0.985, take an extra coin flip between sprites
            // 4 and 5.
            sprite[i] = mag < 0.55 ? 0 : mag < 0.8 ? 1 : mag < 0.93 ? 2 : mag < 0.985 ? 3 : rnd.nextBoolean() ? 4 : 5;
            // Full size ranges from 0.42 to 0.70 degrees, and the quad is given half of that as
            // its half-angle.
            size[i] = (float) (0.42 + mag * 0.28); // degrees
            final double c = rnd.nextDouble(); // spectral tint -- mostly white/blue, a little warm
            // The six tints are taken with probabilities 46%, 28%, 12%, 8%, 4% and 2%.
            color[i] = c < 0.46 ? 0xDCE8FF : c < 0.74 ? 0xFFFFFF : c < 0.86 ? 0xA8C4FF
                    : c < 0.94 ? 0xFFE6B8 : c < 0.98 ? 0xFFB98A : 0xFF8070;
        }
        // Stars are dealt round-robin. For example, 3,500 stars split 1167, 1167 and 1166 across
        // the three batches.
        for (int g = 0; g < 3; g++) {
            final BufferBuilder bb = Tesselator.m_85913_().m_85915_();
            bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            for (int i = g; i < count; i += 3) {
                // The star sprites are 8-pixel cells across a 64-wide texture. For example, sprite
                // 3 spans u 24/64 to 32/64, using the full height.
                final float u0 = (sprite[i] * 8) / 64F, u1 = (sprite[i] * 8 + 8) / 64F;
                // A null matrix stores raw sphere positions, and the pose is applied later at draw
                // time by drawVbo.
                quad(bb, null, pos[i], size[i] * 0.5F * DEG, 0F, u0, 0F, u1, 1F, color[i], 0xFF);
            }
            final VertexBuffer vbo = new VertexBuffer(VertexBuffer.Usage.STATIC);
            vbo.m_85921_();
            vbo.m_231221_(bb.m_231175_());
            VertexBuffer.m_85931_();
            out[g] = vbo;
        }
        return out;
    }

    /**
     * A uniform z in [-1, 1] with a uniform azimuth gives directions evenly spread over the
     * sphere. The z draw becomes the vertical component.
     */
    private static float[] randomDir(Random rnd) {
        final double z = rnd.nextDouble() * 2 - 1;
        final double a = rnd.nextDouble() * Math.PI * 2;
        final double r = Math.sqrt(1 - z * z);
        return new float[]{(float) (r * Math.cos(a)), (float) z, (float) (r * Math.sin(a))};
    }

    /**
     * All three rings and their ticks go into one static buffer in a single colour. Ring lines use
     * alpha 0xFF and ticks 0xC8.
     */
    private static VertexBuffer buildRings() {
        final BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // three rings at fixed polar angles, with tick marks
        final float[] polar = {7F, 10.5F, 14F};
        final float w = 0.05F * DEG; // line half-width, in radians
        for (int ri = 0; ri < polar.length; ri++) {
            final float pa = polar[ri] * DEG;
            // 120 segments of 3 degrees each make up one ring.
            final int n = 120;
            for (int i = 0; i < n; i++) {
                final float a0 = i * 6.2831855F / n, a1 = (i + 1) * 6.2831855F / n;
                final float[] p0 = onCircle(pa, a0), p1 = onCircle(pa, a1);
                line(bb, null, p0, p1, w, 0xE9C46A, 0xFF);
            }
            // tick marks across each ring, denser on the middle one
            final int ticks = (ri == 1) ? 36 : 24;
            for (int i = 0; i < ticks; i++) {
                final float a = i * 6.2831855F / ticks;
                final float len = (i % 3 == 0 ? 0.9F : 0.45F) * DEG;
                // A tick runs across the ring along the polar direction at a fixed azimuth.
                line(bb, null, onCircle(pa - len, a), onCircle(pa + len, a), w, 0xE9C46A, 0xC8);
            }
        }
        final VertexBuffer vbo = new VertexBuffer(VertexBuffer.Usage.STATIC);
        vbo.m_85921_();
        vbo.m_231221_(bb.m_231175_());
        VertexBuffer.m_85931_();
        return vbo;
    }

    /**
     * Gives a unit vector at the given polar angle from +Y and azimuth around it.
     */
    private static float[] onCircle(float polar, float az) {
        return new float[]{Mth.m_14031_(polar) * Mth.m_14089_(az), Mth.m_14089_(polar), Mth.m_14031_(polar) * Mth.m_14031_(az)};
    }

    // -- primitive emitters ----------------------------------------------------------------

    /** Tangent quad at unit direction {@code d}; half-angle {@code h} (radians). */
    static void quad(BufferBuilder bb, @Nullable Matrix4f m, float[] d, float h, float rot,
                     float u0, float v0, float u1, float v1, int rgb, int alpha) {
        // right and up are unit tangents at d. Rotating them by rot turns the sprite in place
        // about d.
        final float[] r = right(d), u = up(d, r);
        final float c = Mth.m_14089_(rot), s = Mth.m_14031_(rot);
        final float rx = r[0] * c + u[0] * s, ry = r[1] * c + u[1] * s, rz = r[2] * c + u[2] * s;
        final float ux = u[0] * c - r[0] * s, uy = u[1] * c - r[1] * s, uz = u[2] * c - r[2] * s;
        // Half the quad's edge on the tangent plane at distance R. For example, h = 1 degree gives
        // k ≈ 0.01746 * 100 ≈ 1.75 blocks.
        final float k = (float) Math.tan(h) * R;
        // The quad is centred on the sphere point with its corners in the tangent plane there.
        final float cx = d[0] * R, cy = d[1] * R, cz = d[2] * R;
        final int cr = rgb >> 16 & 255, cg = rgb >> 8 & 255, cb = rgb & 255;
        // v1 sits on the -up edge and v0 on the +up edge, so a texture's top row appears toward
        // +up.
        v(bb, m, cx - rx * k - ux * k, cy - ry * k - uy * k, cz - rz * k - uz * k, u0, v1, cr, cg, cb, alpha);
        v(bb, m, cx + rx * k - ux * k, cy + ry * k - uy * k, cz + rz * k - uz * k, u1, v1, cr, cg, cb, alpha);
        v(bb, m, cx + rx * k + ux * k, cy + ry * k + uy * k, cz + rz * k + uz * k, u1, v0, cr, cg, cb, alpha);
        v(bb, m, cx - rx * k + ux * k, cy - ry * k + uy * k, cz - rz * k + uz * k, u0, v0, cr, cg, cb, alpha);
    }

    /**
     * Emits one quad from a to b. It is widened along the cross product of the chord with the
     * normalised midpoint, which is tangent to the sphere and across the line.
     */
    static void line(BufferBuilder bb, @Nullable Matrix4f m, float[] a, float[] b, float w, int rgb, int alpha) {
        final float mx = a[0] + b[0], my = a[1] + b[1], mz = a[2] + b[2];
        final float ml = Mth.m_14116_(mx * mx + my * my + mz * mz);
        final float[] mid = {mx / ml, my / ml, mz / ml};
        float dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2];
        float sx = mid[1] * dz - mid[2] * dy, sy = mid[2] * dx - mid[0] * dz, sz = mid[0] * dy - mid[1] * dx;
        final float sl = Mth.m_14116_(sx * sx + sy * sy + sz * sz);
        // Returns without emitting when the side vector vanishes, for example when a equals b.
        if (sl < 1e-6F) return;
        // Scales the side vector to a half-width of w * R. For example, the rings' w = 0.05
        // degrees gives about 0.087 blocks.
        final float k = w * R / sl;
        sx *= k;
        sy *= k;
        sz *= k;
        final int cr = rgb >> 16 & 255, cg = rgb >> 8 & 255, cb = rgb & 255;
        // every vertex samples the same atlas point
        final float u = 0.9375F, vv = 0.5F;
        v(bb, m, a[0] * R - sx, a[1] * R - sy, a[2] * R - sz, u, vv, cr, cg, cb, alpha);
        v(bb, m, a[0] * R + sx, a[1] * R + sy, a[2] * R + sz, u, vv, cr, cg, cb, alpha);
        v(bb, m, b[0] * R + sx, b[1] * R + sy, b[2] * R + sz, u, vv, cr, cg, cb, alpha);
        v(bb, m, b[0] * R - sx, b[1] * R - sy, b[2] * R - sz, u, vv, cr, cg, cb, alpha);
    }

    /**
     * With a matrix the position goes through m_252986_; without one it is written as given.
     */
    private static void v(BufferBuilder bb, @Nullable Matrix4f m, float x, float y, float z,
                          float u, float vv, int r, int g, int b, int a) {
        if (m != null) bb.m_252986_(m, x, y, z).m_7421_(u, vv).m_6122_(r, g, b, a).m_5752_();
        else bb.m_5483_(x, y, z).m_7421_(u, vv).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Crosses world Y with d. When d is within about 11 degrees of vertical (|y| > 0.98), it
     * crosses world X instead, so the result never nears zero length. The result is normalised.
     */
    private static float[] right(float[] d) {
        float ax = 0, ay = 1, az = 0;
        if (Math.abs(d[1]) > 0.98F) {
            ax = 1;
            ay = 0;
        }
        float rx = ay * d[2] - az * d[1], ry = az * d[0] - ax * d[2], rz = ax * d[1] - ay * d[0];
        final float l = Mth.m_14116_(rx * rx + ry * ry + rz * rz);
        return new float[]{rx / l, ry / l, rz / l};
    }

    /**
     * Crosses d with r; this is unit length without normalising when d is unit and r is right(d).
     */
    private static float[] up(float[] d, float[] r) {
        return new float[]{d[1] * r[2] - d[2] * r[1], d[2] * r[0] - d[0] * r[2], d[0] * r[1] - d[1] * r[0]};
    }

    /**
     * The dot product is clamped before acos so rounding cannot give NaN. Below 1e-5 radians it
     * returns a itself rather than a new array, so callers must not modify the result.
     */
    static float[] slerp(float[] a, float[] b, float t) {
        final double dot = Math.max(-1, Math.min(1, SkyGeometry.dot(a, b)));
        final double om = Math.acos(dot);
        if (om < 1e-5) return a;
        final double s = Math.sin(om);
        final double ka = Math.sin((1 - t) * om) / s, kb = Math.sin(t * om) / s;
        return new float[]{(float) (a[0] * ka + b[0] * kb), (float) (a[1] * ka + b[1] * kb),
                (float) (a[2] * ka + b[2] * kb)};
    }

    /**
     * Sets the shader and texture and starts a colour-carrying quad builder. Every effect layer
     * pairs it with end(), and sets its blend mode beforehand.
     */
    private static BufferBuilder begin(ResourceLocation texture) {
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, texture);
        final BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        return bb;
    }

    /**
     * Hands the finished buffer to BufferUploader.m_231202_ under whatever shader, texture and
     * blend state is current at that moment.
     */
    private static void end(BufferBuilder bb) {
        BufferUploader.m_231202_(bb.m_231175_());
    }

    /** Deterministic 0-1 noise. */
    private static float hash(int a, int b) {
        // The same (a, b) always gives the same value. The second argument picks a separate stream
        // for each use: 1–8 for debris and embers, 41–42 for tile flips, 91–94 for lightning. Java
        // int multiplication wraps, which is part of the mixing.
        int h = a * 374761393 + b * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        h ^= h >>> 16;
        // Keeps the low 24 bits, so the result lies in [0, 1) in steps of 1/16777216.
        return (h & 0xFFFFFF) / (float) 0x1000000;
    }

    // =========================================================================================
    // Effect beats
    // =========================================================================================

    /** Nails: meridian lines from -88 to +88 elevation; snapped nails fade out from the middle. */
    private static void nails(Matrix4f m, float time) {
        additive();
        final BufferBuilder bb = begin(STARS);
        // While holding, pulse stays between 0.9 and 1.0. Otherwise it follows breath from 0.35 up
        // to 0.8.
        final float pulse = SkyState.holding ? 0.95F + 0.05F * Mth.m_14031_(time * 1.3F) : (0.35F + 0.45F * SkyState.breath);
        for (int n = 0; n < SkyGeometry.NAILS.length; n++) {
            final long snap = SkyState.nailSnap[n]; // < 0 = intact
            // gone ramps from 0 to 1 over 30 units after the snap. For example, a snap at 100 with
            // now = 115 gives 0.5.
            final float gone = snap < 0 ? 0F : Mth.m_14036_((SkyState.now - snap) / 30F, 0F, 1F);
            if (gone >= 1F) continue;
            final double az = SkyGeometry.NAILS[n];
            // For example, pulse 1 and gone 0.5 give alpha 90.
            final int a = (int) (180F * pulse * (1F - gone));
            float[] prev = SkyGeometry.dir(az, -88);
            // 44 steps of 4 degrees run from -88 to +88 elevation.
            for (int i = 1; i <= 44; i++) {
                final double el = -88 + i * 4;
                final float[] p = SkyGeometry.dir(az, el);
                // a snapping nail loses its middle first, the gap widening as it goes
                final boolean cut = gone > 0F && Math.abs(el) < 90 * gone;
                if (!cut) line(bb, m, prev, p, 0.00061086525F, 0xCFE6FF, a);
                prev = p;
            }
            // intact nails: a spark climbing the nail and a glow at the horizon
            if (gone == 0F) {
                // The spark cycles from -88 to +88 once every 1/0.012 ≈ 83.3 units. Each nail is
                // shifted by 0.27 of a cycle.
                final float climb = ((time * 0.012F + n * 0.27F) % 1F) * 176F - 88F;
                quad(bb, m, SkyGeometry.dir(az, climb), 0.5F * DEG, 0F, 0.25F, 0F, 0.375F, 1F, 0xFFFFFF, (int) (220F * pulse));
                // glow at the horizon, slowly turning
                quad(bb, m, SkyGeometry.dir(az, 0), 1.2F * DEG, time * 0.01F, 0.5F, 0F, 0.625F, 1F, 0xCFE6FF, (int) (200F * pulse));
            }
        }
        end(bb);
    }

    /** Constellations: lines traced node to node as progress grows, with a sprite on each node. */
    private static void constellations(Matrix4f m, float time) {
        additive();
        final BufferBuilder bb = begin(STARS);
        // bright reaches 1.8 at fin = 1, and line alpha is capped at 255, since 170 * 1.8 = 306.
        final float bright = 1F + SkyState.fin * 0.8F;
        for (int c = 0; c < SkyGeometry.CONSTELLATIONS.length; c++) {
            final double[][] nodes = SkyGeometry.CONSTELLATIONS[c];
            final float p = Mth.m_14036_(SkyState.constellation[c], 0F, 1F);
            final int segs = nodes.length - 1;
            // For example, 5 nodes give 4 segments. At p = 0.6, drawn = 2.4: segments 0 and 1 are
            // full, and segment 2 is drawn 40% of the way.
            final float drawn = p * segs;
            for (int i = 0; i < segs; i++) {
                if (drawn <= i) break;
                final float[] a = SkyGeometry.dir(nodes[i][0], nodes[i][1]);
                final float[] b = SkyGeometry.dir(nodes[i + 1][0], nodes[i + 1][1]);
                final float part = Math.min(1F, drawn - i);
                final float[] e = slerp(a, b, part);
                // four short segments along the great circle
                float[] prev = a;
                for (int k = 1; k <= 4; k++) {
                    // Each segment is split into four sub-steps along the great circle, so the
                    // lines follow the sphere instead of cutting straight chords.
                    final float[] q = slerp(a, e, k / 4F);
                    line(bb, m, prev, q, 0.0017453292F, 0xFFF0C8, (int) Math.min(255, 170F * bright));
                    prev = q;
                }
            }
            for (int i = 0; i < nodes.length; i++) {
                // the first constellation's first star is hidden once the star has died
                if (c == 0 && i == 0 && SkyState.starDead > 0.5F) continue;
                // For example, drawn = 2.4 lights nodes 0 to 2, and node 3 lights once drawn
                // reaches 2.99. The p > 0 test keeps node 0 dark until progress starts.
                final boolean lit = drawn >= i - 0.01F && p > 0F;
                final float tw = 0.85F + 0.15F * Mth.m_14031_(time * 0.07F + i * 1.7F + c);
                final int sprite = lit ? 6 : 4; // lit star / faint node
                final int rgb = (c == 0 && i == 0) ? 0xFFC890 : 0xFFF6E0;
                quad(bb, m, SkyGeometry.dir(nodes[i][0], nodes[i][1]), (lit ? 1.1F : 0.85F) * DEG, 0F,
                        sprite * 8 / 64F, 0F, (sprite * 8 + 8) / 64F, 1F, rgb,
                        (int) Math.min(255, 230F * tw * (lit ? bright : 0.8F)));
            }
        }
        end(bb);
    }

    /** Planets and the other painted bodies from the objects atlas. */
    private static void bodies(Matrix4f m, float time, CoreConfig.SkyQuality q) {
        RenderSystem.defaultBlendFunc();
        final BufferBuilder bb = begin(OBJECTS);
        // For example, fin = 1 gives alpha 153.
        final int alpha = (int) (255F * (1F - 0.4F * SkyState.fin)); // bodies fade as fin rises
        for (int i = 0; i < SkyGeometry.BODIES.length; i++) {
            // A body row holds a direction (b[0], b[1]) and a size in degrees (b[2]). It also
            // holds a pixel rectangle (x, y, w, h in b[3]–b[6]) on a 256 by 320 atlas.
            final double[] b = SkyGeometry.BODIES[i];
            final float[] d = SkyGeometry.dir(b[0], b[1]);
            double ax = b[3];
            final double ay = b[4];
            final double aw = b[5], ah = b[6];
            // Body 0 switches to the cell 64 pixels to the right whenever m_14031_(time * 0.05)
            // exceeds 0.55, on MEDIUM and HIGH only.
            if (i == 0 && q != CoreConfig.SkyQuality.LOW && Mth.m_14031_(time * 0.05F) > 0.55F) ax += 64; // alternate frame (MEDIUM/HIGH)
            final float half = (float) (b[2] * 0.75) * DEG;
            final float aspect = (float) (aw / ah);
            final float u0 = (float) (ax / 256), v0 = (float) (ay / 320);
            final float u1 = (float) ((ax + aw) / 256), v1 = (float) ((ay + ah) / 320);
            // For a wide sprite, each half gets half-angle half / aspect and is centred tan(half /
            // 2) to either side along right. The left and right halves of the texture are split at
            // um. Wide bodies take neither the spin nor the echo branch, whatever their index.
            if (aspect > 1.01F) {
                // wide sprites are drawn as two square halves side by side
                final float[] r = right(d);
                final float off = (float) Math.tan(half * 0.5F);
                final float[] dl = norm(d[0] - r[0] * off, d[1] - r[1] * off, d[2] - r[2] * off);
                final float[] dr = norm(d[0] + r[0] * off, d[1] + r[1] * off, d[2] + r[2] * off);
                final float um = (u0 + u1) / 2F;
                quad(bb, m, dl, (half / aspect) * 1F, 0F, u0, v0, um, v1, 0xFFFFFF, alpha);
                quad(bb, m, dr, (half / aspect) * 1F, 0F, um, v0, u1, v1, 0xFFFFFF, alpha);
            } else if (i >= 3 && i <= 5) {
                // these three slowly spin, each at its own rate
                quad(bb, m, d, half, time * 0.0015F * (i - 2), u0, v0, u1, v1, 0xFFFFFF, alpha);
            } else {
                quad(bb, m, d, half, 0F, u0, v0, u1, v1, 0xFFFFFF, alpha);
                // The echo sits on the body for the first 6 of every 540 units, then drifts over
                // 200 units to one sprite-pixel width to the right. It holds there until the cycle
                // wraps. For example, cyc = 106 gives half a pixel. It is drawn at 35% alpha.
                if (i == 6) { // a faint echo that drifts off to one side, then snaps back
                    final float cyc = time % 540F;
                    final float off = cyc < 6F ? 0F : Math.min(1F, (cyc - 6F) / 200F);
                    final float texel = (half * 2F) / 48F; // sprite is 48px across
                    final float[] r = right(d);
                    final float[] gd = norm(d[0] + r[0] * texel * off, d[1] + r[1] * texel * off, d[2] + r[2] * texel * off);
                    quad(bb, m, gd, half, 0F, u0, v0, u1, v1, 0xFFFFFF, (int) (alpha * 0.35F));
                }
            }
        }
        end(bb);
    }

    /**
     * Divides by the length with no zero check, so callers must pass a non-zero vector.
     */
    private static float[] norm(float x, float y, float z) {
        final float l = Mth.m_14116_(x * x + y * y + z * z);
        return new float[]{x / l, y / l, z / l};
    }

    // -- debris ------------------------------------------------------------------------------
    private static void debris(Matrix4f m, float time) {
        if (SkyState.debris <= 0.01F) return;
        RenderSystem.defaultBlendFunc();
        final BufferBuilder bb = begin(OBJECTS);
        // pieces travel along one arc, staggered per piece
        final float[] from = SkyGeometry.dir(250, -20), to = SkyGeometry.dir(40, 30);
        // Alpha saturates once debris reaches 1/3.
        final int alpha = (int) (255F * Math.min(1F, SkyState.debris * 3F));
        for (int i = 0; i < 16; i++) {
            // Each piece's place on the arc is debris * 0.85 plus its own offset in [-0.15, 0.15),
            // then clamped. For example, debris 0.5 with hash 0.5 gives t = 0.425.
            final float t = Mth.m_14036_(SkyState.debris * 0.85F + hash(i, 1) * 0.3F - 0.15F, 0F, 1F);
            final float[] base = slerp(from, to, t);
            final float[] r = right(base), u = up(base, r);
            // Pieces scatter across the arc in the tangent plane, by up to ±0.25 along right and
            // ±0.175 along up.
            final float ox = (hash(i, 2) - 0.5F) * 0.5F, oy = (hash(i, 3) - 0.5F) * 0.35F;
            final float[] d = norm(base[0] + r[0] * ox + u[0] * oy, base[1] + r[1] * ox + u[1] * oy,
                    base[2] + r[2] * ox + u[2] * oy);
            final int sprite = i % 8;
            final float size = (0.8F + hash(i, 4) * 1.6F) * DEG;
            // Each piece spins at its own rate between -0.005 and +0.005 times time. It uses one
            // of eight 16-pixel cells in the atlas row at v 0.4–0.45.
            quad(bb, m, d, size, time * 0.01F * (hash(i, 5) - 0.5F), sprite * 16 / 256F, 0.4F,
                    (sprite * 16 + 16) / 256F, 0.45F, 0xFFFFFF, alpha);
        }
        end(bb);
    }

    // -- star death ------------------------------------------------------------------------

    /** The dying star: its dead remnant, and the flash and expanding ring after it dies. */
    private static void starDeath(Matrix4f m, float time) {
        final float[] d = SkyGeometry.dir(SkyGeometry.DYING_STAR[0], SkyGeometry.DYING_STAR[1]);
        // time - now here equals the frame's partial, from the derivation of time in render().
        float t = SkyState.since(SkyState.starDeath, time - SkyState.now);
        // the dead star's remnant
        if (SkyState.starDead > 0.02F) {
            RenderSystem.defaultBlendFunc();
            final BufferBuilder bb = begin(OBJECTS);
            quad(bb, m, d, 1.3F * DEG, 0F, 7 * 8 / 64F, 0.4F, (7 * 8 + 8) / 64F, 0.5F,
                    0xFFFFFF, (int) (255F * Math.min(1F, SkyState.starDead)));
            end(bb);
        }
        // The sequence over t is: a swelling white flash from 0 to 24, a shrinking red flash from
        // 24 to 44, and the expanding ring from 30 to 160.
        if (t > 160F) return; // flash and ring are over
        additive();
        final BufferBuilder bb = begin(OBJECTS);
        final boolean reduced = CoreConfig.reduceFlashes();
        if (t < 44F) {
            float s;
            int rgb;
            float a;
            if (t < 24F) {
                // For example, t = 12 gives 0.5^0.6 ≈ 0.66, so s ≈ 10.9.
                s = 1F + 15F * (float) Math.pow(t / 24F, 0.6); // the flash swells
                rgb = 0xFFFFFF;
                a = 1F;
            } else {
                final float k = (t - 24F) / 20F;
                s = 16F - 15F * k; // then shrinks, turning red
                rgb = 0xFF5A40;
                a = 1F - 0.3F * k;
            }
            // Reduced flashes shrink the size only; alpha is unchanged.
            if (reduced) s *= 0.6F; // smaller flash with reduced flashes
            quad(bb, m, d, s * 0.5F * DEG, 0F, 4 * 8 / 64F, 0.4F, 5 * 8 / 64F, 0.5F, rgb, (int) (255F * a));
            // A second, wider glow at 0.9 of s, from a different cell, sits under the core quad.
            quad(bb, m, d, s * 0.9F * DEG, 0F, 2 * 8 / 64F, 0.45F, 0.4375F, 0.6F, rgb, (int) (210F * a));
        }
        // expanding ring
        if (t > 30F && t < 160F) {
            // For example, t = 95 gives k = 0.5, a half-angle of 11.25 degrees and alpha 110.
            final float k = (t - 30F) / 130F;
            quad(bb, m, d, 45F * k * 0.5F * DEG, 0F, 5 * 8 / 64F, 0.4F, 7 * 8 / 64F, 0.6F, 0xFFD0C8,
                    (int) (220F * (1F - k)));
        }
        end(bb);
    }

    // -- lightning --------------------------------------------------------------------------

    /**
     * Brightness of the current lightning flash, 0 when there is none; each 7-unit bucket may flash once.
     */
    private static float lightningFlash(float time) {
        // The result depends only on time and SkyState.lightning. So the nebula tint in render()
        // and lightningBolts() agree within one frame.
        if (SkyState.lightning <= 0.01F) return 0F;
        final int bucket = (int) (time / 7F);
        final float r = hash(bucket, 91);
        // A bucket flashes when its hash is at or below lightning * 0.55, so at full lightning
        // about 55% of buckets flash.
        if (r > SkyState.lightning * 0.55F) return 0F;
        final float into = time - bucket * 7F;
        // For example, time 15.5 is in bucket 2, 1.5 units in, so the result is 0.5. From 3 units
        // into a bucket onward it stays 0.
        return into < 3 ? 1F - into / 3F : 0F;
    }

    /** A lightning bolt near the great nebula while a flash is on. */
    private static void lightningBolts(Matrix4f m, float time) {
        final float f = lightningFlash(time);
        if (f <= 0F) return;
        // The same bucket as lightningFlash, so the bolt's place and sprite hold steady through
        // one flash and change with the next bucket.
        final int bucket = (int) (time / 7F);
        additive();
        final BufferBuilder bb = begin(OBJECTS);
        // placed near the great nebula, offset per bucket
        final float[] c = SkyGeometry.GREAT_NEBULA;
        final float[] r = right(c), u = up(c, r);
        final float ox = (hash(bucket, 92) - 0.5F) * 0.7F, oy = (hash(bucket, 93) - 0.5F) * 0.5F;
        final float[] d = norm(c[0] + r[0] * ox + u[0] * oy, c[1] + r[1] * ox + u[1] * oy,
                c[2] + r[2] * ox + u[2] * oy);
        // one of four bolt sprites
        final int sprite = (int) (hash(bucket, 94) * 4F);
        // Reduced flashes cut bolt opacity to 45%.
        final float alpha = f * (CoreConfig.reduceFlashes() ? 0.45F : 1F);
        final float half = 7F * DEG;
        // drawn as two stacked quads: the upper and lower half of the sprite
        float[] top = norm(d[0] + u[0] * (float) Math.tan(half), d[1] + u[1] * (float) Math.tan(half), d[2] + u[2] * (float) Math.tan(half));
        float[] bot = norm(d[0] - u[0] * (float) Math.tan(half), d[1] - u[1] * (float) Math.tan(half), d[2] - u[2] * (float) Math.tan(half));
        quad(bb, m, top, half, 0F, sprite * 32 / 256F, 0.8F, (sprite * 32 + 32) / 256F, 0.9F, 0xC9A6FF, (int) (255F * alpha));
        quad(bb, m, bot, half, 0F, sprite * 32 / 256F, 0.9F, (sprite * 32 + 32) / 256F, 1F, 0xC9A6FF, (int) (255F * alpha));
        end(bb);
    }

    // -- embers -------------------------------------------------------------------------------

    private static void embers(Matrix4f m, float time) {
        if (SkyState.embers <= 0.01F) return;
        additive();
        final BufferBuilder bb = begin(OBJECTS);
        for (int i = 0; i < 48; i++) {
            // Each of the 48 embers rises over its own period of 900 to 1500 units, starting at
            // its own phase.
            final float period = 900F + hash(i, 6) * 600F; // per-ember rise period
            final float k = ((time + hash(i, 7) * period) % period) / period;
            final double az = hash(i, 8) * 360F;
            // Elevation climbs from -50 to +25 degrees over one period. Alpha follows m_14031_ of
            // k times pi, scaled by embers.
            final double el = -50F + k * 75F;
            final float a = Mth.m_14031_(k * 3.1415927F) * SkyState.embers;
            final int sprite = i % 2; // dot / bright dot
            // Azimuth wobbles by up to 1.5 around each ember's fixed heading.
            quad(bb, m, SkyGeometry.dir(az + Mth.m_14031_(time * 0.01F + i) * 1.5F, el), 0.45F * DEG, 0F,
                    (128 + sprite * 16) / 256F, 0.65F, (128 + sprite * 16 + 16) / 256F, 0.7F, 0xFFD08A, (int) (230F * a));
        }
        end(bb);
    }

    // -- tile-flip icons ---------------------------------------------------------------------

    private static void tileFlips(Matrix4f m, float time) {
        // A new flip starts every 160 units and is shown only for the first 28.
        final int bucket = (int) (time / 160F);
        final float into = time - bucket * 160F;
        if (into > 28F) return;
        // The hash values form a direction the same way randomDir does, fixed for the whole
        // bucket.
        final double z = hash(bucket, 41) * 2 - 1, az = hash(bucket, 42) * Math.PI * 2;
        final double rr = Math.sqrt(1 - z * z);
        float[] d = {(float) (rr * Math.cos(az)), (float) z, (float) (rr * Math.sin(az))};
        // A direction with y below -0.2 is mirrored upward, so flips appear only where y ≥ -0.2.
        if (d[1] < -0.2F) d[1] = -d[1]; // flips where they can be seen
        d = norm(d[0], d[1], d[2]);
        // animation frames on the objects atlas row
        final int frame = into < 4F ? 0 : into < 8F ? 1 : into < 12F ? 2 : into < 20F ? 3 : into < 24F ? 2 : 1;
        RenderSystem.defaultBlendFunc();
        final BufferBuilder bb = begin(OBJECTS);
        quad(bb, m, d, 1.4F * DEG, 0F, (160 + frame * 16) / 256F, 0.6F, (160 + frame * 16 + 16) / 256F, 0.65F,
                0xFFFFFF, 200);
        end(bb);
    }

    // =========================================================================================
    // Tears in the false sky
    // =========================================================================================

    /**
     * Tears open one after another as {@code tears} rises and close again as {@code heal} rises.
     * Two layers: the tear body with normal blending, then an additive, flickering rim.
     */
    private static void tears(Matrix4f m, float time) {
        if (SkyState.tears <= 0.01F) return;
        // For example, tears 1 and heal 0.5 give open = 0.5.
        final float open = SkyState.tears * (1F - SkyState.heal);
        // gold while healing, otherwise violet shading to orange with tearEmber
        final int rimRgb = SkyState.heal > 0.05F ? 0xFFD27A
                : lerpRgb(0xD8B8FF, 0xFFA060, SkyState.tearEmber);

        // Layer 1: the tear body.
        RenderSystem.defaultBlendFunc();
        BufferBuilder bb = begin(TEARS);
        for (int i = 0; i < SkyGeometry.TEARS.length; i++) {
            // For example, open 0.5 gives open * 5 = 2.5. Tears 0 to 2 are full, tear 3 is at 0.7,
            // tear 4 at 0.1, and tear 5 and later stay closed.
            final float o = Mth.m_14036_(open * 5F - i * 0.6F, 0F, 1F); // tears open in turn
            if (o <= 0.01F) continue;
            // For example, o = 0.7 gives 5.59, so frame 5. Only o = 1 reaches frame 7.
            final int fr = Math.min(7, (int) (o * 7.99F));
            final double[] t = SkyGeometry.TEARS[i];
            // A tear row holds a direction (t[0], t[1]) and a full size in degrees (t[2]). Each
            // tear has a fixed rotation of i * 0.7. The body uses the upper half of its 32-pixel
            // frame column.
            quad(bb, m, SkyGeometry.dir(t[0], t[1]), (float) (t[2] * 0.5) * DEG, i * 0.7F,
                    fr * 32 / 256F, 0F, (fr * 32 + 32) / 256F, 0.5F, 0xFFFFFF, 255);
        }
        end(bb);

        // Layer 2: the rim, additive.
        additive();
        bb = begin(TEARS);
        final float flicker = 0.85F + 0.15F * Mth.m_14031_(time * 0.6F);
        // Opening and frame are recomputed exactly as for the body, so each rim sits on its tear.
        // The rim uses the lower half of the same frame column.
        for (int i = 0; i < SkyGeometry.TEARS.length; i++) {
            final float o = Mth.m_14036_(open * 5F - i * 0.6F, 0F, 1F);
            if (o <= 0.01F) continue;
            final int fr = Math.min(7, (int) (o * 7.99F));
            final double[] t = SkyGeometry.TEARS[i];
            quad(bb, m, SkyGeometry.dir(t[0], t[1]), (float) (t[2] * 0.5) * DEG, i * 0.7F,
                    fr * 32 / 256F, 0.5F, (fr * 32 + 32) / 256F, 1F, rimRgb, (int) (255F * flicker));
        }
        end(bb);
    }

    /** Linear blend of two packed 0xRRGGBB colours by {@code t}∈[0,1]. */
    private static int lerpRgb(int a, int b, float t) {
        // Each channel is blended on its own and truncated to an int, then repacked into 0xRRGGBB.
        int r = (int) Mth.m_14179_(t, (a >> 16) & 255, (b >> 16) & 255);
        int g = (int) Mth.m_14179_(t, (a >> 8) & 255, (b >> 8) & 255);
        int bl = (int) Mth.m_14179_(t, a & 255, b & 255);
        return (r << 16) | (g << 8) | bl;
    }

    // -- NEW STAR -----------------------------------------------------------------------------

    /**
     * The new star: halo, core and glow growing with {@link SkyState#newStar}.
     */
    private static void newStar(Matrix4f m, float time) {
        // k scales both the size and the alpha of every quad below.
        final float k = SkyState.newStar;
        if (k <= 0.01F) return;
        additive();
        BufferBuilder bb = begin(OBJECTS);
        final float[] d = SkyGeometry.NEW_STAR;
        // slowly turning halo
        quad(bb, m, d, 7.5F * k * DEG, time * 0.002F, 0.25F, 0.6F, 0.5F, 0.8F, 0xFFD27A, (int) (180F * k));
        // core
        quad(bb, m, d, 4.5F * k * DEG, 0F, 0F, 0.6F, 0.25F, 0.8F, 0xFFF6D0, (int) (255F * k));
        end(bb);
        // wide glow, in its own batch
        bb = begin(OBJECTS);
        quad(bb, m, d, 13F * k * DEG, 0F, 0.25F, 0.45F, 0.4375F, 0.6F, 0xFFF0C8, (int) (110F * k));
        end(bb);
    }
}
