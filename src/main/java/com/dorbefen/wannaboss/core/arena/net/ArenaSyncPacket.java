/*
 * Bundles an arena's id, definition, current state, the receiver's inside flag and a send reason
 * into one packet. of() snapshots a live arena, and encode and decode move the fields through the
 * buffer in one fixed order, with the definition going through its own save and load form.
 */
package com.dorbefen.wannaboss.core.arena.net;

import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaState;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Server -> client: an arena's definition + current state + the client's own
 * inside/outside view of it, tagged with the reason it was sent.
 */
public final class ArenaSyncPacket {

    public enum Reason { JOIN, STATE, LEFT, DIED, RESET, VICTORY }

    public final String arenaId;
    public final ArenaDef def;
    public final ArenaState state;
    public final boolean inside;
    public final Reason reason;

    public ArenaSyncPacket(String arenaId, ArenaDef def, ArenaState state, boolean inside, Reason reason) {
        this.arenaId = arenaId;
        this.def = def;
        this.state = state;
        this.inside = inside;
        this.reason = reason;
    }

    public static ArenaSyncPacket of(ArenaInstance arena, boolean inside, Reason reason) {
        return new ArenaSyncPacket(arena.id, arena.def, arena.state(), inside, reason);
    }

    public static void encode(ArenaSyncPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.arenaId);
        buf.m_130079_(packet.def.save());
        buf.m_130068_(packet.state);
        buf.writeBoolean(packet.inside);
        buf.m_130068_(packet.reason);
    }

    public static ArenaSyncPacket decode(FriendlyByteBuf buf) {
        String id = buf.m_130277_();
        ArenaDef def = ArenaDef.load(buf.m_130260_());
        // Java evaluates the arguments left to right, so state, inside and reason are read in the
        // order encode wrote them.
        return new ArenaSyncPacket(id, def, buf.m_130066_(ArenaState.class), buf.readBoolean(), buf.m_130066_(Reason.class));
    }
}
