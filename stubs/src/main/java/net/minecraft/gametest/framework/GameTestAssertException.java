// Stand-in for Minecraft 1.20.1 (not the real game): a failed game test check.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) { super(message); }
}
