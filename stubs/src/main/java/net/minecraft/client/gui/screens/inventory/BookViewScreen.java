// Stand-in for Minecraft 1.20.1 (not the real game): a book reader: pages come from a BookAccess; page keys or buttons turn them.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import java.util.ArrayList;
import java.util.List;

public class BookViewScreen extends Screen {
    public interface BookAccess {
        /** page count */
        int m_5732_();
        /** one page's text */
        FormattedText m_7303_(int index);

        /** What the reader shows for a book item: a written book's pages; any other item reads as an empty book. */
        static BookAccess fromItem(ItemStack stack) {
            List<Component> pages = new ArrayList<>();
            if (stack.m_150930_(Items.f_42615_) && stack.m_41782_()) {
                for (Tag page : stack.m_41783_().m_128437_("pages", Tag.TAG_STRING)) pages.add(Component.Serializer.fromJson(((StringTag) page).value()));
            }
            return new BookAccess() {
                @Override public int m_5732_() { return pages.size(); }
                @Override public FormattedText m_7303_(int index) { return pages.get(index); }
            };
        }
    }

    public static final int TEXT_WIDTH = 114;
    private final BookAccess book;
    private int page;

    public BookViewScreen(BookAccess book) {
        super(Component.m_237115_("book.view.title"));
        this.book = book;
    }

    @Override protected void init() {
        addRenderableWidget(new Button(width / 2 - 100, 196, 200, 20, Component.m_237115_("gui.done"), b -> onClose()));
        // Both arrow buttons stay visible on every page here, while the game hides the forward
        // arrow on the last page and the back arrow on the first.
        addRenderableWidget(new Button(width / 2 + 48, 159, 23, 13, Component.m_237113_(">"), b -> pageForward()));
        addRenderableWidget(new Button(width / 2 - 68, 159, 23, 13, Component.m_237113_("<"), b -> pageBack()));
    }

    public int pageCount() { return Math.max(1, book.m_5732_()); }
    public String pageText() { return book.m_5732_() <= 0 ? "" : book.m_7303_(page).getString(); }
    public boolean pageForward() { if (page + 1 >= pageCount()) return false; page++; return true; }
    public boolean pageBack() { if (page <= 0) return false; page--; return true; }

    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Page keys are handled before the children here and report false at the first or last
        // page, while the game asks the children first and treats page keys as handled either way.
        if (key == 266) return pageBack();
        if (key == 267) return pageForward();
        return super.m_7933_(key, scanCode, modifiers);
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        if (font == null) return;
        int left = (width - 192) / 2;
        String indicator = (page + 1) + " / " + pageCount();
        g.m_280056_(font, indicator, left + 148 - font.m_92895_(indicator), 18, 0xFF000000, false);
        int y = 32;
        for (String line : font.wrap(pageText(), TEXT_WIDTH)) {
            g.m_280056_(font, line, left + 36, y, 0xFF000000, false);
            y += font.lineHeight;
        }
    }

    @Override public boolean isPauseScreen() { return false; }
}
