// Stand-in for Forge 47 (not the real thing): the running server, which the host sets when it starts and clears when it stops.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
