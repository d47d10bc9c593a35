/*
 * Opens the standard book view screen for a given key, with a caller-chosen page count and each
 * page's text taken from a translation key.
 */
package com.dorbefen.wannaboss.itaru.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

/**
 * Opens vanilla's book screen with translated pages {@code book.wannaboss.<key>.<n>}.
 */
public final class ItaruBookClient {

	private ItaruBookClient() {
	}

	public static void open(String key, int pages) {
		Minecraft.m_91087_().m_91152_(new BookViewScreen(new BookViewScreen.BookAccess() {

			@Override
			public int m_5732_() {
				// The page count is whatever the caller passes; it is not checked against the
				// translations.
				return pages;
			}

			@Override
			public FormattedText m_7303_(int index) {
				// Screen indices start at 0 while the keys start at 1, so index 0 reads key suffix
				// ".1".
				return Component.m_237115_("book.wannaboss." + key + "." + (index + 1));
			}
		}));
	}
}
