// Stand-in for Minecraft 1.20.1 (not the real game): the known feature flag sets.
package net.minecraft.world.flag;

public final class FeatureFlags {
    /** The vanilla set: every item of this stand-in is enabled by it. */
    public static final FeatureFlagSet f_244332_ = FeatureFlagSet.of("minecraft:vanilla");

    private FeatureFlags() {}
}
