/*
 * Registers debug subcommands under the given command node for building, finding, viewing and
 * inspecting the Vigil structure. `place` builds it through VigilBuilder and StructureWriter with
 * a fresh noise cache, while `locate` searches the structure tag and reads the generated piece's
 * data. Both record a Located and the dimension per entity UUID in two static maps. `view` and
 * `check` read that record, so one of the first two must run first for the same player. `view`
 * replays the blueprint in a dry run to find the landing and teleports to a camera pose; `check`
 * hands the record to VigilInspector and prints its report.
 */
package com.dorbefen.wannaboss.nyx.command;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.structure.StructureWriter;
import com.dorbefen.wannaboss.core.structure.TerrainProbe;
import com.dorbefen.wannaboss.nyx.worldgen.NightVigilPiece;
import com.dorbefen.wannaboss.nyx.worldgen.VigilBuilder;
import com.dorbefen.wannaboss.nyx.worldgen.VigilInspector;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
 * {@code /wannaboss nyx vigil place|locate|tp|view|check} — build the Vigil at
 * your feet, find the naturally generated one, teleport around it, and
 * `check` it via {@link VigilInspector}.
 */
public final class VigilCommands {

    /**
     * Tag of the night_vigil structure id, used by locate's nearest-structure search.
     */
    public static final TagKey<Structure> VIGIL_TAG = TagKey.m_203882_(
            Registries.f_256944_, WannabeBosses.id("night_vigil"));

    /** Last vigil the player placed/located — their working copy to inspect. */
    private static final Map<UUID, Located> LAST = new HashMap<>();

    /** Dimension of each player's last vigil, so views and checks run in that level. */
    private static final Map<UUID, ResourceKey<Level>> LAST_LEVEL = new HashMap<>();

    /**
     * Everything needed to replay the blueprint. The noise cache must travel with it so that dry
     * runs and inspection see the same terrain heights the build used.
     */
    record Located(BlockPos origin, Rotation rotation, long seed, Map<Long, Integer> noiseCache) {}

    /** Names of the camera views offered by {@code view}. */
    static final String[] VIEWS = {"overview", "side", "under", "approach",
            "gate", "stair", "landing", "beam", "arena", "throne", "statue",
            "chapel", "moonwell", "reliquary", "spire", "spiretop", "crown"};

    private VigilCommands() {}

