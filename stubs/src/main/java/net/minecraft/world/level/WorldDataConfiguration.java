// Stand-in for Minecraft 1.20.1 (not the real game): which data packs and feature flags a world uses.
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;

public record WorldDataConfiguration(List<String> enabledPacks, FeatureFlagSet enabledFeatures) {
    /** DEFAULT: the vanilla pack and vanilla features */
    public static final WorldDataConfiguration f_244649_ = new WorldDataConfiguration(List.of("vanilla"), FeatureFlags.f_244332_);
}
