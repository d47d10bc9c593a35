// Stand-in for Minecraft 1.20.1 (not the real game): a server level: ticking (events, time, block-entity tickers, entities), players, saved data, chunks and structures, saving to and loading from the world dir.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.Terrain;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.fml.LogicalSide;

public class ServerLevel extends Level implements WorldGenLevel {
    public static final long DEFAULT_SEED = 20230612L;
    /** Chunks within this many chunks of a player are made (so new-chunk work such as structures happens as players move). */
    public static final int PLAYER_CHUNK_RADIUS = 4;
    /** Plain hook run once for every chunk the level makes (the worldgen side places structures here). */
    @Nullable public static BiConsumer<ServerLevel, LevelChunk> newChunkHook;
    private static final Map<MinecraftServer, GameRules> RULES_BY_SERVER = new WeakHashMap<>();

    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureManager structureManager = new StructureManager(this);
    private final Set<Long> forcedChunks = new LinkedHashSet<>();
    private final Map<BlockEntity, BlockEntityTicker<?>> tickers = new IdentityHashMap<>();
    private BlockPos spawnPos;

    /** A server level of the dimension over the given terrain (Terrain.overworld(), nether(), end() or empty()). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Terrain terrain) {
        this(server, dimension, terrain, null, DEFAULT_SEED);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Terrain terrain, @Nullable DimensionType type, long seed) {
        super(dimension, terrain, type, false, seed);
        this.server = server;
        this.seed = seed;
        synchronized (RULES_BY_SERVER) { this.gameRules = RULES_BY_SERVER.computeIfAbsent(server, s -> new GameRules()); }
        ChunkGenerator generator = new ChunkGenerator(terrain, new BiomeSource(terrain, this::biomeHolder));
        this.chunkSource = new ServerChunkCache(this, generator, new RandomState(seed));
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public Difficulty m_46791_() { return server.difficulty(); }
    @Override public RegistryAccess m_9598_() { return server.registryAccess(); }
    @Override public ServerLevel m_6018_() { return this; }
    @Override public long m_7328_() { return seed; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public StructureManager structureManager() { return structureManager; }
    public RecipeManager m_7465_() { return RecipeManager.get(); }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    @Nullable public Entity m_8791_(UUID uuid) { return entitiesByUuid.get(uuid); }

    /** Adds a player who joins or arrives in this level; posts EntityJoinLevelEvent (a canceled join keeps them out). */
    public boolean addNewPlayer(ServerPlayer player) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this))) return false;
        addEntity(player);
        return true;
    }
    public void removePlayerImmediately(ServerPlayer player) { removeEntity(player); }

    // ---------------------------------------------------------------- tick

    /** LevelTickEvent START, game/day time, new chunks near players, block-entity tickers, random ticks, entity ticks, removed entities dropped, LevelTickEvent END. */
    public void tickLevel() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this, () -> true));
        gameTime++;
        if (gameRules.m_46207_(GameRules.f_46140_)) dayTime++;
        for (ServerPlayer p : m_6907_()) {
            int cx = p.m_146903_() >> 4, cz = p.m_146907_() >> 4;
            for (int dx = -PLAYER_CHUNK_RADIUS; dx <= PLAYER_CHUNK_RADIUS; dx++)
                for (int dz = -PLAYER_CHUNK_RADIUS; dz <= PLAYER_CHUNK_RADIUS; dz++) m_6325_(cx + dx, cz + dz);
        }
        tickBlockEntities();
        tickRandomBlocks();
        for (Entity e : new ArrayList<>(entitiesById.values())) {
            if (e.m_213877_() || e.m_9236_() != this) continue;
            e.m_8119_();
            if (!e.m_213877_() && e.m_9236_() == this) checkInsideBlocks(e);
        }
        for (Entity e : new ArrayList<>(entitiesById.values())) if (e.m_213877_()) removeEntity(e);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this, () -> true));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.m_58901_()) continue;
            BlockState state = be.m_58900_();
            if (!(state.m_60734_() instanceof EntityBlock eb)) continue;
            BlockEntityTicker ticker = tickers.computeIfAbsent(be, b -> {
                BlockEntityTicker<?> t = eb.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) b.m_58903_());
                return t != null ? t : (l, p, s, x) -> {};
            });
            ticker.m_155252_(this, be.m_58899_(), be.m_58900_(), be);
        }
    }
    @Override protected void onBlockEntityRemoved(BlockEntity be) { tickers.remove(be); }

    /** Each placed randomly-ticking block gets a random tick with chance 3/4096 per game tick. */
    private void tickRandomBlocks() {
        for (BlockPos pos : new ArrayList<>(randomTicking.values())) {
            if (f_46441_.m_188503_(4096) >= 3) continue;
            BlockState s = m_8055_(pos);
            if (s.m_60823_()) s.m_60734_().m_213898_(s, this, pos, f_46441_);
        }
    }

    // ---------------------------------------------------------------- chunks, spawn, structures

    /** Above 0 while a new chunk's work (structure placing) runs; its reads and writes then make no further chunks. */
    private int makingChunk;

    @Override protected void onChunkCreated(LevelChunk chunk) {
        makingChunk++;
        try {
            if (newChunkHook != null) newChunkHook.accept(this, chunk);
        } finally {
            makingChunk--;
        }
    }

    /** As in the game, a block's chunk is made (with its structures) before the block is read or written. */
    private void makeChunkAt(BlockPos pos) {
        if (makingChunk == 0 && !m_151562_(pos.m_123342_())) m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }
    @Override public BlockState m_8055_(BlockPos pos) { makeChunkAt(pos); return super.m_8055_(pos); }
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { makeChunkAt(pos); return super.m_7731_(pos, state, flags); }

    /** Marks a chunk forced (it is made now; the stand-in never unloads chunks). Returns whether the mark changed. */
    public boolean m_8602_(int cx, int cz, boolean forced) {
        long k = ChunkAccess.key(cx, cz);
        boolean changed = forced ? forcedChunks.add(k) : forcedChunks.remove(k);
        if (forced) m_6325_(cx, cz);
        return changed;
    }

    public BlockPos m_220360_() {
        if (spawnPos == null) spawnPos = new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
        return spawnPos;
    }
    public void m_8733_(BlockPos pos, float angle) { spawnPos = pos.m_7949_(); }

    /** Nearest structure in the tag within the radius in chunks (see StructureManager.findNearest and its locator hook). */
    @Nullable
    public BlockPos m_215011_(TagKey<Structure> tag, BlockPos from, int radiusChunks, boolean skipKnown) {
        return structureManager.findNearest(tag, from, radiusChunks, skipKnown);
    }

    // ---------------------------------------------------------------- saving

    /** Chunks read back by load: made again without placing their structures (their blocks were saved). */
    private final Set<Long> chunksFromDisk = new HashSet<>();

    public boolean chunkFromDisk(int cx, int cz) { return chunksFromDisk.contains(ChunkAccess.key(cx, cz)); }

    /**
     * Writes the saved data to dir/data and the rest to dir/level.dat: the time, the chunks made, the placed blocks
     * (a palette of states), the block entities and the entities (players aside), each through its own save.
     */
    public void save(File dir) {
        dataStorage.setFolder(new File(dir, "data"));
        dataStorage.m_78151_();
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("Time", gameTime);
        tag.m_128356_("DayTime", dayTime);
        tag.m_128365_("Chunks", new LongArrayTag(loadedChunks().stream().mapToLong(c -> c.m_7697_().m_45588_()).toArray()));
        ListTag palette = new ListTag();
        Map<BlockState, Integer> index = new HashMap<>();
        Map<Long, BlockState> placed = placedBlocks();
        long[] at = new long[placed.size()], states = new long[placed.size()];
        int i = 0;
        for (Map.Entry<Long, BlockState> e : placed.entrySet()) {
            at[i] = e.getKey();
            states[i++] = index.computeIfAbsent(e.getValue(), s -> { palette.add(NbtUtils.m_129202_(s)); return palette.size() - 1; });
        }
        tag.m_128365_("Palette", palette);
        tag.m_128365_("Blocks", new LongArrayTag(at));
        tag.m_128365_("States", new LongArrayTag(states));
        ListTag blockEntityTags = new ListTag();
        for (BlockEntity be : blockEntities.values()) if (!be.m_58901_()) blockEntityTags.add(be.m_187480_());
        tag.m_128365_("BlockEntities", blockEntityTags);
        ListTag entityTags = new ListTag();
        for (Entity e : entitiesById.values()) {
            CompoundTag t = new CompoundTag();
            if (!(e instanceof Player) && e.save(t)) entityTags.add(t);
        }
        tag.m_128365_("Entities", entityTags);
        NbtIo.write(tag, new File(dir, "level.dat"));
    }

    /**
     * Reads back what save wrote to the dir (saved data on demand): the chunks are made (their structure starts
     * attached, nothing placed), the blocks set, the block entities loaded over them, the entities made from their type
     * and loaded (EntityJoinLevelEvent, loaded from disk).
     */
    public void load(File dir) {
        dataStorage.setFolder(new File(dir, "data"));
        File file = new File(dir, "level.dat");
        if (!file.exists()) return;
        CompoundTag tag = NbtIo.read(file);
        gameTime = tag.m_128454_("Time");
        dayTime = tag.m_128454_("DayTime");
        for (long k : tag.m_128467_("Chunks")) chunksFromDisk.add(k);
        for (long k : chunksFromDisk) m_6325_((int) k, (int) (k >> 32));
        ListTag palette = tag.m_128437_("Palette", 10);
        long[] at = tag.m_128467_("Blocks"), states = tag.m_128467_("States");
        for (int i = 0; i < at.length; i++)
            m_7731_(BlockPos.m_122022_(at[i]), NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), palette.m_128728_((int) states[i])), 2);
        ListTag blockEntityTags = tag.m_128437_("BlockEntities", 10);
        for (int i = 0; i < blockEntityTags.size(); i++) {
            CompoundTag t = blockEntityTags.m_128728_(i);
            BlockPos pos = new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"));
            BlockEntity be = BlockEntity.m_155241_(pos, m_8055_(pos), t);
            if (be != null) m_151523_(be);
        }
        ListTag entityTags = tag.m_128437_("Entities", 10);
        for (int i = 0; i < entityTags.size(); i++) {
            Entity e = EntityType.create(entityTags.m_128728_(i), this).orElse(null);
            if (e != null && !entitiesByUuid.containsKey(e.m_20148_()) && !MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this, true))) addEntity(e);
        }
    }

    // ---------------------------------------------------------------- particles

    /** Records the particles; returns how many players are within 32 blocks (those the game would send them to). */
    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        record(particles(), new SentParticles(options, x, y, z, count, dx, dy, dz, speed, gameTime));
        int n = 0;
        for (ServerPlayer p : m_6907_()) if (p.m_20275_(x, y, z) < 32 * 32) n++;
        return n;
    }
}
