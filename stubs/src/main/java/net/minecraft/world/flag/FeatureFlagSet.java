// Stand-in for Minecraft 1.20.1 (not the real game): a set of enabled feature flags, kept as names.
package net.minecraft.world.flag;

import java.util.Set;
import java.util.TreeSet;

public final class FeatureFlagSet {
    private final Set<String> flags;

    private FeatureFlagSet(Set<String> flags) { this.flags = flags; }

    public static FeatureFlagSet of(String... names) {
        Set<String> s = new TreeSet<>();
        for (String n : names) s.add(n);
        return new FeatureFlagSet(s);
    }

    public boolean contains(String flag) { return flags.contains(flag); }

    @Override public boolean equals(Object o) { return o instanceof FeatureFlagSet f && f.flags.equals(flags); }
    @Override public int hashCode() { return flags.hashCode(); }
    @Override public String toString() { return "FeatureFlagSet" + flags; }
}
