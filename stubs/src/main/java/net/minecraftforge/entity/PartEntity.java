// Stand-in for Forge 47 (not the real thing): one part of a multipart entity; it lives in its parent's level but is not added to it.
package net.minecraftforge.entity;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.m_6095_(), parent.m_9236_());
        this.parent = parent;
    }

    public T getParent() { return parent; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() { throw new UnsupportedOperationException("A part entity is never spawned on its own"); }
}
