// Stand-in for Minecraft 1.20.1 (not the real game): an immutable text style (colour, formats, click/hover events).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Objects;

/**
 * Has no font field, unlike the game's Style, so font plays no part in copying, merging or
 * equality here.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null, null);

    final TextColor color;
    final Boolean bold, italic, underlined, strikethrough, obfuscated;
    final ClickEvent clickEvent;
    final HoverEvent hoverEvent;
    final String insertion;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated,
                  ClickEvent click, HoverEvent hover, String insertion) {
        this.color = color; this.bold = bold; this.italic = italic; this.underlined = underlined;
        this.strikethrough = strikethrough; this.obfuscated = obfuscated; this.clickEvent = click; this.hoverEvent = hover;
        this.insertion = insertion;
    }

    public TextColor m_131135_() { return color; }
    /**
     * Equality makes any all-null style empty here; the game's isEmpty tests identity with EMPTY.
     */
    public boolean isEmpty() { return this.equals(EMPTY); }

    public Style withColor(TextColor c) { return new Style(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion); }
    public Style m_178520_(int rgb) { return withColor(TextColor.fromRgb(rgb)); }
    public Style m_131140_(ChatFormatting f) { return withColor(f == null ? null : TextColor.fromLegacyFormat(f)); }
    public Style withBold(Boolean v) { return new Style(color, v, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion); }
    public Style withItalic(Boolean v) { return new Style(color, bold, v, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion); }
    public Style withUnderlined(Boolean v) { return new Style(color, bold, italic, v, strikethrough, obfuscated, clickEvent, hoverEvent, insertion); }
    public Style withStrikethrough(Boolean v) { return new Style(color, bold, italic, underlined, v, obfuscated, clickEvent, hoverEvent, insertion); }
    public Style withObfuscated(Boolean v) { return new Style(color, bold, italic, underlined, strikethrough, v, clickEvent, hoverEvent, insertion); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent, insertion); }
    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e, insertion); }
    public Style withInsertion(String s) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, s); }

    /** applies a colour or format; RESET clears everything */
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case OBFUSCATED -> withObfuscated(true);
            case RESET -> EMPTY;
            default -> withColor(TextColor.fromLegacyFormat(f));
        };
    }
    public Style applyFormats(ChatFormatting... fs) { Style s = this; for (ChatFormatting f : fs) s = s.applyFormat(f); return s; }
    /** this style with unset fields taken from the parent */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated, clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent, insertion != null ? insertion : parent.insertion);
    }

    @Override public boolean equals(Object o) {
        return this == o || (o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent) && Objects.equals(insertion, s.insertion));
    }
    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion); }
    @Override public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined + ", strikethrough=" + strikethrough
                + ", obfuscated=" + obfuscated + ", clickEvent=" + clickEvent + ", hoverEvent=" + hoverEvent + ", insertion=" + insertion + "}";
    }
}
