/*
 * Looks up an advancement under the mod's "nyx/" path and awards each criterion the player has not
 * yet met, completing it, and returns quietly when the player has no server or the advancement is
 * absent.
 */
package com.dorbefen.wannaboss.nyx;

import com.dorbefen.wannaboss.WannabeBosses;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

/** Grants every remaining criterion of a Nyx advancement. */
public final class NyxAdvancements {
    private NyxAdvancements() {}

    public static void award(ServerPlayer p, String id) {
        if (p.f_8924_ == null) {
            return;
        }
        Advancement adv = p.f_8924_.m_129889_().m_136041_(WannabeBosses.id("nyx/" + id));
        if (adv == null) {
            return;
        }
        AdvancementProgress prog = p.m_8960_().m_135996_(adv);
        // Only criteria still outstanding are listed, so met ones are never awarded again.
        for (String c : prog.m_8219_()) {
            p.m_8960_().m_135988_(adv, c);
        }
    }
}
