/*
 * Gives the plugin one scheduling API that works both on Folia and on normal Bukkit servers.
 * Whether the server is Folia is checked once, when the class loads, by looking for a Folia-only
 * class. Each run method then sends the task to the entity, region or global scheduler on Folia,
 * or to the BukkitScheduler otherwise. Every scheduling call passes through safe, which skips it
 * if the plugin is null or disabled. Every task is wrapped by guarded, which checks again at run
 * time, so a task queued before shutdown does nothing. isOwned lets callers skip entities that
 * another Folia region thread owns.
 */
package com.melrefen;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;

/**
 * Tiny compatibility layer: outside Folia this delegates to the normal
 * BukkitScheduler, on Folia it uses the region/entity/global schedulers.
 */
public final class FoliaUtil {

    /**
     * Worked out once when the class loads; every method branches on this value.
     */
    private static final boolean IS_FOLIA = checkFolia();

    private FoliaUtil() {}

    private static boolean checkFolia() {
        try {
            // Only the presence of the class matters; it is loaded, and ClassNotFoundException
            // means a non-Folia server.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isFolia() {
        return IS_FOLIA;
    }

    /** Runs the scheduling call only while the plugin is still enabled. */
    private static void safe(Plugin plugin, Runnable scheduling) {
        // A null plugin is treated the same as a disabled one, so nothing is scheduled.
        if (plugin == null || !plugin.isEnabled()) return;
        try {
            scheduling.run();
        } catch (IllegalPluginAccessException ignored) {
            // plugin disabled between the check and the schedule call
        }
    }

    /** Wraps a task so it no-ops if the plugin was disabled meanwhile. */
    private static Runnable guarded(Plugin plugin, Runnable task) {
        return () -> {
            // The enabled check runs when the task executes, not when it is scheduled, because the
            // plugin may be disabled during the delay.
            if (plugin.isEnabled()) task.run();
        };
    }

    /** Cancels this plugin's tasks on the global region scheduler (Folia) or the Bukkit scheduler. */
    public static void cancelAll(Plugin plugin) {
        try {
            if (IS_FOLIA) {
                Bukkit.getGlobalRegionScheduler().cancelTasks(plugin);
            } else {
                Bukkit.getScheduler().cancelTasks(plugin);
            }
        } catch (Throwable ignored) {
            // scheduler may already be torn down during shutdown
        }
    }

    /** True if the current region owns this entity. Always true outside Folia. */
    public static boolean isOwned(Entity entity) {
        if (!IS_FOLIA) return true;
        try {
            // Any failure is reported as not owned, so callers skip the entity instead of touching
            // it from the wrong thread.
            return Bukkit.isOwnedByCurrentRegion(entity);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The retired callback is used only by the Folia entity scheduler, which runs it instead of
     * the task if the entity is gone first; on Bukkit it is ignored and the task runs next tick.
     */
    public static void runAtEntity(Plugin plugin, Entity entity, Runnable task, Runnable retired) {
        safe(plugin, () -> {
            if (IS_FOLIA) {
                entity.getScheduler().run(plugin, scheduledTask -> guarded(plugin, task).run(), retired);
            } else {
                Bukkit.getScheduler().runTask(plugin, guarded(plugin, task));
            }
        });
    }

    public static void runAtEntityLater(Plugin plugin, Entity entity, Runnable task, long delayTicks) {
        safe(plugin, () -> {
            if (IS_FOLIA) {
                // On the Folia paths a delay below 1 is raised to 1, e.g. 0 becomes 1 tick; the
                // Bukkit paths pass delayTicks unchanged.
                final long safeDelay = Math.max(1L, delayTicks);
                // No retired callback is given here, so nothing runs in place of the task if the
                // entity is removed before it fires.
                entity.getScheduler().runDelayed(plugin, scheduledTask -> guarded(plugin, task).run(), null, safeDelay);
            } else {
                Bukkit.getScheduler().runTaskLater(plugin, guarded(plugin, task), delayTicks);
            }
        });
    }

    public static void runAtLocationLater(Plugin plugin, Location location, Runnable task, long delayTicks) {
        safe(plugin, () -> {
            if (IS_FOLIA) {
                final long safeDelay = Math.max(1L, delayTicks);
                Bukkit.getRegionScheduler().runDelayed(plugin, location,
                        scheduledTask -> guarded(plugin, task).run(), safeDelay);
            } else {
                Bukkit.getScheduler().runTaskLater(plugin, guarded(plugin, task), delayTicks);
            }
        });
    }

    public static void runGlobal(Plugin plugin, Runnable task) {
        safe(plugin, () -> {
            if (IS_FOLIA) {
                Bukkit.getGlobalRegionScheduler().run(plugin, scheduledTask -> guarded(plugin, task).run());
            } else {
                Bukkit.getScheduler().runTask(plugin, guarded(plugin, task));
            }
        });
    }

    public static void runGlobalLater(Plugin plugin, Runnable task, long delayTicks) {
        safe(plugin, () -> {
            if (IS_FOLIA) {
                final long safeDelay = Math.max(1L, delayTicks);
                Bukkit.getGlobalRegionScheduler().runDelayed(plugin,
                        scheduledTask -> guarded(plugin, task).run(), safeDelay);
            } else {
                Bukkit.getScheduler().runTaskLater(plugin, guarded(plugin, task), delayTicks);
            }
        });
    }

    public static void runGlobalTimer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        safe(plugin, () -> {
            if (IS_FOLIA) {
                // On Folia the repeating task cancels itself once the plugin is disabled, while on
                // Bukkit guarded only makes each run do nothing.
                Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, scheduledTask -> {
                    if (!plugin.isEnabled()) {
                        scheduledTask.cancel();
                        return;
                    }
                    task.run();
                }, delayTicks, periodTicks);
            } else {
                Bukkit.getScheduler().runTaskTimer(plugin, guarded(plugin, task), delayTicks, periodTicks);
            }
        });
    }
}
