/*
 * Drives one server through play that leaves mod state in its save, then stops it and starts a
 * second server on the same run dir to see what comes back. The first session loses carried shards
 * to a death in the realm, lights two of the Vigil's four pillars, finishes an Itaru fight and
 * leaves a Nyx fight starting. After the reload the test expects the remains returned, two arenas
 * listed with Itaru's cooling down, no Nyx arena and a lantern count that goes on from two.
 */
package com.dorbefen.wannaboss;

import static com.dorbefen.wannaboss.NyxJobsTest.useOn;
import static com.dorbefen.wannaboss.StartTest.last;
import static com.dorbefen.wannaboss.StartTest.shown;
import static org.junit.jupiter.api.Assertions.*;

import com.dorbefen.wannaboss.core.arena.ArenaManager;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

/** A stop saves the world into the run dir; a start on the same dir reads it back through the mod's own load paths. */
class RestartTest {
    static final Path RUN = Path.of("target/run-restart");

    @Test
    void aRestartBringsBackWhatTheModSaved() {
        Host host = Host.start(WannabeBosses.class, StartTest.fresh(RUN));
        host.command("/give Dev wannaboss:dead_world_shard 3");
        host.command("/wannaboss varyn realm enter");
        host.tick(40);
        host.command("/kill @s");
        // Respawn makes a new player; the client is pointed at its level so later block uses act
        // there.
        ServerPlayer fresh = host.server.m_6846_().respawn(host.player(), false);
        Minecraft.m_91087_().changeLevel(fresh.m_9236_());
        host.tick(2);
        host.command("/wannaboss nyx vigil place");
        host.command("/give @s wannaboss:vigil_lantern");
        host.tick(1);
        useOn(host, -45, 103, 45);
        useOn(host, -45, 103, -45);
        assertEquals("The lantern takes the flame (2 / 4).", last(host));
        host.command("/gamemode creative");
        host.command("/tp @s 300.5 63 0.5");
        host.command("/wannaboss itaru spawn here");
        host.tick(400);
        host.command("/wannaboss itaru phase death");
        // These ticks let Itaru's arena reach COOLDOWN before the save.
        host.tick(600);
        host.command("/tp @s -300.5 63 0.5");
        host.command("/wannaboss nyx spawn here");
        host.tick(20);
        host.command("/wannaboss arena list");
        assertEquals("nyx@-301,62,0  state=STARTING  players=1  epoch=0  cooldownLeft=0s", last(host));
        host.stop();

        // No fresh() here, or the world just saved would be deleted before it could be read.
        host = Host.start(WannabeBosses.class, RUN);
        assertTrue(shown(host).contains("1 stacks of your remains drift back to you."), shown(host).toString());
        assertEquals(3, NyxJobsTest.count(host, "wannaboss:dead_world_shard"));
        // the Vigil's arena, Itaru's cooling down; Nyx's fight was reset "recovered after reload" and its arena dropped
        assertEquals(2, host.command("/wannaboss arena list"));
        // Only the cooldown's leading digits are checked, since the seconds left depend on elapsed
        // time.
        assertTrue(shown(host).get(2).startsWith("itaru@300,62,0  state=COOLDOWN  players=0  epoch=1  cooldownLeft=11"), shown(host).toString());
        assertNull(ArenaManager.get(host.player().m_284548_()).byId("nyx@-301,62,0"));
        assertEquals(1, host.command("/wannaboss nyx vigil check"));
        // A third pillar shows the saved count of 2 was kept: 2 + 1 = 3.
        useOn(host, 45, 103, -45);
        assertEquals("The lantern takes the flame (3 / 4).", last(host));
        host.stop();
    }
}
