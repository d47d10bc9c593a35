// Stand-in for Minecraft 1.20.1 (not the real game): one pass of a post chain, holding its effect program.
package net.minecraft.client.renderer;

public class PostPass implements AutoCloseable {
    private final String name;
    private final EffectInstance effect;
    public int timesProcessed;

    public PostPass(String name) { this.name = name; this.effect = new EffectInstance(name); }

    public EffectInstance m_110074_() { return effect; }
    public String name() { return name; }
    public void process(float partialTick) { timesProcessed++; }
    @Override public void close() { effect.close(); }
}
