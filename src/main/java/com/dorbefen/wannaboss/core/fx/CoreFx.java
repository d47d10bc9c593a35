/*
 * Sends effect and screen packets from the server. play builds one FxPacket and sends it to each
 * player of the level near the position. screen forwards a ScreenPacket to a given collection.
 * shake sends each player within the radius a shake scaled by distance.
 */
package com.dorbefen.wannaboss.core.fx;

import com.dorbefen.wannaboss.core.net.CoreNetwork;

import java.util.Collection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Server-side helpers that send {@link FxPacket} and {@link ScreenPacket} to nearby or given players. */
public final class CoreFx {

    private static final double RANGE = 96;

    private CoreFx() {}

    public static void play(ServerLevel level, String id, Vec3 pos,
                            float valueA, float valueB, float valueC, float valueD,
                            int color, int entity) {
        FxPacket pkt = new FxPacket(id, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                valueA, valueB, valueC, valueD, color, entity);
        for (ServerPlayer p : level.m_6907_()) {
            // The bound is RANGE squared (9216), so a player at a distance of 96 or more gets
            // nothing.
            if (p.m_20238_(pos) < RANGE * RANGE) CoreNetwork.send(p, pkt);
        }
    }

    public static void play(ServerLevel level, String id, Vec3 pos) {
        // The short overloads fill the four values with 0 and set color and entity to -1.
        play(level, id, pos, 0, 0, 0, 0, -1, -1);
    }

    public static void play(ServerLevel level, String id, Vec3 pos, float valueA) {
        play(level, id, pos, valueA, 0, 0, 0, -1, -1);
    }

    public static void screen(Collection<ServerPlayer> players, ScreenPacket pkt) {
        for (ServerPlayer p : players) CoreNetwork.send(p, pkt);
    }

    public static void shake(ServerLevel level, Vec3 at, double radius, float intensity, int ticks) {
        for (ServerPlayer p : level.m_6907_()) {
            double d = p.m_20182_().m_82554_(at);
            if (d > radius) continue;
            // Strength falls linearly but never below 30%: with radius 20, a player 10 away gets
            // 0.5 of the intensity, and one 18 away or exactly at 20 gets 0.3.
            float falloff = (float) Math.max(0.3, 1.0 - d / radius);
            CoreNetwork.send(p, ScreenPacket.shake(intensity * falloff, ticks));
        }
    }
}
