// Stand-in for Minecraft 1.20.1 (not the real game): the first-start accessibility screen; continuing turns the onboarding flag off.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class AccessibilityOnboardingScreen extends Screen {
    private final Options options;

    public AccessibilityOnboardingScreen(Options options) {
        super(Component.m_237115_("accessibility.onboarding.screen.title"));
        this.options = options;
    }

    @Override protected void init() {
        addRenderableWidget(new Button(width / 2 - 75, height - 40, 150, 20, Component.m_237115_("gui.continue"), b -> onClose()));
    }

    @Override public void onClose() {
        options.f_263744_ = false;
        options.m_92169_();
        if (minecraft != null) minecraft.m_91152_(new TitleScreen());
    }
}
