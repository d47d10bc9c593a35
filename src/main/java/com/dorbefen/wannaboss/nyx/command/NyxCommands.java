/*
 * Builds the nyx branch under the shared wannaboss command and registers the showcase armour for
 * the vigil set. Every subcommand except spawn acts on the closest Nyx found within 96 blocks of
 * the source, replying with a failure and returning 0 when there is none or the boss refuses.
 * Spawn either reuses the player's last Vigil route or lays out an ad hoc arena where the source
 * stands.
 */
package com.dorbefen.wannaboss.nyx.command;

import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.command.EquipmentShowcase;
import com.dorbefen.wannaboss.core.command.WannabossCommand;
import com.dorbefen.wannaboss.nyx.entity.NyxArena;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;

/**
 * {@code /wannaboss nyx ...}: spawn (here, or over the Vigil arena the player last walked),
 * force a move, enter a phase, and a hold flag for tuning.
 */
public final class NyxCommands {
	private NyxCommands() {}

	/**
	 * Must run before the root command is built, since it only hands a builder callback to
	 * WannabossCommand.
	 */
	public static void register() {
		EquipmentShowcase.set("vigil", "wannaboss:crescent_diadem", "wannaboss:starwoven_mantle",
				"wannaboss:veiled_greaves", "wannaboss:duskstep_sandals");

		WannabossCommand.module(root -> {
			LiteralArgumentBuilder<CommandSourceStack> nyx = Commands.m_82127_("nyx");
			// The Vigil subcommands are added to the same branch before the ones below.
			VigilCommands.attach(nyx);
			nyx.then(Commands.m_82127_("spawn")
					// The player's own Vigil route, if they walked one: fight over what they built.
					.executes(c -> spawn(c, false))
					.then(Commands.m_82127_("here").executes(c -> spawn(c, true))));
			nyx.then(Commands.m_82127_("move")
					.then(Commands.m_82129_("id", StringArgumentType.word())
							.suggests((c, b) -> {
								// With no Nyx nearby the suggestion list is simply empty.
								NyxEntity n = nearest(c.getSource());
								return n == null ? b.buildFuture() : SharedSuggestionProvider.m_82970_(n.moveIds(), b);
							})
							.executes(NyxCommands::forceMove)));
			nyx.then(Commands.m_82127_("phase")
					.then(Commands.m_82129_("phase", StringArgumentType.word())
							.suggests((c, b) -> SharedSuggestionProvider.m_82970_(List.of("domain", "f2", "final", "death"), b))
							.executes(c -> {
								NyxEntity n = nearest(c.getSource());
								if (n == null) {
									c.getSource().m_81352_(Component.m_237113_("No Nyx nearby."));
									return 0;
								}
								String p = StringArgumentType.getString(c, "phase");
								// A non-player source, such as the console, passes null as the one
								// who changed the phase.
								ServerPlayer by = c.getSource().m_81373_() instanceof ServerPlayer sp ? sp : null;
								if (!n.devPhase(p, by)) {
									c.getSource().m_81352_(Component.m_237113_("Can't go to " + p + " now."));
									return 0;
								}
								c.getSource().m_288197_(() -> Component.m_237113_("Nyx: phase " + p), false);
								return 1;
							})));
			nyx.then(Commands.m_82127_("hold").executes(c -> {
				NyxEntity n = nearest(c.getSource());
				if (n == null) {
					c.getSource().m_81352_(Component.m_237113_("No Nyx nearby."));
					return 0;
				}
				// A toggle: each call flips the flag, and the new value is copied for the reply
				// lambda.
				n.devHold = !n.devHold;
				boolean on = n.devHold;
				c.getSource().m_288197_(() -> Component.m_237113_("Nyx waits at the centre between moves: " + on), false);
				return 1;
			}));
			root.then(nyx);
		});
	}

	/**
	 * With here set, the route lookup is skipped and the arena is always ad hoc around the source.
	 */
	private static int spawn(CommandContext<CommandSourceStack> c, boolean here) {
		ServerLevel level = c.getSource().m_81372_();
		// Centres the arena on the block beneath the source position.
		BlockPos at = BlockPos.m_274446_(c.getSource().m_81371_()).m_7495_();
		ArenaDef def = null;
		boolean adHoc = true;
		// Only a player source has a remembered route, so other sources fall through to the ad hoc
		// arena.
		if (!here && c.getSource().m_81373_() instanceof ServerPlayer p) {
			var loc = VigilCommands.last(p);
			if (loc != null) {
				// The Vigil route is used only if the player is inside (or within 8 blocks of) what they built.
				ArenaDef v = NyxArena.vigilDef(loc.origin(), loc.rotation());
				// The margin of 8 lets a player just outside the built route still fight over it.
				if (v.contains(p.m_20185_(), p.m_20186_(), p.m_20189_(), 8.0)) {
					def = v;
					adHoc = false;
				}
			}
		}
		if (def == null) {
			// The ad hoc arena faces the source's yaw.
			def = new ArenaDef(NyxEntity.TYPE, at, 25, 30, c.getSource().m_81376_().f_82471_);
		}
		StringBuilder why = new StringBuilder();
		NyxEntity nyx = NyxArena.summon(level, def, adHoc, why);
		if (nyx == null) { c.getSource().m_81352_(NyxArena.why(why)); return 0; }
		// A final copy is needed because def is reassigned and the reply lambda must capture it.
		ArenaDef fd = def;
		c.getSource().m_288197_(() -> Component.m_237113_("Nyx rises (" + (fd == null ? "?" : fd.center().m_123344_()) + ")"), true);
		return 1;
	}

	private static int forceMove(CommandContext<CommandSourceStack> c) {
		NyxEntity n = nearest(c.getSource());
		if (n == null) {
			c.getSource().m_81352_(Component.m_237113_("No Nyx nearby."));
			return 0;
		}
		String id = StringArgumentType.getString(c, "id");
		if (!n.forceMove(id)) {
			c.getSource().m_81352_(Component.m_237113_("Unknown or unavailable move " + id));
			return 0;
		}
		c.getSource().m_288197_(() -> Component.m_237113_("Nyx: " + id), false);
		return 1;
	}

	@Nullable
	static NyxEntity nearest(CommandSourceStack src) {
		// The search box reaches 96 blocks each way from the source's block, so a Nyx farther off
		// is never found.
		List<NyxEntity> all = src.m_81372_().m_45976_(NyxEntity.class, new AABB(BlockPos.m_274446_(src.m_81371_())).m_82400_(96.0));
		NyxEntity best = null;
		double bd = Double.MAX_VALUE;
		for (NyxEntity e : all) {
			double d = e.m_20238_(src.m_81371_());
			// Strict comparison keeps the first of equally close entities; an empty list leaves
			// best null.
			if (d < bd) { bd = d; best = e; }
		}
		return best;
	}

	/**
	 * Keeps the order of the given moves.
	 */
	static List<String> ids(List<Move<?>> moves) {
		return moves.stream().map(m -> m.id).toList();
	}

	static Rotation rot(int r) {
		// Masking with 3 maps any int onto the four rotations, so 5 gives index 1 and -1 gives
		// index 3.
		return Rotation.values()[r & 3];
	}
}
