/*
 * Lets saved worlds load without errors for a fixed set of retired sound ids in the wannaboss
 * namespace. The static subscriber onMissing receives MissingMappingsEvent and marks each matching
 * sound mapping as ignored.
 */
package com.dorbefen.wannaboss.core.registry;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.MissingMappingsEvent;

/**
 * Sound ids that no longer exist: saved worlds that still reference them have those
 * missing mappings ignored.
 */
@Mod.EventBusSubscriber(modid = "wannaboss")
public final class RetiredIds {

    private static final Set<String> SOUNDS = Set.of(
            "music.itaru.last_ember",
            "nyx.glaive_hit",
            "varyn.debris_throw",
            "varyn.lance_charge",
            "varyn.lance_fire"
    );

    private RetiredIds() {}

    @SubscribeEvent
    public static void onMissing(MissingMappingsEvent event) {
        for (MissingMappingsEvent.Mapping<SoundEvent> m
                : event.getMappings(Registries.f_256840_, "wannaboss")) {
            // Only the id's path is compared, so the set holds ids without a namespace; any other
            // missing id is left alone.
            if (SOUNDS.contains(m.getKey().m_135815_())) m.ignore();
        }
    }
}
