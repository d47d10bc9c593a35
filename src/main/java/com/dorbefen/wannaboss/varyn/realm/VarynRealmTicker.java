package com.dorbefen.wannaboss.varyn.realm;

import com.dorbefen.wannaboss.core.fight.FightState;
import com.dorbefen.wannaboss.core.realm.RealmSlots;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Per-tick driver for a False Sky slot: collects the players inside the slot region,
 * runs the sky preview and the hook, then syncs the slot's fight state to them.
 */
public final class VarynRealmTicker {

    /** Optional extra per-slot tick logic, run before the sync. */
    public interface Hook {
        void tick(ServerLevel level, int slot, RealmSlots.Slot state, List<ServerPlayer> players);
    }

    private static Hook hook;

    private VarynRealmTicker() {
    }

    public static void setHook(Hook h) {
        // Only one hook exists. Setting a new one replaces the old, and null disables it.
        hook = h;
    }

    static void tick(ServerLevel level, int slot, RealmSlots.Slot state) {
        BlockPos c = FalseSkyLayout.center(slot);
        List<ServerPlayer> inside = new ArrayList<>();
        int r = FalseSkyRealm.INSTANCE.slotRegion();
        for (ServerPlayer p : level.m_6907_()) {
            // The region is an axis-aligned square that ignores Y. It matches the box onCleanup
            // clears.
            if (Math.abs(p.m_20185_() - c.m_123341_()) <= r && Math.abs(p.m_20189_() - c.m_123343_()) <= r) {
                inside.add(p);
            }
        }
        // Fight state for this slot; the slot number is recorded once.
        FightState fs = FightState.of(FalseSkyRealm.scope(slot));
        // Written only once, so later ticks never re-send it as a change.
        if (!fs.has("realm.slot")) {
            fs.set("realm.slot", slot, 0);
        }
        // Order matters: preview, then hook, then sync, so changes from both go out on the same
        // tick.
        SkyPreview.tick(level, slot, fs);
        if (hook != null) {
            hook.tick(level, slot, state, inside);
        }
        // Single sync at the end, only to the players inside this slot.
        fs.sync(inside);
    }
}
