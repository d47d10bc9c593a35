/*
 * Shows a read-only book in the vanilla book screen. The page count is fixed by the caller, and
 * each page's text is built on request from a key per page.
 */
package com.dorbefen.wannaboss.varyn.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public final class VarynBookClient {

    private VarynBookClient() {
    }

    /** Opens a book of translated pages in the vanilla book viewer. */
    public static void open(String key, int pages) {
        Minecraft.m_91087_().m_91152_(new BookViewScreen(
                new BookViewScreen.BookAccess() {
                    public int m_5732_() {
                        return pages;
                    }

                    public FormattedText m_7303_(int index) {
                        // Pages are 0-based here but the keys are 1-based: key "x" with index 0
                        // gives "book.wannaboss.x.1".
                        return Component.m_237115_("book.wannaboss."
                                + key + "." + (index + 1));
                    }
                }));
    }
}
