/*
 * Builds the operator-only /wannaboss command tree each time Forge fires its command-registration
 * event, and hands it to the dispatcher. Built-in branches cover arena listing and reset through
 * ArenaManager, the difficulty preset in CoreConfig, and dev tooling that previews animation clips
 * on a RigPuppetEntity or plays effects through CoreFx. Other code adds branches by calling
 * module; every stored consumer is applied to the root after the built-in branches, so a module
 * call only takes effect on registrations that run after it. Each handler's return value is the
 * command result: 0 on failure, otherwise 1 or a count.
 */
package com.dorbefen.wannaboss.core.command;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.anim.AnimLibraries;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.dev.RigPuppetEntity;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.registry.CoreRegistries;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Admin tree, operator-gated: {@code arena list | reset}, {@code preset}, {@code dev}.
 * Content mods add branches via {@link #module} — the permission check is shared.
 */
@Mod.EventBusSubscriber(modid = "wannaboss")
public final class WannabossCommand {

  /**
   * Appended to by module and never cleared, so every register call replays all contributors onto
   * its fresh root.
   */
  private static final List<Consumer<LiteralArgumentBuilder<CommandSourceStack>>> MODULES =
      new ArrayList<>();

  private WannabossCommand() {}

  /**
   * The consumer gets the root literal itself, so any branch it attaches inherits the root's
   * operator requirement with no check of its own.
   */
  public static void module(Consumer<LiteralArgumentBuilder<CommandSourceStack>> m) {
    MODULES.add(m);
  }

  @SubscribeEvent
  public static void onRegister(RegisterCommandsEvent event) {
    // Delegates to register so the same tree can also be built against any other dispatcher.
    register(event.getDispatcher());
  }

  public static void register(CommandDispatcher<CommandSourceStack> d) {
    var root =
        Commands.m_82127_("wannaboss")
            .requires(s -> s.m_6761_(2)); // operators only
    // With no id, reset targets the arena around the source. The greedy string lets an id contain
    // spaces, and suggestions list only arenas from the source's own dimension.
    root.then(
        Commands.m_82127_("arena")
            .then(Commands.m_82127_("list").executes(WannabossCommand::arenaList))
            .then(
                Commands.m_82127_("reset")
                    .executes(c -> arenaReset(c, null))
                    .then(
                        Commands.m_82129_("id", StringArgumentType.greedyString())
                            .suggests(
                                (c, b) ->
                                    SharedSuggestionProvider.m_82981_(
                                        ArenaManager.get(c.getSource().m_81372_()).all().stream()
                                            .map(a -> a.id),
                                        b))
                            .executes(
                                c -> arenaReset(c, StringArgumentType.getString(c, "id"))))));
    // Suggestions are lowercase; setPreset uppercases the word, so "hard" resolves to the HARD
    // constant.
    root.then(
        Commands.m_82127_("preset")
            .then(
                Commands.m_82129_("preset", StringArgumentType.word())
                    .suggests(
                        (c, b) -> SharedSuggestionProvider.m_82967_(new String[] {"normal", "hard", "legendary"}, b))
                    .executes(WannabossCommand::setPreset)));
    // Dev/playtest tooling lives under `dev`.
    root.then(
        Commands.m_82127_("dev")
            .then(
                (LiteralArgumentBuilder<CommandSourceStack>) Commands.m_82127_("anim") // clips preview on puppets
                    .then(
                        Commands.m_82127_("clear")
                            .executes(WannabossCommand::clearPuppets))
                    .then(
                        Commands.m_82129_("rig", StringArgumentType.word())
                            .suggests(
                                (c, b) ->
                                    SharedSuggestionProvider.m_82970_(
                                        AnimLibraries.all().keySet(), b))
                            .then(
                                Commands.m_82129_("clip", StringArgumentType.string())
                                    .suggests(
                                        (c, b) -> {
                                          // Clip suggestions depend on the rig already parsed in
                                          // this command; an unknown rig yields an empty
                                          // suggestion list, not an error.
                                          AnimLibrary lib =
                                              AnimLibraries.get(StringArgumentType.getString(c, "rig"));
                                          // Ids are wrapped in quotes because the clip argument is
                                          // a Brigadier quotable string, and an unquoted word may
                                          // only contain letters, digits and _ - . +.
                                          return lib == null
                                              ? b.buildFuture()
                                              : SharedSuggestionProvider.m_82981_(
                                                  lib.all().stream()
                                                      .map(clip -> "\"" + clip.id + "\""),
                                                  b);
                                        })
                                    .executes(c -> WannabossCommand.anim(c, true, true)) // default: loop + overlay on
                                    .then( // freeze: show one exact frame, no ticking
                                        Commands.m_82127_("freeze")
                                            .then(
                                                Commands.m_82129_("tick", FloatArgumentType.floatArg(0f))
                                                    .executes(
                                                        c ->
                                                            WannabossCommand.anim(
                                                                c,
                                                                false,
                                                                false,
                                                                FloatArgumentType.getFloat(c, "tick")))))
                                    .then(
                                        Commands.m_82129_("loop", BoolArgumentType.bool())
                                            .executes(
                                                c ->
                                                    WannabossCommand.anim(
                                                        c,
                                                        BoolArgumentType.getBool(c, "loop"),
                                                        true))
                                            .then( // optional overlay flag
                                                Commands.m_82129_("overlay", BoolArgumentType.bool())
                                                    .executes(
                                                        c ->
                                                            WannabossCommand.anim(
                                                                c,
                                                                BoolArgumentType.getBool(c, "loop"),
                                                                BoolArgumentType.getBool(c, "overlay"))))))))
            .then(
                Commands.m_82127_("vfx") // no argument: gallery; else one effect
                    .executes(c -> WannabossCommand.vfx(c, null))
                    .then(
                        Commands.m_82129_("effect", StringArgumentType.greedyString())
                            .executes(c -> WannabossCommand.vfx(c, StringArgumentType.getString(c, "effect"))))));
    // Runs after the built-in branches; Brigadier merges children under a literal of the same
    // name, so a module can add under dev.
    for (var module : MODULES) module.accept(root);
    d.register(root);
  }

  private static int arenaList(CommandContext<CommandSourceStack> c) {
    ServerLevel level = c.getSource().m_81372_();
    // ArenaManager is looked up per level, so only this dimension's arenas are listed.
    Collection<ArenaInstance> all = ArenaManager.get(level).all();
    if (all.isEmpty()) {
      c.getSource()
          .m_288197_(
              () -> Component.m_237113_("No arenas registered in this dimension."), false);
      return 0;
    }
    for (ArenaInstance arena : all) {
      // cooldownLeft converts remaining ticks to whole seconds: cooldownUntil 1300 against
      // level.m_46467_() of 1000 gives 300 / 20 = 15s, 39 ticks truncate to 1s, and any past
      // deadline is clamped to 0.
      String line =
          String.format(
              "%s  state=%s  players=%d  epoch=%d  cooldownLeft=%ds",
              arena.id,
              arena.state(),
              arena.participants().size(),
              arena.epoch(),
              Math.max(0L, (arena.cooldownUntil() - level.m_46467_()) / 20L));
      c.getSource().m_288197_(() -> Component.m_237113_(line), false);
    }
    // The arena count becomes the command result.
    return all.size();
  }

  private static int arenaReset(CommandContext<CommandSourceStack> c, String id) {
    ServerLevel level = c.getSource().m_81372_();
    ArenaManager manager = ArenaManager.get(level);
    // An explicit id is looked up directly; without one, sealedAt is asked for an arena within 16
    // blocks of the source.
    ArenaInstance arena =
        id != null
            ? manager.byId(id)
            : manager.sealedAt(c.getSource().m_81371_(), 16.0);
    // The bounds fallback only applies when no id was given; an unknown id falls through to "No
    // arena found."
    if (arena == null && id == null) {
      Vec3 p = c.getSource().m_81371_();
      for (ArenaInstance candidate : manager.all()) {
        // Every arena is checked with a 16-block margin, so when several overlap the source, the
        // last one in the collection is reset.
        if (candidate.def.contains(p.f_82479_, p.f_82480_, p.f_82481_, 16.0)) arena = candidate; // last match wins
      }
    }
    if (arena == null) {
      c.getSource().m_81352_(Component.m_237113_("No arena found."));
      return 0;
    }
    manager.reset(level, arena, "command");
    // Copied into a final local because arena is reassigned above and the message lambda needs an
    // effectively final value.
    ArenaInstance target = arena;
    c.getSource().m_288197_(() -> Component.m_237113_("Reset " + target.id), true);
    return 1;
  }

  private static int setPreset(CommandContext<CommandSourceStack> c) {
    // valueOf throws IllegalArgumentException for any name that isn't a constant, which the catch
    // turns into an error; e.g. "legendary" becomes LEGENDARY and is accepted.
    String p = StringArgumentType.getString(c, "preset").toUpperCase(Locale.ROOT);
    try {
      CoreConfig.PRESET.set(CoreConfig.Preset.valueOf(p));
      // Saved immediately after setting so the value persists; if valueOf throws, neither set nor
      // save runs.
      CoreConfig.PRESET.save();
    } catch (IllegalArgumentException e) {
      c.getSource().m_81352_(Component.m_237113_("Unknown preset " + p));
      return 0;
    }
    c.getSource()
        .m_288197_(
            () -> Component.m_237113_("Difficulty preset: " + p + " (applies to the next fight)"),
            true);
    return 1;
  }

  private static int anim(
      CommandContext<CommandSourceStack> c, boolean loop, boolean overlay) {
    // A freeze of -1 means the clip plays normally instead of holding one tick.
    return anim(c, loop, overlay, -1f);
  }

  /** {@code freeze} &ge; 0 holds that tick instead of playing (a still of the pose). */
  private static int anim(
      CommandContext<CommandSourceStack> c, boolean loop, boolean overlay, float freeze) {
    String rig = StringArgumentType.getString(c, "rig");
    String clipId = StringArgumentType.getString(c, "clip");
    AnimLibrary lib = AnimLibraries.get(rig);
    if (lib == null) {
      c.getSource().m_81352_(Component.m_237113_("Unknown rig " + rig));
      return 0;
    }
    // A negative index signals that the rig's library has no clip with this id.
    int idx = lib.index(clipId);
    if (idx < 0) {
      c.getSource().m_81352_(Component.m_237113_("Unknown clip " + clipId));
      return 0;
    }
    ServerLevel level = c.getSource().m_81372_();
    Vec3 pos = c.getSource().m_81371_();
    // Without an entity behind the source, the puppet goes toward +Z.
    Vec3 look =
        c.getSource().m_81373_() != null
            ? c.getSource().m_81373_().m_20154_()
            : new Vec3(0, 0, 1);
    // Only the look vector's x and z are used, so the spot is at the source's height, and looking
    // up or down shortens the offset below 4; looking straight along +Z gives pos + (0, 0, 4).
    Vec3 at = pos.m_82520_(look.f_82479_ * 4, 0, look.f_82481_ * 4);
    // Any puppet within 6 blocks of the spot is reused, so repeated previews reconfigure one
    // puppet instead of stacking new ones.
    RigPuppetEntity puppet =
        level
            .m_45976_(RigPuppetEntity.class, new AABB(at, at).m_82400_(6))
            .stream()
            .findFirst()
            .orElse(null);
    if (puppet == null) {
      puppet = CoreRegistries.PUPPET.get().m_20615_(level);
      // Creation can yield null; the command then returns 0 without any message.
      if (puppet == null) return 0;
      // Yaw is the atan2 of the direction back to the source, so the puppet faces the admin: with
      // at = pos + (0, 0, 4), dx = 0 and dz = -4 give -180 degrees, facing -Z.
      puppet.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_,
          (float) Math.toDegrees(Math.atan2(-(pos.f_82479_ - at.f_82479_), pos.f_82481_ - at.f_82481_)), 0);
      level.m_7967_(puppet);
    }
    // Reached for both reused and new puppets, so the latest rig, clip and flags always replace
    // the previous ones.
    puppet.configure(rig, idx, loop, overlay, freeze);
    AnimClip clip = lib.get(idx);
    c.getSource()
        .m_288197_(
            () ->
                Component.m_237113_(
                    "Previewing " + rig + " / " + clip.id + " (" + (int) clip.length + " ticks, "
                        + clip.markerCount() + " markers)"),
            false);
    return 1;
  }

  private static int clearPuppets(CommandContext<CommandSourceStack> c) {
    ServerLevel level = c.getSource().m_81372_();
    // Every puppet within 64 blocks of the source is removed, whichever command spawned it.
    List<RigPuppetEntity> list =
        level.m_45976_(
            RigPuppetEntity.class,
            new AABB(c.getSource().m_81371_(), c.getSource().m_81371_()).m_82400_(64));
    list.forEach(e -> e.m_146870_());
    c.getSource().m_288197_(() -> Component.m_237113_("Removed " + list.size() + " puppets"), false);
    // The number removed is the result, so 0 means none were in range.
    return list.size();
  }

  /** {@code effect} = null → play the gallery; else preview one effect in front of the admin. */
  private static int vfx(CommandContext<CommandSourceStack> c, String only) {
    ServerPlayer p = c.getSource().m_230896_();
    // Only players can run this; any other source gets 0 with no message.
    if (p == null) return 0;
    if (only == null) {
      // The gallery is anchored at the player's own position rather than in front of them.
      CoreFx.play(c.getSource().m_81372_(), "core:gallery", p.m_20182_());
    } else {
      // Same ahead-offset as the anim preview but 6 blocks out, again using only the look vector's
      // x and z.
      Vec3 at = p.m_20182_().m_82520_(p.m_20154_().f_82479_ * 6, 0, p.m_20154_().f_82481_ * 6);
      CoreFx.play(c.getSource().m_81372_(), only, at, 1f, 1f, 1f, 1f, -1, p.m_19879_());
    }
    return 1;
  }
}
