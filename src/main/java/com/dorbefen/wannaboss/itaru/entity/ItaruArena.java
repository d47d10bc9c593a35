package com.dorbefen.wannaboss.itaru.entity;

import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.arena.ArenaType;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.sequence.PlayerSequences;
import com.dorbefen.wannaboss.itaru.block.ItaruBlocks;
import com.dorbefen.wannaboss.itaru.block.LotusBasinBlock;
import com.dorbefen.wannaboss.itaru.item.VeilOfAsh;
import com.dorbefen.wannaboss.itaru.worldgen.CrowsRestLayout;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Itaru's arena type: summoning him into an arena, rewards on victory,
 * spending or returning offerings, and clean-up when players leave.
 */
public final class ItaruArena implements ArenaType {

    /**
     * Has no fields, so this one shared instance serves every Itaru arena.
     */
    public static final ItaruArena INSTANCE = new ItaruArena();

    private ItaruArena() {}

    @Override
    public ResourceLocation id() {
        return ItaruEntity.TYPE;
    }

    @Override
    public long cooldownTicks() {
        // 24000 ticks is 20 minutes at 20 ticks per second.
        return CoreConfig.safe(CoreConfig.HIDEOUT_COOLDOWN_TICKS, 24000);
    }

    // ---- lifecycle ---------------------------------------------------------

    @Override
    public void onVictory(ServerLevel level, ArenaInstance a) {
        ArenaManager mgr = ArenaManager.get(level);
        // Every participant is rewarded before the offerings are spent.
        for (ServerPlayer p : mgr.participants(level, a)) {
            ItaruHooks.grantRewards(level, a, p);
        }
        // Only a non-ad-hoc arena spends its offerings.
        if (!a.adHoc()) {
            ItaruHooks.spendOfferings(level, a);
        }
    }

    @Override
    public void onReset(ServerLevel level, ArenaInstance a) {
        // Player sequences in this arena are ended before the offerings are handed back.
        PlayerSequences.endAllIn(a.id, PlayerSequences.EndReason.RESET);
        // A reset hands the offerings of a non-ad-hoc arena back.
        if (!a.adHoc()) {
            ItaruHooks.returnOfferings(level, a);
        }
    }

    @Override
    public void onLeave(ServerLevel level, ArenaInstance a, ServerPlayer p) {
        // Leaving always clears VeilOfAsh from that player, whatever the arena's state.
        VeilOfAsh.clear(p);
    }

    // ---- summoning ---------------------------------------------------------

    /** Build a hideout def at a world position, facing along the given rotation. */
    public static ArenaDef hideoutDef(BlockPos origin, Rotation rot) {
        // Yaw comes from the rotation's ordinal: NONE gives 0°, CLOCKWISE_90 90°, CLOCKWISE_180
        // 180°, COUNTERCLOCKWISE_90 270°.
        return new ArenaDef(ItaruEntity.TYPE, origin, 26, 34, rot.ordinal() * 90F);
    }

    /**
     * Summon Itaru into a def. Returns the new boss, or null with a reason
     * appended to {@code whyNot}.
     *
     * @param adHoc the arena is ad hoc: lit basins are placed and offerings
     *              are neither spent nor returned
     */
    @Nullable
    public static ItaruEntity summon(ServerLevel level, ArenaDef def, boolean adHoc,
                                     StringBuilder whyNot) {
        return summon(level, def, adHoc, whyNot, List.of());
    }

    /**
     * Summon Itaru into a def and pull the given players into the same fight.
     *
     * @param also players to join as participants
     */
    @Nullable
    public static ItaruEntity summon(ServerLevel level, ArenaDef def, boolean adHoc,
                                     StringBuilder whyNot, Collection<ServerPlayer> also) {
        // A plain summon is never a battle and never reuses an existing Itaru.
        return summon(level, def, adHoc, false, whyNot, also);
    }

    /** Summon Itaru as an ad-hoc battle arena fight. */
    @Nullable
    public static ItaruEntity summonBattle(ServerLevel level, ArenaDef def, StringBuilder whyNot) {
        // Battle summons are always ad hoc and take the manager's battle arena instead of
        // getOrCreate.
        return summon(level, def, true, true, null, whyNot, List.of());
    }

