/*
 * Registers debug subcommands for Crow's Rest hideouts under the given "itaru" node: place builds
 * one at the caller, locate finds the nearest tagged one, view teleports to a named viewpoint,
 * check runs an inspection, and survey measures spacing. Both place and locate produce a Located
 * record and store it per player UUID, along with the source's dimension, in two static maps
 * shared by every caller. The view and check commands read that stored record back, so place or
 * locate has to run first for that player. Viewpoints are written in hideout-local coordinates and
 * mapped into the world by toWorld using the stored rotation.
 */
package com.dorbefen.wannaboss.itaru.command;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.structure.ColumnProbe;
import com.dorbefen.wannaboss.core.structure.StructureWriter;
import com.dorbefen.wannaboss.itaru.worldgen.CrowsRestBuilder;
import com.dorbefen.wannaboss.itaru.worldgen.CrowsRestInspector;
import com.dorbefen.wannaboss.itaru.worldgen.CrowsRestPiece;
import com.dorbefen.wannaboss.itaru.worldgen.CrowsRestStructure;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Debug commands for the Crow's Rest hideouts:
 *
 * <ul>
 *   <li>{@code /wannaboss itaru hideout place [rotation]} builds the hideout on the spot
 *       (over the shore at the player's X/Z if one is found).</li>
 *   <li>{@code /wannaboss itaru hideout locate} finds the nearest {@code #wannaboss:crows_rest}.
 *       With "tp", teleports you to the approach view.</li>
 *   <li>{@code /wannaboss itaru hideout view <name>} teleport to a named, aimed viewing
 *       angle of the last place/located hideout: overview, top, side, under, approach,
 *       bridge, gate, arena, floor, dais, arch, shrine, teahouse, cache, landing.</li>
 * </ul>
 */
public final class HideoutCommands {

    /**
     * Structure tag searched by locate and survey; it uses the same crows_rest id that resolve
     * looks up in the structure registry.
     */
    public static final TagKey<Structure> HIDEOUT_TAG = TagKey.m_203882_(Registries.f_256944_,
            WannabeBosses.id("crows_rest"));

    /** A placed or located hideout: what the views and the check need to find their way around it. */
    public record Located(BlockPos origin, Rotation rotation, long seed, int bridgeEnd, int shoreDy,
                          java.util.Map<Long, byte[]> noiseCache) {}

    /**
     * Last hideout per player UUID, written only by remember and read by view, check and last.
     */
    private static final java.util.Map<java.util.UUID, Located> LAST = new java.util.HashMap<>();

    /** Dimension of each player's last hideout, so views and checks run in that level. */
    private static final java.util.Map<java.util.UUID, ResourceKey<Level>> LAST_LEVEL = new java.util.HashMap<>();

    private HideoutCommands() {
    }

    /**
     * With no rotation argument, place receives -1, which means the shore search may choose the
     * rotation. Any explicit value 0..3 is used as an index into Rotation.values().
     */
    public static void attach(LiteralArgumentBuilder<CommandSourceStack> itaru) {
        itaru.then(Commands.m_82127_("hideout")
                .then(Commands.m_82127_("place")
                        .executes(ctx -> place(ctx, -1))
                        .then(Commands.m_82129_("rotation", IntegerArgumentType.integer(0, 3))
                                .executes(ctx -> place(ctx, IntegerArgumentType.getInteger(ctx, "rotation")))))
                .then(Commands.m_82127_("locate")
                        .executes(ctx -> locate(ctx, false))
                        .then(Commands.m_82127_("tp").executes(ctx -> locate(ctx, true))))
                .then(Commands.m_82127_("view")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(VIEWS, b))
                                .executes(HideoutCommands::view)))
                .then(Commands.m_82127_("check").executes(HideoutCommands::check))
                .then(Commands.m_82127_("survey")
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(256, 8192))
                                .executes(ctx -> survey(ctx, IntegerArgumentType.getInteger(ctx, "radius"))))));
    }

    /** Counts the hideouts in a square around the source and logs how far apart they are. */
    private static int survey(CommandContext<CommandSourceStack> ctx, int radius) {
        net.minecraft.server.level.ServerLevel level = ctx.getSource().m_81372_();
        BlockPos at = BlockPos.m_274446_(ctx.getSource().m_81371_());
        // Run a short search from each point of a coarse grid and keep each distinct hit
        // inside the square once.
        java.util.Set<Long> found = new java.util.LinkedHashSet<>();
        // Grid points are 400 blocks apart, so radius 256 gives dx and dz of -256 and 144 only
        // (four searches), while radius 8192 gives 41 per axis (1681 searches).
        int step = 400;
        long t0 = System.nanoTime();
        for (int dx = -radius; dx <= radius; dx += step) {
            for (int dz = -radius; dz <= radius; dz += step) {
                BlockPos hit = level.m_215011_(HIDEOUT_TAG, at.m_7918_(dx, 0, dz), 24, false);
                // A search from a grid point near the edge can find a hideout outside the square,
                // so only hits within radius on both X and Z count.
                if (hit != null && Math.abs(hit.m_123341_() - at.m_123341_()) <= radius
                        && Math.abs(hit.m_123343_() - at.m_123343_()) <= radius) {
                    // Packing with y forced to 0 makes the same X/Z from different searches one
                    // Long, so duplicates collapse, and the linked set keeps discovery order for
                    // the log.
                    found.add(BlockPos.m_121882_(hit.m_123341_(), 0, hit.m_123343_()));
                }
            }
        }
        java.util.List<BlockPos> list = found.stream().map(BlockPos::m_122022_).toList();
        double minD = Double.MAX_VALUE, sum = 0;
        for (BlockPos a : list) {
            double best = Double.MAX_VALUE;
            for (BlockPos b : list) {
                // The reference check skips only the element itself, because each unpacked
                // position is a separate object. All y are 0, so this is horizontal distance.
                if (a != b) best = Math.min(best, Math.sqrt(a.m_123331_(b)));
            }
            // A lone hideout has no neighbour and keeps MAX_VALUE, so it adds nothing to the
            // minimum or the sum.
            if (best < Double.MAX_VALUE) {
                minD = Math.min(minD, best);
                sum += best;
            }
        }
        long ms = (System.nanoTime() - t0) / 1_000_000L;
        // The spacing figure is the side of the area per hideout: radius 1024 gives 2048² =
        // 4,194,304 blocks, and four hideouts give sqrt(1,048,576) = 1024, so one per 1024².
        int area = (2 * radius) * (2 * radius);
        String msg = String.format(
                "[hideout-survey] %d hideouts in %dx%d blocks around %s (one per %.0f\u00b2 blocks); nearest-neighbour min %.0f, mean %.0f (%d ms)",
                list.size(), 2 * radius, 2 * radius, at.m_123344_(),
                list.isEmpty() ? 0 : Math.sqrt((double) area / list.size()),
                minD == Double.MAX_VALUE ? 0 : minD,
                list.size() < 2 ? 0 : sum / list.size(), ms);
        WannabeBosses.LOGGER.info(msg);
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        for (BlockPos p : list) WannabeBosses.LOGGER.info("[hideout-survey]   " + p.m_123341_() + ", " + p.m_123343_());
        // The command result is the hideout count.
        return list.size();
    }

    @Nullable
    public static Located last(ServerPlayer player) {
        return LAST.get(player.m_20148_());
    }

    private static int place(CommandContext<CommandSourceStack> ctx, int rot) {
        ServerLevel level = ctx.getSource().m_81372_();
        BlockPos at = BlockPos.m_274446_(ctx.getSource().m_81371_());
        // Origin just below the player's feet; in a dimension with a ceiling, fixed at y 48.
        BlockPos origin = new BlockPos(at.m_123341_(),
                level.m_6042_().f_63856_() ? 48 : at.m_123342_() - 1, at.m_123343_());
        // Column noise cache shared by the probe and kept with the result for later checks.
        java.util.Map<Long, byte[]> cache = new java.util.concurrent.ConcurrentHashMap<>();
        // The probe reads columns through the level's chunk source pieces and fills the same cache
        // that is stored in Located, so a later check reuses the probed data.
        ColumnProbe probe = new ColumnProbe(
                ctx.getSource().m_81372_().m_7726_().m_8481_(),
                ctx.getSource().m_81372_().m_7726_().m_214994_(),
                ctx.getSource().m_81372_(), cache);
        // Returns null when no shore is found, otherwise {rotation index, bridge end, shore y},
        // and receives the requested rotation (possibly -1).
        int[] shore = CrowsRestStructure.shore(probe, origin.m_123341_(), origin.m_123343_(), rot);
        // A found shore's rotation wins over the requested one; without a shore, -1 is clamped to
        // 0.
        Rotation rotation = Rotation.values()[shore != null ? shore[0] : Math.max(0, rot)];
        int bridgeEnd = shore != null ? shore[1] : 70;
        // Shore height is kept relative to the origin: origin y 64 and shore y 71 give shoreDy 7,
        // and origin y + shoreDy restores 71 in the message.
        int shoreDy = shore != null ? shore[2] - origin.m_123342_() : 0;
        // Timing starts after the shore search, so the reported ms covers only seed, build and
        // bookkeeping.
        long t0 = System.nanoTime();
        // The seed depends only on the packed origin, so placing at the same spot repeats it, and
        // check can rebuild its expectations from the stored value.
        long seed = origin.m_121878_() ^ 0xC20E5L;
        var writer = new StructureWriter(level, origin, rotation, null, seed);
        new CrowsRestBuilder(writer, probe, bridgeEnd, shoreDy).build();
        Located loc = new Located(origin, rotation, seed, bridgeEnd, shoreDy, cache);
        remember(ctx, loc);
        long ms = (System.nanoTime() - t0) / 1_000_000L;
        String msg = "Crow's Rest placed at " + origin.m_123344_() + " rot " + rotation
                + " bridge " + bridgeEnd
                + (shore == null ? " (no shore found: default)" : " to y" + (origin.m_123342_() + shoreDy))
                + " (" + writer.written() + " blocks, " + ms + " ms)";
        // Passing true lets the success message also reach other operators, unlike the survey,
        // locate and check messages.
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), true);
        return 1;
    }

    private static int locate(CommandContext<CommandSourceStack> ctx, boolean tp) {
        ServerLevel level = ctx.getSource().m_81372_();
        BlockPos from = BlockPos.m_274446_(ctx.getSource().m_81371_());
        // A wider search than survey's per-point 24, since this is a single lookup.
        BlockPos found = level.m_215011_(HIDEOUT_TAG, from, 100, false);
        if (found == null) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "No Crow's Rest within range (they generate in Nether wastes and crimson forests)."));
            return 0;
        }
        // Null means the structure start at that chunk has no readable hideout piece, so origin
        // and rotation cannot be known.
        Located loc = resolve(level, found);
        if (loc == null) {
            // No hideout piece to read back yet: report the position and, with tp,
            // put the player above it.
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "Crow's Rest near " + found.m_123341_() + ", " + found.m_123343_()
                            + " (not generated yet: teleport there)"), false);
            if (tp && ctx.getSource().m_81373_() instanceof ServerPlayer player) {
                // Without a known origin, the player is put at fixed y 78, yaw 0, pitched 30°
                // downward.
                player.m_8999_(level, found.m_123341_() + 0.5, 78,
                        found.m_123343_() + 0.5, 0, 30);
            }
            return 1;
        }
        remember(ctx, loc);
        double dist = Math.sqrt(from.m_123331_(loc.origin()));
        String msg = String.format("Crow's Rest: arena centre %s (%.0f blocks), bridge %d to y%d",
                loc.origin().m_7494_().m_123344_(), dist, loc.bridgeEnd(), loc.origin().m_123342_() + loc.shoreDy());
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        if (tp && ctx.getSource().m_81373_() instanceof ServerPlayer player) {
            teleportView(player, loc, "approach");
        }
        return 1;
    }

    /** The structure's origin/rotation near a position, read back from its hideout piece, or null. */
    @Nullable
    public static Located resolve(ServerLevel level, BlockPos near) {
        ChunkPos chunkPos = new ChunkPos(near);
        // Only the chunk containing the found position is examined, requested at the given
        // generation status so its structure start can be read.
        ChunkAccess chunk = level.m_46819_(chunkPos.f_45578_, chunkPos.f_45579_, ChunkStatus.f_62315_);
        Structure structure = level.m_9598_().m_175515_(Registries.f_256944_)
                .m_6246_(ResourceKey.m_135785_(Registries.f_256944_, WannabeBosses.id("crows_rest")));
        StructureStart start = chunk.m_213652_(structure);
        // A missing or invalid start both mean nothing can be read back.
        if (start == null || !start.m_73603_()) {
            return null;
        }
        // The first CrowsRestPiece supplies everything; other piece types are skipped.
        for (StructurePiece piece : start.m_73602_()) {
            if (piece instanceof CrowsRestPiece crowsPiece) {
                return new Located(crowsPiece.origin(), crowsPiece.rotation(), crowsPiece.seed(),
                        crowsPiece.bridgeEnd(), crowsPiece.shoreDy(), crowsPiece.noiseCache());
            }
        }
        return null;
    }

    private static ServerLevel levelOf(ServerPlayer player) {
        ResourceKey<Level> key = LAST_LEVEL.get(player.m_20148_());
        // Falls back to the player's current level when no dimension was recorded or the server
        // returns no level for the key.
        ServerLevel level = key == null ? null : player.m_284548_().m_7654_().m_129880_(key);
        return level != null ? level : player.m_284548_();
    }

    private static void remember(CommandContext<CommandSourceStack> ctx, Located loc) {
        // Sources without an entity (such as the console) store nothing, so their view and check
        // have no record.
        if (ctx.getSource().m_81373_() != null) {
            LAST.put(ctx.getSource().m_81373_().m_20148_(), loc);
            // The stored dimension is the command source's level, which is where place built or
            // locate searched.
            LAST_LEVEL.put(ctx.getSource().m_81373_().m_20148_(), ctx.getSource().m_81372_().m_46472_());
        }
    }

    private static int view(CommandContext<CommandSourceStack> ctx) {
        // A non-player source gets result 0 with no message.
        if (ctx.getSource().m_81373_() instanceof ServerPlayer player) {
            Located loc = LAST.get(player.m_20148_());
            if (loc == null) {
                ctx.getSource().m_81352_(Component.m_237113_("Run /wannaboss itaru hideout locate (or place) first."));
                return 0;
            }
            teleportView(player, loc, StringArgumentType.getString(ctx, "name"));
            return 1;
        }
        return 0;
    }

    /** Teleports the player to one of the hideout's named viewpoints, facing its aim point. */
    public static void teleportView(ServerPlayer player, Located loc, String name) {
        int be = loc.bridgeEnd();
        int sy = loc.shoreDy();
        // Local (x, y, z) of the player eye, then the local point to aim at.
        double[] v = switch (name) {
            case "overview" -> new double[]{-34, 30, 44, 0, 0, 0};
            case "side" -> new double[]{-72, 3, 6, 0, -4, 6};
            case "top" -> new double[]{0, 70, 1, 0, 0, 0};
            case "under" -> new double[]{-36, -12, 30, 0, -8, 0};
            case "approach" -> new double[]{0, sy + 2, be + 1, 0, 3, 0};
            case "bridge" -> new double[]{5, 9, be * 0.6 + 8, 0, 2, 20};
            case "gate" -> new double[]{0, 1, 34, 0, 6, -44};
            case "arena" -> new double[]{-18, 12, 18, 0, 0, 0};
            case "floor" -> new double[]{0, 45, 1, 0, 0, 0};
            case "dais" -> new double[]{0, 6, -24, 0, 5, -40};
            case "arch" -> new double[]{12, 9, -30, 0, 14, -47};
            case "shrine" -> new double[]{40, 3, 0, 50, 3, 0};
            case "teahouse" -> new double[]{-38, 3, 3, -48, 2, 0};
            case "cache" -> new double[]{-45.5, -4, -2, -47, -4, 1};
            case "landing" -> new double[]{8, sy + 4, be - 8, 0, sy + 1, be};
            // Unknown names fall through to this generic view instead of an error.
            default -> new double[]{0, 20, 40, 0, 0, 0};
        };
        double[] world = toWorld(loc, v[0], v[1], v[2]);
        double[] look = toWorld(loc, v[3], v[4], v[5]);
        double dx = look[0] - world[0], dy = look[1] - world[1], dz = look[2] - world[2];
        // Minecraft yaw 0 faces +Z, hence the -90 offset: aiming straight along +Z gives atan2 =
        // 90°, so yaw is 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        // Looking up gives negative pitch. For top, the eye (0,70,1) aims at (0,0,0), so dy = -70
        // and dz = -1, giving pitch ≈ +89° (almost straight down) and yaw -180.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        // The teleport goes to the remembered dimension, so views work from another level.
        player.m_8999_(levelOf(player), world[0], world[1], world[2], yaw, pitch);
    }

    public static double[] toWorld(Located loc, double x, double y, double z) {
        double wx, wz;
        // Rotates local X/Z about the origin. With CLOCKWISE_90, local (0,0,10) becomes world
        // offset (-10, 0), and any other rotation value is treated as none.
        switch (loc.rotation()) {
            case CLOCKWISE_90 -> { wx = -z; wz = x; }
            case CLOCKWISE_180 -> { wx = -x; wz = -z; }
            case COUNTERCLOCKWISE_90 -> { wx = z; wz = -x; }
            default -> { wx = x; wz = z; }
        }
        // Adding +0.5 centres on the block, and +1 makes local y 0 the space above the origin
        // block.
        return new double[]{loc.origin().m_123341_() + 0.5 + wx, loc.origin().m_123342_() + 1 + y,
                loc.origin().m_123343_() + 0.5 + wz};
    }

    private static int check(CommandContext<CommandSourceStack> ctx) {
        if (ctx.getSource().m_81373_() instanceof ServerPlayer player) {
            Located loc = LAST.get(player.m_20148_());
            if (loc == null) {
                ctx.getSource().m_81352_(Component.m_237113_("Locate or place a Crow's Rest first."));
                return 0;
            }
            long t0 = System.nanoTime();
            // The inspection runs in the remembered level using every stored parameter, including
            // the cache filled during place, or the piece's cache after locate.
            CrowsRestInspector.Report report = CrowsRestInspector.inspect(levelOf(player),
                    loc.origin(), loc.rotation(), loc.seed(), loc.bridgeEnd(), loc.shoreDy(),
                    loc.noiseCache());
            long ms = (System.nanoTime() - t0) / 1_000_000L;
            String head = String.format("[hideout-check] %s rot=%s -> %s (%d ms)",
                    loc.origin().m_123344_(), loc.rotation(), report.pass() ? "PASS" : "FAIL", ms);
            WannabeBosses.LOGGER.info(head);
            ctx.getSource().m_288197_(() -> Component.m_237113_(head), false);
            // Each report line goes both to the server log and to the caller, like the header.
            for (String line : report.lines()) {
                WannabeBosses.LOGGER.info("[hideout-check]   " + line);
                ctx.getSource().m_288197_(() -> Component.m_237113_("  " + line), false);
            }
            // Result 1 for PASS and 0 for FAIL, so command consumers can branch on it.
            return report.pass() ? 1 : 0;
        }
        return 0;
    }

    /**
     * Suggestions for view; every entry has a case in teleportView's switch.
     */
    static final String[] VIEWS = {"overview", "top", "side", "under", "approach", "bridge",
            "gate", "arena", "floor", "dais", "arch", "shrine", "teahouse", "cache", "landing"};
}
