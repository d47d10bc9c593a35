/*
 * Grants a player the advancement stored under the itaru/ prefix of the mod's id by passing each
 * criterion string from its progress to m_135988_, and does nothing when a lookup along the way
 * yields null.
 */
package com.dorbefen.wannaboss.itaru;

import com.dorbefen.wannaboss.WannabeBosses;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side awards for the Itaru advancement tree: grants every remaining criterion of the
 * named advancement.
 */
public final class ItaruAdvancements {

    private ItaruAdvancements() {}

    public static void award(ServerPlayer player, String id) {
        // Without f_8924_ there is nothing to resolve the id against, so the call returns.
        if (player.f_8924_ == null) {
            return;
        }
        Advancement adv = player.f_8924_.m_129889_().m_136041_(WannabeBosses.id("itaru/" + id));
        if (adv == null) {
            return;
        }
        AdvancementProgress prog = player.m_8960_().m_135996_(adv);
        for (String criterion : prog.m_8219_()) {
            player.m_8960_().m_135988_(adv, criterion);
        }
    }
}
