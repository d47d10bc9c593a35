/*
 * Runs a client-side illusion sequence: begin resets the look-hold state, requests a post shader
 * when allowed and plays an enter sound, and end clears the shader and plays an exit sound. Each
 * tick asks IllusionPath whether the view is on the white crow and counts consecutive hits,
 * playing a cue once at 15. renderLevel draws, in order, a depth-less backdrop (dome, moon, floor,
 * glow ring), the rig after a depth clear, then feathers and crows as camera-facing sprites. The
 * held counter written by tick is eased into holdShown while rendering to grow the white crow's
 * ring, and renderGui adds a tint, edge bands and a fading hint.
 */
package com.dorbefen.wannaboss.itaru.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.fx.FxDraw;
import com.dorbefen.wannaboss.core.client.fx.FxRenderTypes;
import com.dorbefen.wannaboss.core.client.fx.SpriteSheet;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigRenderer;
import com.dorbefen.wannaboss.core.client.screen.PostFx;
import com.dorbefen.wannaboss.core.client.sequence.ClientSequences;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.itaru.ai.IllusionPath;
import com.dorbefen.wannaboss.itaru.sound.ItaruSounds;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client scene for Itaru's illusion: a backdrop dome with moon and floor, the P1 rig, a flock of
 * black crows and one white crow.
 *
 * <p>Crow positions come from {@link IllusionPath}; holding the view on the white crow for 15
 * ticks plays a cue sound.
 */
public final class IllusionScene implements ClientSequences.Scene {

	/**
	 * Only requested when PostFx allows it; renderGui paints a flat tint instead whenever PostFx
	 * is not active.
	 */
	public static final ResourceLocation POST =
			WannabeBosses.id("shaders/post/itaru_illusion.json");

	/** The black crow flap strip (6 frames). */
	private static final SpriteSheet CROW =
			SpriteSheet.strip(WannabeBosses.id("textures/fx/itaru/crow_flap.png"), 6, 14f, true,
					SpriteSheet.Blend.TRANSLUCENT);
	/** The white crow flap strip (same frame count and rate). */
	private static final SpriteSheet WHITE =
			SpriteSheet.strip(WannabeBosses.id("textures/fx/itaru/white_crow_flap.png"), 6, 14f, true,
					SpriteSheet.Blend.TRANSLUCENT);
	/** The feather texture, taken from the crow sheet. */
	private static final ResourceLocation FEATHER =
			WannabeBosses.id("textures/fx/itaru/crow_flap.png");

	/**
	 * Rebuilt in drawItaru whenever the display instance changes, so the controller always belongs
	 * to the current rig display.
	 */
	private AnimController itaru;
	private RigDisplay display;

	/**
	 * Consecutive ticks the view was on the white crow; any miss resets it to 0.
	 */
	private int held;
	/**
	 * Eased 0..1 copy of held/15, updated per render frame to size the white crow's ring.
	 */
	private float holdShown;
	/**
	 * Guards the white-crow cue so it plays at most once between begin calls.
	 */
	private boolean cued;

	@Override
	public void begin(ClientSequences.Active active) {
		// These are instance fields, so they are reset here so a new run does not inherit the
		// previous run's hold or cue.
		held = 0;
		holdShown = 0f;
		cued = false;
		if (PostFx.allowed()) {
			PostFx.request(POST, 1f);
		}
		sound("illusion_enter", 1f);
	}

	@Override
	public void tick(ClientSequences.Active active) {
		Minecraft mc = Minecraft.m_91087_();
		// Without a local player the tick is skipped and held keeps its current count.
		if (mc.f_91074_ == null) {
			return;
		}
		float time = active.serverTime(0f);
		// The same seed and server time drive crows(), so the hit test follows the drawn crow
		// (tick uses a partial of 0, rendering uses the frame's partial).
		boolean on = IllusionPath.onWhite(mc.f_91074_.m_20252_(1.0F), active.seed, time);
		// Example: 15 hits in a row reach the cue on the 15th tick; one miss at 14 starts the
		// count over from 0.
		held = on ? held + 1 : 0;
		if (held >= 15 && !cued) {
			cued = true;
			sound("illusion_white", 1f);
		}
	}

