/*
 * Carries one hazard change for an arena from server to client. encode writes the operation, arena
 * id and numeric id, and writes the hazard's own data only for ADD. decode reads the same fields
 * in the same order and leaves hazard null for REMOVE and CLEAR.
 */
package com.dorbefen.wannaboss.core.hazard.net;

import com.dorbefen.wannaboss.core.hazard.Hazard;

import net.minecraft.network.FriendlyByteBuf;

/** One hazard event: add (with full data), remove by id, or clear everything. */
public final class HazardPacket {

    public enum Op { ADD, REMOVE, CLEAR }

    public final Op op;
    public final String arenaId;
    public final int id;
    public final Hazard hazard; // only present for ADD

    public HazardPacket(Op op, String arenaId, int id, Hazard hazard) {
        this.op = op;
        this.arenaId = arenaId;
        this.id = id;
        this.hazard = hazard;
    }

    public static void encode(HazardPacket p, FriendlyByteBuf buf) {
        buf.m_130068_(p.op);
        buf.m_130070_(p.arenaId);
        buf.m_130130_(p.id);
        // An ADD packet needs a non-null hazard here, and this ADD test must match the one in
        // decode, or the reader would misread the bytes that follow.
        if (p.op == Op.ADD) p.hazard.encode(buf);
    }

    public static HazardPacket decode(FriendlyByteBuf buf) {
        Op op = buf.m_130066_(Op.class);
        String arena = buf.m_130277_();
        int id = buf.m_130242_();
        Hazard h = op == Op.ADD ? Hazard.decode(buf) : null;
        return new HazardPacket(op, arena, id, h);
    }
}
