package com.dorbefen.wannaboss.nyx.entity;

import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.arena.ArenaType;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.nyx.ritual.NyxRewards;
import com.dorbefen.wannaboss.nyx.ritual.VigilRitual;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

/**
 * Nyx's {@link ArenaType}: her identity, her victory/reset reactions, and the arena footprints she
 * is summoned into.
 *
 * <p>Non-ad-hoc arenas are Lantern-backed Vigil rites; ad-hoc arenas leave the Lantern alone.
 */
public final class NyxArena implements ArenaType {

    /**
     * The single shared instance. The constructor is private, so no other instances can exist.
     */
    public static final NyxArena INSTANCE = new NyxArena();

    private NyxArena() {
    }

    @Override
    public ResourceLocation id() {
        return NyxEntity.TYPE;
    }

    @Override
    public long cooldownTicks() {
        // 24_000 ticks is the fallback passed along with the configured Vigil cooldown.
        return CoreConfig.safe(CoreConfig.VIGIL_COOLDOWN_TICKS, 24_000);
    }

    @Override
    public void onVictory(ServerLevel level, ArenaInstance arena) {
        for (ServerPlayer winner : ArenaManager.get(level).participants(level, arena)) {
            NyxRewards.grant(winner);
        }
        // Every participant is rewarded, ad hoc or not. Only a Lantern-backed rite spends the
        // Lantern.
        if (!arena.adHoc()) {
            VigilRitual.spendLantern(level, arena);
        }
    }

    @Override
    public void onReset(ServerLevel level, ArenaInstance arena) {
        // This mirrors onVictory: an ad-hoc arena never touches the Lantern on reset either.
        if (!arena.adHoc()) {
            VigilRitual.returnLantern(level, arena);
        }
    }

    /** The shrine footprint at a placed structure's origin, for a given output rotation. */
    public static ArenaDef vigilDef(BlockPos origin, Rotation rotation) {
        // The rotation's ordinal times 90 gives the yaw. For example, the third constant (ordinal
        // 2) gives 180 degrees.
        return new ArenaDef(NyxEntity.TYPE, origin, 25, 30, rotation.ordinal() * 90f);
    }

    // ------------------------------------------------------------------ trial summon

    /**
     * Summon Nyx into an arena footprint, begin the run, and open the intro.
     *
     * @param def    where she stands
     * @param adHoc  {@code true} for an ad-hoc trial, {@code false} for the Lantern rite
     * @param why    receives the reason on failure
     * @return the spawned Nyx, or {@code null} if it could not start (fight already under way /
     *         entity could not be created)
     */
    @Nullable
    public static NyxEntity summon(ServerLevel level, ArenaDef def, boolean adHoc, StringBuilder why) {
        return summon(level, def, adHoc, false, why);
    }

    /** Summon a new Nyx for a battle, standing at the arena's centre. */
    @Nullable
    public static NyxEntity summonBattle(ServerLevel level, ArenaDef def, StringBuilder why) {
        return summon(level, def, true, true, null, why);
    }

    /** Start a battle with an existing Nyx instead of spawning a new one. */
    @Nullable
    public static NyxEntity summonBattle(ServerLevel level, ArenaDef def, NyxEntity self, StringBuilder why) {
        return summon(level, def, true, true, self, why);
    }

    @Nullable
    public static NyxEntity summon(ServerLevel level, ArenaDef def, boolean adHoc,
                                   boolean battle, StringBuilder why) {
        return summon(level, def, adHoc, battle, null, why);
    }

    @Nullable
    private static NyxEntity summon(ServerLevel level, ArenaDef def, boolean adHoc,
                                    boolean battle, @Nullable NyxEntity self, StringBuilder why) {
        ArenaManager manager = ArenaManager.get(level);
        // Battles take their arena from battleArena, while trials reuse or create the one for this
        // footprint.
        ArenaInstance arena = battle ? manager.battleArena(def) : manager.getOrCreate(def);
        // A sealed arena already has a run, so a second summon is refused before anything changes.
        if (arena.state().sealed()) {
            why.append("A fight is already under way here.");
            return null;
        }
        // This path only ever sets the ad-hoc flag and never clears it, so a non-ad-hoc call
        // leaves an earlier true in place.
        if (adHoc) {
            arena.setAdHoc(true);
        }
        arena.setBattle(battle);

        // A caller-supplied Nyx is reused as is and is not added to the level again.
        NyxEntity nyx = self != null ? self : NyxEntities.NYX.get().m_20615_(level);
        if (nyx == null) {
            why.append("Could not create Nyx.");
            return null;
        }
        // Flag 32 carries the battle choice onto Nyx.
        nyx.setFlag(32, battle);
        // Battle: arena centre at floor level; otherwise a fixed point in the footprint's local frame.
        Vec3 at = battle
                ? new Vec3(def.centerVec().f_82479_, def.floorY(), def.centerVec().f_82481_)
                : def.toWorld(0, 18, 7);
        // She faces opposite the footprint's facing. A facing of 90 puts her at 270. setYawInstant
        // applies it with no turn.
        nyx.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, def.facingYaw() + 180f, 0f);
        nyx.setYawInstant(def.facingYaw() + 180f);
        if (self == null) {
            level.m_7967_(nyx);
        }
        if (battle) {
            CoreFx.play(level, "nyx:moon_burst",
                    at.m_82520_(0, 1.6D, 0));
        }

        // The run id only exists after begin, so bindArena must follow it. Helpers copy this
        // binding when they spawn.
        UUID runId = manager.begin(level, arena, nyx);
        nyx.bindArena(arena.id, runId);
        // Scale the fight to the number of participants, at least one.
        nyx.prepareForFight(Math.max(1, arena.participants().size()));
        nyx.beginIntro();
        return nyx;
    }

    /**
     * Wraps the collected failure text as a literal chat component.
     */
    public static Component why(StringBuilder sb) {
        return Component.m_237113_(sb.toString());
    }
}
