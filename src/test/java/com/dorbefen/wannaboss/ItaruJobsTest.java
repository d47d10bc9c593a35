/*
 * Drives Itaru's boss content end to end through a host started in its own run directory: each
 * test starts a host and stops it on its last line. The helpers act as a player would. Items come
 * by /give and are selected in the hotbar. Looks and actions are applied to the host's player and
 * to the client's Minecraft instance. The server entity a test holds is mapped to its client
 * counterpart before attacks and interactions. Tests then check chat lines through last and shown,
 * stages, arena states and inventory counts after set numbers of ticks, so each tick count is part
 * of what is asserted.
 */
package com.dorbefen.wannaboss;

import static org.junit.jupiter.api.Assertions.*;

import com.dorbefen.wannaboss.core.affliction.Afflictions;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.construct.ConstructPart;
import com.dorbefen.wannaboss.core.sequence.PlayerSequences;
import com.dorbefen.wannaboss.itaru.ai.IllusionPath;
import com.dorbefen.wannaboss.itaru.block.ClosedEyeAltarBlockEntity;
import com.dorbefen.wannaboss.itaru.command.HideoutCommands;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruRewardEntity;
import com.dorbefen.wannaboss.itaru.entity.SusanooEntity;
import com.dorbefen.wannaboss.itaru.item.TotsukaBladeItem;
import com.dorbefen.wannaboss.itaru.ritual.ItaruRitual;
import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

import static com.dorbefen.wannaboss.StartTest.last;
import static com.dorbefen.wannaboss.StartTest.shown;

/** Itaru's jobs as the example start runs them: his commands, the Crow's Rest in the Nether, the fight from each start, his items and creatures. */
class ItaruJobsTest {
    /**
     * Every test begins here, passing the mod class and the run directory target/run-itaru through
     * StartTest.fresh.
     */
    static Host start() {
        return Host.start(WannabeBosses.class, StartTest.fresh(Path.of("target/run-itaru")));
    }



    /**
     * An award counts only when one shown line both starts with "Dev has " and ends with the title
     * in brackets, so a title quoted elsewhere in chat does not match; for "The Ledger" the line
     * must end in "[The Ledger]".
     */
    static boolean awarded(Host host, String title) {
        return shown(host).stream().anyMatch(s -> s.startsWith("Dev has ") && s.endsWith("[" + title + "]"));
    }

    /**
     * The filter accepts every entity, so the list holds all entities of the type that the query
     * around the player returns, with 96 passed to m_82400_; callers taking get(0) throw
     * IndexOutOfBoundsException when the list is empty.
     */
    static <T extends Entity> List<T> near(Host host, Class<T> type) {
        return host.player().m_284548_().m_6443_(type, host.player().m_20191_().m_82400_(96), e -> true);
    }

    /**
     * Takes the first Itaru found, so a test with none fails here.
     */
    static ItaruEntity itaru(Host host) {
        return near(host, ItaruEntity.class).get(0);
    }

