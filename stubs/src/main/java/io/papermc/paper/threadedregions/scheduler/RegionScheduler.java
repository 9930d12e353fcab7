// Stand-in for the Paper API: Folia's region scheduler; the stand-in has one region.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

public class RegionScheduler {

    private final BukkitScheduler queue;

    public RegionScheduler(BukkitScheduler queue) {
        this.queue = queue;
    }

    public ScheduledTask runDelayed(Plugin plugin, Location location, Consumer<ScheduledTask> task, long delayTicks) {
        return queue.schedule(plugin, task, null, null, delayTicks, 0);
    }
}
