/*
 * Defines the False Sky realm as a single shared RealmSpec whose per-slot positions all derive
 * from FalseSkyLayout.center(slot): arrival, rescue point, build bounds, arena and cleanup box are
 * offsets or boxes around that center. Movement rules come from fixed heights and a teleport check
 * shaped around the platform. Arrival sends a title, plays a gate sound and may place a remnant.
 * Cleanup settles the arena at the slot center, removes the slot's remnant, arena-bound and reward
 * entities, then wipes the per-slot memory kept in FightState, VoidCatches, SkyPreview and
 * VarynFight. Ticks go to VarynRealmTicker and void falls to VoidCatches.
 */
package com.dorbefen.wannaboss.varyn.realm;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.arena.ArenaBound;
import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.fight.FightState;
import com.dorbefen.wannaboss.core.realm.RealmSlots;
import com.dorbefen.wannaboss.core.realm.RealmSpec;
import com.dorbefen.wannaboss.core.realm.RemainsStore;
import com.dorbefen.wannaboss.varyn.entity.RemnantEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynEntities;
import com.dorbefen.wannaboss.varyn.entity.VarynFight;
import com.dorbefen.wannaboss.varyn.entity.VarynRewardEntity;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The False Sky realm: slot layout, build, rules and cleanup for the Varyn fight. */
public final class FalseSkyRealm extends RealmSpec {

    public static final FalseSkyRealm INSTANCE = new FalseSkyRealm();

    /**
     * Key in the dimension registry under the mod's "false_sky" id; VarynArena compares a level's
     * dimension against this to tell whether an arena sits in this realm.
     */
    public static final ResourceKey<Level> DIMENSION = ResourceKey.m_135785_(
            Registries.f_256858_, WannabeBosses.id("false_sky"));
    public static final ResourceLocation BOSS = WannabeBosses.id("varyn");

    public static final int BUILD_VERSION = 1;

    private FalseSkyRealm() {
    }

    @Override
    public String id() {
        return "false_sky";
    }

    @Override
    public ResourceKey<Level> dimension() {
        return DIMENSION;
    }

    @Override
    public int maxSlots() {
        return CoreConfig.safe(CoreConfig.FALSE_SKY_SLOTS, 8);
    }

    @Override
    public BlockPos slotCenter(int slot) {
        return FalseSkyLayout.center(slot);
    }

    @Override
    public int slotRegion() {
        // Half-width of the square around each center: cleanup removes entities within plus or
        // minus 160 blocks on x and z, a box 320 blocks across.
        return 160;
    }

    @Override
    public Vec3 arrival(int slot) {
        BlockPos c = slotCenter(slot);
        Vec3 l = FalseSkyLayout.arrivalLocal();
        // The local offset is added to the center block's integer corner, so any centering inside
        // the block has to come from arrivalLocal itself.
        return new Vec3(c.m_123341_() + l.f_82479_, c.m_123342_() + l.f_82480_, c.m_123343_() + l.f_82481_);
    }

    @Override
    public float arrivalYaw() {
        return 0.0f;
    }

    @Override
    public int buildVersion() {
        return BUILD_VERSION;
    }

    @Override
    public void build(int slot, BuildSink sink) {
        new FalseSkyBuilder(slotCenter(slot), sink).build();
    }

    @Override
    public BlockPos[] buildBounds(int slot) {
        BlockPos c = slotCenter(slot);
        int[] b = FalseSkyBuilder.BOUNDS;
        // The first three BOUNDS entries give one corner's x, y, z offset from the center, and the
        // last three give the opposite corner's.
        return new BlockPos[]{c.m_7918_(b[0], b[1], b[2]), c.m_7918_(b[3], b[4], b[5])};
    }

    @Override
    public int idleCleanupTicks() {
        // Seconds become ticks at 20 per second, so a value of 60 gives 1200 ticks.
        return 20 * CoreConfig.safe(CoreConfig.SLOT_IDLE_SECONDS, 60);
    }

    @Override
    public int sealOpenTicks() {
        return 20 * CoreConfig.safe(CoreConfig.SEAL_OPEN_SECONDS, 60);
    }

    @Override
    public double voidY(int slot) {
        // Both heights are fixed absolute Y values shared by every slot; the slot argument is
        // ignored.
        return 82.0;
    }

    @Override
    public double rescueY(int slot) {
        return 66.0;
    }

    @Override
    public Vec3 rescuePoint(int slot) {
        BlockPos c = slotCenter(slot);
        Vec3 l = FalseSkyLayout.rescueLocal();
        return new Vec3(c.m_123341_() + l.f_82479_, c.m_123342_() + l.f_82480_, c.m_123343_() + l.f_82481_);
    }

