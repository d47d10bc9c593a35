// Stand-in host part (not the real game): reads structure sets from the data files, places their structures, answers lookups.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.WeakHashMap;
import java.util.function.Predicate;

/**
 * Structures and structure sets come from data/<ns>/worldgen/structure/*.json and structure_set/*.json, decoded with
 * the codecs of the registered StructureType / StructurePlacementType. Per level, the starts made so far are kept by
 * start chunk; a chunk is populated once (every start overlapping it runs its pieces' postProcess clipped to it).
 */
public final class StructureRunner {
    private static final Logger LOG = LoggerFactory.getLogger("StructureRunner");
    /** How far (in chunks) a piece may reach from its start chunk. */
    public static final int REACH = 12;

    public record Entry(ResourceLocation id, Structure structure, int weight) {}

    public record StructureSet(ResourceLocation id, List<Entry> structures, StructurePlacement placement) {}

    private static final Map<ResourceLocation, Structure> STRUCTURES = new LinkedHashMap<>();
    private static final Map<ResourceLocation, StructureSet> SETS = new LinkedHashMap<>();
    private static final Map<ServerLevel, LevelState> LEVELS = new WeakHashMap<>();
    private static boolean loaded;

    private static final class LevelState {
        /** start chunk key -> the valid starts made there (empty when none); present once computed */
        final Map<Long, List<StructureStart>> starts = new HashMap<>();
        final Set<Long> populated = new HashSet<>();
    }

    private StructureRunner() {}

    // ---------------------------------------------------------------- loading

    /**
     * (Re)reads every structure and structure set from the data files. Decoded structures are also registered into
     * {@code target} (the server's data-driven structure registry) when given, so lookups by key find the same
     * instances the runner places. Call after the mod's registries are filled and its config is loaded.
     */
    public static synchronized void load(Registry<Structure> target) {
        STRUCTURES.clear();
        SETS.clear();
        synchronized (LEVELS) { LEVELS.clear(); }
        for (Map.Entry<ResourceLocation, JsonElement> e : readData("worldgen/structure").entrySet()) {
            Structure s = decodeStructure(e.getKey(), e.getValue());
            if (s == null) continue;
            STRUCTURES.put(e.getKey(), s);
            if (target != null) target.register(ResourceKey.m_135785_(Registries.STRUCTURE, e.getKey()), s);
        }
        for (Map.Entry<ResourceLocation, JsonElement> e : readData("worldgen/structure_set").entrySet()) {
            StructureSet set = decodeSet(e.getKey(), e.getValue());
            if (set != null) SETS.put(e.getKey(), set);
        }
        loaded = true;
        LOG.info("Loaded {} structures and {} structure sets", STRUCTURES.size(), SETS.size());
    }

    /**
     * Hooks the runner into a server: reads the structures (registering them into the server's structure registry),
     * places structures into every chunk its levels make, and answers structure locating. Call once the mod's
     * registries are filled and its config is loaded, before the levels make chunks.
     */
    public static void install(MinecraftServer server) {
        load(server.registryAccess().getOrCreate(Registries.STRUCTURE));
        ServerLevel.newChunkHook = StructureRunner::onNewChunk;
        StructureManager.locator = StructureRunner::findNearest;
    }

    private static synchronized void ensureLoaded() {
        if (!loaded) load(null);
    }

    public static synchronized Map<ResourceLocation, Structure> structures() {
        ensureLoaded();
        return Collections.unmodifiableMap(STRUCTURES);
    }

    public static synchronized Map<ResourceLocation, StructureSet> structureSets() {
        ensureLoaded();
        return Collections.unmodifiableMap(SETS);
    }

    public static synchronized ResourceLocation idOf(Structure s) {
        ensureLoaded();
        for (Map.Entry<ResourceLocation, Structure> e : STRUCTURES.entrySet()) if (e.getValue() == s) return e.getKey();
        return null;
    }

