/*
 * Runs core commands and arena rules against a host started from the mod's main class, with a
 * fresh server config before each test and the host stopped after it. Helpers act as the player
 * would: look and select set the same value on the server player and the client's local player,
 * use and place go through the client's game mode, breaks asks the host to break a block, and
 * suggestions asks the server's command dispatcher for completions. Tests read return values, the
 * last chat message, entities found in a box around the player, and the arena with id nyx@0,62,0.
 */
package com.dorbefen.wannaboss;

import static org.junit.jupiter.api.Assertions.*;

import com.dorbefen.wannaboss.core.anim.AnimLibraries;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.arena.ArenaState;
import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.core.client.fx.FxEffects;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.dev.RigPuppetEntity;
import com.dorbefen.wannaboss.core.fx.FxPacket;
import com.mojang.brigadier.suggestion.Suggestion;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Core's jobs (arena and preset commands, dev tools, arena rules, config) as the example start runs them. */
class CoreJobsTest {
    /**
     * Run directory shared by every test in this class; its serverconfig folder is deleted before
     * each start.
     */
    static final Path RUN = Path.of("target/run-core");
    Host host;

    @BeforeEach
    void start() throws IOException {
        // A fresh server config each time, so the preset starts at its default whatever ran before.
        Path server = RUN.resolve("serverconfig");
        // Files.walk lists a folder before its contents. Deleting in reverse sorted order
        // therefore removes files and subfolders before their parent, since Files.delete fails on
        // a folder that is not empty.
        if (Files.exists(server)) try (Stream<Path> s = Files.walk(server)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
        host = Host.start(WannabeBosses.class, StartTest.fresh(RUN));
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Text of the newest message sent to the player. It throws when no message was sent, because
     * the index is then -1.
     */
    String last() {
        var m = host.player().messages;
        return m.get(m.size() - 1).text().getString();
    }

    ServerLevel level() { return host.player().m_284548_(); }

    /**
     * Returns null once no arena with this id is registered, which tests use to see that an arena
     * was dropped.
     */
    ArenaInstance arena() { return ArenaManager.get(level()).byId("nyx@0,62,0"); }

    Vec3 at() { return host.player().m_20182_(); }

    void look(float yaw, float pitch) {
        ServerPlayer p = host.player();
        Minecraft mc = Minecraft.m_91087_();
        p.m_146922_(yaw);
        p.m_146926_(pitch);
        mc.f_91074_.m_146922_(yaw);
        mc.f_91074_.m_146926_(pitch);
    }

    void select(int slot) {
        host.player().m_150109_().selected = slot;
        Minecraft.m_91087_().f_91074_.m_150109_().selected = slot;
    }

    /** Throws the held pearl and ticks until it lands; returns whether its teleport was cancelled. */
    boolean pearlCancelled(int ticks) {
        List<Boolean> verdicts = new ArrayList<>();
        java.util.function.Consumer<EntityTeleportEvent.EnderPearl> probe = e -> verdicts.add(e.isCanceled());
        // LOWEST priority with receiveCancelled set to true means the probe runs after the other
        // listeners and still sees a cancelled event, so it records the final verdict.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, EntityTeleportEvent.EnderPearl.class, probe);
        try {
            assertEquals(InteractionResult.CONSUME, use());
            host.tick(ticks);
        } finally {
            // Unregistered in finally, so a failing use or tick leaves no probe behind for later
            // pearls.
            MinecraftForge.EVENT_BUS.unregister(probe);
        }
        // Exactly one teleport event must fire within the given ticks; a pearl still in flight or
        // landing twice fails here.
        assertEquals(1, verdicts.size(), "the pearl landed once");
        return verdicts.get(0);
    }

    InteractionResult use() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
    }

    /** Places the held block on top of the block below pos, as the example's "place" does. */
    InteractionResult place(int x, int y, int z) {
        // The hit is on the top face of the block below the target, so the new block goes at (x,
        // y, z) itself.
        BlockPos below = new BlockPos(x, y - 1, z);
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(below), Direction.UP, below, false));
    }

    boolean breaks(int x, int y, int z) {
        return host.breakBlock(new BlockPos(x, y, z));
    }

    List<String> suggestions(String line) {
        var d = host.server.m_129892_().getDispatcher();
        // Parses the partial line with the host's command source and joins on the completion
        // future. It returns each suggestion's text in the order the dispatcher gives.
        return d.getCompletionSuggestions(d.parse(line, host.source())).join().getList().stream().map(Suggestion::getText).toList();
    }

    BossEntity boss() {
        // First BossEntity in a box built around the player's position; get(0) throws when the box
        // holds none.
        return level().m_6443_(BossEntity.class, new AABB(at(), at()).m_82400_(64), e -> true).get(0);
    }

    List<ArmorStand> showcase() {
        // Only stands whose m_19880_ set contains wannaboss_showcase count, so a stand summoned by
        // hand is left out.
        return level().m_6443_(ArmorStand.class, new AABB(at(), at()).m_82400_(48), e -> e.m_19880_().contains("wannaboss_showcase"));
    }

    @Test
    void arenaListAndReset() {
        // Before any spawn, list and reset both return 0 and report it in chat.
        assertEquals(0, host.command("/wannaboss arena list"));
        assertEquals("No arenas registered in this dimension.", last());
        assertEquals(0, host.command("/wannaboss arena reset"));
        assertEquals("No arena found.", last());
        host.command("/wannaboss nyx spawn here");
        assertEquals(1, host.command("/wannaboss arena list"));
        assertTrue(last().startsWith("nyx@0,62,0  state=STARTING  players=1  epoch=0"), last());
        // Reset suggests exactly the registered arena ids, here the one just spawned.
        assertEquals(List.of("nyx@0,62,0"), suggestions("wannaboss arena reset "));
        // An id that matches nothing gets no fallback, even inside an arena.
        assertEquals(0, host.command("/wannaboss arena reset nyx@9,9,9"));
        assertEquals("No arena found.", last());
        assertEquals(1, host.command("/wannaboss arena reset nyx@0,62,0"));
        assertEquals("Reset nyx@0,62,0", last());
        assertEquals(ArenaState.DORMANT, arena().state());
        assertTrue(arena().participants().isEmpty());
        // Without an id: no sealed arena is near now, so the one whose dome (+16) holds the source is used.
        assertEquals(1, host.command("/wannaboss arena reset"));
        host.tick(1);
        // One tick after the reset the dormant arena is gone, so arena() returns null.
        assertNull(arena(), "a dormant ad-hoc arena is dropped");
        // Without an id, an arena up to 16 outside its dome is found.
        host.command("/wannaboss nyx spawn here");
        // The dome wall is 24 from the centre at 0.5. So x = 35 is 10.5 outside it, within the 16
        // allowed, while x = 60 is 35.5 outside and reset finds nothing.
        host.command("/tp Dev 35 63 0");
        assertEquals(1, host.command("/wannaboss arena reset"));
        assertEquals("Reset nyx@0,62,0", last());
        host.command("/tp Dev 60 63 0");
        assertEquals(0, host.command("/wannaboss arena reset"));
    }

    @Test
    void presetAppliesToTheNextFightAndIsSaved() throws IOException {
        Path serverToml = RUN.resolve("serverconfig/wannaboss-server.toml");
        // Because the serverconfig folder was deleted, the server file starts at NORMAL. The
        // common and client config files are written as well.
        assertTrue(Files.readString(serverToml).contains("preset = \"NORMAL\""));
        assertTrue(Files.readString(host.loader.configDir.resolve("wannaboss-common.toml")).contains("vigilSpacing = 48"));
        assertTrue(Files.exists(host.loader.configDir.resolve("wannaboss-client.toml")));
        assertEquals(CoreConfig.Preset.NORMAL, CoreConfig.preset());
        assertEquals(List.of("hard", "legendary", "normal"), suggestions("wannaboss preset ").stream().sorted().toList());

        host.command("/wannaboss nyx spawn here");
        float normal = boss().effectiveMaxHealth();
        // The reset ends the first fight, so the preset change below applies only to the next
        // spawn.
        host.command("/wannaboss arena reset");
        assertEquals(1, host.command("/wannaboss preset hard"));
        assertEquals("Difficulty preset: HARD (applies to the next fight)", last());
        assertTrue(Files.readString(serverToml).contains("preset = \"HARD\""));
        assertEquals(0, host.command("/wannaboss preset bogus"));
        assertEquals("Unknown preset BOGUS", last());
        assertEquals(CoreConfig.Preset.HARD, CoreConfig.preset(), "an unknown preset changes nothing");
        // One tick lets the reset arena be dropped before the second spawn. HARD then gives 1.35
        // times the NORMAL effective max health, within 0.5.
        host.tick(1);
        host.command("/wannaboss nyx spawn here");
        assertEquals(normal * 1.35f, boss().effectiveMaxHealth(), 0.5f);
    }

    @Test
    void devAnimPreviewsAClipOnAPuppet() {
        look(0, 0);
        assertEquals(1, host.command("/wannaboss dev anim itaru idle"));
        assertEquals("Previewing itaru / idle (90 ticks, 0 markers)", last());
        host.tick(1);
        List<RigPuppetEntity> puppets = level().m_45976_(RigPuppetEntity.class, new AABB(at(), at()).m_82400_(16));
        assertEquals(1, puppets.size());
        RigPuppetEntity puppet = puppets.get(0);
        // With yaw 0 the player looks along +Z. The puppet therefore stands at the player's
        // position plus 4 on z and faces back toward the player with a yaw of ±180.
        assertEquals(0.0, puppet.m_20182_().m_82554_(at().m_82520_(0, 0, 4)), 1e-6, "4 blocks ahead");
        assertEquals(180f, Math.abs(puppet.m_146908_()), 1e-3, "facing back at the source");
        assertEquals("itaru", puppet.rig());
        assertEquals(AnimLibraries.get("itaru").index("idle"), puppet.clip());
        assertTrue(puppet.has(RigPuppetEntity.LOOP) && puppet.has(RigPuppetEntity.OVERLAY));
        // Without a freeze argument the freeze value is negative. Adding freeze 10 sets it to 10
        // and clears both the loop and the overlay flag.
        assertTrue(puppet.freeze() < 0);
        // The client's copy is looked up by the server entity's numeric id and must carry the same
        // rig.
        var client = (RigPuppetEntity) Minecraft.m_91087_().f_91073_.m_6815_(puppet.m_19879_());
        assertEquals("itaru", client.rig(), "the client's copy carries the synced rig");

        // A rerun reconfigures the same puppet.
        assertEquals(1, host.command("/wannaboss dev anim itaru walk freeze 10"));
        assertEquals(10f, puppet.freeze());
        assertFalse(puppet.has(RigPuppetEntity.LOOP) || puppet.has(RigPuppetEntity.OVERLAY));
        assertEquals(AnimLibraries.get("itaru").index("walk"), puppet.clip());
        // The trailing booleans set loop, then overlay. "false" alone clears loop and keeps
        // overlay, while "true false" sets loop and clears overlay.
        host.command("/wannaboss dev anim itaru walk false");
        assertTrue(!puppet.has(RigPuppetEntity.LOOP) && puppet.has(RigPuppetEntity.OVERLAY));
        host.command("/wannaboss dev anim itaru walk true false");
        assertTrue(puppet.has(RigPuppetEntity.LOOP) && !puppet.has(RigPuppetEntity.OVERLAY));
        // Every rerun reused the same puppet, so the box still holds exactly one.
        assertEquals(1, level().m_45976_(RigPuppetEntity.class, new AABB(at(), at()).m_82400_(16)).size());

        assertEquals(0, host.command("/wannaboss dev anim nope idle"));
        assertEquals("Unknown rig nope", last());
        assertEquals(0, host.command("/wannaboss dev anim itaru nope"));
        assertEquals("Unknown clip nope", last());
        // Clip names are suggested in quotes, as "\"idle\"".
        assertTrue(suggestions("wannaboss dev anim itaru ").contains("\"idle\""));
        assertEquals(1, host.command("/wannaboss dev anim clear"));
        assertEquals("Removed 1 puppets", last());
        host.tick(1);
        assertTrue(level().m_45976_(RigPuppetEntity.class, new AABB(at(), at()).m_82400_(16)).isEmpty());
    }

    @Test
    void devVfxReachesTheClientHandler() {
        List<FxPacket> seen = new ArrayList<>();
        // A probe handler under a test name records each packet that reaches it on the client.
        FxEffects.register("core:test_probe", seen::add);
        look(-90, 0);
        assertEquals(1, host.command("/wannaboss dev vfx core:test_probe"));
        host.tick(1);
        assertEquals(1, seen.size());
        FxPacket p = seen.get(0);
        // Yaw -90 looks along +X, so the effect sits 6 blocks ahead at the player's position plus
        // (6, 0, 0). It is tied to the player's entity with colour -1.
        assertEquals(0.0, new Vec3(p.x(), p.y(), p.z()).m_82554_(at().m_82520_(6, 0, 0)), 1e-6, "6 blocks ahead");
        assertEquals(host.player().m_19879_(), p.entity());
        assertEquals(-1, p.color());
        // No effect named: the gallery starts on the client and says so on the action bar.
        assertEquals(1, host.command("/wannaboss dev vfx"));
        host.tick(1);
        String bar = Minecraft.m_91087_().f_91065_.overlayMessage().getString();
        // The action bar count must be a positive integer with no leading zero.
        assertTrue(bar.matches("VFX gallery: [1-9]\\d* effects"), bar);
    }

    @Test
    void devEquipmentLaysOutTheShowcase() {
        look(0, 0);
        // This hand-summoned stand has no showcase tag, so it is neither counted nor swept away.
        host.command("/summon minecraft:armor_stand 0.5 63 -3.5");
        // The command returns the number of stands placed: 6 for one set, 12 for all.
        assertEquals(6, host.command("/wannaboss dev equipment VIGIL"));
        assertEquals("Placed 6 armour stands (vigil): each piece, the set, the set mid-stride.", last());
        List<ArmorStand> stands = showcase();
        // Sorting by x puts the stands in layout order, so the indexes below match head, chest,
        // legs, feet, set, stride.
        stands.sort(Comparator.comparingDouble(Entity::m_20185_));
        assertEquals(6, stands.size());
        // Looking along +Z, the row stands 4 ahead, spread across x; each faces the player.
        for (ArmorStand s : stands) {
            assertEquals(4.5, s.m_20189_(), 1e-6);
            assertEquals(180f, s.m_146908_(), 1e-3);
        }
        // Stand x order is side*(i-2.5)*1.6 with side (1,0,0) for yaw 0: head, chest, legs, feet, set, stride.
        assertEquals("wannaboss:crescent_diadem", id(stands.get(0), EquipmentSlot.HEAD));
        assertTrue(stands.get(0).m_6844_(EquipmentSlot.FEET).m_41619_());
        assertTrue(stands.get(3).m_6844_(EquipmentSlot.HEAD).m_41619_());
        for (int i = 4; i < 6; i++) for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            assertFalse(stands.get(i).m_6844_(slot).m_41619_(), "full set on stand " + i);
        // Only the stride stand carries a RightArm pose; the plain set stand does not.
        assertTrue(stands.get(5).poseTag().contains("RightArm"));
        assertFalse(stands.get(4).poseTag().contains("RightArm"));
        assertTrue(stands.get(0).isShowArms());

        assertEquals(12, host.command("/wannaboss dev equipment all"));
        host.tick(1);
        assertEquals(12, showcase().size(), "the old showcase is swept");
        // 13 is the 12 tagged stands plus the one summoned by hand.
        assertEquals(13, level().m_45976_(ArmorStand.class, new AABB(at(), at()).m_82400_(48)).size(), "untagged stands stay");
        // An unknown set places nothing, lists the valid names and leaves the existing 12 stands
        // in place.
        assertEquals(0, host.command("/wannaboss dev equipment bogus"));
        assertEquals("Unknown set bogus (vigil, lume, all)", last());
        assertEquals(12, showcase().size());
        assertEquals(List.of("all", "lume", "vigil"), suggestions("wannaboss dev equipment ").stream().sorted().toList());
    }

    static String id(ArmorStand s, EquipmentSlot slot) {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.m_7981_(s.m_6844_(slot).m_41720_()).toString();
    }

    @Test
    void aBlockBrokenInSurvivalDropsItsLoot() {
        host.command("/give Dev wannaboss:paper_lantern");
        host.tick(1);
        // The player is still in survival here, so the break below is a survival break and drops
        // the block.
        assertEquals(InteractionResult.CONSUME, place(2, 63, 2));
        List<ItemStack> drops = new ArrayList<>();
        // breakBlock fills the list with what the break dropped: one Paper Lantern, leaving the
        // hand empty.
        assertTrue(host.breakBlock(new BlockPos(2, 63, 2), drops));
        assertEquals("1 Paper Lantern", drops.get(0).m_41613_() + " " + drops.get(0).m_41786_().getString());
        assertTrue(host.player().m_21205_().m_41619_());
        // Standing on the drop spot for 20 ticks picks the lantern back up into the main hand.
        host.command("/tp Dev 2.5 63 2.5");
        host.tick(20);
        assertEquals("Paper Lantern", host.player().m_21205_().m_41786_().getString(), "picked up again");
        host.command("/tp Dev 0.5 63 0.5");
        host.command("/gamemode creative");
        assertEquals(InteractionResult.CONSUME, place(2, 63, 2));
        drops.clear();
        assertTrue(host.breakBlock(new BlockPos(2, 63, 2), drops));
        assertTrue(drops.isEmpty(), "a creative break drops nothing");
    }

    @Test
    void arenaRulesWhileAFightIsOn() {
        host.command("/give Dev wannaboss:nightstone 8");
        host.command("/give Dev minecraft:ender_pearl 4");
        // Clearing 3 63 3 gives the refused placement an empty target, so the air check afterwards
        // means something.
        host.command("/setblock 3 63 3 minecraft:air");
        host.command("/wannaboss nyx spawn here");
        assertTrue(arena().isParticipant(host.player().m_20148_()), "a player inside joins as it begins");
        // Building and breaking inside are refused (survival), outside they are not.
        select(0);
        assertEquals(InteractionResult.FAIL, place(3, 63, 3));
        assertTrue(level().m_8055_(new BlockPos(3, 63, 3)).m_60795_());
        assertFalse(breaks(3, 62, 3));
        // x = 26 is 1.5 beyond the wall at 24 from the centre (0.5), inside the 2-block margin,
        // while x = 40 is outside both.
        assertFalse(breaks(26, 62, 0), "the 2-block margin outside the dome is guarded too");
        assertTrue(breaks(40, 62, 0));
        // The setting is put back to true in finally, so this check does not change the arena
        // rules for later tests.
        CoreConfig.BLOCK_BUILDING_IN_ARENA.set(false);
        try {
            assertTrue(breaks(4, 62, 4), "the config may allow building");
        } finally {
            CoreConfig.BLOCK_BUILDING_IN_ARENA.set(true);
        }
        host.command("/gamemode creative");
        assertTrue(breaks(5, 62, 5), "creative operators are exempt");

        // 250 ticks take the arena from STARTING to ACTIVE.
        host.tick(250);
        assertEquals(ArenaState.ACTIVE, arena().state());
        // The dome: the wall, the ceiling and the floor pull back.
        host.command("/tp Dev 40 63 0");
        host.tick(1);
        assertEquals(24.0, Math.hypot(at().f_82479_ - 0.5, at().f_82481_ - 0.5), 1e-6);
        host.command("/tp Dev 0 95 0");
        host.tick(1);
        assertEquals(90.5, at().f_82480_, 1e-6);
        host.command("/tp Dev 0 50 0");
        host.tick(1);
        // Sent to the column x 0, z 0 below the floor, the player comes back at y 63.1 and 5 from
        // the centre, not at the spot they were sent to.
        assertEquals(63.1, at().f_82480_, 1e-6);
        assertEquals(5.0, Math.hypot(at().f_82479_ - 0.5, at().f_82481_ - 0.5), 1e-6);
        // A pearl out of the dome is cancelled; one that lands inside teleports.
        host.command("/tp Dev 0 63 0");
        select(1);
        // Yaw -90 with pitch -30 throws upward along +X, out of the dome, and 80 ticks give the
        // pearl time to land.
        look(-90, -30);
        assertTrue(pearlCancelled(80), "a pearl out of the dome");
        // A cancelled pearl leaves the player a participant.
        assertTrue(arena().isParticipant(host.player().m_20148_()));
        host.command("/tp Dev 15 65 0");
        look(0, 10);
        assertFalse(pearlCancelled(20), "a pearl within the dome");
        // One who walks out leaves; walking back in while ACTIVE joins again.
        host.command("/tp Dev 60 63 0");
        host.tick(1);
        assertFalse(arena().isParticipant(host.player().m_20148_()));
        host.command("/tp Dev 5 63 0");
        host.tick(1);
        assertTrue(arena().isParticipant(host.player().m_20148_()));
    }

    @Test
    void outsidersCannotEnterASealedArenaBeforeItIsActive() {
        host.command("/give Dev minecraft:ender_pearl 4");
        host.command("/wannaboss nyx spawn here");
        // The player leaves before the arena is active, so it has no participants while STARTING.
        host.command("/tp Dev 60 63 0");
        host.tick(2);
        assertEquals(ArenaState.STARTING, arena().state());
        assertTrue(arena().participants().isEmpty());
        // Yaw 90 looks along -X, back toward the arena. The pearl is cancelled and the player
        // stays beyond x = 59.
        look(90, -30);
        assertTrue(pearlCancelled(60), "a pearl into the sealed arena");
        assertTrue(at().f_82479_ > 59, at().toString());
        // Walking in before it is ACTIVE pushes the player out past the rim.
        host.command("/tp Dev 2 63 0");
        host.tick(1);
        // Pushed out from x = 2 to 26.5 from the centre, 2.5 past the wall at 24, and still not a
        // participant.
        assertEquals(26.5, Math.hypot(at().f_82479_ - 0.5, at().f_82481_ - 0.5), 1e-6);
        assertTrue(arena().participants().isEmpty());
        // With nobody inside, the arena resets after the empty leash (6 s); then the same pearl lands.
        host.tick(130);
        assertNull(arena());
        host.command("/tp Dev 60 63 0");
        // With no arena left, the same throw from x = 60 teleports the player to below x = 30.
        host.tick(25);
        assertFalse(pearlCancelled(60));
        assertTrue(at().f_82479_ < 30, "without an arena the pearl teleports: " + at());
    }
}
