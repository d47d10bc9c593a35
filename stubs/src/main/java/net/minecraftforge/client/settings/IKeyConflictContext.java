// Stand-in for Forge 47 (not the real thing): when a key mapping counts as active, and which contexts clash.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
