// Stand-in for the Bukkit server API (1.7 era), not part of the plug-in: see README.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private FileConfiguration config;

    /** Called by the stand-in server before onEnable. */
    public final void setup(Server server, PluginDescriptionFile description) {
        // Bukkit's JavaPlugin has no public setup; its plugin loader supplies the server and
        // description.
        this.server = server;
        this.description = description;
    }

    public final Server getServer() {
        return server;
    }

    public final PluginDescriptionFile getDescription() {
        return description;
    }

    private File getConfigFile() {
        return new File("plugins" + File.separator + description.getName(), "config.yml");
    }

    public FileConfiguration getConfig() {
        // Bukkit also loads the bundled config.yml as defaults here; this stub reads only the file
        // on disk.
        if(config == null) config = new FileConfiguration(getConfigFile());
        return config;
    }

    /** Copies the bundled config.yml to the plug-in's folder unless a file stands there. */
    public void saveDefaultConfig() {
        File file = getConfigFile();
        if(file.exists()) return;
        file.getParentFile().mkdirs();
        try(InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, file.toPath());
        } catch(IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
