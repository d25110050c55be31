// Stand-in for Mojang's Brigadier command syntax error (com.mojang.brigadier.exceptions), as thrown by the NBT text parser.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
	// Shows all input before the cursor; Brigadier shows at most ten characters.
	super(message + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]");
	this.input = input;
	this.cursor = cursor;
    }

    public String getInput() {
	return input;
    }

    public int getCursor() {
	return cursor;
    }
}
