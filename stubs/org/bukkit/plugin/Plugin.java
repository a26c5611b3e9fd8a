// Stand-in for the Bukkit server API (1.7 era), not part of the plug-in: see README.
package org.bukkit.plugin;

public interface Plugin {
}
