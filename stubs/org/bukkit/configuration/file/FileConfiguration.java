// Stand-in of the Paper server API.
package org.bukkit.configuration.file;

import java.util.HashMap;
import java.util.Map;

/** Top-level keys only. */
public class FileConfiguration {
    protected final Map<String, Object> values = new HashMap<>();

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    public long getLong(String path) { return values.get(path) instanceof Number n ? n.longValue() : 0; }

    public double getDouble(String path) { return values.get(path) instanceof Number n ? n.doubleValue() : 0; }
}
