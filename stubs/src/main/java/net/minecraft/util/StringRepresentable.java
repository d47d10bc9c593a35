// Stand-in for Minecraft 1.20.1 (not the real game): a value with a stable lowercase name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
