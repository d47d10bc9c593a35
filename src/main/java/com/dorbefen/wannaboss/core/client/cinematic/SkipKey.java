package com.dorbefen.wannaboss.core.client.cinematic;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

/**
 * The key that asks the server to skip the playing cinematic.
 */
public final class SkipKey {

    /**
     * Defaults to V and only counts while in game.
     */
    public static final KeyMapping KEY = new KeyMapping(
            "key.wannaboss.skip_cinematic",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            "key.categories.wannaboss");

    private SkipKey() {
    }

    /** @return {@code true} if the key was pressed since the last call (presses consumed). */
    static boolean consume() {
        boolean any = false;
        // Drains every queued press, so several presses in one tick send one skip request.
        while (KEY.m_90859_()) {
            any = true;
        }
        return any;
    }
}
