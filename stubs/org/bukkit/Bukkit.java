// Stand-in for the Bukkit server API (1.7 era), not part of the plug-in: see README.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {
    private static Server server;

    /**
     * Replaces any earlier server; Bukkit throws when one is set.
     */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Player[] getOnlinePlayers() {
        return server.getOnlinePlayers();
    }
}
