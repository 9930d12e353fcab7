// Stand-in for the Paper API: a task queued on one of the server's schedulers.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;

public class ScheduledTask {

    private final Plugin plugin;
    private final long period;
    private long dueTick;
    private Runnable action;
    private boolean cancelled;

    public ScheduledTask(Plugin plugin, long dueTick, long period) {
        this.plugin = plugin;
        this.dueTick = dueTick;
        this.period = period;
    }

    public void setAction(Runnable action) {
        this.action = action;
    }

    public Plugin getOwningPlugin() {
        return plugin;
    }

    public long getDueTick() {
        return dueTick;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Runs the task once; a repeating task is queued again period ticks on, a single one ends. */
    public void runDue() {
        if (period > 0) dueTick += period;
        else cancelled = true;
        action.run();
    }
}