    /**
     * The rotation argument is bounded to 0..3 and indexes Rotation.values(), and plain `place`
     * uses index 0. `view` suggests VIEWS but accepts any word, and unknown names fall to the
     * default pose in teleportView.
     */
    public static void attach(LiteralArgumentBuilder<CommandSourceStack> nyx) {
        nyx.then(Commands.m_82127_("vigil")
                .then(Commands.m_82127_("place")
                        .executes(c -> place(c, 0))
                        .then(Commands.m_82129_("rotation",
                                        IntegerArgumentType.integer(0, 3))
                                .executes(c -> place(c,
                                        IntegerArgumentType.getInteger(c, "rotation")))))
                .then(Commands.m_82127_("locate")
                        .executes(c -> locate(c, false))
                        .then(Commands.m_82127_("tp")
                                .executes(c -> locate(c, true))))
                .then(Commands.m_82127_("view")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests((c, b) ->
                                        SharedSuggestionProvider.m_82967_(VIEWS, b))
                                .executes(VigilCommands::view)))
                .then(Commands.m_82127_("check")
                        .executes(VigilCommands::check)));
    }

    private static int place(CommandContext<CommandSourceStack> c, int rot) {
        ServerLevel level = c.getSource().m_81372_();
        BlockPos origin = BlockPos.m_274446_(c.getSource().m_81371_()).m_7495_();
        // Cannot go out of bounds because the argument parser limits rot to 0..3.
        Rotation r = Rotation.values()[rot];
        long t0 = System.nanoTime();
        // Derived only from the origin, so placing twice at the same spot gives the same seed and
        // the same randomised details.
        long seed = origin.m_121878_() ^ 0x5eedL;
        // One noise cache per placement, kept for later views and checks.
        Map<Long, Integer> cache = new ConcurrentHashMap<>();
        StructureWriter w = new StructureWriter(level, origin, r, null, seed);
        // The live probe fills the cache during the build; that filled cache is what later dry
        // runs and checks read.
        new VigilBuilder(w, TerrainProbe.of(w, level.m_7726_().m_8481_(), cache)).build();
        // Stored after build() so the remembered cache already holds every height the build
        // sampled.
        remember(c, new Located(origin, r, seed, cache));
        // Nanoseconds to whole milliseconds by integer division, e.g. 1_234_567_890 ns gives 1234
        // ms.
        long ms = (System.nanoTime() - t0) / 1_000_000;
        c.getSource().m_288197_(() -> Component.m_237113_("Vigil placed at "
                + origin.m_123344_() + " (" + w.written() + " blocks, "
                + ms + " ms)"), true);
        return 1;
    }

    private static int locate(CommandContext<CommandSourceStack> c, boolean tp) {
        ServerLevel level = c.getSource().m_81372_();
        BlockPos from = BlockPos.m_274446_(c.getSource().m_81371_());
        // A search radius of 200 is passed to the level's nearest-structure search; null means
        // nothing was found in that range.
        BlockPos found = level.m_215011_(VIGIL_TAG, from, 200, false);
        if (found == null) {
            c.getSource().m_81352_(Component.m_237113_(
                    "No Vigil of the First Night within range "
                            + "(they generate in the outer End)."));
            return 0;
        }
        // The search can return a position whose chunk has no vigil data yet. That case still
        // counts as success (1) but remembers nothing, so view and check stay unavailable.
        Located loc = resolve(level, found);
        if (loc == null) {
            c.getSource().m_288197_(() -> Component.m_237113_("Vigil near "
                    + found.m_123341_() + ", " + found.m_123343_()
                    + " (not generated yet — teleport there)"), false);
            return 1;
        }
        remember(c, loc);
        // The squared distance is rooted here, e.g. offsets of 30 and 40 blocks give 50.
        double dist = Math.sqrt(from.m_123331_(loc.origin));
        c.getSource().m_288197_(() -> Component.m_237113_(
                String.format("Vigil of the First Night: altar at %s (%.0f blocks)",
                        loc.origin.m_7494_().m_123344_(), dist)), false);
        // Teleport only when the source is a player; the tp variant always opens on the gate view.
        if (tp && c.getSource().m_81373_() instanceof ServerPlayer p)
            teleportView(p, loc, "gate");
        return 1;
    }

    /** The {@link NightVigilPiece}'s data if that chunk has been generated. */
    @Nullable
    static Located resolve(ServerLevel level, BlockPos near) {
        ChunkPos cp = new ChunkPos(near);
        // Requests the chunk at a status where structure starts are available, so the start lookup
        // below can see the vigil.
        ChunkAccess chunk = level.m_46819_(cp.f_45578_, cp.f_45579_,
                ChunkStatus.f_62315_);
        Structure vigil = level.m_9598_()
                .m_175515_(Registries.f_256944_)
                .m_6246_(ResourceKey.m_135785_(Registries.f_256944_,
                        WannabeBosses.id("night_vigil")));
        StructureStart start = chunk.m_213652_(vigil);
        // A missing or invalid start means the vigil is not here. Otherwise the first
        // NightVigilPiece in the piece list supplies the data.
        if (start == null || !start.m_73603_()) return null;
        for (StructurePiece piece : start.m_73602_())
            if (piece instanceof NightVigilPiece p)
                return new Located(p.origin(), p.rotation(), p.seed(), p.noiseCache());
        return null;
    }

    @Nullable
    static Located last(ServerPlayer p) {
        return LAST.get(p.m_20148_());
    }

    /**
     * Prefers the dimension recorded with the last vigil. It falls back to the player's current
     * level when nothing was recorded or the server has no such level.
     */
    private static ServerLevel levelOf(ServerPlayer p) {
        ResourceKey<Level> key = LAST_LEVEL.get(p.m_20148_());
        ServerLevel level = key == null ? null : p.m_284548_().m_7654_().m_129880_(key);
        return level != null ? level : p.m_284548_();
    }

    /**
     * Sources without an entity, such as the console, are not remembered, so their results cannot
     * be viewed or checked later.
     */
    private static void remember(CommandContext<CommandSourceStack> c, Located loc) {
        if (c.getSource().m_81373_() != null) {
            LAST.put(c.getSource().m_81373_().m_20148_(), loc);
            LAST_LEVEL.put(c.getSource().m_81373_().m_20148_(),
                    c.getSource().m_81372_().m_46472_());
        }
    }

    private static int view(CommandContext<CommandSourceStack> c) {
        // Non-player sources get no message, only a 0 result.
        if (!(c.getSource().m_81373_() instanceof ServerPlayer p)) return 0;
        Located loc = LAST.get(p.m_20148_());
        if (loc == null) {
            c.getSource().m_81352_(Component.m_237113_(
                    "Run /wannaboss nyx vigil locate (or place) first."));
            return 0;
        }
        teleportView(p, loc, StringArgumentType.getString(c, "name"));
        return 1;
    }

    /**
     * Teleport into the rotated {@link StructureWriter} frame of {@code loc}.
     * Offsets are in rotated-local space around the altar centre; the altar
     * top is y = 1 above the origin, so x/z are relative to centre (0, 0).
     * Each view is a camera position followed by the point it looks at.
     */
    private static void teleportView(ServerPlayer p, Located loc, String name) {
        // The landing point comes from a dry run of the blueprint with the
        // same noise cache.
        ServerLevel level = levelOf(p);
        // Replays the blueprint with the remembered origin, rotation and seed. The blind probe
        // reads the stored noise cache, so the landing found matches the one that was built.
        StructureWriter dry = StructureWriter.dryRun(level, loc.origin,
                loc.rotation, loc.seed);
        TerrainProbe probe = TerrainProbe.blind(dry,
                level.m_7726_().m_8481_(), loc.noiseCache);
        int[] land = new VigilBuilder(dry, probe).landing();
        // Only indices 1 and 2 (landing y and z in the local frame) and the flag at index 3 are
        // used here.
        int ly = land[1], lz = land[2];
        // Integer.MIN_VALUE marks a ground height the cache cannot supply; the beam view tests for
        // it below.
        int gn = probe.noiseGround(0, lz);
        // Six numbers per view: camera x, y, z, then target x, y, z, all in the rotated local
        // frame.
        double[] offsets = switch (name) {
            case "overview" -> new double[]{-60, 70, -120, 0, 0, 10};
            case "side"     -> new double[]{-140, 10, 0, 0, -5, 0};
            case "under"    -> new double[]{-30, -70, -40, 0, -30, 0};
            case "approach" -> new double[]{0, -4, -72, 0, 12, -31};
            case "gate"     -> new double[]{0, 3, -46, 0, 8, -30};
            // Aims midway down the stair. For example, ly = 10 and lz = -40 put the camera at (16,
            // 18, -36) looking at (0, 5, -44).
            case "stair"    -> new double[]{16, ly + 8, lz + 4, 0, ly / 2.0, (lz - 48) / 2.0};
            // Looks at the landing from its near side.
            case "landing"  -> new double[]{11, ly + 5, lz - 13, 0, ly + 1, lz};
            // From noise-ground level when it is known, else the landing view.
            case "beam" -> gn == Integer.MIN_VALUE || land[3] == 1
                    ? new double[]{11, ly + 5, lz - 13, 0, ly + 1, lz}
                    : new double[]{7, gn + 3, lz - 7, 0, (gn + ly) / 2.0, lz};
            case "arena"    -> new double[]{-14, 12, -20, 0, 1, 4};
            case "throne"   -> new double[]{0, 5, 22, 0, 12, 38};
            case "statue"   -> new double[]{0, 9, 29, 0, 13, 38};
            case "chapel"   -> new double[]{-33.5, 2.6, 0, -44, 3.6, 0};
            case "moonwell" -> new double[]{26, 4, -6, 36, 1, 0};
            case "reliquary"-> new double[]{39, -7, -2, 31, -7, 0};
            case "spire"    -> new double[]{-18, 28, 16, -45, 46, 45};
            case "spiretop" -> new double[]{-36, 46, 36, -45, 41, 45};
            case "crown"    -> new double[]{-31, 60, 31, -45, 60, 45};
            // Any name not listed, including typos, uses this generic pose in front of the altar.
            default         -> new double[]{0, 20, -40, 0, 0, 0};
        };
        StructureWriterView view = new StructureWriterView(loc);
        double[] pos = view.toWorld(offsets[0], offsets[1], offsets[2]);
        double[] look = view.toWorld(offsets[3], offsets[4], offsets[5]);
        double dx = look[0] - pos[0], dy = look[1] - pos[1], dz = look[2] - pos[2];
        // Minecraft yaw is 0 when facing +z, hence the -90. For example, dx = 0 and dz = 1 gives
        // atan2 = 90°, so yaw 0.
        float yaw = (float)(Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        // Pitch is negated because looking up is negative in Minecraft. A target 10 up and 10 away
        // horizontally gives pitch -45.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        // Teleports into the remembered dimension, which may differ from the one the player is in.
        p.m_8999_(level, pos[0], pos[1], pos[2], yaw, pitch);
    }

    /** Tiny rotated-frame → world mapping. */
    private record StructureWriterView(Located loc) {
        /**
         * Rotates the local x/z by the vigil's rotation, then adds the origin with +0.5 to centre
         * on the block and +1 for the altar top. For example, CLOCKWISE_90 maps local (10, 0, 0)
         * to world offset x 0, z 10.
         */
        double[] toWorld(double x, double y, double z) {
            double wx, wz;
            switch (loc.rotation) {
                case CLOCKWISE_90 -> { wx = -z; wz = x; }
                case CLOCKWISE_180 -> { wx = -x; wz = -z; }
                case COUNTERCLOCKWISE_90 -> { wx = z; wz = -x; }
                default -> { wx = x; wz = z; }
            }
            return new double[]{loc.origin.m_123341_() + 0.5 + wx,
                    loc.origin.m_123342_() + 1 + y, loc.origin.m_123343_() + 0.5 + wz};
        }
    }

    /**
     * The command result mirrors the verdict: 1 on pass, 0 on fail or when there is nothing to
     * check.
     */
    private static int check(CommandContext<CommandSourceStack> c) {
        if (!(c.getSource().m_81373_() instanceof ServerPlayer p)) return 0;
        Located loc = LAST.get(p.m_20148_());
        if (loc == null) {
            c.getSource().m_81352_(Component.m_237113_(
                    "Locate or place a Vigil first."));
            return 0;
        }
        long t0 = System.nanoTime();
        VigilInspector.Report report = VigilInspector.inspect(levelOf(p),
                loc.origin, loc.rotation, loc.seed, loc.noiseCache);
        long ms = (System.nanoTime() - t0) / 1_000_000;
        String head = String.format("[vigil-check] %s rot=%s -> %s (%d ms)",
                loc.origin.m_123344_(), loc.rotation,
                report.pass() ? "PASS" : "FAIL", ms);
        // The header and every report line go both to the server log and to the command source, so
        // results survive in the log.
        WannabeBosses.LOGGER.info(head);
        c.getSource().m_288197_(() -> Component.m_237113_(head), false);
        for (String line : report.lines()) {
            WannabeBosses.LOGGER.info("[vigil-check]   " + line);
            c.getSource().m_288197_(() -> Component.m_237113_("  " + line), false);
        }
        return report.pass() ? 1 : 0;
    }
}
