// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): the server's player: game mode, teleports, messages it was shown, death drops.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** A line the player was shown: in chat, or above the hotbar when {@code overlay}. */
    public record ShownMessage(Component text, boolean overlay, long gameTime) {}

    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    public int f_8943_;
    private GameType gameType = GameType.SURVIVAL;
    @Nullable private GameType previousGameType;
    private boolean disconnected;
    /** Every line shown to this player, oldest first. */
    public final List<ShownMessage> messages = new ArrayList<>();
    /** Packets sent while the player had no connection. */
    public final List<Packet<?>> unsentPackets = new ArrayList<>();
    /** Boss bars this player currently sees. */
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();
    /** A book the server opened for this player to read (a lectern's), until the client shows it. */
    @Nullable public ItemStack openedBook;
    /** What the last container the player opened holds (the host shows it). */
    @Nullable public java.util.List<ItemStack> openedContainer;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0f, profile);
        this.f_8924_ = server;
        // Every player has a connection end that records what it is sent; logging in replaces it with the login's one.
        this.f_8906_ = new ServerGamePacketListenerImpl(server, new net.minecraft.network.Connection(net.minecraft.network.protocol.PacketFlow.SERVERBOUND), this);
        this.setGameMode(GameType.SURVIVAL);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    // ------------------------------------------------------------------ game mode

    public boolean m_143403_(GameType type) {
        if (type == gameType) return false;
        setGameMode(type);
        return true;
    }

    private void setGameMode(GameType type) {
        previousGameType = gameType;
        gameType = type;
        var a = m_150110_();
        boolean creative = type == GameType.CREATIVE, spectator = type == GameType.SPECTATOR;
        a.setInstabuild(creative);
        a.invulnerable = creative || spectator;
        a.mayfly = creative || spectator;
        a.f_35935_ = spectator || (creative && a.f_35935_);
        a.mayBuild = type == GameType.SURVIVAL || creative;
        if (spectator) m_8127_();
    }

    public GameType gameMode() { return gameType; }
    @Nullable public GameType previousGameMode() { return previousGameType; }
    @Override public boolean m_7500_() { return gameType == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return gameType == GameType.SPECTATOR; }
    @Override public boolean m_6673_(DamageSource source) { return super.m_6673_(source) || m_5833_(); }

    /** Ticks after joining (or respawning) during which only damage that bypasses invulnerability lands. */
    public int spawnInvulnerableTime = 60;

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        if (spawnInvulnerableTime > 0 && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return false;
        net.minecraft.world.entity.Entity by = source.m_7639_();
        if (by instanceof Player other && !m_7099_(other)) return false;
        return super.m_6469_(source, amount);
    }

    @Override public boolean m_20310_(int level) { return f_8924_.getProfilePermissions(m_36316_()) >= level; }

    @Override public boolean m_7099_(Player other) { return !m_5833_() && !other.m_5833_(); }

    // ------------------------------------------------------------------ what the player is shown

    @Override
    public void m_5661_(Component message, boolean overlay) { messages.add(new ShownMessage(message, overlay, m_9236_().m_46467_())); }

    @Override
    public void m_213846_(Component message) { m_5661_(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) { m_5661_(message, overlay); }

    /** Sends a packet over the connection, or keeps it when there is none. */
    public void send(Packet<?> packet) {
        if (f_8906_ != null) f_8906_.m_9829_(packet);
        else unsentPackets.add(packet);
    }

    public PlayerAdvancements m_8960_() { return f_8924_.m_6846_().getPlayerAdvancements(this); }

    public boolean m_9232_() { return disconnected; }

    // ------------------------------------------------------------------ teleporting

    /** Moves the player, to another level too (posting PlayerChangedDimensionEvent). */
    public void m_8999_(ServerLevel to, double x, double y, double z, float yRot, float xRot) {
        m_8127_();
        ServerLevel from = m_284548_();
        if (to == from) {
            m_7678_(x, y, z, yRot, xRot);
            m_5616_(yRot);
            return;
        }
        from.removeEntity(this);
        m_7678_(x, y, z, yRot, xRot);
        m_5616_(yRot);
        to.addEntity(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), to.m_46472_()));
    }

    /** Moves the player within its level (it stays on any vehicle). */
    @Override
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, m_146908_(), m_146909_()); }

    // ------------------------------------------------------------------ ticking

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        if (f_19802_ > 0) f_19802_--;
        if (spawnInvulnerableTime > 0) spawnInvulnerableTime--;
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** A dead player stays (dying pose) until it respawns through the player list. */
    @Override
    protected void m_6153_() { f_20919_++; }

    // ------------------------------------------------------------------ death

    @Override
    protected void dropEquipment(List<ItemEntity> drops) {
        GameRules.Key<GameRules.BooleanValue> keep = GameRules.keys().get("keepInventory");
        if (keep != null && m_9236_().m_46469_().m_46207_(keep)) return;
        super.dropEquipment(drops);
    }

    @Override
    public int getExperienceReward() {
        GameRules.Key<GameRules.BooleanValue> keep = GameRules.keys().get("keepInventory");
        if (keep != null && m_9236_().m_46469_().m_46207_(keep)) return 0;
        return super.getExperienceReward();
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (isDeadFlag()) {
            // death.attack.<msg id>[.player] when the lang files have it, naming the killer (the source's, else the last mob attacker)
            String key = "death.attack." + source.getMsgId();
            Entity killer = source.m_7639_() != null ? source.m_7639_() : m_21188_();
            var lang = net.minecraft.locale.Language.getInstance();
            m_213846_(killer != null && killer != this && lang.has(key + ".player") ? Component.m_237110_(key + ".player", m_5446_(), killer.m_5446_())
                    : lang.has(key) ? Component.m_237110_(key, m_5446_())
                    : Component.m_237113_(m_36316_().getName() + " died (" + source.getMsgId() + ")"));
            experienceLevel = 0;
            totalExperience = 0;
            experienceProgress = 0.0f;
            m_21219_();
        }
    }

    /** Copies what a respawned (or returning) player keeps from the old one: everything when alive, else Forge's persisted data. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        if (keepEverything) {
            m_150109_().replaceWith(old.m_150109_());
            m_21153_(old.m_21223_());
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        } else {
            GameRules.Key<GameRules.BooleanValue> keep = GameRules.keys().get("keepInventory");
            if (keep != null && m_9236_().m_46469_().m_46207_(keep)) {
                m_150109_().replaceWith(old.m_150109_());
                experienceLevel = old.experienceLevel;
                totalExperience = old.totalExperience;
                experienceProgress = old.experienceProgress;
            }
        }
        m_143403_(old.gameType);
        messages.addAll(old.messages);
        CompoundTag persisted = old.getPersistentData().m_128469_("PlayerPersisted");
        if (keepEverything) {
            CompoundTag data = old.getPersistentData().copy();
            for (String k : data.m_128431_()) getPersistentData().m_128365_(k, data.get(k));
        } else if (!persisted.isEmpty()) {
            getPersistentData().m_128365_("PlayerPersisted", persisted.copy());
        }
        setUUID(old.m_20148_());
    }

    // ------------------------------------------------------------------ saving

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", gameType.ordinal());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("playerGameType")) setGameMode(GameType.values()[tag.m_128451_("playerGameType")]);
    }

    public ResourceKey<Level> dimension() { return m_9236_().m_46472_(); }
}
