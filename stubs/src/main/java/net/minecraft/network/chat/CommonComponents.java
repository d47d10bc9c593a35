// Stand-in for Minecraft 1.20.1 (not the real game): shared GUI texts.
package net.minecraft.network.chat;

public final class CommonComponents {
    private CommonComponents() {}
    public static final Component f_130659_ = Component.m_237115_("gui.proceed");
}
