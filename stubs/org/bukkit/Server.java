// Stand-in for a Paper 1.20 server (org.bukkit.Server) with its console, to run SelreVia here: not the
// real server, and not packed into the plugin's jar. main() loads the plugin that plugin.yml names, with
// its data folder at plugins/<name>/ under the working directory, and reads one action a line (README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    final Set<UUID> whitelist = new HashSet<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final BanList banList = new BanList();
    private final PluginManager pluginManager = new PluginManager();
    private final File root;
    private final Consumer<String> out;
    private final YamlConfiguration userCache;
    private final CommandSender console;
    private JavaPlugin plugin;

    public Server(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        this.userCache = YamlConfiguration.loadConfiguration(new File(root, "usercache.yml"));
        this.console = new CommandSender() {
            @Override
            public void sendMessage(String message) {
                out.accept("[console] " + message);
            }

            @Override
            public boolean hasPermission(String name) {
                return true;
            }
        };
        worlds.put("world", new World("world"));
        Bukkit.setServer(this);
    }

    /**
     * main and handle exist only in this stub, which is a class with a console loop;
     * org.bukkit.Server in Paper is an interface with no such methods.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Server server = new Server(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8)::println);
        server.enablePlugin();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                if (!line.isBlank()) {
                    server.handle(line.trim());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.stop();
    }

    /** Loads the plugin by the main class that plugin.yml names, and enables it. */
    public void enablePlugin() throws ReflectiveOperationException {
        YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getString("name")));
        plugin.onEnable();
    }

    public void stop() throws IOException {
        plugin.onDisable();
        userCache.save(new File(root, "usercache.yml"));
    }

    /** One console line: join, quit, op, world, status, "NAME: TEXT", "NAME does ACTION", or a command. */
    public void handle(String line) {
        String[] words = line.split(" ", 3);
        String second = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "join" -> join(second);
            case "quit" -> online(second, player -> player.setOnline(false));
            case "op" -> player(second).setOp(true);
            case "world" -> worlds.put(second, new World(second));
            case "status" -> status(player(second));
            default -> {
                if (words[0].endsWith(":")) {
                    online(words[0].substring(0, words[0].length() - 1), player -> type(player, line.substring(words[0].length()).trim()));
                } else if (second.equals("does")) {
                    online(words[0], player -> act(player, words.length > 2 ? words[2] : ""));
                } else {
                    dispatch(console, line);
                }
            }
        }
    }

    private void join(String name) {
        Player player = player(name);
        String bannedUntil = banList.bannedUntil(name);
        if (bannedUntil != null) {
            out.accept("[" + player.getName() + " kicked] You are banned from this server until " + bannedUntil + ".");
            return;
        }
        player.setOnline(true);
        userCache.set(player.getUniqueId().toString(), player.getName());
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void online(String name, Consumer<Player> action) {
        Player player = getPlayerExact(name);
        if (player == null) {
            out.accept(name + " is not online.");
        } else {
            action.accept(player);
        }
    }

    private void type(Player player, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                dispatch(player, event.getMessage().substring(1));
            }
        } else {
            // This event is fired here on the thread that reads the console, whereas Paper fires
            // it off the main thread for chat that players send.
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                getOnlinePlayers().forEach(to -> to.sendMessage("<" + player.getName() + "> " + event.getMessage()));
            }
        }
    }

    private void act(Player player, String action) {
        Location at = player.getLocation();
        Event event = switch (action) {
            case "move" -> new PlayerMoveEvent(player, at, new Location(at.getWorld(), at.getX() + 1, at.getY(), at.getZ()));
            case "break" -> new BlockBreakEvent(player);
            case "place" -> new BlockPlaceEvent(player);
            case "interact" -> new PlayerInteractEvent(player);
            case "hit" -> new EntityDamageByEntityEvent(player);
            case "click" -> new InventoryClickEvent(player);
            case "drop" -> new PlayerDropItemEvent(player);
            case "pickup" -> new PlayerPickupItemEvent(player);
            default -> null;
        };
        if (event == null) {
            out.accept("Unknown action: " + action);
            return;
        }
        pluginManager.callEvent(event);
        if (event instanceof PlayerMoveEvent move) {
            if (!move.isCancelled()) {
                player.teleport(move.getTo());
            }
            out.accept(player.getName() + " stands at " + player.getLocation());
        } else {
            out.accept(player.getName() + " " + action + (event.isCancelled() ? ": cancelled" : ": done"));
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        PluginCommand command = plugin.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
    }

    private void status(Player player) {
        String bannedUntil = banList.bannedUntil(player.getName());
        out.accept(player.getName() + ": at " + player.getLocation() + ", walk speed " + player.getWalkSpeed()
                + ", fly speed " + player.getFlySpeed() + ", effects " + player.getActivePotionEffects()
                + ", banned " + (bannedUntil == null ? "no" : "until " + bannedUntil)
                + ", whitelisted " + player.isWhitelisted() + ", online " + player.isOnline());
    }

    /** A player's UUID comes from the name, so that a name keeps its UUID across restarts. */
    private static UUID uuidOf(String name) {
        // The UUID comes from the lower-cased name here, so names that differ only in case share
        // one UUID and one Player; an offline-mode Paper server hashes the name as given.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name.toLowerCase()).getBytes(StandardCharsets.UTF_8));
    }

    private Player player(String name) {
        return players.computeIfAbsent(uuidOf(name), id -> new Player(name, id, new Location(worlds.get("world"), 0, 64, 0), out));
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayer(UUID id) {
        Player player = players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    /**
     * This stub needs the full name, unlike Paper, where getPlayer(String) also finds an online
     * player whose name only starts with the given text.
     */
    public Player getPlayer(String name) {
        return getPlayerExact(name);
    }

    public Player getPlayerExact(String name) {
        return getPlayer(uuidOf(name));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player known = players.get(uuidOf(name));
        return known != null ? known : new OfflinePlayer(name, uuidOf(name));
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player known = players.get(id);
        return known != null ? known : new OfflinePlayer(userCache.getString(id.toString()), id);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public BanList getBanList(BanList.Type type) {
        return banList;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
