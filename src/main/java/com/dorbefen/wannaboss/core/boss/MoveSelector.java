package com.dorbefen.wannaboss.core.boss;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the next move with PACING, not flat roulette. Three laws shape every
 * pick:
 *
 * <ol>
 *   <li><b>Anti-repeat</b> - a move that just fired is nearly unpickable,
 *       the ones before it less so.</li>
 *   <li><b>The song</b> - a CHORUS (big spectacle) is only urgent once a few
 *       VERSES have run; it is then strongly favoured, and the number of verses
 *       before the next chorus varies.</li>
 *   <li><b>Role weights</b> - a BRIDGE is rare until several picks have passed
 *       since the last one; VERSES carry the fight between choruses.</li>
 * </ol>
 *
 * Only moves whose cooldown is up are weighed. {@link #clear()} wipes the
 * anti-repeat memory on a fresh fight.
 */
public final class MoveSelector {

    private final List<Move<?>> moves = new ArrayList<>();
    private final Map<String, Long> readyAt = new HashMap<>();
    /** Recent pick ids, newest first - the anti-repeat memory. */
    private final Deque<String> history = new ArrayDeque<>();
    /** Verses since the last chorus. */
    private int versesSinceChorus;
    /** How many verses this song takes before the next chorus arrives. */
    private int versesBeforeChorus = 3;
    /** Picks since the last bridge. */
    private int picksSinceBridge;
    /** First pick of the song is a verse when one is available. */
    private boolean openingVerse = true;

    public void add(Move<?> m) { moves.add(m); }

    public List<Move<?>> moves() { return moves; }

    public Move<?> byId(String id) {
        for (Move<?> m : moves) {
            if (m.id.equals(id)) return m;
        }
        return null;
    }

    public boolean ready(Move<?> m, long now) {
        return now >= readyAt.getOrDefault(m.id, 0L);
    }

    /** Clear this move's cooldown so it is ready immediately. */
    public void resetCooldown(String id) { readyAt.remove(id); }

    /** Keep this move out of the roulette for at least the next so many
     *  ticks; a longer pending cooldown is kept. */
    public void delay(String id, long now, int ticks) {
        readyAt.put(id, Math.max(readyAt.getOrDefault(id, 0L), now + ticks));
    }

    /** Reset live pacing state (call on a fresh encounter so no pattern
     *  carries over). */
    public void clear() {
        // versesBeforeChorus keeps its current value.
        readyAt.clear();
        history.clear();
        versesSinceChorus = 0;
        picksSinceBridge = 0;
        openingVerse = true;
    }

    /** Begin a fresh SONG: no verse-chorus debt carries over, and the song
     *  opens on a verse - without clearing the anti-repeat memory, so the
     *  fresh song doesn't recycle the last round's moves. */
    public void restartSong() {
        versesSinceChorus = 0;
        // Two verses here against three at construction. After each chorus the count is 2 or 3 at
        // random.
        versesBeforeChorus = 2;
        openingVerse = true;
    }

    /** Pick the next move under the pacing laws. Null = nothing ready/allowed. */
    public Move<?> pick(MoveContext ctx) {
        // a chorus is urgent once the song's verses have run
        boolean chorusDue = versesSinceChorus >= versesBeforeChorus;
        List<Move<?>> cand = new ArrayList<>();
        List<Float> w = new ArrayList<>();
        boolean anyChorus = false;
        for (Move<?> m : moves) {
            if (!ready(m, ctx.now) || !m.canStart(ctx)) continue;
            float wt = m.weight(ctx);
            if (wt <= 0) continue;
            // the song opens on a verse
            if (openingVerse && m.role() != Move.Role.VERSE) continue;
            if (m.role() == Move.Role.CHORUS) anyChorus = true;
            cand.add(m);
            w.add(wt);
        }
        if (cand.isEmpty()) {
            // no verse ready for the opening: fall back to any ready move
            // rather than idle
            if (openingVerse) { openingVerse = false; return pick(ctx); }
            return null;
        }

        float total = 0;
        for (int i = 0; i < cand.size(); i++) {
            Move<?> m = cand.get(i);
            float wt = w.get(i);
            switch (m.role()) {
                // Once due, a chorus weighs 50 times more than before (6 against 0.12). Verses
                // drop to 5% only when a chorus is a candidate, so the fight never stalls waiting
                // for one.
                case CHORUS -> wt *= chorusDue ? 6.0f : 0.12f;   // a chorus comes up when its time comes
                case VERSE -> wt *= (chorusDue && anyChorus) ? 0.05f : 1.0f; // hold the verses for the chorus
                // More than 5 means at least six picks since the last bridge, or since clear.
                case BRIDGE -> wt *= picksSinceBridge > 5 ? 1.5f : 0.15f; // save it for a real pause
                default -> {}                                       // other roles keep their intrinsic weight
            }
            // anti-repeat: hardest on the most recent
            int idx = 0;
            for (String h : history) {
                if (h.equals(m.id)) {
                    // Penalties multiply for every slot holding this id: newest 0.04, next 0.35,
                    // older two 0.7. Slots 0 and 2 give 0.04 * 0.7 = 0.028.
                    wt *= idx == 0 ? 0.04f : (idx == 1 ? 0.35f : 0.7f);
                }
                idx++;
            }
            w.set(i, wt);
            total += wt;
        }

        if (total <= 0) return null;
        // r falls in [0, total), and each candidate takes a share equal to its weight. The final
        // return covers float rounding that leaves r just above zero.
        float r = ctx.random.m_188501_() * total;
        for (int i = 0; i < cand.size(); i++) {
            r -= w.get(i);
            if (r <= 0) return cand.get(i);
        }
        return cand.get(cand.size() - 1);
    }

    /** Record that a move just started: cooldown, anti-repeat memory,
     *  and verse-chorus accounting. Call after the pick fires. */
    public void onStarted(Move<?> m, MoveContext ctx, double cooldownMul) {
        // Example: a base of 100 ticks at a multiplier of 0.8 makes the move ready at now + 80.
        readyAt.put(m.id, ctx.now + Math.round(m.baseCooldown() * cooldownMul));
        // Only the four newest picks are kept, matching the four penalty slots.
        history.addFirst(m.id);
        while (history.size() > 4) history.removeLast();
        // any real pick closes the opening verse
        picksSinceBridge++;
        openingVerse = false;
        switch (m.role()) {
            case CHORUS -> { versesSinceChorus = 0; versesBeforeChorus = 2 + ctx.random.m_188503_(2); }
            case VERSE -> versesSinceChorus++;
            case BRIDGE -> picksSinceBridge = 0;
            default -> {}
        }
    }
}
