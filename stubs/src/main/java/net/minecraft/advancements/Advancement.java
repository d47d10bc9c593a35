// Stand-in for Minecraft 1.20.1 (not the real game): an advancement read from data/<ns>/advancements: display, criteria, requirements.
package net.minecraft.advancements;

import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final ResourceLocation parentId;
    private final DisplayInfo display;
    private final Map<String, String> criteria;
    private final List<List<String>> requirements;

    public Advancement(ResourceLocation id, ResourceLocation parentId, DisplayInfo display, Map<String, String> criteria,
            List<List<String>> requirements) {
        this.id = id;
        this.parentId = parentId;
        this.display = display;
        this.criteria = criteria;
        this.requirements = requirements;
    }

    public ResourceLocation getId() { return id; }
    public DisplayInfo getDisplay() { return display; }
    /** criterion name to its trigger id */
    public Map<String, String> getCriteria() { return criteria; }
    public List<List<String>> getRequirements() { return requirements; }

    public Component title() { return display != null ? display.title() : Component.m_237113_(id.toString()); }

    @Override public String toString() { return "Advancement[" + id + "]"; }

    /** What the advancement shows: title, description, frame (task, goal, challenge) and whether chat hears of it. */
    public record DisplayInfo(Component title, Component description, String frame, boolean announceToChat, boolean hidden) {
    }
}
