// Stand-in for the Paper API: the one task queue of the server, run tick by tick on one thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

public class BukkitScheduler {

    private final List<ScheduledTask> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * Queues a task for delay ticks from now (at least one), repeating every period ticks when
     * period is above 0. An entity task whose entity is gone runs retired instead, if given.
     */
    public ScheduledTask schedule(Plugin plugin, Consumer<ScheduledTask> task, Entity entity, Runnable retired,
                                  long delay, long period) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        ScheduledTask scheduled = new ScheduledTask(plugin, currentTick + Math.max(1, delay), period);
        scheduled.setAction(() -> {
            if (entity != null && !entity.isValid()) {
                scheduled.cancel();
                if (retired != null) retired.run();
            } else {
                task.accept(scheduled);
            }
        });
        tasks.add(scheduled);
        return scheduled;
    }

    public void runTask(Plugin plugin, Runnable task) {
        schedule(plugin, scheduled -> task.run(), null, null, 0, 0);
    }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        schedule(plugin, scheduled -> task.run(), null, null, delay, 0);
    }

    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        schedule(plugin, scheduled -> task.run(), null, null, delay, period);
    }

    public void cancelTasks(Plugin plugin) {
        for (ScheduledTask task : tasks) {
            if (task.getOwningPlugin() == plugin) task.cancel();
        }
        tasks.removeIf(ScheduledTask::isCancelled);
    }

    /** Advances one tick and runs, in the order they were queued, the tasks that are due. */
    public void tick() {
        currentTick++;
        for (ScheduledTask task : new ArrayList<>(tasks)) {
            if (!task.isCancelled() && task.getDueTick() <= currentTick) {
                try {
                    task.runDue();
                } catch (Throwable t) {
                    System.err.println("A task of " + task.getOwningPlugin() + " failed:");
                    t.printStackTrace();
                }
            }
        }
        tasks.removeIf(ScheduledTask::isCancelled);
    }
}
