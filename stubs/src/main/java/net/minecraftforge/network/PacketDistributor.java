// Stand-in for Forge 47 (not the real thing): picks the players a server-to-client message goes to.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public class PacketDistributor<T> {
    /** Players within this many blocks of an entity (horizontally and vertically) track it: ten chunks, a default view distance. */
    public static final double TRACKING_RANGE = 160.0;

    /** To one player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> p == null ? List.of() : List.of(p));
    /** To every player tracking the entity (not the entity itself). */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> trackers(e, false));
    /** To every player tracking the entity, and the entity itself if it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> trackers(e, true));

    private final Function<T, List<ServerPlayer>> resolver;

    private PacketDistributor(Function<T, List<ServerPlayer>> resolver) { this.resolver = resolver; }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> resolver.apply(input.get()));
    }

    private static List<ServerPlayer> trackers(Entity entity, boolean self) {
        List<ServerPlayer> out = new ArrayList<>();
        if (entity == null) return out;
        if (self && entity instanceof ServerPlayer sp) out.add(sp);
        if (entity.m_9236_() instanceof ServerLevel level) {
            for (ServerPlayer p : level.m_6907_()) {
                if (p == entity) continue;
                if (p.m_20280_(entity) <= TRACKING_RANGE * TRACKING_RANGE) out.add(p);
            }
        }
        return out;
    }

    /** A resolved destination: the players a message sent now reaches. */
    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) { this.players = players; }

        public List<ServerPlayer> players() { return players.get(); }
    }
}
