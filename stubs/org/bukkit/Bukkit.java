// Stand-in of the Paper server API.
package org.bukkit;

import java.util.List;
import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static Player getPlayer(String name) { return server.getPlayer(name); }

    public static List<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    /**
     * The server doubles as scheduler here, unlike Paper.
     */
    public static Server getScheduler() { return server; }
}
