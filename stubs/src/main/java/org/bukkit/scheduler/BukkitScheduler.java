// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
  BukkitTask runTask(Plugin plugin, Runnable task);
  BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
  BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
  BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
  void cancelTask(int taskId);
  void cancelTasks(Plugin plugin);
}
