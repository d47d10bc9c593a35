package com.dorbefen.wannaboss.varyn.command;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.structure.StructureWriter;
import com.dorbefen.wannaboss.varyn.worldgen.DrownedSealBuilder;
import com.dorbefen.wannaboss.varyn.worldgen.DrownedSealInspector;
import com.dorbefen.wannaboss.varyn.worldgen.DrownedSealLayout;
import com.dorbefen.wannaboss.varyn.worldgen.DrownedSealPiece;
import com.dorbefen.wannaboss.varyn.worldgen.DrownedSealStructure;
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
 * {@code /wannaboss varyn shrine place|locate|view|check|stats} — build the Drowned Seal at your
 * feet, find the nearest generated one, look around it, {@code check} it via
 * {@link DrownedSealInspector}, and print the placement tallies.
 */
public final class ShrineCommands {

    /** The Drowned Seal structure tag; the Stillwater Mirror searches for it too. */
    public static final TagKey<Structure> SHRINE_TAG = TagKey.m_203882_(
            Registries.f_256944_, WannabeBosses.id("drowned_seal"));

    /** Last shrine the player placed/located — their working copy to view and inspect. */
    private static final Map<UUID, Located> LAST = new HashMap<>();

    /** Dimension of each player's last shrine, so views and checks run in that level. */
    private static final Map<UUID, ResourceKey<Level>> LAST_LEVEL = new HashMap<>();

    /** The noise cache travels with the location, so a later check sees the build's samples. */
    record Located(BlockPos origin, Rotation rotation, long seed, Map<Long, Integer> noiseCache) {}

    /** Names of the camera views offered by {@code view}. */
    static final String[] VIEWS = {"overview", "top", "side", "approach", "steps", "pool",
            "altar", "alcove", "wall"};

    private ShrineCommands() {}

