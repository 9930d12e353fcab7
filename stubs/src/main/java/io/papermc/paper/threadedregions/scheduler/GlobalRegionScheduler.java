// Stand-in for the Paper API: Folia's global region scheduler, on the server's one task queue.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

public class GlobalRegionScheduler {

    private final BukkitScheduler queue;

    public GlobalRegionScheduler(BukkitScheduler queue) {
        this.queue = queue;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return queue.schedule(plugin, task, null, null, 1, 0);
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        return queue.schedule(plugin, task, null, null, delayTicks, 0);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks, long periodTicks) {
        return queue.schedule(plugin, task, null, null, delayTicks, periodTicks);
    }

    /**
     * Cancels all the plug-in's tasks on the shared queue, not just its global ones as in Folia.
     */
    public void cancelTasks(Plugin plugin) {
        queue.cancelTasks(plugin);
    }
}
