/*
 * Drives client and server together through a host started with the mod's main class, and checks
 * what the client registers, draws, plays and sends. Each test starts a host in creative mode,
 * issues commands, advances ticks and then inspects one frame. drew gives vertex counts per render
 * type from DrawLog, screen gives the text a frame drew, and music lists the sounds in the MUSIC
 * source. Helpers that change facing or the selected slot set the same value on the server player
 * and on the client's local player, so both sides agree. Each test ends by stopping its host.
 */
package com.dorbefen.wannaboss;

import static org.junit.jupiter.api.Assertions.*;

import com.dorbefen.wannaboss.core.client.arena.ClientArenas;
import com.dorbefen.wannaboss.core.client.cinematic.CinematicDirector;
import com.dorbefen.wannaboss.core.client.cinematic.SkipKey;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.sequence.ClientSequences;
import com.dorbefen.wannaboss.core.client.telekinesis.ClientGrip;
import com.dorbefen.wannaboss.core.cinematic.net.CinematicSkipPacket;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.fx.ScreenPacket;
import com.dorbefen.wannaboss.core.net.CoreNetwork;
import com.dorbefen.wannaboss.core.telekinesis.Grip;
import com.dorbefen.wannaboss.itaru.command.HideoutCommands;
import com.dorbefen.wannaboss.itaru.ritual.ItaruRitual;
import com.dorbefen.wannaboss.core.telekinesis.net.GripPacket;
import com.dorbefen.wannaboss.core.telekinesis.net.GripStrugglePacket;
import com.dorbefen.wannaboss.varyn.client.sky.FalseSkyEffects;
import com.mojang.blaze3d.vertex.DrawLog;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import standin.Host;

import static com.dorbefen.wannaboss.StartTest.shown;

/** The client side as the example start runs it: registration, packets, what a frame draws, keys, screens and sounds. */
class ClientJobsTest {
    /**
     * Every test here starts from this: a fresh run directory from StartTest.fresh under
     * target/run-clientrt, then creative mode.
     */
    static Host start() {
        Host host = Host.start(WannabeBosses.class, StartTest.fresh(Path.of("target/run-clientrt")));
        host.command("/gamemode creative");
        return host;
    }

    /** One client tick and frame, as the example's "frame": vertices drawn per render type. */
    static Map<String, Long> drew(Host host) {
        // Returns DrawLog.take() straight after one frame, and the tests read the result as that
        // frame's counts per render type.
        host.frame();
        return DrawLog.take();
    }

    /**
     * Sums every entry whose render-type key contains part. A short fragment such as "immediate:"
     * or "vbo:" therefore totals a whole family of keys, and a part that matches nothing gives 0
     * instead of failing.
     */
    static long drew(Map<String, Long> d, String part) {
        return d.entrySet().stream().filter(e -> e.getKey().contains(part)).mapToLong(Map.Entry::getValue).sum();
    }

    /**
     * Keeps only the TEXT draws of one frame, in the order drawn, so tests can look for an exact
     * line such as a page counter or a prompt.
     */
    static List<String> screen(Host host) {
        GuiGraphics g = host.frame();
        return g.drawn().stream().filter(d -> d.kind() == GuiGraphics.Kind.TEXT).map(GuiGraphics.Drawn::text).toList();
    }


    /**
     * The same yaw and pitch go to the server player and to the client's local player, so server
     * commands and client rendering see the same facing.
     */
    static void look(Host host, float yaw, float pitch) {
        host.player().m_146922_(yaw);
        host.player().m_146926_(pitch);
        Minecraft.m_91087_().f_91074_.m_146922_(yaw);
        Minecraft.m_91087_().f_91074_.m_146926_(pitch);
    }

    /**
     * Uses the main-hand item through the client's game mode object with the local player. The
     * tests read PASS as the use being held back and CONSUME as it going through.
     */
    static InteractionResult use(Host host) {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
    }

    /**
     * Only MUSIC-source sounds are kept, as location strings, so effect sounds playing at the same
     * time do not break the equality checks.
     */
    static List<String> music() {
        return Minecraft.m_91087_().m_91106_().playing().stream().filter(s -> s.m_8070_() == SoundSource.MUSIC)
                .map(s -> s.getLocation().toString()).toList();
    }

