// Stand-in for Minecraft 1.20.1 (not the real game): a sound to be played: id, source, volume, pitch, position, looping.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();
    SoundSource m_8070_();
    float getVolume();
    float getPitch();
    double getX();
    double getY();
    double getZ();
    boolean isLooping();
    int getDelay();
    Attenuation getAttenuation();
    boolean isRelative();

    enum Attenuation { NONE, LINEAR }
}
