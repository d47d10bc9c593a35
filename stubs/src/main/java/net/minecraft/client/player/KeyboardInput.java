// Stand-in for Minecraft 1.20.1 (not the real game): movement input read from the option key mappings.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class KeyboardInput extends Input {
    private final Options options;

    public KeyboardInput(Options options) { this.options = options; }

    @Override public void tick(boolean slowDown, float sneakFactor) {
        f_108568_ = options.f_92085_.m_90857_();
        f_108569_ = options.keyDown.m_90857_();
        f_108570_ = options.keyLeft.m_90857_();
        f_108571_ = options.keyRight.m_90857_();
        f_108567_ = f_108568_ == f_108569_ ? 0f : (f_108568_ ? 1f : -1f);
        f_108566_ = f_108570_ == f_108571_ ? 0f : (f_108570_ ? 1f : -1f);
        f_108572_ = options.f_92089_.m_90857_();
        f_108573_ = options.f_92090_.m_90857_();
        if (slowDown) { f_108566_ *= sneakFactor; f_108567_ *= sneakFactor; }
    }
}
