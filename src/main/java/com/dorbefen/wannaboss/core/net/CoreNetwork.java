/*
 * Owns the one Forge SimpleChannel and registers message types on it, each with the next id in
 * call order. It also offers helpers to send to one player, a collection of players, everyone
 * tracking an entity, or the server. Both sides accept a peer only if its channel version string
 * equals PROTOCOL. Client-bound handlers run only on the client dist. Server-bound handlers run on
 * the main thread and get the sending player.
 */
package com.dorbefen.wannaboss.core.net;

import com.dorbefen.wannaboss.WannabeBosses;

import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The single network channel for all generic systems.
 * <p>
 * Client-bound handlers are wrapped in {@link DistExecutor#unsafeRunWhenOn} so
 * the server never loads client-only classes.
 */
public final class CoreNetwork {
    private CoreNetwork() {}

    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        WannabeBosses.id("core"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Each registration takes the current value as its id and increments it. Client and server
     * must therefore register the same types in the same order, or ids point at different
     * messages; for example, the third registration gets id 2 on both sides.
     */
    private static int nextId = 0;

    /** Register a server→client packet; {@code clientHandler} provides the (client-only) executor. */
    public static <M> void s2c(Class<M> type, BiConsumer<M, FriendlyByteBuf> enc,
                               Function<FriendlyByteBuf, M> dec, Supplier<Consumer<M>> clientHandler) {
        CHANNEL.messageBuilder(type, nextId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(enc)
            .decoder(dec)
            .consumerMainThread((msg, ctx) -> {
                // The supplier is called only on the client dist, so the handler class is resolved
                // only there. On a dedicated server the message is still marked handled but
                // nothing runs.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> clientHandler.get().accept(msg));
                ctx.get().setPacketHandled(true);
            })
            .add();
    }

    /** Register a client→server packet; handler runs on the main server thread with the sender. */
    public static <M> void c2s(Class<M> type, BiConsumer<M, FriendlyByteBuf> enc,
                               Function<FriendlyByteBuf, M> dec, BiConsumer<M, ServerPlayer> serverHandler) {
        CHANNEL.messageBuilder(type, nextId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(enc)
            .decoder(dec)
            .consumerMainThread((msg, ctx) -> {
                NetworkEvent.Context c = ctx.get();
                ServerPlayer sender = c.getSender();
                // A message with no sender is dropped silently, yet it is still marked handled on
                // the next line.
                if (sender != null) serverHandler.accept(msg, sender);
                c.setPacketHandled(true);
            })
            .add();
    }

    // --- send helpers ---

    public static void send(ServerPlayer player, Object msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    public static void send(Collection<ServerPlayer> players, Object msg) {
        // Sends one packet per player; an empty collection sends nothing.
        for (ServerPlayer p : players) send(p, msg);
    }

    /** Sends to every player tracking the entity. */
    public static void sendTracking(Entity entity, Object msg) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), msg);
    }

    public static void toServer(Object msg) {
        // Only the client side has a server connection to send on.
        CHANNEL.sendToServer(msg);
    }
}
