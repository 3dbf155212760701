// Stand-in for Paper's org.bukkit.scheduler.BukkitScheduler: timer tasks run as the host ticks. Not Paper's code.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static final class Task {
        private final JavaPlugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextTick;

        private Task(JavaPlugin plugin, Runnable runnable, long nextTick, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /** First runs after delay ticks, then every period ticks. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay), Math.max(1, period)));
    }

    /** The stand-in runs asynchronous timers on the tick as well. */
    public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        runTaskTimer(plugin, task, delay, period);
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** One server tick: runs every task that is due. */
    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (task.nextTick > currentTick || !tasks.contains(task)) {
                continue;
            }
            task.nextTick += task.period;
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                task.plugin.getLogger().log(Level.WARNING, "Task of " + task.plugin.getName() + " failed", e);
            }
        }
    }
}
