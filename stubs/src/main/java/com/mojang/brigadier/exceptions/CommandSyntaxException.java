// Stand-in for Brigadier's CommandSyntaxException: a parse or command failure with its reading position.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message, int cursor) {
        super(message + (cursor >= 0 ? " at position " + cursor : ""));
    }
}
