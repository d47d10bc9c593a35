// Stand-in for Forge 47 (not the real thing): the list of loaded mods shown on the mods screen, one entry per mod.
package net.minecraftforge.client.gui.widget;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModListWidget {
    private final List<ModEntry> entries = new ArrayList<>();

    public ModListWidget() { for (IModInfo info : ModList.get().getMods()) entries.add(new ModEntry(info)); }

    /** children */
    public List<ModEntry> m_6702_() { return entries; }

    public static class ModEntry {
        private final IModInfo info;

        public ModEntry(IModInfo info) { this.info = info; }

        public IModInfo getInfo() { return info; }
    }
}
