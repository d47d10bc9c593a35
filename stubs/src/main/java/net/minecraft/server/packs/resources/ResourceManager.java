// Stand-in for Minecraft 1.20.1 (not the real game): finds pack files by location; the default reads assets from the classpath.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** The client assets on the classpath: assets/<namespace>/<path>. */
    ResourceManager CLASSPATH_ASSETS = id -> Optional.ofNullable(ResourceManager.class.getClassLoader()
            .getResourceAsStream("assets/" + id.m_135827_() + "/" + id.m_135815_()));

    /** Opens the file at this location, if a pack has it. */
    Optional<InputStream> open(ResourceLocation id);
}
