// Stand-in for the Bukkit server API (1.7 era), not part of the plug-in: see README.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {
    void hidePlayer(Player player);

    void showPlayer(Player player);
}