    @Test
    void clientRegistrationFillsTheClient() {
        Host host = start();
        ClientHost c = host.client();
        // Every entity type in the wannaboss namespace must have a renderer; types from other
        // namespaces are skipped.
        for (var type : BuiltInRegistries.ENTITY_TYPE) {
            if (BuiltInRegistries.ENTITY_TYPE.m_7981_(type).m_135827_().equals("wannaboss"))
                assertTrue(c.entityRenderers.containsKey(type), "no renderer for " + BuiltInRegistries.ENTITY_TYPE.m_7981_(type));
        }
        // These counts are exact: three block entity renderers here, and three spawn-egg colour
        // handlers below. Adding or removing one means changing the number.
        assertEquals(3, c.blockEntityRenderers.size());
        assertFalse(RigDisplay.all().isEmpty());
        for (RigDisplay d : RigDisplay.all()) assertTrue(c.layerDefinitions.containsKey(d.layer), d.id);
        assertTrue(c.keyMappings.contains(SkipKey.KEY));
        // Overlays from other namespaces are filtered out. The five wannaboss overlays must all be
        // present and in exactly this order.
        assertEquals(List.of("wannaboss:gauges", "wannaboss:screen_fx", "wannaboss:afflictions", "wannaboss:sequence", "wannaboss:grip"),
                Minecraft.m_91087_().f_91065_.overlays().stream().map(o -> o.id().toString()).filter(s -> s.startsWith("wannaboss:")).toList());
        assertInstanceOf(FalseSkyEffects.class, c.dimensionEffects.get(new ResourceLocation("wannaboss", "false_sky")));
        assertEquals(3, c.itemColors.keySet().stream().filter(i -> BuiltInRegistries.ITEM.m_7981_(i).m_135815_().endsWith("_spawn_egg")).count());
        host.stop();
    }

    @Test
    void serverMessagesReachTheClientAtItsNextTick() {
        Host host = start();
        host.command("/wannaboss nyx spawn here");
        // Only the server ticks here. The arena packet is sent but not handled until host.frame
        // runs a client tick, so the client still has no arena.
        host.server.tickOnce();
        assertNull(ClientArenas.current(), "handled before the client ticked");
        host.frame();
        // The arena id joins the boss name with the block position 0,62,0.
        assertEquals("nyx@0,62,0", ClientArenas.current().id);
        // an impact frame inverts the screen with one quad drawn at once, not a white box on the HUD
        CoreFx.screen(List.of(host.player()), ScreenPacket.impact(2));
        host.server.tickOnce();
        GuiGraphics g = host.frame();
        // DrawLog.take is called by hand because the frame's GuiGraphics is needed as well. The
        // sum of 4 covers every immediate render type together.
        assertEquals(4L, drew(DrawLog.take(), "immediate:"));
        assertTrue(g.drawn().stream().noneMatch(d -> d.color() == 0xFFFFFFFF && d.x2() - d.x() == g.m_280182_()), g.drawn().toString());
        host.stop();
    }

    @Test
    void nyxDrawsThroughItsRenderersWithItsMusic() {
        Host host = start();
        host.command("/wannaboss nyx spawn here");
        host.command("/tp @s 0 63 -10");
        // At z = -10 with yaw 0 the player faces +Z, toward the boss at the origin, so its model
        // is in the frame.
        look(host, 0, 0);
        host.tick(40);
        Map<String, Long> d = drew(host);
        // The base texture and its glow layer must each total exactly 4656 vertices. Any change to
        // the first form's model changes this number.
        assertEquals(4656, drew(d, "entity_translucent[wannaboss:textures/entity/nyx/nyx_f1.png]"));
        assertEquals(4656, drew(d, "eyes[wannaboss:textures/entity/nyx/nyx_f1_glow.png]"));
        assertEquals(List.of("wannaboss:music.nyx.nocturne"), music());
        host.tick(260);
        assertEquals(1, host.command("/wannaboss nyx phase f2"));
        int ticks = 0;
        // Polls every 10 ticks until some vertices use the second form's texture, giving up after
        // 400 ticks. The assertion after the loop fails if the texture never appeared.
        while (ticks < 400 && drew(drew(host), "nyx/nyx_f2.png") == 0) { host.tick(10); ticks += 10; }
        assertTrue(ticks < 400, "the second form is drawn through its own display");
        // Sixty more ticks let the music change to the second form's track.
        host.tick(60);
        assertEquals(List.of("wannaboss:music.nyx.hymn_of_the_hollow"), music());
        host.stop();
    }

