// Stand-in for Forge 47 (not the real thing): what is known about one loaded mod (its id).
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();
}
