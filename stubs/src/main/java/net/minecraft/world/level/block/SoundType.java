// Stand-in for Minecraft 1.20.1 (not the real game): the sounds a block makes, by name, volume and pitch.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType f_154654_ = new SoundType("f_154654_", 1.0F, 1.0F);
    public static final SoundType f_154678_ = new SoundType("f_154678_", 1.0F, 1.0F);
    public static final SoundType f_154679_ = new SoundType("f_154679_", 1.0F, 1.0F);
    public static final SoundType f_154680_ = new SoundType("f_154680_", 1.0F, 1.0F);
    public static final SoundType f_244244_ = new SoundType("f_244244_", 1.0F, 1.0F);
    public static final SoundType f_56721_ = new SoundType("f_56721_", 1.0F, 1.0F);
    public static final SoundType f_56724_ = new SoundType("f_56724_", 1.0F, 1.0F);
    public static final SoundType f_56725_ = new SoundType("f_56725_", 1.0F, 1.0F);
    public static final SoundType f_56742_ = new SoundType("f_56742_", 1.0F, 1.0F);
    public static final SoundType f_56744_ = new SoundType("f_56744_", 1.0F, 1.0F);
    public static final SoundType f_56745_ = new SoundType("f_56745_", 1.0F, 1.0F);
    public static final SoundType f_56762_ = new SoundType("f_56762_", 1.0F, 1.0F);

    public final String name;
    public final float volume, pitch;

    /**
     * Takes a name, volume and pitch; the game's constructor takes volume, pitch and five sound
     * events, and has no name.
     */
    public SoundType(String name, float volume, float pitch) { this.name = name; this.volume = volume; this.pitch = pitch; }
    @Override public String toString() { return "SoundType[" + name + "]"; }
}
