// Stand-in for Minecraft 1.20.1 (not the real game): one player's advancement progress; completing one announces it in chat.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final MinecraftServer server;
    private final Map<Advancement, AdvancementProgress> progress = new LinkedHashMap<>();
    private final List<Advancement> completed = new ArrayList<>();
    private ServerPlayer player;

    public PlayerAdvancements(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void setPlayer(ServerPlayer player) { this.player = player; }

    // getOrStartProgress
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, AdvancementProgress::new);
    }

    // award: grants one criterion; true if it was new. Finishing the advancement announces it.
    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress p = m_135996_(advancement);
        boolean wasDone = p.isDone();
        if (!p.grant(criterion, server.m_129921_())) return false;
        if (!wasDone && p.isDone()) {
            completed.add(advancement);
            Advancement.DisplayInfo d = advancement.getDisplay();
            // Announces whenever the display asks to; the game also requires the
            // announceAdvancements game rule and grants the advancement's rewards on completion,
            // neither of which happens here.
            if (d != null && d.announceToChat()) {
                String verb = switch (d.frame()) {
                    case "challenge" -> "has completed the challenge";
                    case "goal" -> "has reached the goal";
                    default -> "has made the advancement";
                };
                Component msg = Component.m_237113_(player.m_36316_().getName() + " " + verb + " [" + d.title().getString() + "]");
                server.m_6846_().broadcastSystemMessage(msg);
            }
        }
        return true;
    }

    /** Takes one criterion away; true if it was held. */
    public boolean revoke(Advancement advancement, String criterion) {
        AdvancementProgress p = m_135996_(advancement);
        boolean wasDone = p.isDone();
        boolean changed = p.revoke(criterion);
        if (wasDone && !p.isDone()) completed.remove(advancement);
        return changed;
    }

}
