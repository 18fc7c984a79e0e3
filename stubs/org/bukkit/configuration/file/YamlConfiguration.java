// Stand-in of the Paper server API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Logger;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    /** An unreadable file is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // A null file ends up in this catch and gives an empty configuration, unlike Paper, which
        // throws IllegalArgumentException.
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            Map<String, Object> map = new Yaml().load(reader);
            if (map != null) config.values.putAll(map);
        } catch (Exception e) {
            Logger.getLogger("Server").warning("Cannot load " + file + ": " + e);
        }
        return config;
    }
}
