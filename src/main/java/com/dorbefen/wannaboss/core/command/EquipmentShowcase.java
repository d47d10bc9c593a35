package com.dorbefen.wannaboss.core.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Dev helper: lines up armour stands showing a registered set — each piece held alone, the full
 * set on one stand, and the set mid-stride (stomp) — so the pieces are visible on real geometry.
 * {@code /wannaboss dev equipment <name>} where {@code <name>} is any set registered here (or
 * {@code all} rows).
 */
public final class EquipmentShowcase {

  /**
   * Only stands carrying this tag are swept on the next run, so the sweep never removes other
   * armour stands.
   */
  static final String TAG = "wannaboss_showcase";
  // set name → {head, chest, legs, feet} item ids.
  private static final Map<String, String[]> SETS = new LinkedHashMap<>();
  /**
   * Guards the one-time attach of the command branch. Later sets go into SETS only, and they still
   * show up because suggestions and run read SETS when they are called.
   */
  private static boolean registered;

  private EquipmentShowcase() {}

  /** Register a named set's four pieces for {@code /wannaboss dev equipment <name>}. */
  public static synchronized void set(
      String name, String head, String chest, String legs, String feet) {
    SETS.put(name, new String[] {head, chest, legs, feet});
    if (!registered) {
      registered = true;
      // This must run before the command tree is built, because modules are applied only while the
      // tree is being registered.
      WannabossCommand.module(
          root ->
              root.then(
                  Commands.m_82127_("dev")
                      .then(
                          Commands.m_82127_("equipment")
                              .then(
                                  Commands.m_82129_("set", StringArgumentType.word())
                                      .suggests(
                                          (c, b) -> {
                                            // + "all": lay out every registered set in rows.
                                            List<String> names = new ArrayList<>(SETS.keySet());
                                            names.add("all");
                                            return SharedSuggestionProvider.m_82970_(names, b);
                                          })
                                      .executes(EquipmentShowcase::run)))));
    }
  }

  private static int run(CommandContext<CommandSourceStack> c) {
    CommandSourceStack src = c.getSource();
    // Input is lowercased, so a set is reachable only if its name was registered in lower case.
    // "all" takes precedence over a set with that name.
    String which = StringArgumentType.getString(c, "set").toLowerCase(Locale.ROOT);
    List<String> sets = which.equals("all") ? new ArrayList<>(SETS.keySet()) : List.of(which);
    // Every name is checked before anything is swept or summoned, so an unknown name changes
    // nothing in the world.
    for (String s : sets) {
      if (!SETS.containsKey(s)) {
        src.m_81352_(
            Component.m_237113_(
                "Unknown set " + s + " (" + String.join(", ", SETS.keySet()) + ", all)"));
        return 0;
      }
    }
    ServerLevel level = src.m_81372_();
    Vec3 at = src.m_81371_();
    // Sweep prior showcase stands first.
    List<ArmorStand> old =
        level.m_6443_(
            ArmorStand.class, new AABB(at, at).m_82400_(48), e -> e.m_19880_().contains(TAG));
    old.forEach(e -> e.m_146870_());
    float yaw = src.m_81376_().f_82471_;
    double r = Math.toRadians(yaw);
    // With yaw 0 this gives fwd (0,0,1) and side (1,0,0), so rows step along the look line and
    // stands spread across it.
    Vec3 fwd = new Vec3(-Math.sin(r), 0, Math.cos(r));
    Vec3 side = new Vec3(Math.cos(r), 0, Math.sin(r)); // stands arranged side by side
    float face = yaw + 180f; // face the player
    CommandSourceStack quiet = src.m_81324_().m_81325_(2);
    int placed = 0;
    for (int row = 0; row < sets.size(); row++) {
      String[] ids = SETS.get(sets.get(row));
      for (int i = 0; i < 6; i++) {
        // Row 0 is 4 blocks ahead and each later row is 3.2 further. The offsets (i-2.5)*1.6 give
        // -4.0, -2.4, -0.8, 0.8, 2.4, 4.0, which centres the six stands on the look line.
        Vec3 p = at.m_82549_(fwd.m_82490_(4.0 + row * 3.2)).m_82549_(side.m_82490_((i - 2.5) * 1.6));
        // slots 0-3 = single pieces (head,chest,legs,feet); 4 = full set; 5 = set + stomp pose.
        String items = i < 4 ? armour(i, ids[i]) : armour(-1, null, ids);
        String pose =
            (i == 5)
                ? ",Pose:{RightArm:[-32f,0f,4f],LeftArm:[28f,0f,-4f],RightLeg:[24f,0f,0f],LeftLeg:[-24f,0f,0f],Head:[-6f,10f,0f]}"
                : "";
        String cmd =
            String.format(
                Locale.ROOT,
                "summon minecraft:armor_stand %.2f %.2f %.2f {Tags:[\"%s\"],ShowArms:1b,Rotation:[%.1ff,0f],ArmorItems:%s%s}",
                p.f_82479_,
                at.f_82480_,
                p.f_82481_,
                TAG,
                face,
                items,
                pose);
        src.m_81377_().m_129892_().m_230957_(quiet, cmd);
        placed++;
      }
    }
    // The lambda below needs an effectively final copy.
    final int n = placed;
    src.m_288197_(
        () ->
            Component.m_237113_(
                "Placed "
                    + n
                    + " armour stands ("
                    + String.join(", ", sets)
                    + "): each piece, the set, the set mid-stride."),
        false);
    // Returns six per set shown.
    return n;
  }

  /**
   * Build a 4-slot ArmorItems NBT list (feet,legs,chest,head). When {@code slot >= 0}, only that
   * slot is filled with {@code id}; the rest are empty. When {@code slot < 0}, {@code all[0..3]}
   * fills head,chest,legs,feet (full set).
   */
  private static String armour(int slot, String id, String... all) {
    String[] feetFirst = new String[4]; // ArmorItems list order: feet, legs, chest, head
    for (int s = 0; s < 4; s++) { // s = source slot: 0 head, 1 chest, 2 legs, 3 feet
      String piece =
          slot < 0 ? all[s] : (s == slot ? id : null); // null piece ⇒ empty {} for that slot
      // 3 - s reverses the order: source head (0) lands at index 3 and feet (3) at index 0.
      feetFirst[3 - s] = piece == null ? "{}" : "{id:\"" + piece + "\",Count:1b}";
    }
    return "[" + String.join(",", feetFirst) + "]";
  }
}
