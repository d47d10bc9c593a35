/*
 * Carries a cinematic start or stop as a record, and encode and decode must write and read the
 * same fields in the same order. A stop packet sends only the start flag and arena id. Decode
 * rebuilds it through stop(), so its other fields come back as the stop defaults.
 */
package com.dorbefen.wannaboss.core.cinematic.net;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

/** S→C: start a scripted cinematic, or (start=false) stop the active one. */
public record CinematicPacket(boolean start, String scriptId, String arenaId,
                              BlockPos anchor, float anchorYaw, int bossEntityId,
                              long startTick) {

    public static CinematicPacket stop(String arenaId) {
        return new CinematicPacket(false, "", arenaId, BlockPos.f_121853_, 0f, -1, 0L);
    }

    public static void encode(CinematicPacket p, FriendlyByteBuf buf) {
        buf.writeBoolean(p.start);
        buf.m_130070_(p.arenaId);
        // A stop packet ends here, and decode returns at the same point.
        if (!p.start) return;
        buf.m_130070_(p.scriptId);
        buf.m_130064_(p.anchor);
        buf.writeFloat(p.anchorYaw);
        buf.m_130130_(p.bossEntityId + 1); // -1 → 0
        buf.writeLong(p.startTick);
    }

    public static CinematicPacket decode(FriendlyByteBuf buf) {
        boolean start = buf.readBoolean();
        String arena = buf.m_130277_();
        if (!start) return stop(arena);
        // Subtracting one undoes the shift made in encode, so -1 (no boss) survives the round trip
        // as 0.
        return new CinematicPacket(true, buf.m_130277_(), arena, buf.m_130135_(),
                buf.readFloat(), buf.m_130242_() - 1, buf.readLong());
    }
}
