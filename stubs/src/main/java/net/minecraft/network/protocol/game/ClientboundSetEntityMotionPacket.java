// Stand-in for Minecraft 1.20.1 (not the real game): an entity's new motion.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClientboundSetEntityMotionPacket(int id, double xa, double ya, double za) implements Packet<ClientGamePacketListener> {
    public ClientboundSetEntityMotionPacket(Entity entity) { this(entity.m_19879_(), entity.m_20184_()); }

    /**
     * Keeps motion unclamped as doubles; the game clamps each axis to ±3.9 and stores it as an int
     * scaled by 8000.
     */
    public ClientboundSetEntityMotionPacket(int id, Vec3 motion) { this(id, motion.f_82479_, motion.f_82480_, motion.f_82481_); }
}
