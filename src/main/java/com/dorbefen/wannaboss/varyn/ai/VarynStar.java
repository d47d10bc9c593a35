/*
 * Runs the shielded star phase of the boss fight. begin sizes the blow target from the participant
 * count and sends shards drifting from the boss toward ground spots around the arena centre. A
 * shard that touches a player makes them starlit for STARLIT_TICKS and queues a replacement shard.
 * hurt counts blows only from starlit participants, at most one per player every 10 ticks, and
 * either breaks the star or reports its remaining health. tick spawns due replacements, drops
 * removed shards and pulses the glow, and end clears all per-player state.
 */
package com.dorbefen.wannaboss.varyn.ai;

import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.realm.SafeGround;
import com.dorbefen.wannaboss.varyn.entity.VarynEntities;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynProps;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The star phase: the boss is shielded, and only players touched by one of the
 * drifting {@link VarynProps.Shard shards} can land counted blows on it. The
 * number of blows needed grows with every extra participant.
 */
public final class VarynStar {

    /** A shard's touch marks a player starlit for this many ticks. */
    public static final int STARLIT_TICKS = 160;

    private final VarynEntity boss;
    private boolean active;
    private int hits;
    private int required;
    /**
     * Player UUID to the game tick at which their starlight ends; lastBlow holds the tick of each
     * player's last counted blow, and respawns holds the ticks at which replacement shards are
     * due.
     */
    private final Map<UUID, Long> starlitUntil = new HashMap<>();
    private final Map<UUID, Long> lastBlow = new HashMap<>();
    private final List<VarynProps.Shard> shards = new ArrayList<>();
    private final List<Long> respawns = new ArrayList<>();

    public VarynStar(VarynEntity boss) {
        this.boss = boss;
    }

    public boolean active() {
        return active;
    }

    public int hits() {
        return hits;
    }

    public int required() {
        return required;
    }

    /** Whether this player currently carries starlight and can reach the Star. */
    public boolean starlit(UUID player, long now) {
        Long u = starlitUntil.get(player);
        // The end tick is exclusive: a touch at tick 1000 keeps the player starlit through tick
        // 1159 but not at 1160.
        return u != null && now < u;
    }

    // ---- Phase ----------------------------------------------------------

    public void begin(ServerLevel sl, ArenaInstance a, long now) {
        active = true;
        hits = 0;
        int players = ArenaManager.get(sl).participants(sl, a).size();
        // Each participant beyond the first adds two blows. Three players need 6 + 4 = 10, and an
        // empty participant list still needs 6 because of the max.
        required = 6 + 2 * Math.max(0, players - 1);
        boss.setVis(2, true);
        // Set the islands drifting before the first shards spawn.
        boss.field.driftIslands(sl, a);
        // One shard per participant on top of a base of three. Three players get 5 shards, whose
        // base angles are 72 degrees apart, starting at 20.
        int n = 3 + Math.max(0, players - 1);
        for (int i = 0; i < n; i++) {
            spawnShard(sl, a, i * (360.0 / n) + 20);
        }
        boss.fs().set("v.star", 1.6f, 10);
    }

    private void spawnShard(ServerLevel sl, ArenaInstance a, double angleDeg) {
        Vec3 c = a.def.centerVec();
        // A random offset scaled by 30 degrees is added to the base angle, and the radius is 14
        // plus a random amount scaled by 5, so shards land in a ring around the centre.
        double ang = Math.toRadians(angleDeg + sl.f_46441_.m_188500_() * 30);
        double r = 14 + sl.f_46441_.m_188500_() * 5;
        Vec3 want = new Vec3(c.f_82479_ + Math.cos(ang) * r, a.def.floorY(), c.f_82481_ + Math.sin(ang) * r);
        Vec3 spot = SafeGround.nearest(sl, want, 4, 2, 2, p -> true);
        // If no safe ground is found near the wanted point, the shard goes 8 blocks from the
        // centre at floor height on the same angle, with no further check.
        if (spot == null) spot = new Vec3(c.f_82479_ + Math.cos(ang) * 8, a.def.floorY(), c.f_82481_ + Math.sin(ang) * 8);
        VarynProps.Shard s = VarynEntities.SHARD.get().m_20615_(sl);
        // When the entity cannot be created, no shard is tracked, so no touch can ever queue a
        // replacement for it.
        if (s == null) return;
        s.bindArena(boss.arenaId(), boss.runId());
        Vec3 from = boss.m_20182_().m_82520_(0, 2, 0);
        // The shard drifts from two blocks above the boss to one block above the chosen spot, with
        // 40 as the duration argument, and calls onTouch when it reaches a player.
        s.drift(from, spot.m_82520_(0, 1, 0), 40, p -> onTouch(sl, p));
        sl.m_7967_(s);
        shards.add(s);
    }

