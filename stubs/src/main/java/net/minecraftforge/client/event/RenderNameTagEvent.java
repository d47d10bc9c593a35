// Stand-in for Forge 47 (not the real thing): posted before an entity's name tag is drawn; DENY hides it, ALLOW forces it.
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityEvent;

public class RenderNameTagEvent extends EntityEvent {
    private Component content;
    private final float partialTick;

    public RenderNameTagEvent(Entity entity, Component content, float partialTick) {
        super(entity);
        this.content = content;
        this.partialTick = partialTick;
    }

    public Component getContent() { return content; }
    public float getPartialTick() { return partialTick; }
}
