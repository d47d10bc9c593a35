package com.dorbefen.wannaboss.varyn.realm;

import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.damage.CoreDamage;
import com.dorbefen.wannaboss.core.realm.RealmService;
import com.dorbefen.wannaboss.core.realm.SafeGround;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Within-fight LIVES. Step into the void mid-fight and Lume catches you: a
 * recall to the rim, with a short grace to reorient (and an arena-recall nip
 * to make it mean something). The number of catches is keyed to the preset
 * difficulty: Normal 3, Hard 2, Legendary 1; once they are spent, the void
 * kills. Counts per fight run, not per loss.
 */
@Mod.EventBusSubscriber(modid = "wannaboss")
public final class VoidCatches {
    public static final ResourceKey<DamageType> VOID = CoreDamage.key("false_sky_void");
    /** Grace after a catch: you stand reoriented, not falling. */
    public static final int GRACE_TICKS = 30;

    /**
     * Keyed by run id plus player UUID, so a new run starts every player at zero. Keys are never
     * removed one by one; clearSlot only drops them all at once.
     */
    private static final Map<String, Integer> USED = new HashMap<>();        // runId/player -> catches used
    private static final Map<UUID, Long> GRACE = new HashMap<>();            // player -> grace end tick

    private VoidCatches() {}

    /** Catches this difficulty allows. The config overrides; -1 means "by preset". */
    public static int allowed() {
        // Any configured value of 0 or more wins, including 0, which means no catches at all. The
        // -1 default falls through to the preset.
        int v = CoreConfig.safe(CoreConfig.VOID_CATCHES, -1);
        if (v >= 0) return v;
        return switch (CoreConfig.preset()) {
            case NORMAL -> 3;
            case HARD -> 2;
            case LEGENDARY -> 1;
        };
    }

    public static int used(ArenaInstance a, UUID player) {
        return USED.getOrDefault(a.runId() + "/" + player, 0);
    }

    /**
     * With lives left and a live fight above: catch them at their nearest edge
     * of the same slot — found, not guessed: {@link SafeGround} walks back from
     * the rim toward centre until the ring really stands. Out of lives: the
     * void kills. Walking off mid-prep (or in creative): the false-sky recall.
     */
    static void handle(FalseSkyRealm realm, ServerLevel level, int slot, ServerPlayer p) {
        ArenaInstance a = ArenaManager.get(level).atCenter(realm.slotCenter(slot));
        // A missing arena, a fight not yet sealed, or a player not taking part all count as not
        // fighting, and no life is spent.
        boolean fighting = a != null && a.state().sealed() && a.isParticipant(p.m_20148_());
        if (p.m_7500_() || !fighting) {
            // Prep falls don't spend lives: prep is cheap and the death system
            // stays out of a duel that hasn't started.
            RealmService.teleport(p, level, realm.arrival(slot), realm.arrivalYaw(), 0);
            p.m_5661_(Component.m_237115_("message.wannaboss.void.not_yet")
                    .m_130938_(s -> s.m_178520_(0x8FB4FF)), true);
            VarynSounds.play(level, p.m_20185_(), p.m_20186_(), p.m_20189_(), "starlit", SoundSource.PLAYERS, 1, 0.7f);
            return;
        }

        String key = a.runId() + "/" + p.m_20148_();
        int used = USED.getOrDefault(key, 0);
        int allowed = allowed();
        // With allowed at 0, every fall during a sealed fight goes straight to the kill branch.
        if (used < allowed) {
            USED.put(key, used + 1);
            Vec3 to = edgeLanding(level, realm, slot, p);
            RealmService.teleport(p, level, to, p.m_146908_(), 20);
            // A retrievable nip — the arena remembers even when it lets you up.
            float penalty = Math.min(p.m_21233_() * 0.15f, p.m_21223_() - 1);
            if (penalty > 0) p.m_6469_(CoreDamage.arenaRecall(level), penalty);
            // Grace ends 30 ticks after the current game time and overwrites any earlier end for
            // this player.
            GRACE.put(p.m_20148_(), level.m_46467_() + GRACE_TICKS);
            // Worked out from the count before this catch. With allowed 3 and used 2, left is 0,
            // so the red "last" message shows.
            int left = allowed - used - 1;
            p.m_5661_(Component.m_237110_(
                    left > 0 ? "message.wannaboss.void.caught" : "message.wannaboss.void.last", left)
                    .m_130940_(left > 0 ? ChatFormatting.AQUA : ChatFormatting.RED), true);
            VarynSounds.play(level, to.f_82479_, to.f_82480_, to.f_82481_, "current_step", SoundSource.PLAYERS, 1, 0.9f);
        } else {
            p.m_6469_(CoreDamage.source(level, VOID), Float.MAX_VALUE);
        }
    }

    /**
     * Nearest ground INWARD along the line from the player toward the slot
     * centre, probing from 29 blocks out (or the player's distance, if closer)
     * down to 6. Falls back to just above the centre when nothing stands.
     */
    static Vec3 edgeLanding(ServerLevel level, FalseSkyRealm realm, int slot, ServerPlayer p) {
        BlockPos c = realm.slotCenter(slot);
        // The offset is measured from the centre of the centre block, hence the +0.5.
        double dx = p.m_20185_() - (c.m_123341_() + 0.5), dz = p.m_20189_() - (c.m_123343_() + 0.5);
        // The 0.001 floor avoids dividing by zero when the player is exactly over the centre. Then
        // ux and uz are 0, so every probe lands on the centre.
        double d = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
        double ux = dx / d, uz = dz / d;
        int feet = c.m_123342_() + 1;
        // Probes step inward one block at a time. With d = 40, that is r = 29 down to 6, which is
        // 24 probes. With d under 6, the loop never runs and the centre fallback is used.
        for (double r = Math.min(29, d); r >= 6; r -= 1) {
            BlockPos probe = BlockPos.m_274561_(c.m_123341_() + 0.5 + ux * r, feet, c.m_123343_() + 0.5 + uz * r);
            Vec3 near = SafeGround.nearest(level, Vec3.m_82539_(probe), 3, 1, 1, b -> true);
            if (near != null) return near;
        }
        // The fallback is two blocks above the centre block, at its horizontal middle.
        return new Vec3(c.m_123341_() + 0.5, c.m_123342_() + 2, c.m_123343_() + 0.5);
    }

    /**
     * The slot argument is not read. Counts persist until the map passes 512 keys, and then all of
     * them are dropped.
     */
    public static void clearSlot(int slot) { if (USED.size() > 512) USED.clear(); }

    public static boolean inGrace(UUID player, long now) {
        Long until = GRACE.get(player);
        // Strict comparison: grace is already over on the tick equal to its stored end.
        return until != null && now < until;
    }

    /**
     * Grace is the whole reorientation: while it burns, ordinary hits don't
     * reach the player (invulnerability-bypassing damage and arena recalls
     * still bite). Only lives ever set this, so the map is small and only
     * scanned when non-empty.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || GRACE.isEmpty()) return;
        long now = p.m_9236_().m_46467_();
        if (!inGrace(p.m_20148_(), now)) return;
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        if (event.getSource().m_276093_(CoreDamage.ARENA_RECALL)) return;
        // Expired entries are drained only after a cancelled hit, so a lapsed entry stays until
        // the next one.
        event.setCanceled(true);
        // Drain expired entries (cheap: only lives write here).
        for (var it = GRACE.entrySet().iterator(); it.hasNext();)
            if (it.next().getValue() < now) it.remove();
    }
}
