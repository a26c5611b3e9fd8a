// Stand-in for the Bukkit server API (1.7 era), not part of the plug-in: see README.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean isOp();

    boolean hasPermission(String name);
}
