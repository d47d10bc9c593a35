package com.dorbefen.wannaboss.core.segment;

import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.realm.SafeGround;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The segment toolkit for boss fights: pick real blocks, float a visual
 * proxy through the air, put them back later.
 *
 * <p>Callers choose which blocks are used and when; this class only knows mechanics:
 * <ul>
 *   <li>{@link #lift}    — harvest blocks → ONE {@link SegmentEntity} proxy, clearing them as arena-temporary</li>
 *   <li>{@link #remove}  — register blocks as TEMPORARY (world = air, arena knows)</li>
 *   <li>{@link #restore} — clear occupants out of the way + put temporary blocks back</li>
 *   <li>{@link #standing}— how many of the given cells still hold terrain</li>
 * </ul>
 */
public final class ArenaSegments {
    private ArenaSegments() {}

    /**
     * Harvest the non-air {@code blocks} into one visual proxy tagged for the
     * arena, placed at the floored {@code pivot}. The harvested cells are set to
     * air as arena-temporary blocks. Returns null if there was nothing to float
     * or the entity could not be created.
     *
     * @param segmentId a stable name ({@link SegmentEntity#segmentId}) for debugging
     */
    @Nullable
    public static SegmentEntity lift(ServerLevel level, ArenaInstance arena,
                                     EntityType<? extends SegmentEntity> type,
                                     Collection<BlockPos> blocks, Vec3 pivot, String segmentId) {
        // Parallel lists: entry i of taken belongs with entry i of states. Air cells are skipped,
        // so they are neither captured nor cleared.
        List<BlockPos> taken = new ArrayList<>(blocks.size());
        List<BlockState> states = new ArrayList<>(blocks.size());
        for (BlockPos p : blocks) {
            BlockState s = level.m_8055_(p);
            if (s.m_60795_()) continue;
            taken.add(p.m_7949_());
            states.add(s);
        }
        if (taken.isEmpty()) return null;

        // The entity is created before any block is cleared, so an empty capture or a failed
        // creation leaves the world untouched.
        SegmentEntity e = type.m_20615_(level);
        if (e == null) return null;
        e.fill(taken, states, pivot, segmentId);
        // Bound before spawning, because a proxy with an empty arena id is discarded at its first
        // once-a-second check.
        e.bindArena(arena.id, arena.runId());

        BlockState air = Blocks.f_50016_.m_49966_();
        // Cells turn to air only after the proxy holds their states, and the proxy is added last
        // so its spawn data already carries the blocks.
        for (BlockPos p : taken) arena.setTemporaryBlock(level, p, air);
        level.m_7967_(e);
        return e;
    }

    /** Register blocks as arena-temporary and clear them to air. Returns the count. */
    public static int remove(ServerLevel level, ArenaInstance arena, Collection<BlockPos> blocks) {
        int n = 0;
        BlockState air = Blocks.f_50016_.m_49966_();
        for (BlockPos p : blocks) {
            // Air cells are not registered, so the count covers only cells that held a block.
            if (level.m_8055_(p).m_60795_()) continue;
            arena.setTemporaryBlock(level, p, air);
            n++;
        }
        return n;
    }

    /**
     * Put every arena-temporary block (among {@code blocks}) back: a living entity
     * inside a returning cell is moved out first so it isn't buried, then the cell
     * is restored. Returns how many blocks were restored.
     */
    public static int restore(ServerLevel level, ArenaInstance arena, Collection<BlockPos> blocks) {
        // Without this guard the combined box below would stay null.
        if (blocks.isEmpty()) return 0;
        // Gather everything inside the combined AABB once, then test per cell.
        AABB all = null;
        for (BlockPos p : blocks) {
            AABB b = new AABB(p);
            all = all == null ? b : all.m_82367_(b);
        }
        // Grown by 0.1 so entities just touching a cell face are caught. The list is built once,
        // but each entity's box is read again per cell.
        List<Entity> inWay = level.m_6443_(Entity.class, all.m_82400_(0.1),
                e -> e instanceof LivingEntity && e.m_6084_());

        int n = 0;
        for (BlockPos p : blocks) {
            // Cells the arena does not hold as temporary are neither cleared of entities nor
            // counted.
            if (!arena.isTemporary(p)) continue;
            AABB cell = new AABB(p);
            for (Entity e : inWay) {
                if (!e.m_20191_().m_82381_(cell)) continue;
                clearOut(level, e, p);
            }
            if (arena.restoreOne(level, p)) n++;
        }
        return n;
    }

    /**
     * Teleport an entity out of {@code cell}: onto the cell if the two blocks above
     * it are free, otherwise to the nearest safe ground other than the cell.
     */
    private static void clearOut(ServerLevel level, Entity e, BlockPos cell) {
        BlockPos above = cell.m_7494_();
        Vec3 to;
        if (level.m_8055_(above).m_60812_(level, above).m_83281_()
                && level.m_8055_(above.m_7494_()).m_60812_(level, above.m_7494_()).m_83281_()) {
            // Two cells overhead are clear: stand on the cell (keeps horizontal pos).
            to = new Vec3(e.m_20185_(), cell.m_123342_() + 1.0, e.m_20189_());
        } else {
            to = SafeGround.nearest(level, e.m_20182_(), 6, 3, 3, b -> !b.equals(cell));
            // With no safe ground found, the entity is still put on top of the cell.
            if (to == null) to = new Vec3(e.m_20185_(), cell.m_123342_() + 1.0, e.m_20189_());
        }
        if (e instanceof ServerPlayer sp) {
            sp.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        } else {
            e.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        }
        // Reset so the teleport is not counted as a fall.
        e.f_19789_ = 0.0F;
    }

    /** How many of {@code blocks} are neither arena-temporary nor air. */
    public static int standing(ServerLevel level, ArenaInstance arena, Collection<BlockPos> blocks) {
        int n = 0;
        // A temporary cell counts as gone even if it is not air.
        for (BlockPos p : blocks) if (!arena.isTemporary(p) && !level.m_8055_(p).m_60795_()) n++;
        return n;
    }
}
