// Stand-in for the Bukkit server API (1.7 era), not part of the plug-in: see README.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.Configuration;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private Map<String, Object> values;

    /** Reads the YAML file; a missing or empty file gives an empty configuration. */
    public FileConfiguration(File file) {
        try(Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            values = new Yaml().load(reader);
        } catch(IOException ex) {
            values = null;
        }
        if(values == null) values = new LinkedHashMap<String, Object>();
    }

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    public Configuration getDefaults() {
        // Always null here; Bukkit returns the bundled config.yml defaults.
        return null;  // The stand-in sets no defaults.
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new Yaml(options).dump(values).getBytes(StandardCharsets.UTF_8));
    }
}
