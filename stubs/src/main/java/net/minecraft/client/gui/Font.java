// Stand-in for Minecraft 1.20.1 (not the real game): measures text as a plain per-character width; drawing is recorded by GuiGraphics.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    /** Pixels one character takes, its 1-pixel gap included. */
    public int charWidth(char c) {
        return switch (c) {
            case 'i', '!', '.', ',', ':', ';', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case ' ', 'I', 't', '[', ']', '(', ')', '"', '*' -> 4;
            case 'f', 'k', '<', '>', '{', '}' -> 5;
            case '@', '~' -> 7;
            default -> c < ' ' ? 0 : 6;
        };
    }

    public int m_92895_(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++) w += charWidth(text.charAt(i));
        return w;
    }
    public int m_92852_(FormattedText text) { return text == null ? 0 : m_92895_(text.getString()); }
    public int m_92724_(FormattedCharSequence text) { return text == null ? 0 : m_92895_(text.text()); }

    /** Breaks the text into lines of at most maxWidth pixels, at spaces where possible. */
    public List<String> wrap(String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                String next = line.length() == 0 ? word : line + " " + word;
                if (m_92895_(next) <= maxWidth || line.length() == 0) { line.setLength(0); line.append(next); }
                else { out.add(line.toString()); line.setLength(0); line.append(word); }
            }
            out.add(line.toString());
        }
        return out;
    }
}
