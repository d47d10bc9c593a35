/*
 * Carries an event id, a style string and an array of float markers, written to and read back from
 * a network buffer by a matching pair of static methods.
 */
package com.dorbefen.wannaboss.core.boss.net;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record BossBarStylePacket(UUID eventId, String style, float[] markers) {
	public static void encode(final BossBarStylePacket packet, final FriendlyByteBuf buf) {
		buf.m_130077_(packet.eventId);
		buf.m_130070_(packet.style);
		buf.m_130130_(packet.markers.length);
		for (final float marker : packet.markers) buf.writeFloat(marker);
	}
	public static BossBarStylePacket decode(final FriendlyByteBuf buf) {
		final UUID id = buf.m_130259_();
		final String style = buf.m_130277_();
		// The count read here is the one encode writes just before the floats, so both methods
		// must keep the same field order.
		final float[] markers = new float[buf.m_130242_()];
		for (int i = 0; i < markers.length; i++) markers[i] = buf.readFloat();
		return new BossBarStylePacket(id, style, markers);
	}
}
