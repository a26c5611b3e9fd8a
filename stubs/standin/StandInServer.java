// Stand-in for the Bukkit server (1.7 era), not part of the plug-in: see README.
// It loads the plug-in that plugin.yml names and runs console lines; shared/STAND-IN.md lists them.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server, PluginManager {
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
    private final List<Listener> listeners = new ArrayList<Listener>();
    private final PluginDescriptionFile description = new PluginDescriptionFile(StandInServer.class.getResourceAsStream("/plugin.yml"));
    private final JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            logger.info(message);
        }

        public boolean isOp() {
            return true;
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };

    /** Loads the plug-in that plugin.yml names and enables it. */
    public StandInServer() throws Exception {
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                // Only the message text is printed, without the time and level a Bukkit server
                // console adds.
                System.out.println(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        Bukkit.setServer(this);
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.setup(this, description);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                server.run(line);
            } catch(Exception ex) {
                System.out.println("Error in \"" + line + "\": " + ex);
            }
        }
        server.stop();
    }

    /** Handles one console line. */
    public void run(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        switch(words[0]) {
        case "":
            break;
        case "join":
            StandInPlayer player = player(words[1]);
            player.hidden.clear();  // A client that joins sees everyone.
            player.online = true;
            PlayerJoinEvent event = new PlayerJoinEvent(player);
            for(Listener listener: listeners) {
                for(Method method: listener.getClass().getMethods()) {
                    if(method.isAnnotationPresent(EventHandler.class) && Arrays.equals(method.getParameterTypes(), new Class<?>[] {PlayerJoinEvent.class})) {
                        method.invoke(listener, event);
                    }
                }
            }
            break;
        case "quit":
            player(words[1]).online = false;
            break;
        case "op":
            player(words[1]).op = true;
            break;
        case "sudo":
            command(player(words[1]), words[2], Arrays.copyOfRange(words, 3, words.length));
            break;
        case "tab":
            StandInPlayer viewer = player(words[1]);
            List<String> seen = new ArrayList<String>();
            for(Player p: getOnlinePlayers()) {
                if(!viewer.hidden.contains(p)) seen.add(p.getName());
            }
            System.out.println("[tab " + viewer.getName() + "] " + String.join(", ", seen));
            break;
        default:
            command(console, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** Disables the plug-in. */
    public void stop() {
        plugin.onDisable();
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if(player == null) players.put(name, player = new StandInPlayer(name));
        return player;
    }

    /** Only commands that plugin.yml declares reach the plug-in; false sends their usage. */
    private void command(CommandSender sender, String label, String[] args) {
        // Labels match only declared command names; Bukkit's server also matches plugin.yml
        // aliases and checks a command's declared permission before calling onCommand.
        for(Map.Entry<String, Map<String, Object>> entry: description.getCommands().entrySet()) {
            if(entry.getKey().equalsIgnoreCase(label)) {
                if(!plugin.onCommand(sender, new Command(entry.getKey()) {}, label, args)) {
                    sender.sendMessage(String.valueOf(entry.getValue().get("usage")).replace("<command>", label));
                }
                return;
            }
        }
        sender.sendMessage("Unknown command.");
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    public Player getPlayer(String name) {
        // Only an exact name, ignoring case, is found here; Bukkit's server returns the online
        // player whose name starts with the given text, taking the shortest such name.
        for(Player p: getOnlinePlayers()) {
            if(p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public Player[] getOnlinePlayers() {
        List<Player> online = new ArrayList<Player>();
        for(StandInPlayer p: players.values()) {
            if(p.online) online.add(p);
        }
        return online.toArray(new Player[0]);
    }

    public OfflinePlayer[] getOfflinePlayers() {
        return players.values().toArray(new OfflinePlayer[0]);
    }

    public static class StandInPlayer implements Player {
        private final String name;
        private final Set<Player> hidden = new HashSet<Player>();  // Players this one can't see.
        private boolean op;
        private boolean online;
        public final List<String> messages = new ArrayList<String>();

        public StandInPlayer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void sendMessage(String message) {
            message = message.replaceAll("\u00A7.", "");  // Colour codes dropped.
            messages.add(message);
            System.out.println("[to " + name + "] " + message);
        }

        public boolean isOp() {
            return op;
        }

        public boolean hasPermission(String name) {
            return op;  // No permissions plug-in: every node defaults to op.
        }

        public void hidePlayer(Player player) {
            if(player != this) hidden.add(player);
        }

        public void showPlayer(Player player) {
            hidden.remove(player);
        }
    }
}
