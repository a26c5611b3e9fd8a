/*
 * Bukkit plugin that hides players from everyone else online and keeps the names of hidden
 * players, online or offline, in one in-memory list. onEnable must run first: it loads that list
 * from FileIO, registers the listener and checks the config version. After that, onCommand sends
 * each command to a player or console handler that changes the list through hidePlayer,
 * unhidePlayer or direct removal. The list is passed to FileIO.saveFile after each change and
 * again on disable. Two matching helpers look up names by case-insensitive substring, but only
 * among names already in the list.
 */
package zenbeNix.SimpleConceal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class SimpleConceal extends JavaPlugin {
    /**
     * Holds names exactly as getName returns them, and membership checks are case-sensitive.
     * hidePlayer adds a name only if it is absent, so no name appears twice. getHiddenPlayer
     * returns this same instance to callers.
     */
    private ArrayList<String> hiddenPlayer;
    private Logger log;
    private PluginDescriptionFile pdfFile;
    private FileIO fIO;
    private SimpleConcealListener scl;

    /**
     * The order matters: log must be set before init, because init logs through it. fIO must exist
     * before the list is read from it.
     */
    public void onEnable() {
        pdfFile = this.getDescription();
        log = this.getServer().getLogger();
        fIO = new FileIO(this);
        hiddenPlayer = fIO.getHiddenPlayer();
        scl = new SimpleConcealListener(this);
        this.getServer().getPluginManager().registerEvents(scl, this);
        init();
        log.info("[" + pdfFile.getName() + "]" + " Version " + pdfFile.getVersion() + " Is Enabled!");
    }

    public void onDisable() {
        fIO.saveFile(hiddenPlayer);  // Saves the invisible players to config
        log.info("[" + pdfFile.getName() + "]" + " Version " + pdfFile.getVersion() + " Is Disabled!");
    }

    /**
     * Copies the bundled config.yml if the file is missing, then compares its "version" key with
     * the plugin.yml version. Example: plugin 1.2 and config 1.1 means the loaded config is
     * written to oldconfig.yml and config.yml is replaced with the default. The paths are relative
     * to the server's working directory, not the plugin data folder.
     */
    public void init() {
        PluginDescriptionFile pdfFile = this.getDescription();
        File configLocation = new File("plugins" + File.separator + "SimpleConceal" + File.separator + "config.yml");
        File oldConfiglocation = new File("plugins" + File.separator + "SimpleConceal" + File.separator + "oldconfig.yml");

        if(!configLocation.exists()) {
            saveDefaultConfig();
            log.log(Level.INFO, "[" + pdfFile.getName() + "]" + " Default config.yml copied.");
        }
        if(!pdfFile.getVersion().equals(this.getConfig().getString("version"))) {
            log.log(Level.INFO, "[" + pdfFile.getName() + "]" + " Version of config doesn't match current plugin version.");
            this.getConfig().getDefaults();
            try {
                // The backup is written from the config already loaded in memory, so it keeps the
                // old values even though the file is deleted below.
                this.getConfig().save(oldConfiglocation);
                log.log(Level.INFO, "[" + pdfFile.getName() + "]" + " Config version: " + this.getConfig().getString("version"));
                log.log(Level.INFO, "[" + pdfFile.getName() + "]" + " Plugin version: " + pdfFile.getVersion());
                log.log(Level.INFO, "[" + pdfFile.getName() + "]" + " Back-up of old config successful.");
                log.log(Level.INFO, "[" + pdfFile.getName() + "]" + " New config set.");
            } catch (IOException ex) {
                log.log(Level.INFO, "[" + pdfFile.getName() + "]" + " Back-up of old config file failed. " + ex.getMessage());
            }
            // The delete is required because saveDefaultConfig writes only when config.yml does
            // not exist; without it the outdated file would stay.
            configLocation.delete();
            saveDefaultConfig();
        }
    }

    /**
     * player stays null for console and any other non-player sender, and each handler below
     * branches on that null. Every recognised command returns true, even when the handler refused
     * or found nothing.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        Player player = null;
        if(sender instanceof Player) player = (Player)sender;
        if(cmd.getName().equalsIgnoreCase("simpleconceal")) {                              /* Plugin info commands */
            if(args.length > 0 && args[0].equalsIgnoreCase("list")) {  // If used /simpleconceal list
                simpleconcealList(player);
                return true;
            } else if(args.length > 0 && args[0].equalsIgnoreCase("help")) {  // If used /simpleconceal help
                simpleconcealHelp(player);
                return true;
            } else {
                simpleconceal(player);  // Displays plugin info
                return true;
            }
        } else if(cmd.getName().equalsIgnoreCase("invisible")) {
            if(player != null) {
                invisible(player, args);
            } else {
                invisible(args);
            }
            // Handlers that changed the list have already saved it; this extra save also runs when
            // nothing changed.
            fIO.saveFile(hiddenPlayer);  // Saves invisible player to config
            return true;
        } else if(cmd.getName().equalsIgnoreCase("visible")) {
            if(player != null) {
                visible(player, args);
            } else {
                visible(args);
            }
            fIO.saveFile(hiddenPlayer);  // Saves the invisible players to config
            return true;
        } else if(cmd.getName().equalsIgnoreCase("visibleALL") || cmd.getName().equalsIgnoreCase("visAll")) {
            // Ops and the console always pass. Any other player needs both nodes, so a player
            // holding only simpleconceal.allow is refused.
            if(player != null && !player.isOp() && !(player.hasPermission("simpleconceal.allow") && player.hasPermission("simpleconceal.allow.other"))) {  // Needs what /visible of another player needs.
                player.sendMessage(ChatColor.DARK_PURPLE + "[" + pdfFile.getName() + "]" + " You do not have proper permission to use this command.");
                return true;
            }
            for(Player p: findAllOnlineMatch("")) unhidePlayer(p);  // Shows every hidden online player.
            hiddenPlayer.clear();  // Offline names leave the list too.
            // Each unhidePlayer call above saves a list that still holds offline names; this save
            // is the one that stores the emptied list.
            fIO.saveFile(hiddenPlayer);
            if(player != null) player.sendMessage(ChatColor.DARK_AQUA + "[" + pdfFile.getName() + "]" + " All players are now visible.");
            else log.info("[" + pdfFile.getName() + "]" + " All players are now visible.");
            return true;
        }
        // Unhandled names return false, so Bukkit prints the command's usage text.
        return false;
    }

    /**
     * A player gets one chat line per message so the colours apply per line. The console gets a
     * single log entry joined with newlines.
     */
    private void simpleconceal(Player player) {  // Plugin info
        if(player != null) {
            player.sendMessage(ChatColor.DARK_AQUA + "--------------------" + "[" + pdfFile.getName() + "]" + "--------------------");
            player.sendMessage(ChatColor.DARK_AQUA + "  Info:");
            player.sendMessage(ChatColor.AQUA + "    Plugin Author: " + pdfFile.getAuthors());
            player.sendMessage(ChatColor.AQUA + "    Version: " + pdfFile.getVersion());
            player.sendMessage(ChatColor.AQUA + "    Description: " + pdfFile.getDescription());
            player.sendMessage(ChatColor.AQUA + "    Website: " + pdfFile.getWebsite());
            player.sendMessage(ChatColor.AQUA + "");
            player.sendMessage(ChatColor.AQUA + "For the list of commands, type /simpleconceal help");
            player.sendMessage(ChatColor.DARK_AQUA + "-----------------------------------------------------");
        } else {
            String message = "";
            message += "\n" + "--------------------" + "[" + pdfFile.getName() + "]" + "--------------------" + "\n";
            message += "  Info:" + "\n";
            message += "    Plugin Author: " + pdfFile.getAuthors() + "\n";
            message += "    Version: " + pdfFile.getVersion() + "\n";
            message += "    Description: " + pdfFile.getDescription() + "\n";
            message += "    Website: " + pdfFile.getWebsite() + "\n";
            message += "" + "\n";
            message += "For the list of commands, type 'simpleconceal help'" + "\n";
            message += "-----------------------------------------------------" + "\n";
            log.info(message);
        }
    }

    /**
     * Reads the names from fIO rather than from the hiddenPlayer field, so it shows whatever
     * FileIO returns.
     */
    private void simpleconcealList(Player player) {  // Lists invisible players
        String tempStart = ChatColor.DARK_AQUA + "[" + pdfFile.getName() + "]" + " Invisible Players: ";
        String temp = "";
        for(String s: fIO.getHiddenPlayer()) {  // Cycles all hidden players in file.
            temp += ChatColor.AQUA + s + ChatColor.DARK_AQUA + ", ";
        }
        if(temp.equals(""))  // If no hidden players in file.
            temp = ChatColor.AQUA + "No Players Are Currently Invisible.";
        else  // Something is in the file. Cut off ", " from the end.
            temp = temp.trim().substring(0, temp.length() - 2);
        temp = tempStart + temp;
        if(player != null) {  // If Player.
            // A player without permission gets no reply at all.
            if(player.isOp() || player.hasPermission("simpleconceal.list")) {  // If players has permission to list.
                player.sendMessage(temp);
            }
        } else {  // If console.
            // Only the two colour codes used in this message are stripped, which leaves plain text
            // for the log.
            log.info(temp.replace(ChatColor.DARK_AQUA + "", "").replace(ChatColor.AQUA + "", ""));  // Removes all char codes
        }
    }

    /**
     * The console text leaves out the bare /invisible and /visible forms, because a console cannot
     * hide or show itself.
     */
    private void simpleconcealHelp(Player player) {  // help command
        if(player != null) {
            player.sendMessage(ChatColor.DARK_AQUA + "--------------------" + "[" + pdfFile.getName() + "]" + "--------------------");
            player.sendMessage(ChatColor.DARK_AQUA + "  Commands:");
            player.sendMessage(ChatColor.AQUA + "    /simpleconceal - Get plugin info.");
            player.sendMessage(ChatColor.AQUA + "    /simpleconceal help - get plugin commands.");
            player.sendMessage(ChatColor.AQUA + "    /simpleconceal list - Lists all invisible playes.");
            player.sendMessage(ChatColor.AQUA + "    /invisible - Set yourself invisible.");
            player.sendMessage(ChatColor.AQUA + "    /invisible <playername> - Set player invisible.");
            player.sendMessage(ChatColor.AQUA + "    /visible - Set yourself visible.");
            player.sendMessage(ChatColor.AQUA + "    /visible <playername> - Set player visible.");
            player.sendMessage(ChatColor.DARK_AQUA + "-----------------------------------------------------");
        } else {
            String message = "";
            message += "\n" + "--------------------" + "[" + pdfFile.getName() + "]" + "--------------------" + "\n";
            message += "  Commands:" + "\n";
            message += "    'simpleconceal' - Get plugin info." + "\n";
            message += "    'simpleconceal help' - Get plugin commands." + "\n";
            message += "    'simpleconceal list' - Lists all invisible playes." + "\n";
            message += "    'invisible <playername>' - Set player invisible." + "\n";
            message += "    'visible <playername>' - Set player visible." + "\n";
            message += "-----------------------------------------------------" + "\n";
            log.info(message);
        }
    }

    /**
     * Two permission gates: simpleconceal.allow for any use, and simpleconceal.allow.other only
     * when a name argument is given. Ops skip both.
     */
    private void invisible(Player player, String[] args) {  // Sets player hidden
        if(!player.isOp() && !player.hasPermission("simpleconceal.allow")) {  // If player does not have permission
            player.sendMessage(ChatColor.DARK_PURPLE + "[" + pdfFile.getName() + "]" + " You do not have proper permission to use this command.");
            return;
        }
        if(args.length > 0 && !player.isOp() && !player.hasPermission("simpleconceal.allow.other")) {  // If player does not have permission for other players.
            player.sendMessage(ChatColor.DARK_PURPLE + "[" + pdfFile.getName() + "]" + " You do not have proper permission to use this command.");
            return;
        }
        if(args.length > 0) {
            String playerName = args[0];
            if(!playerName.equalsIgnoreCase("") || playerName != null) {
                // The target must be online; unlike visible, there is no offline fallback, so an
                // offline name can't be added to the list here.
                Player argsPlayer = this.getServer().getPlayer(playerName);
                if(argsPlayer != null) {  // Checks if player is found.
                    hidePlayer(argsPlayer);
                    argsPlayer.sendMessage(ChatColor.DARK_AQUA + "[" + pdfFile.getName() + "]" + " You have been set invisible by \"" + player.getName() + "\".");
                    player.sendMessage(ChatColor.DARK_AQUA + "[" + pdfFile.getName() + "]" + " You have set \"" + argsPlayer.getName() + "\" invisible.");
                } else {
                    player.sendMessage(ChatColor.DARK_PURPLE + "[" + pdfFile.getName() + "]" + " Player \"" + args[0] + "\" could not be found. Is player online?");
                }
                // Once a name was given, the sender is never hidden, whether or not the target was
                // found.
                return;
            }
        }
        hidePlayer(player);  // Hide player.
        player.sendMessage(ChatColor.DARK_AQUA + "[" + pdfFile.getName() + "]" + " You are now invisible.");
    }

    /**
     * Without a name argument there is nothing to hide, since the console has no body of its own.
     */
    private void invisible(String[] args) {  // Console only.
        if(args.length > 0) {
            String playerName = args[0];
            if(playerName.equalsIgnoreCase("") && playerName == null) {
                return;
            }
            // Uses getServer().getPlayer, as the player variant does, not findAllOnlineMatch, so
            // the target need not already be in the list.
            Player argsPlayer = this.getServer().getPlayer(playerName);
            if(argsPlayer != null) {  // If player found.
                hidePlayer(argsPlayer);
                argsPlayer.sendMessage(ChatColor.DARK_AQUA + "[" + pdfFile.getName() + "]" + " You have been set invisible by console.");
                log.info("[" + pdfFile.getName() + "]" + " You have set \"" + argsPlayer.getName() + "\" invisible.");
            } else {  // Single player not found error messages, console
                log.info("[" + pdfFile.getName() + "]" + " Player \"" + args[0] + "\" could not be found. Is player online?");
            }
        } else {  // No player name given, console
            log.info("[" + pdfFile.getName() + "]" + " That command can only be used by a player.");
        }
    }

    /**
     * Resolves a name in three steps. First an online player found by getServer().getPlayer is
     * shown. If none is found, names in the hidden list are matched against offline players. With
     * no argument, the sender shows themself.
     */
    private void visible(Player player, String[] args) {
        if(!player.isOp() && !player.hasPermission("simpleconceal.allow")) {  // If player does not have permission.
            player.sendMessage(ChatColor.DARK_PURPLE + "[" + pdfFile.getName() + "]" + " You do not have proper permission to use this command.");
            return;
        }
        if(args.length > 0 && !player.isOp() && !player.hasPermission("simpleconceal.allow.other")) {  // If player does not have permission for other.
            player.sendMessage(ChatColor.DARK_PURPLE + "[" + pdfFile.getName() + "]" + " You do not have proper permission to use this command.");
            return;
        }
        if(args.length > 0) {  // If a playername is given.
            String playerName = args[0];
            if(!playerName.equalsIgnoreCase("") || playerName != null) {
                Player argsPlayer = this.getServer().getPlayer(playerName);
                if(argsPlayer != null) {  // Checks to see if player is there.
                    // unhidePlayer is called even if the target was never hidden; removing an
                    // absent name changes nothing.
                    unhidePlayer(argsPlayer);
                    argsPlayer.sendMessage(ChatColor.DARK_AQUA + "[" + pdfFile.getName() + "]" + " You have been set visible by \"" + player.getName() + "\".");
                    player.sendMessage(ChatColor.DARK_AQUA + "[" + pdfFile.getName() + "]" + " You have set \"" + args[0] + "\" visible.");
                    return;
                }
                /* Player not online, match against hidden offline players */
                OfflinePlayer[] offPlayer = findAllOfflineMatch(playerName);
                // With zero or several offline matches, nothing changes and the method returns
                // before the self-unhide below.
                if(offPlayer.length == 0) {
                    player.sendMessage(ChatColor.DARK_AQUA + "[" + pdfFile.getName() + "]" + " No match");
                    return;
                } else if(offPlayer.length > 1) {
                    player.sendMessage(ChatColor.DARK_AQUA + "[" + pdfFile.getName() + "]" + " More than one match found:");
                    String tempMessage = "";
                    for(OfflinePlayer p: offPlayer) {
                        tempMessage += p.getName() + ", ";
                    }
                    // Example with matches Alex and Alexa: "Alex, Alexa, " is trimmed to "Alex,
                    // Alexa,", and cutting it to the untrimmed length minus 2 gives "Alex, Alexa".
                    tempMessage = tempMessage.trim().substring(0, tempMessage.length() - 2);
                    player.sendMessage(ChatColor.DARK_AQUA + "[" + pdfFile.getName() + "] " + tempMessage);
                    return;
                }
                System.out.println(offPlayer[0].getName());
                // findAllOfflineMatch returns only names in the list, so for a single match this
                // check holds and the method returns here.
                if(hiddenPlayer.contains(offPlayer[0].getName())) {
                    hiddenPlayer.remove(offPlayer[0].getName());
                    player.sendMessage(ChatColor.DARK_AQUA + "[" + pdfFile.getName() + "]" + " \"" + offPlayer[0].getName() + "\" was removed from the invisible list.");
                    fIO.saveFile(hiddenPlayer);
                    return;
                }
            }
        }
        unhidePlayer(player);
        player.sendMessage(ChatColor.DARK_AQUA + "[" + pdfFile.getName() + "]" + " You are now visible.");
    }

    /**
     * Unlike the player variant, online lookup uses findAllOnlineMatch. An online player whose
     * name is not in the list therefore counts as no online match, and the search moves on to
     * offline players.
     */
    private void visible(String[] args) {  // Console only
        if(args.length > 0) {
            String playerName = args[0];
            if(playerName.equalsIgnoreCase("") && playerName == null) {
                return;
            }
            Player[] argsPlayer = findAllOnlineMatch(playerName);
            if(argsPlayer.length >= 1) {  // If player found.
                // An ambiguous online name only lists the candidates; nobody is shown until a more
                // specific name is given.
                if(argsPlayer.length > 1) {  // More than one match
                    log.info("[" + pdfFile.getName() + "]" + " More than one match found:");
                    String tempMessage = "";
                    for(Player p: argsPlayer) {
                        tempMessage += p.getName() + ", ";
                    }
                    tempMessage = tempMessage.trim().substring(0, tempMessage.length() - 2);
                    log.info("[" + pdfFile.getName() + "] " + tempMessage);
                } else {
                    unhidePlayer(argsPlayer[0]);
                    argsPlayer[0].sendMessage(ChatColor.DARK_AQUA + "[" + pdfFile.getName() + "]" + " You have been set visible by console.");
                    log.info("[" + pdfFile.getName() + "]" + " You have set \"" + argsPlayer[0].getName() + "\" visible.");
                }
            } else {
                /* Player not online, match against hidden offline players */
                OfflinePlayer[] offPlayer = findAllOfflineMatch(playerName);
                if(offPlayer.length == 0) {
                    log.info("[" + pdfFile.getName() + "]" + " No match");
                } else if(offPlayer.length > 1) {
                    log.info("[" + pdfFile.getName() + "]" + " More than one match found:");
                    // The prefix is built into tempMessage before the names, so the trim and cut
                    // below still remove only the trailing ", ".
                    String tempMessage = "[" + pdfFile.getName() + "]" + " Matched Players: ";
                    for(OfflinePlayer p: offPlayer) {
                        tempMessage += p.getName() + ", ";
                    }
                    tempMessage = tempMessage.trim().substring(0, tempMessage.length() - 2);
                    System.out.println(tempMessage);
                } else {
                    // For a single offline match the name is removed only from the list; the
                    // player is shown again by whatever runs when they next join, not here.
                    if(hiddenPlayer.contains(offPlayer[0].getName())) {
                        hiddenPlayer.remove(offPlayer[0].getName());
                        log.info("[" + pdfFile.getName() + "]" + " \"" + offPlayer[0].getName() + "\" was removed from the invisible list.");
                        fIO.saveFile(hiddenPlayer);
                    }
                }
            }
        } else {
            log.info("[" + pdfFile.getName() + "]" + " That command can only be used by a player.");
        }
    }

    /* Finds all invisible online players matching playerName. */
    private Player[] findAllOnlineMatch(String playerName) {
        // Matches are kept in the order getOnlinePlayers returns the players. Example: query "al"
        // with hidden players Alex and Sally online returns both.
        Player[] playerArr = this.getServer().getOnlinePlayers();
        Player[] playerMatches = new Player[0];
        for(Player p: playerArr) {
            // The substring test ignores case, but the list check compares exact names.
            if(p.getName().toLowerCase().contains(playerName.toLowerCase())  // Checks if partial name.
                    && this.hiddenPlayer.contains(p.getName())) {  // Checks to see if already invisible.
                Player[] temp = playerMatches;
                // The array grows by one slot per match, and earlier matches are copied across, so
                // its length always equals the number of matches.
                playerMatches = new Player[playerMatches.length + 1];
                for(int j=0; j<temp.length; j++) playerMatches[j] = temp[j];
                playerMatches[playerMatches.length - 1] = p;
            }
        }
        return playerMatches;
    }

    /* Finds all invisible offline players matching playerName. */
    private OfflinePlayer[] findAllOfflineMatch(String playerName) {
        // getOfflinePlayers covers players known to the server, so a hidden player who is now
        // online can also match here.
        OfflinePlayer[] offPlayerArr = this.getServer().getOfflinePlayers();
        OfflinePlayer[] offPlayerMatches = new OfflinePlayer[0];
        for(OfflinePlayer p: offPlayerArr) {
            if(p.getName().toLowerCase().contains(playerName.toLowerCase())  // Checks if partial name.
                    && this.hiddenPlayer.contains(p.getName())) {  // Checks to see if already invisible.
                OfflinePlayer[] temp = offPlayerMatches;
                offPlayerMatches = new OfflinePlayer[offPlayerMatches.length + 1];
                for(int j=0; j<temp.length; j++) offPlayerMatches[j] = temp[j];
                offPlayerMatches[offPlayerMatches.length - 1] = p;
            }
        }
        return offPlayerMatches;
    }

    /**
     * Every online player, the target included, is told to hide the target. Players who join later
     * are not covered by this loop.
     */
    public void hidePlayer(Player player) {
        if(!hiddenPlayer.contains(player.getName())) {
            hiddenPlayer.add(player.getName());  // Add player to be invisible.
        }
        Player[] players = Bukkit.getOnlinePlayers();  // Gets all online players.
        // Hiding is per viewer in Bukkit, so each online viewer must be told separately.
        for(Player p: players) p.hidePlayer(player);  // Hide player.
        fIO.saveFile(hiddenPlayer);  // Saves invisible players to config
    }

    public void unhidePlayer(Player player) {
        // A single remove is enough, because hidePlayer never stores a name twice.
        hiddenPlayer.remove(player.getName());  // Removes from invisible file.
        Player[] players = Bukkit.getOnlinePlayers();  // Gets all online players.
        // Showing the player is also done per viewer, mirroring hidePlayer, so everyone online
        // sees the player again.
        for(Player p: players) p.showPlayer(player);  // Shows player to all online players.
        fIO.saveFile(hiddenPlayer);  // Saves the invisible players to config
    }

    public ArrayList<String> getHiddenPlayer() {
        // Changes a caller makes to this list go into the next saveFile call.
        return hiddenPlayer;
    }

    public void setHiddenPlayer(ArrayList<String> hiddenPlayer) {
        // Replaces the reference. Later commands and saves use the new list, and FileIO is not
        // called here.
        this.hiddenPlayer = hiddenPlayer;
    }

    public Logger getLog() {
        return log;
    }

    public PluginDescriptionFile getPDFFile() {
        return pdfFile;
    }

    public FileIO getFIO() {
        return fIO;
    }
}
