// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
  int getTaskId();
  Plugin getOwner();
  boolean isCancelled();
  void cancel();
  boolean isSync();
}
