// Stand-in for Minecraft 1.20.1 (not the real game): a level: placed block states in a map over a plain terrain, block entities, entities by id and UUID.
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.Terrain;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    private static final int RECORD_LIMIT = 512;
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    public final boolean f_46443_;
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    protected final Terrain terrain;
    private final DimensionType dimensionType;
    protected GameRules gameRules = new GameRules();
    protected long gameTime, dayTime;
    private DamageSources damageSources;

    /** Placed block states by BlockPos.m_121878_(); anything absent is the terrain's block. */
    private final Map<Long, BlockState> blocks = new HashMap<>();
    /** Highest y ever placed per column (x, z), so heightmaps can start their scan there. */
    private final Map<Long, Integer> columnTop = new HashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<ResourceKey<Biome>, Holder<Biome>> biomeHolders = new HashMap<>();
    /** Placed blocks whose state takes random ticks, by position key. */
    protected final Map<Long, BlockPos> randomTicking = new LinkedHashMap<>();

    private final Deque<PlayedSound> sounds = new ArrayDeque<>();
    private final Deque<SentParticles> particles = new ArrayDeque<>();
    private final Deque<LevelEventRecord> levelEvents = new ArrayDeque<>();
    private final Deque<EntityEventRecord> entityEvents = new ArrayDeque<>();
    private final List<BlockChangeListener> blockChangeListeners = new ArrayList<>();
    private final List<EntityListener> entityListeners = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, Terrain terrain, @Nullable DimensionType dimensionType, boolean clientSide, long seed) {
        this.dimension = dimension;
        this.terrain = terrain;
        this.dimensionType = dimensionType != null ? dimensionType : terrain.dimensionType;
        this.f_46443_ = clientSide;
        // Seeded from the seed and the dimension name, so runs repeat; Minecraft's level random is
        // created unseeded.
        this.f_46441_ = RandomSource.m_216335_(seed ^ dimension.m_135782_().hashCode());
    }

    // ---------------------------------------------------------------- identity and time

    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override public DimensionType m_6042_() { return dimensionType; }
    public Terrain terrain() { return terrain; }
    public boolean m_5776_() { return f_46443_; }
    @Override public int m_141928_() { return dimensionType.height(); }
    @Override public int m_141937_() { return dimensionType.minY(); }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long t) { dayTime = t; }
    public GameRules m_46469_() { return gameRules; }
    @Override public RandomSource m_213780_() { return f_46441_; }
    public RandomSource getRandom() { return f_46441_; }
    public abstract Difficulty m_46791_();
    public abstract RegistryAccess m_9598_();
    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(m_9598_());
        return damageSources;
    }

    // ---------------------------------------------------------------- blocks

    @Override
    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        // Gives plain air outside the build height, where Minecraft gives void air.
        if (m_151562_(y)) return AIR;
        BlockState s = blocks.get(pos.m_121878_());
        return s != null ? s : terrain.at(pos.m_123341_(), y, pos.m_123343_());
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Stores the state and handles block entities only: there are no onPlace or onRemove
        // calls, neighbour or shape updates, or lighting, as in Minecraft, and flag 2 just tells
        // the listeners.
        if (m_151562_(pos.m_123342_())) return false;
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        long key = pos.m_121878_();
        BlockPos at = pos.m_7949_();
        if (terrain.at(at.m_123341_(), at.m_123342_(), at.m_123343_()) == state) blocks.remove(key);
        else blocks.put(key, state);
        columnTop.merge(columnKey(at.m_123341_(), at.m_123343_()), at.m_123342_(), Math::max);
        if (state.m_60823_()) randomTicking.put(key, at); else randomTicking.remove(key);

        BlockEntity be = blockEntities.get(key);
        if (be != null && (old.m_60734_() != state.m_60734_() || !(state.m_60734_() instanceof EntityBlock))) {
            be.m_7651_();
            blockEntities.remove(key);
            onBlockEntityRemoved(be);
            be = null;
        }
        if (be != null) be.setBlockState(state);
        else if (state.m_60734_() instanceof EntityBlock eb) {
            BlockEntity fresh = eb.m_142194_(at, state);
            if (fresh != null) m_151523_(fresh);
        }
        if ((flags & 2) != 0) m_7260_(at, old, state, flags);
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /** The placed block states (those that differ from the terrain) by position key. */
    public Map<Long, BlockState> placedBlocks() { return Collections.unmodifiableMap(blocks); }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos.m_121878_());
        return be == null || be.m_58901_() ? null : be;
    }

    /** Puts a block entity at its position (replacing one already there) and ties it to this level. */
    public void m_151523_(BlockEntity be) {
        // Stores the block entity without checking that the block at its position has one, a check
        // Minecraft's chunk makes before storing it.
        long key = be.m_58899_().m_121878_();
        BlockEntity prev = blockEntities.put(key, be);
        if (prev != null && prev != be) { prev.m_7651_(); onBlockEntityRemoved(prev); }
        be.m_142339_(this);
        be.m_6339_();
    }

    public Collection<BlockEntity> blockEntities() { return blockEntities.values(); }
    protected void onBlockEntityRemoved(BlockEntity be) {}

    /** Tells listeners (the client mirror) that a block changed; the stand-in does no neighbour physics. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        for (BlockChangeListener l : List.copyOf(blockChangeListeners)) l.blockChanged(this, pos.m_7949_(), oldState, newState, flags);
    }

    private static long columnKey(int x, int z) { return ((long) x << 32) ^ (z & 0xffffffffL); }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        Integer placed = columnTop.get(columnKey(x, z));
        int top = Math.min(m_151558_() - 1, Math.max(terrain.topY(x, z), placed == null ? Integer.MIN_VALUE : placed));
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int y = top; y >= m_141937_(); y--) {
            if (type.counts(m_8055_(m.m_122178_(x, y, z)))) return y + 1;
        }
        return m_141937_();
    }

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        return biomeHolder(terrain.biome(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
    }
    /** A holder bound to the given key: the registry's biome when it has one, else a plain one. */
    public Holder<Biome> biomeHolder(ResourceKey<Biome> key) {
        return biomeHolders.computeIfAbsent(key, k -> {
            Biome b = null;
            try { b = m_9598_().m_175515_(Registries.BIOME).m_6246_(k); } catch (RuntimeException ignored) { }
            return new Holder.Reference<>(k, b != null ? b : new Biome());
        });
    }

    /** Loaded means inside the build height; every chunk of the plain terrain is always there. */
    public boolean m_46749_(BlockPos pos) { return !m_151562_(pos.m_123342_()); }
    public boolean m_46805_(BlockPos pos) { return true; }

    public LevelChunk m_6325_(int cx, int cz) {
        long k = ChunkAccess.key(cx, cz);
        LevelChunk c = chunks.get(k);
        if (c == null) {
            c = new LevelChunk(this, cx, cz);
            chunks.put(k, c);
            onChunkCreated(c);
        }
        return c;
    }
    public ChunkAccess m_46819_(int cx, int cz, ChunkStatus status) { return m_6325_(cx, cz); }
    public LevelChunk m_46865_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    /** Chunks asked for so far (each carries its structure starts). */
    public List<LevelChunk> loadedChunks() { return List.copyOf(chunks.values()); }
    /** Called once when a chunk object is first made. */
    protected void onChunkCreated(LevelChunk chunk) {}

    /** Raw light: 15 under open sky by day (dimmed at night), else the brightest nearby light source less its distance. */
    public int m_46803_(BlockPos pos) {
        // Light here passes through walls and ignores the terrain's own blocks, spreading from
        // placed blocks by distance alone, and sky light reaches only positions at or above the
        // heightmap, with a fixed night dimming; Minecraft uses its light engine and a gradual sky
        // darkening.
        int sky = 0;
        if (dimensionType.hasSkyLight() && pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()))
            sky = 15 - skyDarken();
        int light = sky;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -14; dx <= 14; dx++)
            for (int dy = -14; dy <= 14; dy++)
                for (int dz = -14; dz <= 14; dz++) {
                    int dist = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                    if (dist >= 15) continue;
                    BlockState s = blocks.get(m.m_122178_(pos.m_123341_() + dx, pos.m_123342_() + dy, pos.m_123343_() + dz).m_121878_());
                    if (s != null) light = Math.max(light, s.m_60791_() - dist);
                }
        return Math.max(0, light);
    }
    private int skyDarken() {
        long t = Math.floorMod(dayTime, 24000L);
        return t >= 13000 && t < 23000 ? 11 : 0;
    }

    /** Whether no block collision shape overlaps the box. */
    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        // Tests block shapes only; Minecraft's check also counts entity collision boxes and the
        // world border.
        CollisionContext ctx = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    BlockState s = m_8055_(m.m_122178_(x, y, z));
                    if (s.m_60795_()) continue;
                    for (AABB b : s.m_60742_(this, m, ctx).m_83299_())
                        if (b.m_82386_(x, y, z).m_82381_(box)) return false;
                }
        return true;
    }

    /** Runs the entityInside hook of every block the entity's box overlaps (moonbeams, veils, ...). */
    public void checkInsideBlocks(Entity entity) {
        AABB box = entity.m_20191_();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.f_82288_ + 1.0E-7); x <= (int) Math.floor(box.f_82291_ - 1.0E-7); x++)
            for (int y = (int) Math.floor(box.f_82289_ + 1.0E-7); y <= (int) Math.floor(box.f_82292_ - 1.0E-7); y++)
                for (int z = (int) Math.floor(box.f_82290_ + 1.0E-7); z <= (int) Math.floor(box.f_82293_ - 1.0E-7); z++) {
                    BlockState s = m_8055_(m.m_122178_(x, y, z));
                    if (!s.m_60795_()) s.m_60734_().m_7892_(s, this, m.m_7949_(), entity);
                }
    }

    // ---------------------------------------------------------------- entities

    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entitiesById.containsKey(entity.m_19879_()) || entitiesByUuid.containsKey(entity.m_20148_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        addEntity(entity);
        return true;
    }

    /** Adds the entity without posting the join event (players, teleports within the stand-in). */
    public void addEntity(Entity entity) {
        if (entity.m_9236_() != this) entity.setLevel(this);
        entitiesById.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        for (EntityListener l : List.copyOf(entityListeners)) l.added(this, entity);
    }

    /** Takes the entity out of this level's lookups (it is not marked removed). */
    public void removeEntity(Entity entity) {
        if (entitiesById.remove(entity.m_19879_()) != null) {
            entitiesByUuid.remove(entity.m_20148_());
            for (EntityListener l : List.copyOf(entityListeners)) l.removed(this, entity);
        }
    }

    /** The entity (or multipart entity part) with that id. */
    @Nullable public Entity m_6815_(int id) {
        Entity e = entitiesById.get(id);
        if (e != null) return e;
        for (Entity owner : entitiesById.values())
            if (owner.isMultipartEntity() && owner.getParts() != null)
                for (PartEntity<?> part : owner.getParts()) if (part.m_19879_() == id) return part;
        return null;
    }
    @Nullable public Entity entityByUuid(UUID uuid) { return entitiesByUuid.get(uuid); }
    public Iterable<Entity> m_8583_() { return List.copyOf(entitiesById.values()); }
    public abstract List<? extends Player> m_6907_();

    @Nullable
    public Player m_46003_(UUID uuid) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }

    /** The nearest non-spectator player within the distance (any distance when negative). */
    @Nullable
    public Player m_45930_(Entity from, double distance) {
        return m_45924_(from.m_20185_(), from.m_20186_(), from.m_20189_(), distance, false);
    }
    /** The nearest player within the distance that the filter accepts. */
    @Nullable
    public Player m_5788_(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (!filter.test(p)) continue;
            double d = p.m_20275_(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestD) { best = p; bestD = d; }
        }
        return best;
    }
    @Nullable
    public Player m_45924_(double x, double y, double z, double distance, boolean creativeToo) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (p.m_5833_() || !p.m_6084_()) continue;
            double d = p.m_20275_(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestD) { best = p; bestD = d; }
        }
        return best;
    }

    /** Entities (and parts of multipart entities) whose box meets the area, other than the one given. */
    public List<Entity> m_6249_(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(area) && filter.test(e)) out.add(e);
            if (e.isMultipartEntity() && e.getParts() != null)
                for (PartEntity<?> part : e.getParts())
                    if (part != except && part.m_20191_().m_82381_(area) && filter.test(part)) out.add(part);
        }
        return out;
    }
    public List<Entity> m_45933_(@Nullable Entity except, AABB area) { return m_6249_(except, area, e -> !e.m_5833_()); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : m_6249_(null, area, e -> true))
            if (type.isInstance(e)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        return out;
    }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) { return m_6443_(type, area, e -> !e.m_5833_()); }

    // ---------------------------------------------------------------- sounds, particles, events (recorded)

    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        record(sounds, new PlayedSound(except, x, y, z, sound, source, volume, pitch, gameTime));
    }
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        // Records the sound, though Minecraft's Level does nothing here and only the client level
        // plays it; the delay flag is ignored.
        record(sounds, new PlayedSound(null, x, y, z, sound, source, volume, pitch, gameTime));
    }
    public void m_7106_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        // Records the particles, though Minecraft's Level does nothing here and only the client
        // level shows them.
        record(particles, new SentParticles(options, x, y, z, 0, dx, dy, dz, 0, gameTime));
    }
    /** An entity status byte (hurt flash, animation cue, ...) sent to those watching it: recorded. */
    public void m_7605_(Entity entity, byte status) { record(entityEvents, new EntityEventRecord(entity.m_19879_(), status, null, gameTime)); }
    public void m_269196_(Entity entity, DamageSource source) { record(entityEvents, new EntityEventRecord(entity.m_19879_(), (byte) -1, source, gameTime)); }
    public void m_46796_(int type, BlockPos pos, int data) { record(levelEvents, new LevelEventRecord(type, pos.m_7949_(), data, gameTime)); }

    protected static <T> void record(Deque<T> list, T item) {
        // Keeps only the latest 512 entries of each kind, dropping the oldest; Minecraft keeps no
        // such history.
        if (list.size() >= RECORD_LIMIT) list.removeFirst();
        list.addLast(item);
    }
    public Deque<PlayedSound> sounds() { return sounds; }
    public Deque<SentParticles> particles() { return particles; }

    public record PlayedSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                              float volume, float pitch, long gameTime) {}
    public record SentParticles(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz,
                                double speed, long gameTime) {}
    public record LevelEventRecord(int type, BlockPos pos, int data, long gameTime) {}
    /** status -1 with a source: a damage event. */
    public record EntityEventRecord(int entityId, byte status, @Nullable DamageSource source, long gameTime) {}

    public interface BlockChangeListener { void blockChanged(Level level, BlockPos pos, BlockState oldState, BlockState newState, int flags); }
    public interface EntityListener {
        void added(Level level, Entity entity);
        void removed(Level level, Entity entity);
    }

    // ---------------------------------------------------------------- explosions

    /** Breaks the blocks within the radius whose blast resistance is below the power (after ExplosionEvent.Detonate may edit the lists). */
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius) {
        // Posts no ExplosionEvent.Start, which Forge posts first so the explosion can be
        // cancelled, and sets no fire.
        Explosion ex = new Explosion(this, source, x, y, z, radius);
        ex.explode();
        ex.finalizeExplosion();
        return ex;
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }
}
