/*
 * Grants Varyn advancements to a server player, either whole or one criterion at a time, and does
 * nothing when the player, its server or the advancement is missing.
 */
package com.dorbefen.wannaboss.varyn;

import com.dorbefen.wannaboss.WannabeBosses;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

public final class VarynAdvancements {
  private VarynAdvancements() {}

  /** Grants every remaining criterion of the advancement under "varyn/". */
  public static void award(ServerPlayer p, String id) {
    if (p == null || p.f_8924_ == null) return;
    Advancement adv = p.f_8924_.m_129889_().m_136041_(WannabeBosses.id("varyn/" + id));
    if (adv == null) return;
    AdvancementProgress prog = p.m_8960_().m_135996_(adv);
    // Each criterion is granted separately through the player's advancement tracker.
    for (String c : prog.m_8219_()) p.m_8960_().m_135988_(adv, c);
  }

  public static void criterion(ServerPlayer p, String id, String criterion) {
    if (p == null || p.f_8924_ == null) return;
    // Unlike award, this uses the id without the varyn/ prefix, so callers pass the full path.
    Advancement adv = p.f_8924_.m_129889_().m_136041_(WannabeBosses.id(id));
    if (adv != null) p.m_8960_().m_135988_(adv, criterion);
  }

  public static void unbound(ServerPlayer p) { award(p, "unbound"); }

  public static void clash(ServerPlayer p) { award(p, "clash_of_verdicts"); }
}
