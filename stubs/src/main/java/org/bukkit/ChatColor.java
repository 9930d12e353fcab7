// Stand-in for the Paper API: chat colour codes.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), BLUE('9'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "" + COLOR_CHAR + code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static String stripColor(String text) {
        // Only lowercase codes are stripped here, where Bukkit matches them case-insensitively.
        return text == null ? null : text.replaceAll(COLOR_CHAR + "[0-9a-fk-orx]", "");
    }
}
