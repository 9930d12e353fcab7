// Stand-in for the Paper API: a command that a plug-in declares in plugin.yml.
package org.bukkit.command;

import java.util.List;

public class Command {

    private final String name;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // No permission test or usage message here, unlike Bukkit's plug-in commands.
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return tabCompleter == null ? List.of() : tabCompleter.onTabComplete(sender, this, label, args);
    }
}
