// Stand-in for Paper's org.bukkit.ChatColor: only the colours the plug-in names. Not Paper's code.
package org.bukkit;

public enum ChatColor {
    DARK_RED('4'), RED('c'), GREEN('a'), YELLOW('e'), GRAY('7'), AQUA('b'), BOLD('l');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("\u00a7.", "");
    }
}
