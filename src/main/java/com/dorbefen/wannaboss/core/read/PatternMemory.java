package com.dorbefen.wannaboss.core.read;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * A per-player ring of recent action tokens with a tick-based decay: a token older
 * than {@code decayTicks} no longer counts.
 * <p>
 * Tokens are caller-composed strings, so the memory never needs to know about
 * items or slots.
 */
public final class PatternMemory {

    public static final int CAPACITY = 16;

    private static final class Ring {
        final String[] tokens = new String[CAPACITY];
        final long[] ticks = new long[CAPACITY];
        int head;
        int size;
        /**
         * Starts far in the past so the first cooldown check passes. It is halved so that now -
         * lastRead cannot overflow the way it would with Long.MIN_VALUE.
         */
        long lastRead = Long.MIN_VALUE / 2; // for the cooldown
    }

    private final Map<UUID, Ring> rings = new HashMap<>();
    /**
     * A token counts while now - tick <= decayTicks. For example, decayTicks 100 keeps a token
     * recorded at tick 50 through tick 150.
     */
    private final int decayTicks;

    public PatternMemory(int decayTicks) {
        this.decayTicks = decayTicks;
    }

    /** Records one observed action token. */
    public void record(UUID player, String token, long now) {
        Ring r = rings.computeIfAbsent(player, k -> new Ring());
        r.tokens[r.head] = token;
        r.ticks[r.head] = now;
        // head always points at the next write slot. After 16 records, the oldest entry is
        // overwritten.
        r.head = (r.head + 1) % CAPACITY;
        r.size = Math.min(CAPACITY, r.size + 1);
    }

    /**
     * Returns a token that repeated at least {@code threshold} times within the last
     * {@code window} {@link #record(UUID, String, long) observations} (and is still
     * within the decay window), or {@code null}.
     * <p>
     * {@code cooldownTicks} is the minimum number of ticks since the last
     * {@link #consume(UUID, long)} before another token can be returned.
     */
    @Nullable
    public String repeated(UUID player, long now, int window, int threshold, int cooldownTicks) {
        Ring r = rings.get(player);
        if (r == null || r.size == 0) return null;
        if (now - r.lastRead < cooldownTicks) return null; // still cooling down
        // The scan covers at most the last window entries and never more than are stored.
        int considered = Math.min(window, r.size);
        String[] last = new String[considered];
        int n = 0;
        for (int i = 1; i <= r.size && n < considered; i++) {
            // i = 1 is the newest entry. floorMod keeps the index non-negative; for example, head
            // 0 with i = 1 gives 15.
            int idx = Math.floorMod(r.head - i, CAPACITY);
            // The early break assumes record() was called with non-decreasing ticks.
            if (now - r.ticks[idx] > decayTicks) break; // expired — older tokens expired too
            last[n++] = r.tokens[idx];
        }
        // Fewer live tokens than threshold cannot contain threshold repeats.
        if (n < threshold) return null;
        // Entries are scanned newest first, so when several tokens qualify the most recent wins.
        // With n at most 16, the quadratic count stays small.
        for (int i = 0; i < n; i++) {
            int count = 0;
            for (int j = 0; j < n; j++) if (last[i].equals(last[j])) count++;
            if (count >= threshold) return last[i];
        }
        return null;
    }

    /** How many of the player's unexpired observations equal {@code token}. */
    public int count(UUID player, String token, long now) {
        Ring r = rings.get(player);
        if (r == null) return 0;
        int c = 0;
        for (int i = 1; i <= r.size; i++) {
            int idx = Math.floorMod(r.head - i, CAPACITY);
            if (now - r.ticks[idx] > decayTicks) break;
            if (token.equals(r.tokens[idx])) c++;
        }
        return c;
    }

    /** Empties a player's memory and restarts its cooldown (call after adapting). */
    public void consume(UUID player, long now) {
        // Creates a ring if none exists, so the cooldown also applies to a player with no records
        // yet. Old tokens stay in the arrays but become unreachable once size is 0.
        Ring r = rings.computeIfAbsent(player, k -> new Ring());
        r.size = 0;
        r.head = 0;
        r.lastRead = now;
    }

    public void forget(UUID player) {
        rings.remove(player);
    }

    public void clear() {
        rings.clear();
    }
}