    public static void attach(LiteralArgumentBuilder<CommandSourceStack> varyn) {
        // The rotation argument is limited to 0..3, which keeps the index in place() within
        // Rotation.values().
        varyn.then(Commands.m_82127_("shrine")
                .then(Commands.m_82127_("place")
                        .executes(c -> place(c, 0))
                        .then(Commands.m_82129_("rotation", IntegerArgumentType.integer(0, 3))
                                .executes(c -> place(c, IntegerArgumentType.getInteger(c, "rotation")))))
                .then(Commands.m_82127_("locate")
                        .executes(c -> locate(c, false))
                        .then(Commands.m_82127_("tp").executes(c -> locate(c, true))))
                .then(Commands.m_82127_("view")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82967_(VIEWS, b))
                                .executes(ShrineCommands::view)))
                .then(Commands.m_82127_("check").executes(ShrineCommands::check))
                .then(Commands.m_82127_("stats").executes(ShrineCommands::stats)));
    }

    private static int place(CommandContext<CommandSourceStack> c, int rot) {
        ServerLevel level = c.getSource().m_81372_();
        // The floor (local y 0) replaces the block under the source.
        BlockPos origin = BlockPos.m_274446_(c.getSource().m_81371_()).m_7495_();
        Rotation r = Rotation.values()[rot];
        long t0 = System.nanoTime();
        // The seed depends only on the origin, so placing again on the same block gives the same
        // layout.
        long seed = origin.m_121878_() ^ 0xD5EA1L;
        Map<Long, Integer> cache = new ConcurrentHashMap<>();
        StructureWriter w = new StructureWriter(level, origin, r, null, seed);
        new DrownedSealBuilder(w, level.m_7726_().m_8481_(), cache).build();
        remember(c, new Located(origin, r, seed, cache));
        long ms = (System.nanoTime() - t0) / 1_000_000;
        c.getSource().m_288197_(() -> Component.m_237113_("Drowned Seal placed at "
                + origin.m_123344_() + " rot " + r + " (" + w.written() + " blocks, "
                + ms + " ms)"), true);
        return 1;
    }

    private static int locate(CommandContext<CommandSourceStack> c, boolean tp) {
        ServerLevel level = c.getSource().m_81372_();
        BlockPos from = BlockPos.m_274446_(c.getSource().m_81371_());
        BlockPos found = level.m_215011_(SHRINE_TAG, from, 100, false);
        if (found == null) {
            c.getSource().m_81352_(Component.m_237113_(
                    "No Drowned Seal within range (they generate in swamps and mangrove swamps)."));
            return 0;
        }
        // A shrine in a chunk that hasn't been generated only prints coordinates; nothing is
        // remembered, so view and check stay on the previous shrine.
        Located loc = resolve(level, found);
        if (loc == null) {
            c.getSource().m_288197_(() -> Component.m_237113_("Drowned Seal near "
                    + found.m_123341_() + ", " + found.m_123343_()
                    + " (not generated yet — teleport there)"), false);
            return 1;
        }
        remember(c, loc);
        double dist = Math.sqrt(from.m_123331_(loc.origin()));
        BlockPos altar = local(loc, DrownedSealBuilder.ALTAR);
        c.getSource().m_288197_(() -> Component.m_237113_(
                String.format("Drowned Seal: altar at %s rot %s (%.0f blocks)",
                        altar.m_123344_(), loc.rotation(), dist)), false);
        if (tp && c.getSource().m_81373_() instanceof ServerPlayer p)
            teleportView(p, loc, "approach");
        return 1;
    }

    /** The {@link DrownedSealPiece}'s data if that chunk has been generated. */
    @Nullable
    static Located resolve(ServerLevel level, BlockPos near) {
        ChunkPos cp = new ChunkPos(near);
        ChunkAccess chunk = level.m_46819_(cp.f_45578_, cp.f_45579_, ChunkStatus.f_62315_);
        Structure seal = level.m_9598_()
                .m_175515_(Registries.f_256944_)
                .m_6246_(ResourceKey.m_135785_(Registries.f_256944_, WannabeBosses.id("drowned_seal")));
        StructureStart start = chunk.m_213652_(seal);
        // A missing start, or one that fails m_73603_(), yields nothing to read.
        if (start == null || !start.m_73603_()) return null;
        // The first DrownedSealPiece wins; pieces of other types are skipped.
        for (StructurePiece piece : start.m_73602_())
            if (piece instanceof DrownedSealPiece p)
                return new Located(p.origin(), p.rotation(), p.seed(), p.noiseCache());
        return null;
    }

    private static ServerLevel levelOf(ServerPlayer p) {
        ResourceKey<Level> key = LAST_LEVEL.get(p.m_20148_());
        ServerLevel level = key == null ? null : p.m_284548_().m_7654_().m_129880_(key);
        return level != null ? level : p.m_284548_();
    }

    private static void remember(CommandContext<CommandSourceStack> c, Located loc) {
        // Runs without an entity, such as from the console, are not stored.
        if (c.getSource().m_81373_() != null) {
            LAST.put(c.getSource().m_81373_().m_20148_(), loc);
            LAST_LEVEL.put(c.getSource().m_81373_().m_20148_(),
                    c.getSource().m_81372_().m_46472_());
        }
    }

    private static int view(CommandContext<CommandSourceStack> c) {
        if (!(c.getSource().m_81373_() instanceof ServerPlayer p)) return 0;
        Located loc = LAST.get(p.m_20148_());
        if (loc == null) {
            c.getSource().m_81352_(Component.m_237113_(
                    "Run /wannaboss varyn shrine locate (or place) first."));
            return 0;
        }
        teleportView(p, loc, StringArgumentType.getString(c, "name"));
        return 1;
    }

    /**
     * Teleports into the rotated frame of {@code loc}. Each view is a camera position followed by
     * the point it looks at, in structure-local blocks around the altar column; local y 0 is the
     * top of the floor.
     */
    private static void teleportView(ServerPlayer p, Located loc, String name) {
        BlockPos a = DrownedSealBuilder.ALTAR;
        int[] v = switch (name) {
            case "overview" -> new int[]{-16, 14, -20, 0, 0, 0};
            case "top"      -> new int[]{0, 30, 1, 0, 0, 0};
            case "side"     -> new int[]{-24, 4, 0, 0, 2, 0};
            // From the south, past the foot of the steps, toward the altar.
            case "approach" -> new int[]{0, 3, DrownedSealLayout.STEP_Z0 - 8, a.m_123341_(), a.m_123342_(), a.m_123343_()};
            case "steps"    -> new int[]{4, 2, DrownedSealLayout.STEP_Z0 - 2, 0, 0, DrownedSealLayout.STEP_Z1};
            case "pool"     -> new int[]{0, 3, DrownedSealLayout.POOL_Z0 - 3, 0, -1, DrownedSealLayout.POOL_Z1};
            case "altar"    -> new int[]{2, 2, -3, a.m_123341_(), a.m_123342_(), a.m_123343_()};
            case "alcove"   -> new int[]{-1, 2, DrownedSealLayout.ALCOVE_Z - 4, -1, 1, DrownedSealLayout.ALCOVE_Z};
            case "wall"     -> new int[]{0, 3, 0, 0, 3, DrownedSealLayout.WALL_Z};
            // Unknown names fall back to the overview without an error.
            default         -> new int[]{-16, 14, -20, 0, 0, 0};
        };
        double[] pos = toWorld(loc, v[0], v[1], v[2]);
        double[] look = toWorld(loc, v[3], v[4], v[5]);
        double dx = look[0] - pos[0], dy = look[1] - pos[1], dz = look[2] - pos[2];
        // Yaw 0 faces +z, hence the 90 degree shift from atan2; upward pitch is negative.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        p.m_8999_(levelOf(p), pos[0], pos[1], pos[2], yaw, pitch);
    }

    /** Local (x, y, z) to world, turned with {@link DrownedSealStructure#rotate}. */
    static double[] toWorld(Located loc, int x, int y, int z) {
        int[] r = DrownedSealStructure.rotate(loc.rotation(), x, z);
        // +0.5 centres x/z on the origin block and +1 sets local y 0 at the top of the floor.
        return new double[]{loc.origin().m_123341_() + 0.5 + r[0], loc.origin().m_123342_() + 1 + y,
                loc.origin().m_123343_() + 0.5 + r[1]};
    }

    /** A structure-local block position in the world. */
    static BlockPos local(Located loc, BlockPos at) {
        int[] r = DrownedSealStructure.rotate(loc.rotation(), at.m_123341_(), at.m_123343_());
        return loc.origin().m_7918_(r[0], at.m_123342_(), r[1]);
    }

    private static int check(CommandContext<CommandSourceStack> c) {
        if (!(c.getSource().m_81373_() instanceof ServerPlayer p)) return 0;
        Located loc = LAST.get(p.m_20148_());
        if (loc == null) {
            c.getSource().m_81352_(Component.m_237113_("Locate or place a Drowned Seal first."));
            return 0;
        }
        long t0 = System.nanoTime();
        // Same seed and noise cache as the build, so the inspector's dry run plans the same shrine.
        DrownedSealInspector.Report report = DrownedSealInspector.inspect(levelOf(p),
                loc.origin(), loc.rotation(), loc.seed(), loc.noiseCache());
        long ms = (System.nanoTime() - t0) / 1_000_000;
        String head = String.format("[shrine-check] %s rot=%s -> %s (%d ms)",
                loc.origin().m_123344_(), loc.rotation(), report.pass() ? "PASS" : "FAIL", ms);
        WannabeBosses.LOGGER.info(head);
        c.getSource().m_288197_(() -> Component.m_237113_(head), false);
        for (String line : report.lines()) {
            WannabeBosses.LOGGER.info("[shrine-check]   " + line);
            c.getSource().m_288197_(() -> Component.m_237113_("  " + line), false);
        }
        // A FAIL returns 0, so the command result carries the verdict too.
        return report.pass() ? 1 : 0;
    }

    /** The placement tallies since the server started, one per {@link DrownedSealStructure#STAT_NAMES}. */
    private static int stats(CommandContext<CommandSourceStack> c) {
        StringBuilder sb = new StringBuilder("[shrine-stats]");
        for (int i = 0; i < DrownedSealStructure.STAT_NAMES.length; i++)
            sb.append(' ').append(DrownedSealStructure.STAT_NAMES[i]).append('=')
                    .append(DrownedSealStructure.STATS.get(i));
        String msg = sb.toString();
        WannabeBosses.LOGGER.info(msg);
        c.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        return DrownedSealStructure.STATS.get(1);
    }
}
