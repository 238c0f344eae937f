// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer {
  boolean performCommand(String command);
  boolean isOnline();
}
