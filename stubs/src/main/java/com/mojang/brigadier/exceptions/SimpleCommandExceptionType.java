// Stand-in for brigadier (not the real library): an error kind with a fixed message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;

public class SimpleCommandExceptionType implements CommandExceptionType {
    private final Message message;

    public SimpleCommandExceptionType(Message message) { this.message = message; }

    public CommandSyntaxException create() { return new CommandSyntaxException(this, message); }

    public CommandSyntaxException createWithContext(ImmutableStringReader reader) {
        return new CommandSyntaxException(this, message, reader.getString(), reader.getCursor());
    }

    /**
     * Brigadier has no such overload and takes context only from a reader.
     */
    public CommandSyntaxException createWithContext(String input, int cursor) {
        return new CommandSyntaxException(this, message, input, cursor);
    }

    @Override public String toString() { return message.getString(); }
}
