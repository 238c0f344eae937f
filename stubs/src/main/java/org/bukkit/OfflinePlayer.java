// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
  String getName();
  UUID getUniqueId();
}
