// Stand-in for Minecraft 1.20.1 (not the real game): which criteria of one advancement a player has.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
    private final Advancement advancement;
    private final Map<String, Long> obtained = new LinkedHashMap<>();

    public AdvancementProgress(Advancement advancement) { this.advancement = advancement; }

    // getRemainingCriteria: a copy, so callers may grant while they walk it
    public Iterable<String> m_8219_() {
        List<String> out = new ArrayList<>();
        for (String c : advancement.getCriteria().keySet()) if (!obtained.containsKey(c)) out.add(c);
        return out;
    }

    public boolean isDone() {
        if (advancement.getRequirements().isEmpty()) return false;
        for (List<String> group : advancement.getRequirements()) {
            boolean any = false;
            for (String c : group) any |= obtained.containsKey(c);
            if (!any) return false;
        }
        return true;
    }

    /**
     * The game's grantProgress takes only the criterion name and stamps the current time; this
     * stub records whatever time the caller passes.
     */
    public boolean grant(String criterion, long when) {
        if (!advancement.getCriteria().containsKey(criterion) || obtained.containsKey(criterion)) return false;
        obtained.put(criterion, when);
        return true;
    }

    public boolean revoke(String criterion) { return obtained.remove(criterion) != null; }

    @Override public String toString() { return "AdvancementProgress" + obtained.keySet() + (isDone() ? " done" : ""); }
}
