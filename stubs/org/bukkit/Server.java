// Stand-in of the Paper server API.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/** Enables the plug-in named by plugin.yml, and is its plugin manager, command map and scheduler. */
public class Server {
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;
    /** The console: a sender with every permission, never found as an online player. */
    private final Player console = new Player("CONSOLE");

    public Server(File pluginsFolder) throws ReflectiveOperationException {
        Bukkit.server = this;
        console.op = true;
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        Server server = new Server(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                String out = server.console(line);
                if (out != null) System.out.println(out);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Carries out one console line (see the README) and returns what it prints, if anything. */
    public String console(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "join" -> {
                String[] join = rest.split(" ");
                Player old = players.get(join[0].toLowerCase());
                Player joined = old == null ? new Player(join[0]) : old.rejoin();
                joined.op |= join.length > 1 && join[1].equals("op");
                players.put(join[0].toLowerCase(), joined);
                callEvent(new PlayerJoinEvent(joined));
            }
            case "quit" -> online(rest).online = false;
            case "tab" -> {
                return command(rest, true);
            }
            case "use" -> {
                Player player = online(rest);
                PlayerInventory inventory = player.getInventory();
                callEvent(new PlayerInteractEvent(player, inventory.isEmpty() ? null : inventory.get(0), Action.RIGHT_CLICK_AIR));
                inventory.removeIf(stack -> stack.getAmount() <= 0);
            }
            case "die" -> {
                Player player = online(rest);
                player.setHealth(0);
                callEvent(new PlayerDeathEvent(player));
                player.respawn();
            }
            case "tick" -> {
                for (long n = Long.parseLong(rest); n > 0; n--) {
                    tick++;
                    for (BukkitTask task : List.copyOf(tasks)) {
                        if (task.dueTick <= tick && tasks.remove(task) && !task.cancelled) task.task.run();
                    }
                }
            }
            case "status" -> {
                return online(rest).toString();
            }
            default -> {
                return command(line, false);
            }
        }
        return null;
    }

    private String command(String line, boolean tab) {
        String[] words = line.split(" ", 2);
        CommandSender sender = words[0].equals("CONSOLE") ? console : online(words[0]);
        String[] parts = words[1].replaceFirst("^/", "").split(" ", tab ? -1 : 0);
        Command command = commands.get(parts[0].toLowerCase());
        if (command == null) return "Unknown command: " + parts[0];
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (tab) return command.tabComplete(sender, parts[0], args).toString();
        command.execute(sender, parts[0], args);
        return null;
    }

    private Player online(String name) {
        Player player = getPlayer(name);
        if (player == null) throw new IllegalArgumentException("Not online: " + name);
        return player;
    }

    /**
     * Exact name ignoring case; Paper's getPlayer also falls back to the closest name prefix among
     * online players.
     */
    public Player getPlayer(String name) {
        Player player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    public List<Player> getOnlinePlayers() { return players.values().stream().filter(Player::isOnline).toList(); }

    public Server getPluginManager() { return this; }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned; Paper also registers non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(Map.entry(listener, method));
        }
    }

    public void callEvent(Object event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (!handler.getValue().getParameterTypes()[0].isInstance(event)) continue;
            try {
                // A handler's exception comes out wrapped in IllegalStateException and stops the
                // remaining handlers; Paper logs it and goes on, in priority order.
                handler.getValue().invoke(handler.getKey(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Server getCommandMap() { return this; }

    /**
     * The prefix is ignored, so no prefix:name label exists as it would in Paper.
     */
    public void register(String prefix, Command command) { commands.put(command.getName(), command); }

    public Server getScheduler() { return this; }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        BukkitTask scheduled = new BukkitTask(tick + Math.max(1, delay), task);
        tasks.add(scheduled);
        return scheduled;
    }
}
