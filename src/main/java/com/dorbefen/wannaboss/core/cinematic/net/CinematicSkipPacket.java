/*
 * Carries only an arena id, so encode and decode each handle that one field and stay in step.
 */
package com.dorbefen.wannaboss.core.cinematic.net;

import net.minecraft.network.FriendlyByteBuf;

/** C→S: request skipping the active cinematic. */
public record CinematicSkipPacket(String arenaId) {

    public static void encode(CinematicSkipPacket p, FriendlyByteBuf buf) {
        buf.m_130070_(p.arenaId);
    }

    public static CinematicSkipPacket decode(FriendlyByteBuf buf) {
        return new CinematicSkipPacket(buf.m_130277_());
    }
}