    /**
     * Adds up the counts of every slot whose item's registry name equals the id, so a stack split
     * across slots sums; returns 0 when nothing matches.
     */
    static int count(Host host, String item) {
        var inv = host.player().m_150109_();
        int n = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (BuiltInRegistries.ITEM.m_7981_(s.m_41720_()).toString().equals(item)) n += s.m_41613_();
        }
        return n;
    }

    /** The example's "/give" then "select" of the slot the item went to. */
    static void hold(Host host, String item, int n) {
        // The count is appended as given; tests pass 0 when the item is already carried and only
        // needs selecting again.
        host.command("/give @s " + item + " " + n);
        var inv = host.player().m_150109_();
        // Only hotbar slots 0 to 8 are searched and the loop does not stop at a match, so the last
        // hotbar slot holding the item wins; with no match the selection is left as it was.
        for (int i = 0; i < 9; i++) {
            if (BuiltInRegistries.ITEM.m_7981_(inv.m_8020_(i).m_41720_()).toString().equals(item)) {
                // The slot is set on both the server player's inventory and the client player's,
                // so actions sent from the client use the same slot the server checks.
                inv.selected = i;
                Minecraft.m_91087_().f_91074_.m_150109_().selected = i;
            }
        }
        host.tick(1);
    }

    static void look(Host host, float yaw, float pitch) {
        // Both the server player and the client's are turned, so each side sees the same look.
        for (var p : List.of(host.player(), Minecraft.m_91087_().f_91074_)) {
            p.m_146922_(yaw);
            p.m_146926_(pitch);
        }
    }

    /** Keeps looking at a point for n ticks. */
    static void lookAt(Host host, java.util.function.Supplier<Vec3> at, int n) {
        for (int i = 0; i < n; i++) {
            // The offset is taken from at again each tick, so a moving target stays followed.
            Vec3 d = at.get().m_82546_(host.player().m_146892_());
            // Yaw is the degrees of atan2(-x, z) and pitch the negated degrees of atan2(y,
            // horizontal length): an offset of (0, 0, 1) gives yaw 0 and pitch 0, (-1, 0, 0) gives
            // yaw 90, and (0, 1, 1) gives pitch -45, so looking up is negative.
            look(host, (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)), (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
            host.tick(1);
        }
    }

    static void sneak(Host host, boolean on) {
        // Set on both the server and the client player, as look does.
        host.player().setShiftKeyDown(on);
        Minecraft.m_91087_().f_91074_.setShiftKeyDown(on);
    }

    /** The example's "use", "useon x y z", "release", "attack" and "interact". */
    static InteractionResult use(Host host) {
        Minecraft mc = Minecraft.m_91087_();
        // Actions go through the client's f_91072_ with the client player, as the example's
        // commands do, rather than being called on the server directly; the result is what that
        // call returns.
        return mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
    }

    static InteractionResult useOn(Host host, BlockPos pos) {
        Minecraft mc = Minecraft.m_91087_();
        // The hit names pos with its UP face and false as the last flag, at the point
        // Vec3.m_82512_(pos) gives.
        return mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    static void release(Host host) {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91072_.m_105277_(mc.f_91074_);
    }

    static void attack(Entity server) {
        Minecraft mc = Minecraft.m_91087_();
        // Callers hold server entities, so the entity with the same m_19879_ value is looked up in
        // the client's level before the attack is sent.
        mc.f_91072_.m_105223_(mc.f_91074_, mc.f_91073_.m_6815_(server.m_19879_()));
    }

    static InteractionResult interact(Entity server) {
        Minecraft mc = Minecraft.m_91087_();
        // The entity is looked up the same way as in attack.
        return mc.f_91072_.m_105226_(mc.f_91074_, mc.f_91073_.m_6815_(server.m_19879_()), InteractionHand.MAIN_HAND);
    }

    static ArenaInstance arena(Host host) {
        // Returns the first arena the manager lists for the player's level; with none,
        // Iterator.next throws NoSuchElementException. Tests call it while only one arena exists.
        return ArenaManager.get(host.player().m_284548_()).all().iterator().next();
    }

    /** Into the Nether, then the nearest generated Crow's Rest, walked through so its chunks are made. */
    static ItaruRitual.Hideout generatedHideout(Host host) {
        // Both commands must report 1, or the hideout was never found and the test stops here.
        assertEquals(1, host.command("/execute in minecraft:the_nether run tp @s 0.5 41 0.5"));
        assertEquals(1, host.command("/wannaboss itaru hideout locate tp"));
        // The last view taken is dais, so that is where the caller starts from.
        for (String view : List.of("arena", "landing", "overview", "dais")) {
            host.command("/wannaboss itaru hideout view " + view);
            host.tick(1);
        }
        // Origin and rotation come from the last result HideoutCommands stored for this player, so
        // the locate command above must have run first.
        HideoutCommands.Located loc = HideoutCommands.last(host.player());
        return new ItaruRitual.Hideout(loc.origin(), loc.rotation());
    }

    static BlockPos at(ItaruRitual.Hideout h, int x, int y, int z) {
        // Offsets are local to the hideout, so (0, 4, -35) names the altar block whatever origin
        // the hideout has; the placement test checks that the altar sits there.
        return BlockPos.m_274446_(h.world(x, y, z));
    }

    // ---------------------------------------------------------------- jobs

    @Test
    void commandsDriveTheFight() {
        Host host = start();
        host.command("/gamemode creative");
        // Before any spawn, hold finds no Itaru and reports 0.
        assertEquals(0, host.command("/wannaboss itaru hold"));
        assertEquals("No Itaru nearby.", last(host));
        assertEquals(1, host.command("/wannaboss itaru spawn here"));
        assertEquals("Itaru Uchigane stands (0, 62, 0)", last(host));
        // A second spawn at the same spot is refused while the first fight runs.
        assertEquals(0, host.command("/wannaboss itaru spawn here"));
        assertEquals("A fight is already under way here.", last(host));
        ItaruEntity it = itaru(host);
        assertEquals(ItaruEntity.Stage.INTRO, it.stage());
        assertEquals(0, host.command("/wannaboss itaru move cadence"));   // not during the intro
        // 300 ticks carry him through the intro into phase one, with the arena ACTIVE.
        host.tick(300);
        assertEquals(ItaruEntity.Stage.P1, it.stage());
        assertEquals("ACTIVE", arena(host).state().name());
        // With hold on he returns to the centre between moves, so after 160 ticks no move is
        // running and one can be forced.
        assertEquals(1, host.command("/wannaboss itaru hold"));
        assertEquals("Itaru waits at the centre between moves: true", last(host));
        host.tick(160);
        assertNull(it.currentMove());
        assertEquals(1, host.command("/wannaboss itaru move cadence"));
        assertEquals("cadence", it.currentMove().id);
        assertEquals(0, host.command("/wannaboss itaru move bogus"));
        assertEquals("Unknown or unavailable move bogus", last(host));
        assertEquals(1, host.command("/wannaboss itaru strain 39"));
        assertEquals("Itaru's strain = 39.0", last(host));
        // With strain locked at 39, adding 30 leaves it at 39; the lock command is then sent again
        // before going on.
        assertEquals(1, host.command("/wannaboss itaru strain lock"));
        it.addStrain(30);
        assertEquals(39f, it.strain());
        host.command("/wannaboss itaru strain lock");
        assertEquals(0, host.command("/wannaboss itaru phase dusk"));
        assertEquals("Can't go to dusk now.", last(host));
        // Out of the fight (beyond the dome) his death can't be forced: the hit would be dropped.
        host.command("/tp @s 70 63 0");
        // At x 70 the player is beyond the dome, and five ticks let the arena drop them from its
        // participants.
        host.tick(5);
        assertFalse(arena(host).isParticipant(host.playerId));
        assertEquals(0, host.command("/wannaboss itaru phase death"));
        assertEquals("Can't go to death now.", last(host));
        // m_21223_ still equals m_21233_ after the refusal.
        assertEquals(it.m_21233_(), it.m_21223_());
        // Back near the spawn point, the player rejoins during the 40 ticks before transform is
        // forced.
        host.command("/tp @s 0.5 63 5");
        host.tick(40);
        assertEquals(1, host.command("/wannaboss itaru phase transform"));
        assertEquals("Itaru: phase transform", last(host));
        assertEquals(ItaruEntity.Stage.TRANSFORM, it.stage());
        // Transform leaves m_21223_ at half of m_21233_, within 1e-3.
        assertEquals(0.5f * it.m_21233_(), it.m_21223_(), 1e-3);
        // 250 ticks finish the transform into phase two at Susanoo stage 1.
        host.tick(250);
        assertEquals(ItaruEntity.Stage.P2, it.stage());
        assertEquals(1, it.susanooStage());
        // surge3 needs 80 ticks to bring the Susanoo to stage 3.
        assertEquals(1, host.command("/wannaboss itaru phase surge3"));
        host.tick(80);
        assertEquals(3, it.susanooStage());
        assertEquals(1, host.command("/wannaboss itaru phase final"));
        assertEquals(ItaruEntity.Stage.FINAL, it.stage());
        assertEquals(1, host.command("/wannaboss itaru phase death"));
        assertEquals(ItaruEntity.Stage.DEATH, it.stage());
        // 300 ticks after the death phase the arena reaches COOLDOWN with exactly one reward pile
        // and the award shown.
        host.tick(300);
        assertEquals("COOLDOWN", arena(host).state().name());
        assertEquals(1, near(host, ItaruRewardEntity.class).size());
        assertTrue(awarded(host, "The Last Ember"), shown(host).toString());
        host.stop();
    }

    @Test
    void crowsRestGeneratesInTheNetherAndIsFound() {
        Host host = start();
        hold(host, "wannaboss:crow_whistle", 1);
        use(host);
        // In the overworld the whistle finds no Crow's Rest.
        assertEquals("No crow answers here.", last(host));
        ItaruRitual.Hideout h = generatedHideout(host);
        ServerLevel nether = host.player().m_284548_();
        assertEquals("minecraft:the_nether", nether.m_46472_().m_135782_().toString());
        HideoutCommands.Located loc = HideoutCommands.last(host.player());
        // The bridge end reported by the locate must lie between 56 and 114 inclusive.
        assertTrue(loc.bridgeEnd() >= 56 && loc.bridgeEnd() <= 114, "bridge " + loc.bridgeEnd());
        assertEquals(1, host.command("/wannaboss itaru hideout check"));
        // The check line must carry the origin as m_123344_ prints it and the rotation, followed
        // by PASS.
        assertTrue(shown(host).stream().anyMatch(s -> s.startsWith("[hideout-check] " + h.origin().m_123344_() + " rot=" + h.rotation() + " -> PASS")), shown(host).toString());
        // The whistle answers in the Nether with the distance to it.
        host.tick(200);
        // After the 200-tick wait the second use answers; the pattern accepts only a number of two
        // or more digits ending in 0, such as 40 or 130.
        use(host);
        assertTrue(last(host).matches("The crows answer from about \\d+0 blocks away\\."), last(host));
        // The lectern in the shrine shows the ledger's pages.
        useOn(host, at(h, 49, 1, 0));
        host.tick(1);
        // One tick after the lectern is used, the client shows a book of ten pages whose first
        // page is the text of book.wannaboss.ledger.1.
        BookViewScreen book = (BookViewScreen) Minecraft.m_91087_().f_91080_;
        assertEquals(10, book.pageCount());
        assertEquals(Component.m_237115_("book.wannaboss.ledger.1").getString(), book.pageText());
        // The screen is set to null before the next use.
        Minecraft.m_91087_().m_91152_(null);
        // An inscription shows its line.
        useOn(host, at(h, 4, 1, -27));
        assertEquals("The crows keep this place.", last(host));
        // Broken, it fails the check.
        BlockPos altar = at(h, 0, 4, -35);
        // A break event for the altar is posted first and must not be cancelled; then the block is
        // set to Blocks.f_50016_ directly, and the check reports 0 and names exactly this block as
        // missing.
        assertFalse(MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(nether, altar, nether.m_8055_(altar), host.player())));
        nether.m_7731_(altar, Blocks.f_50016_.m_49966_(), 3);
        assertEquals(0, host.command("/wannaboss itaru hideout check"));
        assertTrue(shown(host).stream().anyMatch(s -> s.contains("1 missing/wrong e.g. " + altar.m_123344_())), shown(host).toString());
        // The survey over 1024 returns a positive count and prints a [hideout-survey] line.
        assertTrue(host.command("/wannaboss itaru hideout survey 1024") > 0);
        assertTrue(last(host).startsWith("[hideout-survey] "), last(host));
        host.stop();
    }

    @Test
    void hideoutPlaceViewsAndCrows() {
        Host host = start();
        // Placement starts from 64.5, 41, 64.5 in the Nether, and the message puts the origin at
        // 64, 48, 64.
        host.command("/execute in minecraft:the_nether run tp @s 64.5 41 64.5");
        host.tick(1);
        assertEquals(1, host.command("/wannaboss itaru hideout place 1"));
        assertTrue(last(host).startsWith("Crow's Rest placed at 64, 48, 64 rot CLOCKWISE_90 bridge "), last(host));
        ServerLevel nether = host.player().m_284548_();
        // The origin is fixed here, but the rotation is the one the place command stored,
        // CLOCKWISE_90 by its message.
        ItaruRitual.Hideout h = new ItaruRitual.Hideout(new BlockPos(64, 48, 64), HideoutCommands.last(host.player()).rotation());
        assertEquals("wannaboss:altar_of_closed_eye", BuiltInRegistries.BLOCK.m_7981_(nether.m_8055_(at(h, 0, 4, -35)).m_60734_()).toString());
        assertEquals(1, host.command("/wannaboss itaru hideout check"));
        assertTrue(shown(host).stream().anyMatch(s -> s.startsWith("[hideout-check] 64, 48, 64 rot=CLOCKWISE_90 -> PASS")), shown(host).toString());
        // An unknown view name still returns 1 and falls back to the default view, at the height
        // of local point (0, 21, 40).
        assertEquals(1, host.command("/wannaboss itaru hideout view bogus"));   // the default view, from above and behind
        assertEquals(h.world(0, 21, 40).f_82480_, host.player().m_20186_(), 1e-6);
        // A placed hideout is no structure: its altar belongs to no Crow's Rest.
        host.command("/wannaboss itaru hideout view dais");
        host.tick(1);
        useOn(host, at(h, 0, 4, -35));
        // The generated altar in the ritual test accepts offerings; this placed one only answers
        // with this line.
        assertEquals("This altar belongs to no Crow's Rest.", last(host));
        // A hideout crow fed nether wart tosses a feather, once a day.
        hold(host, "minecraft:nether_wart", 2);
        Entity crow = near(host, com.dorbefen.wannaboss.itaru.entity.HideoutCrowEntity.class).get(0);
        // Feeding returns CONSUME, takes one of the two warts and shows the award; a second
        // feeding the same day is refused.
        assertEquals(InteractionResult.CONSUME, interact(crow));
        assertTrue(awarded(host, "A Crow Remembers"), shown(host).toString());
        assertEquals(1, count(host, "minecraft:nether_wart"));
        interact(crow);
        assertEquals("This crow has already eaten today.", last(host));
        host.tick(40);
        // After 40 ticks the first item entity nearby is taken to be the feather; the player is
        // moved onto it and given 20 ticks to pick it up.
        ItemEntity feather = near(host, ItemEntity.class).get(0);
        host.command(String.format("/tp @s %.2f %.2f %.2f", feather.m_20185_(), feather.m_20186_(), feather.m_20189_()));
        host.tick(20);
        assertEquals(1, count(host, "wannaboss:crow_feather"));
        host.stop();
    }

    @Test
    void ritualStartsTheFightAndTheWinPays() {
        Host host = start();
        ItaruRitual.Hideout h = generatedHideout(host);
        BlockPos altar = at(h, 0, 4, -35);
        // The altar's block entity is kept so its feather and incense state can be read after each
        // step.
        ClosedEyeAltarBlockEntity be = (ClosedEyeAltarBlockEntity) host.player().m_284548_().m_7702_(altar);
        hold(host, "wannaboss:crow_feather", 4);
        useOn(host, altar);
        // Until a charm is bound, even feathers are refused.
        assertEquals("Bind a Red Thread Charm first.", last(host));
        hold(host, "wannaboss:red_thread_charm", 1);
        useOn(host, altar);
        assertEquals("The red thread binds to the altar.", last(host));
        hold(host, "wannaboss:ember_incense", 1);
        useOn(host, altar);
        // Incense before any feathers is refused with the count 0 / 3.
        assertEquals("The altar needs feathers: 0 / 3.", last(host));
        // With 0 given, the feathers already carried are selected again, and two uses lay two.
        hold(host, "wannaboss:crow_feather", 0);
        useOn(host, altar);
        useOn(host, altar);
        assertEquals("Feather laid: 2 / 3.", last(host));
        // Slot 8 is selected on both sides and, sneaking, the use takes every laid feather back:
        // the altar holds 0 and the player 4 again.
        host.player().m_150109_().selected = 8;
        Minecraft.m_91087_().f_91074_.m_150109_().selected = 8;
        sneak(host, true);
        useOn(host, altar);
        assertEquals("You take back the feathers.", last(host));
        assertEquals(0, be.feathers());
        assertEquals(4, count(host, "wannaboss:crow_feather"));
        sneak(host, false);
        hold(host, "wannaboss:crow_feather", 0);
        // Four uses with four feathers leave three laid, the count the reset check below reads.
        for (int i = 0; i < 4; i++) useOn(host, altar);
        assertEquals("The altar holds enough feathers.", last(host));
        host.command("/difficulty peaceful");
        hold(host, "wannaboss:ember_incense", 0);
        useOn(host, altar);
        // On Peaceful the incense is refused; back on Normal the same use starts the fight.
        assertEquals("Itaru does not come on Peaceful.", last(host));
        host.command("/difficulty normal");
        // The incense lights the fight.
        useOn(host, altar);
        assertTrue(awarded(host, "The Offering"));
        assertEquals(0, count(host, "wannaboss:ember_incense"));
        assertTrue(be.incenseOffered());
        ArenaInstance a = arena(host);
        // The arena id is itaru@ with the hideout origin's x and z and 48 for y; a hideout arena
        // is not ad hoc.
        assertEquals("itaru@" + h.origin().m_123341_() + ",48," + h.origin().m_123343_(), a.id);
        assertFalse(a.adHoc());
        useOn(host, altar);
        assertEquals("A fight is already under way here.", last(host));
        // Everyone gone: the fight resets and the incense comes back out of the altar.
        host.command("/kill");
        // With the only player killed, 140 ticks bring the arena back to DORMANT; the incense
        // drops as an item while the three feathers stay laid.
        host.tick(140);
        assertEquals("DORMANT", a.state().name());
        assertFalse(be.incenseOffered());
        assertEquals(3, be.feathers());
        assertTrue(near(host, ItemEntity.class).stream().anyMatch(e -> e.m_32055_().m_150930_(com.dorbefen.wannaboss.itaru.item.ItaruItems.EMBER_INCENSE.get())));
        // The client is moved to the respawned player's level; the player returns one block up and
        // 4.5 blocks along z from the altar and offers new incense in creative.
        Minecraft.m_91087_().changeLevel(host.server.m_6846_().respawn(host.player(), false).m_9236_());
        host.command("/execute in minecraft:the_nether run tp @s " + (altar.m_123341_() + 0.5) + " " + (altar.m_123342_() + 1) + " " + (altar.m_123343_() + 4.5));
        host.command("/gamemode creative");
        hold(host, "wannaboss:ember_incense", 1);
        useOn(host, altar);
        // 300 ticks bring the fight through the intro into phase one before death is forced.
        host.tick(300);
        ItaruEntity it = itaru(host);
        assertEquals(ItaruEntity.Stage.P1, it.stage());
        host.command("/wannaboss itaru phase death");
        host.tick(300);
        assertEquals("COOLDOWN", a.state().name());
        // The offerings are spent, the altar rests.
        assertEquals(0, be.feathers());
        assertFalse(be.incenseOffered());
        useOn(host, altar);
        // A spent altar answers with whole minutes to wait.
        assertTrue(last(host).matches("The altar rests\\. Come back in \\d+ minutes\\."), last(host));
        // The pile on the dais is its owner's only.
        ItaruRewardEntity pile = near(host, ItaruRewardEntity.class).get(0);
        // The pile stands at the height of local point (0, 5.2, -42.5).
        assertEquals(h.world(0, 5.2, -42.5).f_82480_, pile.m_20186_(), 1e-6);
        // A second player logged in 2 blocks from the pile is refused with a message naming the
        // owner.
        ServerPlayer other = new ServerPlayer(host.server, host.player().m_284548_(), new GameProfile(UUID.nameUUIDFromBytes("Alex".getBytes()), "Alex"));
        other.m_7678_(pile.m_20185_(), pile.m_20186_(), pile.m_20189_() + 2, 0f, 0f);
        host.server.m_6846_().login(other);
        pile.m_6096_(other, InteractionHand.MAIN_HAND);
        assertEquals("This offering belongs to Dev.", other.messages.get(other.messages.size() - 1).text().getString());
        // The owner's interact hands out one blade, at least two embers and the award, after which
        // m_213877_ on the pile is true.
        interact(pile);
        assertEquals(1, count(host, "wannaboss:totsuka_blade"));   // the first kill's blade
        assertTrue(count(host, "wannaboss:crimson_ember") >= 2);
        assertTrue(awarded(host, "The Blade That Seals"));
        assertTrue(pile.m_213877_());
        host.stop();
    }

    @Test
    void spawnEggAndSummonStartBattles() {
        Host host = start();
        hold(host, "wannaboss:itaru_spawn_egg", 2);
        // On Peaceful the egg and /summon are both refused with the same line, and no Itaru is
        // found after 5 ticks.
        host.command("/difficulty peaceful");
        useOn(host, new BlockPos(0, 62, 6));
        assertEquals("Itaru does not come on Peaceful.", last(host));
        host.command("/summon wannaboss:itaru -20 63 0");
        host.tick(5);
        assertEquals("Itaru does not come on Peaceful.", last(host));
        assertTrue(near(host, ItaruEntity.class).isEmpty());
        host.command("/difficulty normal");
        // On Normal the egg use returns CONSUME and spends one of two eggs; its arena is a battle
        // whose id carries the clicked block 0, 62, 6, not the spot above it.
        assertEquals(InteractionResult.CONSUME, useOn(host, new BlockPos(0, 62, 6)));
        assertEquals(1, count(host, "wannaboss:itaru_spawn_egg"));
        ArenaInstance egg = arena(host);
        assertTrue(egg.battle());
        assertEquals("itaru@0,62,6", egg.id);
        // A summon 60 blocks away makes a second arena, and every arena is a battle.
        host.command("/summon wannaboss:itaru 60 63 0");
        host.tick(5);
        assertEquals(2, ArenaManager.get(host.player().m_284548_()).all().size());
        assertTrue(ArenaManager.get(host.player().m_284548_()).all().stream().allMatch(ArenaInstance::battle));
        // Nearby mobs are foes in a battle.
        host.command("/summon minecraft:zombie 63 63 3");
        // A zombie placed 3 blocks from the second Itaru is gone within 400 ticks: the query with
        // 200 and the m_6084_ filter finds none.
        host.tick(400);
        assertTrue(host.player().m_284548_().m_6443_(Zombie.class, host.player().m_20191_().m_82400_(200), Entity::m_6084_).isEmpty());
        host.stop();
    }

    @Test
    void phaseOneMovesStrainAndTheGaze() {
        Host host = start();
        host.command("/wannaboss itaru spawn here");
        ItaruEntity it = itaru(host);
        // Phase one on its own: clones, flicker anchors and crow flocks come and go.
        java.util.Set<String> seen = new java.util.HashSet<>();
        host.command("/gamemode creative");
        // The loop stops once all three names are seen or after 4000 ticks; retainAll drops every
        // other type each tick, so the set holds at most those three.
        for (int t = 0; t < 4000 && seen.size() < 3; t++) {
            host.tick(1);
            // Every entity of the level is checked each tick, so one present for a single tick
            // still counts.
            for (Entity e : host.player().m_284548_().m_8583_())
                seen.add(BuiltInRegistries.ENTITY_TYPE.m_7981_(e.m_6095_()).m_135815_());
            seen.retainAll(List.of("itaru_clone", "itaru_anchor", "itaru_crow_flock"));
        }
        assertEquals(3, seen.size(), seen.toString());
        host.command("/wannaboss itaru hold");
        host.tick(200);
        // Reads of the player taken in the loop above would be answered first, so they are let go.
        it.takeRead(new UUID[1]);
        it.read.clear();
        // Crossing 40 strain forces a cough: he is exposed and takes half again as much.
        host.command("/wannaboss itaru strain 39");
        // 39 plus 10 is 49, past 40, so two ticks later cough is the current move and he is
        // exposed.
        it.addStrain(10);
        host.tick(2);
        assertEquals("cough", it.currentMove().id);
        assertTrue(it.exposed());
        host.tick(60);
        // The gaze: the Veil of Ash keeps him out, then a look at his eyes is caught; the white crow frees.
        host.command("/gamemode survival");
        // Ten blocks from where he waits, within the 13 past which keeping away is read.
        host.command("/tp @s " + it.m_20185_() + " 63 " + (it.m_20189_() + 10));
        // With the Veil used, 60 ticks of looking at gazeEyes start no sequence.
        hold(host, "wannaboss:veil_of_ash", 1);
        use(host);
        assertEquals(1, host.command("/wannaboss itaru move gaze"));
        lookAt(host, it::gazeEyes, 60);
        assertFalse(PlayerSequences.in(host.player()));
        // After 120 ticks the gaze is forced again, and 40 ticks of looking now start a sequence
        // while m_21223_ still reads 20.
        host.tick(120);
        assertEquals(1, host.command("/wannaboss itaru move gaze"));
        lookAt(host, it::gazeEyes, 40);
        ServerPlayer p = host.player();
        PlayerSequences.Sequence s = PlayerSequences.get(p.m_20148_());
        assertNotNull(s);
        assertEquals(20f, p.m_21223_(), "hurt before the illusion: " + shown(host));
        while (PlayerSequences.in(p)) {
            // t is game time plus one minus the sequence start, since the look is set before the
            // tick that runs at that time; yaw and pitch follow the white crow's path for the same
            // seed.
            int t = (int) (p.m_284548_().m_46467_() + 1 - s.start);
            look(host, IllusionPath.whiteYaw(s.seed, t), IllusionPath.whitePitch(s.seed, t));
            host.tick(1);
        }
        // The sequence ends with free set, the award shown, and m_21223_ at 17.
        assertTrue(s.data.m_128471_("free"));
        assertTrue(awarded(host, "The White Crow"), shown(host).toString());
        assertEquals(17f, p.m_21223_(), 1e-3);   // 15% of 20
        host.stop();
    }

    @Test
    void susanooGuardsFacingAndItsGourdBreaks() {
        Host host = start();
        host.command("/gamemode creative");
        hold(host, "wannaboss:totsuka_blade", 1);
        host.command("/wannaboss itaru spawn here");
        host.tick(300);
        host.command("/wannaboss itaru hold");
        host.command("/wannaboss itaru phase p2");
        host.tick(5);
        // Five ticks after phase p2 is forced, the boss bar shows the phase-two name.
        assertEquals("Itaru, Crimson Eyes", host.player().bossBars.iterator().next().m_18861_().getString());
        host.command("/wannaboss itaru phase surge3");
        host.tick(200);
        SusanooEntity sus = itaru(host).susanoo();
        ConstructPart gourd = null;
        // The gourd is found by its part name; if no part has it, gourd stays null.
        for (var part : sus.getParts()) if (((ConstructPart) part).name.equals("gourd")) gourd = (ConstructPart) part;
        // Facing the mirror's guard a hit does nothing; from the flanks it lands.
        float before = sus.integrity();
        // The player stands 8 blocks out along guardYaw: x adds -8 sin(yaw) and z adds 8 cos(yaw),
        // so yaw 0 gives z + 8 and yaw 90 gives x - 8.
        host.command("/tp @s " + (sus.m_20185_() + 8 * -Math.sin(Math.toRadians(sus.guardYaw()))) + " 63 " + (sus.m_20189_() + 8 * Math.cos(Math.toRadians(sus.guardYaw()))));
        host.tick(10);
        attack(gourd);
        assertEquals(before, sus.integrity());
        // Up to 40 tries, 10 ticks apart, each from the opposite point: away is guardYaw + 180, so
        // yaw 0 puts the player at z - 8. guardYaw is read again on each try.
        for (int i = 0; i < 40 && !sus.gourdBroken(); i++) {
            double away = Math.toRadians(sus.guardYaw() + 180);
            host.command("/tp @s " + (sus.m_20185_() - 8 * Math.sin(away)) + " 63 " + (sus.m_20189_() + 8 * Math.cos(away)));
            attack(gourd);
            host.tick(10);
        }
        assertTrue(sus.gourdBroken());
        // Breaking the gourd lowers integrity and shows Broken Gourd.
        assertTrue(sus.integrity() < before);
        assertTrue(awarded(host, "Broken Gourd"), shown(host).toString());
        host.stop();
    }

    @Test
    void theSealThrustOnABossIsNoDreamCut() {
        Host host = start();
        host.command("/gamemode creative");
        hold(host, "wannaboss:totsuka_blade", 1);
        host.command("/wannaboss nyx spawn here");
        // Nyx gets 240 ticks, is held, and 160 more ticks pass before the player stands 3 blocks
        // along z from her.
        host.tick(240);
        host.command("/wannaboss nyx hold");
        host.tick(160);
        var nyx = near(host, com.dorbefen.wannaboss.nyx.entity.NyxEntity.class).get(0);
        host.command("/tp @s " + nyx.m_20185_() + " " + nyx.m_20186_() + " " + (nyx.m_20189_() + 3));
        lookAt(host, () -> nyx.m_20191_().m_82399_(), 1);
        // The thrust lands, then two blade hits 12 ticks apart: the thrust is no first cut, so the
        // second hit is no third and deals what the first did.
        float before = nyx.m_21223_();
        // Held 20 ticks and released, the blade thrusts; 12 ticks later her health is lower.
        use(host);
        host.tick(20);
        release(host);
        host.tick(12);
        assertTrue(nyx.m_21223_() < before, "the thrust hit her");
        float[] dealt = new float[2];
        // Both hits fall within 24 ticks; had the thrust counted as a first cut, the second hit
        // would be the third and deal a fifth more, as the next test measures.
        for (int i = 0; i < 2; i++) {
            before = nyx.m_21223_();
            attack(nyx);
            dealt[i] = before - nyx.m_21223_();
            host.tick(12);
        }
        assertTrue(dealt[0] > 0);
        assertEquals(dealt[0], dealt[1], 1e-3);
        host.stop();
    }

    @Test
    void totsukaBladeSealYataDreamCutAndAwakening() {
        Host host = start();
        hold(host, "wannaboss:totsuka_blade", 1);
        // Yaw 0 and pitch 0 face along +z, toward the zombie summoned at z 4.5, as lookAt's
        // formula gives.
        look(host, 0, 0);
        host.command("/summon minecraft:zombie 0.5 63 4.5");
        Zombie z = near(host, Zombie.class).get(0);
        // A tap is no seal; held 16 ticks and released it seals what the line crosses.
        use(host);
        host.tick(5);
        release(host);
        assertFalse(z.m_21023_(MobEffects.f_19597_));
        use(host);
        host.tick(20);
        release(host);
        host.tick(1);
        assertTrue(z.m_21023_(MobEffects.f_19597_) && z.m_21023_(MobEffects.f_19613_));
        // After sealTicks(0) plus 2 ticks, m_21223_ on the zombie must read 11 within 0.5.
        host.tick(TotsukaBladeItem.sealTicks(0) + 2);
        assertEquals(20f - 9f, z.m_21223_(), 0.5f);   // the seal breaks for 9 (less the zombie's armour)
        // Yata (sneak-use after the cooldown) turns a pearl thrown at the player back along the look.
        host.tick(TotsukaBladeItem.sealCooldown(0));
        sneak(host, true);
        assertEquals(InteractionResult.CONSUME, use(host));
        sneak(host, false);
        ServerPlayer p = host.player();
        // A pearl 3 blocks ahead at eye height flies at the player along -z; after 4 ticks its
        // owner is the player and its z speed is positive, back along the look.
        ThrownEnderpearl pearl = new ThrownEnderpearl(net.minecraft.world.entity.EntityType.ENDER_PEARL, p.m_284548_());
        pearl.m_6034_(p.m_20185_(), p.m_20188_(), p.m_20189_() + 3);
        pearl.m_20256_(new Vec3(0, 0, -1));
        p.m_284548_().m_7967_(pearl);
        host.tick(4);
        assertSame(p, pearl.m_19749_());
        assertTrue(pearl.m_20184_().f_82481_ > 0, pearl.m_20184_().toString());
        // Dream-Cut: the third blade hit inside 24 ticks deals a fifth more.
        z.m_21153_(20f);
        attack(z);
        host.tick(30);
        float[] dealt = new float[3];
        for (int i = 0; i < 3; i++) {
            z.m_21153_(20f);
            attack(z);
            dealt[i] = 20f - z.m_21223_();
            host.tick(12);
        }
        // Hits 12 ticks apart all fall within 24 ticks, so the third is 1.2 times the second.
        assertEquals(dealt[1] * 1.2f, dealt[2], 1e-3);
        // Four Crimson Embers at the anvil awaken it, up to level 3.
        host.command("/give @s wannaboss:crimson_ember 13");
        var inv = p.m_150109_();
        int blade = inv.selected, embers = -1;
        // The last hotbar slot holding embers is used; the blade stays in the selected slot.
        for (int i = 0; i < 9; i++) if (inv.m_8020_(i).m_150930_(com.dorbefen.wannaboss.itaru.item.ItaruItems.CRIMSON_EMBER.get())) embers = i;
        for (int level = 1; level <= 3; level++) {
            ItemStack l = inv.m_8020_(blade), r = inv.m_8020_(embers);
            // Each round posts an anvil update for blade and embers, then the repair event,
            // shrinks the embers by the material cost and puts the output back as the blade; costs
            // run 10, 18, 26 for levels 1 to 3.
            AnvilUpdateEvent ev = new AnvilUpdateEvent(l, r, "", 0, p);
            MinecraftForge.EVENT_BUS.post(ev);
            assertEquals(level, TotsukaBladeItem.awakening(ev.getOutput()));
            assertEquals(10 + 8 * (level - 1), ev.getCost());
            MinecraftForge.EVENT_BUS.post(new AnvilRepairEvent(p, l, r, ev.getOutput()));
            r.m_41774_(ev.getMaterialCost());
            inv.setItem(blade, ev.getOutput());
        }
        assertEquals(1, inv.m_8020_(embers).m_41613_());
        assertTrue(awarded(host, "Fully Awake"), shown(host).toString());
        // At level 3 four more embers give an empty output, so awakening stops at 3.
        AnvilUpdateEvent more = new AnvilUpdateEvent(inv.m_8020_(blade), new ItemStack(com.dorbefen.wannaboss.itaru.item.ItaruItems.CRIMSON_EMBER.get(), 4), "", 0, p);
        MinecraftForge.EVENT_BUS.post(more);
        assertTrue(more.getOutput().m_41619_());
        host.stop();
    }

    @Test
    void booksVeilAndDisc() {
        Host host = start();
        // The ledger shows its award and a ten-page book; the letter opens with three pages.
        hold(host, "wannaboss:ledger_of_embers", 1);
        use(host);
        host.tick(1);
        assertTrue(awarded(host, "The Ledger"));
        BookViewScreen book = (BookViewScreen) Minecraft.m_91087_().f_91080_;
        assertEquals(10, book.pageCount());
        Minecraft.m_91087_().m_91152_(null);
        hold(host, "wannaboss:unsent_letter", 1);
        use(host);
        host.tick(1);
        assertEquals(3, ((BookViewScreen) Minecraft.m_91087_().f_91080_).pageCount());
        Minecraft.m_91087_().m_91152_(null);
        hold(host, "wannaboss:veil_of_ash", 1);
        // The Veil returns CONSUME, becomes active and reads 1 from m_41773_ on the held stack; a
        // second use returns PASS.
        assertEquals(InteractionResult.CONSUME, use(host));
        assertTrue(com.dorbefen.wannaboss.itaru.item.VeilOfAsh.active(host.player()));
        assertEquals(1, host.player().m_21205_().m_41773_());
        assertEquals(InteractionResult.PASS, use(host));   // on its cooldown
        hold(host, "wannaboss:music_disc_requiem", 1);
        // The second tooltip line is the disc's description text.
        List<String> tip = host.player().m_21205_().getTooltipLines(host.player().m_9236_(), TooltipFlag.NORMAL).stream().map(Component::getString).toList();
        assertEquals(Component.m_237115_("item.wannaboss.music_disc_requiem.desc").getString(), tip.get(1));
        host.command("/setblock 2 63 2 minecraft:jukebox");
        // Used on the jukebox, the disc leaves the inventory and the requiem sound is recorded in
        // the level.
        assertEquals(InteractionResult.CONSUME, useOn(host, new BlockPos(2, 63, 2)));
        assertEquals(0, count(host, "wannaboss:music_disc_requiem"));
        assertTrue(host.player().m_284548_().sounds().stream().anyMatch(x -> x.sound().m_11660_().toString().equals("wannaboss:music_disc.requiem")));
        host.stop();
    }

    @Test
    void blackFlameKillsTwoPlayersInOneTick() {
        Host host = start();
        ServerPlayer dev = host.player();
        // A second player logged in 3 blocks away shares the level.
        ServerPlayer other = new ServerPlayer(host.server, dev.m_284548_(), new GameProfile(UUID.nameUUIDFromBytes("Alex".getBytes()), "Alex"));
        other.m_7678_(3.5, 63, 0.5, 0f, 0f);
        host.server.m_6846_().login(other);
        host.tick(60);   // past the spawn protection
        for (ServerPlayer p : List.of(dev, other)) {
            // Each player is given 1 through m_21153_ and 40 ticks of black flame; apply must
            // return 40.
            p.m_21153_(1f);
            assertEquals(40, Afflictions.apply(p, "itaru_black_flame", 40, "t"));
        }
        host.tick(25);   // the flame's hit at 20 ticks left kills both in the same server tick
        assertFalse(dev.m_6084_());
        assertFalse(other.m_6084_());
        host.stop();
    }
}
