/*
 * Registers Nyx's client-side hazard renderers and named effects, and spawns one-shot and per-tick
 * Fx for its hazards. init calls visuals, which registers ground and prop renderers with
 * HazardVisuals under "nyx:" style ids, and effects, which registers named bursts with FxEffects.
 * At the end of each client tick, onClientTick walks the client hazards whose style starts with
 * "nyx:". The SEEN and LANDED sets make appear and land fire once per hazard id, ambient runs
 * every tick, and both sets are then trimmed to the ids still present. onMarker spawns Fx for
 * animation markers on NyxEntity, and prop shares one AnimController per display name plus a
 * single reused frame.
 */
package com.dorbefen.wannaboss.nyx.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.fx.Fx;
import com.dorbefen.wannaboss.core.client.fx.FxDraw;
import com.dorbefen.wannaboss.core.client.fx.FxEffects;
import com.dorbefen.wannaboss.core.client.fx.FxRenderTypes;
import com.dorbefen.wannaboss.core.client.fx.HazardVisuals;
import com.dorbefen.wannaboss.core.client.fx.SpriteSheet;
import com.dorbefen.wannaboss.core.client.hazard.ClientHazards;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigRenderer;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.dorbefen.wannaboss.nyx.sound.NyxSounds;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Nyx's client visuals: {@link HazardVisuals} renderers keyed by style id,
 * landing and ambient {@link Fx} spawns, named server effects and
 * animation-marker effects.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class NyxClientFx {
	/**
	 * Static holder; never instantiated.
	 */
	private NyxClientFx() {
	}

	/**
	 * Builds an id under textures/fx/nyx/ with a .png suffix; for example, tex("pool") becomes
	 * textures/fx/nyx/pool.png, passed through WannabeBosses.id.
	 */
	private static ResourceLocation tex(String n) {
		return WannabeBosses.id("textures/fx/nyx/" + n + ".png");
	}

	// Sprite sheets under textures/fx/nyx/.
	static final SpriteSheet STAR = SpriteSheet.strip(tex("star_burst"), 8, 20f, false, SpriteSheet.Blend.ADDITIVE);
	static final SpriteSheet SMEAR = SpriteSheet.strip(tex("smear"), 6, 24f, false, SpriteSheet.Blend.ADDITIVE);
	static final SpriteSheet ORB = SpriteSheet.strip(tex("orb"), 4, 8f, true, SpriteSheet.Blend.ADDITIVE);
	static final SpriteSheet PUFF = SpriteSheet.strip(tex("void_puff"), 8, 16f, false, SpriteSheet.Blend.TRANSLUCENT);
	static final SpriteSheet SHARDS = SpriteSheet.strip(tex("shards"), 8, 18f, false, SpriteSheet.Blend.ADDITIVE);
	static final SpriteSheet MOTE = SpriteSheet.strip(tex("mote"), 4, 8f, true, SpriteSheet.Blend.ADDITIVE);
	/**
	 * The 64 given here matches the 64 used when ambient picks a random glyph frame for the choir
	 * line.
	 */
	static final SpriteSheet GLYPH = new SpriteSheet(tex("glyphs"), 8, 8, 64, 5f, true, SpriteSheet.Blend.ADDITIVE);
	static final SpriteSheet BEAM = SpriteSheet.single(tex("beam"), SpriteSheet.Blend.ADDITIVE);
	static final SpriteSheet RING = SpriteSheet.single(WannabeBosses.id("textures/fx/generic/ring.png"),
			SpriteSheet.Blend.ADDITIVE);

	// Ground textures for the hazards, plus the crack decal the meteor leaves.
	static final ResourceLocation POOL = tex("pool");
	static final ResourceLocation DIAL = tex("dial");
	static final ResourceLocation LANE_STARS = tex("lane_stars");
	static final ResourceLocation CRACK = tex("crack");
	/**
	 * The crack texture wrapped as a single-frame DECAL sheet, so landing code can spawn it
	 * through Fx.sprite like the other sheets.
	 */
	static final SpriteSheet CRACK_DECAL = SpriteSheet.single(CRACK, SpriteSheet.Blend.DECAL);

	// Hazard ids that have already landed / already appeared; pruned to the live ones each tick.
	private static final Set<Integer> LANDED = new HashSet<>();
	/**
	 * Because Set.add returns true only for a new id, adding to these sets is what makes appear
	 * and land one-shot. Ids of hazards without the "nyx:" prefix never enter them.
	 */
	private static final Set<Integer> SEEN = new HashSet<>();

	// ══════════════════════════════════════════════════════════════════
	// Hazard visuals.
	// ══════════════════════════════════════════════════════════════════

	public static void init() {
		// Nothing is drawn for Nyx's styles or named effects until this has run.
		visuals();
		effects();
	}

	private static void visuals() {
		// Lanes: outline strips for every lane, filled wedges for the masked lanes
		// while live, fading or hinted.
		HazardVisuals.register("nyx:lanes", (h, c) -> {
			var pose = c.stack.m_85850_();
			// Each lane spans an equal slice of the circle; with count 4, step is 90 and lane i
			// covers yaw+i*90 to yaw+(i+1)*90.
			float step = 360f / h.count;
			float yaw = h.yawAt(c.time);
			// Lifted slightly above the origin; the fill below uses y - 0.01 so the outline sits
			// on top of it.
			float y = (float) c.oy + 0.06f;
			boolean live = c.phase == Hazard.Phase.ACTIVE;
			boolean fading = c.phase == Hazard.Phase.LINGER;
			var line = c.buffers.m_6299_(FxRenderTypes.decalAdditive(HazardVisuals.OUTLINE));
			// While lingering, the border fades as 0.6*(1-progress), giving 0.3 at progress 0.5.
			// Otherwise it pulses around 0.55 with time.
			int border = FxDraw.alpha(0xFFA9B4FF, fading ? 0.6f * (1f - c.progress)
					: 0.55f + 0.2f * Mth.m_14031_((float) c.time * 0.3f));
			for (int i = 0; i < h.count; i++) {
				// Lane length is capped at 26, so a larger h.b still draws 26-long strips.
				FxDraw.strip(line, pose, (float) c.ox, y, (float) c.oz,
						yaw + i * step, Math.min(h.b, 26f), 0.07f, border, 0f, 1f);
			}
			c.buffers.m_109912_(FxRenderTypes.decalAdditive(HazardVisuals.OUTLINE));
			boolean hint = h.seed == 1; // seed 1 shows a faint fill during the warn
			if (live || fading || hint) {
				// Live takes priority over fading, then hint. During the warn, a hint fill rises
				// from 0.1 at progress 0 to 0.18 at progress 1.
				float a = live ? 0.75f : fading ? 0.6f * (1f - c.progress) : 0.1f + 0.08f * c.progress;
				var fill = c.buffers.m_6299_(FxRenderTypes.decal(HazardVisuals.FILL));
				int col = FxDraw.alpha(h.color, a);
				for (int i = 0; i < h.count; i++) {
					// Bit i of the mask selects lane i; a mask of 0b101 fills lanes 0 and 2 and
					// leaves the others as outlines only.
					if ((h.mask >> i & 1) == 0) {
						continue;
					}
					FxDraw.arc(fill, pose, (float) c.ox, y - 0.01f, (float) c.oz, 0.5f,
							Math.min(h.b, 26f), yaw + i * step, yaw + (i + 1) * step, 12, col, 4f);
				}
				c.buffers.m_109912_(FxRenderTypes.decal(HazardVisuals.FILL));
			}
		});

		// Moon: a faint orbit ring on the ground and the orbiting moon prop.
		HazardVisuals.register("nyx:moon", (h, c) -> {
			// The orbit point, used below only to place the prop.
			Vec3 o = h.orbitPos(c.time, c.anchor);
			var line = c.buffers.m_6299_(FxRenderTypes.decalAdditive(HazardVisuals.OUTLINE));
			// Here the ring is centred on the hazard's own position made camera-relative, not on
			// c.ox/oy/oz. It is drawn 0.95 below h.y as a band h.a±0.07 wide, so the orbit radius
			// is h.a.
			FxDraw.arc(line, c.stack.m_85850_(), (float) (h.x - c.cam.f_82479_),
					(float) (h.y - 0.95 - c.cam.f_82480_), (float) (h.z - c.cam.f_82481_),
					h.a - 0.07f, h.a + 0.07f, 0f, 360f, 96, FxDraw.alpha(0xFFE8EEFF, 0.22f), h.a);
			c.buffers.m_109912_(FxRenderTypes.decalAdditive(HazardVisuals.OUTLINE));
			// The moon prop sits 1.2 below the orbit point and turns 3 degrees per unit of time,
			// at 1.45 times h.b.
			prop(c, "nyx_moon", o.f_82479_, o.f_82480_ - 1.2, o.f_82481_,
					(float) (c.time * 3.0), h.b * 1.45f, 1f);
		});

		// Glaive: while active, the spinning glaive prop with a beam trail behind it.
		HazardVisuals.register("nyx:glaive", (h, c) -> {
			if (c.phase != Hazard.Phase.ACTIVE) {
				return;
			}
			// c.ox/oy/oz are camera-relative, so adding the camera position gives world
			// coordinates for the trail and the prop.
			double x = c.ox + c.cam.f_82479_;
			double y = c.oy + c.cam.f_82480_;
			double z = c.oz + c.cam.f_82481_;
			// The key mixes a fixed constant with h.id, so each glaive hazard extends its own
			// trail on every frame it is active.
			var tr = Fx.trail(0x6E79000000L | h.id, BEAM);
			tr.color = 0xC0E8EEFF;
			tr.push(x, y, z, 0.5f, (float) c.time);
			prop(c, "nyx_glaive", x, y - 0.8, z, (float) (c.time * 40.0), 1f, 1f);
		});

		// Star hole: the hole prop grows in over the late warn and shrinks while lingering.
		HazardVisuals.registerExtra("nyx:hole", (h, c) -> {
			if (c.phase == Hazard.Phase.WARN && c.progress < 0.3f) {
				return;
			}
			// Over the last 70% of the warn, grow climbs from 0 to 1; for example, progress 0.65
			// gives 0.5. While lingering it shrinks as 1-progress. At progress 0.3 the scale is 0,
			// so prop draws nothing.
			float grow = c.phase == Hazard.Phase.WARN ? (c.progress - 0.3f) / 0.7f
					: c.phase == Hazard.Phase.LINGER ? 1f - c.progress : 1f;
			prop(c, "nyx_hole", c.ox + c.cam.f_82479_, c.oy + c.cam.f_82480_ + 0.6, c.oz + c.cam.f_82481_,
					(float) (c.time * 2.0), 1.3f * grow, 1f);
		});

		// Meteor: the falling body during the warn.
		HazardVisuals.registerExtra("nyx:meteor", (h, c) -> {
			if (c.phase != Hazard.Phase.WARN) {
				return;
			}
			// Squaring progress makes the fall speed up toward the end. At progress 0.5, p is 0.25
			// and the offset from the landing point is (4.5, 22.5, 2.25); at progress 1 it reaches
			// the point.
			float p = c.progress * c.progress;
			double x = c.ox + c.cam.f_82479_ + (1f - p) * 6f;
			double z = c.oz + c.cam.f_82481_ + (1f - p) * 3f;
			double y = c.oy + c.cam.f_82480_ + (1f - p) * 30f;
			// Alpha reaches 1 once a third of the warn has passed.
			prop(c, "nyx_meteor", x, y, z, (float) (c.time * 9.0), 1.2f, Math.min(1f, c.progress * 3f));
		});

		// Rewind dial: the turning dial, with a sweeping fill closing over it during
		// the warn and a full fill while active.
		HazardVisuals.register("nyx:rewind_dial", (h, c) -> {
			var pose = c.stack.m_85850_();
			float y = (float) c.oy + 0.04f;
			// Full 0.85 brightness except while lingering, when it fades with 1-progress.
			float a = c.phase == Hazard.Phase.LINGER ? 1f - c.progress : 0.85f;
			var dial = c.buffers.m_6299_(FxRenderTypes.decalAdditive(DIAL));
			FxDraw.groundQuad(dial, pose, (float) c.ox, y, (float) c.oz, h.a,
					(float) (-c.time * 6.0), FxDraw.alpha(h.color, a), 0f, 0f, 1f, 1f);
			c.buffers.m_109912_(FxRenderTypes.decalAdditive(DIAL));
			if (c.phase == Hazard.Phase.WARN) {
				var fill = c.buffers.m_6299_(FxRenderTypes.decal(HazardVisuals.FILL));
				// The warn fill starts at 180 degrees and its sweep shrinks with progress; at
				// progress 0.25 it covers 270 degrees, and at progress 1 none.
				FxDraw.arc(fill, pose, (float) c.ox, y - 0.01f, (float) c.oz, 0f, h.a,
						180f, 180f + 360f * (1f - c.progress), 32, FxDraw.alpha(h.color, 0.25f), 1f);
				c.buffers.m_109912_(FxRenderTypes.decal(HazardVisuals.FILL));
			} else if (c.phase == Hazard.Phase.ACTIVE) {
				var fill = c.buffers.m_6299_(FxRenderTypes.decal(HazardVisuals.FILL));
				FxDraw.arc(fill, pose, (float) c.ox, y - 0.01f, (float) c.oz, 0f, h.a,
						0f, 360f, 32, FxDraw.alpha(h.color, 0.6f), 1f);
				c.buffers.m_109912_(FxRenderTypes.decal(HazardVisuals.FILL));
			}
		});

		// Star pool / still point: the pool texture in the hazard color.
		HazardVisuals.Visual pool = (h, c) -> {
			// The pool fades in over the warn, holds at 1 while active and fades out while
			// lingering, before the twinkle factor scales it.
			float a = c.phase == Hazard.Phase.WARN ? c.progress
					: c.phase == Hazard.Phase.LINGER ? 1f - c.progress : 1f;
			a *= 0.75f + 0.15f * Mth.m_14031_((float) c.time * 0.15f); // slow twinkle
			var vc = c.buffers.m_6299_(FxRenderTypes.decalAdditive(POOL));
			FxDraw.groundQuad(vc, c.stack.m_85850_(), (float) c.ox, (float) c.oy + 0.04f, (float) c.oz,
					h.a, (float) (c.time * 0.5), FxDraw.alpha(h.color, a), 0f, 0f, 1f, 1f);
			c.buffers.m_109912_(FxRenderTypes.decalAdditive(POOL));
		};
		// One lambda serves both styles; only h.color and h.a set them apart on the ground.
		HazardVisuals.register("nyx:starpool", pool);
		HazardVisuals.register("nyx:still_point", pool);

		// Dawnmote: a vertical beam column until it lingers.
		HazardVisuals.registerExtra("nyx:dawnmote", (h, c) -> {
			if (c.phase == Hazard.Phase.LINGER) {
				return;
			}
			// The beam widens from 0.15 to 0.65 across the warn and stays at 0.7 while active.
			float w = c.phase == Hazard.Phase.WARN ? 0.15f + 0.5f * c.progress : 0.7f;
			var vc = c.buffers.m_6299_(FxRenderTypes.additive(BEAM.texture()));
			// The column runs from 22 blocks above the origin down to the origin.
			FxDraw.axisQuad(vc, c.stack.m_85850_(),
					(float) c.ox, (float) c.oy + 22f, (float) c.oz, (float) c.ox, (float) c.oy, (float) c.oz,
					w, 0xC0FFE9B0, (float) (c.time * 0.05), (float) (c.time * 0.05) + 6f);
			c.buffers.m_109912_(FxRenderTypes.additive(BEAM.texture()));
		});
	}

	/** Draws a rig display as a prop at a world position; does nothing when the
	 *  display is missing or the scale is tiny. */
	private static void prop(HazardVisuals.Ctx c, String display, double x, double y, double z,
			float yaw, float scale, float alpha) {
		RigDisplay d = RigDisplay.get(display);
		// A scale at or below 0.01 skips drawing; the hole relies on this at the start of its
		// growth.
		if (d == null || scale <= 0.01f) {
			return;
		}
		// One controller per display name, created on first use and shared by every hazard that
		// shows that display. Nothing here removes entries.
		var ctl = PROPS.computeIfAbsent(display, k -> d.newController());
		// One frame object is reused across calls, and each field it needs is overwritten here
		// before update.
		var f = PROP_FRAME;
		// c.time is split into a whole tick and a fraction; for example, 12.75 gives gameTime 12,
		// partialTick 0.75 and ageTicks 12.75.
		f.gameTime = (long) Math.floor(c.time);
		f.partialTick = (float) (c.time - Math.floor(c.time));
		f.ageTicks = (float) c.time;
		f.actionClip = -1;
		f.speed = 0f;
		f.lookPitch = f.lookYaw = f.yawRate = f.up = f.right = f.fwd = 0f;
		ctl.update(f);
		var s = c.stack;
		s.m_85836_();
		s.m_85837_(x - c.cam.f_82479_, y - c.cam.f_82480_, z - c.cam.f_82481_);
		s.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
		s.m_85841_(-d.scale * scale, -d.scale * scale, d.scale * scale);
		s.m_252880_(0f, -1.501f, 0f);
		RigRenderer.draw(d, s, c.buffers, 15728880, OverlayTexture.f_118083_, f.ageTicks, alpha);
		s.m_85849_();
		c.buffers.m_109911_();
	}

	private static final Map<String, AnimController> PROPS = new HashMap<>();
	private static final AnimController.Frame PROP_FRAME = new AnimController.Frame();

	// ══════════════════════════════════════════════════════════════════
	// Per-tick hazard tracking: appearance, landing and ambience.
	// ══════════════════════════════════════════════════════════════════

	/** Style id → the sound played where that hazard lands; unlisted styles land
	 *  without a sound. */
	private static final Map<String, String> LAND_SOUND = Map.ofEntries(
			Map.entry("nyx:starfall", "star_fall"),
			Map.entry("nyx:seeker", "seeker_burst"),
			Map.entry("nyx:meteor", "meteor_impact"),
			Map.entry("nyx:orrery_blast", "moon_burst"),
			Map.entry("nyx:pursuant_blast", "pursuant_burst"),
			Map.entry("nyx:rewind_dial", "rewind_strike"),
			Map.entry("nyx:herald_beam", "herald_fire"),
			Map.entry("nyx:veil_burst", "ward_rebuke"),
			Map.entry("nyx:embrace_mark", "copies_rise"));

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		// Runs once per tick, only in the END phase.
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null || mc.m_91104_()) {
			return;
		}
		long now = mc.f_91073_.m_46467_();
		RandomSource r = mc.f_91073_.f_46441_;
		// Rebuilt each tick from the hazards present now, so the sets can be trimmed afterwards.
		Set<Integer> alive = new HashSet<>();
		for (Hazard h : ClientHazards.all()) {
			if (!h.style.startsWith("nyx:")) {
				continue;
			}
			alive.add(h.id);
			// The anchor is taken at partial tick 0, because this runs per tick rather than per
			// frame.
			Vec3 anchor = ClientHazards.anchorPos(h, 0f);
			double x = h.ox(now, anchor), y = h.oy(now, anchor), z = h.oz(now, anchor);
			if (SEEN.add(h.id)) {
				appear(mc, h, x, y, z);
			}
			Hazard.Phase ph = h.phase(now);
			// Thanks to short-circuiting, an id enters LANDED only once its phase is ACTIVE. A
			// hazard first seen while already active gets both appear and land in the same tick.
			if (ph == Hazard.Phase.ACTIVE && LANDED.add(h.id)) {
				land(mc, h, x, y, z);
			}
			ambient(mc, h, ph, now, x, y, z, r);
		}
		// Ids that are gone are dropped, so if the same id shows up again later, appear and land
		// fire again.
		LANDED.retainAll(alive);
		SEEN.retainAll(alive);
	}

	/** Fx spawned once when a hazard first appears, timed to arrive as its warn ends. */
	private static void appear(Minecraft mc, Hazard h, double x, double y, double z) {
		// For seekers, seed carries the entity id of the thrower; seed 0 or less, or an entity not
		// found in the level, spawns nothing.
		if (h.style.equals("nyx:seeker") && h.seed > 0) {
			Entity boss = mc.f_91073_.m_6815_(h.seed);
			if (boss == null) {
				return;
			}
			// The flight time is the warn, but at least 4.
			double t = Math.max(4, h.warn); // ballistic orb from the boss's hand to the landing point
			Vec3 hand = boss.m_20182_().m_82520_(0, boss.m_20206_() * 0.7, 0);
			double g = 0.03;
			double vx = (x - hand.f_82479_) / t, vz = (z - hand.f_82481_) / t;
			// The vertical speed is chosen so that vy*t - g*t*t/2 equals the rise to 0.2 above the
			// landing point. For example, with t 10 and a drop of 1.8, vy is (-1.8 + 1.5)/10 =
			// -0.03.
			double vy = (y + 0.2 - hand.f_82480_ + 0.5 * g * t * t) / t;
			Fx.sprite(ORB, hand.f_82479_, hand.f_82480_, hand.f_82481_)
					.vel(vx, vy, vz).gravity((float) g).size(0.7f).life((float) t).fade(0.05f, 0.05f).color(0xFF5FE3D6);
		} else if (h.style.equals("nyx:starfall")) {
			// The star covers the 14 blocks evenly; a warn of 20 gives a speed of 0.7 per tick.
			double t = Math.max(6, h.warn); // falls from 14 blocks up over the warn
			Fx.sprite(STAR, x, y + 14.0, z).vel(0, -14.0 / t, 0).size(0.9f).life((float) t).fade(0.3f, 0.05f)
					.color(0xFFA9B4FF).frame(3);
		}
	}

	/** The landing sound and burst when a hazard turns active. */
	private static void land(Minecraft mc, Hazard h, double x, double y, double z) {
		// Styles missing from LAND_SOUND land silently, and styles with no case below get only
		// their sound.
		String snd = LAND_SOUND.get(h.style);
		if (snd != null) {
			playLocal(mc, x, y + 0.5, z, snd, 1.6f);
		}
		switch (h.style) {
			case "nyx:starfall" -> {
				Fx.sprite(STAR, x, y + 0.6, z).size(h.a * 1.5f).life(14).fitLife().color(0xFFE8EEFF);
				Fx.ring(RING, x, y + 0.05, z, 0.5f, h.a + 0.6f).life(10).color(0xC0A9B4FF).width(0.4f);
			}
			case "nyx:seeker" ->
				Fx.sprite(STAR, x, y + 0.5, z).size(h.a * 1.2f).life(12).fitLife().color(0xFF5FE3D6);
			case "nyx:meteor" -> {
				Fx.sprite(PUFF, x, y + 0.8, z).size(h.a * 1.6f).life(18).fitLife().color(0xFFFFFFFF);
				Fx.sprite(STAR, x, y + 0.5, z).size(h.a * 1.4f).life(12).fitLife().color(0xFFC23BFF);
				Fx.sprite(CRACK_DECAL, x, y + 0.03, z).ground().size(h.a * 2f).life(80).fade(0f, 0.4f);
			}
			case "nyx:pursuant_blast" ->
				Fx.sprite(PUFF, x, y + 1.0, z).size(h.a * 1.5f).life(16).fitLife();
			case "nyx:rewind_dial" ->
				Fx.sprite(STAR, x, y + 0.5, z).size(h.a * 1.4f).life(12).fitLife().color(0xFF7DF9FF);
			case "nyx:herald_beam", "nyx:tide_beam", "nyx:ceiling_beam" -> {
				// A beam h.a long along the hazard's current yaw.
				double yr = Math.toRadians(h.yawAt(mc.f_91073_.m_46467_()));
				double ex = x - Math.sin(yr) * h.a, ez = z + Math.cos(yr) * h.a;
				float w = h.style.equals("nyx:tide_beam") ? 2.6f : 1.4f;
				int col = h.style.equals("nyx:tide_beam") ? 0xFFE8EEFF : 0xFFC23BFF;
				// The beam lives for the active time, but at least 6.
				Fx.beam(BEAM, x, y + 1.0, z, ex, y + 1.0, ez).width(w).life(Math.max(6, h.active))
						.color(col).scroll(0.2f);
			}
			default -> {
			}
		}
	}

	/** Per-tick ambience for active hazards; sparser with reduced visuals. */
	private static void ambient(Minecraft mc, Hazard h, Hazard.Phase ph, long now,
			double x, double y, double z, RandomSource r) {
		// Only active hazards get ambience; the warn and linger phases spawn nothing here.
		if (ph != Hazard.Phase.ACTIVE) {
			return;
		}
		boolean reduced = CoreConfig.reducedVisuals();
		switch (h.style) {
			case "nyx:moon" -> {
				Vec3 o = h.orbitPos(now, ClientHazards.anchorPos(h, 0f));
				// A star with a 2-tick life is respawned each tick at the moon's orbit point, so
				// it follows the moon.
				Fx.sprite(STAR, o.f_82479_, o.f_82480_ + 0.4, o.f_82481_).size(3.4f).life(2).fade(0f, 0f)
						.color(0x80E8EEFF).frame(3);
			}
			case "nyx:starpool", "nyx:still_point" -> {
				// Each tick, a mote spawns with chance 0.35, or 0.15 with reduced visuals.
				if (r.m_188501_() < (reduced ? 0.15f : 0.35f)) {
					// The radius is drawn uniformly from 0 to h.a rather than by area, so motes
					// gather more densely near the centre.
					double a = r.m_188500_() * Math.PI * 2, rr = r.m_188500_() * h.a;
					Fx.sprite(MOTE, x + Math.cos(a) * rr, y + 0.1, z + Math.sin(a) * rr)
							.vel(0, 0.04, 0).size(0.25f).life(40).fade(0.2f, 0.4f)
							.color(h.style.equals("nyx:still_point") ? 0xFFC9FFF7 : 0xFFE8EEFF)
							.frame(r.m_188503_(4));
				}
			}
			case "nyx:choir" -> {
				// A rising glyph at a random point along the line every third tick.
				if (now % 3 == 0) {
					// The distance along the line runs from 0 to h.a in the direction of the
					// current yaw, the same direction the beams use.
					double yr = Math.toRadians(h.yawAt(now)), d = r.m_188500_() * h.a;
					Fx.sprite(GLYPH, x - Math.sin(yr) * d, y + 0.3 + r.m_188500_() * 1.5,
							z + Math.cos(yr) * d).vel(0, 0.02, 0).size(0.45f).life(20).fade(0.1f, 0.4f)
							.color(0xFF7DF9FF).frame(r.m_188503_(64));
				}
			}
			default -> {
			}
		}
	}

	// ══════════════════════════════════════════════════════════════════
	// Named effects.
	// ══════════════════════════════════════════════════════════════════

	private static void effects() {
		FxEffects.register("nyx:moon_burst", p -> {
			Fx.sprite(STAR, p.x(), p.y(), p.z()).size(7f).life(16).fitLife().color(0xFFE8EEFF);
			Fx.sprite(SHARDS, p.x(), p.y(), p.z()).size(5f).life(16).fitLife().color(0xFFA9B4FF);
			Fx.ring(RING, p.x(), p.y() - 0.9, p.z(), 0.5f, 6.5f).life(12).color(0xC0A9B4FF).width(0.6f);
		});
		// A path from x/y/z to a/b/c; color 1 marks a pass-through, drawn lower and thinner.
		FxEffects.register("nyx:moonpath", p -> {
			// The color argument acts as a flag here; only the value 1 means pass-through, and any
			// other value draws the full path.
			boolean through = p.color() == 1;
			double x0 = p.x(), y0 = p.y() - (through ? 1.3 : 0), z0 = p.z();
			double x1 = p.a(), y1 = p.b() - (through ? 1.3 : 0), z1 = p.c();
			Fx.beam(BEAM, x0, y0, z0, x1, y1, z1).width(through ? 0.32f : 0.95f)
					.life(through ? 18 : 12).color(through ? 0x90A9B4FF : 0xD0E8EEFF);
			if (!through) {
				Fx.beam(BEAM, x0, y0 - 0.5, z0, x1, y1 - 0.5, z1).width(0.4f).life(16).color(0x80A9B4FF);
			}
			// Stars and motes strewn along the line.
			int n = CoreConfig.reducedVisuals() ? 4 : 9;
			for (int i = 0; i <= n; i++) {
				double k = i / (double) n;
				double x = x0 + (x1 - x0) * k, y = y0 + (y1 - y0) * k, z = z0 + (z1 - z0) * k;
				// Life grows with the index, so points farther along the path last longer.
				Fx.sprite(STAR, x, y, z).size(through ? 0.7f : 1.4f).life(6 + i).fitLife().color(0xFFA9B4FF);
				Fx.sprite(MOTE, x, y - 0.4, z).vel(0, 0.03, 0).size(0.3f).life(24 + i * 2)
						.fade(0.1f, 0.4f).color(0xFFE8EEFF).frame(i % 4);
			}
			// Adding the 1.3 back places the end star at the unlowered p.b() height for
			// pass-throughs.
			Fx.sprite(STAR, x1, y1 + (through ? 1.3 : 0), z1).size(3f).life(12).fitLife().color(0xFFE8EEFF);
			// Client-local sound at the path's end.
			Minecraft mc = Minecraft.m_91087_();
			playLocal(mc, x1, y1, z1, through ? "blink_in" : "star_whistle", 1.8f);
		});
		FxEffects.register("nyx:stars_snuffed",
				p -> Fx.sprite(PUFF, p.x(), p.y() + 3.0, p.z()).size(8f).life(20).fitLife());
		FxEffects.register("nyx:stars_return", p -> burstMotes(p.x(), p.y() + 1, p.z(), 40, 12f, 0xFFE8EEFF));
		FxEffects.register("nyx:long_dark",
				p -> Fx.sprite(PUFF, p.x(), p.y() + 1.0, p.z()).size(3f).life(16).fitLife());
		FxEffects.register("nyx:helper_break", p -> {
			Fx.sprite(SHARDS, p.x(), p.y(), p.z()).size(2.5f).life(16).fitLife().color(0xFFE8EEFF);
			Fx.sprite(STAR, p.x(), p.y(), p.z()).size(1.6f).life(10).fitLife();
		});
		FxEffects.register("nyx:helper_fade",
				p -> Fx.sprite(PUFF, p.x(), p.y(), p.z()).size(1.8f).life(16).fitLife());
		FxEffects.register("nyx:ward_shatter", p -> {
			Fx.sprite(SHARDS, p.x(), p.y(), p.z()).size(6f).life(18).fitLife().color(0xFFA9B4FF);
			Fx.ring(RING, p.x(), p.y() - 2.4, p.z(), 1f, 7f).life(14).color(0xC05A57C9).width(0.8f);
		});
		FxEffects.register("nyx:murmur_silenced", p -> {
			// Eight glyphs fly outward 45 degrees apart, using frames 0, 7, and so on up to 49.
			for (int i = 0; i < 8; i++) {
				double a = i * Math.PI / 4;
				Fx.sprite(GLYPH, p.x(), p.y(), p.z()).vel(Math.cos(a) * 0.15, 0.05, Math.sin(a) * 0.15)
						.size(0.5f).life(18).fade(0f, 0.5f).color(0xFF7DF9FF).frame(i * 7);
			}
			Fx.sprite(STAR, p.x(), p.y(), p.z()).size(1.4f).life(10).fitLife().color(0xFF7DF9FF);
		});
		FxEffects.register("nyx:unmade", p -> {
			Fx.sprite(PUFF, p.x(), p.y() + 2.0, p.z()).size(14f).life(24).fitLife();
			Fx.ring(RING, p.x(), p.y(), p.z(), 1f, 26f).life(18).color(0xC0C23BFF).width(1.2f);
		});
		FxEffects.register("nyx:dawnmote_caught", p -> {
			// The star grows with p.a() on top of a base size of 2.4.
			Fx.sprite(STAR, p.x(), p.y(), p.z()).size(2.4f + p.a()).life(12).fitLife().color(0xFFFFE9B0);
			burstMotes(p.x(), p.y(), p.z(), 10, 1.5f, 0xFFFFE9B0);
		});
		FxEffects.register("nyx:despair", p -> {
			// Ten puffs are spread 36 degrees apart on a ring of radius 8 around the point.
			for (int i = 0; i < 10; i++) {
				double a = i * Math.PI / 5;
				Fx.sprite(PUFF, p.x() + Math.cos(a) * 8, p.y() + 1.0, p.z() + Math.sin(a) * 8)
						.size(4f).life(20).fitLife();
			}
		});
		FxEffects.register("nyx:herald_burst",
				p -> Fx.sprite(PUFF, p.x(), p.y(), p.z()).size(3f).life(16).fitLife());
		FxEffects.register("nyx:first_dawn", p -> {
			Fx.sprite(STAR, p.x(), p.y(), p.z()).size(12f).life(30).fitLife().color(0xFFFFE9B0);
			burstMotes(p.x(), p.y(), p.z(), 60, 16f, 0xFFFFE9B0);
		});
	}

	/**
	 * Scatters n rising motes within spread horizontally and up to 1 block above y, using a fresh
	 * random source on each call.
	 */
	private static void burstMotes(double x, double y, double z, int n, float spread, int color) {
		RandomSource r = RandomSource.m_216327_();
		if (CoreConfig.reducedVisuals()) {
			// Integer halving: 40 becomes 20, 10 becomes 5, and 1 becomes 0, so a count of 1
			// spawns nothing.
			n /= 2;
		}
		for (int i = 0; i < n; i++) {
			double a = r.m_188500_() * Math.PI * 2;
			double d = r.m_188500_() * spread;
			Fx.sprite(MOTE, x + Math.cos(a) * d, y + r.m_188500_(), z + Math.sin(a) * d)
					.vel(0, 0.03 + r.m_188500_() * 0.05, 0).size(0.3f).life(30 + r.m_188503_(30))
					.fade(0.1f, 0.4f).color(color).frame(r.m_188503_(4));
		}
	}

	// ══════════════════════════════════════════════════════════════════
	// Animation markers.
	// ══════════════════════════════════════════════════════════════════

	/** Spawns the Fx for an animation marker on Nyx. */
	static void onMarker(NyxEntity e, String marker) {
		float yaw = e.f_20883_;
		double yr = Math.toRadians(yaw);
		// Forward unit vector from the body yaw; yaw 0 gives (0, 1), meaning +z.
		double fx = -Math.sin(yr), fz = Math.cos(yr);
		// Form 1 changes the smear size and height, along with several colours below.
		boolean f2 = e.form() == 1;
		float h = e.m_20206_();
		switch (marker) {
			// The smear is placed 1.6 ahead and oriented with forward as its facing axis and world
			// up as its up axis.
			case "smear" -> // a smear in front of Nyx, facing forward
				Fx.sprite(SMEAR, e.m_20185_() + fx * 1.6, e.m_20186_() + h * (f2 ? 0.35 : 0.55),
						e.m_20189_() + fz * 1.6).oriented((float) fx, 0f, (float) fz, 0f, 1f, 0f)
						.size(f2 ? 7f : 4f).life(8).fitLife().color(f2 ? 0xFFC23BFF : 0xFFE8EEFF);
			case "tell" -> // a spark near the head
				Fx.sprite(STAR, e.m_20185_() + fx * 0.4, e.m_20186_() + h * 0.88,
						e.m_20189_() + fz * 0.4).size(1.4f).life(10).fitLife().color(f2 ? 0xFFFFFFFF : 0xFF5FE3D6);
			case "spark", "chatter" ->
				Fx.sprite(STAR, e.m_20185_() + fx * 0.9, e.m_20186_() + h * 0.8,
						e.m_20189_() + fz * 0.9).size(marker.equals("spark") ? 1.6f : 0.7f).life(8).fitLife()
						.color(0xFFE8EEFF);
			// (-fz, fx) is perpendicular to forward, so the beat spark sits 0.8 to one side near
			// head height.
			case "beat" ->
				Fx.sprite(STAR, e.m_20185_() - fz * 0.8, e.m_20186_() + h * 0.95, e.m_20189_() + fx * 0.8)
						.size(0.8f).life(8).fitLife().color(0xFFA9B4FF);
			case "pulse" ->
				Fx.ring(RING, e.m_20185_(), e.m_20186_() + 0.1, e.m_20189_(), 1f, 6f)
						.life(12).color(0xC0E8EEFF).width(0.8f);
			case "vanish" ->
				Fx.sprite(PUFF, e.m_20185_(), e.m_20186_() + h * 0.5, e.m_20189_())
						.size(h * 1.1f).life(14).fitLife();
			case "appear" ->
				Fx.sprite(STAR, e.m_20185_(), e.m_20186_() + h * 0.5, e.m_20189_())
						.size(h).life(10).fitLife().color(f2 ? 0xFFC23BFF : 0xFFA9B4FF);
			case "snuff", "implode" ->
				Fx.sprite(PUFF, e.m_20185_(), e.m_20186_() + h * 0.6, e.m_20189_())
						.size(h * 2.0f).life(20).fitLife();
			case "roar", "burst" ->
				Fx.ring(RING, e.m_20185_(), e.m_20186_() + 0.2, e.m_20189_(), 1f, 14f)
						.life(16).color(0xC0C23BFF).width(1.0f);
			// Markers not listed spawn nothing.
			default -> {
			}
		}
	}

	/**
	 * Plays a Nyx sound at a point through the client level, so only this client hears it. HOSTILE
	 * is used as the category.
	 */
	private static void playLocal(Minecraft mc, double x, double y, double z, String name, float volume) {
		SoundEvent e = NyxSounds.get(name);
		// Skips when the name has no sound in NyxSounds or no level is loaded. Pitch gets a small
		// random addition above 0.95, scaled by 0.1.
		if (e != null && mc.f_91073_ != null) {
			mc.f_91073_.m_7785_(x, y, z, e, SoundSource.HOSTILE, volume,
					0.95f + mc.f_91073_.f_46441_.m_188501_() * 0.1f, false);
		}
	}
}
