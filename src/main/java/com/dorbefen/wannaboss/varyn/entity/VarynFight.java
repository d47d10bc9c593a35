package com.dorbefen.wannaboss.varyn.entity;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.arena.ArenaState;
import com.dorbefen.wannaboss.core.fight.FightState;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.realm.RealmService;
import com.dorbefen.wannaboss.core.realm.RealmSlots;
import com.dorbefen.wannaboss.varyn.VarynAdvancements;
import com.dorbefen.wannaboss.varyn.block.VarynBlocks;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;
import com.dorbefen.wannaboss.varyn.realm.VarynRealmTicker;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Starting Varyn fights: from the dais countdown in a False Sky slot ({@link #begin}), or as a
 * free battle anywhere ({@link #beginBattle}).
 */
public final class VarynFight {

    private VarynFight() {}

    /**
     * Keyed by slot and counting calls to tick(), not time. It is lost on restart.
     */
    private static final Map<Integer, Integer> COUNTDOWN = new HashMap<>();   // slot → ticks on the plinth; transient is fine
    /**
     * Slots whose fight has been won; the dais no longer starts a countdown there. Runtime memory
     * only.
     */
    private static final Set<Integer> WON = new HashSet<>();
    /** Forgets the slot's win and any running countdown. */
    public static void clearSlot(int slot) { WON.remove(slot); COUNTDOWN.remove(slot); }
    /**
     * 100 ticks at 20 per second.
     */
    private static final int COUNT = 100;                 // 5 s of standing on the dais
    public static final int BATTLE_RADIUS = 30;          // horizontal fight circle around a free battle

    /** Hooks the per-slot dais watch into the realm ticker. */
    public static void install() {
        VarynRealmTicker.setHook(VarynFight::tick);
    }

    static void tick(ServerLevel level, int slot, RealmSlots.Slot state, List<ServerPlayer> inside) {
        ArenaInstance arena = FalseSkyRealm.INSTANCE.arena(level, slot);
        // A sealed, cooling-down or won slot drops any running countdown, so a later return starts
        // from zero.
        if (arena.state().sealed() || arena.state() == ArenaState.COOLDOWN || WON.contains(slot)) {
            COUNTDOWN.remove(slot);
            return;
        }

        boolean onDais = false;
        double cx = arena.def.centerVec().f_82479_, cz = arena.def.centerVec().f_82481_;
        for (ServerPlayer p : inside) {
            // With no party set, nobody counts as standing on the dais.
            if (!p.m_6084_() || p.m_5833_() || state.party == null) continue;
            // Players outside the party count only if m_20310_(2) holds.
            if (!state.party.contains(p.m_20148_()) && !p.m_20310_(2)) continue;
            double dx = p.m_20185_() - cx, dz = p.m_20189_() - cz;
            // dais radius 4.7
            if (dx * dx + dz * dz <= 4.7 * 4.7
                    && p.m_20186_() >= arena.def.floorY() + 0.5 && p.m_20186_() <= arena.def.floorY() + 3) {
                onDais = true;
            }
        }

        Integer countdown = COUNTDOWN.get(slot);
        if (!onDais) {
            // The "dais empty" message goes out only when a countdown was actually running.
            if (countdown != null) {
                COUNTDOWN.remove(slot);
                for (ServerPlayer p : inside) {
                    p.m_5661_(Component.m_237115_("message.wannaboss.varyn.dais_empty"), true);
                }
            }
            return;
        }

        // The first tick on the dais starts the count at 0 and only dims the sky, shows titles and
        // plays sound. Counting starts next tick.
        if (countdown == null) {
            COUNTDOWN.put(slot, 0);
            FightState.of(FalseSkyRealm.scope(slot))
                    .set("sky.dim", 0.45f, 60);
            for (ServerPlayer p : inside) {
                // Fade in 10 ticks, stay 70, fade out 20.
                p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
                p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                        Component.m_237115_("title.wannaboss.varyn.descends").m_130938_(s -> s.m_178520_(0xFF2A2A))));
                p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
                        Component.m_237115_("subtitle.wannaboss.varyn.descends").m_130938_(s -> s.m_178520_(0xCFE6FF))));
            }
            VarynSounds.play(level, cx, arena.def.floorY(), cz, "countdown", SoundSource.HOSTILE, 2.0F, 0.8F);
            return;
        }

        countdown = countdown + 1;
        COUNTDOWN.put(slot, countdown);
        // The step sound plays at counts 20, 40, 60 and 80, rising in volume: 1.0, 1.2, 1.4, 1.6.
        if (countdown % 20 == 0 && countdown < COUNT) {
            VarynSounds.play(level, cx, arena.def.floorY(), cz, "step", SoundSource.HOSTILE,
                    0.8F + (countdown / (float) COUNT), 0.8F);
        }
        if (countdown >= COUNT) {
            // Removed before begin() runs, so the countdown never lingers even if spawning fails.
            COUNTDOWN.remove(slot);
            begin(level, slot, arena);
        }
    }

    /**
     * Starts a free battle at {@code at}: a battle arena is set up around the spot and Varyn is
     * placed on it facing back along {@code facingYaw}. Reasons for failure go to {@code whyNot}.
     *
     * @return the boss, or {@code null} if a fight is already sealed here or the entity couldn't be created.
     */
    @Nullable
    public static VarynEntity beginBattle(ServerLevel level, Vec3 at, float facingYaw,
                                   StringBuilder whyNot) {
        return beginBattle(level, at, facingYaw, null, whyNot);
    }

    /**
     * As above; a non-null {@code self} is used instead of creating a new entity and is not added
     * to the level again.
     */
    public static VarynEntity beginBattle(ServerLevel level, Vec3 at, float facingYaw,
                                   @Nullable VarynEntity self, StringBuilder whyNot) {
        // Lowered half a block so the position is the block under the feet. Standing at y = 64.0
        // gives 63.5, which is block 63.
        var floor = BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_);   // the block under the feet
        ArenaDef def = new ArenaDef(FalseSkyRealm.BOSS, floor, BATTLE_RADIUS,
                36, facingYaw);
        ArenaManager am = ArenaManager.get(level);
        ArenaInstance arena = am.battleArena(def);
        // A sealed battle arena at this spot blocks a second fight there.
        if (arena.state().sealed()) {
            whyNot.append("A fight is already under way here.");
            return null;
        }

        arena.setAdHoc(true);
        arena.setBattle(true);
        // A given entity is reused and, further down, not added to the level a second time.
        VarynEntity boss = self != null ? self : VarynEntities.VARYN.get().m_20615_(level);
        if (boss == null) {
            whyNot.append("Could not create Darth Varyn.");
            return null;
        }
        boss.setFlag(32, true);
        boss.m_274367_(1.0F);
        Vec3 c = def.centerVec();
        // Varyn faces the opposite way to facingYaw: for example 90 becomes 270.
        boss.m_7678_(c.f_82479_, def.floorY(), c.f_82481_, facingYaw + 180f, 0f);
        boss.setYawInstant(facingYaw + 180f);   // He meets the gaze the player came with
        // A slot of -1 skips the realm fight flag and the WON bookkeeping on victory.
        boss.setSlot(-1);                       // a free battle holds no False Sky slot
        if (self == null) level.m_7967_(boss);

        UUID run = am.begin(level, arena, boss);
        boss.bindArena(arena.id, run);
        // At least 1, even when the arena reports no participants.
        boss.prepareForFight(Math.max(1, arena.participants().size()));
        boss.beginIntro();
        CoreFx.play(level, "varyn:smear", c.m_82520_(0.0, 1.5, 0.0));
        WannabeBosses.LOGGER.info("[varyn] free battle at {} with {} participant(s)",
                floor.m_123344_(), arena.participants().size());
        return boss;
    }

    /** Spawn Varyn in the given slot and hand the fight to the arena manager (scene on). */
    public static VarynEntity begin(ServerLevel level, int slot, ArenaInstance a) {
        return begin(level, slot, a, true);
    }

    /**
     * Spawns Varyn above the arena centre and starts the fight; {@code scene} is passed on to the
     * intro. A slot of 0 or more is marked as fighting in the realm.
     */
    public static VarynEntity begin(ServerLevel level, int slot, ArenaInstance a, boolean scene) {
        VarynEntity boss = VarynEntities.VARYN.get().m_20615_(level);
        // Returns null when the entity can't be created, even though this overload isn't marked
        // @Nullable.
        if (boss == null) return null;
        // He appears high above the arena floor.
        Vec3 c = a.def.centerVec();
        double floor = a.def.floorY() + 1.0;
        // 15 blocks above the arena's floorY: the floor plus 1.0, then plus 14.0.
        boss.m_7678_(c.f_82479_, floor + 14.0, c.f_82481_, 0f, 0f);
        boss.setYawInstant(180f);
        boss.setSlot(slot);
        level.m_7967_(boss);

        UUID run = ArenaManager.get(level).begin(level, a, boss);
        boss.bindArena(a.id, run);
        boss.prepareForFight(Math.max(1, a.participants().size()));
        // Only a real slot (0 or more) is marked as fighting in the realm.
        if (slot >= 0) RealmService
                .setFight(level.m_7654_(), FalseSkyRealm.INSTANCE, slot, true);
        boss.beginIntro(scene);
        WannabeBosses.LOGGER.info("[varyn] fight begins in slot {} with {} participant(s)",
                slot, a.participants().size());
        return boss;
    }

    /** Places the temporary gate blocks above the arena centre. */
    static void placeGate(ServerLevel level, ArenaInstance a) {
        BlockPos center = a.def.center();
        BlockState gate = VarynBlocks.GATE.get().m_49966_();
        // Two gate blocks, at 2 and 3 above the centre, set through the arena as temporary blocks.
        for (int y = 2; y <= 3; y++) a.setTemporaryBlock(level, center.m_7918_(0, y, 0), gate);
        VarynSounds.play(level, center.m_123341_() + 0.5, center.m_123342_() + 2, center.m_123343_() + 0.5,
                "gate", SoundSource.BLOCKS, 1.5F, 1.0F);
    }

    static void onVictory(ServerLevel level, ArenaInstance a, VarynEntity boss) {
        // Only a slot of 0 or more is marked won; free battles never touch WON.
        if (boss.slot() >= 0) WON.add(boss.slot());   // the dais won't start another countdown here
        for (ServerPlayer p : ArenaManager.get(level).participants(level, a)) {
            VarynAdvancements.award(p, "the_kept_star");
            if (boss.untouchedByWorlds(p.m_20148_())) {
                VarynAdvancements.award(p, "twelve_worlds");
            }
            VarynAdvancements.criterion(p, "no_more_wannabes", "killed_varyn");
        }
        VarynRewards.grant(level, a, boss);
    }
}
