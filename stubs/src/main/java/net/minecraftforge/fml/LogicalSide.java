// Stand-in for Forge 47 (not the real thing): the logical side an event runs on.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

}