    @Test
    void cinematicCancelsClicksAndTheSkipKeyEndsIt() {
        Host host = start();
        host.command("/give @s wannaboss:hymnal_of_the_vigil");
        host.command("/wannaboss nyx spawn here");
        // Thirty ticks after the spawn the cinematic is playing. While it plays, using the hymnal
        // returns PASS and opens no screen.
        host.tick(30);
        assertTrue(CinematicDirector.isActive());
        assertEquals(InteractionResult.PASS, use(host));
        assertNull(Minecraft.m_91087_().f_91080_, "no book while the cinematic plays");
        // Deliveries are cleared so that the check below sees only what the skip key sent.
        CoreNetwork.CHANNEL.clearDeliveries();
        assertTrue(KeyMapping.press(SkipKey.KEY.getName()));
        // One tick sends the skip packet, but the server handles it only on its next tick. The
        // cinematic is therefore still active, and two more ticks end it.
        host.tick(1);
        assertTrue(CoreNetwork.CHANNEL.deliveries().stream().anyMatch(x -> x.message() instanceof CinematicSkipPacket));
        assertTrue(CinematicDirector.isActive(), "the server handles it at its next tick");
        host.tick(2);
        assertFalse(CinematicDirector.isActive());
        // After the cinematic the same use returns CONSUME. One tick later a book screen is open,
        // and its drawn text includes the page counter "1 / 9".
        assertEquals(InteractionResult.CONSUME, use(host));
        host.tick(1);
        assertInstanceOf(BookViewScreen.class, Minecraft.m_91087_().f_91080_);
        assertTrue(screen(host).contains("1 / 9"));
        host.stop();
    }

    @Test
    void itarusGazeOpensTheIllusion() {
        Host host = start();
        host.command("/wannaboss itaru spawn here");
        host.command("/tp @s 0 63 -8");
        look(host, 0, 0);
        host.command("/wannaboss itaru hold");
        host.tick(260);
        assertEquals(1, host.command("/wannaboss itaru move gaze"));
        host.tick(40);
        assertTrue(ClientSequences.isActive());
        Map<String, Long> d = drew(host);
        // While the illusion runs, the client draws the backdrop and the crow's flap and plays the
        // illusion music. It also shows the prompt and holds item use back with PASS.
        assertTrue(drew(d, "wannaboss_illusion_backdrop") > 0, d.toString());
        assertTrue(drew(d, "white_crow_flap") > 0);
        assertTrue(music().contains("wannaboss:music.itaru.illusion"), music().toString());
        assertTrue(screen(host).contains("This is an illusion. Find the white crow."));
        assertEquals(InteractionResult.PASS, use(host));
        host.stop();
    }

    @Test
    void varynGripAndTheStruggle() {
        Host host = start();
        host.command("/wannaboss varyn realm enter");
        host.tick(5);
        host.command("/tp @s 2048 97 2032");
        host.tick(2);
        host.command("/wannaboss varyn fight");
        host.command("/wannaboss varyn hold");
        host.tick(300);
        assertTrue(drew(drew(host), "varyn/varyn.png") > 0);
        assertEquals(1, host.command("/wannaboss varyn move grip"));
        // Polls up to 60 ticks for the grip to reach the client; the assertion after the loop
        // fails if it never does.
        for (int i = 0; i < 60 && !ClientGrip.active(); i++) host.tick(1);
        assertTrue(ClientGrip.active());
        assertTrue(screen(host).contains("Press Space to struggle free!"));
        // Holding Jump is one press: one struggle.
        CoreNetwork.CHANNEL.clearDeliveries();
        KeyMapping.set("key.jump", true);
        host.tick(4);
        KeyMapping.set("key.jump", false);
        // struggles counts only deliveries made since the clear above, so earlier grip traffic is
        // not counted.
        assertEquals(1, struggles());
        // Presses outside a pulse window miss and lock out; pressing on a 7-tick beat lands in a window.
        for (int i = 0; i < 12 && ClientGrip.active(); i++) {
            KeyMapping.press("key.jump");
            host.tick(7);
        }
        assertTrue(struggles() > 1);
        // Breaking free shows as a GripPacket with op STOP whose reason is the ordinal of
        // Grip.End.STRUGGLE.
        assertTrue(CoreNetwork.CHANNEL.deliveries().stream().anyMatch(x -> x.message() instanceof GripPacket g
                && g.op() == GripPacket.Op.STOP && g.reason() == Grip.End.STRUGGLE.ordinal()), "struggled free");
        assertFalse(ClientGrip.active());
        // A grip that a change of dimension ends sets the player down where it took them.
        ServerPlayer p = host.player();
        assertEquals(1, host.command("/wannaboss varyn move grip"));
        // Server-side, Grip.held is polled for up to 60 ticks before the dimension change.
        for (int i = 0; i < 60 && !Grip.held(p.m_20148_()); i++) host.tick(1);
        assertTrue(Grip.held(p.m_20148_()));
        // The checks follow the command with no tick in between, so the grip must end and the
        // player must be set down during the teleport itself.
        assertEquals(1, host.command("/execute in minecraft:overworld run tp @s 0.5 63 0.5"));
        assertFalse(Grip.held(p.m_20148_()));
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
        assertEquals(new Vec3(0.5, 63, 0.5), p.m_20182_());
        host.stop();
    }

