/*
 * An arena mechanic that runs every fourth tick. It counts how long each player has stood on a lit
 * lotus basin, and once the count reaches 20 while the player carries black flame or seal, it
 * removes both, darkens that basin and schedules it to relight 500 ticks later. Basin changes go
 * through the arena's temporary-block tracking, and end relights every still-dark basin and
 * forgets all counters.
 */
package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.affliction.Afflictions;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.itaru.block.ItaruBlocks;
import com.dorbefen.wannaboss.itaru.block.LotusBasinBlock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Standing on a lit lotus basin cleanses seal and black flame, but the basin goes dark for a while
 * afterwards.
 */
public final class BasinWatcher implements Mechanic {

    private static final int STAND_TICKS = 20;
    private static final int DARK_TICKS = 500; // ~25s before a basin lights again
    private static final int STEP = 4;
    static final boolean TRACE = System.getProperty("wannaboss.capture") != null;

    private final Map<UUID, Integer> standing = new HashMap<>();
    private final Map<BlockPos, Long> relightAt = new HashMap<>();

    @Override
    public boolean tick(MoveContext ctx) {
        // Work runs only when ctx.now is a multiple of STEP, which is why each pass adds STEP to
        // the standing count.
        if (ctx.now % STEP != 0) {
            return false;
        }
        // relight basins whose lockout expired
        Iterator<Map.Entry<BlockPos, Long>> it = relightAt.entrySet().iterator();
        // Entries are removed through the iterator so they can be dropped while the map is walked.
        while (it.hasNext()) {
            var e = it.next();
            if (ctx.now >= e.getValue()) {
                setLit(ctx, e.getKey(), true);
                it.remove();
            }
        }
        for (ServerPlayer p : ctx.players) {
            // Sampling 0.2 below the feet picks the block the player stands on rather than the
            // block they occupy.
            BlockPos feet = BlockPos.m_274561_(p.m_20185_(), p.m_20186_() - 0.2, p.m_20189_());
            BlockState at = ctx.level.m_8055_(feet);
            boolean lit = at.m_60713_(ItaruBlocks.LOTUS_BASIN.get()) && at.m_61143_(LotusBasinBlock.LIT);
            // Standing anywhere other than a lit basin resets the count to 0, and five consecutive
            // passes give 4+4+4+4+4 = 20, which reaches STAND_TICKS. A player with neither
            // affliction keeps counting and is checked again on the next pass.
            int s = lit ? standing.getOrDefault(p.m_20148_(), 0) + STEP : 0;
            standing.put(p.m_20148_(), s);
            if (!lit || s < STAND_TICKS) {
                continue;
            }
            boolean had = Afflictions.has(p, "itaru_black_flame") || Afflictions.has(p, "itaru_seal");
            if (!had) {
                continue;
            }
            Afflictions.cleanse(p, "itaru_black_flame");
            Afflictions.cleanse(p, "itaru_seal");
            // The count is zeroed, so the player must again stand a full STAND_TICKS on a lit
            // basin.
            standing.put(p.m_20148_(), 0);
            setLit(ctx, feet, false);
            relightAt.put(feet.m_7949_(), ctx.now + DARK_TICKS);
            CoreFx.play(ctx.level, "itaru:basin_cleanse", p.m_20182_());
            if (TRACE) {
                WannabeBosses.LOGGER.info("[itaru] basin cleansed {} at {}", p.m_36316_().getName(), feet.m_123344_());
            }
        }
        return false;
    }

    private static void setLit(MoveContext ctx, BlockPos pos, boolean lit) {
        BlockState at = ctx.level.m_8055_(pos);
        if (!at.m_60713_(ItaruBlocks.LOTUS_BASIN.get())) {
            return;
        }
        // tracked as a temporary change so the arena reset restores the original block
        ctx.arena.setTemporaryBlock(ctx.level, pos, at.m_61124_(LotusBasinBlock.LIT, lit));
    }

    @Override
    public void end(MoveContext ctx, boolean interrupted) {
        // relight whatever is still dark so the arena is left clean
        for (BlockPos pos : relightAt.keySet()) {
            setLit(ctx, pos, true);
        }
        relightAt.clear();
        standing.clear();
    }
}
