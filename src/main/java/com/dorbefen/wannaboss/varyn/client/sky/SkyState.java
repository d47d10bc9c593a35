/*
 * Each update call finds which realm slot the local player stands in, turns it into a scope name,
 * and copies that scope's interpolated sky values, nail marks and latest flash and star-death
 * events from ClientFightState into these static fields. It also copies breath fullness and the
 * hold flag from ClientBreath. With no player, no slot or no matching scope, every field goes back
 * to its default instead. since measures event ages against the now captured by the latest update,
 * so update must run for the current frame before since reflects that frame.
 */
package com.dorbefen.wannaboss.varyn.client.sky;

import com.dorbefen.wannaboss.core.client.fight.ClientFightState;
import com.dorbefen.wannaboss.core.client.tempo.ClientBreath;
import com.dorbefen.wannaboss.core.fight.net.FightStatePacket;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;

/** Latest sky trigger values and fight events for the scope the local player stands in. */
public final class SkyState {

    private SkyState() {}

    public static float dim;
    public static float debris;
    public static float red;
    public static float lightning;
    public static float tears;
    public static float tearEmber;
    public static float fin;
    public static float newStar;
    public static float heal;
    public static float embers;
    public static float starDead;
    /**
     * Slots hold lamp, ladder and crown in that order, matching the sky.con keys read in update.
     */
    public static final float[] constellation = new float[3];
    /**
     * One entry for each of the keys sky.nail.0 to sky.nail.3; -1 is the value used when a key has
     * no mark.
     */
    public static final long[] nailSnap = {-1, -1, -1, -1};

    /** Breath fullness 0..1 and hold flag, from the synced breath moment. */
    public static float breath = 0.5f;
    public static boolean holding;

    /**
     * World time from the last update, or 0 while mc.f_91073_ is null; since subtracts event times
     * from it.
     */
    public static long now;
    public static String scope = "";
    @Nullable public static FightStatePacket.Event starDeath;

    /** Most recent flash moment, for the afterglow. */
    @Nullable public static FightStatePacket.Event flash;


    /** Recomputes everything for the given partial tick. */
    public static void update(float partial) {
        var mc = Minecraft.m_91087_();

        now = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
        int slot = mc.f_91074_ == null ? -1
                : FalseSkyRealm.INSTANCE.slotAt(mc.f_91074_.m_20185_(), mc.f_91074_.m_20189_());
        // A negative slot, including the no-player case, leaves scope as the empty string.
        scope = slot < 0 ? "" : FalseSkyRealm.scope(slot);

        ClientFightState.Scope s = ClientFightState.scope(scope);
        // The reset writes the same values that update passes as defaults to get and mark below,
        // plus a half-full, non-holding breath.
        if (s == null) {
            dim = 0f; debris = 0f; red = 0f; lightning = 0f; tears = 0f;
            tearEmber = 0f; fin = 0f; newStar = 0f; heal = 0f; embers = 0f;
            starDead = 0f; constellation[0] = constellation[1] = constellation[2] = 0f;
            for (int i = 0; i < 4; i++) nailSnap[i] = -1;
            flash = null; starDeath = null;
            breath = 0.5f; holding = false;
            return;
        }

        dim = s.get("sky.dim", 0f, partial);
        debris = s.get("sky.debris", 0f, partial);
        red = s.get("sky.red", 0f, partial);
        lightning = s.get("sky.lightning", 0f, partial);
        tears = s.get("sky.tears", 0f, partial);
        // ember fraction of a tear burst
        tearEmber = s.get("sky.tear_ember", 0f, partial);
        fin = s.get("sky.final", 0f, partial);
        newStar = s.get("sky.newstar", 0f, partial);
        heal = s.get("sky.heal", 0f, partial);
        embers = s.get("sky.embers", 0f, partial);
        starDead = s.get("sky.stardead", 0f, partial);
        constellation[0] = s.get("sky.con.lamp", 0f, partial);
        constellation[1] = s.get("sky.con.ladder", 0f, partial);
        constellation[2] = s.get("sky.con.crown", 0f, partial);
        // Builds the keys sky.nail.0 through sky.nail.3 so each index lines up with the same index
        // in nailSnap.
        for (int i = 0; i < 4; i++) nailSnap[i] = s.mark("sky.nail." + i, -1);
        starDeath = s.latest("sky.stardeath");
        flash = s.latest("sky.flash");

        // no breath moment: neutral fullness, not holding
        ClientBreath.Moment m = ClientBreath.at(scope, "breath", now, partial);
        if (m != null) {
            breath = m.fullness();
            holding = m.stage() == ClientBreath.Stage.HOLD;
        } else {
            breath = 0.5f;
            holding = false;
        }
    }

    // ---- recency helpers for one-shot events -------------------------------------------------

    /** Age in (fractional) ticks of the given event; large if none. */
    public static float since(@Nullable FightStatePacket.Event e, float partial) {
        // Example: now 1200, event time 1190 and partial 0.5 give 10.5 ticks; a null event gives
        // 1,000,000, so a missing event always reads as very old.
        return e == null ? 1_000_000f : (now - e.time()) + partial;
    }

}
