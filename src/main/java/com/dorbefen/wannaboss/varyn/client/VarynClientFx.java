/*
 * Maps animation marker names from a VarynEntity to positioned sounds and particles through
 * VarynSounds, VarynFxClient and Fx. Each call is one-shot: it does nothing unless the entity's
 * level has f_46443_ set, places the sound at a height chosen per marker, and lets
 * VarynFxClient.reduced() thin or drop the dust. Unknown markers do nothing.
 */
package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.core.client.fx.Fx;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Varyn's staged effects: the sounds and particles for his animation markers.
 */
public final class VarynClientFx {

    private VarynClientFx() {
    }

    private static final RandomSource RNG = RandomSource.m_216327_();

    // -- The cue layer ----------------------------------------------------------

    /** Plays the sound and particles for an animation marker, client side only. */
    public static void onMarker(VarynEntity e, String marker) {
        Level level = e.m_9236_();
        if (!level.f_46443_) {
            return;
        }
        double x = e.m_20185_(), y = e.m_20186_(), z = e.m_20189_();
        // Random pitch from 0.94 to 1.06, used only by the markers that pass vary; the fixed-pitch
        // cues ignore it.
        float vary = 0.94f + RNG.m_188501_() * 0.12f;
        switch (marker) {
            case "step" -> {
                VarynSounds.local(level, x, y, z, "step", 0.9f, vary);
                // With reduced effects on, a step plays no dust, stomp and kneel drop from 4 to 2
                // puffs, and launch drops from 5 to 2.
                if (!VarynFxClient.reduced()) {
                    VarynFxClient.dust(x, y + 0.15, z, 1, 0.7f, 0.03f);
                }
            }
            case "stomp", "kneel" -> {
                VarynSounds.local(level, x, y, z, "stomp", 0.8f, vary);
                VarynFxClient.dust(x, y + 0.15, z, VarynFxClient.reduced() ? 2 : 4, 1.0f, 0.07f);
            }
            case "smear" -> VarynSounds.local(level, x, y + 2.0, z, "swing", 1.0f, vary);
            case "launch" -> VarynFxClient.dust(x, y + 0.15, z,
                    VarynFxClient.reduced() ? 2 : 5, 1.2f, 0.09f);
            case "ignite" -> VarynSounds.local(level, x, y + 2.0, z, "ignite", 1.2f, 1f);
            case "extinguish" -> VarynSounds.local(level, x, y + 2.0, z, "extinguish", 1.2f, 1f);
            case "glint" -> {
                VarynSounds.local(level, x, y + 2.0, z, "glint", 1.4f, 1f);
                // On the blade trail if there is one, else above him.
                Vec3 at = VarynBladeTrail.along(e, 0.75f);
                if (at == null) {
                    at = new Vec3(x, y + 2.2, z);
                }
                Fx.sprite(VarynFxClient.GLINT, at.f_82479_, at.f_82480_, at.f_82481_).size(0.9f).life(10f).fitLife();
            }
            case "cough" -> VarynSounds.local(level, x, y + 2.6, z, "cough", 1.0f, vary);
            case "drop" -> VarynSounds.local(level, x, y + 0.5, z, "mask_fall", 1.0f, vary);
            // The hiss sample serves three markers: unmask at 1.2 volume and 0.9 pitch, silence
            // louder and lower at 1.4 and 0.7, and plain hiss at 1.0 with the random pitch.
            case "unmask" -> VarynSounds.local(level, x, y + 2.6, z, "hiss", 1.2f, 0.9f);
            case "hiss" -> VarynSounds.local(level, x, y + 2.6, z, "hiss", 1.0f, vary);
            case "silence" -> VarynSounds.local(level, x, y + 2.6, z, "hiss", 1.4f, 0.7f);
            case "tear" -> VarynSounds.local(level, x, y + 2.6, z, "mask_crack", 1.2f, 1.15f);
            case "panel" -> VarynSounds.local(level, x, y + 1.8, z, "panel_open", 1.6f, 1f);
            case "blaze" -> VarynSounds.local(level, x, y + 1.8, z, "star_blaze", 1.6f, 1f);
            case "choke" -> VarynSounds.local(level, x, y + 2.6, z, "human_inhale", 1.0f, 1.25f);
            // Only the non-machine form breathes on this marker.
            case "inhale" -> {
                if (e.form() != 0) {
                    VarynSounds.local(level, x, y + 2.6, z, "human_inhale", 1.4f, 0.8f);
                }
            }
            // An unrecognised marker falls through here with no sound, no particles and no error,
            // so a misspelt marker name fails silently.
            default -> { }
        }
    }
}
