/*
 * Supplies tab completions for the stacker command from two sources, a fixed sub-command list and
 * the names of players online now, each filtered by the last typed word through one case-blind
 * prefix check.
 */
package com.melrefen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes /mstack: the sub-commands of its usage line, then online player names after
 * killstack.
 */
public class StackerTabCompleter implements TabCompleter {

    /**
     * The order here is the order the completions are offered in.
     */
    private static final List<String> SUB_COMMANDS =
            List.of("reload", "restart", "clearmob", "clearitem", "killstack");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return startingWith(SUB_COMMANDS, args[0]);
        }
        // The sub-command may be typed in any case; a third word or more falls through and gets
        // nothing.
        if (args.length == 2 && args[0].equalsIgnoreCase("killstack")) {
            List<String> names = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) {
                names.add(player.getName());
            }
            return startingWith(names, args[1]);
        }
        return Collections.emptyList();
    }

    private List<String> startingWith(List<String> options, String prefix) {
        // Matching ignores case, so "KILL" completes to "killstack".
        List<String> matches = new ArrayList<>();
        for (String option : options) {
            // An empty prefix matches every option, so a bare space after the command lists them
            // all.
            if (option.toLowerCase().startsWith(prefix.toLowerCase())) matches.add(option);
        }
        return matches;
    }
}
