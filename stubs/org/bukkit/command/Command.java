// Stand-in for the Bukkit server API (1.7 era), not part of the plug-in: see README.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