    @Override
    public boolean teleportAllowed(int slot, Vec3 target) {
        BlockPos c = slotCenter(slot);
        // Horizontal distance is measured from the middle of the center block (+0.5), while height
        // is measured from the block's own Y.
        double dx = target.f_82479_ - (c.m_123341_() + 0.5);
        double dz = target.f_82481_ - (c.m_123343_() + 0.5);
        double dy = target.f_82480_ - c.m_123342_();
        // The height band is checked first, so a target more than 34 blocks above the center, or
        // anywhere below it, is refused even inside the circle.
        if (dy < 0 || dy > 34) {
            return false;
        }
        // Example: a target 30 east and 20 south at dy 5 gives sqrt(900 + 400) ≈ 36.06, inside
        // 36.5, so it is allowed; one at dx 3, dz -50, dy 6 is about 50.1 out and falls through to
        // the north strip, which accepts it, but the same spot at dy 9 is refused.
        if (Math.sqrt(dx * dx + dz * dz) <= 36.5) {
            return true;
        }
        // A narrow strip to the north of the platform is also allowed.
        return Math.abs(dx) <= 7.0
                && dz >= -66.0
                && dz <= -29.0
                && dy <= 8;
    }

    public ArenaInstance arena(ServerLevel level, int slot) {
        // The arena is anchored on slotCenter, the same position that fightRunning and onCleanup
        // look up with atCenter.
        ArenaDef def = new ArenaDef(BOSS, slotCenter(slot), 38, 36, 0.0f);
        return ArenaManager.get(level).getOrCreate(def);
    }

    @Override
    public boolean fightRunning(ServerLevel level, int slot) {
        // Only a sealed arena at this slot's exact center counts as a running fight.
        ArenaInstance existing = ArenaManager.get(level).atCenter(slotCenter(slot));
        return existing != null && existing.state().sealed();
    }

    /** The fight state scope for this slot. */
    public static String scope(int slot) {
        // Slot 3 gives "varyn#3", the FightState scope shared with SkyPreview, VarynRealmTicker
        // and VarynArena.
        return "varyn#" + slot;
    }

    @Override
    public void onArrive(ServerLevel level, int slot, ServerPlayer p) {
        // The timing packet goes first so the title and subtitle below use fade-in 20, stay 60 and
        // fade-out 30 ticks.
        p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(20, 60, 30));
        p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                Component.m_237115_("title.wannaboss.false_sky")
                        .m_130938_(s -> s.m_178520_(0xCFE6FF))));
        p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
                Component.m_237115_("title.wannaboss.false_sky.sub")
                        .m_130938_(s -> s.m_178520_(0x8FB4FF))));
        VarynSounds.play(level, p.m_20185_(), p.m_20186_(), p.m_20189_(), "gate", SoundSource.AMBIENT,
                1.0f, 0.7f);

        // Players with stored remains find their remnant here.
        if (RemainsStore.get(level.m_7654_()).has(p.m_20148_())) {
            // Stored remains are looked up by the player's UUID.
            RemnantEntity.placeFor(level, slot, p);
        }
    }

    @Override
    public void tickSlot(ServerLevel level, int slot, RealmSlots.Slot state) {
        VarynRealmTicker.tick(level, slot, state);
    }

    @Override
    public void onCleanup(ServerLevel level, int slot) {
        ArenaInstance existing = ArenaManager.get(level).atCenter(slotCenter(slot));
        if (existing != null) {
            // A sealed arena goes through the manager's full reset, tagged with a reason text;
            // only an unsealed arena gets the lighter block restore.
            if (existing.state().sealed()) {
                ArenaManager.get(level).reset(level, existing, "slot cleanup");
            } else if (existing.hasPendingRestore()) {
                // Not sealed, but pending block changes still need restoring.
                existing.restoreAll(level);
            }
        }
        // Remove slot minions and dropped mechanics so they never dangle.
        BlockPos c = slotCenter(slot);
        int r = slotRegion();
        // The box spans the level's whole build height, so entities at any altitude inside the
        // slot region are caught.
        AABB box = new AABB(c.m_123341_() - r, level.m_141937_(), c.m_123343_() - r,
                c.m_123341_() + r, level.m_151558_(), c.m_123343_() + r);
        for (Entity e : level.m_6443_(Entity.class, box,
                other -> other instanceof RemnantEntity
                        || other instanceof ArenaBound
                        || other instanceof VarynRewardEntity)) {
            // Arena-bound entities leave through their own discardFromArena, and remnants and
            // reward entities are discarded directly.
            if (e instanceof ArenaBound bound) {
                bound.discardFromArena();
            } else {
                e.m_146870_();
            }
        }
        // Drop every per-slot server memory so the next use of this slot starts clean.
        FightState.end(scope(slot), level.m_7654_());
        VoidCatches.clearSlot(slot);
        SkyPreview.clear(slot);
        VarynFight.clearSlot(slot);
    }

    @Override
    public void onVoid(ServerLevel level, int slot, ServerPlayer p) {
        // The realm itself is passed along so VoidCatches can work with this slot's settings.
        VoidCatches.handle(this, level, slot, p);
    }

    /** Whether the remnant entity type is registered. */
    static boolean entities(ServerLevel level) {
        // The level argument is unused; the answer depends only on whether the REMNANT
        // registration is present.
        return VarynEntities.REMNANT.isPresent();
    }
}
