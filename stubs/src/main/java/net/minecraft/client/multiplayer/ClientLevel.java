// Stand-in for Minecraft 1.20.1 (not the real game): the client's level: blocks read through from the server level it mirrors, entity copies that follow the server's.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.Terrain;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel extends Level {
    private final ClientPacketListener connection;
    /** The server level this one mirrors (blocks, time, entities); null for a level on its own. */
    @Nullable private Level source;

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, Terrain terrain, @Nullable Level source, long seed) {
        super(dimension, terrain, source != null ? source.m_6042_() : null, true, seed);
        this.connection = connection;
        this.source = source;
        if (source != null) { gameTime = source.m_46467_(); dayTime = source.m_46468_(); }
    }

    @Nullable public Level source() { return source; }

    @Override public Difficulty m_46791_() { return source != null ? source.m_46791_() : Difficulty.NORMAL; }
    @Override public RegistryAccess m_9598_() { return connection.registryAccess(); }
    @Nullable @Override public MinecraftServer m_7654_() { return null; }

    /**
     * Builds a new list on each call by filtering the entities, where the game returns its own
     * stored player list.
     */
    @Override public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    /** entitiesForRendering */
    public Iterable<Entity> m_104735_() { return List.copyOf(entitiesById.values()); }

    // ---------------------------------------------------------------- blocks read through from the mirrored level

    @Override public BlockState m_8055_(BlockPos pos) { return source != null ? source.m_8055_(pos) : super.m_8055_(pos); }
    @Nullable @Override public BlockEntity m_7702_(BlockPos pos) { return source != null ? source.m_7702_(pos) : super.m_7702_(pos); }
    @Override public int m_6924_(Heightmap.Types type, int x, int z) { return source != null ? source.m_6924_(type, x, z) : super.m_6924_(type, x, z); }

    // ---------------------------------------------------------------- sounds: recorded by the level and played by the sound manager

    /** playLocalSound */
    @Override public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch, boolean distanceDelay) {
        super.m_7785_(x, y, z, sound, category, volume, pitch, distanceDelay);
        // Plays the sound at once whatever distanceDelay says, unlike the game, which delays a
        // sound more than ten blocks from the camera by its distance.
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, category, volume, pitch, RandomSource.m_216327_(), x, y, z));
    }

    /** On the client only the sounds the local player causes are played here; the rest come from the server. */
    @Override public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
        if (except == Minecraft.m_91087_().f_91074_) m_7785_(x, y, z, sound, category, volume, pitch, false);
    }

    // ---------------------------------------------------------------- following the server

    /** Copies time, then makes one client copy per server entity (same id and UUID) and updates position, rotation, motion and synched data. */
    public void syncFrom(Level server, @Nullable LocalPlayer local) {
        this.source = server;
        this.gameTime = server.m_46467_();
        this.dayTime = server.m_46468_();
        Set<Integer> seen = new HashSet<>();
        for (Entity se : server.m_8583_()) {
            seen.add(se.m_19879_());
            if (local != null && se.m_20148_().equals(local.m_20148_())) continue;
            Entity ce = entitiesById.get(se.m_19879_());
            if (ce == null) {
                ce = se.m_6095_().m_20615_(this);
                if (ce == null) continue;
                ce.m_20234_(se.m_19879_());
                ce.setUUID(se.m_20148_());
                follow(ce, se, true);
                if (!m_7967_(ce)) continue;
            } else {
                follow(ce, se, false);
            }
        }
        for (Entity ce : new ArrayList<>(entitiesById.values())) {
            if (ce == local || seen.contains(ce.m_19879_())) continue;
            ce.m_142687_(Entity.RemovalReason.DISCARDED);
            removeEntity(ce);
        }
    }

    private static void follow(Entity client, Entity server, boolean snap) {
        Map<Integer, Object> data = server.getEntityData().snapshot();
        client.getEntityData().assignValues(data);
        if (snap) {
            client.m_7678_(server.m_20185_(), server.m_20186_(), server.m_20189_(), server.m_146908_(), server.m_146909_());
            client.f_19854_ = server.m_20185_(); client.f_19855_ = server.m_20186_(); client.f_19856_ = server.m_20189_();
        } else {
            client.f_19854_ = client.m_20185_(); client.f_19855_ = client.m_20186_(); client.f_19856_ = client.m_20189_();
            client.f_19859_ = client.m_146908_(); client.f_19860_ = client.m_146909_();
            client.m_6034_(server.m_20185_(), server.m_20186_(), server.m_20189_());
            client.m_146922_(server.m_146908_());
            client.m_146926_(server.m_146909_());
        }
        client.m_5616_(server.getYHeadRot());
        client.m_20256_(server.m_20184_());
        client.f_19797_ = server.f_19797_;
    }

    /** One client tick of the entities (the local player is ticked by Minecraft). */
    public void tickEntities() {
        Entity local = Minecraft.m_91087_().f_91074_;
        for (Entity e : new ArrayList<>(entitiesById.values())) {
            if (e == local || e.m_213877_()) continue;
            double x = e.m_20185_(), y = e.m_20186_(), z = e.m_20189_();
            e.m_8119_();
            // When a level is mirrored, the tick's own movement is undone, so position comes only
            // from syncFrom; the game's client tick keeps the entity where it moved.
            if (source != null) e.m_6034_(x, y, z);
        }
        for (Entity e : new ArrayList<>(entitiesById.values())) if (e.m_213877_() && e != local) removeEntity(e);
        if (source == null) gameTime++;
    }
}
