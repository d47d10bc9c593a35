// Stand-in for Forge 47 (not the real thing): mod-bus event where HUD overlays are registered into one ordered list (draw order).
package net.minecraftforge.client.event;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

public class RegisterGuiOverlaysEvent extends Event {
    private final List<NamedGuiOverlay> order;

    /** order: the overlays so far, first drawn first; registrations insert into it. */
    public RegisterGuiOverlaysEvent(List<NamedGuiOverlay> order) { this.order = order; }

    public void registerAboveAll(String id, IGuiOverlay overlay) { insert(order.size(), id, overlay); }

    private void insert(int at, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
        for (NamedGuiOverlay o : order) if (o.id().equals(key)) throw new IllegalStateException("Duplicate overlay " + key);
        order.add(at, new NamedGuiOverlay(key, overlay));
    }
}
