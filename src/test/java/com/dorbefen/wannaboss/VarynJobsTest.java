package com.dorbefen.wannaboss;

import static org.junit.jupiter.api.Assertions.*;

import com.dorbefen.wannaboss.core.altar.AnimatedAltarBlockEntity;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.realm.RealmService;
import com.dorbefen.wannaboss.core.segment.SegmentEntity;
import com.dorbefen.wannaboss.varyn.block.StarlockAltarBlockEntity;
import com.dorbefen.wannaboss.varyn.entity.RemnantEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynProps;
import com.dorbefen.wannaboss.varyn.entity.VarynRewardEntity;
import com.dorbefen.wannaboss.varyn.item.VarynItems;
import com.dorbefen.wannaboss.varyn.item.VerdictItem;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;
import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import org.junit.jupiter.api.Test;
import net.minecraftforge.registries.ForgeRegistries;
import standin.Host;

import static com.dorbefen.wannaboss.StartTest.shown;

/** Darth Varyn's jobs and the False Sky realm, run the way the example start runs them. */
class VarynJobsTest {
    static final Path RUN = Path.of("target/run-varyn");

    // ---- the player's actions, as example.Main does them ----


    static boolean saw(Host host, String text) {
        return shown(host).stream().anyMatch(s -> s.contains(text));
    }

    static List<String> titles(Host host) {
        return host.player().f_8906_.sentPackets().stream()
                .filter(p -> p instanceof ClientboundSetTitleTextPacket).map(p -> ((ClientboundSetTitleTextPacket) p).text().getString()).toList();
    }

