// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): the one in-process client: options, HUD, screen, local player and level, sounds, camera, and the tick and frame loop; nothing is drawn.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;

public class Minecraft {
    /** ON_OSX */
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().contains("mac");
    @Nullable private static Minecraft instance;

    /** Draws the level for one frame (the render side sets this); runs after the camera is placed. */
    public interface LevelRenderHook { void render(Minecraft minecraft, float partialTick); }

    /** gameDirectory */
    public final File f_91069_;
    /** options */
    public final Options f_91066_;
    /** font */
    public final Font f_91062_ = new Font();
    /** gui */
    public final Gui f_91065_;
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    /** level */
    @Nullable public ClientLevel f_91073_;
    /** player */
    @Nullable public LocalPlayer f_91074_;
    /** gameMode */
    @Nullable public MultiPlayerGameMode f_91072_;
    /** screen */
    @Nullable public Screen f_91080_;
    /** hitResult */
    @Nullable public HitResult f_91077_;

    private final Window window = new Window(854, 480, 1L);
    private final RenderTarget mainTarget = new RenderTarget(854, 480, true);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);
    private final TextureManager textureManager = new TextureManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockColors blockColors = new BlockColors();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(blockColors);
    private final LevelStorageSource levelSource;
    public LevelRenderHook levelRenderHook = (mc, partial) -> {};

    @Nullable private Entity cameraEntity;
    @Nullable private ClientPacketListener connection;
    @Nullable private IntegratedServer singleplayerServer;
    @Nullable private GuiGraphics lastGui;
    private int serverMessagesSeen;
    @Nullable private Level.PlayedSound lastServerSound;
    private float partialTick;
    private boolean pause;
    private boolean running = true;
    private long clientTickCount;
    private int frames, fps;
    private long fpsWindowStart = System.nanoTime();

    public Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        this.f_91066_ = new Options(gameDirectory);
        this.f_91065_ = new Gui(this);
        this.levelSource = new LevelStorageSource(new File(gameDirectory, "saves").toPath());
    }

    /** getInstance: made on first use in the folder named by -Dstandin.gameDir (default ./run). */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft(new File(System.getProperty("standin.gameDir", "run")));
        return instance;
    }
    public static synchronized void setInstance(Minecraft minecraft) { instance = minecraft; }

    // ---------------------------------------------------------------- services

    public Window m_91268_() { return window; }
    public RenderTarget m_91385_() { return mainTarget; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public SoundManager m_91106_() { return soundManager; }
    public MusicManager m_91397_() { return musicManager; }
    public TextureManager m_91097_() { return textureManager; }
    public ResourceManager m_91098_() { return ResourceManager.CLASSPATH_ASSETS; }
    public EntityModelSet m_167973_() { return entityModels; }
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }
    public EntityRenderDispatcher entityRenderDispatcher() { return entityRenderDispatcher; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public BlockColors m_91298_() { return blockColors; }
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public LevelStorageSource m_91392_() { return levelSource; }
    public WorldOpenFlows m_231466_() { return new WorldOpenFlows(this, levelSource); }
    @Nullable public IntegratedServer m_91092_() { return singleplayerServer; }
    @Nullable public ClientPacketListener getConnection() { return connection; }
    /** getFps: frames rendered in the last full second */
    public int m_260875_() { return fps; }
    /** isPaused */
    public boolean m_91104_() { return pause; }
    /** getFrameTime: the partial tick of the frame being drawn */
    public float m_91296_() { return partialTick; }
    public boolean isRunning() { return running; }
    public long clientTickCount() { return clientTickCount; }
    @Nullable public GuiGraphics lastGui() { return lastGui; }

    // ---------------------------------------------------------------- camera entity

    @Nullable public Entity m_91288_() { return cameraEntity; }
    public void m_91118_(@Nullable Entity entity) { this.cameraEntity = entity; }

    // ---------------------------------------------------------------- screens

    /** setScreen: the old screen is told it is removed; a new one is sized and initialised (posting ScreenEvent.Init); keys are released. */
    public void m_91152_(@Nullable Screen screen) {
        if (f_91080_ != null && f_91080_ != screen) f_91080_.removed();
        if (screen == null && f_91073_ == null) screen = new TitleScreen();
        f_91080_ = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.init(this, window.guiScaledWidth(), window.guiScaledHeight());
        }
        updatePause();
    }

    private void updatePause() {
        pause = singleplayerServer != null && f_91080_ != null && f_91080_.isPauseScreen();
    }

    /** stop: the game loop ends after this; the single-player world is closed. */
    public void m_91395_() {
        running = false;
        disconnect();
    }

    // ---------------------------------------------------------------- joining and leaving a world

    /** Joins the in-process server as its player: the client level mirrors the player's server level. */
    public void joinServer(MinecraftServer server, ServerPlayer player) {
        if (server instanceof IntegratedServer is) singleplayerServer = is;
        connection = new ClientPacketListener(this, server, player.m_36316_());
        f_91072_ = new MultiPlayerGameMode(this, connection);
        serverMessagesSeen = player.messages.size();
        changeLevel(player.m_9236_());
        if (f_91080_ != null) m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(f_91074_));
        connection.sync();
    }

    /** Replaces the client level (and the local player, keeping its id) with one mirroring the given server level. */
    public void changeLevel(Level serverLevel) {
        if (connection == null) return;
        LocalPlayer old = f_91074_;
        if (f_91073_ != null) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
        ClientLevel level = new ClientLevel(connection, serverLevel.m_46472_(), serverLevel.terrain(), serverLevel, 0L);
        LocalPlayer player = new LocalPlayer(this, level, connection);
        ServerPlayer sp = connection.serverPlayer();
        if (sp != null) {
            player.m_20234_(sp.m_19879_());
            player.setUUID(sp.m_20148_());
            player.m_7678_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), sp.m_146908_(), sp.m_146909_());
            player.setGameType(sp.gameMode());
        }
        level.addEntity(player);
        f_91073_ = level;
        f_91074_ = player;
        cameraEntity = player;
        if (old != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(old, player));
    }

    /** Leaves the world: LoggingOut and the level's Unload are posted; the single-player server stops. */
    public void disconnect() {
        if (connection == null && f_91073_ == null) return;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        if (f_91073_ != null) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
        soundManager.stopAll();
        f_91065_.bossEvents().clear();
        f_91073_ = null;
        f_91074_ = null;
        f_91072_ = null;
        f_91077_ = null;
        cameraEntity = null;
        connection = null;
        if (singleplayerServer != null) {
            singleplayerServer.stop();
            singleplayerServer = null;
        }
        updatePause();
    }

    // ---------------------------------------------------------------- the loop

    /** One client tick (20 a second): arrived messages are handled, ClientTickEvent START, tickGame(), ClientTickEvent END; keys tapped by press() are let go. */
    public void runTick() {
        net.minecraftforge.network.simple.SimpleChannel.handleArrived(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        tickGame();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        KeyMapping.releaseTapped();
    }

    /**
     * The game part of a client tick, without the tick events: the screen ticks; unless paused the HUD ticks, the perspective
     * key is handled, the local player moves (posting MovementInputUpdateEvent), the client syncs with the server, the level's entities tick, the
     * crosshair target is found, and music and sounds tick.
     */
    public void tickGame() {
        clientTickCount++;
        updatePause();
        if (f_91080_ != null) f_91080_.tick();
        if (pause) return;
        f_91065_.tick();
        // The perspective key cycles first person, third person back and front.
        while (f_91080_ == null && f_91066_.keyTogglePerspective.m_90859_()) f_91066_.m_92157_(f_91066_.m_92176_().next());
        // The swap-hands key trades the main-hand and off-hand items.
        while (f_91080_ == null && f_91066_.keySwapOffhand.m_90859_()) if (f_91072_ != null) f_91072_.swapHands();
        if (f_91074_ != null && f_91073_ != null) {
            f_91074_.m_8119_();
            if (connection != null) connection.sync();
            followServerHud();
            if (f_91073_ != null) f_91073_.tickEntities();
            pick();
        }
        musicManager.tick();
        soundManager.tick();
    }

    /**
     * One frame: RenderTickEvent START, the camera is placed on the camera entity, the level hook draws, the HUD
     * and the screen draw into a fresh GuiGraphics (kept as lastGui()), RenderTickEvent END.
     */
    public GuiGraphics renderFrame(float partialTick) {
        this.partialTick = pause ? this.partialTick : partialTick;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, this.partialTick));
        Camera camera = f_91063_.m_109153_();
        Entity view = cameraEntity != null ? cameraEntity : f_91074_;
        if (view != null) {
            CameraType type = f_91066_.m_92176_();
            camera.setup(view, !type.m_90612_(), type.isMirrored(), this.partialTick);
        }
        if (f_91073_ != null) levelRenderHook.render(this, this.partialTick);
        GuiGraphics g = new GuiGraphics(window.guiScaledWidth(), window.guiScaledHeight());
        if (f_91073_ != null) f_91065_.render(g, this.partialTick);
        if (f_91080_ != null) f_91080_.render(g, 0, 0, this.partialTick);
        lastGui = g;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, this.partialTick));
        frames++;
        long now = System.nanoTime();
        if (now - fpsWindowStart >= 1_000_000_000L) { fps = frames; frames = 0; fpsWindowStart = now; }
        return g;
    }

    /** What the server showed the player (chat, action bar, boss bars, sounds) reaches the HUD and the sound manager. */
    private void followServerHud() {
        ServerPlayer sp = connection != null ? connection.serverPlayer() : null;
        if (sp == null) return;
        List<ServerPlayer.ShownMessage> shown = sp.messages;
        if (serverMessagesSeen > shown.size()) serverMessagesSeen = 0;
        for (int i = serverMessagesSeen; i < shown.size(); i++) {
            ServerPlayer.ShownMessage m = shown.get(i);
            if (m.overlay()) f_91065_.m_93063_(m.text(), false);
            else f_91065_.addChat(m.text());
        }
        serverMessagesSeen = shown.size();
        if (sp.openedBook != null) {
            m_91152_(new net.minecraft.client.gui.screens.inventory.BookViewScreen(
                    net.minecraft.client.gui.screens.inventory.BookViewScreen.BookAccess.fromItem(sp.openedBook)));
            sp.openedBook = null;
        }
        java.util.Set<UUID> bars = new java.util.HashSet<>();
        for (ServerBossEvent e : sp.bossBars) { bars.add(e.m_18860_()); f_91065_.updateBossEvent(e); }
        f_91065_.bossEvents().keySet().removeIf(id -> !bars.contains(id));
        Level.PlayedSound newest = null;
        boolean after = lastServerSound == null || !sp.m_9236_().sounds().contains(lastServerSound);
        for (Level.PlayedSound s : sp.m_9236_().sounds()) {
            newest = s;
            if (!after) { after = s == lastServerSound; continue; }
            if (s.except() == sp || s.gameTime() < sp.m_9236_().m_46467_() - 1) continue;
            if (new Vec3(s.x(), s.y(), s.z()).m_82557_(sp.m_20182_()) > 64 * 64) continue;
            soundManager.m_120367_(new SimpleSoundInstance(s.sound(), s.source(), s.volume(), s.pitch(), RandomSource.m_216327_(), s.x(), s.y(), s.z()));
        }
        lastServerSound = newest;
    }

    /** The crosshair target: the nearest entity box the view ray meets within reach, else the block it meets. */
    private void pick() {
        Entity view = cameraEntity != null ? cameraEntity : f_91074_;
        if (view == null || f_91073_ == null) { f_91077_ = null; return; }
        double reach = f_91074_ != null && f_91074_.m_7500_() ? 5.0 : 4.5;
        Vec3 eye = view.m_20299_(1f), look = view.m_20252_(1f);
        Vec3 end = eye.m_82520_(look.f_82479_ * reach, look.f_82480_ * reach, look.f_82481_ * reach);
        HitResult block = f_91073_.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, view));
        double best = block.m_6662_() == HitResult.Type.MISS ? reach * reach : block.m_82450_().m_82557_(eye);
        EntityHitResult hit = null;
        for (Entity e : f_91073_.m_104735_()) {
            if (e == view || e == f_91074_ || e.m_5833_() || !e.m_6087_()) continue;
            AABB box = e.m_20191_();
            var at = box.m_82371_(eye, end);
            if (at.isEmpty()) continue;
            double d = at.get().m_82557_(eye);
            if (d < best) { best = d; hit = new EntityHitResult(e, at.get()); }
        }
        f_91077_ = hit != null ? hit : block;
    }

    @Override public String toString() {
        return "Minecraft[level=" + (f_91073_ == null ? "none" : f_91073_.m_46472_().m_135782_()) + ", screen=" + f_91080_ + "]";
    }
}
