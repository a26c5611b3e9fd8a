// Stand-in for the Bukkit server API (1.7 era), not part of the plug-in: see README.
package org.bukkit;

public enum ChatColor {
    /**
     * Only three colours and no formatting codes, unlike Bukkit.
     */
    DARK_AQUA('3'), DARK_PURPLE('5'), AQUA('b');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public String toString() {
        return "\u00A7" + code;
    }
}