    /**
     * A shard touches a player: the player turns starlit for a while and a
     * replacement shard is queued.
     */
    private void onTouch(ServerLevel sl, ServerPlayer p) {
        boss.trace("starlit: " + p.m_36316_().getName());
        long now = sl.m_46467_();
        // A second touch overwrites the end tick, so starlight is refreshed rather than stacked.
        starlitUntil.put(p.m_20148_(), now + STARLIT_TICKS);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19619_, STARLIT_TICKS, 0, false, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, STARLIT_TICKS, 0, false, false, true));
        VarynSounds.play(sl, p.m_20185_(), p.m_20186_(), p.m_20189_(), "starlit", SoundSource.PLAYERS, 1.4f, 1f);
        CoreFx.play(sl, "varyn:starlit", p.m_20182_().m_82520_(0, 1, 0));
        // Each touch queues one replacement 100 ticks later, and tick spawns it at a fully random
        // angle.
        respawns.add(now + 100);
    }

    // ---- Hits -----------------------------------------------------------

    /** Returns true when the blow lands on the Star. */
    public boolean hurt(DamageSource source, float amount) {
        if (!(boss.m_9236_() instanceof ServerLevel sl) || !active) {
            return false;
        }
        ServerPlayer p = attributed(source);
        ArenaInstance a = boss.arena();
        // Blows from non-players, from owned entities whose owner is not a ServerPlayer, or from
        // non-participants return false without any shield effect.
        if (p == null || a == null || !a.isParticipant(p.m_20148_())) return false;
        long now = sl.m_46467_();
        if (!starlit(p.m_20148_(), now)) {
            // The shield turns the blow aside.
            boss.trace("shield turns a blow aside");
            // The shield sound plays only on ticks divisible by 4, which limits repeats under
            // rapid blows, while the visual effect plays on every turned blow.
            if (now % 4 == 0) {
                VarynSounds.play(sl, boss.m_20185_(), boss.m_20186_() + 1.8, boss.m_20189_(), "shield", SoundSource.HOSTILE, 1.1f, 1f);
            }
            CoreFx.play(sl, "varyn:shield", boss.m_20182_().m_82520_(0, 1.8, 0));
            return false;
        }
        // At most one counted blow per player every 10 ticks.
        Long last = lastBlow.get(p.m_20148_());
        // Only counted blows update the timestamp. A blow counted at tick 100 makes one at 105
        // return false, and one at 110 counts again.
        if (last != null && now - last < 10) return false;
        lastBlow.put(p.m_20148_(), now);
        hits++;
        boss.trace("starlit blow " + hits + "/" + required + " by " + p.m_36316_().getName());
        CoreFx.play(sl, "varyn:star_hit", boss.m_20182_().m_82520_(0, 2, 0));
        // Pitch rises by 0.03 per counted hit, so the tenth hit plays at 1.2.
        VarynSounds.play(sl, boss.m_20185_(), boss.m_20186_() + 2, boss.m_20189_(), "star_hit", SoundSource.HOSTILE, 1.6f, 0.9f + hits * 0.03f);
        boss.field.pullBack(sl, a, p.m_20182_());
        boss.playClipOverlayFlinch();
        if (hits >= required) {
            boss.starBreak(source);
        } else {
            // The value shrinks linearly as hits accumulate. With 10 required and 5 landed it is
            // 0.08 × 0.5 = 0.04.
            boss.starHealth(0.08f * (1f - (float) hits / required));
        }
        return true;
    }

    private static ServerPlayer attributed(DamageSource source) {
        Entity e = source.m_7639_();
        if (e instanceof ServerPlayer p) return p;
        if (e instanceof OwnableEntity o
                && o.m_269323_() instanceof ServerPlayer p2) return p2;
        return null;
    }

    // ---- Tick -----------------------------------------------------------

    public void tick(ServerLevel sl, ArenaInstance a, long now) {
        if (!active) return;
        // Entries are removed through the iterator because removing them from the list inside the
        // loop would break the iteration.
        var it = respawns.iterator();
        while (it.hasNext()) {
            long due = it.next();
            if (now >= due) {
                it.remove();
                spawnShard(sl, a, sl.f_46441_.m_188500_() * 360);
            }
        }
        // Drop references to shards that have been removed.
        shards.removeIf(Entity::m_213877_);
        // Let the Star's glow pulse.
        boss.fs().set("v.star", 1.6f + 0.2f * (float) Math.sin(now * 0.2), 2);
    }

    /**
     * hits and required are left as they are, so they still report the final count after the phase
     * ends. The per-player maps are cleared so that a later begin starts fresh.
     */
    public void end(ServerLevel sl) {
        active = false;
        for (VarynProps.Shard s : shards) {
            s.m_146870_();
        }
        shards.clear();
        respawns.clear();
        starlitUntil.clear();
        lastBlow.clear();
        boss.setVis(2, false);
    }
}
