// Stand-in for Forge 47 (not the real thing): mod-bus event where HUD overlays are registered into one ordered list (draw order).
package net.minecraftforge.client.event;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

public class RegisterGuiOverlaysEvent extends Event {
    private final List<NamedGuiOverlay> order;

    /** order: the overlays so far, first drawn first; registrations insert into it. */
    public RegisterGuiOverlaysEvent(List<NamedGuiOverlay> order) { this.order = order; }

    public void registerBelowAll(String id, IGuiOverlay overlay) { insert(0, id, overlay); }

    public void registerAboveAll(String id, IGuiOverlay overlay) { insert(order.size(), id, overlay); }

    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) { insert(indexOf(other), id, overlay); }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) { insert(indexOf(other) + 1, id, overlay); }

    public void registerBelow(VanillaGuiOverlay other, String id, IGuiOverlay overlay) { registerBelow(other.id(), id, overlay); }

    public void registerAbove(VanillaGuiOverlay other, String id, IGuiOverlay overlay) { registerAbove(other.id(), id, overlay); }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < order.size(); i++) if (order.get(i).id().equals(id)) return i;
        throw new IllegalArgumentException("No overlay " + id);
    }

    private void insert(int at, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
        for (NamedGuiOverlay o : order) if (o.id().equals(key)) throw new IllegalStateException("Duplicate overlay " + key);
        order.add(at, new NamedGuiOverlay(key, overlay));
    }
}
