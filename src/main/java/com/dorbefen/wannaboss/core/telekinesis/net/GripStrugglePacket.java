package com.dorbefen.wannaboss.core.telekinesis.net;

import net.minecraft.network.FriendlyByteBuf;

/** A struggle against the grip. Carries no data. */
public record GripStrugglePacket() {
    /**
     * Nothing is written, and decode reads nothing, so the two stay in step.
     */
    public static void encode(GripStrugglePacket p, FriendlyByteBuf buf) {}

    public static GripStrugglePacket decode(FriendlyByteBuf buf) {
        return new GripStrugglePacket();
    }
}
