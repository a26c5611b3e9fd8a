package zenbeNix.SimpleConceal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Keeps the hidden list in plugins/SimpleConceal/hiddenPlayers.txt, one name a line, apart from
 * config.yml, which init() replaces when its version is old.
 */
public class FileIO {
    private SimpleConceal plugin;
    /**
     * Relative path, so it resolves against the server process's working directory.
     */
    private File hiddenLocation = new File("plugins" + File.separator + "SimpleConceal" + File.separator + "hiddenPlayers.txt");

    public FileIO(SimpleConceal plugin) {
        this.plugin = plugin;
    }

    public ArrayList<String> getHiddenPlayer() {  // Reads the invisible players from file
        ArrayList<String> hiddenPlayer = new ArrayList<String>();
        if(!hiddenLocation.exists()) return hiddenPlayer;  // Nobody was hidden yet
        try {
            // Each line is one name, and a blank line becomes an empty name.
            hiddenPlayer.addAll(Files.readAllLines(hiddenLocation.toPath(), StandardCharsets.UTF_8));
        } catch (IOException ex) {
            // On a read failure the error is logged and the list comes back empty, as if nobody
            // were hidden.
            plugin.getLog().info("[" + plugin.getPDFFile().getName() + "]" + " Reading the invisible players failed. " + ex.getMessage());
        }
        return hiddenPlayer;
    }

    public void saveFile(ArrayList<String> hiddenPlayer) {  // Writes the invisible players to file
        hiddenLocation.getParentFile().mkdirs();  // Makes plugins/SimpleConceal/ when missing
        try {
            // This replaces the whole file, so an empty list leaves an empty file.
            Files.write(hiddenLocation.toPath(), hiddenPlayer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            plugin.getLog().info("[" + plugin.getPDFFile().getName() + "]" + " Saving the invisible players failed. " + ex.getMessage());
        }
    }
}