    private static Structure decodeStructure(ResourceLocation id, JsonElement json) {
        String type = typeOf(json);
        StructureType<?> st = type == null ? null : BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(type));
        if (st == null) {
            LOG.warn("Structure {}: unknown structure type {}", id, type);
            return null;
        }
        return report("Structure " + id, st.codec().parse(JsonOps.INSTANCE, json));
    }

    private static StructureSet decodeSet(ResourceLocation id, JsonElement json) {
        if (!(json instanceof JsonObject o) || !o.has("placement") || !o.has("structures")) {
            LOG.warn("Structure set {}: needs \"structures\" and \"placement\"", id);
            return null;
        }
        String type = typeOf(o.get("placement"));
        ResourceLocation typeId = type == null ? null : ResourceLocation.parse(type);
        StructurePlacementType<?> pt = typeId == null ? null : BuiltInRegistries.STRUCTURE_PLACEMENT.get(typeId);
        if (pt == null && typeId != null && typeId.equals(new ResourceLocation("minecraft", "random_spread"))) {
            pt = StructurePlacementType.RANDOM_SPREAD;
        }
        if (pt == null) {
            LOG.warn("Structure set {}: unknown placement type {}", id, type);
            return null;
        }
        StructurePlacement placement = report("Structure set " + id + " placement", pt.codec().parse(JsonOps.INSTANCE, o.get("placement")));
        if (placement == null) return null;
        List<Entry> entries = new ArrayList<>();
        List<JsonElement> list = new ArrayList<>();
        if (o.get("structures").isJsonArray()) o.getAsJsonArray("structures").forEach(list::add);
        else list.add(o.get("structures"));
        for (JsonElement el : list) {
            String sid = el.isJsonObject() ? el.getAsJsonObject().get("structure").getAsString() : el.getAsString();
            int weight = el.isJsonObject() && el.getAsJsonObject().has("weight") ? el.getAsJsonObject().get("weight").getAsInt() : 1;
            ResourceLocation rl = ResourceLocation.parse(sid);
            Structure s = STRUCTURES.get(rl);
            if (s == null) LOG.warn("Structure set {}: unknown structure {}", id, rl);
            else entries.add(new Entry(rl, s, Math.max(1, weight)));
        }
        return entries.isEmpty() ? null : new StructureSet(id, List.copyOf(entries), placement);
    }

    /** Every data/<ns>/<folder>/<path>.json on the classpath (directories and jars), keyed <ns>:<path>. */
    private static Map<ResourceLocation, JsonElement> readData(String folder) {
        Map<String, String> found = new TreeMap<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = StructureRunner.class.getClassLoader();
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        try {
            for (URL root : Collections.list(cl.getResources("data"))) {
                if ("file".equals(root.getProtocol())) {
                    Path data = Paths.get(root.toURI());
                    try (Stream<Path> nss = Files.list(data)) {
                        for (Path ns : (Iterable<Path>) nss::iterator) {
                            Path dir = ns.resolve(folder);
                            if (!Files.isDirectory(dir)) continue;
                            try (Stream<Path> files = Files.walk(dir)) {
                                for (Path f : (Iterable<Path>) files::iterator) {
                                    String rel = dir.relativize(f).toString().replace('\\', '/');
                                    if (!rel.endsWith(".json")) continue;
                                    found.putIfAbsent(ns.getFileName() + ":" + rel.substring(0, rel.length() - 5),
                                            "data/" + ns.getFileName() + "/" + folder + "/" + rel);
                                }
                            }
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarURLConnection conn = (JarURLConnection) root.openConnection();
                    try (JarFile jar = new JarFile(Paths.get(conn.getJarFileURL().toURI()).toFile())) {
                        for (JarEntry e : Collections.list(jar.entries())) {
                            String[] parts = e.getName().split("/", 3);
                            if (parts.length < 3 || !parts[0].equals("data") || !parts[2].startsWith(folder + "/")
                                    || !parts[2].endsWith(".json")) continue;
                            String path = parts[2].substring(folder.length() + 1, parts[2].length() - 5);
                            found.putIfAbsent(parts[1] + ":" + path, e.getName());
                        }
                    }
                }
            }
            for (Map.Entry<String, String> e : found.entrySet()) {
                try (InputStream in = cl.getResourceAsStream(e.getValue())) {
                    if (in != null) out.put(ResourceLocation.parse(e.getKey()), JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                } catch (RuntimeException ex) {
                    LOG.warn("Cannot read {}: {}", e.getValue(), ex.toString());
                }
            }
        } catch (IOException | java.net.URISyntaxException ex) {
            LOG.warn("Cannot list data/*/{}: {}", folder, ex.toString());
        }
        return out;
    }

    private static String typeOf(JsonElement json) {
        return json instanceof JsonObject o && o.has("type") ? o.get("type").getAsString() : null;
    }

    private static <T> T report(String what, DataResult<T> r) {
        if (!r.isSuccess()) LOG.warn("{}: {}", what, r.errorMessage().orElse("?"));
        return r.result().orElse(null);
    }

    // ---------------------------------------------------------------- starts

    private static LevelState state(ServerLevel level) {
        synchronized (LEVELS) {
            return LEVELS.computeIfAbsent(level, l -> new LevelState());
        }
    }

    private static long key(int cx, int cz) {
        return (cx & 0xFFFFFFFFL) | ((long) cz << 32);
    }

    private static long seed(ServerLevel level) {
        return level.m_7726_().m_214994_().seed();
    }

    /** The valid starts whose start chunk is (cx, cz), made (once) by running every structure set there. */
    public static List<StructureStart> startsAt(ServerLevel level, int cx, int cz) {
        ensureLoaded();
        LevelState st = state(level);
        long k = key(cx, cz);
        synchronized (st) {
            List<StructureStart> have = st.starts.get(k);
            if (have != null) return have;
        }
        List<StructureStart> made = new ArrayList<>();
        long seed = seed(level);
        for (StructureSet set : structureSets().values()) {
            if (!set.placement().isStructureChunk(seed, cx, cz) || excluded(set, seed, cx, cz)) continue;
            StructureStart s = generate(level, set, cx, cz);
            if (s.isValid()) made.add(s);
        }
        synchronized (st) {
            List<StructureStart> raced = st.starts.putIfAbsent(k, List.copyOf(made));
            return raced != null ? raced : st.starts.get(k);
        }
    }

    /** Every valid start (made so far or now) whose box overlaps chunk (cx, cz). */
    public static List<StructureStart> startsOverlapping(ServerLevel level, int cx, int cz) {
        ensureLoaded();
        long seed = seed(level);
        Set<StructureStart> out = new LinkedHashSet<>();
        for (StructureSet set : structureSets().values()) {
            for (ChunkPos c : candidates(set.placement(), seed, cx - REACH, cz - REACH, cx + REACH, cz + REACH)) {
                for (StructureStart s : startsAt(level, c.f_45578_, c.f_45579_)) {
                    if (s.getBoundingBox().intersectsXZ(cx << 4, cz << 4, (cx << 4) + 15, (cz << 4) + 15)) out.add(s);
                }
            }
        }
        return List.copyOf(out);
    }

    /**
     * Places chunk (cx, cz)'s share of every structure overlapping it, once per chunk and level. The level is the
     * write target; each piece's postProcess is clipped to the chunk's full-height box.
     */
    public static void populateChunk(ServerLevel level, int cx, int cz) {
        LevelState st = state(level);
        synchronized (st) {
            if (!st.populated.add(key(cx, cz))) return;
        }
        if (level.chunkFromDisk(cx, cz)) return; // placed before the save; its blocks came back with it
        List<StructureStart> starts = startsOverlapping(level, cx, cz);
        if (starts.isEmpty()) return;
        BoundingBox chunkBox = BoundingBox.forChunk(cx, cz, level.m_141937_(), level.m_151558_() - 1);
        ChunkGenerator gen = level.m_7726_().m_8481_();
        ChunkPos cp = new ChunkPos(cx, cz);
        for (StructureStart s : starts) {
            // the start's own chunk is made too, so lookups through loaded chunks find the start
            level.m_6325_(s.getChunkPos().f_45578_, s.getChunkPos().f_45579_);
            RandomSource random = RandomSource.m_216335_(seed(level) ^ key(cx, cz) * 0x2545F4914F6CDD1DL);
            s.placeInChunk(level, level.structureManager(), gen, random, chunkBox, cp);
        }
    }

    /** A level made a chunk: the starts made there are put on it, then its share of every overlapping structure is placed. */
    public static void onNewChunk(ServerLevel level, LevelChunk chunk) {
        int cx = chunk.m_7697_().f_45578_, cz = chunk.m_7697_().f_45579_;
        for (StructureStart s : startsAt(level, cx, cz)) chunk.setStartForStructure(s.getStructure(), s);
        populateChunk(level, cx, cz);
    }

    public static boolean isPopulated(ServerLevel level, int cx, int cz) {
        LevelState st = state(level);
        synchronized (st) {
            return st.populated.contains(key(cx, cz));
        }
    }

    /**
     * The locate position of the nearest start of a structure in {@code tag}, searching start chunks up to
     * {@code radius} chunks from {@code from}; null when none. With {@code skipKnown}, starts in chunks already
     * populated are passed over.
     */
    public static BlockPos findNearest(ServerLevel level, TagKey<Structure> tag, BlockPos from, int radius, boolean skipKnown) {
        return findNearest(level, s -> {
            ResourceLocation id = idOf(s);
            return id != null && tag.contains(id);
        }, from, radius, skipKnown);
    }

    public static BlockPos findNearest(ServerLevel level, Predicate<Structure> wanted, BlockPos from, int radius, boolean skipKnown) {
        ensureLoaded();
        long seed = seed(level);
        int fx = from.m_123341_() >> 4, fz = from.m_123343_() >> 4;
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (StructureSet set : structureSets().values()) {
            if (set.structures().stream().noneMatch(e -> wanted.test(e.structure()))) continue;
            StructurePlacement pl = set.placement();
            List<ChunkPos> cands = new ArrayList<>(candidates(pl, seed, fx - radius, fz - radius, fx + radius, fz + radius));
            cands.sort(Comparator.comparingDouble(c -> dist2(pl.getLocatePos(c), from)));
            for (ChunkPos c : cands) {
                BlockPos at = pl.getLocatePos(c);
                double d = dist2(at, from);
                if (d >= bestD) break;
                if (skipKnown && isPopulated(level, c.f_45578_, c.f_45579_)) continue;
                boolean hit = false;
                for (StructureStart s : startsAt(level, c.f_45578_, c.f_45579_)) hit |= wanted.test(s.getStructure());
                if (hit) {
                    best = at;
                    bestD = d;
                    break;
                }
            }
        }
        return best;
    }

    private static double dist2(BlockPos a, BlockPos b) {
        double dx = a.m_123341_() - b.m_123341_(), dz = a.m_123343_() - b.m_123343_();
        return dx * dx + dz * dz;
    }

    /** The chunks in [x0..x1] x [z0..z1] the placement picks (frequency roll included, exclusion not). */
    private static List<ChunkPos> candidates(StructurePlacement pl, long seed, int x0, int z0, int x1, int z1) {
        List<ChunkPos> out = new ArrayList<>();
        if (pl instanceof RandomSpreadStructurePlacement rs) {
            int sp = Math.max(1, rs.m_205003_());
            for (int gx = Math.floorDiv(x0, sp); gx <= Math.floorDiv(x1, sp); gx++) {
                for (int gz = Math.floorDiv(z0, sp); gz <= Math.floorDiv(z1, sp); gz++) {
                    ChunkPos c = rs.potentialChunk(seed, gx * sp, gz * sp);
                    if (c.f_45578_ < x0 || c.f_45578_ > x1 || c.f_45579_ < z0 || c.f_45579_ > z1) continue;
                    if (pl.isStructureChunk(seed, c.f_45578_, c.f_45579_)) out.add(c);
                }
            }
        } else {
            for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) if (pl.isStructureChunk(seed, x, z)) out.add(new ChunkPos(x, z));
        }
        return out;
    }

    /** Whether the set's exclusion zone has a chunk of its other set within range of (cx, cz). */
    private static boolean excluded(StructureSet set, long seed, int cx, int cz) {
        var zone = set.placement().getExclusionZone();
        if (zone.isEmpty()) return false;
        StructureSet other = SETS.get(zone.get().otherSet());
        if (other == null) return false;
        int n = zone.get().chunkCount();
        return !candidates(other.placement(), seed, cx - n, cz - n, cx + n, cz + n).isEmpty();
    }

    /** Tries the set's structures in a seeded weighted order until one makes a valid start. */
    private static StructureStart generate(ServerLevel level, StructureSet set, int cx, int cz) {
        RandomState rs = level.m_7726_().m_214994_();
        long seed = rs.seed();
        Random pickRandom = StructurePlacement.seeded(seed, cx, cz, 0x5E7);
        List<Entry> left = new ArrayList<>(set.structures());
        while (!left.isEmpty()) {
            int total = left.stream().mapToInt(Entry::weight).sum();
            int roll = pickRandom.nextInt(total);
            Entry pick = left.get(left.size() - 1);
            for (Entry e : left) {
                if ((roll -= e.weight()) < 0) { pick = e; break; }
            }
            left.remove(pick);
            Structure.GenerationContext ctx = new Structure.GenerationContext(level.m_7726_().m_8481_(),
                    level.m_7726_().m_8481_().m_62218_(), rs, RandomSource.m_216335_(seed ^ key(cx, cz) * 0x9E3779B97F4A7C15L),
                    seed, new ChunkPos(cx, cz), level, biomeFilter(pick.structure()));
            StructureStart start = pick.structure().generate(ctx);
            if (start.isValid()) return start;
        }
        return StructureStart.INVALID_START;
    }

    /** Whether a biome is one of the structure's "biomes" entries (an id, or a #tag read by the tag store). */
    private static Predicate<Holder<Biome>> biomeFilter(Structure s) {
        Predicate<Holder<Biome>> any = h -> false;
        for (String b : s.settings().biomes()) {
            if (b.startsWith("#")) {
                TagKey<Biome> tag = TagKey.m_203882_(Registries.BIOME, ResourceLocation.parse(b.substring(1)));
                any = any.or(h -> h.m_203656_(tag));
            } else {
                ResourceLocation id = ResourceLocation.parse(b);
                any = any.or(h -> h.m_203373_(id));
            }
        }
        return any;
    }
}
