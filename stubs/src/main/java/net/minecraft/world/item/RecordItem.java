// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): a music disc: comparator output, its sound and its length.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;

public class RecordItem extends Item {
    private final int analogOutput;
    private final Supplier<SoundEvent> sound;
    private final int lengthInTicks;

    public RecordItem(int analogOutput, Supplier<SoundEvent> sound, Properties props, int lengthInTicks) {
        super(props);
        this.analogOutput = analogOutput;
        this.sound = sound;
        this.lengthInTicks = lengthInTicks;
    }

    public int getAnalogOutput() { return analogOutput; }
    public SoundEvent getSound() { return sound.get(); }
    public int getLengthInTicks() { return lengthInTicks; }
}
