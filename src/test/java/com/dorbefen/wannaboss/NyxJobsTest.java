/*
 * Runs Nyx's boss content end to end on a started Host, and each test builds its own Host with
 * start(). Tests issue chat commands, advance the server a set number of ticks, and then assert on
 * the feedback text, blocks, entities, inventory counts, sent packets and tooltips. The static
 * helpers wrap queries the tests repeat: finding Nyx and the arena, counting FX packets or items,
 * reading the held tooltip, and driving use, use-on and attack through the Minecraft.m_91087_()
 * instance. A Forge listener registered once in the static block records attacks on server players
 * into the shared ATTACKS list, which a test clears before watching for her moves. Each test calls
 * host.stop() as its last step.
 */
package com.dorbefen.wannaboss;

import static org.junit.jupiter.api.Assertions.*;

import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.client.gauge.ClientGauges;
import com.dorbefen.wannaboss.core.fx.FxPacket;
import com.dorbefen.wannaboss.core.fx.ScreenPacket;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.block.SeamAltarBlockEntity;
import com.dorbefen.wannaboss.nyx.block.StarBrazierBlock;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.dorbefen.wannaboss.nyx.entity.NyxHelper;
import com.mojang.brigadier.suggestion.Suggestion;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.network.ModPacket;
import org.junit.jupiter.api.Test;
import standin.Host;

import static com.dorbefen.wannaboss.StartTest.last;
import static com.dorbefen.wannaboss.StartTest.shown;

/** Nyx's jobs as the example start runs them: commands, the Vigil, the fight from each start, and her gear. */
class NyxJobsTest {
    /** Damage types of the attacks on a player (seen even when a grace cancels them). */
    static final List<String> ATTACKS = new CopyOnWriteArrayList<>();

    static {
        // Registered at LOWEST priority with receiveCancelled set to true, so it runs after other
        // listeners and still sees attacks they cancelled. Only ServerPlayer targets are recorded,
        // by the damage source's message id.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingAttackEvent.class, e -> { if (e.getEntity() instanceof ServerPlayer) ATTACKS.add(e.getSource().getMsgId()); });
    }

    static Host start() {
        // Each call starts a new Host on the mod class, using the run directory StartTest.fresh
        // gives for target/run-nyx.
        return Host.start(WannabeBosses.class, StartTest.fresh(Path.of("target/run-nyx")));
    }



    static NyxEntity nyx(Host host) {
        // Takes the first NyxEntity the level query returns, and the predicate accepts every one.
        // On an empty result get(0) throws IndexOutOfBoundsException, so tests call this only
        // after ticking past her spawn.
        return host.player().m_284548_().m_6443_(NyxEntity.class, host.player().m_20191_().m_82400_(96), e -> true).get(0);
    }

    static long fx(Host host, String id) {
        // Counts every packet sent so far on the player's connection whose ModPacket message is an
        // FxPacket with this id. The count is cumulative for the whole run, so an expected 1 means
        // exactly one such effect since start.
        return host.player().f_8906_.sentPackets().stream()
                .filter(p -> p instanceof ModPacket m && m.message() instanceof FxPacket f && f.id().equals(id)).count();
    }