    /** Like {@link #summonBattle(ServerLevel, ArenaDef, StringBuilder)}, reusing an existing Itaru. */
    @Nullable
    public static ItaruEntity summonBattle(ServerLevel level, ArenaDef def,
                                           ItaruEntity self, StringBuilder whyNot) {
        return summon(level, def, true, true, self, whyNot, List.of());
    }

    @Nullable
    public static ItaruEntity summon(ServerLevel level, ArenaDef def, boolean adHoc,
                                     boolean battle, StringBuilder whyNot,
                                     Collection<ServerPlayer> also) {
        return summon(level, def, adHoc, battle, null, whyNot, also);
    }

    @Nullable
    private static ItaruEntity summon(ServerLevel level, ArenaDef def, boolean adHoc,
                                      boolean battle, @Nullable ItaruEntity self,
                                      StringBuilder whyNot, Collection<ServerPlayer> also) {
        ArenaManager mgr = ArenaManager.get(level);

        ArenaInstance a = battle ? mgr.battleArena(def) : mgr.getOrCreate(def);
        // Refused before any flag is set, so a sealed arena is left exactly as it was.
        if (a.state().sealed()) {
            whyNot.append("A fight is already under way here.");
            return null;
        }
        // This only ever sets ad hoc; an arena already marked ad hoc stays so for a later summon
        // that is not.
        if (adHoc) a.setAdHoc(true);
        a.setBattle(battle);

        ItaruEntity itaru = self != null ? self
                : ItaruEntities.ITARU.get().m_20615_(level);
        // Both failures return null and leave their reason in whyNot; why() turns it into a chat
        // component.
        if (itaru == null) {
            whyNot.append("Could not create Itaru.");
            return null;
        }
        itaru.setFlag(32, battle);
        // Battles start at the centre; otherwise at the origin, six blocks in when ad hoc.
        Vec3 at = battle ? def.centerVec() : def.toWorld(0, 0, adHoc ? +6 : 0);
        // Height always comes from floorY, not from the computed point.
        itaru.m_7678_(at.f_82479_, def.floorY(), at.f_82481_, def.facingYaw(), 0);
        itaru.setYawInstant(def.facingYaw());
        itaru.hideUntilGathered();

        // A reused Itaru is already in the level.
        if (self == null) level.m_7967_(itaru);
        if (battle) {
            CoreFx.play(level, "itaru:crow_burst",
                    new Vec3(at.f_82479_, def.floorY() + 1.1, at.f_82481_));
        }

        // The run id comes from begin, so binding the boss has to follow it.
        UUID run = mgr.begin(level, a, itaru);
        itaru.bindArena(a.id, run);

        // Join the extra players who are alive, not spectating and not in yet.
        for (ServerPlayer p : also) {
            if (p.m_6084_() && !p.m_5833_() && !a.isParticipant(p.m_20148_())) {
                mgr.join(level, a, p, false);
            }
        }

        // Basins go in after the joins, and scaling below reads the party after the extra players
        // have joined, so they count.
        if (adHoc) placeBasins(level, a);

        // Scale to the party size, at least one.
        itaru.prepareForFight(Math.max(1, a.participants().size()));
        itaru.beginIntro();
        return itaru;
    }

    /** Lit temporary basins at the layout marks, skipping existing basins and blocked spots. */
    private static void placeBasins(ServerLevel level, ArenaInstance a) {
        BlockState lit = ItaruBlocks.LOTUS_BASIN.get().m_49966_().m_61124_(LotusBasinBlock.LIT, true);
        for (int[] b : CrowsRestLayout.BASINS) {
            // Each mark is a local x, z pair; the y passed to toWorld is discarded, and the basin
            // sits one block below floorY.
            Vec3 top = a.def.toWorld(b[0], -1, b[1]);
            BlockPos pos = BlockPos.m_274561_(top.f_82479_, a.def.floorY() - 1, top.f_82481_);
            if (level.m_8055_(pos).m_60713_(ItaruBlocks.LOTUS_BASIN.get())) continue;
            if (!level.m_8055_(pos.m_7494_()).m_60795_()) continue;
            a.setTemporaryBlock(level, pos, lit);
        }
    }

    public static Component why(StringBuilder sb) {
        // Wraps all collected reasons as one literal component.
        return Component.m_237113_(sb.toString());
    }
}