    /**
     * Counts GripStrugglePacket deliveries on the core channel since the last clearDeliveries
     * call.
     */
    static long struggles() {
        return CoreNetwork.CHANNEL.deliveries().stream().filter(x -> x.message() instanceof GripStrugglePacket).count();
    }

    @Test
    void falseSkyDrawsItsStages() {
        Host host = start();
        host.command("/wannaboss varyn realm enter");
        host.tick(5);
        host.command("/wannaboss varyn realm sky calm");
        host.tick(40);
        Map<String, Long> calm = drew(host);
        // The trailing slash keeps "vbo:position_tex/" from also matching the position_tex_color
        // keys, which are counted separately for the stars.
        assertEquals(96, drew(calm, "vbo:position_tex/"));
        assertTrue(drew(calm, "vbo:position_tex_color") > 10_000, "stars");
        host.command("/wannaboss varyn realm sky newstar");
        host.tick(40);
        // The later stage is compared with the calm frame taken earlier, on the sum over all
        // immediate render types.
        assertTrue(drew(drew(host), "immediate:") > drew(calm, "immediate:"), "the late stages add layers");
        host.command("/wannaboss varyn realm leave");
        host.tick(5);
        // Any key containing "vbo:" counts here, so after leaving the realm no vertex buffer layer
        // may draw at all.
        assertEquals(0, drew(drew(host), "vbo:"), "no false sky over the overworld");
        host.stop();
    }

    @Test
    void altarsArmourAndHeldItemsDrawThroughTheirRenderers() {
        Host host = start();
        // A pitch of 20 tilts the view downward, toward the altars placed just ahead.
        look(host, 0, 20);
        host.command("/setblock 0 63 4 wannaboss:starlock_altar");
        host.command("/setblock 3 63 6 wannaboss:seam_altar");
        for (String item : List.of("crescent_diadem", "starwoven_mantle", "veiled_greaves", "duskstep_sandals", "totsuka_blade"))
            host.command("/give @s wannaboss:" + item);
        host.tick(1);
        Minecraft mc = Minecraft.m_91087_();
        // The four armour pieces were given first, into hotbar slots 0 to 3. Each is used from the
        // hand and must return CONSUME, and slot 4, the blade, is held afterwards.
        for (int slot = 0; slot < 4; slot++) {
            // Selection is set on both the server and the client inventory so both agree on the
            // held item.
            host.player().m_150109_().selected = mc.f_91074_.m_150109_().selected = slot;
            assertEquals(InteractionResult.CONSUME, use(host));
        }
        host.player().m_150109_().selected = mc.f_91074_.m_150109_().selected = 4;
        host.tick(1);
        Map<String, Long> first = drew(host);
        assertTrue(drew(first, "fx/varyn/starlock.png") > 0);
        assertTrue(drew(first, "beacon_beam") > 0);
        assertTrue(drew(first, "itaru/itaru_totsuka.png") > 0, "the blade's item renderer in the hand");
        // In first person no models/armor texture draws. One togglePerspective press then gives
        // the third-person frame, which must draw each piece.
        assertEquals(0, drew(first, "models/armor/"), "no own armour in first person");
        KeyMapping.press("key.togglePerspective");
        host.tick(1);
        Map<String, Long> third = drew(host);
        // under a roof the light falls, and the glowing bones are drawn the same as in full light
        host.command("/setblock 0 70 0 minecraft:stone");
        // No tick runs between placing the stone and drawing this frame. Each piece must draw the
        // same vertex count roofed as in the earlier third-person frame.
        Map<String, Long> roofed = drew(host);
        for (String piece : List.of("vigil_diadem", "vigil_mantle", "vigil_greaves", "vigil_sandals")) {
            assertTrue(drew(third, "models/armor/" + piece + ".png") > 0, piece);
            assertEquals(drew(roofed, "models/armor/" + piece + ".png"), drew(third, "models/armor/" + piece + ".png"), piece);
        }
        // Together with the earlier press these make three, cycling the camera through its three
        // modes back to first person before the host stops.
        KeyMapping.press("key.togglePerspective");
        KeyMapping.press("key.togglePerspective");
        host.tick(1);
        host.stop();
    }