    static String use(Host host) {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND).toString();
    }

    static void release() {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91072_.m_105277_(mc.f_91074_);
    }

    static void useOn(BlockPos pos) {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /** Another player's use of a block, as the server handles it. */
    static void use(ServerPlayer p, BlockPos pos) {
        var state = p.m_9236_().m_8055_(pos);
        state.m_60734_().m_6227_(state, p.m_9236_(), pos, p, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    static void attack(Entity target) {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91072_.m_105223_(mc.f_91074_, mc.f_91073_.m_6815_(target.m_19879_()));
    }

    static void interact(Entity target) {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91072_.m_105226_(mc.f_91074_, mc.f_91073_.m_6815_(target.m_19879_()), InteractionHand.MAIN_HAND);
    }

    static void sneak(Host host, boolean on) {
        Minecraft mc = Minecraft.m_91087_();
        host.player().setShiftKeyDown(on);
        mc.f_91074_.setShiftKeyDown(on);
        mc.f_91066_.f_92090_.m_7249_(on);
    }

    static void look(Host host, float yaw) {
        host.player().m_146922_(yaw);
        Minecraft.m_91087_().f_91074_.m_146922_(yaw);
    }

    static void select(Host host, int slot) {
        host.player().m_150109_().selected = slot;
        Minecraft.m_91087_().f_91074_.m_150109_().selected = slot;
    }

    static <T extends Entity> List<T> near(Host host, Class<T> type, Predicate<T> filter) {
        ServerPlayer p = host.player();
        return p.m_284548_().m_6443_(type, p.m_20191_().m_82400_(96), filter);
    }

    static VarynEntity varyn(Host host) {
        return near(host, VarynEntity.class, v -> v.m_6084_()).get(0);
    }

    static ItemStack item(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(new ResourceLocation(id)));
    }

    /** In an open slot, stands on the dais for the countdown and lets the intro run: the fight's P1. */
    static VarynEntity fightOnTheDais(Host host) {
        host.command("/tp 2048 98 2048");
        host.tick(110);
        assertTrue(titles(host).contains("Darth Varyn descends"), titles(host).toString());
        host.tick(230);
        VarynEntity v = varyn(host);
        assertEquals(VarynEntity.Stage.P1, v.stage());
        return v;
    }

    // ---- the jobs ----

    @Test
    void realmCommands() {
        Host host = Host.start(WannabeBosses.class, StartTest.fresh(RUN));
        assertEquals(0, host.command("/wannaboss varyn fight"));
        assertEquals(0, host.command("/wannaboss varyn hold"));
        assertEquals(1, host.command("/wannaboss varyn realm catches"));
        assertEquals(1, host.command("/wannaboss varyn realm enter"));
        host.tick(40);
        ServerPlayer p = host.player();
        assertEquals(FalseSkyRealm.DIMENSION, p.m_9236_().m_46472_());
        assertEquals(new Vec3(2048.5, 97, 1993.5), p.m_20182_());
        assertEquals(List.of("The False Sky"), titles(host));
        assertEquals(1, host.command("/wannaboss varyn realm sky p2"));
        assertEquals(0, host.command("/wannaboss varyn realm sky bogus"));
        assertEquals(1, host.command("/wannaboss varyn realm slots"));
        assertEquals(1, host.command("/wannaboss varyn realm remains"));
        // From the arrival disc, outside the arena: the fight starts with nobody in it and resets.
        assertEquals(1, host.command("/wannaboss varyn fight"));
        assertEquals(0, host.command("/wannaboss varyn fight"));
        host.tick(100);
        assertEquals(1, host.command("/wannaboss varyn realm leave"));
        host.tick(1);
        assertEquals(Level.f_46428_, host.player().m_9236_().m_46472_());
        assertEquals(1, host.command("/wannaboss varyn realm reset all"));
        assertEquals(0, host.command("/wannaboss varyn realm reset 0"));
        assertEquals(List.of("Stand in a False Sky slot (/wannaboss varyn realm enter).", "No Varyn nearby.",
                "Void catches per fight: 3", "False Sky slot 0 opened at 2048, 96, 2048", "Sky: p2", "Unknown sky stage: bogus",
                "False Sky slots (8 allowed):\n  #0 OPEN party=1 built=v1 at 2048, 96, 2048", "Remains returned: 0 stacks",
                "Darth Varyn descends (slot 0).", "A fight is already running here.", "Cleaned up 1 slot(s).", "Cleaned up 0 slot(s)."),
                shown(host));
        host.stop();
    }

    @Test
    void shrineCommandsAndTheMirror() {
        Host host = Host.start(WannabeBosses.class, StartTest.fresh(RUN));
        // The generated shrine in the swamp west of spawn, found through the structure tag.
        assertEquals(1, host.command("/wannaboss varyn shrine locate tp"));
        assertEquals(1, host.command("/wannaboss varyn shrine check"));
        assertEquals("Drowned Seal: altar at -160, 65, 32 rot CLOCKWISE_90 (163 blocks)", shown(host).get(0));
        assertTrue(saw(host, "-> PASS"));
        assertTrue(saw(host, "lock: altar + block entity at -160, 65, 32"));
        host.command("/give Dev wannaboss:stillwater_mirror");
        host.tick(1);
        use(host);
        assertTrue(saw(host, "A Drowned Seal lies about 20 blocks away."), shown(host).toString());
        // place builds a fresh one under the player, which then checks out too
        host.command("/tp 0 63 0");
        host.tick(2);
        assertEquals(1, host.command("/wannaboss varyn shrine place 1"));
        assertEquals(1, host.command("/wannaboss varyn shrine check"));
        // its alcove chest rolls the chests/drowned_seal loot table when opened
        useOn(new BlockPos(-8, 63, 1));
        assertEquals("wannaboss:stillwater_mirror", String.valueOf(ForgeRegistries.ITEMS.getKey(host.player().openedContainer.get(0).m_41720_())));
        host.command("/wannaboss varyn realm enter");
        host.tick(200);
        use(host);
        assertTrue(saw(host, "The mirror stays dark here."), shown(host).toString());
        host.stop();
    }

    @Test
    void starlockRitual() {
        Host host = Host.start(WannabeBosses.class, StartTest.fresh(RUN));
        ServerLevel ow = host.server.m_129783_();
        BlockPos altar = new BlockPos(-160, 65, 32);
        host.command("/wannaboss varyn shrine locate");
        host.command("/wannaboss varyn shrine view altar");
        GameProfile allyProfile = new GameProfile(UUID.nameUUIDFromBytes("Ally".getBytes()), "Ally");
        ServerPlayer ally = new ServerPlayer(host.server, ow, allyProfile);
        ally.m_7678_(-140.5, 66, 32.5, 0, 0);
        host.server.m_6846_().login(ally);
        host.tick(2);
        useOn(altar);
        assertTrue(saw(host, "The ruin is cold."));
        host.command("/give Dev wannaboss:totsuka_blade");
        host.tick(10);
        var be = (StarlockAltarBlockEntity) ow.m_7702_(altar);
        assertEquals(AnimatedAltarBlockEntity.State.RESONATING, be.state());
        useOn(altar);
        assertEquals(AnimatedAltarBlockEntity.State.ACTIVATING, be.state());
        assertTrue(saw(host, "Dev has made the advancement [Turn the Key]"));
        assertTrue(saw(host, "Dev turns the key. The seal opens."));
        host.tick(20);
        useOn(altar);
        assertTrue(saw(host, "The seal is already opening."));
        host.tick(45);
        // Dev stood in the ring and was taken in; the ally, 20 blocks off, was not.
        assertEquals(FalseSkyRealm.DIMENSION, host.player().m_9236_().m_46472_());
        assertEquals(Level.f_46428_, ally.m_9236_().m_46472_());
        assertEquals(AnimatedAltarBlockEntity.State.OPEN, be.state());
        // A follower without the key walks up while it is open.
        ally.m_6021_(-156.5, 66, 34.5);
        use(ally, altar);
        host.tick(5);
        assertEquals(FalseSkyRealm.DIMENSION, ally.m_9236_().m_46472_());
        assertEquals(1, host.command("/wannaboss varyn realm slots"));
        assertTrue(saw(host, "#0 OPEN party=2"), shown(host).toString());
        // Back out, the ally is turned away when the config closes the seal to followers.
        RealmService.sendBack(ally);
        host.tick(2);
        assertEquals(new Vec3(-156.5, 66, 34.5), ally.m_20182_());
        CoreConfig.ALLOW_FOLLOWERS.set(false);
        use(ally, altar);
        assertTrue(ally.messages.stream().anyMatch(m -> m.text().getString().equals("The seal is closed to followers.")),
                ally.messages.toString());
        // The open seal goes dormant once the fight starts.
        host.command("/tp 2048 98 2048");
        host.tick(120);
        assertEquals(1, near(host, VarynEntity.class, v -> true).size());
        assertEquals(AnimatedAltarBlockEntity.State.DORMANT, be.state());
        host.stop();
    }

    @Test
    void fightFromTheDaisToTheRewards() {
        Host host = Host.start(WannabeBosses.class, StartTest.fresh(RUN));
        host.command("/gamemode creative");
        assertEquals(1, host.command("/wannaboss varyn realm enter"));
        host.tick(40);
        // Stepping off the dais mid-count calls it off.
        host.command("/tp 2048 98 2048");
        host.tick(30);
        host.command("/tp 2048 98 2070");
        host.tick(2);
        assertTrue(saw(host, "The dais is empty. The countdown stops."), shown(host).toString());
        VarynEntity v = fightOnTheDais(host);
        assertEquals(1, host.command("/wannaboss varyn hold"));
        // hp below two thresholds stops at the first one and opens its transition
        assertEquals(1, host.command("/wannaboss varyn hp 20"));
        assertEquals(VarynEntity.Stage.BREAK, v.stage());
        assertEquals(v.m_21233_() * 0.66f, v.m_21223_(), 1f);
        host.tick(150);
        assertEquals(VarynEntity.Stage.P2, v.stage());
        assertEquals(1, host.command("/wannaboss varyn phase p3"));
        assertTrue(saw(host, "Dev has made the advancement [Unmasked]"));
        host.tick(190);
        assertEquals(VarynEntity.Stage.P3, v.stage());
        assertEquals(1, host.command("/wannaboss varyn phase final"));
        host.tick(170);
        assertEquals(VarynEntity.Stage.FINAL, v.stage());
        assertTrue(v.star.active());
        // Unlit blows are turned aside by the shield.
        float hp = v.m_21223_();
        attack(v);
        host.tick(12);
        assertEquals(hp, v.m_21223_());
        // A shard's touch makes the player starlit; six counted blows break the star.
        Entity shard = near(host, VarynProps.Shard.class, e -> true).get(0);
        host.command("/tp " + shard.m_20185_() + " 98 " + shard.m_20189_());
        host.tick(3);
        assertTrue(host.player().m_21023_(MobEffects.f_19619_));
        for (int i = 0; i < 6; i++) {
            attack(v);
            host.tick(12);
        }
        assertEquals(6, v.star.hits());
        assertFalse(v.m_6084_());
        host.tick(450);
        assertTrue(saw(host, "Dev has reached the goal [The Kept Star]"));
        assertTrue(saw(host, "Dev has completed the challenge [No More Wannabes]"));
        ServerLevel sky = host.player().m_284548_();
        assertEquals("wannaboss:false_sky_gate", BuiltInRegistries.BLOCK.m_7981_(sky.m_8055_(new BlockPos(2048, 98, 2048)).m_60734_()).toString());
        VarynRewardEntity reward = near(host, VarynRewardEntity.class, e -> true).get(0);
        interact(reward);
        host.tick(2);
        var inv = host.player().m_150109_();
        for (String id : List.of("wannaboss:verdict", "wannaboss:book_of_endings", "wannaboss:cracked_mask"))
            assertEquals(1, inv.m_18947_(item(id).m_41720_()), id);
        // The gate left above the centre takes the party home.
        host.command("/tp 2048 98 2048");
        host.tick(3);
        assertEquals(Level.f_46428_, host.player().m_9236_().m_46472_());
        // The admin cleanup frees the won slot (and the dais's memory of the win).
        assertEquals(1, host.command("/wannaboss varyn realm reset all"));
        host.stop();
    }

    @Test
    void pillarTossWithNoTargetLeavesThePillarUp() {
        Host host = Host.start(WannabeBosses.class, StartTest.fresh(RUN));
        host.command("/gamemode creative");
        assertEquals(1, host.command("/wannaboss varyn realm enter"));
        host.tick(40);
        VarynEntity v = fightOnTheDais(host);
        assertEquals(1, host.command("/wannaboss varyn hold"));
        // A spectator leaves the fight, so Varyn has no one to aim the toss at.
        host.command("/gamemode spectator");
        host.tick(2);
        assertEquals(1, host.command("/wannaboss varyn move pillar_toss"));
        host.tick(60);
        // The nearest pillar was ripped up; with no one to aim at it is held, not hurled.
        assertEquals(1, near(host, SegmentEntity.class, e -> true).size());
        host.tick(30);
        assertTrue(near(host, SegmentEntity.class, e -> true).isEmpty());
        assertTrue(v.m_6084_());
        host.stop();
    }

    @Test
    void voidCatchesDeathAndRemains() {
        Host host = Host.start(WannabeBosses.class, StartTest.fresh(RUN));
        host.command("/give Dev wannaboss:dead_world_shard 3");
        assertEquals(1, host.command("/wannaboss varyn realm enter"));
        host.tick(40);
        // Before the fight a fall only recalls to the arrival disc.
        host.command("/tp 2048 80 2080");
        host.tick(1);
        assertEquals(new Vec3(2048.5, 97, 1993.5), host.player().m_20182_());
        assertEquals(20f, host.player().m_21223_());
        // Started by command from the dais, so the catches (and the grace each leaves in the mod's
        // static memory) fall early in game time.
        host.command("/tp 2048 98 2048");
        host.tick(1);
        assertEquals(1, host.command("/wannaboss varyn fight"));
        for (int i = 0; i < 3; i++) {
            host.command("/tp 2048 80 2080");
            host.tick(i < 2 ? 2 : 35);
        }
        assertTrue(shown(host).containsAll(List.of("The sky catches you. The duel has not begun.", "The false sky catches you. Catches left: 2",
                "The false sky catches you. Catches left: 1", "The false sky caught you for the last time.")), shown(host).toString());
        assertTrue(host.player().m_20186_() > 96);
        host.command("/tp 2048 80 2080");
        host.tick(3);
        assertTrue(saw(host, "Dev fell from the false sky"), shown(host).toString());
        ServerPlayer fresh = host.server.m_6846_().respawn(host.player(), false);
        Minecraft.m_91087_().changeLevel(fresh.m_9236_());
        host.tick(2);
        assertEquals(0, fresh.m_150109_().m_18947_(item("wannaboss:dead_world_shard").m_41720_()));
        // Back in: the remnant waits near the entrance and hands the stacks back.
        assertEquals(1, host.command("/wannaboss varyn realm enter"));
        host.tick(40);
        RemnantEntity remnant = near(host, RemnantEntity.class, e -> true).get(0);
        interact(remnant);
        assertTrue(saw(host, "Your remains were returned: 1 stacks."), shown(host).toString());
        assertEquals(3, host.player().m_150109_().m_18947_(item("wannaboss:dead_world_shard").m_41720_()));
        // Leaving, then the empty slots are freed after the idle time.
        host.command("/wannaboss varyn realm leave");
        host.tick(3);
        assertEquals(Level.f_46428_, host.player().m_9236_().m_46472_());
        host.tick(1250);
        host.command("/wannaboss varyn realm slots");
        assertTrue(shown(host).get(shown(host).size() - 1).endsWith("#0 FREE party=0 built=v1 at 2048, 96, 2048\n"
                + "  #1 FREE party=0 built=v1 at 6144, 96, 2048"), shown(host).toString());
        host.stop();
    }

    @Test
    void freeBattleFromTheEggAndSummon() {
        Host host = Host.start(WannabeBosses.class, StartTest.fresh(RUN));
        host.command("/give Dev wannaboss:varyn_spawn_egg");
        host.tick(1);
        host.command("/difficulty peaceful");
        assertEquals("FAIL", use(host));
        assertTrue(saw(host, "Darth Varyn does not come on Peaceful."));
        host.command("/difficulty normal");
        assertEquals("CONSUME", use(host));
        assertTrue(host.player().m_21205_().m_41619_());
        var arenas = ArenaManager.get(host.player().m_284548_());
        VarynEntity v = varyn(host);
        assertEquals(-1, v.slot());
        assertTrue(arenas.arenaOf(host.player()).battle());
        host.command("/gamemode creative");
        host.command("/tp 80 64 80");
        host.tick(5);
        host.command("/summon wannaboss:varyn 85 64 80");
        host.tick(5);
        VarynEntity summoned = near(host, VarynEntity.class, e -> e != v && e.m_6084_()).get(0);
        assertEquals(new Vec3(85.5, 63, 80.5), new Vec3(summoned.m_20185_(), Math.floor(summoned.m_20186_()), summoned.m_20189_()));
        assertEquals(1, host.command("/wannaboss varyn phase death"));
        host.tick(160);
        // A battle ends without rewards or advancements.
        assertTrue(near(host, VarynRewardEntity.class, e -> true).isEmpty());
        assertFalse(saw(host, "The Kept Star"));
        host.stop();
    }

    @Test
    void verdictLightSweepGripAndRekindle() {
        Host host = Host.start(WannabeBosses.class, StartTest.fresh(RUN));
        host.command("/give Dev wannaboss:verdict");
        host.command("/give Dev wannaboss:dead_world_shard 3");
        host.tick(1);
        use(host);
        ItemStack verdict = host.player().m_21205_();
        assertTrue(VerdictItem.lit(verdict));
        host.tick(10);
        use(host);
        host.tick(2);
        release();
        assertFalse(VerdictItem.lit(verdict));
        use(host);
        host.tick(10);
        // the third lit hit within the window sweeps the others in front
        for (String z : List.of("0.5 63 2.5", "-0.5 63 2.5", "1.5 63 2.5")) host.command("/summon minecraft:zombie " + z);
        host.tick(1);
        List<Zombie> zs = near(host, Zombie.class, e -> true);
        Zombie target = zs.stream().filter(z -> z.m_20185_() == 0.5).findFirst().orElseThrow();
        for (int i = 0; i < 2; i++) {
            attack(target);
            host.tick(12);
        }
        assertTrue(zs.stream().filter(z -> z != target).allMatch(z -> z.m_21223_() == 20f));
        attack(target);
        host.tick(1);
        assertTrue(zs.stream().filter(z -> z != target).allMatch(z -> z.m_21223_() < 20f));
        // sneak-hold grips a mob, lifts it, and the release slams it for 6
        host.command("/kill @e[type=minecraft:zombie]");
        host.command("/summon minecraft:zombie 0.5 63 4.5");
        host.tick(1);
        Zombie lifted = near(host, Zombie.class, e -> e.m_6084_()).get(0);
        sneak(host, true);
        use(host);
        host.tick(25);
        assertTrue(lifted.m_20186_() > 64.2, "lifted to " + lifted.m_20186_());
        release();
        host.tick(1);
        assertEquals(14f, lifted.m_21223_());
        sneak(host, false);
        // rekindling at the anvil: one shard for I, two for II
        var inv = host.player().m_150109_();
        AnvilUpdateEvent event = new AnvilUpdateEvent(inv.m_8020_(0), inv.m_8020_(1), "", 0, host.player());
        MinecraftForge.EVENT_BUS.post(event);
        assertEquals(1, VerdictItem.tier(event.getOutput()));
        assertEquals(1, event.getMaterialCost());
        assertEquals(8, event.getCost());
        ItemStack twoShards = item("wannaboss:dead_world_shard");
        AnvilUpdateEvent short1 = new AnvilUpdateEvent(event.getOutput(), twoShards, "", 0, host.player());
        MinecraftForge.EVENT_BUS.post(short1);
        assertTrue(short1.getOutput().m_41619_());
        host.stop();
    }

    @Test
    void aBodyGrippedInTurnFallsAgain() {
        Host host = Host.start(WannabeBosses.class, StartTest.fresh(RUN));
        ServerLevel ow = host.server.m_129783_();
        host.command("/summon minecraft:zombie 0.5 63 4.5");
        host.tick(1);
        Zombie z = near(host, Zombie.class, e -> true).get(0);
        // two sneaking players face the zombie from either side, each with a lit Verdict
        List<ServerPlayer> two = new ArrayList<>();
        for (String name : List.of("Ally", "Ward")) {
            ServerPlayer p = new ServerPlayer(host.server, ow, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
            p.m_7678_(0.5, 63, two.isEmpty() ? 0.5 : 8.5, two.isEmpty() ? 0 : 180, 0);
            host.server.m_6846_().login(p);
            ItemStack blade = item("wannaboss:verdict");
            VerdictItem.setLit(blade, true);
            p.m_21008_(InteractionHand.MAIN_HAND, blade);
            p.setShiftKeyDown(true);
            two.add(p);
        }
        // the first grips it, the second tries the same body, the first lets go first
        for (ServerPlayer p : two) {
            p.m_21205_().use(ow, p, InteractionHand.MAIN_HAND);
            host.tick(12);
        }
        for (ServerPlayer p : two) {
            p.releaseUsingItem();
            host.tick(1);
        }
        assertFalse(z.m_20068_(), "the body has its gravity back");
        host.stop();
    }

    @Test
    void guardGauntletBookAndLume() {
        Host host = Host.start(WannabeBosses.class, StartTest.fresh(RUN));
        ServerPlayer p = host.player();
        host.command("/give Dev wannaboss:verdict");
        host.command("/summon minecraft:zombie 0.5 63 2.5");
        host.tick(1);
        Zombie z = near(host, Zombie.class, e -> true).get(0);
        // Past the spawn protection, and past any void-catch grace the mod's static memory kept from
        // an earlier server in this JVM (it is keyed by player and game time).
        host.tick(600);
        use(host);
        host.tick(10);
        // held lit and facing the zombie, the Verdict halves its blow and wears
        use(host);
        host.tick(6);
        p.m_6469_(p.m_269291_().m_269333_(z), 6f);
        assertEquals(17f, p.m_21223_());
        assertEquals(1, p.m_21205_().m_41773_());
        // and turns a shot from the front aside (a pearl that hit would be gone)
        host.command("/summon minecraft:ender_pearl 3.5 64.2 3.5 {Motion:[-1.0d,0.0d,-1.0d]}");
        host.tick(6);
        assertEquals(1, near(host, ThrownEnderpearl.class, e -> true).size());
        assertEquals(2, p.m_21205_().m_41773_());
        // a still attacker behind is not guarded, though its own motion is only gravity
        host.tick(10);
        p.m_146922_(180f);
        Minecraft.m_91087_().f_91074_.m_146922_(180f);
        p.m_6469_(p.m_269291_().m_269333_(z), 6f);
        assertEquals(11f, p.m_21223_());
        p.m_146922_(0f);
        Minecraft.m_91087_().f_91074_.m_146922_(0f);
        release();
        host.tick(20);
        p.m_6469_(p.m_269291_().m_269333_(z), 6f);
        assertEquals(5f, p.m_21223_());
        // the Snuffer Gauntlet shoves what is in front, then rests; sneaking it pulls
        select(host, 1);
        host.command("/give Dev wannaboss:snuffer_gauntlet");
        host.tick(1);
        assertEquals("CONSUME", use(host));
        host.tick(10);
        assertTrue(z.m_20189_() > 6, "pushed to " + z.m_20189_());
        assertEquals("PASS", use(host));
        host.tick(150);
        sneak(host, true);
        // a pull with nothing in sight spends no rest, on the client either
        look(host, 180);
        assertEquals("FAIL", use(host));
        assertFalse(Minecraft.m_91087_().f_91074_.m_36335_().m_41519_(VarynItems.SNUFFER_GAUNTLET.get()));
        look(host, 0);
        assertEquals("CONSUME", use(host));
        host.tick(10);
        assertTrue(z.m_20189_() < 3, "pulled to " + z.m_20189_());
        sneak(host, false);
        // the Book of Endings opens its reader on the client
        select(host, 2);
        host.command("/give Dev wannaboss:book_of_endings");
        host.tick(1);
        use(host);
        assertTrue(Minecraft.m_91087_().f_91080_ instanceof BookViewScreen book
                && book.pageText().equals("Every world ends. This book keeps the ones that did."));
        Minecraft.m_91087_().m_91152_(null);
        // the full Lume set: a blow that crosses 30% lights the last lamp, once per rest
        for (String piece : List.of("hood", "mantle", "greaves", "treads")) {
            select(host, 3);
            host.command("/give Dev wannaboss:lume_" + piece);
            host.tick(1);
            use(host);
        }
        p.m_21153_(10f);
        p.f_19802_ = 0;
        p.m_6469_(p.m_269291_().m_269333_(z), 20f);
        assertTrue(p.m_21223_() > 0 && p.m_21223_() < 6f, "health " + p.m_21223_());
        assertTrue(p.m_21023_(MobEffects.f_19606_) && p.m_21023_(MobEffects.f_19605_));
        assertTrue(saw(host, "The last lamp flares!"));
        p.m_21219_();
        p.m_21153_(10f);
        p.f_19802_ = 0;
        p.m_6469_(p.m_269291_().m_269333_(z), 20f);
        assertFalse(p.m_21023_(MobEffects.f_19606_));
        host.stop();
    }
}
