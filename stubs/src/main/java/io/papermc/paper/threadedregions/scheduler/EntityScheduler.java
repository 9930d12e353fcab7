// Stand-in for the Paper API: Folia's scheduler of one entity; retired runs if the entity is gone.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public class EntityScheduler {

    private final Entity entity;

    public EntityScheduler(Entity entity) {
        this.entity = entity;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return Bukkit.getScheduler().schedule(plugin, task, entity, retired, 1, 0);
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        return Bukkit.getScheduler().schedule(plugin, task, entity, retired, delayTicks, 0);
    }
}
