// Stand-in for the Bukkit server API (1.7 era), not part of the plug-in: see README.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    Logger getLogger();

    PluginManager getPluginManager();

    Player getPlayer(String name);

    Player[] getOnlinePlayers();

    OfflinePlayer[] getOfflinePlayers();
}
