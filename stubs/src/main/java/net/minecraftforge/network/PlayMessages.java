// Stand-in for Forge 47 (not the real thing): the play messages Forge itself sends; here the packet that spawns a modded entity on the client.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class PlayMessages {
    /** Carries the entity a client should create (its id, UUID and place are read from it when handled). */
    public static class SpawnEntity implements Packet<ClientGamePacketListener> {
        private final Entity entity;

        public SpawnEntity(Entity entity) { this.entity = entity; }

        public Entity getEntity() { return entity; }

        @Override
        public String toString() { return "SpawnEntity[" + entity + "]"; }
    }
}
