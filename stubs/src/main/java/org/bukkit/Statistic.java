// Stand-in for the Paper API: player statistics.
package org.bukkit;

public enum Statistic {
    KILL_ENTITY
}
