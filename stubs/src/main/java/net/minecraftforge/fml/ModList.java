// Stand-in for Forge 47 (not the real thing): the ids of the loaded mods.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Mod ids live in an insertion-ordered set that starts with minecraft and forge.
 */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "forge"));

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    public void addLoaded(String modId) { loaded.add(modId); }

    public int size() { return loaded.size(); }

    public List<IModInfo> getMods() { return loaded.stream().map(id -> (IModInfo) () -> id).toList(); }
}
