package com.dorbefen.wannaboss.itaru.entity;

import com.dorbefen.wannaboss.core.arena.ArenaInstance;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Pluggable handlers for Itaru's rewards and offerings. Both default to
 * doing nothing until set.
 */
public final class ItaruHooks {

    public interface Rewards {
        void grant(ServerLevel level, ArenaInstance arena, ServerPlayer player);
    }

    public interface Offerings {
        /** Called on victory: the offerings are spent. */
        void spend(ServerLevel level, ArenaInstance arena);

        /** Called on reset: the offerings are given back. */
        void giveBack(ServerLevel level, ArenaInstance arena);
    }

    /**
     * No-op defaults let ItaruArena call through before anything is set.
     */
    private static Rewards rewards = (l, a, p) -> {};
    private static Offerings offerings = new Offerings() {
        @Override public void spend(ServerLevel l, ArenaInstance a) {}
        @Override public void giveBack(ServerLevel l, ArenaInstance a) {}
    };

    private ItaruHooks() {}

    /**
     * There is one handler of each kind for all arenas; each set replaces the previous one.
     */
    public static void setRewards(Rewards r) { rewards = r; }
    public static void setOfferings(Offerings o) { offerings = o; }

    static void grantRewards(ServerLevel level, ArenaInstance a, ServerPlayer p) {
        rewards.grant(level, a, p);
    }

    static void spendOfferings(ServerLevel l, ArenaInstance a) { offerings.spend(l, a); }

    static void returnOfferings(ServerLevel l, ArenaInstance a) { offerings.giveBack(l, a); }
}
