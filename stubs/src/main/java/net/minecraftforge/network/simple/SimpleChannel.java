// Stand-in for Forge 47 (not the real thing): a message channel; each send is encoded to a FriendlyByteBuf, decoded and handed to the other side's handler in this process at that side's next tick.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.ModPacket;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class SimpleChannel {
    /** The player of the one in-process client, or null when no client is connected; the host sets it. */
    public static Supplier<ServerPlayer> localClientPlayer = () -> null;
    private static final int LOG_LIMIT = 2000;
    private static final Map<NetworkDirection, Queue<Runnable>> ARRIVED = new EnumMap<>(NetworkDirection.class);

    public record Delivery(ResourceLocation channel, NetworkDirection direction, ServerPlayer player, Object message, int bytes) {}

    private final ResourceLocation name;
    private final String version;
    private final Map<Class<?>, Registered<?>> byType = new HashMap<>();
    private final Map<Integer, Registered<?>> byIndex = new HashMap<>();
    private final List<Delivery> log = new ArrayList<>();

    public SimpleChannel(ResourceLocation name, String version) {
        this.name = name;
        this.version = version;
    }

    public ResourceLocation getName() { return name; }

    private record Registered<M>(Class<M> type, int index, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                                 Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index) {
        return new MessageBuilder<>(this, type, index, null);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    private synchronized <M> void add(Registered<M> r) {
        if (byIndex.containsKey(r.index)) throw new IllegalArgumentException("Channel " + name + ": message index " + r.index + " used twice");
        if (byType.containsKey(r.type)) throw new IllegalArgumentException("Channel " + name + ": message " + r.type.getName() + " registered twice");
        if (r.encoder == null || r.decoder == null || r.consumer == null)
            throw new IllegalStateException("Channel " + name + ": message " + r.type.getName() + " needs an encoder, a decoder and a consumer");
        byIndex.put(r.index, r);
        byType.put(r.type, r);
    }

    /** Server to client: to each player the target resolves to. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer p : target.players()) deliver(message, NetworkDirection.PLAY_TO_CLIENT, p);
    }

    /** Client to server: the in-process client's player is the sender. */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = localClientPlayer.get();
        if (sender == null) throw new IllegalStateException("Channel " + name + ": no client is connected to send from");
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer player) {
        Registered<M> r;
        synchronized (this) {
            r = (Registered<M>) byType.get(message.getClass());
        }
        if (r == null) throw new IllegalArgumentException("Channel " + name + ": unregistered message " + message.getClass().getName());
        if (r.direction != null && r.direction != direction)
            throw new IllegalStateException("Channel " + name + ": " + r.type.getSimpleName() + " is " + r.direction + ", not " + direction);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        r.encoder.accept(message, buf);
        int bytes = buf.readableBytes();
        M decoded = r.decoder.apply(buf);
        buf.release();
        Delivery d = new Delivery(name, direction, player, decoded, bytes);
        synchronized (this) {
            log.add(d);
            if (log.size() > LOG_LIMIT) log.remove(0);
        }
        // What a player is sent is kept on its connection like any other packet.
        if (direction == NetworkDirection.PLAY_TO_CLIENT && player != null) player.send(new ModPacket(name, r.index, decoded, bytes));
        // A server-to-client message is handled only by a client that exists in this process.
        boolean handled = direction == NetworkDirection.PLAY_TO_SERVER || (player != null && player == localClientPlayer.get());
        if (!handled) return;
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, direction == NetworkDirection.PLAY_TO_SERVER ? player : null);
        ARRIVED.computeIfAbsent(direction, k -> new ConcurrentLinkedQueue<>()).add(() -> r.consumer.accept(decoded, () -> ctx));
    }

    /** Handles the messages that reached one side, as that side's main thread does at the start of its tick. */
    public static void handleArrived(NetworkDirection direction) {
        Queue<Runnable> queue = ARRIVED.computeIfAbsent(direction, k -> new ConcurrentLinkedQueue<>());
        for (Runnable r; (r = queue.poll()) != null; ) r.run();
    }

    /** Messages delivered on this channel so far (oldest first, the last few thousand). */
    public synchronized List<Delivery> deliveries() { return Collections.unmodifiableList(new ArrayList<>(log)); }

    public synchronized void clearDeliveries() { log.clear(); }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs on the main thread (the only thread here). */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
            return this;
        }

        public void add() {
            channel.add(new Registered<>(type, index, direction, encoder, decoder, consumer));
        }
    }
}
