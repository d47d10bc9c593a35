// Stand-in for Minecraft 1.20.1 (not the real game): a level's chunk source: its generator and the region tickets held on it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final List<Ticket<?>> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level; this.generator = generator; this.randomState = randomState;
    }

    public ChunkGenerator m_8481_() { return generator; }
    public RandomState m_214994_() { return randomState; }

    /** Records the ticket and makes sure the chunks it covers exist (the stand-in never unloads chunks). */
    public <T> void m_8387_(TicketType<T> type, ChunkPos center, int radius, T value) {
        tickets.add(new Ticket<>(type, center, radius, value));
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) level.m_6325_(center.f_45578_ + dx, center.f_45579_ + dz);
    }
    public <T> void m_8438_(TicketType<T> type, ChunkPos center, int radius, T value) {
        tickets.remove(new Ticket<>(type, center, radius, value));
    }
    /** A player moved: the chunks round them are made (the stand-in tracks nothing else). */
    public void m_8385_(ServerPlayer player) {
        int cx = player.m_146903_() >> 4, cz = player.m_146907_() >> 4;
        for (int dx = -ServerLevel.PLAYER_CHUNK_RADIUS; dx <= ServerLevel.PLAYER_CHUNK_RADIUS; dx++)
            for (int dz = -ServerLevel.PLAYER_CHUNK_RADIUS; dz <= ServerLevel.PLAYER_CHUNK_RADIUS; dz++) level.m_6325_(cx + dx, cz + dz);
    }

    public record Ticket<T>(TicketType<T> type, ChunkPos center, int radius, T value) {
        @Override public boolean equals(Object o) {
            return o instanceof Ticket<?> t && t.type == type && t.center.equals(center) && t.radius == radius && Objects.equals(t.value, value);
        }
        @Override public int hashCode() { return Objects.hash(type, center, radius, value); }
    }
}
