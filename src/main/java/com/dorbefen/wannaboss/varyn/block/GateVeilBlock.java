/*
 * Gives a thin vertical plane as the outline and an empty collision shape, so entities pass
 * through, and hands any living, non-spectator server player that touches it to
 * RealmService.sendBack. Contact fires on every tick an entity overlaps the block. A static map
 * from player UUID to the game time of the last trigger therefore suppresses repeats; it is shared
 * by every veil block. Random display ticks spawn slowly rising particles along the plane.
 */
package com.dorbefen.wannaboss.varyn.block;

import com.dorbefen.wannaboss.core.realm.RealmService;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A thin walk-through veil with passable collision and glint particles. On
 * contact it plays the gate sound and sends the player back via
 * RealmService.sendBack, throttled per player.
 */
public class GateVeilBlock extends Block {

    private static final VoxelShape SHAPE =
            Block.m_49796_(0, 0, 6, 16, 16, 10); // thin portal plane facing Z

    /**
     * Written only by the contact handler after the client-side check, mapping each player UUID to
     * the game time of their last trigger.
     */
    private static final Map<UUID, Long> RECENT = new HashMap<>();

    public GateVeilBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83040_(); // walk through the veil; only the trigger matters
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Client calls, non-players, dead players and spectators return before any throttle
        // bookkeeping.
        if (level.f_46443_ || !(entity instanceof ServerPlayer player) || !player.m_6084_()
                || player.m_5833_()) return;
        // Example: a trigger at game time 1000 drops contacts at 1000 to 1039, and 1040 triggers
        // again because 1040 - 1000 = 40 is not below 40.
        long now = level.m_46467_();
        Long last = RECENT.get(player.m_20148_());
        if (last != null && now - last < 40) return; // 2s throttle (intersects keep firing)
        RECENT.put(player.m_20148_(), now);
        // Clearing the whole map past 256 entries bounds its size but also resets every player's
        // throttle, so anyone can retrigger at once after a clear.
        if (RECENT.size() > 256) RECENT.clear();

        // The sound plays before sendBack, at the veil's position in the level the player is
        // leaving.
        VarynSounds.play(level, pos, "gate", SoundSource.BLOCKS, 1.0f, 0.8f);
        RealmService.sendBack(player);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Spawns on about one display tick in three.
        if (random.m_188503_(3) != 0) return;
        // Starts at a random x and y within the block and at z + 0.5, the middle of the plane,
        // with no sideways motion and an upward speed between 0.01 and 0.03.
        level.m_7106_(ParticleTypes.f_123810_,
                pos.m_123341_() + random.m_188500_(), pos.m_123342_() + random.m_188500_(),
                pos.m_123343_() + 0.5, 0, 0.01 + random.m_188500_() * 0.02, 0);
    }
}
