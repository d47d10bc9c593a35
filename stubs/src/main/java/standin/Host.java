// Stand-in host (not the real game): loads the mod, starts the stand-in server with one operator player and the in-process client.
package standin;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import com.mojang.blaze3d.vertex.DrawLog;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Host {
    private static ClientHost client;
    private static ModLoader clientLoader;
    private static Class<?> clientMod;

    public final Class<?> modClass;
    public final ModLoader loader;
    public final MinecraftServer server;
    public final UUID playerId;

    private Host(Class<?> modClass, ModLoader loader, MinecraftServer server, UUID playerId) {
        this.modClass = modClass;
        this.loader = loader;
        this.server = server;
        this.playerId = playerId;
    }

    /**
     * Loads the @Mod class the way Forge does (once per JVM, on the client side of a single-player game), starts a
     * server from the mod's data and the world saved in runDir/world, logs in "Dev" as an operator (where the last stop
     * left them, else in the overworld) and joins the in-process client.
     */
    public static synchronized Host start(Class<?> modClass, Path runDir) {
        startClient(modClass, runDir);
        MinecraftServer server = new MinecraftServer();
        server.setServerDirectory(runDir.toFile());
        Host host = open(server, runDir, GameType.SURVIVAL, true);
        host.tick(1);
        return host;
    }

    /** Loads the @Mod class and makes the in-process client in runDir/client (both once per JVM); the client starts at its title screen. */
    public static synchronized Minecraft startClient(Class<?> modClass, Path runDir) {
        clientLoader = ModLoader.load(modClass, Dist.CLIENT, runDir.resolve("config"));
        clientMod = modClass;
        if (client == null) {
            Minecraft.setInstance(new Minecraft(runDir.resolve("client").toFile()));
            client = ClientHost.start(clientLoader.modBus, MinecraftForge.EVENT_BUS);
            Minecraft.m_91087_().m_91152_(null);
        }
        return Minecraft.m_91087_();
    }

    /**
     * Starts the server from the mod's data (its serverconfig in dir) and its saved world, logs in "Dev" as that world saved
     * them, else new in the overworld with the game type (an operator if op), and joins the in-process client; the mod and
     * the client are those of startClient.
     */
    public static synchronized Host open(MinecraftServer server, Path dir, GameType gameType, boolean op) {
        DataPacks.load(server);
        StructureRunner.install(server);
        ModLoader.loadServerConfigs(dir.resolve("serverconfig"));
        server.start();
        ServerLevel overworld = server.m_129783_();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev");
        // as the last stop saved them (in their level), else new at the overworld spawn
        CompoundTag saved = server.playerData(profile.getId());
        ServerLevel home = saved == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation(saved.m_128461_("Dimension"))));
        ServerPlayer player = new ServerPlayer(server, home != null ? home : overworld, profile);
        var spawn = overworld.m_220360_();
        if (saved != null) player.load(saved);
        else {
            player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0f, 0f);
            player.m_143403_(gameType);
        }
        if (op) server.m_6846_().op(profile);
        server.m_6846_().login(player);

        Minecraft.m_91087_().disconnect();
        Minecraft.m_91087_().joinServer(server, player);
        Host host = new Host(clientMod, clientLoader, server, profile.getId());
        SimpleChannel.localClientPlayer = host::player;
        return host;
    }

    /** The player as the server has it now (a respawn replaces the object). */
    public ServerPlayer player() { return server.m_6846_().m_11259_(playerId); }

    public ClientHost client() { return client; }

    public CommandSourceStack source() { return CommandSourceStack.forEntity(player()); }

    /** Runs a command line (with or without the leading slash) as the player; returns the command's result. */
    public int command(String line) {
        return server.m_129892_().m_230957_(source(), line.startsWith("/") ? line : "/" + line);
    }

    /** n server ticks, each followed by a client tick and a client frame. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickOnce();
            frame();
        }
    }

    /** One client tick and frame; what the frame drew is in its GuiGraphics and in DrawLog. */
    public static GuiGraphics frame() {
        DrawLog.take();
        GuiGraphics g = client.frame(1f);
        Minecraft.m_91087_().m_91269_().m_110104_().m_109911_();
        return g;
    }

    /** The player breaks a block: an unbreakable one (hardness -1) only in creative, then BreakEvent; true when the block went. */
    public boolean breakBlock(BlockPos pos) { return breakBlock(pos, new ArrayList<>()); }

    /**
     * As {@link #breakBlock(BlockPos)}; outside creative the block's loot table ({@code <ns>:blocks/<path>}, none when
     * it has no file or the block drops no loot) is rolled, its stacks dropped as items at the block and added to drops.
     */
    public boolean breakBlock(BlockPos pos, List<ItemStack> drops) {
        ServerPlayer p = player();
        ServerLevel level = p.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_().properties().destroyTime < 0 && !p.m_150110_().f_35937_) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, p))) return false;
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(state.m_60734_());
        ResourceLocation table = new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_());
        if (p.m_150110_().f_35937_ || state.m_60734_().properties().noLoot || !DataPacks.hasLootTable(table)) return true;
        for (ItemStack stack : DataPacks.roll(table, level.f_46441_.m_188505_())) {
            drops.add(stack.m_41777_());
            ItemEntity item = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.375, pos.m_123343_() + 0.5, stack);
            item.m_32010_(10);
            level.m_7967_(item);
        }
        return true;
    }

    /** Runs the mod's game tests (the @GameTest methods of its @GameTestHolder classes) whose name contains the filter. */
    public List<GameTestRunner.Result> gameTests(String filter) {
        List<Class<?>> holders = new ArrayList<>();
        for (String name : ModLoader.classNames(modClass)) {
            try {
                Class<?> c = Class.forName(name, false, modClass.getClassLoader());
                if (c.isAnnotationPresent(GameTestHolder.class)) holders.add(c);
            } catch (ClassNotFoundException | LinkageError e) {
                // not loadable on this side
            }
        }
        return GameTestRunner.run(server, server.m_129783_(), holders, filter == null ? null : n -> n.contains(filter));
    }

    public void stop() {
        Minecraft.m_91087_().disconnect();
        server.stop();
        ModLoader.unloadServerConfigs();
    }
}
