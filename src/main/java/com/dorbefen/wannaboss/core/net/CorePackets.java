/*
 * Registers every core message type on CoreNetwork's channel exactly once and lets other code
 * queue extra registrations through also. The fixed order of the calls below sets each packet's
 * id, so it must stay the same on client and server. Extras queued before register run after the
 * core packets, so their ids come after the core ids. Client handlers are passed as suppliers
 * returning method references, which are resolved only when CoreNetwork calls the supplier on the
 * client.
 */
package com.dorbefen.wannaboss.core.net;

import com.dorbefen.wannaboss.core.affliction.net.AfflictionPacket;
import com.dorbefen.wannaboss.core.arena.net.ArenaHeartbeatPacket;
import com.dorbefen.wannaboss.core.arena.net.ArenaSyncPacket;
import com.dorbefen.wannaboss.core.boss.net.BossBarStylePacket;
import com.dorbefen.wannaboss.core.cinematic.CinematicService;
import com.dorbefen.wannaboss.core.cinematic.net.CinematicPacket;
import com.dorbefen.wannaboss.core.cinematic.net.CinematicSkipPacket;
import com.dorbefen.wannaboss.core.client.affliction.ClientAfflictions;
import com.dorbefen.wannaboss.core.client.arena.ClientArenas;
import com.dorbefen.wannaboss.core.client.boss.ClientBossBars;
import com.dorbefen.wannaboss.core.client.cinematic.CinematicDirector;
import com.dorbefen.wannaboss.core.client.fight.ClientFightState;
import com.dorbefen.wannaboss.core.client.fx.FxEffects;
import com.dorbefen.wannaboss.core.client.gauge.ClientGauges;
import com.dorbefen.wannaboss.core.client.hazard.ClientHazards;
import com.dorbefen.wannaboss.core.client.sequence.ClientSequences;
import com.dorbefen.wannaboss.core.client.telekinesis.ClientGrip;
import com.dorbefen.wannaboss.core.fight.net.FightStatePacket;
import com.dorbefen.wannaboss.core.fx.FxPacket;
import com.dorbefen.wannaboss.core.fx.ScreenPacket;
import com.dorbefen.wannaboss.core.gauge.net.GaugePacket;
import com.dorbefen.wannaboss.core.hazard.net.HazardPacket;
import com.dorbefen.wannaboss.core.sequence.net.SequencePacket;
import com.dorbefen.wannaboss.core.telekinesis.Grip;
import com.dorbefen.wannaboss.core.telekinesis.net.GripPacket;
import com.dorbefen.wannaboss.core.telekinesis.net.GripStrugglePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** Registers every core packet once. */
public final class CorePackets {
    private CorePackets() {}

    /**
     * False until register runs, and from then on true; it switches also from queueing to running
     * at once.
     */
    private static boolean done;

    public static void register() {
        if (done) return;
        // Set before anything registers, so a second call returns at once. An extra that calls
        // also while EXTRA is being run goes through the immediate branch instead of changing the
        // list during iteration.
        done = true;

        // state pushes (server → client)
        CoreNetwork.s2c(ArenaSyncPacket.class, ArenaSyncPacket::encode, ArenaSyncPacket::decode, () -> ClientArenas::handleSync);
        CoreNetwork.s2c(ArenaHeartbeatPacket.class, ArenaHeartbeatPacket::encode, ArenaHeartbeatPacket::decode, () -> ClientArenas::handleHeartbeat);
        CoreNetwork.s2c(HazardPacket.class, HazardPacket::encode, HazardPacket::decode, () -> ClientHazards::handle);
        CoreNetwork.s2c(GaugePacket.class, GaugePacket::encode, GaugePacket::decode, () -> ClientGauges::handle);
        CoreNetwork.s2c(BossBarStylePacket.class, BossBarStylePacket::encode, BossBarStylePacket::decode, () -> ClientBossBars::handle);
        // cinematics (server → client presentation; skip is client → server)
        CoreNetwork.s2c(CinematicPacket.class, CinematicPacket::encode, CinematicPacket::decode,
            () -> CinematicDirector::handle);
        // The server handler passes the sender and the packet's arena id on; a null sender never
        // reaches here because CoreNetwork drops it.
        CoreNetwork.c2s(CinematicSkipPacket.class, CinematicSkipPacket::encode, CinematicSkipPacket::decode,
            (pkt, player) -> CinematicService.requestSkip(player, pkt.arenaId()));
        // fx (server → client presentation)
        CoreNetwork.s2c(FxPacket.class, FxPacket::encode, FxPacket::decode, () -> FxEffects::handle);
        CoreNetwork.s2c(ScreenPacket.class, ScreenPacket::encode, ScreenPacket::decode, () -> FxEffects::handleScreen);
        // afflictions (server → client)
        CoreNetwork.s2c(AfflictionPacket.class, AfflictionPacket::encode, AfflictionPacket::decode, () -> ClientAfflictions::handle);
        // sequences & fight awareness (server → client)
        CoreNetwork.s2c(SequencePacket.class, SequencePacket::encode, SequencePacket::decode, () -> ClientSequences::handle);
        CoreNetwork.s2c(FightStatePacket.class, FightStatePacket::encode, FightStatePacket::decode, () -> ClientFightState::handle);
        // telekinesis (grip is server → client; struggle is client → server)
        CoreNetwork.s2c(GripPacket.class, GripPacket::encode, GripPacket::decode, () -> ClientGrip::handle);
        // Only the sender matters: the packet's contents are not read.
        CoreNetwork.c2s(GripStrugglePacket.class, GripStrugglePacket::encode, GripStrugglePacket::decode,
            (pkt, player) -> Grip.struggle(player));

        // Queued extras run in the order they were added, after the fourteen core registrations.
        // If nothing registered on the channel first, the core packets take ids 0 to 13 and the
        // first extra gets 14.
        EXTRA.forEach(Runnable::run);
    }

    // Registrations that arrive before register() queue here and are flushed when
    // it runs; late arrivals register immediately.
    private static final List<Runnable> EXTRA = new ArrayList<>();

    /**
     * A registration passed after register has run gets the next free id at once. It must be made
     * in the same order on both sides for ids to match.
     */
    public static void also(Runnable registration) {
        if (done) registration.run();
        else EXTRA.add(registration);
    }
}
