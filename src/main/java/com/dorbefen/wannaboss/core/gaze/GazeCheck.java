/*
 * Tallies, per player, how often the player's look falls inside a cone aimed at a point and
 * reaches it with no block in between, then turns the tallies into caught or not results. Callers
 * run sample repeatedly and mark hits with noteAttack, then call resolve. Players over LAG_MS wait
 * in pending and are judged one by one in later resolvePending calls. All three collections
 * persist until reset.
 */
package com.dorbefen.wannaboss.core.gaze;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class GazeCheck {

    public static final int LAG_MS = 600;
    public static final int MAX_DEFER = 40;

    /**
     * Per player, index 0 counts samples that met the eyes and index 1 counts all samples taken.
     */
    private final Map<UUID, int[]> samples = new HashMap<>();
    private final Set<UUID> attacked = new HashSet<>();
    /**
     * The number of resolvePending calls left before a deferred player is dropped unjudged,
     * starting at MAX_DEFER.
     */
    private final Map<UUID, Integer> pending = new HashMap<>();
    private final double coneCos;
    private final float ratio;

    public GazeCheck(float coneDeg, float ratio) {
        this.coneCos = Math.cos(Math.toRadians(coneDeg));
        this.ratio = ratio;
    }

    public void reset() {
        samples.clear();
        attacked.clear();
        pending.clear();
    }

    public static boolean meetsEyes(ServerPlayer p, Vec3 eyes, double coneCos) {
        Vec3 from = p.m_146892_();
        Vec3 to = eyes.m_82546_(from);
        double len = to.m_82553_();
        // When the player's point is within 0.001 of the target there is no direction, so it
        // counts as meeting.
        if (len < 0.001) return true;
        Vec3 look = p.m_20252_(1f);
        // Dividing the dot product by the distance gives the angle's cosine for a unit look
        // vector; e.g. a 30-degree cone has coneCos about 0.866.
        if (look.m_82526_(to) / len < coneCos) return false;
        return clearLine(p.m_9236_(), from, eyes, p);
    }

    public static boolean clearLine(Level level, Vec3 from, Vec3 to, ServerPlayer p) {
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    public void sample(Vec3 eyes, Collection<ServerPlayer> players, Predicate<ServerPlayer> immune) {
        for (ServerPlayer p : players) {
            if (!p.m_6084_() || p.m_5833_() || immune.test(p)) continue;
            // laggy players are judged later instead of sampled now
            if (p.f_8943_ > LAG_MS) {
                // putIfAbsent keeps an existing countdown from restarting on every sample.
                pending.putIfAbsent(p.m_20148_(), MAX_DEFER);
                continue;
            }
            int[] s = samples.computeIfAbsent(p.m_20148_(), k -> new int[2]);
            s[1]++;
            if (meetsEyes(p, eyes, coneCos)) s[0]++;
        }
    }

    public void noteAttack(UUID player) { attacked.add(player); }

    public record Result(UUID player, boolean caught, float ratio) {}

    public List<Result> resolve() {
        List<Result> out = new ArrayList<>();
        for (var e : samples.entrySet()) {
            int[] s = e.getValue();
            float r = s[1] == 0 ? 0f : (float) s[0] / s[1];
            // E.g. 3 hits in 5 samples gives 0.6, which is caught at ratio 0.5; a noted attack
            // catches regardless of the ratio.
            boolean caught = attacked.contains(e.getKey()) || (s[1] > 0 && r >= ratio);
            out.add(new Result(e.getKey(), caught, r));
            pending.remove(e.getKey());
        }
        for (UUID a : attacked) {
            // Attacked players who were never sampled are reported caught with ratio 1.
            if (!samples.containsKey(a)) { out.add(new Result(a, true, 1f)); pending.remove(a); }
        }
        return out;
    }

    public List<Result> resolvePending(Vec3 eyes, Collection<ServerPlayer> players,
                                       Predicate<ServerPlayer> immune) {
        if (pending.isEmpty()) return List.of();
        List<Result> out = new ArrayList<>();
        for (ServerPlayer p : players) {
            Integer left = pending.get(p.m_20148_());
            if (left == null) continue;
            if (!p.m_6084_() || immune.test(p)) { pending.remove(p.m_20148_()); continue; }
            // A deferred player whose lag has dropped is judged on a single look rather than a
            // ratio, reported as 1 or 0.
            if (p.f_8943_ <= LAG_MS) {
                boolean caught = attacked.contains(p.m_20148_()) || meetsEyes(p, eyes, coneCos);
                out.add(new Result(p.m_20148_(), caught, caught ? 1f : 0f));
                pending.remove(p.m_20148_());
            } else if (left <= 1) {
                pending.remove(p.m_20148_());
            } else {
                pending.put(p.m_20148_(), left - 1);
            }
        }
        // Deferred players absent from this call's collection are dropped.
        pending.keySet().removeIf(id -> players.stream().noneMatch(pl -> pl.m_20148_().equals(id)));
        return out;
    }

    public boolean hasPending() { return !pending.isEmpty(); }

    public float ratioOf(UUID player) {
        int[] s = samples.get(player);
        // -1 marks a player with no samples, kept apart from a real ratio of 0.
        return s == null || s[1] == 0 ? -1f : (float) s[0] / s[1];
    }
}
