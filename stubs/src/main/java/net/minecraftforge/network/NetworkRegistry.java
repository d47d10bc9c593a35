// Stand-in for Forge 47 (not the real thing): creates the named message channels; both sides of the in-process connection must accept the protocol version.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String version = networkProtocolVersion.get();
        // Forge checks accepted versions only when a connection is negotiated, but this stub
        // throws here at creation if either predicate rejects the channel's own version.
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version))
            throw new IllegalStateException("Channel " + name + " does not accept its own protocol version " + version);
        synchronized (CHANNELS) {
            if (CHANNELS.containsKey(name)) throw new IllegalArgumentException("Network channel " + name + " registered twice");
            SimpleChannel channel = new SimpleChannel(name, version);
            CHANNELS.put(name, channel);
            return channel;
        }
    }

    public static SimpleChannel channel(ResourceLocation name) {
        synchronized (CHANNELS) {
            return CHANNELS.get(name);
        }
    }
}
