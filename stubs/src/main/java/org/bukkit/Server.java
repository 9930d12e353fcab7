// Stand-in for the Paper API: the server, with one world, its players, plug-ins, scheduler and commands.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

public class Server {

    private final File folder;
    private final World world = new World();
    private final List<Player> players = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final GlobalRegionScheduler globalRegionScheduler = new GlobalRegionScheduler(scheduler);
    private final RegionScheduler regionScheduler = new RegionScheduler(scheduler);

    /** A server whose plug-ins keep their data under folder/plugins; it becomes Bukkit's server. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /**
     * A fixed name, where Bukkit reports the running server software.
     */
    public String getName() {
        return "Stand-in";
    }

    /**
     * A fixed version, where Paper reports the game version actually running.
     */
    public String getMinecraftVersion() {
        return "1.21";
    }

    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    public Player addPlayer(String name) {
        Player player = new Player(name);
        player.spawn(new Location(world, 0, 64, 0));
        players.add(player);
        return player;
    }

    public Player getPlayer(String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return globalRegionScheduler;
    }

    public RegionScheduler getRegionScheduler() {
        return regionScheduler;
    }

    /**
     * Sends to every player with no check of the broadcast permission that Bukkit applies.
     */
    public void broadcastMessage(String message) {
        for (Player player : players) player.sendMessage(message);
        console.sendMessage(message);
    }

    /** Advances one tick: animals age and fall out of love, then the tasks that are due run. */
    public void tick() {
        for (Entity entity : world.getEntities()) {
            if (entity instanceof Animals) ((Animals) entity).tickAge();
        }
        scheduler.tick();
    }

    /** Runs a command line as the sender typed it, without the leading slash. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        Command command = findCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for the last word of a partly typed command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        Command command = findCommand(words[0]);
        if (command == null) return List.of();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private Command findCommand(String label) {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            Command command = plugin.getCommand(label.toLowerCase());
            if (command != null && plugin.isEnabled()) return command;
        }
        return null;
    }
}
