/*
 * Reacts to each player join in two steps: every online player whose name is on the plug-in's
 * hidden list is hidden from the newcomer, then a newcomer whose own name is on that list is
 * passed to the plug-in's hidePlayer.
 */
package zenbeNix.SimpleConceal;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class SimpleConcealListener implements Listener {
    private SimpleConceal plugin;

    public SimpleConcealListener(SimpleConceal plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        for(Player p: plugin.getServer().getOnlinePlayers()) {  // Hides the invisible players from the one who joins.
            if(plugin.getHiddenPlayer().contains(p.getName())) player.hidePlayer(p);
        }
        if(plugin.getHiddenPlayer().contains(player.getName())) plugin.hidePlayer(player);  // A hidden player stays hidden.
    }
}