	@Override
	public void renderLevel(RenderLevelStageEvent event, ClientSequences.Active active) {
		// The hook runs for every stage; drawing only at AFTER_WEATHER keeps the scene to one pass
		// per frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
			return;
		}
		Minecraft mc = Minecraft.m_91087_();
		float partial = event.getPartialTick();
		float time = active.serverTime(partial);
		// Fade-in factor: time 6 gives 0.5, and from time 12 on it stays at 1.
		float in = Mth.m_14036_(active.time(partial) / 12f, 0f, 1f);
		boolean reduced = CoreConfig.reducedVisuals();

		PoseStack pose = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
		final float baseYaw = IllusionPath.baseYaw(active.seed);
		// Matches standing eye height, so the floor and rig sit at the player's feet.
		final float eyeDrop = 1.62f;

		// backdrop: sky dome, moon disc and floor around the camera, drawn without depth.
		RenderSystem.disableDepthTest();
		VertexConsumer back = buffers.m_6299_(IllusionRenderTypes.BACKDROP);
		Matrix4f m = pose.m_85850_().m_252922_();
		// With depth testing off, draw order decides overlap: the dome (radius 70) goes first, so
		// the moon and floor drawn after it paint over it.
		dome(back, m, 70f, in);
		Vec3 moonDir = Vec3.m_82498_(-26f, baseYaw);
		disc(back, m, moonDir.m_82490_(60), 8.5f, alpha(0xFF020001, in), alpha(0xFF020001, in));
		floor(back, m, -eyeDrop, 60f, in, moonDir);
		// Flushed while depth testing is still disabled, since buffered vertices are only drawn
		// when the batch ends.
		buffers.m_109912_(IllusionRenderTypes.BACKDROP);

		VertexConsumer glow = buffers.m_6299_(IllusionRenderTypes.GLOW);
		// Sits at 59.5, just in front of the 60-unit moon, spanning radius 8.4 to 12.5 and fading
		// to clear at the rim.
		ring(glow, m, moonDir.m_82490_(59.5), 8.4f, 12.5f, alpha(0xFFC8102E, 0.85f * in), 0);
		buffers.m_109912_(IllusionRenderTypes.GLOW);

		// Itaru on the backdrop, drawn after clearing the depth buffer (256 = depth bit).
		RenderSystem.enableDepthTest();
		// Clearing depth lets the rig test only against itself, not against the world or the
		// backdrop.
		RenderSystem.clear(256, Minecraft.f_91002_);
		drawItaru(pose, buffers, time, partial, baseYaw, eyeDrop, in);

