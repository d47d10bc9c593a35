package com.dorbefen.wannaboss.varyn.realm;

import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaType;
import com.dorbefen.wannaboss.core.fight.FightState;
import com.dorbefen.wannaboss.core.realm.RealmService;
import com.dorbefen.wannaboss.core.realm.RealmSlots;
import com.dorbefen.wannaboss.core.telekinesis.Grip;
import com.dorbefen.wannaboss.varyn.ai.VarynSky;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** Arena rules for the Varyn fight. */
public final class VarynArena implements ArenaType {

    public static final VarynArena INSTANCE = new VarynArena();

    private VarynArena() {
    }

    @Override
    public ResourceLocation id() {
        return FalseSkyRealm.BOSS;
    }

    @Override
    public boolean customDome() {
        return true;
    }

    @Override
    public void enforceDome(ServerLevel level, ArenaInstance a, ServerPlayer p) {
        // No elytra flight inside the dome.
        if (p.m_21255_()) {
            p.m_36321_();
        }
        // Players held by a telekinesis grip are not pushed back.
        if (Grip.held(p.m_20148_())) {
            return;
        }
        // Circular wall plus ceiling: the chamber is a cylinder over the platform.
        Vec3 c = a.def.centerVec();
        // Push-back starts 0.6 inside the radius and lands at radius − 1.0. With radius 36, that
        // means beyond 35.4, pulled to 35.0.
        double limit = a.def.radius() - 0.6;
        double dx = p.m_20185_() - c.f_82479_;
        double dz = p.m_20189_() - c.f_82481_;
        double d = Math.sqrt(dx * dx + dz * dz);
        double tx = p.m_20185_();
        double ty = p.m_20186_();
        double tz = p.m_20189_();
        boolean moved = false;
        // The second check keeps a player near the exact center from causing a division by a
        // near-zero distance.
        if (d > limit && d > 1e-4) {
            // Pull back to just inside the rim.
            double k = (limit - 0.4) / d;
            tx = c.f_82479_ + dx * k;
            tz = c.f_82481_ + dz * k;
            moved = true;
        }
        double ceiling = a.def.floorY() + a.def.domeHeight() - 1.5;
        if (p.m_20186_() > ceiling) {
            // Placed a full block under the trigger height so the player is not caught again on
            // the next tick.
            ty = ceiling - 1.0;
            moved = true;
        }
        if (moved) {
            p.m_6021_(tx, ty, tz);
            // Throttled shield sound on push-back.
            if (level.m_46467_() % 8 == 0) {
                VarynSounds.play(level, tx, ty, tz, "shield", SoundSource.PLAYERS, 0.7f, 0.8f);
            }
        }
    }

    @Override
    public void onReset(ServerLevel level, ArenaInstance a) {
        Grip.endAllIn(a.id); // release every grip in this arena
        int slot = slotOf(level, a);
        // slotOf returns −1 outside the False Sky, so no realm slot is touched there.
        if (slot >= 0) {
            RealmService.setFight(level.m_7654_(), FalseSkyRealm.INSTANCE, slot, false);
        }
        // Calm the sky and clear the anchor after a reset.
        if (slot >= 0) {
            FightState fs = FightState.of(FalseSkyRealm.scope(slot));
            new VarynSky().calm(fs, 60);
            fs.set("v.anchor", 0.0f, 10);
        }
    }

    @Override
    public void onVictory(ServerLevel level, ArenaInstance a) {
        Grip.endAllIn(a.id);
        int slot = slotOf(level, a);
        if (slot >= 0) {
            RealmService.setFight(level.m_7654_(), FalseSkyRealm.INSTANCE, slot, false);
        }
    }

    /** Recover the slot from the arena's center, or -1 outside the False Sky. */
    private static int slotOf(ServerLevel level, ArenaInstance a) {
        // A reference comparison works here because ResourceKey instances are interned.
        if (level.m_46472_() != FalseSkyRealm.DIMENSION) {
            return -1;
        }
        return FalseSkyRealm.INSTANCE.slotAt(a.def.center().m_123341_(), a.def.center().m_123343_());
    }

    @Override
    public boolean allowJoinMidFight(ArenaInstance a, ServerPlayer p) {
        // Joinable only for slot party members.
        int slot = slotOf(p.m_284548_(), a);
        RealmSlots.Slot s = slot < 0 ? null
                : RealmSlots.get(p.f_8924_).slot(FalseSkyRealm.INSTANCE, slot);
        // An unknown slot (null) never allows a mid-fight join.
        return s != null && s.party.contains(p.m_20148_());
    }
}
