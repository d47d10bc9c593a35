/*
 * Decodes a random-spread structure placement and, when its config field is vigil, hideout or
 * shrine, replaces spacing and separation with config values during decoding. The create factory
 * applies those overrides, then forces spacing to at least 1 and separation below spacing before
 * building the placement. Because the overrides happen at decode time, the config is read when the
 * structure data is decoded, not at each placement check. The placement reports the type
 * registered in CoreWorldgen, which ties it back to this codec.
 */
package com.dorbefen.wannaboss.core.structure;

import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Vec3i;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;

/**
 * A random-spread placement whose spacing and separation can be overridden from config. The
 * optional {@code config} field names which config dials (vigil, hideout or shrine) apply.
 */
public class ConfigurableSpreadPlacement extends RandomSpreadStructurePlacement {
    /**
     * Missing locate_offset, frequency_reduction_method, frequency, exclusion_zone, spread_type
     * and config fall back to their defaults, while salt, spacing and separation are required, the
     * latter two within 0..4096. Decoded values pass through create rather than the constructor,
     * so overrides and clamping are applied to every decoded placement.
     */
    public static final Codec<ConfigurableSpreadPlacement> CODEC = RecordCodecBuilder.<ConfigurableSpreadPlacement>mapCodec((inst) -> inst.group(
            Vec3i.m_194650_(16).optionalFieldOf("locate_offset", Vec3i.f_123288_).forGetter(ConfigurableSpreadPlacement::offset),
            StructurePlacement.FrequencyReductionMethod.f_227108_
                    .optionalFieldOf("frequency_reduction_method", StructurePlacement.FrequencyReductionMethod.DEFAULT)
                    .forGetter(ConfigurableSpreadPlacement::reduction),
            Codec.floatRange(0.0F, 1.0F).optionalFieldOf("frequency", 1.0F).forGetter(ConfigurableSpreadPlacement::freq),
            ExtraCodecs.f_144628_.fieldOf("salt").forGetter(ConfigurableSpreadPlacement::saltValue),
            StructurePlacement.ExclusionZone.f_227077_.optionalFieldOf("exclusion_zone").forGetter(ConfigurableSpreadPlacement::exclusion),
            Codec.intRange(0, 4096).fieldOf("spacing").forGetter(RandomSpreadStructurePlacement::m_205003_),
            Codec.intRange(0, 4096).fieldOf("separation").forGetter(RandomSpreadStructurePlacement::m_205004_),
            RandomSpreadType.f_205014_.optionalFieldOf("spread_type", RandomSpreadType.LINEAR).forGetter(RandomSpreadStructurePlacement::m_205005_),
            Codec.STRING.optionalFieldOf("config", "").forGetter(p -> p.configKey))
            .apply(inst, ConfigurableSpreadPlacement::create)).codec();

    // Selects which config dials override spacing and separation; empty for structures not config-driven.
    private final String configKey;

    /**
     * These getters expose the superclass's stored values to the codec's forGetter calls.
     */
    private Vec3i offset() { return this.m_227072_(); }
    private StructurePlacement.FrequencyReductionMethod reduction() { return this.m_227073_(); }
    private float freq() { return this.m_227074_(); }
    private int saltValue() { return this.m_227075_(); }
    private java.util.Optional<StructurePlacement.ExclusionZone> exclusion() { return this.m_227076_(); }

    /**
     * Private, so every instance comes from create, which guarantees spacing of at least 1 and
     * separation below spacing.
     */
    private ConfigurableSpreadPlacement(Vec3i offset, StructurePlacement.FrequencyReductionMethod m,
                                        float freq, int salt, java.util.Optional<StructurePlacement.ExclusionZone> excl,
                                        int spacing, int separation, RandomSpreadType spread, String configKey) {
        super(offset, m, freq, salt, excl, spacing, separation, spread);
        this.configKey = configKey;
    }

    private static ConfigurableSpreadPlacement create(Vec3i offset, StructurePlacement.FrequencyReductionMethod m,
                                                      float freq, int salt, java.util.Optional<StructurePlacement.ExclusionZone> excl,
                                                      int spacing, int separation, RandomSpreadType spread, String configKey) {
        // Any other key, including the empty default, leaves the decoded values untouched; the
        // comparison is exact and case-sensitive.
        if ("vigil".equals(configKey)) {
            spacing = CoreConfig.safe(CoreConfig.VIGIL_SPACING, spacing);
            separation = CoreConfig.safe(CoreConfig.VIGIL_SEPARATION, separation);
        } else if ("hideout".equals(configKey)) {
            spacing = CoreConfig.safe(CoreConfig.HIDEOUT_SPACING, spacing);
            separation = CoreConfig.safe(CoreConfig.HIDEOUT_SEPARATION, separation);
        } else if ("shrine".equals(configKey)) {
            spacing = CoreConfig.safe(CoreConfig.SHRINE_SPACING, spacing);
            separation = CoreConfig.safe(CoreConfig.SHRINE_SEPARATION, separation);
        }
        // Separation must stay below spacing; a tuned separation at or above a lowered
        // spacing is clamped back into range.
        spacing = Math.max(1, spacing);
        // Spacing 10 with separation 12 gives separation 9; spacing 0 first becomes 1, and then
        // any separation of 1 or more becomes 0.
        if (separation >= spacing) separation = Math.max(0, spacing - 1);
        return new ConfigurableSpreadPlacement(offset, m, freq, salt, excl, spacing, separation, spread, configKey);
    }

    /**
     * Returns the type registered in CoreWorldgen; the raw cast bridges the registry object's
     * generic type, and the register must already be attached for get() to succeed.
     */
    public StructurePlacementType<?> m_203443_() {
        return (StructurePlacementType) CoreWorldgen.CONFIGURABLE_SPREAD.get();
    }

}