		// the crows and the falling feathers, everything camera-facing.
		Camera cam = event.getCamera();
		Vector3f left = cam.m_252775_();
		Vector3f up = cam.m_253028_();
		// Reduced visuals cut the feathers from 34 to 14.
		feathers(pose, buffers, time, reduced ? 14 : 34, left, up, in);
		crows(pose, buffers, active, time, left, up, in);
		// Flushes every batch still open after the crow pass.
		buffers.m_109911_();
	}

	/** The in-world Itaru: the P1 rig playing its gaze clip. */
	private void drawItaru(PoseStack pose, MultiBufferSource.BufferSource buffers, float time,
			float partial, float baseYaw, float eyeDrop, float in) {
		// No rig display means nothing is drawn and the controller is left untouched.
		RigDisplay d = ItaruDisplays.p1;
		if (d == null) {
			return;
		}
		if (display != d) {
			display = d;
			itaru = d.newController();
		}
		Minecraft mc = Minecraft.m_91087_();
		AnimController.Frame f = new AnimController.Frame();
		// Without a level the game time falls back to 0.
		f.gameTime = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
		f.partialTick = partial;
		f.ageTicks = time;
		int gaze = d.library.index("gaze");
		f.actionClip = gaze;
		// Starting the clip 30 ticks before the current game time keeps the gaze pose at the same
		// point every frame.
		f.actionStart = f.gameTime - 30L; // the clip is always 30 ticks in
		itaru.update(f);

		// The rig stands 9 blocks out, level with the horizon, in the scene's base direction.
		Vec3 at = Vec3.m_82498_(0f, baseYaw).m_82490_(9.0);
		pose.m_85836_();
		pose.m_85837_(at.f_82479_, -eyeDrop, at.f_82481_);
		// 180 - (baseYaw + 180) reduces to -baseYaw; for baseYaw 90 the rig turns -90 degrees.
		pose.m_252781_(Axis.f_252436_.m_252977_(180f - (baseYaw + 180f)));
		// The negative x and y scale mirrors the rig; the -1.501 translate that follows is applied
		// in this scaled space.
		pose.m_85841_(-d.scale, -d.scale, d.scale);
		pose.m_252880_(0f, -1.501f, 0f);
		// 15728880 = full-bright packed light
		RigRenderer.draw(d, pose, buffers, 15728880, OverlayTexture.f_118083_,
				time, in);
		pose.m_85849_();
		// Flushed here so the rig is drawn with depth testing on, before the crow batches start.
		buffers.m_109911_();
	}

	/** 22 black crows plus the white one; positions come from IllusionPath. */
	private void crows(PoseStack pose, MultiBufferSource.BufferSource buffers,
			ClientSequences.Active active, float time, Vector3f left, Vector3f up, float in) {
		Matrix4f m = pose.m_85850_().m_252922_();
		Matrix3f n = pose.m_85850_().m_252943_();

		VertexConsumer glow;
		VertexConsumer vc = buffers.m_6299_(CROW.renderType());
		// Crow i orbits at radius 7.1, 7.7 or 8.3 by i % 3; for example i = 4 gives 7.7.
		for (int i = 0; i < 22; i++) {
			float yaw = IllusionPath.blackYaw(active.seed, i, time);
			float pitch = IllusionPath.blackPitch(active.seed, i, time);
			// Sampling the yaw one tick ahead gives the direction of travel; a negative change
			// mirrors the sprite.
			float dYaw = IllusionPath.blackYaw(active.seed, i, time + 1f) - yaw;
			Vec3 p = Vec3.m_82498_(pitch, yaw)
					.m_82490_(7.1 + (i % 3) * 0.6);
			// Offsetting each crow's age by i * 7 keeps the flock from flapping in step.
			sprite(vc, m, n, p, 0.55f, CROW, CROW.frameForAge(time + i * 7), dYaw < 0f,
					alpha(0xFFFFFFFF, in), left, up);
		}
		buffers.m_109912_(CROW.renderType());

		// the white crow: a glow ring grows around it while the player keeps looking at it.
		float yaw = IllusionPath.whiteYaw(active.seed, time);
		float pitch = IllusionPath.whitePitch(active.seed, time);
		float dYaw = IllusionPath.whiteYaw(active.seed, time + 1f) - yaw;
		Vec3 p = Vec3.m_82498_(pitch, yaw).m_82490_(7.5);
		// Moves 30% of the remaining gap per frame: with held at 15 the target is 1, so holdShown
		// goes 0, 0.3, 0.51 and so on.
		holdShown += (Math.min(1f, held / 15f) - holdShown) * 0.3f;
		// Below 0.02 the ring would be nearly invisible, so it is skipped.
		if (holdShown > 0.02f) {
			// Depth testing is off so the ring shows over the rig and crows; it is flushed before
			// testing is turned back on.
			RenderSystem.disableDepthTest();
			glow = buffers.m_6299_(IllusionRenderTypes.GLOW);
			// Inner radius 0.2 and outer radius growing from 0.45 to 0.95, with alpha up to 0.55
			// at a full hold.
			ring(glow, m, p, 0.2f, 0.45f + 0.5f * holdShown, alpha(0xFFFFF4F0, 0.55f * holdShown), 1);
			buffers.m_109912_(IllusionRenderTypes.GLOW);
			RenderSystem.enableDepthTest();
		}
		VertexConsumer w = buffers.m_6299_(WHITE.renderType());
		sprite(w, m, n, p, 0.62f, WHITE, WHITE.frameForAge(time), dYaw < 0f,
				alpha(0xFFFFFFFF, in), left, up);
		buffers.m_109912_(WHITE.renderType());
	}

	/** Falling feathers, drawn with the first crow frame tinted black. */
	private void feathers(PoseStack pose, MultiBufferSource.BufferSource buffers, float time,
			int count, Vector3f left, Vector3f up, float in) {
		PoseStack.Pose last = pose.m_85850_();
		VertexConsumer vc = buffers.m_6299_(FxRenderTypes.translucent(FEATHER));
		// Each feather's random values come from hashing its index, so the feathers stay the same
		// from frame to frame.
		for (int i = 0; i < count; i++) {
			float r1 = hash(i, 1);
			float r2 = hash(i, 2);
			float r3 = hash(i, 3);
			// each feather falls through a 12-block band and wraps to the top.
			float fall = 0.03f + 0.02f * r3;
			// The modulo keeps the drop within 0..12, so y stays in (-5, 7]; for example time 100,
			// fall 0.04 and r1 0.5 give 4 + 6 = 10, so y = -3.
			float y = 7f - ((time * fall + r1 * 12f) % 12f);
			float ang = r2 * 6.2831855f + time * 0.002f;
			// Feathers spread between 2.5 and 11.5 blocks from the camera, with a slow turn and a
			// 0.3 sideways wobble.
			float r = 2.5f + 9f * r3;
			Vec3 p = new Vec3(Mth.m_14089_(ang) * r + Mth.m_14031_(time * 0.05f + i) * 0.3f, y,
					Mth.m_14031_(ang) * r);
			// Uses frame 0 of the crow sheet's UVs; the feather render type binds that same
			// texture file.
			sprite(vc, last.m_252922_(), last.m_252943_(), p, 0.12f, CROW, 0, false,
					alpha(0xFF000000, 0.9f * in), left, up);
		}
		buffers.m_109912_(FxRenderTypes.translucent(FEATHER));
	}

	@Override
	public void renderGui(GuiGraphics g, ClientSequences.Active active, float partial, int width,
			int height) {
		float in = Mth.m_14036_(active.time(partial) / 12f, 0f, 1f);
		// tint the screen when the post shader is not running.
		if (!PostFx.active()) {
			g.m_280509_(0, 0, width, height, alpha(0xFF3A0008, 0.42f * in));
		}
		// dark bands fading in from the left and right edges.
		int band = Math.max(12, width / 10);
		for (int i = 0; i < band; i += 2) {
			// Columns are 2 pixels wide, with alpha 0.5 * in at the edge falling toward 0 inward;
			// for example i = 96 of 192 gives 0.25.
			int col = alpha(0xFF000000, 0.5f * in * (1f - i / (float) band));
			g.m_280509_(i, 0, i + 2, height, col);
			g.m_280509_(width - i - 2, 0, width - i, height, col);
		}
		// hint text, fading in and out during the first 70 ticks.
		float age = active.time(partial);
		if (age < 70f) {
			// Rises over the first 10 ticks and falls over the last 15: age 5 gives 0.5, and age
			// 60 gives 10/15, about 0.67.
			float k = Mth.m_14036_(Math.min(age / 10f, (70f - age) / 15f), 0f, 1f);
			Component line = Component.m_237115_("hint.wannaboss.itaru.illusion");
			int w = Minecraft.m_91087_().f_91062_.m_92852_(line);
			// Drawn centered horizontally, one sixth of the way down the screen.
			g.m_280614_(Minecraft.m_91087_().f_91062_, line, (width - w) / 2, height / 6,
					alpha(0xFFEDE6D6, k), false);
		}
	}

	@Override
	public void fogColor(ViewportEvent.ComputeFogColor event, ClientSequences.Active active) {
		// A fixed dark red fog, applied whatever the original fog color was.
		event.setRed(0.30f);
		event.setGreen(0.010f);
		event.setBlue(0.040f);
	}

	@Override
	public double fov(ClientSequences.Active active, double original) {
		// Narrows the view by 6% unless reduced visuals are on; for example 70 becomes 65.8.
		return CoreConfig.reducedVisuals() ? original : original * 0.94;
	}

	@Override
	public void end(ClientSequences.Active active) {
		// The shader request is cleared even if begin never made one.
		PostFx.request(null, 0f);
		held = 0;
		sound("illusion_exit", 1f);
	}

	private static void sound(String name, float volume) {
		Minecraft mc = Minecraft.m_91087_();
		// A name with no registered sound gives null, and nothing plays.
		SoundEvent e = ItaruSounds.get(name);
		if (e != null) {
			mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(e, 1f, volume));
		}
	}

	private static int alpha(int argb, float a) {
		// Clamping lets callers pass products such as 0.85f * in without going outside 0..1.
		return FxDraw.alpha(argb, Mth.m_14036_(a, 0f, 1f));
	}

	// --- backdrop geometry ----------------------------------------------------------------

	/** A camera-centered sphere built from pitch bands, colored by elevation. */
	private static void dome(VertexConsumer vc, Matrix4f m, float r, float in) {
		// 14 bands of about 12.9 degrees by 36 segments of 10 degrees, giving 504 quads.
		final int bands = 14;
		final int segs = 36;
		for (int b = 0; b < bands; b++) {
			float pitch0 = -90f + 180f * b / bands;
			float pitch1 = -90f + 180f * (b + 1) / bands;
			int c0 = alpha(skyColor(pitch0), in);
			int c1 = alpha(skyColor(pitch1), in);
			for (int s = 0; s < segs; s++) {
				float y0 = 360f * s / segs;
				float y1 = 360f * (s + 1) / segs;
				// The band's pitch is negated for the direction, so positive values run upward,
				// the same sense skyColor reads them in.
				Vec3 a = Vec3.m_82498_(-pitch0, y0).m_82490_(r);
				Vec3 b2 = Vec3.m_82498_(-pitch0, y1).m_82490_(r);
				Vec3 d = Vec3.m_82498_(-pitch1, y1).m_82490_(r);
				Vec3 e = Vec3.m_82498_(-pitch1, y0).m_82490_(r);
				vc.m_252986_(m, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_).m_193479_(c0).m_5752_();
				vc.m_252986_(m, (float) b2.f_82479_, (float) b2.f_82480_, (float) b2.f_82481_).m_193479_(c0).m_5752_();
				vc.m_252986_(m, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_).m_193479_(c1).m_5752_();
				vc.m_252986_(m, (float) e.f_82479_, (float) e.f_82480_, (float) e.f_82481_).m_193479_(c1).m_5752_();
			}
		}
	}

	/** Sky color by elevation in degrees: dark below the horizon, red near it, darker toward the zenith. */
	private static int skyColor(float elev) {
		// Example: at elevation 0 the blend is 3/5 of the way to red, and from 74 degrees up it
		// stays at the zenith color.
		if (elev < -3f) {
			return 0xFF040102;
		}
		if (elev < 2f) {
			return FxDraw.lerpColor(0xFF040102, 0xFFB3121F, (elev + 3f) / 5f);
		}
		if (elev < 14f) {
			return FxDraw.lerpColor(0xFFB3121F, 0xFF6E0B14, (elev - 2f) / 12f);
		}
		return FxDraw.lerpColor(0xFF6E0B14, 0xFF1A0004, Math.min(1f, (elev - 14f) / 60f));
	}

	/** The floor disc at the feet, with a lane of stripes toward the moon. */
	private static void floor(VertexConsumer vc, Matrix4f m, float y, float r, float in,
			Vec3 moonDir) {
		final int segs = 48;
		for (int s = 0; s < segs; s++) {
			// 48 wedges, each a quad whose first two corners meet at the center.
			float a0 = 6.2831855f * s / segs;
			float a1 = 6.2831855f * (s + 1) / segs;
			int inner = alpha(0xFF14050A, in);
			int outer = alpha(0xFF040102, in);
			vc.m_252986_(m, 0f, y, 0f).m_193479_(inner).m_5752_();
			vc.m_252986_(m, 0f, y, 0f).m_193479_(inner).m_5752_(); // degenerate quad: a triangle from the center
			vc.m_252986_(m, Mth.m_14089_(a1) * r, y, Mth.m_14031_(a1) * r).m_193479_(outer).m_5752_();
			vc.m_252986_(m, Mth.m_14089_(a0) * r, y, Mth.m_14031_(a0) * r).m_193479_(outer).m_5752_();
		}
		// stripes on the floor leading toward the moon, widening and fading with distance.
		Vec3 h = new Vec3(moonDir.f_82479_, 0, moonDir.f_82481_).m_82541_();
		Vec3 side = new Vec3(-h.f_82481_, 0, h.f_82479_);
		for (int k = 0; k < 10; k++) {
			// Stripe k starts at 8 + 4.5k, runs 3.2 long and has half-width 0.6 + 0.25k, narrowing
			// to 80% at its far end; its alpha 0.45 - 0.035k falls to 0.135 at k = 9.
			float d0 = 8f + k * 4.5f;
			float d1 = d0 + 3.2f;
			float w = 0.6f + k * 0.25f;
			int col = alpha(0xFF6E0B14, in * (0.45f - k * 0.035f));
			Vec3 a = h.m_82490_(d0).m_82549_(side.m_82490_(-w));
			Vec3 b = h.m_82490_(d0).m_82549_(side.m_82490_(w));
			Vec3 c = h.m_82490_(d1).m_82549_(side.m_82490_(w * 0.8));
			Vec3 d = h.m_82490_(d1).m_82549_(side.m_82490_(-w * 0.8));
			// Lifted 0.01 above the floor plane the stripes lie on.
			vc.m_252986_(m, (float) a.f_82479_, y + 0.01f, (float) a.f_82481_).m_193479_(col).m_5752_();
			vc.m_252986_(m, (float) b.f_82479_, y + 0.01f, (float) b.f_82481_).m_193479_(col).m_5752_();
			vc.m_252986_(m, (float) c.f_82479_, y + 0.01f, (float) c.f_82481_).m_193479_(col).m_5752_();
			vc.m_252986_(m, (float) d.f_82479_, y + 0.01f, (float) d.f_82481_).m_193479_(col).m_5752_();
		}
	}

	private static void disc(VertexConsumer vc, Matrix4f m, Vec3 c, float r, int inner, int outer) {
		Vec3 n = c.m_82541_();
		// The up-axis cross product gives one in-plane axis; when the direction is near vertical
		// it vanishes, so the x axis is used instead.
		Vec3 u = n.m_82537_(new Vec3(0, 1, 0));
		if (u.m_82556_() < 1e-6) {
			u = new Vec3(1, 0, 0);
		}
		u = u.m_82541_();
		// u crossed with the normal completes a unit basis for the disc's plane.
		Vec3 v = u.m_82537_(n).m_82541_();
		final int segs = 40;
		for (int s = 0; s < segs; s++) {
			double a0 = 6.283185307179586 * s / segs;
			double a1 = 6.283185307179586 * (s + 1) / segs;
			Vec3 p0 = c.m_82549_(u.m_82490_(Math.cos(a0) * r)).m_82549_(v.m_82490_(Math.sin(a0) * r));
			Vec3 p1 = c.m_82549_(u.m_82490_(Math.cos(a1) * r)).m_82549_(v.m_82490_(Math.sin(a1) * r));
			// Each of the 40 wedges is a quad whose first two corners meet at the center, as in
			// floor.
			vc.m_252986_(m, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_).m_193479_(inner).m_5752_();
			vc.m_252986_(m, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_).m_193479_(inner).m_5752_();
			vc.m_252986_(m, (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_).m_193479_(outer).m_5752_();
			vc.m_252986_(m, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_).m_193479_(outer).m_5752_();
		}
	}

	private static void ring(VertexConsumer vc, Matrix4f m, Vec3 c, float r0, float r1, int col,
			int salt) {
		Vec3 n = c.m_82541_();
		Vec3 u = n.m_82537_(new Vec3(0, 1, 0));
		if (u.m_82556_() < 1e-6) {
			u = new Vec3(1, 0, 0);
		}
		u = u.m_82541_();
		Vec3 v = u.m_82537_(n).m_82541_();
		final int segs = 48;
		int clear = col & 0xFFFFFF; // same hue, zero alpha at the rim
		for (int s = 0; s < segs; s++) {
			double a0 = 6.283185307179586 * s / segs;
			double a1 = 6.283185307179586 * (s + 1) / segs;
			Vec3 i0 = c.m_82549_(u.m_82490_(Math.cos(a0) * r0)).m_82549_(v.m_82490_(Math.sin(a0) * r0));
			Vec3 i1 = c.m_82549_(u.m_82490_(Math.cos(a1) * r0)).m_82549_(v.m_82490_(Math.sin(a1) * r0));
			Vec3 o0 = c.m_82549_(u.m_82490_(Math.cos(a0) * r1)).m_82549_(v.m_82490_(Math.sin(a0) * r1));
			Vec3 o1 = c.m_82549_(u.m_82490_(Math.cos(a1) * r1)).m_82549_(v.m_82490_(Math.sin(a1) * r1));
			// Inner corners carry the full color and outer corners the clear one, so the ring
			// fades outward.
			vc.m_252986_(m, (float) i0.f_82479_, (float) i0.f_82480_, (float) i0.f_82481_).m_193479_(col).m_5752_();
			vc.m_252986_(m, (float) i1.f_82479_, (float) i1.f_82480_, (float) i1.f_82481_).m_193479_(col).m_5752_();
			vc.m_252986_(m, (float) o1.f_82479_, (float) o1.f_82480_, (float) o1.f_82481_).m_193479_(clear).m_5752_();
			vc.m_252986_(m, (float) o0.f_82479_, (float) o0.f_82480_, (float) o0.f_82481_).m_193479_(clear).m_5752_();
		}
	}

	// --- sprites --------------------------------------------------------------------------

	private static void sprite(VertexConsumer vc, Matrix4f m, Matrix3f n, Vec3 p, float size,
			SpriteSheet sheet, int frame, boolean flip, int col, Vector3f left, Vector3f up) {
		float u0 = sheet.u0(frame);
		float v0 = sheet.v0(frame);
		float du = sheet.du();
		float dv = sheet.dv();
		// Mirroring starts at the frame's right edge and steps left by the negated width.
		if (flip) {
			u0 += du;
			du = -du;
		}
		// Offsets are scaled by size, so the quad spans 2 * size; a crow at 0.55 is 1.1 blocks
		// wide.
		float lx = left.x() * size;
		float ly = left.y() * size;
		float lz = left.z() * size;
		float ux = up.x() * size;
		float uy = up.y() * size;
		float uz = up.z() * size;
		float x = (float) p.f_82479_;
		float y = (float) p.f_82480_;
		float z = (float) p.f_82481_;
		FxDraw.vertex(vc, m, n, x - lx - ux, y - ly - uy, z - lz - uz, col, u0, v0 + dv);
		FxDraw.vertex(vc, m, n, x + lx - ux, y + ly - uy, z + lz - uz, col, u0 + du, v0 + dv);
		FxDraw.vertex(vc, m, n, x + lx + ux, y + ly + uy, z + lz + uz, col, u0 + du, v0);
		FxDraw.vertex(vc, m, n, x - lx + ux, y - ly + uy, z - lz + uz, col, u0, v0);
	}

	private static float hash(int i, int salt) {
		// Multiply and xor-shift mixing of index and salt; the low 24 bits divided by 2^24 give a
		// value in [0, 1).
		int h = i * -1640531535 + salt * -2048144777;
		h ^= h >>> 15;
		h *= 739982445;
		h ^= h >>> 12;
		return (h & 0xFFFFFF) / 16777216f;
	}
}
