// Stand-in for Minecraft 1.20.1 (not the real game): a laid-out run of styled text (kept as its plain string).
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** the characters of the sequence */
    String text();

    static FormattedCharSequence forward(String text) { return () -> text; }
}
