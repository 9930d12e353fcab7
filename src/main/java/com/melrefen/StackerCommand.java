/*
 * Runs the /mstack admin command. After a permission check, it dispatches on the first argument to
 * toggle killstack for a player, reload configuration, soft-restart the plugin, or remove stacked
 * mobs or stacked items across all worlds. The clear subcommands first collect candidate entities.
 * They then schedule a per-entity check through FoliaUtil.runAtEntity and count down a shared
 * pending counter. Whichever callback brings that counter to zero sends the single summary
 * message.
 */
package com.melrefen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class StackerCommand implements CommandExecutor {

    private final Main plugin;

    public StackerCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every subcommand needs stacker.admin. Returning true stops Bukkit from printing its own
        // usage text.
        if (!sender.hasPermission("stacker.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission!");
            return true;
        }
        if (args.length == 0) {
            sender.sendMessage(ChatColor.YELLOW + "Usage: /mstack <reload|restart|clearmob|clearitem|killstack>");
            return true;
        }

        // Lower-casing the argument makes subcommand names case-insensitive.
        switch (args[0].toLowerCase()) {

            case "killstack": {
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.YELLOW + "Usage: /mstack killstack <player>");
                    return true;
                }
                // The target is looked up by name among online players. A name that is not found
                // gives null and an error message.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED + "Player not found: " + args[1]);
                    return true;
                }
                // toggleKillstack returns the new state, which picks the enabled or disabled
                // message pair.
                boolean nowEnabled = plugin.toggleKillstack(target.getUniqueId());
                if (nowEnabled) {
                    String msgPlayer = color(plugin.getKillstackEnabledPlayer());
                    // An empty configured message sends nothing to the target, while the admin is
                    // always told.
                    if (!msgPlayer.isEmpty()) target.sendMessage(msgPlayer);
                    // The %player% placeholder is replaced before the & colour codes are
                    // translated.
                    sender.sendMessage(color(plugin.getKillstackEnabledAdmin()
                            .replace("%player%", target.getName())));
                } else {
                    String msgPlayer = color(plugin.getKillstackDisabledPlayer());
                    if (!msgPlayer.isEmpty()) target.sendMessage(msgPlayer);
                    sender.sendMessage(color(plugin.getKillstackDisabledAdmin()
                            .replace("%player%", target.getName())));
                }
                break;
            }

            case "reload":
                plugin.loadAllConfiguration();
                sender.sendMessage(ChatColor.GREEN + "Configuration reloaded!");
                break;

            case "restart":
                sender.sendMessage(ChatColor.YELLOW + "⟳ Restarting Stacker Plugin...");
                // Catching Throwable reports any restart failure to the sender and the log instead
                // of letting it escape the command.
                try {
                    plugin.softRestart();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "✅ Stacker Plugin has been restarted successfully!");
                } catch (Throwable t) {
                    sender.sendMessage(ChatColor.RED + "Restart failed: " + t);
                    plugin.getLogger().severe("softRestart failed: " + t);
                }
                break;

            case "clearmob": {
                // Atomic counters are used because the scheduled callbacks may run on other
                // threads.
                AtomicInteger removed = new AtomicInteger(0);
                List<Entity> targets = new ArrayList<>();
                for (World w : Bukkit.getWorlds()) {
                    for (Entity e : w.getEntities()) {
                        // Players are excluded here. The stack-count test runs later, inside each
                        // scheduled task.
                        if (e instanceof LivingEntity && !(e instanceof Player)) targets.add(e);
                    }
                }
                AtomicInteger pending = new AtomicInteger(targets.size());
                // With no targets, no callback would ever count pending down, so the summary must
                // be sent here.
                if (targets.isEmpty()) {
                    sender.sendMessage(ChatColor.GREEN + "Cleared 0 stacked mobs.");
                    break;
                }
                for (Entity e : targets) {
                    // The second callback only counts down. This keeps the countdown complete on
                    // the path where the check does not run.
                    FoliaUtil.runAtEntity(plugin, e, () -> {
                        // Validity is rechecked because the entity may have gone between
                        // collection and the task running.
                        if (e.isValid() && MobUtils.getStackCount((LivingEntity) e) > 1) {
                            e.remove();
                            removed.incrementAndGet();
                        }
                        // For example, with 3 targets the third decrement reaches 0 and sends the
                        // summary once, whichever entity finishes last.
                        if (pending.decrementAndGet() == 0) {
                            sender.sendMessage(ChatColor.GREEN + "Cleared " + removed.get() + " stacked mobs.");
                        }
                    }, () -> {
                        if (pending.decrementAndGet() == 0) {
                            sender.sendMessage(ChatColor.GREEN + "Cleared " + removed.get() + " stacked mobs.");
                        }
                    });
                }
                break;
            }

            case "clearitem": {
                AtomicInteger removed = new AtomicInteger(0);
                List<Entity> targets = new ArrayList<>();
                for (World w : Bukkit.getWorlds()) {
                    for (Entity e : w.getEntities()) {
                        if (e instanceof Item) targets.add(e);
                    }
                }
                AtomicInteger pending = new AtomicInteger(targets.size());
                if (targets.isEmpty()) {
                    sender.sendMessage(ChatColor.GREEN + "Cleared 0 stacked items.");
                    break;
                }
                for (Entity e : targets) {
                    FoliaUtil.runAtEntity(plugin, e, () -> {
                        // Only item entities holding more than one item are removed, so single
                        // items stay.
                        if (e.isValid() && ((Item) e).getItemStack().getAmount() > 1) {
                            e.remove();
                            removed.incrementAndGet();
                        }
                        if (pending.decrementAndGet() == 0) {
                            sender.sendMessage(ChatColor.GREEN + "Cleared " + removed.get() + " stacked items.");
                        }
                    }, () -> {
                        if (pending.decrementAndGet() == 0) {
                            sender.sendMessage(ChatColor.GREEN + "Cleared " + removed.get() + " stacked items.");
                        }
                    });
                }
                break;
            }

            // Any unrecognised subcommand falls back to the usage line.
            default:
                sender.sendMessage(ChatColor.YELLOW + "Usage: /mstack <reload|restart|clearmob|clearitem|killstack>");
        }

        return true;
    }

    /**
     * Translates & colour codes into chat colours, so "&aHi" shows green.
     */
    private String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }
}