    @Test
    void closedEyeAltarShowsItsOfferings() {
        Host host = start();
        host.command("/execute in minecraft:the_nether run tp @s 0.5 41 0.5");
        assertEquals(1, host.command("/wannaboss itaru hideout locate tp"));
        // HideoutCommands.last reads back the origin and rotation that the locate command found
        // for this player.
        HideoutCommands.Located loc = HideoutCommands.last(host.player());
        // The altar is at hideout-local (0, 4, -35), turned into world coordinates with that
        // origin and rotation. The player then stands one block above it and three blocks lower in
        // z.
        BlockPos altar = BlockPos.m_274446_(new ItaruRitual.Hideout(loc.origin(), loc.rotation()).world(0, 4, -35));
        host.command("/tp @s " + altar.m_123341_() + " " + (altar.m_123342_() + 1) + " " + (altar.m_123343_() - 3));
        look(host, 0, 30);
        host.command("/give @s wannaboss:red_thread_charm");
        host.command("/give @s wannaboss:crow_feather 2");
        host.tick(2);
        assertEquals(0, drew(drew(host), "textures/item/crow_feather.png"), "nothing offered yet");
        Minecraft mc = Minecraft.m_91087_();
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(altar), Direction.UP, altar, false);
        // The charm is in slot 0 and the two feathers in slot 1. Using slot 1 twice offers both
        // feathers, each time on the top face of the altar block.
        for (int slot : new int[]{0, 1, 1}) {
            host.player().m_150109_().selected = mc.f_91074_.m_150109_().selected = slot;
            mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND, hit);
        }
        // Slot 8 holds none of the given items, so no offered item is drawn in the hand. At 8
        // vertices per item on the altar, one charm gives 8 and two feathers give 16.
        host.player().m_150109_().selected = mc.f_91074_.m_150109_().selected = 8;
        host.tick(2);
        Map<String, Long> d = drew(host);
        assertEquals(8, drew(d, "textures/item/red_thread_charm.png"));
        assertEquals(16, drew(d, "textures/item/crow_feather.png"), "two feathers on the altar");
        host.stop();
    }

    @Test
    void gravemoonPullsTheLocalPlayer() {
        Host host = start();
        host.command("/wannaboss nyx spawn here");
        host.command("/tp @s 0 63 -6");
        host.command("/wannaboss nyx hold");
        host.tick(300);
        // The move can be refused with 0 at first. It is retried up to 10 times, 20 ticks apart,
        // and the chat must then show that it ran.
        for (int i = 0; i < 10 && host.command("/wannaboss nyx move gravemoon") == 0; i++) host.tick(20);
        assertTrue(shown(host).contains("Nyx: gravemoon"));
        // z0 is read on the client's local player. After 55 ticks that player must have moved more
        // than 1.5 toward +z, and the server player's z must match it within 1e-9.
        double z0 = Minecraft.m_91087_().f_91074_.m_20189_();
        host.tick(55);
        assertTrue(Minecraft.m_91087_().f_91074_.m_20189_() > z0 + 1.5, "pulled toward the moon at the centre");
        assertEquals(Minecraft.m_91087_().f_91074_.m_20189_(), host.player().m_20189_(), 1e-9, "the server copy follows");
        host.stop();
    }

    @Test
    void devGalleryAndPuppetTimeline() {
        Host host = start();
        look(host, 0, 0);
        host.command("/wannaboss dev vfx");
        host.tick(10);
        // The gallery lists effect names on screen and draws textures under fx/itaru/. The anim
        // preview draws the puppet's texture and labels it with its rig and clip.
        assertTrue(screen(host).contains("◆ itaru:anchor_break"));
        assertTrue(drew(drew(host), "fx/itaru/") > 0);
        host.command("/wannaboss dev anim nyx_f1 idle");
        host.tick(5);
        assertTrue(drew(drew(host), "nyx/nyx_f1.png") > 0);
        assertTrue(screen(host).stream().anyMatch(s -> s.contains("nyx_f1 · idle")));
        host.stop();
    }
}
