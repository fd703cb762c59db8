// Stand-in for brigadier's CommandSyntaxException: a checked parse/execution failure with a message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        this(new LiteralMessage(message), input, cursor);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public Message getRawMessage() { return message; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    /** The input up to the error, as "...text<--[HERE]", or null without input. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        return (at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }
}