    static int count(Host host, String item) {
        var inv = host.player().m_150109_();
        int n = 0;
        // Walks every slot index and adds the stack size wherever the item's registry key string
        // matches. For example, slots holding 2 and 1 of the item give 3, and an unknown id gives
        // 0.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (BuiltInRegistries.ITEM.m_7981_(s.m_41720_()).toString().equals(item)) n += s.m_41613_();
        }
        return n;
    }

    static void select(Host host, int slot) {
        // Sets the selected slot on the server player first, then on the Minecraft.m_91087_()
        // player. use and useOn act through the latter, while tooltip and count read the server
        // player, so both must agree.
        host.player().m_150109_().selected = slot;
        Minecraft.m_91087_().f_91074_.m_150109_().selected = slot;
    }

    static List<String> tooltip(Host host) {
        // Flattens each tooltip line of the server player's held item to plain text with the
        // NORMAL flag. Blank lines survive as "", which lets tests compare the whole list.
        return host.player().m_21205_().getTooltipLines(host.player().m_9236_(), TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    /** The example's "use", "useon x y z" and "attack". */
    static InteractionResult use(Host host) {
        Minecraft mc = Minecraft.m_91087_();
        // Acts through the Minecraft.m_91087_() instance and its player rather than the host's
        // server player. The returned result is that side's answer, and server effects show up
        // only once the host ticks.
        return mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
    }

    static InteractionResult useOn(Host host, int x, int y, int z) {
        Minecraft mc = Minecraft.m_91087_();
        BlockPos pos = new BlockPos(x, y, z);
        // Aims at the block's centre on its UP face, with false as the last BlockHitResult
        // argument. Callers pass the block's own position, for example (45, 103, 45) for a corner
        // brazier.
        return mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    static void attack(Entity server) {
        Minecraft mc = Minecraft.m_91087_();
        // Looks up the entity in the Minecraft.m_91087_() level by the server entity's id. That
        // entity must already be present on that side, which is why tests tick after summoning
        // before they attack.
        mc.f_91072_.m_105223_(mc.f_91074_, mc.f_91073_.m_6815_(server.m_19879_()));
    }

    static ArenaInstance arena(Host host) {
        // Returns the first arena the level's ArenaManager holds. With none, next() throws
        // NoSuchElementException, and with several the iteration order decides which one is
        // returned.
        return ArenaManager.get(host.player().m_284548_()).all().iterator().next();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    void commandsSpawnMovePhaseHold() {
        Host host = start();
        host.command("/gamemode creative");
        // The spawn command returns 1 and reports her position as (0, 62, 0).
        assertEquals(1, host.command("/wannaboss nyx spawn here"));
        assertEquals("Nyx rises (0, 62, 0)", last(host));
        // 240 ticks let her rise before her stage is read as F1. The other tests that spawn by
        // command wait the same 240 ticks.
        host.tick(240);
        NyxEntity n = nyx(host);
        assertEquals(NyxEntity.Stage.F1, n.stage());
        var d = host.server.m_129892_().getDispatcher();
        // Asks Brigadier for completions after the trailing space of "move ", which yields every
        // move id: 27 here.
        List<String> ids = d.getCompletionSuggestions(d.parse("wannaboss nyx move ", host.source())).join()
                .getList().stream().map(Suggestion::getText).toList();
        assertEquals(27, ids.size());
        assertTrue(ids.containsAll(List.of("umbral_step", "gravemoon", "rewound_hour")), ids.toString());
        assertEquals(1, host.command("/wannaboss nyx move umbral_step"));
        assertEquals("Nyx: umbral_step", last(host));
        assertEquals(0, host.command("/wannaboss nyx move unmaking_lash"));   // Form 2 only
        assertEquals("Unknown or unavailable move unmaking_lash", last(host));
        assertEquals(1, host.command("/wannaboss nyx hold"));
        // hold toggles devHold and reports the new value, so a second call turns it back off.
        assertEquals("Nyx waits at the centre between moves: true", last(host));
        assertTrue(n.devHold);
        host.command("/wannaboss nyx hold");
        assertFalse(n.devHold);
        // dusk is refused from F1, so the command returns 0 with the "Can't go to" line.
        assertEquals(0, host.command("/wannaboss nyx phase dusk"));
        assertEquals("Can't go to dusk now.", last(host));
        // Out of the fight (beyond the dome) her death can't be forced: the hit would be dropped.
        host.command("/tp @s 60.5 63 0.5");
        host.tick(5);
        assertEquals(0, host.command("/wannaboss nyx phase death"));
        assertEquals("Can't go to death now.", last(host));
        // Current health still equals max health, so the refused death left her untouched.
        assertEquals(n.m_21233_(), n.m_21223_());
        host.command("/tp @s 0.5 63 5");
        // Back inside at z 5, 40 ticks pass before the same death command succeeds.
        host.tick(40);
        assertEquals(1, host.command("/wannaboss nyx phase death"));
        // 200 ticks cover the death until the victory line shows. The arena then sits in COOLDOWN,
        // and hold finds no Nyx.
        host.tick(200);
        assertTrue(shown(host).contains("The night is over. Its gifts are yours."), shown(host).toString());
        assertEquals("COOLDOWN", arena(host).state().name());
        assertEquals(0, host.command("/wannaboss nyx hold"));
        assertEquals("No Nyx nearby.", last(host));
        host.stop();
    }

    @Test
    void vigilPlaceViewAndCheck() {
        Host host = start();
        // Argument 1 is accepted and the reply starts with the origin at y 62. The later "place 4"
        // returns 0.
        assertEquals(1, host.command("/wannaboss nyx vigil place 1"));
        assertTrue(last(host).startsWith("Vigil placed at 0, 62, 0 ("), last(host));
        ServerLevel level = host.player().m_284548_();
        // The altar sits one block above the reported origin, at y 63.
        assertEquals("wannaboss:seam_altar", BuiltInRegistries.BLOCK.m_7981_(level.m_8055_(new BlockPos(0, 63, 0)).m_60734_()).toString());
        // The throne view in the quarter-turned frame: local (0, 5, 22) looking at (0, 12, 38).
        assertEquals(1, host.command("/wannaboss nyx vigil view throne"));
        ServerPlayer p = host.player();
        // CLOCKWISE_90 maps local (x, z) to (-z, x), so local (0, 22) lands at world (-22, 0).
        // Adding half a block for the centre gives (-21.5, 0.5), and a yaw of 90 faces the target
        // further along negative x.
        assertEquals(-21.5, p.m_20185_(), 1e-6);
        assertEquals(68.0, p.m_20186_(), 1e-6);
        assertEquals(0.5, p.m_20189_(), 1e-6);
        assertEquals(90f, p.m_146908_(), 1e-3f);
        assertEquals(1, host.command("/wannaboss nyx vigil check"));
        assertTrue(shown(host).stream().anyMatch(s -> s.startsWith("[vigil-check] 0, 62, 0 rot=CLOCKWISE_90 -> PASS")));
        assertEquals(1, host.command("/gamemode creative"));
        // Creative mode lets the break succeed. The next check then fails and names the altar
        // position as the one missing block.
        assertTrue(host.breakBlock(new BlockPos(0, 63, 0)));
        assertEquals(0, host.command("/wannaboss nyx vigil check"));
        assertTrue(shown(host).stream().anyMatch(s -> s.startsWith("[vigil-check] 0, 62, 0 rot=CLOCKWISE_90 -> FAIL")));
        assertTrue(shown(host).stream().anyMatch(s -> s.contains("1 missing/wrong e.g. 0, 63, 0 want Seam Altar")), shown(host).toString());
        assertEquals(0, host.command("/wannaboss nyx vigil place 4"));
        host.stop();
    }

    @Test
    void vigilGeneratesInTheEndAndIsFound() {
        Host host = start();
        host.command("/give @s wannaboss:starward_compass");
        host.tick(1);
        // Used outside the End, the compass refuses. That first use also starts the cooldown that
        // is waited out later.
        use(host);
        assertEquals("The compass only turns in the End.", last(host));
        assertEquals(0, host.command("/wannaboss nyx vigil locate"));
        // locate returns 0 in the overworld, with the line saying Vigils generate in the outer
        // End.
        assertEquals("No Vigil of the First Night within range (they generate in the outer End).", last(host));
        assertEquals(1, host.command("/execute in minecraft:the_end run tp @s 1500 70 0"));
        // From x 1500 in the End, locate finds the altar at 1920, 125, 288. "tp" then moves the
        // player to the gate view.
        assertEquals(1, host.command("/wannaboss nyx vigil locate tp"));
        assertEquals("Vigil of the First Night: altar at 1920, 125, 288 (512 blocks)", last(host));
        ServerLevel end = host.player().m_284548_();
        assertEquals("minecraft:the_end", end.m_46472_().m_135782_().toString());
        // the gate view, 46 blocks out from the altar in the Vigil's turned frame
        assertEquals(1920.5 + 46, host.player().m_20185_(), 1e-6);
        host.tick(1);
        // The altar block is read at the reported altar position after one tick.
        assertEquals("wannaboss:seam_altar", BuiltInRegistries.BLOCK.m_7981_(end.m_8055_(new BlockPos(1920, 125, 288)).m_60734_()).toString());
        assertEquals(1, host.command("/wannaboss nyx vigil check"));
        // check reports the origin at y 124, one below the altar at 125, the same offset as 62 and
        // 63 in the overworld.
        assertTrue(shown(host).stream().anyMatch(s -> s.startsWith("[vigil-check] 1920, 124, 288 rot=CLOCKWISE_90 -> PASS")), shown(host).toString());
        host.tick(40);   // the compass cooldown from its first use
        use(host);
        // The distance is matched with a regex since it depends on where the player stands.
        assertTrue(last(host).matches("A Vigil lies \\d+ blocks away\\."), last(host));
        host.tick(1);
        // After its use in the End the compass is bound, and its tooltip gains the second line.
        assertEquals(List.of("Starward Compass", "Bound to a Vigil."), tooltip(host));
        host.stop();
    }

    @Test
    void vigilViewAndCheckStayInTheVigilsDimension() {
        Host host = start();
        host.command("/execute in minecraft:the_end run tp @s 1500 70 0");
        assertEquals(1, host.command("/wannaboss nyx vigil locate tp"));
        host.tick(1);
        // Back in the overworld, check and view still mean the Vigil in the End.
        host.command("/execute in minecraft:overworld run tp @s 0.5 63 0.5");
        // check returns 1 while the player stands in the overworld, and view then moves the
        // player.
        assertEquals(1, host.command("/wannaboss nyx vigil check"));
        assertEquals(1, host.command("/wannaboss nyx vigil view gate"));
        // view moved the player back into the End, to the same gate x that locate used.
        assertEquals("minecraft:the_end", host.player().m_284548_().m_46472_().m_135782_().toString());
        assertEquals(1920.5 + 46, host.player().m_20185_(), 1e-6);
        host.stop();
    }

    @Test
    void aLanternKindledAtOneVigilIsRefusedAtAnother() {
        Host host = start();
        host.command("/wannaboss nyx vigil place");
        host.command("/give @s wannaboss:vigil_lantern");
        host.tick(1);
        // Uses the four corner braziers at (±45, 103, ±45). Kindling prints two lines, so the
        // kindle text is second from last.
        for (int[] b : new int[][] {{-45, 45}, {-45, -45}, {45, -45}, {45, 45}}) useOn(host, b[0], 103, b[1]);
        assertEquals("The lantern is kindled.", shown(host).get(shown(host).size() - 2));
        host.command("/tp @s 400 70 0");
        host.tick(5);
        // A second Vigil is placed around x 400, and its altar sits one above the reported y 68.
        host.command("/wannaboss nyx vigil place");
        assertTrue(last(host).startsWith("Vigil placed at 400, 68, 0"), last(host));
        useOn(host, 400, 69, 0);
        // The lantern kindled at the first Vigil is refused at the second altar.
        assertEquals("This lantern was kindled at another Vigil.", last(host));
        host.stop();
    }

    @Test
    void lanternRiteToVictory() {
        Host host = start();
        ServerLevel level = host.player().m_284548_();
        host.command("/wannaboss nyx vigil place");
        host.command("/give @s wannaboss:vigil_lantern");
        // A brazier set by hand outside the Vigil's corners only answers that it is cold.
        host.command("/setblock 3 63 -3 wannaboss:star_brazier");
        host.tick(1);
        // The fresh lantern's tooltip shows the unlit line.
        assertEquals(List.of("Vigil Lantern", "Unlit. Kindle it at the Star Braziers of a Vigil."), tooltip(host));
        useOn(host, 3, 63, -3);
        assertEquals("This brazier is cold.", last(host));
        useOn(host, 0, 63, 0);
        // The altar refuses a lantern that is not yet kindled.
        assertEquals("The altar waits for a kindled Vigil Lantern.", last(host));
        int[][] braziers = {{-45, 45}, {-45, -45}, {45, -45}, {45, 45}};
        // Each distinct corner brazier adds one flame, counted 1 to 3 here.
        for (int i = 0; i < 3; i++) {
            useOn(host, braziers[i][0], 103, braziers[i][1]);
            assertEquals("The lantern takes the flame (" + (i + 1) + " / 4).", last(host));
        }
        useOn(host, -45, 103, 45);   // the same brazier again counts once
        assertEquals("The lantern takes the flame (3 / 4).", last(host));
        // With slot 1 selected the lantern is not the held item, so the fourth brazier refuses
        // until slot 0 is selected again.
        select(host, 1);
        useOn(host, 45, 103, 45);
        assertEquals("Hold a Vigil Lantern to take the flame.", last(host));
        select(host, 0);
        useOn(host, 45, 103, 45);
        assertTrue(shown(host).containsAll(List.of("The lantern is kindled.", "Dev has made the advancement [Four Flames]")), shown(host).toString());
        host.tick(1);
        assertEquals("Kindled: carry it to the Seam Altar.", tooltip(host).get(1));
        host.command("/difficulty peaceful");
        // On Peaceful the kindled lantern still can't start her.
        useOn(host, 0, 63, 0);
        assertEquals("Nyx does not come on Peaceful.", last(host));
        host.command("/difficulty normal");
        // On Normal the altar returns CONSUME and takes the lantern. The altar entity then holds
        // it, and the arena's custom data gains a RitualLantern key.
        assertEquals(InteractionResult.CONSUME, useOn(host, 0, 63, 0));
        assertEquals(0, count(host, "wannaboss:vigil_lantern"));   // taken from a survival player
        assertTrue(((SeamAltarBlockEntity) level.m_7702_(new BlockPos(0, 63, 0))).holdsLantern());
        assertTrue(arena(host).custom().m_128441_("RitualLantern"));
        host.command("/gamemode creative");
        host.tick(240);
        NyxEntity n = nyx(host);
        assertEquals(NyxEntity.Stage.F1, n.stage());
        // While she fights, any brazier use is refused.
        useOn(host, 45, 103, 45);
        assertEquals("A fight is already under way here.", last(host));
        // the domain, the reveal into Form 2 (the gauntlet runs out), the final stand, then her death
        host.command("/wannaboss nyx phase domain");
        host.tick(150);
        assertEquals(NyxEntity.Stage.DOMAIN, n.stage());
        // silencing every murmur ends the domain before its time runs out
        List<NyxHelper> murmurs = level.m_6443_(NyxHelper.class, n.m_20191_().m_82400_(40), h -> h.kind == NyxHelper.Kind.MURMUR);
        assertTrue(murmurs.size() >= 4, "" + murmurs.size());
        for (NyxHelper m : murmurs) {
            // Up to three attacks per murmur, 12 ticks apart, stopping as soon as it is removed.
            // The assert after the loop fails if three were not enough.
            for (int hit = 0; hit < 3 && !m.m_213877_(); hit++) {
                attack(m);
                host.tick(12);
            }
            assertTrue(m.m_213877_());
        }
        // With every murmur gone the domain ends, and after 200 ticks she is in F2 with form index
        // 1.
        host.tick(200);
        assertEquals(NyxEntity.Stage.F2, n.stage());
        assertEquals(1, n.form());
        assertTrue(shown(host).contains("Dev has made the advancement [The Vessel Breaks]"));
        host.command("/wannaboss nyx phase final");
        host.tick(20);
        assertEquals(NyxEntity.Stage.FINAL, n.stage());
        host.command("/wannaboss nyx phase death");
        host.tick(200);
        assertTrue(n.m_213877_());
        assertTrue(shown(host).containsAll(List.of("The night is over. Its gifts are yours.", "Dev has reached the goal [Nocturne's End]")));
        // The loot is at least three strands plus one each of the template, crescent and hymnal.
        assertTrue(count(host, "wannaboss:strand_of_night") >= 3);
        assertEquals(1, count(host, "wannaboss:vigil_smithing_template"));
        assertEquals(1, count(host, "wannaboss:waning_crescent"));      // first kill
        assertEquals(1, count(host, "wannaboss:hymnal_of_the_vigil"));
        // the arena rests, the lantern is spent: altar dimmed, braziers out
        ArenaInstance a = arena(host);
        assertEquals("COOLDOWN", a.state().name());
        // The arena's epoch reads 1 after this single completed fight.
        assertEquals(1, a.epoch());
        assertFalse(a.custom().m_128441_("RitualLantern"));
        SeamAltarBlockEntity altar = (SeamAltarBlockEntity) level.m_7702_(new BlockPos(0, 63, 0));
        assertTrue(altar.dimmed());
        assertFalse(altar.holdsLantern());
        for (int[] b : braziers) assertFalse(level.m_8055_(new BlockPos(b[0], 103, b[1])).m_61143_(StarBrazierBlock.LIT));
        useOn(host, 0, 63, 0);
        // Right after the kill the altar reports 19 minutes of rest.
        assertEquals("The Vigil rests. Come back in 19 minutes.", last(host));
        // once the rest is over the braziers are still dark until they relight
        host.tick((int) (a.cooldownUntil() - level.m_46467_()) + 1);
        useOn(host, 45, 103, 45);
        // Even after the rest, a brazier that went out stays dark.
        assertEquals("The brazier is dark.", last(host));
        host.stop();
    }

    @Test
    void eggAndSummonStarts() {
        Host host = start();
        host.command("/give @s wannaboss:nyx_spawn_egg 2");
        host.tick(1);
        assertEquals(List.of("Nyx Spawn Egg", "Summons Nyx with her arena."), tooltip(host));
        host.command("/difficulty peaceful");
        // On Peaceful the egg returns FAIL, /summon gives the same refusal, and no arena is
        // created.
        assertEquals(InteractionResult.FAIL, useOn(host, 5, 62, 5));
        assertEquals("Nyx does not come on Peaceful.", last(host));
        host.command("/summon wannaboss:nyx 40 63 5");
        host.tick(2);
        assertEquals("Nyx does not come on Peaceful.", last(host));
        assertEquals(0, ArenaManager.get(host.player().m_284548_()).all().size());
        host.command("/difficulty normal");
        // On Normal the egg returns CONSUME, and one of the two eggs is used.
        assertEquals(InteractionResult.CONSUME, useOn(host, 5, 62, 5));
        assertEquals(1, count(host, "wannaboss:nyx_spawn_egg"));
        host.command("/summon wannaboss:nyx 40 63 5");
        host.tick(2);
        // her Form 1 moves reach a survival player
        ATTACKS.clear();
        // Ticks up to 600 times until any attack on a player is recorded. At least one recorded id
        // must then start with wannaboss.nyx.
        for (int t = 0; t < 600 && ATTACKS.isEmpty(); t++) host.tick(1);
        assertTrue(ATTACKS.stream().anyMatch(id -> id.startsWith("wannaboss.nyx")), ATTACKS.toString());
        // Two arenas exist, one per start, and all are in battle. Both centres have y 62: the egg
        // spot and the summon spot.
        List<ArenaInstance> all = List.copyOf(ArenaManager.get(host.player().m_284548_()).all());
        assertTrue(all.stream().allMatch(ArenaInstance::battle));
        assertEquals(Set.of("5, 62, 5", "40, 62, 5"), all.stream().map(a -> a.def.center().m_123344_()).collect(Collectors.toSet()));
        // her domain in a battle says its second line too
        host.command("/wannaboss nyx phase domain");
        host.tick(2);
        // A ScreenPacket carrying the key of the domain's second line must be among the sent
        // packets.
        assertTrue(host.player().f_8906_.sentPackets().stream().anyMatch(p -> p instanceof ModPacket m
                && m.message() instanceof ScreenPacket s && s.text().equals("line.wannaboss.nyx.domain_2")));
        host.stop();
    }

    @Test
    void finalStandUnmakingAndStarborne() {
        Host host = start();
        host.command("/wannaboss nyx spawn here");
        host.command("/gamemode creative");
        host.tick(240);
        host.command("/wannaboss nyx phase final");
        // 450 ticks of the final stand fill the unmaking gauge past 0.4.
        host.tick(450);
        NyxEntity n = nyx(host);
        float server = n.arena().gauges.get("nyx_unmaking");
        assertTrue(server > 0.4f, "" + server);
        // the gauge reaches the player's screen as it fills
        float shown = ClientGauges.all().stream().filter(g -> g.id.equals("nyx_unmaking")).findFirst().orElseThrow().target;
        // The client's gauge target matches the server value within 0.01.
        assertEquals(server, shown, 0.01f);
        // catching three dawnmotes: Starborne stacks and the advancement
        for (int caught = 0, t = 0; caught < 3 && t < 2000; t++) {
            host.tick(1);
            for (Hazard h : n.arena().hazards.all()) {
                if (!h.style.equals("nyx:dawnmote") || n.m_9236_().m_46467_() < h.start + h.warn) continue;
                host.player().m_6021_(h.x, h.y, h.z);
                host.tick(2);
                caught++;
                break;
            }
        }
        assertTrue(shown(host).contains("Dev has completed the challenge [Starborne]"), shown(host).toString());
        // After three catches the player's effect reports 2 from the m_19564_() call.
        assertEquals(2, host.player().m_21124_(MobEffects.f_19600_).m_19564_());
        host.stop();
    }

    @Test
    void waningCrescentWaveAndGravemoon() {
        Host host = start();
        host.command("/gamemode creative");
        host.command("/give @s wannaboss:waning_crescent");
        // Four zombies stand in a line at x 0.5 with z from 2.5 to 5.5.
        for (int i = 0; i < 4; i++) host.command("/summon minecraft:zombie 0.5 63 " + (2.5 + i));
        host.tick(1);
        List<Zombie> zombies = host.player().m_284548_().m_6443_(Zombie.class, host.player().m_20191_().m_82400_(8), e -> true);
        for (int i = 0; i < 3; i++) {
            // Three attacks, 10 ticks apart, all on the first zombie.
            attack(zombies.get(0));
            host.tick(10);
        }
        // three hits, one wave: the wave's own hits on four zombies do not set off more waves
        assertEquals(1, fx(host, "nyx:crescent_wave"));
        for (Zombie z : zombies) assertTrue(z.m_21223_() < z.m_21233_(), "every zombie in the lane is hit");
        host.command("/kill @e[type=minecraft:zombie]");
        host.command("/summon minecraft:zombie 0.5 63 6");
        host.tick(1);
        // A single zombie at z 6 replaces the four, and the filter keeps only one that passes
        // m_6084_().
        Zombie z = host.player().m_284548_().m_6443_(Zombie.class, host.player().m_20191_().m_82400_(8), e -> e.m_6084_()).get(0);
        // The same value, 30, is set on both the server and the Minecraft.m_91087_() player before
        // the use.
        host.player().m_146926_(30f);
        Minecraft.m_91087_().f_91074_.m_146926_(30f);
        use(host);
        host.tick(25);
        // After 25 ticks of use the second controller call follows, and 35 more ticks let the
        // pulse land. One gravemoon pulse is sent, it hurts the zombie, and the held item is then
        // registered on the player's cooldowns.
        Minecraft.m_91087_().f_91072_.m_105277_(Minecraft.m_91087_().f_91074_);
        host.tick(35);
        assertEquals(1, fx(host, "nyx:item_gravemoon_pulse"));
        assertTrue(z.m_21223_() < z.m_21233_());
        assertTrue(host.player().m_36335_().m_41519_(host.player().m_21205_().m_41720_()));
        host.stop();
    }

    /** The domain entered again from Form 2 (whose library has no "crack" clip) opens and leads back into Form 2. */
    @Test
    void domainFromFormTwoOpensAndEnds() {
        Host host = start();
        host.command("/gamemode creative");
        host.command("/wannaboss nyx spawn here");
        host.tick(240);
        // phase f2 and then 250 ticks bring her to F2.
        host.command("/wannaboss nyx phase f2");
        host.tick(250);
        NyxEntity n = nyx(host);
        assertEquals(NyxEntity.Stage.F2, n.stage());
        assertEquals(1, host.command("/wannaboss nyx phase domain"));
        host.tick(200);
        assertEquals(NyxEntity.Stage.DOMAIN, n.stage());
        // Flag 0x01 is set while the domain is open. It is cleared once she is back in F2 after
        // 600 more ticks.
        assertTrue(n.flag(0x01));
        host.tick(600);
        assertEquals(NyxEntity.Stage.F2, n.stage());
        assertFalse(n.flag(0x01));
        host.stop();
    }

    @Test
    void vesselRegaliaAndTooltips() {
        Host host = start();
        ServerPlayer p = host.player();
        host.command("/give @s wannaboss:hollow_vessel");
        host.tick(1);
        // The swap key moves the vessel from the main hand to the off hand.
        KeyMapping.press("key.swapOffhand");
        host.tick(1);
        assertEquals("wannaboss:hollow_vessel", BuiltInRegistries.ITEM.m_7981_(p.m_21206_().m_41720_()).toString());
        host.command("/time set midnight");
        host.tick(40);
        // At midnight, 40 ticks later, the player has the effect the vessel gives.
        assertNotNull(p.m_21124_(MobEffects.f_19611_));
        KeyMapping.press("key.swapOffhand");
        host.tick(1);
        // Swapped back into the main hand, the vessel's use returns CONSUME.
        assertEquals(InteractionResult.CONSUME, use(host));
        host.command("/summon minecraft:ender_pearl 0.5 64.5 2.5");
        host.tick(2);
        // A pearl summoned beside the player is gone within 2 ticks, and the player reads 2 from
        // m_6103_().
        assertEquals(2f, p.m_6103_());
        assertTrue(p.m_284548_().m_6443_(ThrownEnderpearl.class, p.m_20191_().m_82400_(8), e -> true).isEmpty());

        // Each piece is in turn given, selected in slot 1 and used.
        for (String piece : List.of("crescent_diadem", "starwoven_mantle", "veiled_greaves", "duskstep_sandals")) {
            host.command("/give @s wannaboss:" + piece);
            host.tick(1);
            select(host, 1);
            use(host);
            host.tick(1);
        }
        // a hit over 30% of her health (one that no spawn protection or grace stops): halved, then the 2 absorption
        Vec3 before = p.m_20182_();
        // Worked: 10 damage halved is 5, the 2 absorption takes 2, and 3 comes off 20 health to
        // leave 17. The hit also moves the player at least 1 block.
        p.m_6469_(p.m_269291_().m_287172_(), 10f);
        assertEquals(17f, p.m_21223_(), 0.01f);
        assertTrue(p.m_20182_().m_82554_(before) >= 1.0);
        host.tick(20);
        p.m_6469_(p.m_269291_().m_287172_(), 10f);   // the pinned sky rests 900 ticks
        // The second hit is not halved and no absorption remains, so 17 - 10 = 7.
        assertEquals(7f, p.m_21223_(), 0.01f);

        host.command("/give @s wannaboss:music_disc_nocturne");
        host.command("/give @s wannaboss:vigil_smithing_template");
        host.tick(1);
        select(host, 1);
        assertEquals(List.of("Music Disc", "Wannabe Bosses - Nocturne"), tooltip(host));
        host.command("/setblock 2 63 2 minecraft:jukebox");
        // The jukebox takes the disc, the inventory count drops to 0, and the level's latest sound
        // is the disc's.
        assertEquals(InteractionResult.CONSUME, useOn(host, 2, 63, 2));
        assertEquals(0, count(host, "wannaboss:music_disc_nocturne"));
        assertEquals("wannaboss:music_disc.nocturne", p.m_284548_().sounds().peekLast().sound().m_11660_().toString());
        useOn(host, 2, 63, 2);   // the disc pops back out, onto the jukebox
        // Standing on the jukebox for 40 ticks brings the disc count back to 1.
        host.command("/tp @s 2.5 64 2.5");
        host.tick(40);
        assertEquals(1, count(host, "wannaboss:music_disc_nocturne"));
        select(host, 2);
        // The template tooltip has a blank line between the upgrade name and "Applies to:".
        assertEquals(List.of("Smithing Template", "Vigil Regalia", "", "Applies to:", " Netherite Armor", "Ingredients:", " Strand of Night"), tooltip(host));
        host.command("/give @s wannaboss:hymnal_of_the_vigil");
        host.tick(1);
        select(host, 3);
        use(host);
        // The hymnal opens a BookViewScreen whose drawn page counter reads 1 / 9. The screen is
        // set back to null before stop.
        assertTrue(Minecraft.m_91087_().f_91080_ instanceof BookViewScreen);
        assertTrue(host.frame().drawn().stream().anyMatch(d -> "1 / 9".equals(d.text())));
        Minecraft.m_91087_().m_91152_(null);
        host.stop();
    }
}
