// Stand-in for Minecraft 1.20.1 (not the real game): a sound by id (only recorded, never played).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float fixedRange;   // 0 when the range follows the volume
    private final boolean newSystem;

    private SoundEvent(ResourceLocation location, float fixedRange, boolean newSystem) {
        this.location = location; this.fixedRange = fixedRange; this.newSystem = newSystem;
    }

    /** a sound whose audible range grows with its volume */
    public static SoundEvent m_262824_(ResourceLocation location) { return new SoundEvent(location, 0f, false); }

    public ResourceLocation m_11660_() { return location; }
    /** how far the sound carries at this volume */
    public float getRange(float volume) {
        if (newSystem) return fixedRange;
        return volume > 1.0f ? 16.0f * volume : 16.0f;
    }
    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
