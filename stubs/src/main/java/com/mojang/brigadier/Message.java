// Stand-in for brigadier (not the real library): a text shown to the user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
