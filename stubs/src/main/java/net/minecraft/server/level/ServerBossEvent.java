// Stand-in for Minecraft 1.20.1 (not the real game): a server boss bar with the set of players who see it.
package net.minecraft.server.level;

import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    @Override public void m_142711_(float progress) { super.m_142711_(Math.max(0.0f, Math.min(1.0f, progress))); }

    public void m_6543_(ServerPlayer player) {
        // Where the game sends the player a boss bar packet, this stub adds the bar to the
        // player's bossBars collection.
        if (players.add(player) && visible) player.bossBars.add(this);
    }

    public void m_6539_(ServerPlayer player) {
        if (players.remove(player)) player.bossBars.remove(this);
    }

    public void m_7706_() {
        for (ServerPlayer p : List.copyOf(players)) m_6539_(p);
    }

    public boolean isVisible() { return visible; }

    public void m_8321_(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        for (ServerPlayer p : players) {
            if (visible) p.bossBars.add(this);
            else p.bossBars.remove(this);
        }
    }

    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableCollection(players); }
}
